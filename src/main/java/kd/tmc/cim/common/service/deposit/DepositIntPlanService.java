/*
 * Rebuilds each deposit bill's revenue plan entry in memory: audited revenue bills are loaded once
 * for the whole batch and written as completed rows with their interest detail sub-rows, then
 * future interest bills are computed and appended as not-done rows. Future rows come either from
 * the bill's manual revenue dates or from a plan generated out of its revenue scheme, and are
 * priced through the shared DepositCalcIntService against the release plans fetched by
 * DepositReleaseHelper. Along the way the header fields lastrevenuedate, endpreinstdate and
 * planamount are set. Nothing is saved here; callers persist the changed bills.
 */
package kd.tmc.cim.common.service.deposit;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cim.common.enums.FinServiceStatusEnum;
import kd.tmc.cim.common.enums.PreIntOperateTypeEnum;
import kd.tmc.cim.common.enums.ProfitCycleEnum;
import kd.tmc.cim.common.enums.RevenueSortEnum;
import kd.tmc.cim.common.enums.RevenueStatEnum;
import kd.tmc.cim.common.enums.WriteOffStatusEnum;
import kd.tmc.cim.common.helper.DepositHelper;
import kd.tmc.cim.common.helper.RevenueCalcHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.IntHTRuleEnum;
import kd.tmc.fbp.common.enums.RepaySchemeEnum;
import kd.tmc.fbp.common.enums.RepaymentWayEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.model.interest.IntBillDetailInfo;
import kd.tmc.fbp.common.model.interest.IntBillInfo;
import kd.tmc.fbp.common.model.interest.PlanCallResult;
import kd.tmc.fbp.common.model.interest.RepayPlanCallRequest;
import kd.tmc.fbp.common.model.interest.RepaySchemeInfo;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.common.util.ListUtils;
import kd.tmc.fbp.service.factory.PlanCallStragetyFactory;

public class DepositIntPlanService {
    /**
     * Header dates and amounts plus the entrys interest rows of each revenue bill, which
     * dealRevenueDonePart copies into the completed rows and their sub-entries.
     */
    private static final String REVENUE_PROPS = "id,sourcebillid,revenuesort,bizdate,prestenddate,prestartdate,prestenddate,actpreinstamt,"
            + "entrys.inststartdate,entrys.instenddate,entrys.instdays,entrys.instprincipalamt,entrys.rate,entrys.ratetrandays,entrys.instamt";
    /**
     * One instance shared by all callers, used by genIntPlan to price every plan date.
     */
    private static final DepositCalcIntService depositCalcIntService = new DepositCalcIntService();

    /**
     * 收益计划方案重算
     *
     * @param depositBills 单据
     * @param operateKey   动作标识
     */
    public void resetRevenueProjectEntry(List<DynamicObject> depositBills, String operateKey) {
        // 已收益单据 (key: sourcebillid)
        Map<Long, List<DynamicObject>> revenueBillMap = getRevenueBillMap(depositBills);
        // key:depositId
        Map<Long, List<PlanCallResult>> releasePlanMap = DepositReleaseHelper.getAllReleasePlanMap(depositBills);
        for (DynamicObject depositBill : depositBills) {
            // The entry is rebuilt from scratch each time: completed rows go in first, then
            // planned rows, whose numbering continues from the completed rows' count. Manual plan
            // dates are read from the entry before it is cleared.
            List<PlanCallResult> intPlanList = buildIntPlanList(depositBill);
            depositBill.getDynamicObjectCollection("revenue_entry").clear();
            long depositId = depositBill.getLong("id");
            // A deposit with no audited revenue bills gets an empty list, so only the optional
            // initial manual row is written as completed.
            List<DynamicObject> revenueBills = revenueBillMap.getOrDefault(depositId, new ArrayList<>());
            dealRevenueDonePart(depositBill, revenueBills, operateKey);
            // The release plan list can be null when the map has no key for this id; it is passed
            // unchanged down to DepositCalcIntService.
            dealRevenueWillDoPart(depositBill, releasePlanMap.get(depositId), intPlanList);
        }
    }

