/*
 * Lists the four write-off states with their stored codes and localized labels; the only static
 * lookup turns a code into its label.
 */
package kd.tmc.cim.common.enums;

import java.util.Arrays;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

/**
 * @Description 冲销状态：已冲销、未冲销、部分冲销、红字冲销
 * 
 */
public enum WriteOffStatusEnum {

    WRITEOFF(new MultiLangEnumBridge("已冲销","WriteOffStatusEnum_0","tmc-cim-common"),"writeoff"),
    NO_WRITEOFF(new MultiLangEnumBridge("未冲销","WriteOffStatusEnum_1","tmc-cim-common"),"no_writeoff"),
    PART_WRITEOFF(new MultiLangEnumBridge("部分冲销","WriteOffStatusEnum_2","tmc-cim-common"),"part_writeoff"),
    RED_WRITEOFF(new MultiLangEnumBridge("红字冲销","WriteOffStatusEnum_3","tmc-cim-common"),"red_writeoff");

    private MultiLangEnumBridge bridge;
    private String value;

    WriteOffStatusEnum(MultiLangEnumBridge bridge, String value) {
        this.bridge = bridge;
        this.value = value;
    }

    public String getName() {
        return bridge.loadKDString();
    }

    public String getValue() {
        return value;
    }

    /**
     * Scans values() for an exact code match; "part_writeoff" yields the partial write-off label,
     * while null or an unlisted code yields null, and no method here returns the constant itself.
     */
    public static String getName(String value) {
        return Arrays.stream(WriteOffStatusEnum.values()).filter(d -> d.value.equals(value)).map(WriteOffStatusEnum::getName).findFirst().orElse(null);
    }
}
