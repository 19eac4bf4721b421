package kd.tmc.cim.common.helper;

import java.util.List;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.tmc.fbp.common.enums.AdjustMethodEnum;
import kd.tmc.fbp.common.helper.TermHelper;
import kd.tmc.fbp.common.model.interest.PlanCallResult;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 收益计算助手类
 */
public class RevenueCalcHelper {

    /**
     * 按存款的付息日调整规则，依工作日历调整收益计划的业务日期
     * @param depositBill 存款单
     * @param planList 收益计划
     * @return The same plans with their biz dates moved by the product factory's payintadjustrule.
     * Without a work calendar or a rule the dates stay as they are.
     */
    public static List<PlanCallResult> updateBizDateByPayIntAdjustRule(DynamicObject depositBill, List<PlanCallResult> planList) {
        DynamicObjectCollection workCalendars = depositBill.getDynamicObjectCollection("workcalendar");
        String adjustRule = Optional.ofNullable(depositBill.getDynamicObject("productfactory"))
                .map(r -> r.getString("payintadjustrule")).orElse("");
        if (EmptyUtil.isAnyoneEmpty(workCalendars, adjustRule)) {
            return planList;
        }
        AdjustMethodEnum adjustMethod = AdjustMethodEnum.valueOf(adjustRule);
        for (PlanCallResult plan : planList) {
            plan.setBizDate(TermHelper.callAdjustSettleDate(workCalendars, plan.getBizDate(), adjustMethod));
        }
        return planList;
    }
}
