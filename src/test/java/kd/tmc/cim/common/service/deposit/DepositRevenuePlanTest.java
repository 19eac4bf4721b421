/*
 * Checks how the revenue plan rows of a fixed deposit are built and how release plans are
 * gathered. Each test saves a deposit with a quarterly profit scheme, then lets
 * DepositHelper.resetRevenueProjectEntry or DepositIntPlanService rebuild the revenue_entry rows.
 * The result is compared as text built by entry, sub and plans. Revenue bills, pre-interest bills
 * and releases change the rebuild's result, so each test saves them before calling it.
 */
package kd.tmc.cim.common.service.deposit;

import static kd.tmc.cim.common.service.deposit.DepositCalcIntServiceTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.cim.common.StoreTestBase;
import kd.tmc.cim.common.helper.DepositHelper;
import kd.tmc.fbp.common.model.interest.PlanCallResult;
import kd.tmc.fbp.common.util.DateUtils;

class DepositRevenuePlanTest extends StoreTestBase {

    /**
     * Deposit of 100000 expiring 2025-01-01 whose scheme plans revenue on the 21st of March, June,
     * September and December; more holds extra field/value pairs, set before the save.
     */
    private static DynamicObject quarterly(Object... more) {
        DynamicObject dep = deposit("surplusamount", new BigDecimal("100000"), "expiredate", date("2025-01-01"),
                "revenueproject", saved("cim_profitscheme", "period", "quarter", "month", "3,6,9,12", "day", "21"));
        return save(with(dep, more));
    }

    /**
     * Dates print without a year, so a last row's 01-01 is the 2025 expiry date, not the start.
     */
    private static String d(Date date) {
        return DateUtils.formatString(date, "MM-dd");
    }

    /** seq date amount state per revenue row. */
    private static String entry(DynamicObject dep) {
        return dep.getDynamicObjectCollection("revenue_entry").stream().map(r -> r.getInt("seq") + " "
                + d(r.getDate("revenuedate")) + " " + amt(r.getBigDecimal("revenuecalamount")) + " "
                + r.getString("revenuestate")).collect(Collectors.joining(", "));
    }

    /** The first sub-entry row of a revenue row. */
    private static String sub(DynamicObject dep, int row) {
        DynamicObject sub = dep.getDynamicObjectCollection("revenue_entry").get(row)
                .getDynamicObjectCollection("revenue_subentry").get(0);
        // Fields in order are start, end, days, principal, rate, day basis and amount, so the
        // first quarter reads 100000 × 2.1% × 80 / 360 = 466.6666666667.
        return d(sub.getDate("startdate")) + " " + d(sub.getDate("enddate")) + " " + sub.getInt("days") + " "
                + amt(sub.getBigDecimal("finamount")) + " " + amt(sub.getBigDecimal("eplanrevenue")) + " "
                + sub.getInt("convertdays") + " " + amt(sub.getBigDecimal("erevenueamount"));
    }

    private static String plans(List<PlanCallResult> plans) {
        // One entry per release: business date, principal and whether interest is paid with it.
        return plans.stream().map(p -> d(p.getBizDate()) + " " + amt(p.getPrinciple()) + " " + p.isPayInt())
                .collect(Collectors.joining(", "));
    }

    @Test
    void quarterlySchemePlannedRowsAddUpToPlanAmount() {
        DynamicObject dep = quarterly();
        DepositHelper.resetRevenueProjectEntry(dep);
        // Days count from a row's start up to but not including its date: 01-01 to 03-21 in leap
        // 2024 is 80 days, 03-21 to 06-21 is 92, 09-21 to 12-21 is 91 and 12-21 to the 2025-01-01
        // expiry is 11, each at 2100 / 360 a day.
        assertEquals("1 03-21 466.6666666667 0, 2 06-21 536.6666666667 0, 3 09-21 536.6666666667 0, "
                + "4 12-21 530.8333333333 0, 5 01-01 64.1666666667 0", entry(dep));
        BigDecimal sum = dep.getDynamicObjectCollection("revenue_entry").stream()
                .map(r -> r.getBigDecimal("revenuecalamount")).reduce(BigDecimal.ZERO, BigDecimal::add);
        // planamount equals the sum of the stored row amounts, about 2135 for the 366 days of
        // 2024.
        assertEquals(sum, dep.getBigDecimal("planamount"));
        assertEquals("01-01 03-21 80 100000 2.1 360 466.6666666667", sub(dep, 0));
        // With no revenue or pre-interest bills saved, both dates stay unset.
        assertNull(dep.getDate("lastrevenuedate"));
        assertNull(dep.getDate("endpreinstdate"));
    }

