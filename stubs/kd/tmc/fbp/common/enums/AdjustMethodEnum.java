/* Stand-in for the platform's finance library: rules that move a date onto a work day. Own code written from its callers. */
package kd.tmc.fbp.common.enums;

public enum AdjustMethodEnum {

    /** keep the date */
    no_adjust,
    /** following work day */
    next_workday,
    /** preceding work day */
    last_workday,
    /** following work day, or the preceding one when that leaves the month */
    next_workday_in_month,
    /** preceding work day, or the following one when that leaves the month */
    last_workday_in_month
}
