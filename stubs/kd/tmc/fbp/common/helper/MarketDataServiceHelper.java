/* Stand-in for the finance library's market data helper: reference rates are stored records of
 * entity "mdc_referrate" (number, effectdate, rate). */
package kd.tmc.fbp.common.helper;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class MarketDataServiceHelper {

    /** The rates in force from the begin date to the end date, by effective date. */
    public static Map<Date, BigDecimal> referRate(String number, Date beginDate, Date endDate) {
        QFilter filter = new QFilter("number", "=", number);
        if (endDate != null) {
            filter.and("effectdate", "<=", endDate);
        }
        TreeMap<Date, BigDecimal> rates = new TreeMap<>();
        for (DynamicObject row : QueryServiceHelper.query("mdc_referrate", "effectdate,rate", filter.toArray())) {
            rates.put(row.getDate("effectdate"), row.getBigDecimal("rate"));
        }
        Date inForce = beginDate == null ? null : rates.floorKey(beginDate);
        return inForce == null ? rates : new TreeMap<>(rates.tailMap(inForce, true));
    }
}