    @Test
    void plannedDatesOnRestDaysMoveToTheNextWorkDay() {
        DynamicObject dep = quarterly("productfactory", saved("cim_productfactory", "payintadjustrule", "next_workday"));
        dep.getDynamicObjectCollection("workcalendar").addNew();
        DepositHelper.resetRevenueProjectEntry(dep);
        // 2024-09-21 and 2024-12-21 are Saturdays, so under the next_workday rule they move to
        // Monday 09-23 and 12-23; the weekday dates and the expiry date stay.
        assertEquals(Arrays.asList("03-21", "06-21", "09-23", "12-23", "01-01"), dep.getDynamicObjectCollection(
                "revenue_entry").stream().map(r -> d(r.getDate("revenuedate"))).collect(Collectors.toList()));
    }

    @Test
    void manualPlanDatesAreKept() {
        DynamicObject dep = quarterly("handinstplan", true);
        dep.getDynamicObjectCollection("revenue_entry").addNew().set("revenuedate", date("2024-06-30"));
        dep.getDynamicObjectCollection("revenue_entry").addNew().set("revenuedate", date("2024-12-31"));
        DepositHelper.resetRevenueProjectEntry(dep);
        // With handinstplan the given dates replace the scheme dates and no expiry row is added:
        // 01-01 to 06-30 is 181 days (1055.83) and 06-30 to 12-31 is 184 days (1073.33).
        assertEquals("1 06-30 1055.8333333333 0, 2 12-31 1073.3333333333 0", entry(dep));
    }

