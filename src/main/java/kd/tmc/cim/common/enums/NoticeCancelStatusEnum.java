/*
 * Maps the notice-deposit withdrawal status codes "0", "1" and "2" to localized labels for
 * success, failure and in progress, with lookups by code and one predicate per status.
 */
package kd.tmc.cim.common.enums;

import java.util.Arrays;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

/**
 * 通知存款支取状态
 */
public enum NoticeCancelStatusEnum {
	SUCCESS(new MultiLangEnumBridge("成功", "NoticeCancelStatusEnum_0", "tmc-cim-common"), "0"),
	FAIL(new MultiLangEnumBridge("失败", "NoticeCancelStatusEnum_1", "tmc-cim-common"), "1"),
	/**
	 * UNKNOWN carries code "2" and the in-progress label, so isUnknown being true means a
	 * withdrawal still being processed, not an unrecognized code.
	 */
	UNKNOWN(new MultiLangEnumBridge("处理中", "NoticeCancelStatusEnum_2", "tmc-cim-common"), "2");

	private MultiLangEnumBridge name;
	private String value;

	NoticeCancelStatusEnum(MultiLangEnumBridge name, String value) {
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
		return Arrays.stream(values()).filter(d -> d.value.equals(value)).map(NoticeCancelStatusEnum::getName).findFirst().orElse(null);
	}

	public static NoticeCancelStatusEnum getEnumByValue(String value) {
		return Arrays.stream(values()).filter(d -> d.value.equals(value)).findFirst().orElse(null);
	}

	/**
	 * Each predicate compares its constant's code with the argument, so null or any code outside
	 * "0" to "2" makes all three predicates false.
	 */
	public static boolean isSuccess(String noticeCancelStatus) {
		return SUCCESS.getValue().equals(noticeCancelStatus);
	}

	public static boolean isFail(String noticeCancelStatus) {
		return FAIL.getValue().equals(noticeCancelStatus);
	}

	public static boolean isUnknown(String noticeCancelStatus) {
		return UNKNOWN.getValue().equals(noticeCancelStatus);
	}
}
