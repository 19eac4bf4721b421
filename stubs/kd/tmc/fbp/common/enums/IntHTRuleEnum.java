/* Stand-in for the platform's finance library: head/tail day counting rule of interest. Own code written from its callers. */
package kd.tmc.fbp.common.enums;

public enum IntHTRuleEnum {

    /** count the first day, not the last (default) */
    headnotail,
    /** count the first and the last day */
    headtail,
    /** count neither the first nor the last day */
    noheadnotail
}
