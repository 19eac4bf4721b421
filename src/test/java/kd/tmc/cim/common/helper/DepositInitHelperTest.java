/*
 * Checks three DepositInitHelper steps used when opening-balance deposits are set up. It maps an
 * init entity to its deposit, release and revenue entities, fills a release bill from a deposit's
 * hand-entered redemption, and pushes a revenue bill from the hand-entered revenue. The last test
 * reads the pushed bill back from the store, so it depends on the save that setRevenueInitBill
 * performs.
 */
package kd.tmc.cim.common.helper;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.*;

import org.apache.commons.lang3.tuple.Triple;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cim.common.StoreTestBase;

class DepositInitHelperTest extends StoreTestBase {

    @Test
    void getEntityTripleGivesDepositReleaseAndRevenueEntities() {
        // The cim triple is the fallback: both its own init entity and an unknown name map to it.
        Triple<String, String, String> cim = Triple.of("cim_deposit", "cim_release", "cim_dptrevenue");
        assertEquals(cim, DepositInitHelper.getEntityTriple("cim_deposit_init"));
        assertEquals(cim, DepositInitHelper.getEntityTriple("other_init"));
        assertEquals(Triple.of("cim_noticedeposit", "cim_noticerelease", "cim_dptrevenue"),
                DepositInitHelper.getEntityTriple("cim_noticedeposit_init"));
        assertEquals(Triple.of("ifm_deposit", "ifm_release", "ifm_dptrevenue"),
                DepositInitHelper.getEntityTriple("ifm_deposit_init"));
        // Each prefix keeps one revenue entity for both plain and notice deposits, while deposit
        // and release entities differ.
        assertEquals(Triple.of("ifm_notice_deposit", "ifm_notice_release", "ifm_dptrevenue"),
                DepositInitHelper.getEntityTriple("ifm_noticedeposit_init"));
    }

    @Test
    void setReleaseInitBillTakesTheHandRedemptionAndTheReleaseTypeFromTheDates() {
        // The expiry is 2024-06-30, so releasing on 2024-06-29 is one day early and gives
        // inadvance, while releasing on the expiry date gives expire.
        DynamicObject dep = bill("cim_deposit", "handredeemamt", new BigDecimal("40000"), "expiredate", date("2024-06-30"));
        // The release starts with revenue values set, so the test can show that setReleaseInitBill
        // clears realrevenue and both flags.
        DynamicObject rel = bill("cim_release", "realrevenue", BigDecimal.ONE, "isrevenue", true, "combineinst", true);
        // The redeem date fills both redeemdate and accountdate, and amount and totalamount both
        // take handredeemamt, so the total carries no interest.
        DepositInitHelper.setReleaseInitBill(rel, dep, date("2024-06-29"), "cim_deposit");
        assertEquals(date("2024-06-29"), rel.getDate("redeemdate"));
        assertEquals(date("2024-06-29"), rel.getDate("accountdate"));
        assertEquals(new BigDecimal("40000"), rel.getBigDecimal("amount"));
        assertEquals(new BigDecimal("40000"), rel.getBigDecimal("totalamount"));
        assertNull(rel.get("realrevenue"));
        assertFalse(rel.getBoolean("isrevenue") || rel.getBoolean("combineinst"));
        assertTrue(rel.getBoolean("isinit"));
        assertEquals("inadvance", rel.getString("releasetype"));
        // The same date rule holds when the ifm deposit entity is passed, and the release object
        // is overwritten on each call.
        DepositInitHelper.setReleaseInitBill(rel, dep, date("2024-06-30"), "ifm_deposit");
        assertEquals("expire", rel.getString("releasetype"));
        // notice deposits have no expiry date and are released as agreed
        DynamicObject notice = bill("cim_noticedeposit", "handredeemamt", BigDecimal.TEN);
        // The release reused from above takes the notice deposit's amount TEN, so each call
        // rewrites amount.
        DepositInitHelper.setReleaseInitBill(rel, notice, date("2024-01-02"), "cim_noticedeposit");
        assertEquals("agreeon", rel.getString("releasetype"));
        assertEquals(BigDecimal.TEN, rel.getBigDecimal("amount"));
        DepositInitHelper.setReleaseInitBill(rel, notice, date("2024-01-02"), "ifm_notice_deposit");
        assertEquals("agreeon", rel.getString("releasetype"));
    }

    @Test
    void setRevenueInitBillPushesTheRevenueBillOfTheHandRevenue() {
        // The last hand revenue date is 2024-03-31, so the pushed revenue bill starts the next
        // day, 2024-04-01.
        DynamicObject dep = saved("cim_noticedeposit", "handlastrevenuedate", date("2024-03-31"));
        // A revenue record that already exists is not returned, so the result lists only the newly
        // pushed bill.
        saved("cim_dptrevenue", "sourcebillid", 7L);
        OperateOption option = OperateOption.create();
        List<Object> ids = DepositInitHelper.setRevenueInitBill(dep, new BigDecimal("123.45"), "cim_dptrevenue", option);
        assertEquals(1, ids.size());
        DynamicObject rev = QueryServiceHelper.queryOne("cim_dptrevenue", "bizdate,revenuesort,actpreinstamt,sourcebillid",
                new QFilter("id", "=", ids.get(0)).toArray());
        assertEquals(date("2024-04-01"), rev.getDate("bizdate"));
        assertEquals("revenue", rev.getString("revenuesort"));
        assertEquals(new BigDecimal("123.45"), rev.getBigDecimal("actpreinstamt"));
        assertEquals(dep.getPkValue(), rev.get("sourcebillid"));
        // The passed option is filled in place, WF with upper-case TRUE and from_init_bill with
        // lower-case true.
        assertEquals("TRUE", option.getVariableValue("WF"));
        assertEquals("true", option.getVariableValue("from_init_bill"));
    }
}
