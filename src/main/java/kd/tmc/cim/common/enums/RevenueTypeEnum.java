/*
 * Pairs each interest type with a stored code and a localized label, and resolves codes back to
 * labels or constants by scanning the values.
 */
package kd.tmc.cim.common.enums;

import java.util.Arrays;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

/**
 * 利息类型
 */
public enum  RevenueTypeEnum {

    fixed(new MultiLangEnumBridge("固定","RevenueTypeEnum_0","tmc-cim-common"),"fixed"),
    /**
     * The stored code is "float", not the constant name, so getEnumByValue("floating") returns
     * null while getEnumByValue("float") returns this constant.
     */
    floating(new MultiLangEnumBridge("浮动","RevenueTypeEnum_1","tmc-cim-common"),"float");

    private MultiLangEnumBridge name;
    private String value;

    RevenueTypeEnum(MultiLangEnumBridge name, String value){
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name.loadKDString();
    }

    public String getValue() {
        return value;
    }

    public static String getName(String value) {
        return Arrays.stream(RevenueTypeEnum.values()).filter(d -> d.value.equals(value))
                .map(RevenueTypeEnum::getName).findFirst().orElse(null);
    }

    public static RevenueTypeEnum getEnumByValue(String value) {
        return Arrays.stream(RevenueTypeEnum.values()).filter(d -> d.value.equals(value)).findFirst().orElse(null);
    }
}
