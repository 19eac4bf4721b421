/*
 * Redemption-mode codes for redeeming by amount or by share count, with localized labels, lookups
 * by code and one predicate per mode.
 */
package kd.tmc.cim.common.enums;

import java.util.Arrays;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

/**
 * 赎回方式
 */
public enum RedeemWayEnum {
	amount_redeem(new MultiLangEnumBridge("金额赎回", "RedeemWayEnum_0", "tmc-cim-common"), "amount_redeem"),
	copies_redeem(new MultiLangEnumBridge("份额赎回", "RedeemWayEnum_1", "tmc-cim-common"), "copies_redeem");

	private MultiLangEnumBridge name;
	private String value;

	RedeemWayEnum(MultiLangEnumBridge name, String value) {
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
		return Arrays.stream(values()).filter(d -> d.value.equals(value)).map(RedeemWayEnum::getName).findFirst().orElse(null);
	}

	public static RedeemWayEnum getEnumByValue(String value) {
		return Arrays.stream(values()).filter(d -> d.value.equals(value)).findFirst().orElse(null);
	}

	public static boolean isAmountRedeem(String redeemWay) {
		// Reads the field directly, with the same result as getValue(); null or any other code
		// makes both predicates false, so code branching on them needs a path for neither.
		return amount_redeem.value.equals(redeemWay);
	}

	public static boolean isCopiesRedeem(String redeemWay) {
		return copies_redeem.value.equals(redeemWay);
	}

}
