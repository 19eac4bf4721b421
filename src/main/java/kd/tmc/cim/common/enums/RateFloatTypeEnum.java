/*
 * Gives the two spread-direction codes, add and subtract, with localized labels. The constant
 * names equal their codes, so getEnumByValue("add") returns add and getName("sub") returns the
 * subtract label; unknown or null codes return null.
 */
package kd.tmc.cim.common.enums;

import java.util.Arrays;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

/**
 * 点差类型
 */
public enum RateFloatTypeEnum {
	add(new MultiLangEnumBridge("加", "RateFloatTypeEnum_0", "tmc-cim-common"), "add"),
	sub(new MultiLangEnumBridge("减", "RateFloatTypeEnum_1", "tmc-cim-common"), "sub");

	private MultiLangEnumBridge name;
	private String value;

	RateFloatTypeEnum(MultiLangEnumBridge name, String value) {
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
		return Arrays.stream(values()).filter(d -> d.value.equals(value)).map(RateFloatTypeEnum::getName).findFirst().orElse(null);
	}

	public static RateFloatTypeEnum getEnumByValue(String value) {
		return Arrays.stream(values()).filter(d -> d.value.equals(value)).findFirst().orElse(null);
	}

}
