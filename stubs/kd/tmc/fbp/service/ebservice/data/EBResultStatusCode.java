/* Stand-in for the platform's finance library: status code of a bank-interface result. Own code written from its callers. */
package kd.tmc.fbp.service.ebservice.data;

public enum EBResultStatusCode {

    SUCCESS,
    ERROR
}
