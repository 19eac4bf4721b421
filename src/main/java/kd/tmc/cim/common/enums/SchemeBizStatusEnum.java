/*
 * Holds the three scheme business states, each with a lowercase stored code and a localized label,
 * and converts between them by a linear scan over values().
 */
package kd.tmc.cim.common.enums;

import java.util.Arrays;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

/**
 * @Description 方案业务状态枚举
 * 
 */
public enum SchemeBizStatusEnum {
    /**
     * desc:待定;
     */
    UNDETERMINED(new MultiLangEnumBridge("待定","SchemeBizStatusEnum_0","tmc-cim-common"),"undetermined"),
    /**
     * desc:采纳;
     */
    ACCEPT(new MultiLangEnumBridge("采纳","SchemeBizStatusEnum_1","tmc-cim-common"),"accept"),
    /**
     * desc:废弃;
     */
    ABANDON(new MultiLangEnumBridge("废弃","SchemeBizStatusEnum_2","tmc-cim-common"),"abandon");

    private MultiLangEnumBridge name;
    private String value;

    SchemeBizStatusEnum(MultiLangEnumBridge name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name.loadKDString();
    }

    public String getValue() {
        return value;
    }

    /**
     * Looks up by stored code, for example "accept" gives the accept label; the match is
     * case-sensitive, so "ACCEPT" or null gives null.
     */
    public static String getName(String value) {
        return Arrays.stream(SchemeBizStatusEnum.values()).filter(d -> d.value.equals(value)).map(SchemeBizStatusEnum::getName).findFirst().orElse(null);
    }

    /**
     * Same scan as getName, returning the constant itself or null.
     */
    public static SchemeBizStatusEnum getEnumByValue(String value) {
        return Arrays.stream(SchemeBizStatusEnum.values()).filter(d -> d.value.equals(value)).findFirst().orElse(null);
    }
}
