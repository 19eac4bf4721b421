/*
 * Yield-category codes for ordinary yield, redemption yield and renewal yield, with localized
 * labels, lookups by code and one predicate that picks which categories need their project entries
 * reset.
 */
package kd.tmc.cim.common.enums;

import java.util.Arrays;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

/**
 * 收益类别
 */
public enum RevenueSortEnum {
	revenue(new MultiLangEnumBridge("收益", "RevenueSortEnum_0", "tmc-cim-common"), "revenue"),
	redeem_revenue(new MultiLangEnumBridge("赎回收益", "RevenueSortEnum_1", "tmc-cim-common"), "redeem_revenue"),
	redeposit_revenue(new MultiLangEnumBridge("续存收益", "RevenueSortEnum_2", "tmc-cim-common"), "redeposit_revenue");

	private MultiLangEnumBridge name;
	private String value;

	RevenueSortEnum(MultiLangEnumBridge name, String value) {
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
		return Arrays.stream(values()).filter(d -> d.value.equals(value)).map(RevenueSortEnum::getName).findFirst().orElse(null);
	}

	public static RevenueSortEnum getEnumByValue(String value) {
		return Arrays.stream(values()).filter(d -> d.value.equals(value)).findFirst().orElse(null);
	}

	public static boolean isNeedResetProjectEntry(String bizTransType) {
		// Only revenue and redeposit_revenue qualify; redeem_revenue, null and unknown codes give
		// false. The argument is a business-transaction type string compared against these
		// category codes.
		return revenue.getValue().equals(bizTransType) ||
				redeposit_revenue.getValue().equals(bizTransType);
	}
}
