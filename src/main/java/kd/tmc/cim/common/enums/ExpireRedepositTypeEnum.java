/*
 * Each constant carries display text, a word code and a single-digit ebStatus code; the static
 * methods translate between the two codes, find constants or text by word code, and sort a code
 * into groups. Translations run as linear scans and yield null when nothing matches.
 */
package kd.tmc.cim.common.enums;

import java.util.Arrays;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

/**
 * 定期存款到期续存方式
 */
public enum ExpireRedepositTypeEnum {

	/**
	 * 不续存
	 */
	NOREDEPOSIT(new MultiLangEnumBridge("不续存", "ExpireRedepositTypeEnum_0","tmc-cim-common"),"noredeposit","0"),
	/**
	 * 本金续存
	 */
	PRINCIPALREDEPOSIT(new MultiLangEnumBridge("自动本金续存", "ExpireRedepositTypeEnum_1","tmc-cim-common"),"principalredeposit","1"),
	/**
	 * 本息续存
	 */
	PRINCIPALINTREDEPOSIT(new MultiLangEnumBridge("自动本息续存", "ExpireRedepositTypeEnum_2","tmc-cim-common"),"principalintredeposit","2"),
	/**
	 * 手工本金
	 */
	HANDPRINCIPAL(new MultiLangEnumBridge("本金续存", "ExpireRedepositTypeEnum_3","tmc-cim-common"),"handprincipal","3"),
	/**
	 * 手工本息
	 */
	HANDPRINCIPALINT(new MultiLangEnumBridge("本息续存", "ExpireRedepositTypeEnum_4","tmc-cim-common"),"handprincipalint","4");


	private MultiLangEnumBridge name;

	private String value;

	/**
	 * Second code per constant; no two constants share one, so conversion in either direction has
	 * a single answer.
	 */
	private String ebStatus;

	ExpireRedepositTypeEnum(MultiLangEnumBridge name, String value, String ebStatus) {
		this.name = name;
		this.value = value;
		this.ebStatus = ebStatus;
	}

	public String getName() {
		return name.loadKDString();
	}

	public String getValue() {
		return value;
	}

	public String getEbStatus() {
		return ebStatus;
	}

	/**
	 * Finds the constant by ebStatus and returns its word code: "2" gives "principalintredeposit",
	 * while "5", null or any other unknown code gives null.
	 */
	public static String getValueByEbStatus(String ebStatus){
		return Arrays.stream(ExpireRedepositTypeEnum.values()).filter(d -> d.ebStatus.equals(ebStatus)).map(ExpireRedepositTypeEnum::getValue).findFirst().orElse(null);
	}
	public static String getEbStatusByValue(String value){
		return Arrays.stream(ExpireRedepositTypeEnum.values()).filter(d -> d.value.equals(value)).map(ExpireRedepositTypeEnum::getEbStatus).findFirst().orElse(null);
	}


	public static String getName(String value) {
		return Arrays.stream(ExpireRedepositTypeEnum.values()).filter(d -> d.value.equals(value)).map(ExpireRedepositTypeEnum::getName).findFirst().orElse(null);
	}


	public static ExpireRedepositTypeEnum getEnumByValue(String value) {
		return Arrays.stream(ExpireRedepositTypeEnum.values()).filter(d -> d.value.equals(value)).findFirst().orElse(null);
	}

	/**
	 * True only for principalredeposit and principalintredeposit; handprincipal and
	 * handprincipalint are excluded, and null gives false.
	 */
	public static boolean isAutoRedeposit(String expireRedeposit){
		return PRINCIPALREDEPOSIT.getValue().equals(expireRedeposit) || PRINCIPALINTREDEPOSIT.getValue().equals(expireRedeposit);
	}

	/**
	 * True only for principalintredeposit and handprincipalint, so it cuts across isAutoRedeposit:
	 * principalintredeposit belongs to both groups.
	 */
	public static boolean isPrincipalInt(String expireRedeposit){
		return PRINCIPALINTREDEPOSIT.getValue().equals(expireRedeposit) || HANDPRINCIPALINT.getValue().equals(expireRedeposit);
	}
}
