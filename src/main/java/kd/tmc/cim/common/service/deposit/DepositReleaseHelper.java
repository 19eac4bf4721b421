/*
 * Turns release bills stored under cim_release into PlanCallResult plans, keyed by the deposit id
 * that each release bill holds in finbillno. getAllReleasePlanList and getAllReleasePlanMap fetch
 * effective release bills through getReleaseBills. There, offline deposits count audited bills and
 * online deposits count bills whose bank status is TS. For initial deposits with no such bills,
 * they fall back to the deposit's own hand-entered redemption fields. getAllReleaseList instead
 * counts only audited bills through getAuditReleaseBills, whatever the channel. Each path runs one
 * query for the whole input list and groups the rows in memory by finbillno.
 */
package kd.tmc.cim.common.service.deposit;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cim.common.enums.BebankStatusEnum;
import kd.tmc.cim.common.enums.TradeChannelEnum;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.model.interest.PlanCallResult;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @Description 协助处理解约计划
 */
public class DepositReleaseHelper {

    /** 查询普通解约单的字段  */
    private static final String SELECT_FIELDS = "finbillno,isrevenue,redeemdate,amount";

    /**
     * 获取某一存款中的所有解约计划列表
     *
     * @param depositBill 存款单
     * @return 解约计划列表
     */
    public static List<PlanCallResult> getAllReleasePlanList(DynamicObject depositBill) {
        // Wraps the single bill in a one-element list; the returned list is empty when the deposit
        // has no effective release bills and no usable initial data.
        return getAllReleasePlanMap(Collections.singletonList(depositBill)).get(depositBill.getLong("id"));
    }

    /**
     * 获取多个存款的解约计划，含手工录入的,key为存单的ID
     *
     * @param depositBills 存款
     * @return 解约计划列表
     */
    public static Map<Long, List<PlanCallResult>> getAllReleasePlanMap(List<DynamicObject> depositBills) {
        Map<Long, List<PlanCallResult>> planListMap = new HashMap<>(depositBills.size());
        // getReleaseBills puts an entry for every deposit id in the input, so the lookup below
        // never returns null and the size call is safe from a null list.
        Map<Long, List<DynamicObject>> releaseBillMap = getReleaseBills(depositBills);
        for (DynamicObject depositBill : depositBills) {
            long depositId = depositBill.getLong("id");
            List<DynamicObject> releaseBills = releaseBillMap.get(depositId);
            List<PlanCallResult> planList = new ArrayList<>(releaseBills.size());
            for (DynamicObject releaseBill : releaseBills) {
                PlanCallResult info = new PlanCallResult();
                // Each row becomes one plan, with isrevenue as the pay-interest flag, redeemdate
                // as the plan date and amount as the principal.
                info.setPayInt(releaseBill.getBoolean("isrevenue"));
                info.setBizDate(releaseBill.getDate("redeemdate"));
                info.setPrinciple(releaseBill.getBigDecimal("amount"));
                planList.add(info);
            }
            // 处理初始化数据
            BigDecimal redeemAmount = depositBill.getBigDecimal("handredeemamt");
            // Initial data fills in only when no release bill was found, the deposit is flagged
            // isinit, and both the hand-entered amount and the last redeem date are present; the
            // resulting plan never pays interest.
            if (EmptyUtil.isEmpty(planList) && depositBill.getBoolean("isinit")
                    && !EmptyUtil.isAnyoneEmpty(redeemAmount, depositBill.getDate("handlastredeemdate"))) {
                PlanCallResult info = new PlanCallResult();
                info.setPayInt(false);
                info.setBizDate(depositBill.getDate("handlastredeemdate"));
                info.setPrinciple(redeemAmount);
                planList.add(info);
            }
            planListMap.put(depositId, planList);
        }
        return planListMap;
    }

