/*
 * Names the two order channels, offline handling and bank-enterprise direct connection, with
 * stored codes and localized labels, plus predicates that test a raw code against one channel.
 */
package kd.tmc.cim.common.enums;

import java.util.Arrays;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

/**
 * @Description 下达渠道
 * 
 */
public enum TradeChannelEnum{

    OFFLINE(new MultiLangEnumBridge("线下处理","TradeChannelEnum_0","tmc-cim-common"),"offline"),
    ONLINE(new MultiLangEnumBridge("银企直联","TradeChannelEnum_1","tmc-cim-common"),"online");

    private MultiLangEnumBridge bridge;
    private String value;

    TradeChannelEnum(MultiLangEnumBridge bridge, String value) {
        this.bridge = bridge;
        this.value = value;
    }

    public String getName() {
        return bridge.loadKDString();
    }

    public String getValue() {
        return value;
    }

    public static String getName(String value) {
        return Arrays.stream(TradeChannelEnum.values()).filter(d -> d.value.equals(value)).map(TradeChannelEnum::getName).findFirst().orElse(null);
    }

    /**
     * Each predicate compares the constant's code with the argument, so null or any other code,
     * such as "ONLINE" in upper case, gives false from both.
     */
    public static boolean isOffLine(String value){
        return OFFLINE.getValue().equals(value);
    }
    public static boolean isOnLine(String value){
        return ONLINE.getValue().equals(value);
    }
}
