/* Stand-in for the platform's finance library: bank-interface status of a bill. Own code written from its callers. */
package kd.tmc.fbp.common.enums;

public enum BeBillStatusEnum {

    /** sent, waiting for the bank */
    TP("TP"),
    /** result unknown, still processing */
    TU("TU"),
    /** submitted successfully */
    TS("TS"),
    /** failed */
    TF("TF");

    private final String value;

    BeBillStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
