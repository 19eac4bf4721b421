/*
 * Computes simple interest for a deposit or for one release. The period is split at release dates
 * so that each span is charged on the principal still outstanding in it. The public overloads only
 * choose the principal, rate, dates and release plans, and every path ends in calcInt. calcInt
 * reads the product factory's day rule and basis days and returns one detail per non-empty span.
 * No state is kept between calls.
 */
package kd.tmc.cim.common.service.deposit;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.tmc.cim.common.helper.DepositHelper;
import kd.tmc.fbp.common.enums.IntHTRuleEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.model.interest.IntBillDetailInfo;
import kd.tmc.fbp.common.model.interest.IntBillInfo;
import kd.tmc.fbp.common.model.interest.PlanCallResult;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @Description 存款计息服务：利息 = 本金 x 利率 / 100 x 天数 / 计息基准天数
 */
public class DepositCalcIntService {

    /** 金融工厂未设置计息基准天数(basisday)时的默认值 */
    private static final int DEFAULT_BASIS_DAY = 360;

    /**
     * 计算支取单的利息：支取金额按支取单利率，从存款的计息起始日计至赎回日
     * @param releaseBill 支取单
     * @param isHuge 是否巨额转让，是则按转让生效日与最后计提利息截止日+1孰晚起算
     */
    public IntBillInfo calcDepositBillInt(DynamicObject releaseBill, boolean isHuge) {
        // The release's finbillno holds its deposit. Without it, beginDate stays null and calcInt
        // returns zero interest with no details.
        DynamicObject depositBill = releaseBill.getDynamicObject("finbillno");
        Date beginDate = depositBill == null ? null : isHuge ? DepositHelper.getIntCalcStartDateForHugePre(depositBill)
                : DepositHelper.getIntCalcStartDate(depositBill);
        // An empty plan list means a single span from the deposit's interest start to redeemdate,
        // charged on the release amount at the release's own rate.
        return calcInt(depositBill, beginDate, releaseBill.getDate("redeemdate"), releaseBill.getBigDecimal("amount"),
                releaseBill.getBigDecimal("interestrate"), Collections.emptyList());
    }

    /**
     * 存款本金按区间计息，扣减生效中的解约计划
     */
    public IntBillInfo calcDepositBillInt(DynamicObject depositBill, Date beginDate, Date endDate) {
        return calcDepositBillInt(depositBill, beginDate, endDate, DepositReleaseHelper.getAllReleasePlanList(depositBill));
    }

    /**
     * 批量计息，扣减各存款审核态的解约单，key为存款ID
     */
    public Map<Long, IntBillInfo> calcDepositBillInt(List<Long> depositIds, Date beginDate, Date endDate) {
        DynamicObject[] depositBills = TmcDataServiceHelper.load(depositIds.toArray(),
                EntityMetadataCache.getDataEntityType("cim_deposit"));
        // A deposit with no releases may have no entry in this map. get then gives null, which the
        // four-argument overload treats as an empty list.
        Map<Long, List<PlanCallResult>> releasePlanMap = DepositReleaseHelper.getAllReleaseList(depositIds);
        Map<Long, IntBillInfo> intBillMap = new HashMap<>(depositBills.length);
        for (DynamicObject depositBill : depositBills) {
            long depositId = depositBill.getLong("id");
            intBillMap.put(depositId, calcDepositBillInt(depositBill, beginDate, endDate, releasePlanMap.get(depositId)));
        }
        return intBillMap;
    }

    /**
     * 预提报表计息：解约计划只作本金归还
     */
    public IntBillInfo calcDepositBillIntForReport(DynamicObject depositBill, Date beginDate, Date endDate,
                                                   List<PlanCallResult> repayPlans) {
        // Delegates unchanged, so the report uses the same principal and split rules as the
        // deposit calculation.
        return calcDepositBillInt(depositBill, beginDate, endDate, repayPlans);
    }

    /**
     * 存款本金按区间计息：本金 = 存款金额 - 起始日前的解约金额；区间内已付息的解约不再计息，
     * 未付息的解约计至其赎回日，自该日起本金减少
     */
    public IntBillInfo calcDepositBillInt(DynamicObject depositBill, Date beginDate, Date endDate,
                                          List<PlanCallResult> repayPlans) {
        BigDecimal principle = depositBill.getBigDecimal("amount");
        List<PlanCallResult> splitPlans = new ArrayList<>(8);
        for (PlanCallResult plan : repayPlans == null ? Collections.<PlanCallResult>emptyList() : repayPlans) {
            // Plans with no date, or dated after endDate, do not affect this period. A plan dated
            // exactly on endDate is kept.
            if (plan.getBizDate() == null || plan.getBizDate().after(endDate)) {
                continue;
            }
            // Example: a deposit of 100000 with a 20000 plan before beginDate and an unpaid 30000
            // plan inside the period. It starts at 80000 and is split at the 30000 plan's date. A
            // paid plan inside the period is also subtracted up front and never split.
            if (plan.getBizDate().before(beginDate) || plan.isPayInt()) {
                principle = principle.subtract(plan.getPrinciple());
            } else {
                splitPlans.add(plan);
            }
        }
        return calcInt(depositBill, beginDate, endDate, principle, depositBill.getBigDecimal("interestrate"), splitPlans);
    }