    /**
     * 获得存款所有审核态解约单的计划列表
     *
     * @param depositIds 存款ID
     * @return 计划解约列表
     */
    public static Map<Long, List<PlanCallResult>> getAllReleaseList(List<Long> depositIds) {
        // The capacity is only a starting size; one entry is added per input id, and a repeated id
        // simply overwrites its earlier, identical list.
        Map<Long, List<PlanCallResult>> planMap = new HashMap<>(8);
        // 获取存款的所有审核态普通解约单
        DynamicObjectCollection repayBills = getAuditReleaseBills(depositIds);
        // 组装计划的数据
        Map<Long, List<DynamicObject>> releaseMap = repayBills.stream()
                .collect(Collectors.groupingBy(r -> r.getLong("finbillno")));
        for (Long depositId : depositIds) {
            List<DynamicObject> releaseBills = releaseMap.get(depositId);
            List<PlanCallResult> repayPlanList;
            if (releaseBills != null) {
                repayPlanList = new ArrayList<>(releaseBills.size());
                for (DynamicObject releaseBill : releaseBills) {
                    PlanCallResult info = new PlanCallResult();
                    info.setBizDate(releaseBill.getDate("redeemdate"));
                    info.setPrinciple(releaseBill.getBigDecimal("amount"));
                    info.setPayInt(releaseBill.getBoolean("isrevenue"));
                    repayPlanList.add(info);
                }
            } else {
                // Deposits with no audited bills still get an entry, holding a shared immutable
                // empty list rather than a fresh one, so callers must not add to it.
                repayPlanList = Collections.emptyList();
            }
            planMap.put(depositId, repayPlanList);
        }
        return planMap;
    }

    /**
     * 根据存款ID获取审核态普通解约单
     *
     * @param depositIds 存款ID
     * @return 解约单集合
     */
    private static DynamicObjectCollection getAuditReleaseBills(List<Long> depositIds) {
        // Filters on audit status alone, so bank status and trade channel play no part here,
        // unlike in getReleaseBills.
        QFilter filter = new QFilter("finbillno", "in", depositIds)
                .and(new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue()));
        return QueryServiceHelper.query("cim_release", SELECT_FIELDS, filter.toArray());
    }

    /**
     * 获取存款的所有生效中普通解约单
     *
     * @param depositBills 存款单
     * @return 按存款ID分组的解约单，无解约单的存款对应空列表
     */
    private static Map<Long, List<DynamicObject>> getReleaseBills(List<DynamicObject> depositBills) {
        // 对线上和线下的单子进行区分
        List<Long> onLineIds = depositBills.stream().filter(d -> TradeChannelEnum.isOnLine(d.getString("tradechannel")))
                .map(d -> d.getLong("id")).collect(Collectors.toList());
        // Every deposit falls into exactly one of the two lists, so the filter below stays null
        // only when the input list is empty.
        List<Long> offLineIds = depositBills.stream().filter(d -> !TradeChannelEnum.isOnLine(d.getString("tradechannel")))
                .map(d -> d.getLong("id")).collect(Collectors.toList());
        // 分别生成过滤器
        QFilter filter = null;
        if (!offLineIds.isEmpty()) {
            // 线下的，审核后即算生效
            filter = new QFilter("finbillno", "in", offLineIds)
                    .and("billstatus", "=", BillStatusEnum.AUDIT.getValue());
        }
        if (!onLineIds.isEmpty()) {
            // 线上的，银企联状态为TS才算生效
            QFilter onLineFilter = new QFilter("finbillno", "in", onLineIds)
                    .and("bebankstatus", "=", BebankStatusEnum.TS.getValue());
            // With offline deposit A and online deposit B, the query keeps rows where finbillno is
            // A and the bill is audited, or finbillno is B and bebankstatus is TS.
            filter = filter != null ? filter.or(onLineFilter) : onLineFilter;
        }
        if (filter == null) {
            // Reached only for an empty input, where no deposit needs an entry; the returned map
            // is immutable.
            return Collections.emptyMap();
        }
        DynamicObjectCollection colls = QueryServiceHelper.query("cim_release", SELECT_FIELDS, filter.toArray());
        // 组装计划的数据
        Map<Long, List<DynamicObject>> map = colls.stream()
                .collect(Collectors.groupingBy(d -> d.getLong("finbillno")));
        // Fills every deposit without matching rows with an immutable empty list, so
        // getAllReleasePlanMap can read each entry without a null check.
        depositBills.forEach(d -> map.putIfAbsent(d.getLong("id"), Collections.emptyList()));
        return map;
    }

}
