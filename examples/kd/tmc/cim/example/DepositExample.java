/*
 * Runs one fixed-deposit flow from start to finish. It saves the base data and a deposit, then
 * pushes, submits and audits a release from a release apply. It writes the audited release back to
 * the deposit and prints the surplus, status and revenue-plan rows. Order matters: each record
 * refers to objects saved before it, and the release lookup filters on the apply's pk.
 */
package kd.tmc.cim.example;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.cim.common.helper.DepositHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;

/**
 * The library's example: a fixed deposit of 100000 at 2.1% with a quarterly revenue plan is partly
 * released from a release apply, as the module's plug-ins do, against the platform stand-in.
 */
public class DepositExample {

    public static void main(String[] args) {
        DynamicObject currency = save("bd_currency", "name", "CNY", "amtprecision", 2);
        // With profittype cash, DepositCalcIntService takes its head/tail day rule from
        // intheadtailrule. basisday 360 becomes the divisor of its interest formula.
        DynamicObject factory = save("cim_productfactory", "profittype", "cash", "intheadtailrule", "headnotail",
                "basisday", 360);
        DynamicObject scheme = save("cim_profitscheme", "period", "quarter", "month", "3,6,9,12", "day", "21");
        DynamicObject fixed = save("cim_investvarieties", "investtype", "fixed");
        DynamicObject deposit = save("cim_deposit", "billstatus", "C", "amount", new BigDecimal("100000"),
                "surplusamount", new BigDecimal("100000"), "interestrate", new BigDecimal("2.1"),
                "intdate", date("2024-01-01"), "expiredate", date("2025-01-01"), "currency", currency,
                "productfactory", factory, "revenueproject", scheme, "investvarieties", fixed);
        // The apply's profitamount agrees with that formula: 40000 x 0.35 / 100 x 180 / 360 =
        // 70.00. The 180 days run from 2024-01-01 to 2024-06-29, counting the head and not the
        // tail; 2024 is a leap year, so February has 29 days.
        DynamicObject apply = save("cim_deposit_apply", "deposit", deposit, "investvarieties", fixed,
                "releaseamount", new BigDecimal("40000"), "estimatedate", date("2024-06-29"),
                "releasetype", "inadvance", "interestrate", new BigDecimal("0.35"),
                "profitamount", new BigDecimal("70.00"), "finaccountf7", save("bd_accountbanks", "number", "622801"));

        // The apply's release: pushed from the deposit, filled from the apply and saved.
        DepositHelper.doPush2ReleaseBill(apply);
        // Only the first key is read. If the push saved no release for this apply, the list is
        // empty and get(0) throws IndexOutOfBoundsException.
        Object releaseId = QueryServiceHelper.queryPrimaryKeys("cim_release",
                new QFilter("apply", "=", apply.getPkValue()).toArray(), "", 1).get(0);
        TmcOperateServiceHelper.execOperate("submit", "cim_release", new Object[]{releaseId}, OperateOption.create());
        TmcOperateServiceHelper.execOperate("audit", "cim_release", new Object[]{releaseId}, OperateOption.create());
        // The release is reloaded after both operations, which act on it by id, so the printed
        // fields show what they stored.
        DynamicObject release = TmcDataServiceHelper.loadSingle(releaseId, "cim_release");
        System.out.println("release " + release.getString("billno") + ": amount " + release.getBigDecimal("amount")
                + ", interest " + release.getBigDecimal("predictinstamt")
                + " over " + release.getDynamicObjectCollection("entrys").get(0).getInt("edays") + " days");

        // The audited release written back to its deposit, which recalculates the revenue plan.
        DynamicObject depositBill = TmcDataServiceHelper.loadSingle(deposit.getPkValue(), "cim_deposit");
        // The deposit is reloaded from the store instead of reusing the object built above, so the
        // write-back starts from its saved state.
        DepositHelper.setSrcDepositBillValues(depositBill, release);
        SaveServiceHelper.save(new DynamicObject[]{depositBill});
        System.out.println("deposit " + depositBill.getString("billno") + ": surplus " + depositBill.getBigDecimal("surplusamount")
                + ", status " + depositBill.getString("bizstatus") + ", planned revenue "
                + depositBill.getBigDecimal("planamount").setScale(2, RoundingMode.HALF_UP));
        for (DynamicObject row : depositBill.getDynamicObjectCollection("revenue_entry")) {
            System.out.println("  plan row " + row.getInt("seq") + ": " + DateUtils.formatString(row.getDate("revenuedate"), "yyyy-MM-dd")
                    + " " + row.getBigDecimal("revenuecalamount").setScale(2, RoundingMode.HALF_UP) + " " + row.getString("revenuestate"));
        }
    }

    /**
     * Takes fieldValues as name/value pairs; for example, save("bd_currency", "name", "CNY") sets
     * name to CNY. An odd count makes fieldValues[i + 1] throw, and a name that is not a String
     * fails the cast. The object is saved before it is returned, so callers can use its pk.
     */
    private static DynamicObject save(String entityName, Object... fieldValues) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entityName);
        for (int i = 0; i < fieldValues.length; i += 2) {
            obj.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{obj});
        return obj;
    }

    private static Date date(String text) {
        return DateUtils.stringToDate(text, "yyyy-MM-dd");
    }
}
