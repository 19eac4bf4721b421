/*
 * Validates a bill before a receipt bill is pushed down from it, with one method for each source
 * bill type: redeem, revenue, release and deposit revenue. Each method runs its checks in a fixed
 * order and returns the message of the first check that fails, so reordering changes which message
 * a user sees when several apply. Only verifyRevenueBill queries the database, to read a flag from
 * the linked redeem bill; the others read just the given bill, a flag string and a set supplied by
 * the caller.
 */
package kd.tmc.cim.common.helper;

import java.math.BigDecimal;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cim.common.enums.BebankStatusEnum;
import kd.tmc.cim.common.enums.RevenueSortEnum;
import kd.tmc.cim.common.enums.TradeChannelEnum;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * Checks whether a bill may be pushed down to a receipt bill; each method returns the error message or null.
 */
public class PushRecBillVerifyHelper {

    /**
     * Checks are audit status, renewal, initialisation and then bank status. The bank status check
     * applies only to the online trade channel, so offline redeem bills pass it whatever their
     * bank status.
     */
    public static String verifyRedeemBill(DynamicObject redeem) {
        if (!BillStatusEnum.isAudit(redeem.getString("billstatus"))) {
            return ResManager.loadKDString("\u8bf7\u9009\u62e9\u5df2\u5ba1\u6838\u7684\u5355\u636e\u3002", "PushRecBillVerifyHelper_1", "tmc-cim-common");
        }
        if (redeem.getBoolean("isrenewal")) {
            return ResManager.loadKDString("\u5df2\u5f00\u542f\u7406\u8d22\u7eed\u671f\uff0c\u4e0d\u80fd\u4e0b\u63a8\u751f\u6210\u6536\u6b3e\u5355\u3002", "PushRecBillVerifyHelper_2", "tmc-cim-common");
        }
        if (redeem.getBoolean("isinit")) {
            return ResManager.loadKDString("\u521d\u59cb\u5316\u751f\u6210\u7684\u8d4e\u56de\u5355\u4e0d\u80fd\u751f\u6210\u6536\u6b3e\u5355\u3002", "PushRecBillVerifyHelper_3", "tmc-cim-common");
        }
        // online bills need a successful bank status
        if (TradeChannelEnum.isOnLine(redeem.getString("tradechannel"))
                && !BebankStatusEnum.TS.getValue().equals(redeem.getString("bebankstatus"))) {
            return ResManager.loadKDString("\u4ea4\u6613\u6e20\u9053\u4e3a\u94f6\u4f01\u4e92\u8054\u65f6\uff0c\u53ea\u6709\u201c\u5728\u7ebf\u7406\u8d22\u529e\u7406\u72b6\u6001\u201d\u4e3a\u6210\u529f\u7684\u624d\u80fd\u751f\u6210\u6536\u6b3e\u5355\u3002",
                    "PushRecBillVerifyHelper_4", "tmc-cim-common");
        }
        return null;
    }

    /**
     * Checks audit status and initialisation first, then the linked redeem bill for redemption
     * revenue, then the amount, then the combined flag.
     */
    public static String verifyRevenueBill(DynamicObject revenueBill) {

        if (!BillStatusEnum.isAudit(revenueBill.getString("billstatus"))) {
            return ResManager.loadKDString("\u8bf7\u9009\u62e9\u5df2\u5ba1\u6838\u7684\u5355\u636e\u3002", "PushRecBillVerifyHelper_1", "tmc-cim-common");
        }
        if (revenueBill.getBoolean("isinit")) {
            return ResManager.loadKDString("\u521d\u59cb\u5316\u751f\u6210\u7684\u6536\u76ca\u5355\u4e0d\u80fd\u751f\u6210\u6536\u6b3e\u5355\u3002", "PushRecBillVerifyHelper_6", "tmc-cim-common");
        }
        String revenueSort = revenueBill.getString("revenuesort");
        if (RevenueSortEnum.redeem_revenue.getValue().equals(revenueSort)) {
            // Loads only the roll-capital flag of the redeem bill whose id is stored on the
            // revenue bill. If no such bill is found, this check passes.
            DynamicObject redeemBill = QueryServiceHelper.queryOne("cim_redeem",
                    "isrollcapital", new QFilter[]{new QFilter("id", "=",
                            revenueBill.getLong("redeemid"))});
            if (EmptyUtil.isNoEmpty(redeemBill) && redeemBill.getBoolean("isrollcapital")) {
                return ResManager.loadKDString("\u8d4e\u56de\u5355\u5f00\u542f\u672c\u606f\u7eed\u5b58\u65f6\uff0c\u6536\u76ca\u5355\u4e0d\u5141\u8bb8\u4e0b\u63a8\u6536\u6b3e\u5355\u3002",
                        "PushRecBillVerifyHelper_7", "tmc-cim-common");
            }

        }
        // compareTo <= 0 rejects a zero amount as well as a negative one.
        if (revenueBill.getBigDecimal("amount").compareTo(BigDecimal.ZERO) <= 0) {
            return ResManager.loadKDString("\u5b9e\u9645\u6536\u76ca\u91d1\u989d\u4e3a\u8d1f\u6570\uff0c\u4e0d\u5141\u8bb8\u751f\u6210\u6536\u6b3e\u5355\u3002",
                    "PushRecBillVerifyHelper_8", "tmc-cim-common");
        }
        // A revenue bill already combined into one receipt bill is rejected, so the same revenue
        // is not received twice.
        if (revenueBill.getBoolean("combineinst")) {
            return ResManager.loadKDString("\u6536\u76ca\u5355\u5df2\u7ecf\u4e0e\u8d4e\u56de\u5355\u751f\u6210\u4e00\u7b14\u6536\u6b3e\u5355\uff0c\u4e0d\u5141\u8bb8\u518d\u6b21\u751f\u6210\u3002",
                    "PushRecBillVerifyHelper_9", "tmc-cim-common");
        }
        return null;

    }

