/* Stand-in for the platform's finance library: period type of a revenue (interest settlement) scheme. Own code written from its callers. */
package kd.tmc.fbp.common.enums;

public enum RepaySchemeEnum {

    YEAR("year"),
    HALFYEAR("halfyear"),
    QUARTER("quarter"),
    MONTH("month"),
    TOYEAR("toyear"),
    TOQUARTER("toquarter"),
    TOMONTH("tomonth"),
    TOHALFYEAR("tohalfyear"),
    ENDINTEREST("endinterest"),
    DAY("day"),
    CUSTOM("custom");

    private final String value;

    RepaySchemeEnum(String value) {
        this.value = value;
    }

    public static RepaySchemeEnum getByValue(String value) {
        for (RepaySchemeEnum scheme : values()) {
            if (scheme.value.equals(value)) {
                return scheme;
            }
        }
        return null;
    }
}
