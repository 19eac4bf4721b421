/*
 * Lists four release-mode codes, at maturity, in advance, agreed and non-agreed, each with a
 * localized label. Lookups return the matching constant or label, or null, and each predicate
 * tests one code.
 */
package kd.tmc.cim.common.enums;

import java.util.Arrays;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

/**
 * 解活方式
 */
public enum ReleaseTypeEnum {
	expire(new MultiLangEnumBridge("到期解活", "ReleaseTypeEnum_0", "tmc-cim-common"), "expire"),
	inadvance(new MultiLangEnumBridge("提前解活", "ReleaseTypeEnum_1", "tmc-cim-common"), "inadvance"),
	agreeon(new MultiLangEnumBridge("约定解活", "ReleaseTypeEnum_2", "tmc-cim-common"), "agreeon"),
	temporary(new MultiLangEnumBridge("非约定解活", "ReleaseTypeEnum_3", "tmc-cim-common"), "temporary");

	private MultiLangEnumBridge name;
	private String value;

	ReleaseTypeEnum(MultiLangEnumBridge name, String value) {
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
	 * Compares each stored code with the argument, so a null argument is allowed and returns null.
	 */
	public static String getName(String value) {
		return Arrays.stream(values()).filter(d -> d.value.equals(value)).map(ReleaseTypeEnum::getName).findFirst().orElse(null);
	}

	public static ReleaseTypeEnum getEnumByValue(String value) {
		return Arrays.stream(values()).filter(d -> d.value.equals(value)).findFirst().orElse(null);
	}

	/**
	 * The four codes differ, so at most one predicate is true for any input; an unknown code makes
	 * all four false.
	 */
	public static boolean isExpire(String releaseType) {
		return expire.getValue().equals(releaseType);
	}

	public static boolean isInadvance(String releaseType) {
		return inadvance.getValue().equals(releaseType);
	}

	public static boolean isAgreeon(String releaseType) {
		return agreeon.getValue().equals(releaseType);
	}

	public static boolean isTemporary(String releaseType) {
		return temporary.getValue().equals(releaseType);
	}
}
