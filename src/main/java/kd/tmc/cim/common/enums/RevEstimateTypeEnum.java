/*
 * Product-type codes for fixed deposits, notice deposits, wealth-management products, structured
 * deposits and large certificates of deposit, each with a localized label; lookups by code return
 * the label or constant, or null when no code matches.
 */
package kd.tmc.cim.common.enums;

import java.util.Arrays;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

/**
 * 产品类型
 */
public enum RevEstimateTypeEnum {
	/**
	 * Each constant's name equals its code string, so name() and getValue() agree for every
	 * constant here.
	 */
	fixed(new MultiLangEnumBridge("定期存款", "RevEstimateTypeEnum_0", "tmc-cim-common"), "fixed"),
	notice(new MultiLangEnumBridge("通知存款", "RevEstimateTypeEnum_1", "tmc-cim-common"), "notice"),
	finsubscribe(new MultiLangEnumBridge("理财产品", "RevEstimateTypeEnum_2", "tmc-cim-common"), "finsubscribe"),
	structure(new MultiLangEnumBridge("结构性存款", "RevEstimateTypeEnum_3", "tmc-cim-common"), "structure"),
	huge(new MultiLangEnumBridge("大额存单", "RevEstimateTypeEnum_4", "tmc-cim-common"), "huge");

	private MultiLangEnumBridge name;
	private String value;

	RevEstimateTypeEnum(MultiLangEnumBridge name, String value) {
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
		return Arrays.stream(values()).filter(d -> d.value.equals(value)).map(RevEstimateTypeEnum::getName).findFirst().orElse(null);
	}

	public static RevEstimateTypeEnum getEnumByValue(String value) {
		return Arrays.stream(values()).filter(d -> d.value.equals(value)).findFirst().orElse(null);
	}

}
