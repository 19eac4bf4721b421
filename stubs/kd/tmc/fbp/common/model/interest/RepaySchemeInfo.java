/* Stand-in for the platform's finance library: settings of a revenue (interest settlement) scheme. Own code written from its callers. */
package kd.tmc.fbp.common.model.interest;

import java.util.List;

import kd.tmc.fbp.common.enums.RepaySchemeEnum;

public class RepaySchemeInfo {

    private RepaySchemeEnum repayScheme;
    /** months of the year (1..12) that settle, for the cycle types */
    private List<Integer> repayMonths;
    /** day of the month that settles; 0 means the month's last day */
    private int repayDay;
    /** days added to each generated date */
    private int offetDay;
    /** period length of the day type */
    private int days;
    /** settle on the month's last day */
    private boolean repayMonthSettle;

    public RepaySchemeEnum getRepayScheme() {
        return repayScheme;
    }

    public void setRepayScheme(RepaySchemeEnum repayScheme) {
        this.repayScheme = repayScheme;
    }

    public List<Integer> getRepayMonths() {
        return repayMonths;
    }

    public void setRepayMonths(List<Integer> repayMonths) {
        this.repayMonths = repayMonths;
    }

    public int getRepayDay() {
        return repayDay;
    }

    public void setRepayDay(int repayDay) {
        this.repayDay = repayDay;
    }

    public int getOffetDay() {
        return offetDay;
    }

    public void setOffetDay(int offetDay) {
        this.offetDay = offetDay;
    }

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public boolean isRepayMonthSettle() {
        return repayMonthSettle;
    }

    public void setRepayMonthSettle(boolean repayMonthSettle) {
        this.repayMonthSettle = repayMonthSettle;
    }
}
