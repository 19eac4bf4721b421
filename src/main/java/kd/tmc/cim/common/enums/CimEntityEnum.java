/*
 * Lists entity identifiers as enum constants, each pairing a multi-language display text with a
 * string value, and resolves that string back to the constant or its display text. Every
 * constant's value is the same text as its own constant name, so getEnumByValue finds the constant
 * valueOf would, but returns null instead of throwing for an unknown string. Lookups scan values()
 * in declaration order and take the first match.
 */
package kd.tmc.cim.common.enums;

import java.util.Arrays;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

public enum CimEntityEnum {

	cim_finsubscribe(new MultiLangEnumBridge("理财申购", "CimEntityEnum_0","tmc-cim-common"),"cim_finsubscribe"),
	cim_redeem(new MultiLangEnumBridge("理财赎回", "CimEntityEnum_1","tmc-cim-common"),"cim_redeem"),
	cim_revenue(new MultiLangEnumBridge("理财收益", "CimEntityEnum_2","tmc-cim-common"),"cim_revenue"),
	cim_intbill_revenue(new MultiLangEnumBridge("理财预提收益单", "CimEntityEnum_5","tmc-cim-common"),"cim_intbill_revenue"),

	cim_deposit(new MultiLangEnumBridge("定期存款处理", "CimEntityEnum_6","tmc-cim-common"),"cim_deposit"),
	cim_noticedeposit(new MultiLangEnumBridge("通知存款处理", "CimEntityEnum_14","tmc-cim-common"),"cim_noticedeposit"),

	cim_release(new MultiLangEnumBridge("定期存款解活处理", "CimEntityEnum_7","tmc-cim-common"),"cim_release"),
	cim_noticerelease(new MultiLangEnumBridge("通知存款解活处理", "CimEntityEnum_15","tmc-cim-common"),"cim_noticerelease"),

	cas_paybill(new MultiLangEnumBridge("付款处理", "CimEntityEnum_3","tmc-cim-common"),"cas_paybill"),
	cas_recbill(new MultiLangEnumBridge("收款处理", "CimEntityEnum_4","tmc-cim-common"),"cas_recbill"),

	ifm_rectransbill(new MultiLangEnumBridge("收款交易处理", "CimEntityEnum_8","tmc-cim-common"),"ifm_rectransbill"),
	ifm_transhandlebill(new MultiLangEnumBridge("付款交易处理", "CimEntityEnum_9","tmc-cim-common"),"ifm_transhandlebill"),



	ifm_release(new MultiLangEnumBridge("内部定期存款解活处理", "CimEntityEnum_23","tmc-cim-common"),"ifm_release"),
	ifm_notice_release(new MultiLangEnumBridge("内部通知存款解活处理", "CimEntityEnum_11","tmc-cim-common"),"ifm_notice_release"),
	ifm_notice_deposit(new MultiLangEnumBridge("内部通知存款", "CimEntityEnum_12","tmc-cim-common"),"ifm_notice_deposit"),
	ifm_deposit(new MultiLangEnumBridge("内部定期存款", "CimEntityEnum_13","tmc-cim-common"),"ifm_deposit"),
	ifm_bizdealbill_deposit(new MultiLangEnumBridge("内部存款受理", "CimEntityEnum_16","tmc-cim-common"),"ifm_bizdealbill_deposit"),
	cim_dptrevenue(new MultiLangEnumBridge("存款收益处理", "CimEntityEnum_17","tmc-cim-common"),"cim_dptrevenue"),
	ifm_dptrevenue(new MultiLangEnumBridge("内部存款收益处理", "CimEntityEnum_18","tmc-cim-common"),"ifm_dptrevenue"),
	ifm_dptrevenuebatch(new MultiLangEnumBridge("内部存款收益批量处理", "CimEntityEnum_19","tmc-cim-common"),"ifm_dptrevenuebatch"),
	cim_dptrevenuebatch(new MultiLangEnumBridge("存款收益批量处理", "CimEntityEnum_20","tmc-cim-common"),"cim_dptrevenuebatch"),
	cim_depositprebatch(new MultiLangEnumBridge("存款预提批量处理", "CimEntityEnum_21","tmc-cim-common"),"cim_depositprebatch"),
	cim_depositpreint(new MultiLangEnumBridge("存款预提记账处理", "CimEntityEnum_22","tmc-cim-common"),"cim_depositpreint"),
	cim_agreement_deposit(new MultiLangEnumBridge("协定存款处理", "CimEntityEnum_24","tmc-cim-common"),"cim_agreement_deposit"),
	cas_bankjournal(new MultiLangEnumBridge("银行日记账", "CimEntityEnum_25","tmc-cim-common"),"cas_bankjournal");

	/**
	 * Holds the default text together with a resource key and project tag; getName resolves it
	 * through loadKDString on every call instead of caching the result.
	 */
	private MultiLangEnumBridge name;

	private String value;

	CimEntityEnum(MultiLangEnumBridge name, String value) {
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
	 * Matches by value, not by constant name, and returns null for an unknown string and for null,
	 * since equals is called on each constant's value; getName("cas_recbill") returns the text
	 * loaded for cas_recbill.
	 */
	public static String getName(String value) {
		return Arrays.stream(CimEntityEnum.values()).filter(d -> d.value.equals(value)).map(CimEntityEnum::getName).findFirst().orElse(null);
	}


	/**
	 * Linear scan over all constants on each call; getEnumByValue("cim_redeem") returns
	 * cim_redeem, while "CIM_REDEEM" returns null because the comparison is case-sensitive.
	 */
	public static CimEntityEnum getEnumByValue(String value) {
		return Arrays.stream(CimEntityEnum.values()).filter(d -> d.value.equals(value)).findFirst().orElse(null);
	}
}
