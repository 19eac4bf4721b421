/*
 * Pairs each term constant with multi-language text and a numeric string code, and looks up a
 * constant or its display text from that code.
 */
package kd.tmc.cim.common.enums;

import java.util.Arrays;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

public enum DepositTermEnum {

	ONEMONTH(new MultiLangEnumBridge("一个月", "DepositTermEnum_0","tmc-cim-common"),"1"),
	THREEMONTH(new MultiLangEnumBridge("三个月", "DepositTermEnum_1","tmc-cim-common"),"3"),
	SIXMONTH(new MultiLangEnumBridge("六个月", "DepositTermEnum_2","tmc-cim-common"),"6"),
	ONEYEAR(new MultiLangEnumBridge("一年", "DepositTermEnum_3","tmc-cim-common"),"12"),
	TWOYEAR(new MultiLangEnumBridge("两年", "DepositTermEnum_4","tmc-cim-common"),"24"),
	THREEYEAR(new MultiLangEnumBridge("三年", "DepositTermEnum_5","tmc-cim-common"),"36"),
	FIVEYEAR(new MultiLangEnumBridge("五年", "DepositTermEnum_6","tmc-cim-common"),"60");

	private MultiLangEnumBridge name;

	/**
	 * Compared as text, so getEnumByValue("12") returns ONEYEAR but "012" or " 12" match nothing
	 * and return null.
	 */
	private String value;

	DepositTermEnum(MultiLangEnumBridge name, String value) {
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
	 * Returns the loaded display text of the first constant whose code matches, or null when none
	 * does.
	 */
	public static String getName(String value) {
		return Arrays.stream(DepositTermEnum.values()).filter(d -> d.value.equals(value)).map(DepositTermEnum::getName).findFirst().orElse(null);
	}


	public static DepositTermEnum getEnumByValue(String value) {
		return Arrays.stream(DepositTermEnum.values()).filter(d -> d.value.equals(value)).findFirst().orElse(null);
	}
}
