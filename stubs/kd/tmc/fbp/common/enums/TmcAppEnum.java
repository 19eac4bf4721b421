/* Stand-in for the platform's finance library: treasury applications, by id and number. Own code written from its callers. */
package kd.tmc.fbp.common.enums;

public enum TmcAppEnum {

    IFM("app_ifm", "ifm"),
    CIM("app_cim", "cim");

    private final String id;
    private final String value;

    TmcAppEnum(String id, String value) {
        this.id = id;
        this.value = value;
    }

    public String getId() {
        return id;
    }

    public String getValue() {
        return value;
    }
}
