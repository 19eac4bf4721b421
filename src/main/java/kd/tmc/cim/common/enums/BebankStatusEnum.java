package kd.tmc.cim.common.enums;

import java.util.Arrays;

import kd.tmc.fbp.common.enums.BeBillStatusEnum;
import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

/**
 * 银行状态
 */
public enum BebankStatusEnum {
	/**
	 * The value is the bank status that the bank response writes on a bill, so the two agree.
	 */
	TS(new MultiLangEnumBridge("提交成功", "BebankStatusEnum_0", "tmc-cim-common"), BeBillStatusEnum.TS.getValue());

	private MultiLangEnumBridge name;
	private String value;

	BebankStatusEnum(MultiLangEnumBridge name, String value) {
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
		return Arrays.stream(values()).filter(d -> d.value.equals(value)).map(BebankStatusEnum::getName).findFirst().orElse(null);
	}

	public static BebankStatusEnum getEnumByValue(String value) {
		return Arrays.stream(values()).filter(d -> d.value.equals(value)).findFirst().orElse(null);
	}
}
