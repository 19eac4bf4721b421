/*
 * Lists four business status codes with multi-language display text and converts a code to its
 * constant or text by scanning the constants in declaration order.
 */
package kd.tmc.cim.common.enums;

import java.util.Arrays;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

/**
 * 理财申请单业务状态
 */
public enum FinBizStatusEnum {

	/**
	 * 申请中
	 */
	APPLYING(new MultiLangEnumBridge("申请中", "FinBizStatusEnum_0","tmc-cim-common"),"applying"),

	/**
	 * 询价中
	 */
	QUERYING(new MultiLangEnumBridge("询价中", "FinBizStatusEnum_1","tmc-cim-common"),"querying"),
	/**
	 * 未办理
	 */
	UNHANDLE(new MultiLangEnumBridge("未办理", "FinBizStatusEnum_2","tmc-cim-common"),"unhandle"),
	/**
	 * 已办理
	 */
	HANDLED(new MultiLangEnumBridge("已办理", "FinBizStatusEnum_3","tmc-cim-common"),"handled");


	private MultiLangEnumBridge name;

	private String value;

	FinBizStatusEnum(MultiLangEnumBridge name, String value) {
		this.name = name;
		this.value = value;
	}

	/**
	 * Loads the text anew through the bridge on each call.
	 */
	public String getName() {
		return name.loadKDString();
	}

	public String getValue() {
		return value;
	}


	public static String getName(String value) {
		return Arrays.stream(FinBizStatusEnum.values()).filter(d -> d.value.equals(value)).map(FinBizStatusEnum::getName).findFirst().orElse(null);
	}


	/**
	 * Returns null for null or any code other than applying, querying, unhandle or handled; the
	 * code must match in case.
	 */
	public static FinBizStatusEnum getEnumByValue(String value) {
		return Arrays.stream(FinBizStatusEnum.values()).filter(d -> d.value.equals(value)).findFirst().orElse(null);
	}
}
