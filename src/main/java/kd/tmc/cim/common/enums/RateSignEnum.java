package kd.tmc.cim.common.enums;

import java.util.Arrays;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

/**
 * 利率浮动方向
 */
public enum RateSignEnum {
	/**
	 * The value is the one the finance library's rate sign stores in "ratesign", so the two agree.
	 */
	SUBTRACT(new MultiLangEnumBridge("减", "RateSignEnum_0", "tmc-cim-common"), kd.tmc.fbp.common.enums.RateSignEnum.SUBTRACT.getValue());

	private MultiLangEnumBridge name;
	private String value;

	RateSignEnum(MultiLangEnumBridge name, String value) {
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
		return Arrays.stream(values()).filter(d -> d.value.equals(value)).map(RateSignEnum::getName).findFirst().orElse(null);
	}

	public static RateSignEnum getEnumByValue(String value) {
		return Arrays.stream(values()).filter(d -> d.value.equals(value)).findFirst().orElse(null);
	}
}
