/* Stand-in for the platform's finance library: repayment way of a plan. Own code written from its callers. */
package kd.tmc.fbp.common.enums;

public enum RepaymentWayEnum {

    /** principal and interest repaid at maturity */
    dqhbdqhx
}
