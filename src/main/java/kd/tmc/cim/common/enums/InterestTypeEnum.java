/*
 * Holds the three yield-type codes (fixed, float, range) with localized labels, lookups by code,
 * and predicates for branching on a stored yield-type string.
 */
package kd.tmc.cim.common.enums;

import java.util.Arrays;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

/**
 * 收益类型
 */
public enum InterestTypeEnum {
	FIXED(new MultiLangEnumBridge("固定收益", "InterestTypeEnum_0", "tmc-cim-common"), "fixed"),
	FLOAT(new MultiLangEnumBridge("浮动收益", "InterestTypeEnum_1", "tmc-cim-common"), "float"),
	RANGE(new MultiLangEnumBridge("区间收益", "InterestTypeEnum_2", "tmc-cim-common"), "range");

	private MultiLangEnumBridge name;
	private String value;

	InterestTypeEnum(MultiLangEnumBridge name, String value) {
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
		// Returns null for an unknown or null code, because each constant's code is the receiver
		// of equals.
		return Arrays.stream(values()).filter(d -> d.value.equals(value)).map(InterestTypeEnum::getName).findFirst().orElse(null);
	}

	public static InterestTypeEnum getEnumByValue(String value) {
		return Arrays.stream(values()).filter(d -> d.value.equals(value)).findFirst().orElse(null);
	}

	public static boolean isFixed(String interestType) {
		// Range counts as fixed here, so both isFixed("range") and isRange("range") are true; code
		// that must treat range apart has to test isRange before isFixed.
		return FIXED.getValue().equals(interestType) || RANGE.getValue().equals(interestType);
	}

	public static boolean isFloat(String interestType) {
		return FLOAT.getValue().equals(interestType);
	}

	public static boolean isRange(String interestType) {
		return RANGE.getValue().equals(interestType);
	}
}
