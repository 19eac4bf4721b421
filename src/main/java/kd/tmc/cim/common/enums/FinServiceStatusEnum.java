/*
 * Defines service status constants whose code equals each constant's own name, with display text,
 * code lookups and one boolean test per status. Code holding a status string can use the is
 * methods directly instead of resolving a constant first.
 */
package kd.tmc.cim.common.enums;

import java.util.Arrays;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

public enum FinServiceStatusEnum {

	subscribe_ing(new MultiLangEnumBridge("申购中", "FinServiceStatusEnum_0","tmc-cim-common"),"subscribe_ing"),
	subscribe_done(new MultiLangEnumBridge("已申购", "FinServiceStatusEnum_1","tmc-cim-common"),"subscribe_done"),
	subscribe_part(new MultiLangEnumBridge("已部分赎回", "FinServiceStatusEnum_2","tmc-cim-common"),"subscribe_part"),
	subscribe_end(new MultiLangEnumBridge("已结清", "FinServiceStatusEnum_3","tmc-cim-common"),"subscribe_end"),
	subscribe_fail(new MultiLangEnumBridge("申购失败", "FinServiceStatusEnum_4","tmc-cim-common"),"subscribe_fail"),
	pledge_ing(new MultiLangEnumBridge("质押中", "FinServiceStatusEnum_5","tmc-cim-common"),"pledge_ing"),
	subscribe_norevenue(new MultiLangEnumBridge("已解活未收益", "FinServiceStatusEnum_6","tmc-cim-common"),"subscribe_norevenue"),
	hand_end(new MultiLangEnumBridge("手工结清", "FinServiceStatusEnum_7","tmc-cim-common"),"hand_end");

	private MultiLangEnumBridge name;

	private String value;

	FinServiceStatusEnum(MultiLangEnumBridge name, String value) {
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
		return Arrays.stream(FinServiceStatusEnum.values()).filter(d -> d.value.equals(value)).map(FinServiceStatusEnum::getName).findFirst().orElse(null);
	}


	/**
	 * Returns the same constant as valueOf for a known code, because codes match the constant
	 * names, but null rather than an exception for unknown or null input.
	 */
	public static FinServiceStatusEnum getEnumByValue(String value) {
		return Arrays.stream(FinServiceStatusEnum.values()).filter(d -> d.value.equals(value)).findFirst().orElse(null);
	}

	/**
	 * Each test compares against its constant's field with the constant as receiver, so null
	 * yields false; isSubscribeing("subscribe_done") is false.
	 */
	public static boolean isSubscribeing(String value){
		return subscribe_ing.value.equals(value);
	}
	public static boolean isSubscribeDone(String value){
		return subscribe_done.value.equals(value);
	}
	public static boolean isSubscribePart(String value){
		return subscribe_part.value.equals(value);
	}
	/**
	 * Only subscribe_end counts here; hand_end is a separate code and needs isHandEnd.
	 */
	public static boolean isSubscribeEnd(String value){
		return subscribe_end.value.equals(value);
	}
	public static boolean isSubscribeFail(String value){
		return subscribe_fail.value.equals(value);
	}
	public static boolean isPledgeIng(String value){
		return pledge_ing.value.equals(value);
	}
	public static boolean isSubscribeNorevenue(String value){
		return subscribe_norevenue.value.equals(value);
	}
	public static boolean isHandEnd(String value){
		return hand_end.value.equals(value);
	}
}
