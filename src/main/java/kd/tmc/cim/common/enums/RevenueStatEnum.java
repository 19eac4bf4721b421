/*
 * Maps a revenue execution state between its stored code, "0" for NOTDO and "1" for DONE, and a
 * localized label loaded through MultiLangEnumBridge; the static lookups scan the constants by
 * code.
 */
package kd.tmc.cim.common.enums;

import java.util.Arrays;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

public enum RevenueStatEnum {

    NOTDO(new MultiLangEnumBridge("未执行","RevenueStatEnum_0","tmc-cim-common"),"0"),
    DONE(new MultiLangEnumBridge("已执行","RevenueStatEnum_1","tmc-cim-common"),"1");

    private MultiLangEnumBridge name;
    private String value;

    RevenueStatEnum(MultiLangEnumBridge name, String value){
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
     * Returns the label of the constant whose code matches; null or an unknown code such as "2"
     * gives null.
     */
    public static String getName(String value) {
        return Arrays.stream(RevenueStatEnum.values()).filter(d -> d.value.equals(value))
                .map(RevenueStatEnum::getName).findFirst().orElse(null);
    }

    public static RevenueStatEnum getEnumByValue(String value) {
        return Arrays.stream(RevenueStatEnum.values()).filter(d -> d.value.equals(value)).findFirst().orElse(null);
    }

    /**
     * True only for "0"; null gives false.
     */
    public static boolean isNotDo(String state){
        return NOTDO.value.equals(state);
    }
}