    /**
     * 按解约日拆分区间计息，每段一行明细；天数按金融工厂的计息头尾规则：默认算头不算尾，
     * 算头算尾时末段加一天，不算头不算尾时首段减一天；无存款或起止日期时利息为0，无明细
     */
    private IntBillInfo calcInt(DynamicObject depositBill, Date beginDate, Date endDate, BigDecimal principle,
                                BigDecimal rate, List<PlanCallResult> splitPlans) {
        IntBillInfo intBillInfo = new IntBillInfo();
        intBillInfo.setBeginDate(beginDate);
        intBillInfo.setEndDate(endDate);
        intBillInfo.setBizDate(endDate);
        intBillInfo.setAmount(BigDecimal.ZERO);
        intBillInfo.setDetails(new ArrayList<>(splitPlans.size() + 1));
        if (depositBill == null || beginDate == null || endDate == null) {
            return intBillInfo;
        }
        DynamicObject productFactory = depositBill.getDynamicObject("productfactory");
        // headnotail applies unless the factory's profit type is cash. In that case
        // intheadtailrule must hold an IntHTRuleEnum constant name, or valueOf throws.
        IntHTRuleEnum htRule = IntHTRuleEnum.headnotail;
        int basisDay = DEFAULT_BASIS_DAY;
        if (EmptyUtil.isNoEmpty(productFactory)) {
            if ("cash".equals(productFactory.getString("profittype"))) {
                htRule = IntHTRuleEnum.valueOf(productFactory.getString("intheadtailrule"));
            }
            // A basisday of zero or below falls back to 360, so the divisor 100 x basisDay is
            // never zero.
            basisDay = productFactory.getInt("basisday") > 0 ? productFactory.getInt("basisday") : DEFAULT_BASIS_DAY;
        }
        List<PlanCallResult> plans = new ArrayList<>(splitPlans);
        // Only plans with non-null dates reach here, so the sort cannot meet a null. Spans then
        // follow the dates in ascending order.
        plans.sort(Comparator.comparing(PlanCallResult::getBizDate));
        List<IntBillDetailInfo> details = intBillInfo.getDetails();
        BigDecimal amount = BigDecimal.ZERO;
        Date spanBegin = beginDate;
        // Runs plans.size() + 1 times. Each plan date closes a span, and the last span always ends
        // at endDate.
        for (int i = 0; i <= plans.size(); i++) {
            Date spanEnd = i < plans.size() ? plans.get(i).getBizDate() : endDate;
            // Rounding the millisecond difference to whole days absorbs the hour gained or lost
            // across a daylight-saving change.
            int days = (int) Math.round((DateUtils.truncateDate(spanEnd).getTime()
                    - DateUtils.truncateDate(spanBegin).getTime()) / 86400000.0);
            // For 2024-01-01 to 2024-06-29 this gives 180 days under headnotail. headtail adds one
            // to the last span (181). noheadnotail removes one from any span still starting on
            // beginDate (179).
            days += (i == plans.size() && htRule == IntHTRuleEnum.headtail ? 1 : 0)
                    - (!spanBegin.after(beginDate) && htRule == IntHTRuleEnum.noheadnotail ? 1 : 0);
            // Empty or negative spans, or a principal already down to zero, add no detail. Because
            // seq is size + 1, the numbering stays gap-free.
            if (days > 0 && principle.compareTo(BigDecimal.ZERO) > 0) {
                IntBillDetailInfo detail = new IntBillDetailInfo();
                detail.setSeq(details.size() + 1);
                detail.setBeginDate(spanBegin);
                detail.setEndDate(spanEnd);
                detail.setDays(days);
                detail.setPrinciple(principle);
                detail.setRate(rate);
                detail.setBasisDay(basisDay);
                // Example: 100000 x 2.1 x 90 / (100 x 360) = 525.0000000000, kept at scale 10 and
                // rounded HALF_UP.
                detail.setAmount(principle.multiply(rate).multiply(BigDecimal.valueOf(days))
                        .divide(BigDecimal.valueOf(100L * basisDay), 10, RoundingMode.HALF_UP));
                details.add(detail);
                amount = amount.add(detail.getAmount());
            }
            if (i < plans.size()) {
                // The plan's principal stops earning from its date on. spanBegin never moves
                // backwards, so a later plan on the same date yields a zero-day span that is
                // skipped.
                principle = principle.subtract(plans.get(i).getPrinciple());
                spanBegin = spanEnd.after(spanBegin) ? spanEnd : spanBegin;
            }
        }
        intBillInfo.setAmount(amount);
        return intBillInfo;
    }
}
