/*
 * Defines the deposit application types as constants carrying multi-language text and a lowercase
 * code, with lookups from code to constant or text and one boolean test per type.
 */
package kd.tmc.cim.common.enums;

import java.util.Arrays;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

public enum DepositApplyTypeEnum {

	/**
	 * 存款申请
	 */
	DEPOSIT(new MultiLangEnumBridge("存款申请", "DepositApplyTypeEnum_0","tmc-cim-common"),"deposit"),

	/**
	 * 解活申请
	 */
	RELEASE(new MultiLangEnumBridge("解活申请", "DepositApplyTypeEnum_1","tmc-cim-common"),"release"),

	/**
	 * 续存申请
	 */
	SUBSIST(new MultiLangEnumBridge("续存申请", "DepositApplyTypeEnum_2","tmc-cim-common"), "subsist"),

	/**
	 * 协定存款协议
	 */
	AGREE(new MultiLangEnumBridge("协定存款协议", "DepositApplyTypeEnum_3","tmc-cim-common"),"agree"),
	;

	private MultiLangEnumBridge name;

	private String value;

	DepositApplyTypeEnum(MultiLangEnumBridge name, String value) {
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
		return Arrays.stream(DepositApplyTypeEnum.values()).filter(d -> d.value.equals(value)).map(DepositApplyTypeEnum::getName).findFirst().orElse(null);
	}


	/**
	 * Scans constants in declaration order and returns null when no code matches, including for
	 * null input.
	 */
	public static DepositApplyTypeEnum getEnumByValue(String value) {
		return Arrays.stream(DepositApplyTypeEnum.values()).filter(d -> d.value.equals(value)).findFirst().orElse(null);
	}
	/**
	 * The constant's code is the receiver of equals, so a null argument yields false instead of
	 * throwing; isDeposit("deposit") is true, isDeposit("release") is false.
	 */
	public static boolean isDeposit(String value){
		return DEPOSIT.getValue().equals(value);
	}

	public static boolean isRelease(String value){
		return RELEASE.getValue().equals(value);
	}
	public static boolean isSubsist(String value){
		return SUBSIST.getValue().equals(value);
	}
	public static boolean isAgree(String value){
		return AGREE.getValue().equals(value);
	}
}
