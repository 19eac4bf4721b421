/*
 * Maps status codes such as "handing" or "chargeback" to enum constants with multi-language
 * display text, and resolves a code back to its constant or text by scanning the constants in
 * declaration order.
 */
package kd.tmc.cim.common.enums;

import java.util.Arrays;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

public enum DepositApplyStatusEnum {

	UNHANDLE(new MultiLangEnumBridge("未办理", "DepositApplyStatusEnum_0","tmc-cim-common"),"unhandle"),
	HANDING(new MultiLangEnumBridge("办理中", "DepositApplyStatusEnum_1","tmc-cim-common"),"handing"),
	PARTHANDLED(new MultiLangEnumBridge("部分办理", "DepositApplyStatusEnum_3","tmc-cim-common"),"parthandled"),
	HANDLED(new MultiLangEnumBridge("已全部办理", "DepositApplyStatusEnum_2","tmc-cim-common"),"handled"),
	CHARGEBACK(new MultiLangEnumBridge("已退单", "DepositApplyStatusEnum_4","tmc-cim-common"),"chargeback");

	private MultiLangEnumBridge name;

	private String value;

	DepositApplyStatusEnum(MultiLangEnumBridge name, String value) {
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
		return Arrays.stream(DepositApplyStatusEnum.values()).filter(d -> d.value.equals(value)).map(DepositApplyStatusEnum::getName).findFirst().orElse(null);
	}


	/**
	 * Returns null for an unknown or null code; the code must match exactly, so "Handled" does not
	 * find HANDLED.
	 */
	public static DepositApplyStatusEnum getEnumByValue(String value) {
		return Arrays.stream(DepositApplyStatusEnum.values()).filter(d -> d.value.equals(value)).findFirst().orElse(null);
	}
}
