/* Stand-in for the platform's finance library: sign of a float rate. Own code written from its callers. */
package kd.tmc.fbp.common.enums;

public enum RateSignEnum {

    SUBTRACT("subtract");

    private final String value;

    RateSignEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
