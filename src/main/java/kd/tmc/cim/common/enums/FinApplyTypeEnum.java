/*
 * Declares the two application type codes, "purchase" and "redeem", each with multi-language
 * display text, and resolves a code to its constant or text.
 */
package kd.tmc.cim.common.enums;

import java.util.Arrays;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

/**
 * 理财申请单据类型枚举
 */
public enum FinApplyTypeEnum {

    /**
     * 申购申请
     */
    PURCHASE(new MultiLangEnumBridge("申购申请", "FinApplyTypeEnum_0","tmc-cim-common"),"purchase"),
    /**
     * 赎回申请
     */
    REDEEM(new MultiLangEnumBridge("赎回申请", "FinApplyTypeEnum_1","tmc-cim-common"),"redeem"),
    ;

    private MultiLangEnumBridge name;

    private String value;

    FinApplyTypeEnum(MultiLangEnumBridge name, String value) {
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
     * Loads the text of the matching constant; getName("redeem") returns REDEEM's text and an
     * unknown code returns null.
     */
    public static String getName(String value) {
        return Arrays.stream(FinApplyTypeEnum.values()).filter(d -> d.value.equals(value)).map(FinApplyTypeEnum::getName).findFirst().orElse(null);
    }


    /**
     * Exact, case-sensitive match over the two constants; any other string, or null, returns null.
     */
    public static FinApplyTypeEnum getEnumByValue(String value) {
        return Arrays.stream(FinApplyTypeEnum.values()).filter(d -> d.value.equals(value)).findFirst().orElse(null);
    }
}