    @Test
    void initDepositHandRowComesFirst() {
        DynamicObject dep = quarterly("isinit", true, "handrevenueamt", new BigDecimal("466.67"),
                "handlastrevenuedate", date("2024-03-20"));
        new DepositIntPlanService().resetRevenueProjectEntry(dep);
        List<DynamicObject> rows = dep.getDynamicObjectCollection("revenue_entry");
        // The hand-entered revenue of an initial deposit becomes row 1, marked done with state 1
        // and left out of planamount; the five planned rows follow as seq 2 to 6.
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6), rows.stream().map(r -> r.getInt("seq")).collect(Collectors.toList()));
        // Sixteen characters cover exactly the first row's text.
        assertEquals("1 03-20 466.67 1", entry(dep).substring(0, 16));
        assertEquals(rows.stream().skip(1).map(r -> r.getBigDecimal("revenuecalamount"))
                .reduce(BigDecimal.ZERO, BigDecimal::add), dep.getBigDecimal("planamount"));
        assertTrue(rows.stream().skip(1).allMatch(r -> "0".equals(r.getString("revenuestate"))));
    }

    @Test
    void doneRowsFromAuditedRevenueBillsThenPlannedRows() {
        DynamicObject dep = quarterly();
        Object id = dep.getPkValue();
        // Only bills in status C give done rows: the status B bill of 06-21 gives none, and the
        // 02-01 redeem revenue bill sorts before the 03-21 one by business date.
        DynamicObject rev = bill("cim_dptrevenue", "sourcebillid", id, "billstatus", "C", "revenuesort", "revenue",
                "bizdate", date("2024-03-21"), "prestenddate", date("2024-03-20"), "actpreinstamt", new BigDecimal("466.67"));
        with(rev.getDynamicObjectCollection("entrys").addNew(), "inststartdate", date("2024-01-01"), "instenddate",
                date("2024-03-20"), "instdays", 80, "instprincipalamt", new BigDecimal("100000"), "rate",
                new BigDecimal("2.1"), "ratetrandays", 360, "instamt", new BigDecimal("466.67"));
        save(rev);
        saved("cim_dptrevenue", "sourcebillid", id, "billstatus", "C", "revenuesort", "redeem_revenue",
                "bizdate", date("2024-02-01"), "prestenddate", date("2024-05-31"), "actpreinstamt", BigDecimal.TEN);
        saved("cim_dptrevenue", "sourcebillid", id, "billstatus", "B", "revenuesort", "revenue",
                "bizdate", date("2024-06-21"), "prestenddate", date("2024-06-20"), "actpreinstamt", BigDecimal.ONE);
        // Of the two pre-interest bills, endpreinstdate comes out as 04-30, the one not written
        // off, not 05-31.
        saved("cim_depositpreint", "sourcebillid", id, "billstatus", "C", "operatetype", "preint",
                "writeoffstatus", "no_writeoff", "bizdate", date("2024-04-30"));
        saved("cim_depositpreint", "sourcebillid", id, "billstatus", "C", "operatetype", "preint",
                "writeoffstatus", "writeoff", "bizdate", date("2024-05-31"));
        // Releasing 40000 on 06-29 splits row 4 into two sub-rows: 8 days at 100000 (46.67) plus
        // 84 days at 60000 (294), 340.67 in all; later rows use 60000, so 91 × 1260 / 360 = 318.5.
        release(dep, "2024-06-29", "40000");
        DepositHelper.resetRevenueProjectEntry(Collections.singletonList(dep));
        assertEquals("1 02-01 10 1, 2 03-21 466.67 1, 3 06-21 536.6666666667 0, 4 09-21 340.6666666667 0, "
                + "5 12-21 318.5 0, 6 01-01 38.5 0", entry(dep));
        // Only the four planned rows add up to planamount: 536.67 + 340.67 + 318.5 + 38.5.
        assertEquals("1234.3333333334", amt(dep.getBigDecimal("planamount")));
        assertEquals(2, dep.getDynamicObjectCollection("revenue_entry").get(3)
                .getDynamicObjectCollection("revenue_subentry").size());
        // Done rows copy the bill entry, so row 2 ends on 03-20 and planning resumes from 03-21,
        // the day after lastrevenuedate.
        assertEquals("01-01 03-20 80 100000 2.1 360 466.67", sub(dep, 1));
        assertEquals(date("2024-03-20"), dep.getDate("lastrevenuedate"));
        assertEquals(date("2024-04-30"), dep.getDate("endpreinstdate"));

        with(dep, "surplusamount", BigDecimal.ZERO, "lastredeemdate", date("2024-08-15"));
        // With the substract argument lastrevenuedate stays at 03-20; a plain reset then sets it
        // to 08-14, the day before the last redemption, and with nothing left keeps only the two
        // done rows.
        DepositHelper.resetRevenueProjectEntry(dep, "substract");
        assertEquals(date("2024-03-20"), dep.getDate("lastrevenuedate"));
        DepositHelper.resetRevenueProjectEntry(dep);
        assertEquals(date("2024-08-14"), dep.getDate("lastrevenuedate"));
        assertEquals(BigDecimal.ZERO, dep.getBigDecimal("planamount"));
        assertEquals(2, dep.getDynamicObjectCollection("revenue_entry").size());
    }

    @Test
    void releasePlansByChannelAndInitRedemption() {
        DynamicObject online = deposit("tradechannel", "online");
        // The online release in bank status TF is left out of the plan map while the status B one
        // in TS is kept; getAllReleaseList below gives only the TF one.
        release(online, "2024-03-01", "40000", "bebankstatus", "TF");
        release(online, "2024-04-01", "10000", "billstatus", "B", "bebankstatus", "TS");
        DynamicObject offline = deposit("tradechannel", "offline");
        // For the offline deposit only the release marked isrevenue appears, with isPayInt true;
        // the status B release in TS does not.
        release(offline, "2024-05-01", "20000", "isrevenue", true);
        release(offline, "2024-06-01", "5000", "billstatus", "B", "bebankstatus", "TS");
        // An initial deposit without releases plans its hand-entered redemption; once a release is
        // saved, as below, only that release is listed.
        DynamicObject init = deposit("isinit", true, "handredeemamt", new BigDecimal("30000"),
                "handlastredeemdate", date("2024-02-01"));
        Map<Long, List<PlanCallResult>> map = DepositReleaseHelper.getAllReleasePlanMap(
                Arrays.asList(online, offline, init));
        assertEquals("04-01 10000 false", plans(map.get(online.getLong("id"))));
        assertEquals("05-01 20000 true", plans(map.get(offline.getLong("id"))));
        assertEquals("02-01 30000 false", plans(map.get(init.getLong("id"))));
        release(init, "2024-03-01", "7000");
        assertEquals("03-01 7000 false", plans(DepositReleaseHelper.getAllReleasePlanList(init)));

        Map<Long, List<PlanCallResult>> audited = DepositReleaseHelper.getAllReleaseList(
                Arrays.asList(online.getLong("id"), offline.getLong("id"), 42L));
        assertEquals("03-01 40000 false", plans(audited.get(online.getLong("id"))));
        assertEquals("05-01 20000 true", plans(audited.get(offline.getLong("id"))));
        // An id with no deposit gives an empty list, not null.
        assertEquals(Collections.emptyList(), audited.get(42L));
    }
}
