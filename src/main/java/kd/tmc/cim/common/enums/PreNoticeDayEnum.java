/*
 * Maps the advance-notice codes "01", "07" and "00" to localized labels and converts them to a day
 * count, with getDays built on the isOneDay and isSevenDay predicates.
 */
package kd.tmc.cim.common.enums;

import java.util.Arrays;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

/**
 * 提前通知天数
 */
public enum PreNoticeDayEnum {
	ONEDAY(new MultiLangEnumBridge("一天", "PreNoticeDayEnum_0", "tmc-cim-common"), "01"),
	SEVENDAY(new MultiLangEnumBridge("七天", "PreNoticeDayEnum_1", "tmc-cim-common"), "07"),
	/**
	 * Code "00" stands for any other notice period, which has no fixed day count in this enum.
	 */
	OTHER(new MultiLangEnumBridge("其他", "PreNoticeDayEnum_2", "tmc-cim-common"), "00");

	private MultiLangEnumBridge name;
	private String value;

	PreNoticeDayEnum(MultiLangEnumBridge name, String value) {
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
		return Arrays.stream(values()).filter(d -> d.value.equals(value)).map(PreNoticeDayEnum::getName).findFirst().orElse(null);
	}

	public static PreNoticeDayEnum getEnumByValue(String value) {
		return Arrays.stream(values()).filter(d -> d.value.equals(value)).findFirst().orElse(null);
	}

	public static boolean isOther(String preNoticeDay) {
		return OTHER.getValue().equals(preNoticeDay);
	}

	public static boolean isOneDay(String preNoticeDay) {
		return ONEDAY.getValue().equals(preNoticeDay);
	}

	public static boolean isSevenDay(String preNoticeDay) {
		return SEVENDAY.getValue().equals(preNoticeDay);
	}

	/**
	 * 枚举转天数
	 */
	public static int getDays(String preNoticeDay) {
		// Starts at 0 so OTHER, null and unknown codes all fall through; for example "07" passes
		// isSevenDay and returns 7, while "00" returns 0. The result alone cannot tell OTHER from
		// an unknown code.
		int days = 0;

		if (isOneDay(preNoticeDay)) {
			days = 1;
		} else if  (isSevenDay(preNoticeDay)) {
			days = 7;
		}

		return days;
	}
}
