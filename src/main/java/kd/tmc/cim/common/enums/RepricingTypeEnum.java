/*
 * Two benchmark repricing-period codes, week and month, paired with localized labels. Lookups scan
 * the constants for an exact code match, so "Month" or null returns null; constant names equal
 * their codes.
 */
package kd.tmc.cim.common.enums;

import java.util.Arrays;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

/**
 * 基准重定价周期
 */
public enum RepricingTypeEnum {
	week(new MultiLangEnumBridge("周", "RepricingTypeEnum_0", "tmc-cim-common"), "week"),
	month(new MultiLangEnumBridge("月", "RepricingTypeEnum_1", "tmc-cim-common"), "month");

	private MultiLangEnumBridge name;
	private String value;

	RepricingTypeEnum(MultiLangEnumBridge name, String value) {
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
		return Arrays.stream(values()).filter(d -> d.value.equals(value)).map(RepricingTypeEnum::getName).findFirst().orElse(null);
	}

	public static RepricingTypeEnum getEnumByValue(String value) {
		return Arrays.stream(values()).filter(d -> d.value.equals(value)).findFirst().orElse(null);
	}

}
