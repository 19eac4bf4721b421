/*
 * Prepares initialization data for deposits: maps an init entity to its deposit, release and
 * revenue entities, fills a release bill from a deposit's hand-entered redemption fields, and
 * pushes a revenue bill from a deposit and then finds it again. The third element of
 * getEntityTriple's result is the kind of name setRevenueInitBill takes as revenueEntity.
 */
package kd.tmc.cim.common.helper;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cim.common.enums.ReleaseTypeEnum;
import kd.tmc.cim.common.enums.RevenueSortEnum;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;

import org.apache.commons.lang3.tuple.Triple;

public class DepositInitHelper {

    public static Triple<String, String, String> getEntityTriple(String currentEntity){
        Triple<String, String, String> entityTriple;
        // Any unrecognised name, as well as cim_deposit_init, gets the cim deposit triple; a null
        // name throws NullPointerException because a String switch dereferences it. Both ifm init
        // entities share ifm_dptrevenue.
        switch (currentEntity){
            case "cim_noticedeposit_init":
                entityTriple = Triple.of("cim_noticedeposit", "cim_noticerelease", "cim_dptrevenue");
                break;
            case "ifm_deposit_init":
                entityTriple = Triple.of("ifm_deposit", "ifm_release", "ifm_dptrevenue");
                break;
            case "ifm_noticedeposit_init":
                entityTriple = Triple.of("ifm_notice_deposit", "ifm_notice_release", "ifm_dptrevenue");
                break;
            case "cim_deposit_init":
            default:
                entityTriple = Triple.of("cim_deposit", "cim_release", "cim_dptrevenue");
                break;
        }
        return entityTriple;
    }

    public static void setReleaseInitBill(DynamicObject releaseBill, DynamicObject depositBill,
                                          Date handRedeemDate, String currentDepositEntity){
        releaseBill.set("redeemdate", handRedeemDate);
        releaseBill.set("accountdate", handRedeemDate);
        BigDecimal handRedeemAmt = depositBill.getBigDecimal("handredeemamt");
        releaseBill.set("amount", handRedeemAmt);
        releaseBill.set("totalamount", handRedeemAmt);
        // The release starts with no realized revenue and with isrevenue and combineinst cleared,
        // while isinit marks it as initialization-created.
        releaseBill.set("realrevenue", null);
        releaseBill.set("isrevenue", Boolean.FALSE);
        releaseBill.set("combineinst", Boolean.FALSE);
        releaseBill.set("isinit", Boolean.TRUE);
        String releaseType;
        // Notice deposits are always agreeon regardless of dates; for others a redemption strictly
        // before expiredate is inadvance and one on or after it is expire, so redeeming on the
        // expiry day itself gives expire. A null expiredate on this path throws
        // NullPointerException from Date.compareTo.
        if ("cim_noticedeposit".equals(currentDepositEntity)
                || "ifm_notice_deposit".equals(currentDepositEntity)){
            releaseType = ReleaseTypeEnum.agreeon.getValue();
        }else {
            if (handRedeemDate.compareTo(depositBill.getDate("expiredate")) < 0){
                releaseType = ReleaseTypeEnum.inadvance.getValue();
            }else {
                releaseType = ReleaseTypeEnum.expire.getValue();
            }
        }
        releaseBill.set("releasetype", releaseType);
    }

    public static List<Object> setRevenueInitBill(DynamicObject depositBill, BigDecimal handRevenueAmt,
                                                  String revenueEntity, OperateOption option){
        // The caller's option is modified in place, so these variables stay set on it after the
        // call.
        option.setVariableValue("WF", "TRUE");
        option.setVariableValue("from_init_bill", "true");
        // 利息收回赋默认值
        option.setVariableValue("revenuesort", RevenueSortEnum.revenue.getValue());
        option.setVariableValue("actpreinstamt", handRevenueAmt.toString());
        // bizdate is the day after handlastrevenuedate, sent as yyyyMMdd text.
        Date bizDate = DateUtils.getNextDay(depositBill.getDate("handlastrevenuedate"), 1);
        option.setVariableValue("bizdate", DateUtils.formatString(bizDate, "yyyyMMdd"));
        TmcOperateServiceHelper.execOperate("push2revenue", depositBill.getDynamicObjectType().getName(),
                new Object[]{depositBill.getPkValue()}, option);
        // 定位利息收回单数据
        QFilter qFilter = new QFilter("sourcebillid", "=", depositBill.getPkValue());
        // Must run after execOperate so the pushed revenue bill is found; it matches every revenue
        // bill whose sourcebillid is this deposit, so earlier bills from the same deposit are
        // returned too.
        return QueryServiceHelper.queryPrimaryKeys(revenueEntity, new QFilter[]{qFilter}, "", -1);
    }
}
