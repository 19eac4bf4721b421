/*
 * Lists the two operation codes for accruing yield and for reversing that accrual, each paired
 * with a localized label; lookups return the label or constant whose code matches exactly, or
 * null.
 */
package kd.tmc.cim.common.enums;

import java.util.Arrays;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

/**
 * 操作类型
 */
public enum OperaTypeEnum {
	INTERESTREV(new MultiLangEnumBridge("预提收益", "OperaTypeEnum_0", "tmc-cim-common"), "interestrev"),
	WRITEOFFREV(new MultiLangEnumBridge("冲销预提收益", "OperaTypeEnum_1", "tmc-cim-common"), "writeoffrev");

	private MultiLangEnumBridge name;
	private String value;

	OperaTypeEnum(MultiLangEnumBridge name, String value) {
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
	 * A null or unmatched code gives null instead of an exception, because the constant's code is
	 * the receiver of equals.
	 */
	public static String getName(String value) {
		return Arrays.stream(values()).filter(d -> d.value.equals(value)).map(OperaTypeEnum::getName).findFirst().orElse(null);
	}

	public static OperaTypeEnum getEnumByValue(String value) {
		return Arrays.stream(values()).filter(d -> d.value.equals(value)).findFirst().orElse(null);
	}

}
