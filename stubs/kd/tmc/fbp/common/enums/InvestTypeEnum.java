/* Stand-in for the platform's finance library: investment type of an investment variety. Own code written from its callers. */
package kd.tmc.fbp.common.enums;

public enum InvestTypeEnum {

    fixed("fixed"),
    notice("notice"),
    structure("structure");

    private final String value;

    InvestTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static boolean isFixed(String value) {
        return fixed.value.equals(value);
    }

    public static boolean isNotice(String value) {
        return notice.value.equals(value);
    }

    public static boolean isStructure(String value) {
        return structure.value.equals(value);
    }
}