    /**
     * Groups the audited cim_dptrevenue bills of all given deposits by sourcebillid in one load.
     * The load is sorted by bizdate and groupingBy keeps encounter order, so each list is
     * ascending by bizdate, which the redeposit lookup in dealRevenueDonePart relies on.
     */
    private Map<Long, List<DynamicObject>> getRevenueBillMap(List<DynamicObject> depositBills) {
        List<Long> depositIds = depositBills.stream()
                .map(d -> d.getLong("id"))
                .collect(Collectors.toList());
        QFilter qFilter = new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue());
        qFilter.and(new QFilter("sourcebillid", "in", depositIds));
        // 已收益计划单据
        DynamicObject[] revenueBillColl = TmcDataServiceHelper.load("cim_dptrevenue",
                REVENUE_PROPS, qFilter.toArray(), "bizdate");
        return Arrays.stream(revenueBillColl)
                .collect(Collectors.groupingBy(d -> d.getLong("sourcebillid")));
    }

    /**
     * 收益计划方案重算
     *
     * @param depositBill 单据
     */
    public void resetRevenueProjectEntry(DynamicObject depositBill) {
        // An empty operate key is never "substract", so the zero-balance fallback for
        // lastrevenuedate in dealRevenueDonePart is applied.
        resetRevenueProjectEntry(depositBill, "");
    }

    /**
     * 收益计划方案重算
     *
     * @param depositBill 单据
     */
    public void resetRevenueProjectEntry(DynamicObject depositBill, String operateKey) {
        resetRevenueProjectEntry(Collections.singletonList(depositBill), operateKey);
    }

    /**
     * Returns the manual plan dates only when handinstplan is set, skipping rows without a revenue
     * date and sorting the rest ascending. An empty result tells calcDepositBillIntWithRevProject
     * to generate dates from the revenue scheme instead.
     */
    private List<PlanCallResult> buildIntPlanList(DynamicObject depositBill) {
        List<PlanCallResult> intPlanList = new ArrayList<>(8);
        // 手工计息计划：取收益分录中的收益日期
        if (depositBill.getBoolean("handinstplan")) {
            DynamicObjectCollection entrys = depositBill.getDynamicObjectCollection("revenue_entry");
            for (DynamicObject entry : entrys) {
                Date reveDate = entry.getDate("revenuedate");
                if (EmptyUtil.isEmpty(reveDate)) {
                    continue;
                }
                PlanCallResult callResult = new PlanCallResult();
                callResult.setBizDate(reveDate);
                intPlanList.add(callResult);
            }
        }
        return intPlanList.stream().sorted(Comparator.comparing(PlanCallResult::getBizDate)).collect(Collectors.toList());
    }

    /**
     * 处理将来会做收益数据(基于当前生效的收益方案)
     */
    private void dealRevenueWillDoPart(DynamicObject depositBill, List<PlanCallResult> repayPlanList,
                                       List<PlanCallResult> intPlanList) {
        // compareTo is used so that a zero surplus at any scale counts; such a bill gets
        // planamount zero and no planned rows.
        if (depositBill.getBigDecimal("surplusamount").compareTo(BigDecimal.ZERO) == 0) {
            depositBill.set("planamount", BigDecimal.ZERO);
            return;
        }
        // 处理定活结息计划 预计计息 标准方案
        String period = Optional.ofNullable(depositBill.getDynamicObject("revenueproject"))
                .map(r -> r.getString("period")).orElse("");
        // 结息周期不为空，且计息计划不为空或者结息周期不为自定义
        if (EmptyUtil.isEmpty(period) || (EmptyUtil.isEmpty(intPlanList) && ProfitCycleEnum.isCustom(period))) {
            return;
        }
        Date startDate = DepositHelper.getIntCalcStartDate(depositBill);
        List<IntBillInfo> intBillList = calcDepositBillIntWithRevProject(depositBill, startDate, intPlanList, repayPlanList);
        setRevenueEntry(depositBill, intBillList);
    }

    /**
     * 处理已收益、初始化(关联的计息单)
     */
    private void dealRevenueDonePart(DynamicObject depositBill, List<DynamicObject> revenueBills, String operateKey) {
        DynamicObjectCollection revenueEntry = depositBill.getDynamicObjectCollection("revenue_entry");
        // 已生成的收益单中预提结束日期最大的即为上次收益日期
        Optional<Date> lastMaxRevDateOp = revenueBills.stream()
                .filter(r -> RevenueSortEnum.revenue.getValue().equals(r.getString("revenuesort")))
                .map(r -> r.getDate("prestenddate")).max(Date::compareTo);
        // The revenue-sort bill with the latest pre-accrual end date gives lastrevenuedate; with
        // no such bill the field is cleared, so no stale value survives a recalculation.
        if (lastMaxRevDateOp.isPresent()) {
            // 上次收益日期
            depositBill.set("lastrevenuedate", lastMaxRevDateOp.get());
        } else {
            depositBill.set("lastrevenuedate", null);
        }
        // 上次计息日期（计提\结息单中止付息日期最大的）
        Date lstPayIntDate = getLastPreIntDate(depositBill);
        depositBill.set("endpreinstdate", lstPayIntDate);
        // 余额为零时，取转存收益日期或上次赎回日前一天作为上次收益日期
        if (EmptyUtil.isEmpty(depositBill.getBigDecimal("surplusamount")) && !"substract".equals(operateKey)) {
            List<Date> redepositRev = revenueBills.stream()
                    .filter(r -> RevenueSortEnum.redeposit_revenue.getValue().equals(r.getString("revenuesort")))
                    .map(r -> r.getDate("prestenddate")).collect(Collectors.toList());
            if (EmptyUtil.isNoEmpty(redepositRev)) {
                // Revenue bills are in ascending bizdate, so this is the redeposit revenue bill
                // with the latest bizdate.
                depositBill.set("lastrevenuedate", redepositRev.get(redepositRev.size() - 1));
            } else {
                // Unless the business status is the subscribe-without-revenue one, the day before
                // the last redemption becomes the last revenue date; a redemption on the 15th
                // gives the 14th, and an empty redemption date clears the field.
                if (!FinServiceStatusEnum.isSubscribeNorevenue(depositBill.getString("bizstatus"))) {
                    Date lastRedeemDate = depositBill.getDate("lastredeemdate");
                    Date lastRevenueDate = EmptyUtil.isNoEmpty(lastRedeemDate) ? DateUtils.getLastDay(lastRedeemDate, 1) : lastRedeemDate;
                    depositBill.set("lastrevenuedate", lastRevenueDate);
                }
            }
        }
        boolean isInit = depositBill.getBoolean("isinit");
        BigDecimal handRevenueAmt = depositBill.getBigDecimal("handrevenueamt");
        int handCount = 0;
        // 初始化-手工录入的收益，单据没有任何收益单据
        if (EmptyUtil.isEmpty(revenueBills) && isInit && EmptyUtil.isNoEmpty(handRevenueAmt)) {
            DynamicObject row = revenueEntry.addNew();
            // Pre-increment writes seq 1 here and leaves handCount at 1, so the planned rows
            // after it number from 2.
            row.set("seq", ++handCount);
            // The entry was cleared by the caller, so right after addNew its size is 1, matching
            // the seq.
            row.set("revenueseq", revenueEntry.size());
            Date lastRevenueDate = depositBill.getDate("handlastrevenuedate");
            // 上次收益日
            row.set("revenuedate", lastRevenueDate);
            // 收益金额
            row.set("revenuecalamount", depositBill.getBigDecimal("handrevenueamt"));
            row.set("revenuestate", RevenueStatEnum.DONE.getValue());
        }

        // Each revenue bill becomes one DONE row. Because the manual row exists only when this
        // list is empty, handCount is always 0 whenever this loop runs, so seq and revenueseq
        // equal i + 1.
        for (int i = 0; i < revenueBills.size(); i++) {
            DynamicObject revenueRow = revenueEntry.addNew();
            DynamicObject revenuedBill = revenueBills.get(i);
            // 序号
            revenueRow.set("seq", i + handCount + 1);
            // 收益序号
            revenueRow.set("revenueseq", i + handCount + 1);
            // 业务日期
            revenueRow.set("revenuedate", revenuedBill.getDate("bizdate"));
            // 实际收益金额
            revenueRow.set("revenuecalamount", revenuedBill.getBigDecimal("actpreinstamt"));
            revenueRow.set("revenuestate", RevenueStatEnum.DONE.getValue());

            // 已收益分录表体
            DynamicObjectCollection revenueSubEntry = revenueRow.getDynamicObjectCollection("revenue_subentry");
            // Clearing keeps the sub-entry to exactly the revenue bill's own interest rows,
            // numbered from 1.
            revenueSubEntry.clear();

            // 计息单分录
            DynamicObjectCollection entrys = revenuedBill.getDynamicObjectCollection("entrys");
            for (int j = 0; j < entrys.size(); j++) {
                DynamicObject realRevRow = entrys.get(j);
                DynamicObject revenueSubRow = revenueSubEntry.addNew();
                // 序号
                revenueSubRow.set("seq", j + 1);
                // 开始日期
                revenueSubRow.set("startdate", realRevRow.getDate("inststartdate"));
                // 结束日期
                revenueSubRow.set("enddate", realRevRow.getDate("instenddate"));
                // 天数
                revenueSubRow.set("days", realRevRow.getInt("instdays"));
                // 金额
                revenueSubRow.set("finamount", realRevRow.getBigDecimal("instprincipalamt"));
                // 利率
                revenueSubRow.set("eplanrevenue", realRevRow.getBigDecimal("rate"));
                // 折算天数
                revenueSubRow.set("convertdays", realRevRow.getInt("ratetrandays"));
                // 收益金额
                revenueSubRow.set("erevenueamount", realRevRow.getBigDecimal("instamt"));
            }
        }
    }

    /**
     * Appends one NOTDO row per computed interest bill, continuing seq after the rows already
     * present; with two completed rows the first planned row gets seq 3. planamount becomes the
     * sum of the planned rows only, so completed revenue is not included.
     */
    private void setRevenueEntry(DynamicObject depositBill, List<IntBillInfo> intBillList) {
        DynamicObjectCollection revenueEntry = depositBill.getDynamicObjectCollection("revenue_entry");
        BigDecimal planAmt = BigDecimal.ZERO;
        int seq = revenueEntry.size() + 1;
        for (IntBillInfo intBill : intBillList) {
            DynamicObject interestEntryDO = revenueEntry.addNew();
            Date interestDate = intBill.getBizDate();
            // 计提利息
            BigDecimal interestAmount = intBill.getAmount();
            // 序号
            interestEntryDO.set("seq", seq++);
            // 收益序号
            interestEntryDO.set("revenueseq", revenueEntry.size());
            interestEntryDO.set("revenuedate", interestDate);
            interestEntryDO.set("revenuecalamount", interestAmount);
            interestEntryDO.set("revenuestate", RevenueStatEnum.NOTDO.getValue());
            planAmt = planAmt.add(interestAmount);
            //分录
            List<IntBillDetailInfo> details = intBill.getDetails();
            DynamicObjectCollection interestSubEntry = interestEntryDO.getDynamicObjectCollection("revenue_subentry");
            // The new row's sub-entry is cleared before the interest bill's details are copied in,
            // with each detail keeping its own seq.
            interestSubEntry.clear();
            for (IntBillDetailInfo detail : details) {
                Date beginDate = detail.getBeginDate();
                Date endDate = detail.getEndDate();
                int days = detail.getDays();
                BigDecimal principle = detail.getPrinciple();
                BigDecimal yearRate = detail.getRate();
                BigDecimal rateAmount = detail.getAmount();
                DynamicObject interestSubEntryDO = interestSubEntry.addNew();
                interestSubEntryDO.set("seq", detail.getSeq());
                interestSubEntryDO.set("startdate", beginDate);
                interestSubEntryDO.set("enddate", endDate);
                interestSubEntryDO.set("days", days);
                interestSubEntryDO.set("finamount", principle);
                interestSubEntryDO.set("eplanrevenue", yearRate);
                interestSubEntryDO.set("convertdays", detail.getBasisDay());
                interestSubEntryDO.set("erevenueamount", rateAmount);
            }
        }
        depositBill.set("planamount", planAmt);
    }

    /**
     * 基于收益方案计算计息单
     */
    private List<IntBillInfo> calcDepositBillIntWithRevProject(DynamicObject depositBill,
                                                                Date beginDate, List<PlanCallResult> intPlanList, List<PlanCallResult> repayPlanList) {
        // Without manual dates the plan runs from the start date to the expiry date, or to one
        // year after the start date when no expiry date is set.
        if (EmptyUtil.isEmpty(intPlanList)) {
            Date endDate = Optional.ofNullable(depositBill.getDate("expiredate"))
                    .orElseGet(() -> DateUtils.getNextYear(beginDate, 1));
            intPlanList = callIntPlan(depositBill, beginDate, endDate);
        }
        return genIntPlan(depositBill, beginDate, repayPlanList, intPlanList);
    }

    /**
     * 计算计息计划
     */
    private List<PlanCallResult> callIntPlan(DynamicObject depositBill, Date beginDate, Date endDate) {
        RepayPlanCallRequest callRequest = new RepayPlanCallRequest();
        // The plan request always uses RepaymentWayEnum.dqhbdqhx, and the scheme info may be null
        // when trans2IntSchemeInfo finds no usable scheme.
        callRequest.setBeginDate(beginDate).setEndDate(endDate).setRepayWay(RepaymentWayEnum.dqhbdqhx);
        callRequest.setSchemeInfo(trans2IntSchemeInfo(depositBill));
        List<PlanCallResult> planCallResults = PlanCallStragetyFactory.createRevenuePlanCallStragety().createPlan(callRequest);
        // 通知存款不按付息调整规则调整业务日期
        String depositEntity = depositBill.getDynamicObjectType().getName();
        // Both notice deposit entities keep the generated dates unchanged; every other entity has
        // its dates moved by the payment adjustment rule in RevenueCalcHelper.
        if ("cim_noticedeposit".equals(depositEntity) || "ifm_notice_deposit".equals(depositEntity)) {
            return planCallResults;
        }
        return RevenueCalcHelper.updateBizDateByPayIntAdjustRule(depositBill, planCallResults);
    }

    /**
     * 转换为 还款方案信息
     */
    private RepaySchemeInfo trans2IntSchemeInfo(DynamicObject depositBill) {
        // Returns null when the bill has no scheme, the scheme id is not found through the cache,
        // or its period matches no RepaySchemeEnum value.
        DynamicObject schemeObj = depositBill.getDynamicObject("revenueproject");
        if (schemeObj == null) {
            return null;
        }
        // The bill only holds a reference, so the full cim_profitscheme record is loaded by id to
        // read period, months, day and offset settings.
        schemeObj = TmcDataServiceHelper.loadSingleFromCache(schemeObj.getLong("id"), "cim_profitscheme");
        if (schemeObj == null) {
            return null;
        }

        RepaySchemeEnum repaySchemeEnum = RepaySchemeEnum.getByValue(schemeObj.getString("period"));
        if (repaySchemeEnum == null) {
            return null;
        }

        RepaySchemeInfo schemeInfo = new RepaySchemeInfo();
        schemeInfo.setRepayScheme(repaySchemeEnum);
        schemeInfo.setRepayMonths(ListUtils.strToIntList(schemeObj.getString("month")));
        String day = schemeObj.getString("day");
        // A blank day leaves the repay day unset; a non-blank value that is not an integer makes
        // Integer.parseInt throw NumberFormatException.
        if (EmptyUtil.isNotBlank(day)) {
            schemeInfo.setRepayDay(Integer.parseInt(day));
        }
        schemeInfo.setOffetDay(schemeObj.getInt("offetday"));
        // The days setting is read only when the scheme record carries that property; otherwise it
        // is left at the RepaySchemeInfo default.
        if (schemeObj.containsProperty("days")) {
            schemeInfo.setDays(schemeObj.getInt("days"));
        }
        schemeInfo.setRepayMonthSettle(schemeObj.getBoolean("drawmonthsettle"));
        return schemeInfo;
    }

    /**
     * Walks the plan dates in order, pricing each period from the running start date to the plan
     * date and keeping only bills with a non-empty amount. The start then moves to that plan date
     * when it is later, so a date at or before the current start never moves it back.
     */
    private List<IntBillInfo> genIntPlan(DynamicObject deposit, Date beginDate,
                                          List<PlanCallResult> repayPlanList, List<PlanCallResult> intPlanList) {
        List<IntBillInfo> list = new ArrayList<>();
        DynamicObject productFactory = deposit.getDynamicObject("productfactory");
        for (int index = 0; index < intPlanList.size(); index++) {
            PlanCallResult intPlan = intPlanList.get(index);
            IntBillInfo intBill = depositCalcIntService.calcDepositBillInt(
                    deposit, beginDate, intPlan.getBizDate(), repayPlanList);
            if (EmptyUtil.isNoEmpty(intBill)) {
                if (EmptyUtil.isNoEmpty(intBill.getAmount())) {
                    list.add(intBill);
                }
            }

            // 下一次起始日 上一次计息日
            if (intPlan.getBizDate().after(beginDate)) {
                beginDate = intPlan.getBizDate();
            }
            // 按计息头尾规则调整起始日
            if (EmptyUtil.isNoEmpty(productFactory) && "cash".equals(productFactory.getString("profittype"))) {
                // Enum.valueOf throws IllegalArgumentException when the stored rule text is not a
                // constant name, and NullPointerException when it is null.
                IntHTRuleEnum htRule = IntHTRuleEnum.valueOf(productFactory.getString("intheadtailrule"));
                if (IntHTRuleEnum.headtail == htRule) {
                    beginDate = DateUtils.getNextDay(beginDate, 1);
                } else if (IntHTRuleEnum.noheadnotail == htRule) {
                    beginDate = DateUtils.getLastDay(beginDate, 1);
                }
            }
        }
        return list;
    }

    /**
     * 获取 上次计息日
     */
    private static Date getLastPreIntDate(DynamicObject depositBill) {
        // Takes the latest bizdate among audited, not written-off accrual-type cim_depositpreint
        // bills of this deposit; the query is sorted descending, so the first row holds it.
        QFilter qFilter = new QFilter("sourcebillid", "=", depositBill.getPkValue());
        qFilter.and("billstatus", "=", BillStatusEnum.AUDIT.getValue());
        qFilter.and("operatetype", "=", PreIntOperateTypeEnum.PREINT.getValue());
        qFilter.and("writeoffstatus", "=", WriteOffStatusEnum.NO_WRITEOFF.getValue());
        DynamicObjectCollection intPreCols = QueryServiceHelper.query("cim_depositpreint",
                "bizdate", qFilter.toArray(), "bizdate desc");
        Date lstPayIntDate;
        if (EmptyUtil.isNoEmpty(intPreCols)) {
            lstPayIntDate = intPreCols.get(0).getDate("bizdate");
        } else if (depositBill.getBoolean("accepttransfer") && EmptyUtil.isNoEmpty(depositBill.getDate("transferdate"))){
            //如果是承接的单据，需要处理
            lstPayIntDate = DateUtils.getLastDay(depositBill.getDate("transferdate"), 1);
        } else {
            lstPayIntDate = depositBill.getDate("handendpredate");
        }

        // 1970-01-01 stands in for a missing date so the later of the accrual date and
        // lastrevenuedate can be picked; if both are missing the result is null.
        Date minDate = DateUtils.stringToDate("1970-01-01", "yyyy-MM-dd");
        Date lastPreIntDate = Optional.ofNullable(lstPayIntDate).orElse(minDate);
        Date lastRevenueDate = Optional.ofNullable(depositBill.getDate("lastrevenuedate")).orElse(minDate);
        // 取大的
        lstPayIntDate = lastPreIntDate.compareTo(lastRevenueDate) >= 0 ? lastPreIntDate : lastRevenueDate;
        lstPayIntDate = lstPayIntDate.compareTo(minDate) == 0 ? null : lstPayIntDate;
        return lstPayIntDate;
    }

}
