/* Stand-in for the platform's finance library: request for a repayment or interest plan. Own code written from its callers. */
package kd.tmc.fbp.common.model.interest;

import java.util.Date;

import kd.tmc.fbp.common.enums.RepaymentWayEnum;

public class RepayPlanCallRequest {

    private Date beginDate;
    private Date endDate;
    private RepaymentWayEnum repayWay;
    private RepaySchemeInfo schemeInfo;

    public Date getBeginDate() {
        return beginDate;
    }

    public RepayPlanCallRequest setBeginDate(Date beginDate) {
        this.beginDate = beginDate;
        return this;
    }

    public Date getEndDate() {
        return endDate;
    }

    public RepayPlanCallRequest setEndDate(Date endDate) {
        this.endDate = endDate;
        return this;
    }

    public RepayPlanCallRequest setRepayWay(RepaymentWayEnum repayWay) {
        this.repayWay = repayWay;
        return this;
    }

    public RepaySchemeInfo getSchemeInfo() {
        return schemeInfo;
    }

    public RepayPlanCallRequest setSchemeInfo(RepaySchemeInfo schemeInfo) {
        this.schemeInfo = schemeInfo;
        return this;
    }
}
