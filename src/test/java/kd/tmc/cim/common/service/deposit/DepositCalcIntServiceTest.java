/*
 * Checks how DepositHelper works out deposit interest. It covers filling a release bill, splitting
 * a date range into rows as releases reduce the principal, head/tail day rules and basis days,
 * single versus batch versus report calculation, the principal-weighted real rate, the demand-rate
 * decision and the start dates. The helpers build a default audited 100000 deposit at 2.1% from
 * 2024-01-01 and audited releases that paid no interest. Each result is rendered as
 * principal:days/basis rows plus a total.
 */
package kd.tmc.cim.common.service.deposit;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.cim.common.StoreTestBase;
import kd.tmc.cim.common.helper.DepositHelper;
import kd.tmc.fbp.common.helper.TmcBotpHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.model.interest.IntBillInfo;

class DepositCalcIntServiceTest extends StoreTestBase {

    static DynamicObject with(DynamicObject obj, Object... fieldValues) {
        // Pairs alternate field name and value, so an odd-length array throws
        // ArrayIndexOutOfBoundsException on the last name.
        for (int i = 0; i < fieldValues.length; i += 2) {
            obj.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        return obj;
    }

    static DynamicObject save(DynamicObject obj) {
        SaveServiceHelper.save(new DynamicObject[]{obj});
        return obj;
    }

    static DynamicObject deposit(Object... more) {
        // The extra pairs are applied after the defaults, so they override them.
        return save(with(bill("cim_deposit", "amount", new BigDecimal("100000"), "interestrate", new BigDecimal("2.1"),
                "intdate", date("2024-01-01"), "billstatus", "C"), more));
    }

    /** An audited release that paid no interest; more pairs override. */
    static DynamicObject release(DynamicObject deposit, String day, String amount, Object... more) {
        return save(with(bill("cim_release", "finbillno", deposit, "billstatus", "C", "isrevenue", false,
                "redeemdate", date(day), "amount", new BigDecimal(amount)), more));
    }

    static String amt(BigDecimal value) {
        // Stripping zeros and using plain text makes 1050.00 read as "1050" and avoids exponent
        // notation.
        return value.stripTrailingZeros().toPlainString();
    }

    /** principal:days/basis per detail row, then the total. */
    private static String rows(IntBillInfo info) {
        return info.getDetails().stream().map(d -> amt(d.getPrinciple()) + ":" + d.getDays() + "/" + d.getBasisDay())
                .collect(Collectors.joining(" ")) + " = " + amt(info.getAmount());
    }

    @Test
    void setReleaseBillValueFillsInterestOfRelease() {
        // The release's 2.1% is used, not the deposit's 3%. From intdate 2024-01-01 to 2024-06-29
        // is 180 days, so 100000 × 2.1% × 180/360 = 1050, rounded to the currency's 2 places.
        DynamicObject dep = deposit("interestrate", new BigDecimal("3"));
        DynamicObject rel = bill("cim_release", "finbillno", dep, "amount", new BigDecimal("100000"),
                "interestrate", new BigDecimal("2.1"), "redeemdate", date("2024-06-29"),
                "currency", saved("bd_currency", "amtprecision", 2));
        DepositHelper.setReleaseBillValue(rel);
        assertEquals(new BigDecimal("1050.00"), rel.getBigDecimal("predictinstamt"));
        assertEquals(new BigDecimal("1050.00"), rel.getBigDecimal("realrevenue"));
        assertEquals(new BigDecimal("101050.00"), rel.getBigDecimal("totalamount"));
        // By default only the principal is redeposited. With principalintredeposit, 100000 + 1050
        // = 101050.
        assertEquals(new BigDecimal("100000"), rel.getBigDecimal("redepositamount"));
        DynamicObjectCollection entrys = rel.getDynamicObjectCollection("entrys");
        assertEquals(1, entrys.size());
        DynamicObject row = entrys.get(0);
        assertEquals(Arrays.asList(date("2024-01-01"), date("2024-06-29"), 180, "100000", "2.1", 360, "1050"),
                Arrays.asList(row.getDate("estartdate"), row.getDate("eenddate"), row.getInt("edays"),
                        amt(row.getBigDecimal("efinamount")), amt(row.getBigDecimal("eplanrevenue")),
                        row.getInt("econvertdays"), amt(row.getBigDecimal("erevenueamount"))));
        rel.set("expireredeposit", "principalintredeposit");
        DepositHelper.setReleaseBillValue(rel);
        assertEquals(new BigDecimal("101050.00"), rel.getBigDecimal("redepositamount"));
    }

    @Test
    void depositRangeSubtractsEarlierAndPaidReleasesOnly() {
        DynamicObject dep = deposit();
        // The 2023-12-01 release and the interest-paid 2024-02-01 release come off the opening
        // principal: 100000 - 10000 - 5000 = 85000. The August and unaudited releases are ignored.
        release(dep, "2024-03-01", "40000");
        release(dep, "2023-12-01", "10000");
        release(dep, "2024-02-01", "5000", "isrevenue", true);
        release(dep, "2024-08-01", "20000");
        release(dep, "2024-04-01", "30000", "billstatus", "B");
        IntBillInfo info = DepositHelper.calcDepositBillInt(dep, date("2024-01-01"), date("2024-07-01"));
        // 85000 × 2.1% × 60/360 = 297.5 up to March 1, then 45000 × 2.1% × 122/360 = 320.25, for
        // 617.75 in total.
        assertEquals("85000:60/360 45000:122/360 = 617.75", rows(info));
        assertEquals(date("2024-03-01"), info.getDetails().get(1).getBeginDate());
        // The last row ends on the range end, not on a release date.
        assertEquals(date("2024-07-01"), info.getDetails().get(1).getEndDate());
    }

    @Test
    void releaseWithoutRedeemDateOrDepositGivesNoInterest() {
        DynamicObject apply = saved("cim_deposit_apply", "deposit", deposit("currency", saved("bd_currency",
                "amtprecision", 2)), "investvarieties", saved("cim_investvarieties", "investtype", "fixed"),
                "releaseamount", new BigDecimal("1000"), "finaccountf7", saved("bd_accountbanks"));
        // The apply gives no redeem date, so the pushed release gets zero interest and no entry
        // rows.
        DepositHelper.doPush2ReleaseBill(apply);
        DynamicObject rel = TmcDataServiceHelper.loadSingle(TmcBotpHelper.getTargetBillIds("cim_deposit_apply",
                apply.getPkValue(), "cim_release")[0], "cim_release");
        assertNull(rel.getDate("redeemdate"));
        assertEquals(new BigDecimal("0.00"), rel.getBigDecimal("predictinstamt"));
        assertTrue(rel.getDynamicObjectCollection("entrys").isEmpty());
        assertEquals(" = 0", rows(DepositHelper.calcDepositBillInt(bill("cim_release"), true)));
    }

    @Test
    void headTailRuleAndBasisDaysOfProductFactory() {
        DynamicObject dep = deposit();
        release(dep, "2024-03-01", "40000");
        dep.set("productfactory", bill("cim_productfactory", "profittype", "cash", "intheadtailrule", "headtail",
                "basisday", 365));
        // Counting both head and tail adds a day to the last row (123) on basis 365:
        // 345.2054794521 + 424.6027397260.
        assertEquals("100000:60/365 60000:123/365 = 769.8082191781",
                rows(DepositHelper.calcDepositBillInt(dep, date("2024-01-01"), date("2024-07-01"))));
        dep.set("productfactory", bill("cim_productfactory", "profittype", "cash", "intheadtailrule", "noheadnotail"));
        // With no head and no tail the first row loses a day (59), and the basis falls back to
        // 360.
        assertEquals("100000:59/360 60000:122/360 = 771.1666666667",
                rows(DepositHelper.calcDepositBillInt(dep, date("2024-01-01"), date("2024-07-01"))));
        dep.set("productfactory", bill("cim_productfactory", "profittype", "float", "intheadtailrule", "noheadnotail"));
        // A float profit type ignores the day rule, giving 350 + 427 = 777.
        assertEquals("100000:60/360 60000:122/360 = 777",
                rows(DepositHelper.calcDepositBillInt(dep, date("2024-01-01"), date("2024-07-01"))));
    }

    @Test
    void batchCountsAuditedReleasesAndReportTakesThemAsUnpaid() {
        DynamicObject online = deposit("tradechannel", "online");
        // The TF release is skipped by the single calculation, which counts only the TS release:
        // 100000 for 121 days plus 90000 for 61 days gives 705.8333 + 320.25.
        release(online, "2024-03-01", "40000", "tradechannel", "online", "bebankstatus", "TF");
        release(online, "2024-05-01", "10000", "tradechannel", "online", "bebankstatus", "TS");
        DynamicObject offline = deposit("tradechannel", "offline");
        release(offline, "2024-03-01", "40000", "tradechannel", "offline", "isrevenue", true);
        release(offline, "2024-08-01", "20000", "tradechannel", "offline");
        String onlineOnlyTs = "100000:121/360 90000:61/360 = 1026.0833333333";
        assertEquals(onlineOnlyTs, rows(DepositHelper.calcDepositBillInt(online, date("2024-01-01"), date("2024-07-01"))));
        Map<Long, IntBillInfo> batch = DepositHelper.calcDepositBillInt(
                Arrays.asList(online.getLong("id"), offline.getLong("id")), date("2024-01-01"), date("2024-07-01"));
        assertEquals(2, batch.size());
        // The batch counts every audited release regardless of bank status: 350 + 213.5 +
        // 177.9166666667.
        assertEquals("100000:60/360 60000:61/360 50000:61/360 = 741.4166666667", rows(batch.get(online.getLong("id"))));
        // The interest-paid release comes off the start, giving 60000 × 2.1% × 182/360 = 637.
        assertEquals("60000:182/360 = 637", rows(batch.get(offline.getLong("id"))));
        assertEquals(onlineOnlyTs, rows(DepositHelper.calcDepositBillIntForReport(online.getLong("id"),
                date("2024-01-01"), date("2024-07-01"))));
        // The report treats the interest-paid release as unpaid, splitting at March 1: 350 + 427 =
        // 777.
        assertEquals("100000:60/360 60000:122/360 = 777", rows(DepositHelper.calcDepositBillIntForReport(
                offline.getLong("id"), date("2024-01-01"), date("2024-07-01"))));
    }

    @Test
    void calcRealRateWeighsRowsByPrincipalAndBoundsIt() {
        DynamicObjectCollection rows = bill("cim_dptrevenue").getDynamicObjectCollection("entrys");
        // With no rows the rate is zero.
        assertEquals(BigDecimal.ZERO, DepositHelper.calcRealRate(rows, new BigDecimal("120")));
        with(rows.addNew(), "instprincipalamt", new BigDecimal("10000"), "instdays", 180, "ratetrandays", 360, "instamt", new BigDecimal("100"));
        with(rows.addNew(), "instprincipalamt", new BigDecimal("20000"), "instdays", 90, "ratetrandays", 360,
                "instamt", new BigDecimal("100"));
        // The weights are 10000 × 180/360 + 20000 × 90/360 = 10000, and 120 / 10000 × 100 gives
        // 1.2.
        assertEquals("1.2", amt(DepositHelper.calcRealRate(rows, new BigDecimal("120"))));
        rows.get(1).set("instdays", 0);
        // A single row with zero days makes the whole rate zero, not just that row.
        assertEquals(BigDecimal.ZERO, DepositHelper.calcRealRate(rows, new BigDecimal("120")));
        rows.remove(1);
        with(rows.get(0), "instprincipalamt", BigDecimal.ONE, "instdays", 1, "ratetrandays", 1, "instamt", BigDecimal.ONE);
        // At interest 1E11 the rate equals RATE_MAX, and one cent more throws KDBizException.
        assertEquals(0, DepositHelper.RATE_MAX.compareTo(DepositHelper.calcRealRate(rows, new BigDecimal("1E11"))));
        assertThrows(KDBizException.class, () -> DepositHelper.calcRealRate(rows, new BigDecimal("100000000000.01")));
    }

    @Test
    void judgeUseDemandRateByReleaseType() {
        DynamicObject dep = bill("cim_deposit", "expiredate", date("2024-12-31"));
        // A temporary release always uses the demand rate, and an early (inadvance) one does too.
        assertTrue(DepositHelper.judgeUseDemandRate(dep, "temporary", null));
        assertTrue(DepositHelper.judgeUseDemandRate(dep, "inadvance", date("2024-06-01")));
        // An expire release uses the demand rate only after the expiry date. agreeon never does,
        // and neither does a deposit without an expiry date.
        assertTrue(DepositHelper.judgeUseDemandRate(dep, "expire", date("2025-01-01")));
        assertFalse(DepositHelper.judgeUseDemandRate(dep, "expire", date("2024-12-31")));
        assertFalse(DepositHelper.judgeUseDemandRate(dep, "agreeon", date("2025-01-01")));
        assertFalse(DepositHelper.judgeUseDemandRate(bill("cim_deposit"), "expire", date("2025-01-01")));
    }

    @Test
    void intCalcStartDatesAndHugeRelease() {
        DynamicObject dep = bill("cim_deposit", "intdate", date("2024-01-01"), "transferdate", date("2024-02-10"));
        // With no revenue yet the normal start is intdate, while the huge-release start is
        // transferdate.
        assertEquals(date("2024-01-01"), DepositHelper.getIntCalcStartDate(dep));
        assertEquals(date("2024-02-10"), DepositHelper.getIntCalcStartDateForHugePre(dep));
        dep.set("lastrevenuedate", date("2024-03-31"));
        assertEquals(date("2024-04-01"), DepositHelper.getIntCalcStartDate(dep));
        // After revenue up to 2024-03-31 both starts move to the next day, and the huge-release
        // start then takes a later transferdate if there is one.
        assertEquals(date("2024-04-01"), DepositHelper.getIntCalcStartDateForHugePre(dep));
        dep.set("transferdate", date("2024-05-01"));
        assertEquals(date("2024-05-01"), DepositHelper.getIntCalcStartDateForHugePre(dep));
        DynamicObject rel = bill("cim_release", "finbillno", dep, "amount", new BigDecimal("100000"),
                "interestrate", new BigDecimal("3.6"), "redeemdate", date("2024-06-01"));
        // true starts from the huge-release date 2024-05-01 (31 days, 3600 × 31/360 = 310), and
        // false starts from 2024-04-01 (61 days, 610).
        assertEquals("100000:31/360 = 310", rows(DepositHelper.calcDepositBillInt(rel, true)));
        assertEquals("100000:61/360 = 610", rows(DepositHelper.calcDepositBillInt(rel, false)));
    }
}
