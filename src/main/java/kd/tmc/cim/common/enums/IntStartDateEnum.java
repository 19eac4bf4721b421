/*
 * Maps the two stored codes for where an accrual period starts to localized labels; the static
 * lookups scan values() for an exact code match and return null when none matches.
 */
package kd.tmc.cim.common.enums;

import java.util.Arrays;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

/**
 * 计提开始日期
 */
public enum IntStartDateEnum {
	LAST_PREINTEND_DATE(new MultiLangEnumBridge("上次预提结束日", "IntStartDateEnum_0", "tmc-cim-common"), "last_preintend_date"),
	LAST_REVENUE_DATE(new MultiLangEnumBridge("上次收益日", "IntStartDateEnum_1", "tmc-cim-common"), "last_revenue_date");

	private MultiLangEnumBridge name;
	private String value;

	IntStartDateEnum(MultiLangEnumBridge name, String value) {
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
		// The match is d.value.equals(value), so a null argument matches nothing and yields null
		// rather than throwing.
		return Arrays.stream(values()).filter(d -> d.value.equals(value)).map(IntStartDateEnum::getName).findFirst().orElse(null);
	}

	public static IntStartDateEnum getEnumByValue(String value) {
		return Arrays.stream(values()).filter(d -> d.value.equals(value)).findFirst().orElse(null);
	}

}
