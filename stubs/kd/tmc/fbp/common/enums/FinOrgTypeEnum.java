/* Stand-in for the platform's finance library: type of a financial institution. Own code written from its callers. */
package kd.tmc.fbp.common.enums;

public enum FinOrgTypeEnum {

    CLEARINGHOUSE("1");

    private final String value;

    FinOrgTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
