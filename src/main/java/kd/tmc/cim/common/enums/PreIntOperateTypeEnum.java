/*
 * Codes for accruing interest receivable and for reversing that accrual, each tied to a localized
 * label. Unlike the other enums in this package, the constructor takes the code first and the
 * label second.
 */
package kd.tmc.cim.common.enums;

import java.util.Arrays;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

/**
 * 计提应收利息操作类型枚举
 */
public enum PreIntOperateTypeEnum {
    PREINT("preint", new MultiLangEnumBridge("预提", "PreIntOperateTypeEnum_0", "tmc-cim-common")),
    REVERSEINT("reverseint", new MultiLangEnumBridge("冲销预提", "PreIntOperateTypeEnum_1", "tmc-cim-common"));

    private String value;

    private MultiLangEnumBridge name;

    private PreIntOperateTypeEnum(String value, MultiLangEnumBridge name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return name.loadKDString();
    }

    /**
     * Scans every constant for an exact, case-sensitive code match; a null or unknown code returns
     * null.
     */
    public static String getName(String value) {
        return Arrays.stream(values()).filter(d -> d.value.equals(value)).map(PreIntOperateTypeEnum::getName).findFirst().orElse(null);
    }

    public static PreIntOperateTypeEnum getEnumByValue(String value) {
        return Arrays.stream(values()).filter(d -> d.value.equals(value)).findFirst().orElse(null);
    }

}
