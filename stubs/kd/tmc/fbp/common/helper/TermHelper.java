/* Stand-in for the platform's finance library: term arithmetic and work-day adjustment of dates. Own code written from its callers. */
package kd.tmc.fbp.common.helper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.tmc.fbp.common.enums.AdjustMethodEnum;

public class TermHelper {

    private static final Pattern TERM = Pattern.compile("(\\d+)([ymd])", Pattern.CASE_INSENSITIVE);
    private static final Pattern TERM_ALL = Pattern.compile("(\\d+[ymd])+", Pattern.CASE_INSENSITIVE);
    private static final int MAX_SEARCH_DAYS = 366;

    /**
     * Adds a term such as "1y", "6m", "90d" or "1y6m" to the date, part by part in the term's order.
     * A null or blank term gives the date unchanged; text of any other form is rejected.
     */
    public static Date getDateByBaseDate4ymd(String term, Date date) {
        if (date == null || term == null || term.trim().isEmpty()) {
            return date;
        }
        String text = term.trim();
        if (!TERM_ALL.matcher(text).matches()) {
            throw new IllegalArgumentException("Bad term: " + term);
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        Matcher matcher = TERM.matcher(text);
        while (matcher.find()) {
            int amount = Integer.parseInt(matcher.group(1));
            char unit = Character.toLowerCase(matcher.group(2).charAt(0));
            if (unit == 'y') {
                cal.add(Calendar.YEAR, amount);
            } else if (unit == 'm') {
                cal.add(Calendar.MONTH, amount);
            } else {
                cal.add(Calendar.DAY_OF_MONTH, amount);
            }
        }
        return cal.getTime();
    }

    /**
     * Moves the date onto a work day of the calendars by the method. Days listed by no calendar are
     * work days from Monday to Friday. When no work day is found within a year the date is kept.
     */
    public static Date callAdjustSettleDate(DynamicObjectCollection workCalendars, Date date, AdjustMethodEnum method) {
        if (date == null || method == null || method == AdjustMethodEnum.no_adjust
                || workCalendars == null || workCalendars.isEmpty()) {
            return date;
        }
        Map<String, Boolean> restDays = loadRestDays(workCalendars);
        Date next = findWorkDay(restDays, date, 1);
        Date last = findWorkDay(restDays, date, -1);
        switch (method) {
            case next_workday:
                return next;
            case last_workday:
                return last;
            case next_workday_in_month:
                return sameMonth(next, date) ? next : last;
            case last_workday_in_month:
                return sameMonth(last, date) ? last : next;
            default:
                return date;
        }
    }

    /** Day (yyyyMMdd) to true for a rest day, false for a work day; a rest entry in any calendar wins. */
    private static Map<String, Boolean> loadRestDays(DynamicObjectCollection workCalendars) {
        Map<String, Boolean> restDays = new HashMap<>();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        for (DynamicObject row : workCalendars) {
            DynamicObject calendar = row.getDynamicObject("fbasedataid");
            if (calendar == null) {
                calendar = row;
            }
            DynamicObjectCollection entries = calendar.getDynamicObjectCollection("dateentry");
            if (entries == null) {
                continue;
            }
            for (DynamicObject entry : entries) {
                Date day = entry.getDate("date");
                if (day == null) {
                    continue;
                }
                String key = format.format(day);
                boolean rest = !"1".equals(entry.getString("datetype"));
                restDays.put(key, rest || Boolean.TRUE.equals(restDays.get(key)));
            }
        }
        return restDays;
    }

    private static boolean isRestDay(Map<String, Boolean> restDays, Calendar cal) {
        Boolean rest = restDays.get(new SimpleDateFormat("yyyyMMdd").format(cal.getTime()));
        if (rest != null) {
            return rest;
        }
        int weekDay = cal.get(Calendar.DAY_OF_WEEK);
        return weekDay == Calendar.SATURDAY || weekDay == Calendar.SUNDAY;
    }

    /** First work day from the date (itself included) in the direction; the date itself when none is found. */
    private static Date findWorkDay(Map<String, Boolean> restDays, Date date, int direction) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        for (int i = 0; i <= MAX_SEARCH_DAYS; i++) {
            if (!isRestDay(restDays, cal)) {
                return cal.getTime();
            }
            cal.add(Calendar.DAY_OF_MONTH, direction);
        }
        return date;
    }

    private static boolean sameMonth(Date one, Date other) {
        Calendar a = Calendar.getInstance();
        a.setTime(one);
        Calendar b = Calendar.getInstance();
        b.setTime(other);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.MONTH) == b.get(Calendar.MONTH);
    }
}