    /**
     * Passing exactly "true" as innerAutoPushFlag skips only the audit check; the initialisation
     * and bank status checks still apply.
     */
    public static String verifyReleaseBill(DynamicObject releaseBill, String innerAutoPushFlag) {
        if (!StringUtils.equals(innerAutoPushFlag, "true") && !BillStatusEnum.isAudit(releaseBill.getString("billstatus"))) {
            return ResManager.loadKDString("\u5df2\u5ba1\u6838\u72b6\u6001\u624d\u80fd\u6267\u884c\u8be5\u64cd\u4f5c\u3002", "PushRecBillVerifyHelper_10", "tmc-cim-common");
        }
        if (releaseBill.getBoolean("isinit")) {
            return ResManager.loadKDString("\u521d\u59cb\u5316\u751f\u6210\u7684\u89e3\u6d3b\u5355\u4e0d\u80fd\u751f\u6210\u6536\u6b3e\u5355\u3002", "PushRecBillVerifyHelper_11", "tmc-cim-common");
        }
        // online bills need a successful bank status
        if (TradeChannelEnum.isOnLine(releaseBill.getString("tradechannel"))
                && !BebankStatusEnum.TS.getValue().equals(releaseBill.getString("bebankstatus"))) {
            return ResManager.loadKDString("\u4ea4\u6613\u6e20\u9053\u4e3a\u94f6\u4f01\u4e92\u8054\u65f6\uff0c\u53ea\u6709\u201c\u76f4\u8054\u63d0\u4ea4\u72b6\u6001\u201d\u4e3a\u6210\u529f\u7684\u624d\u80fd\u751f\u6210\u6536\u6b3e\u5355\u3002",
                    "PushRecBillVerifyHelper_12", "tmc-cim-common");
        }

        return null;
    }

    /**
     * The receiving account check runs first, even before the status check. As in
     * verifyReleaseBill, innerAutoPushFlag "true" skips only the audit check.
     */
    public static String verifyDptRevenueBill(DynamicObject revenue, String innerAutoPushFlag, Set<Long> releaseSet) {
        // The account is read as a string, so any reference the value converts to non-empty text
        // counts as present.
        if (EmptyUtil.isEmpty(revenue.getString("recaccount"))) {
            return ResManager.loadKDString("\u6536\u6b3e\u8d26\u6237\u4e3a\u7a7a\uff0c\u4e0d\u80fd\u751f\u6210\u6536\u6b3e\u5355\u3002", "PushRecBillVerifyHelper_13", "tmc-cim-common");
        }
        if (!StringUtils.equals(innerAutoPushFlag, "true") && !BillStatusEnum.isAudit(revenue.getString("billstatus"))) {
            return ResManager.loadKDString("\u5355\u636e\u72b6\u6001\u5fc5\u987b\u4e3a\u5df2\u5ba1\u6838\u624d\u80fd\u751f\u6210\u6536\u6b3e\u5355\u3002", "PushRecBillVerifyHelper_14", "tmc-cim-common");
        }
        if (revenue.getBoolean("isinit")) {
            return ResManager.loadKDString("\u521d\u59cb\u5316\u751f\u6210\u7684\u6536\u76ca\u5355\u4e0d\u80fd\u751f\u6210\u6536\u6b3e\u5355\u3002", "PushRecBillVerifyHelper_15", "tmc-cim-common");
        }
        // Revenue bills built from historical data are rejected alongside initialised ones.
        if (revenue.getBoolean("ishistorybuild")) {
            return ResManager.loadKDString("\u5386\u53f2\u6570\u636e\u751f\u6210\u7684\u6536\u76ca\u5355\u4e0d\u5141\u8bb8\u751f\u6210\u6536\u6b3e\u5355\u3002", "PushRecBillVerifyHelper_16", "tmc-cim-common");
        }
        if (revenue.getBoolean("combineinst")) {
            return ResManager.loadKDString("\u6536\u76ca\u5355\u5df2\u7ecf\u4e0e\u89e3\u6d3b\u5355\u751f\u6210\u4e00\u7b14\u6536\u6b3e\u5355\uff0c\u4e0d\u5141\u8bb8\u518d\u6b21\u751f\u6210\u3002",
                    "PushRecBillVerifyHelper_17", "tmc-cim-common");
        }
        // revenue bills created by a transfer release may not be pushed
        if (RevenueSortEnum.redeem_revenue.getValue().equals(revenue.getString("revenuesort"))
                && releaseSet.contains(revenue.getLong("srcreleaseid"))) {
            return ResManager.loadKDString("\u8f6c\u8ba9\u89e3\u6d3b\u751f\u6210\u7684\u6536\u76ca\u5355\uff0c\u4e0d\u5141\u8bb8\u751f\u6210\u6536\u6b3e\u5355\u3002", "PushRecBillVerifyHelper_18", "tmc-cim-common");
        }
        return null;
    }
}
