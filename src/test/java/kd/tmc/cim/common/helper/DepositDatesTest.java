/*
 * Tests DepositHelper's date calculations: term end and start dates, expiry dates adjusted by a
 * work calendar, and notice-deposit redeposit dates. rest builds a deposit's workcalendar
 * collection holding a single calendar that marks one day with datetype "2".
 */
package kd.tmc.cim.common.helper;

import static kd.tmc.cim.common.helper.DepositHelper.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Date;

import org.apache.commons.lang3.tuple.Pair;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.tmc.cim.common.StoreTestBase;
import kd.tmc.fbp.common.enums.AdjustMethodEnum;

class DepositDatesTest extends StoreTestBase {

    /** A deposit's work calendar with the day as a rest day. */
    private static DynamicObjectCollection rest(String day) {
        DynamicObject calendar = bill("bd_workcalendar");
        calendar.getDynamicObjectCollection("dateentry").add(bill("bd_dateentry", "date", date(day), "datetype", "2"));
        DynamicObjectCollection rows = bill("cim_deposit").getDynamicObjectCollection("workcalendar");
        rows.add(bill("cim_workcalendar", "fbasedataid", calendar));
        return rows;
    }

    @Test
    void termsExpiryAndRedepositDates() {
        // Month arithmetic clamps to the month's end: 2024-01-31 plus 1 month gives 2024-02-29. An
        // empty term or a null date gives null.
        assertEquals(date("2024-02-29"), calEndDate(date("2024-01-31"), "1"));
        assertEquals(date("2024-01-30"), calStartDate(date("2024-04-30"), "3"));
        assertNull(calEndDate(date("2024-01-31"), ""));
        assertNull(calStartDate(null, "3"));
        Date saturday = date("2024-06-01");
        DynamicObjectCollection calendar = rest("2024-06-03");
        DynamicObject factory = saved("cim_productfactory", "graceadjustrule", "next_workday");
        // 2024-03-01 plus "3m" is Saturday 2024-06-01, returned unchanged without a factory. With
        // the factory's next_workday rule it becomes 2024-06-04, past the marked rest day
        // 2024-06-03.
        assertEquals(saturday, getExpireDate(date("2024-03-01"), "3m", null, calendar));
        assertEquals(date("2024-06-04"), getExpireDate(date("2024-03-01"), "3m", factory, calendar));
        assertNull(getExpireDate(date("2024-03-01"), null, null, calendar));
        DynamicObject deposit = saved("cim_deposit", "workcalendar", calendar, "productfactory", factory);
        // getAdjustExpireDate pairs the date with the method used. A deposit without a product
        // factory, or without a calendar, gets no_adjust and the date unchanged.
        assertEquals(Pair.of(date("2024-06-04"), AdjustMethodEnum.next_workday), getAdjustExpireDate(deposit, saturday));
        deposit = saved("cim_deposit", "workcalendar", calendar);
        assertEquals(Pair.of(saturday, AdjustMethodEnum.no_adjust), getAdjustExpireDate(deposit, saturday));
        assertEquals(Pair.of(saturday, AdjustMethodEnum.no_adjust), getAdjustExpireDate(bill("cim_deposit"), saturday));
        DynamicObject notice = bill("cim_noticedeposit", "prenoticeday", "07", "intdate", saturday);
        // prenoticeday "07" adds 7 days to intdate and "01" adds one. "00" gives no redeposit
        // date.
        assertEquals(date("2024-06-08"), getAutoReDepositDate(notice));
        notice.set("prenoticeday", "01");
        assertEquals(date("2024-06-02"), getAutoReDepositDate(notice));
        notice.set("prenoticeday", "00");
        assertNull(getAutoReDepositDate(notice));
    }
}
