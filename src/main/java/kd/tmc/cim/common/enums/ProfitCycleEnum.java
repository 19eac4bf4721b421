/*
 * Describes the cycles on which yield dates fall, keyed by a type code, with an optional default
 * list of months and a localized label. Lookups match on the type code, and predicates group the
 * types: isCycle and isShowMonthDay cover the four calendar cycles that carry default months, and
 * isToCycle covers the four "to" cycles. Types with a null default have no preset months.
 */
package kd.tmc.cim.common.enums;

import java.util.Arrays;
import java.util.List;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

/**
 * 收益日周期
 */
public enum ProfitCycleEnum {

	/**
	 * defValue is a comma-separated list of month numbers from 1 to 12; for example HALFYEAR's
	 * "6,12" means June and December.
	 */
	YEAR("year", "12", new MultiLangEnumBridge("年", "ProfitCycleEnum_0", "tmc-cim-common")),
	HALFYEAR("halfyear", "6,12", new MultiLangEnumBridge("半年", "ProfitCycleEnum_1", "tmc-cim-common")),
	QUARTER("quarter", "3,6,9,12", new MultiLangEnumBridge("季度", "ProfitCycleEnum_2", "tmc-cim-common")),
	MONTH("month", "1,2,3,4,5,6,7,8,9,10,11,12", new MultiLangEnumBridge("月", "ProfitCycleEnum_3", "tmc-cim-common")),
	/**
	 * Every constant from here down has a null defValue, so getDefValueByType returns null for
	 * them just as it does for an unknown type.
	 */
	TOYEAR("toyear", null, new MultiLangEnumBridge("对年", "ProfitCycleEnum_4", "tmc-cim-common")),
	TOQUARTER("toquarter", null, new MultiLangEnumBridge("对季", "ProfitCycleEnum_7", "tmc-cim-common")),
	TOMONTH("tomonth", null, new MultiLangEnumBridge("对月", "ProfitCycleEnum_5", "tmc-cim-common")),
	TOHALFYEAR("tohalfyear", null, new MultiLangEnumBridge("对半年", "ProfitCycleEnum_8", "tmc-cim-common")),
	ENDINTEREST("endinterest", null, new MultiLangEnumBridge("到期一次结息", "ProfitCycleEnum_6", "tmc-cim-common")),
	DAY("day", null, new MultiLangEnumBridge("天", "ProfitCycleEnum_9", "tmc-cim-common")),
	CUSTOM("custom", null, new MultiLangEnumBridge("自定义收益日", "ProfitCycleEnum_10", "tmc-cim-common"));

	private String type;
	private String defValue;
	private MultiLangEnumBridge bridge;

	ProfitCycleEnum(String type, String defValue, MultiLangEnumBridge bridge) {
		this.type = type;
		this.defValue = defValue;
		this.bridge = bridge;
	}

	public String getType() {
		return type;
	}

	public String getDefValue() {
		return defValue;
	}

	public String getName() {
		return bridge.loadKDString();
	}

	/**
	 * Returns the default of the first constant whose type equals the argument; types are
	 * distinct, so that is the only match, and a null or unknown type returns null.
	 */
	public static String getDefValueByType(String type) {
		for (ProfitCycleEnum profitCycle : ProfitCycleEnum.values()) {
			if (profitCycle.getType().equals(type)) {
				return profitCycle.getDefValue();
			}
		}
		return null;
	}

	public static String getName(String value) {
		return Arrays.stream(values()).filter(d -> d.type.equals(value)).map(ProfitCycleEnum::getName).findFirst().orElse(null);
	}

	public static ProfitCycleEnum getEnumByValue(String value) {
		return Arrays.stream(values()).filter(d -> d.type.equals(value)).findFirst().orElse(null);
	}

	public static boolean isCycle(String value) {
		// True only for year, halfyear, quarter and month, the four constants with non-null
		// default months.
		return isYear(value) || isHalfYear(value) || isQuarter(value) || isMonth(value);
	}

	public static boolean isToCycle(String value) {
		// Matches the four "to" types; ENDINTEREST, DAY and CUSTOM belong to neither this group
		// nor isCycle.
		return isToYear(value) || isToQuarter(value) || isToMonth(value)|| isToHalfYear(value);
	}

	public static boolean isYear(String value) {
		return YEAR.getType().equals(value);
	}

	public static boolean isHalfYear(String value) {
		return HALFYEAR.getType().equals(value);
	}

	public static boolean isQuarter(String value) {
		return QUARTER.getType().equals(value);
	}

	public static boolean isMonth(String value) {
		return MONTH.getType().equals(value);
	}

	public static boolean isToYear(String value) {
		return TOYEAR.getType().equals(value);
	}

	public static boolean isToQuarter(String value) {
		return TOQUARTER.getType().equals(value);
	}

	public static boolean isToMonth(String value) {
		return TOMONTH.getType().equals(value);
	}

	public static boolean isToHalfYear(String value) {
		return TOHALFYEAR.getType().equals(value);
	}

	public static boolean isEndinterest(String value) {
		return ENDINTEREST.getType().equals(value);
	}

	public static boolean isDay(String value) {
		return DAY.getType().equals(value);
	}

	public static boolean isCustom(String value) {
		return CUSTOM.getType().equals(value);
	}

	public static boolean isShowMonthDay(String value){
		// Same set as isCycle, built as a new list on each call; the list holds no null, so a null
		// argument gives false.
		List<String> list = Arrays.asList(YEAR.getType(),HALFYEAR.getType(),QUARTER.getType(),MONTH.getType());
		return list.contains(value);
	}
}
