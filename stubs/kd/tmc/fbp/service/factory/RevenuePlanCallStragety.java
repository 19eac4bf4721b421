/* Stand-in for the platform's finance library: revenue (interest settlement) date plan of a scheme. Own code written from its callers. */
package kd.tmc.fbp.service.factory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

import kd.tmc.fbp.common.enums.RepaySchemeEnum;
import kd.tmc.fbp.common.model.interest.PlanCallResult;
import kd.tmc.fbp.common.model.interest.RepayPlanCallRequest;
import kd.tmc.fbp.common.model.interest.RepaySchemeInfo;
import kd.tmc.fbp.common.util.DateUtils;

public class RevenuePlanCallStragety {

    /**
     * Settlement dates strictly between begin and end (by day, after the offset), ascending,
     * followed by the end date itself. A null end date gives an empty plan.
     */
    public List<PlanCallResult> createPlan(RepayPlanCallRequest request) {
        List<PlanCallResult> results = new ArrayList<>();
        Date end = request.getEndDate();
        if (end == null) {
            return results;
        }
        Date begin = DateUtils.truncateDate(request.getBeginDate());
        RepaySchemeInfo scheme = request.getSchemeInfo();
        TreeSet<Date> dates = new TreeSet<>();
        if (begin != null && scheme != null && scheme.getRepayScheme() != null) {
            Date endDay = DateUtils.truncateDate(end);
            int offset = scheme.getOffetDay();
            // a generated date d is kept when begin < d + offset < end
            Date lowBase = DateUtils.getLastDay(begin, offset);
            Date highBase = DateUtils.getLastDay(endDay, offset);
            List<Date> bases;
            switch (scheme.getRepayScheme()) {
                case YEAR:
                case HALFYEAR:
                case QUARTER:
                case MONTH:
                    bases = cycleDates(scheme, lowBase, highBase);
                    break;
                case TOYEAR:
                    bases = stepDates(begin, highBase, Calendar.MONTH, 12);
                    break;
                case TOHALFYEAR:
                    bases = stepDates(begin, highBase, Calendar.MONTH, 6);
                    break;
                case TOQUARTER:
                    bases = stepDates(begin, highBase, Calendar.MONTH, 3);
                    break;
                case TOMONTH:
                    bases = stepDates(begin, highBase, Calendar.MONTH, 1);
                    break;
                case DAY:
                    bases = scheme.getDays() > 0
                            ? stepDates(begin, highBase, Calendar.DAY_OF_MONTH, scheme.getDays())
                            : new ArrayList<Date>();
                    break;
                default:
                    bases = new ArrayList<>();
                    break;
            }
            for (Date base : bases) {
                Date date = DateUtils.getNextDay(base, offset);
                if (date.after(begin) && date.before(endDay)) {
                    dates.add(date);
                }
            }
        }
        for (Date date : dates) {
            results.add(result(date));
        }
        results.add(result(end));
        return results;
    }

    /** The scheme's months of every year from low to high, on the repay day (or month end). */
    private List<Date> cycleDates(RepaySchemeInfo scheme, Date low, Date high) {
        List<Date> list = new ArrayList<>();
        List<Integer> months = scheme.getRepayMonths();
        if (months == null || months.isEmpty()) {
            return list;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(low);
        int fromYear = cal.get(Calendar.YEAR);
        cal.setTime(high);
        int toYear = cal.get(Calendar.YEAR);
        for (int year = fromYear; year <= toYear; year++) {
            for (Integer month : months) {
                if (month == null || month < 1 || month > 12) {
                    continue;
                }
                cal.clear();
                cal.set(year, month - 1, 1);
                int lastDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
                int day = scheme.isRepayMonthSettle() || scheme.getRepayDay() <= 0
                        ? lastDay : Math.min(scheme.getRepayDay(), lastDay);
                cal.set(Calendar.DAY_OF_MONTH, day);
                list.add(cal.getTime());
            }
        }
        return list;
    }

    /** begin plus k x step of the field (k = 1, 2, ...) while before high. */
    private List<Date> stepDates(Date begin, Date high, int field, int step) {
        List<Date> list = new ArrayList<>();
        Calendar cal = Calendar.getInstance();
        for (int k = 1; ; k++) {
            cal.setTime(begin);
            cal.add(field, k * step);
            if (!cal.getTime().before(high)) {
                return list;
            }
            list.add(cal.getTime());
        }
    }

    private PlanCallResult result(Date date) {
        PlanCallResult result = new PlanCallResult();
        result.setBizDate(date);
        return result;
    }
}
