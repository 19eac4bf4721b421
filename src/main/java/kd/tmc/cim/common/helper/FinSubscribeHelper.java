/*
 * Supports the financial subscription bill. It works out how many copies of an apply bill are
 * still open, applies a bank response to a subscription bill and writes the subscribed amount back
 * to the source apply bill, and fills form fields from a chosen product. dealResponseResult is the
 * central path: it maps the bank status and, only on success, calls setStatus,
 * writeBackFinsubscribe and writeBackFinApply in that order before saving. The other public
 * methods are separate helpers for form events and bill preparation that share only the field
 * names of the subscription and apply entities.
 */
package kd.tmc.cim.common.helper;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.cim.common.enums.FinServiceStatusEnum;
import kd.tmc.cim.common.enums.RedeemWayEnum;
import kd.tmc.fbp.common.enums.BeBillStatusEnum;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcBotpHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.service.ebservice.data.EBResult;
import kd.tmc.fbp.service.ebservice.data.EBResultStatusCode;
import kd.tmc.fbp.service.ebservice.utils.BeServiceHelper;
import kd.tmc.fbp.webapi.ebentity.biz.finsubscribe.FinsubscribeDetail;

public class FinSubscribeHelper {

    /**
     * Used only by dealPlanRevenue, to log a plan revenue text that cannot be parsed.
     */
    private static final Log LOG = LogFactory.getLog(FinSubscribeHelper.class);

    /**
     * Copies of the apply bill not yet covered by audited, non-failed subscriptions redeemed by copies.
     *
     * @param applyBill apply bill
     * @return BigDecimal
     */
    public static BigDecimal getApplyLastCopies(DynamicObject applyBill) {
        BigDecimal addCopies = BigDecimal.ZERO;
        // Finds the subscription bills generated downstream from this apply bill through the bill
        // relationship, then reads only their copies and redeem way.
        Long[] subscribeIds = TmcBotpHelper.getTargetBillIds("cim_finapply", applyBill.getPkValue(), "cim_finsubscribe");
        DynamicObjectCollection subscribeBills = QueryServiceHelper.query("cim_finsubscribe", "buycopies,redeemway",
                new QFilter[]{new QFilter("id", "in", subscribeIds),
                        new QFilter("finservicestatus", "!=",
                                FinServiceStatusEnum.subscribe_fail.getValue()),
                        new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue())});
        if (EmptyUtil.isNoEmpty(subscribeBills)) {
            // Only copy-redeemed subscriptions are summed, so amount-redeemed ones reduce nothing;
            // with no matching bills the sum stays zero.
            addCopies = subscribeBills.stream()
                    .filter(r -> RedeemWayEnum.copies_redeem.getValue().equals(r.getString("redeemway")))
                    .map(x -> x.getBigDecimal("buycopies"))
                    .reduce(BigDecimal.ZERO, BigDecimal::add);
        }
        // Example: apply buycopies 100 with audited copy subscriptions of 30 and 20 gives 100 - 50
        // = 50; the result is not clamped, so it goes negative if subscriptions exceed the apply
        // copies.
        return applyBill.getBigDecimal("buycopies").subtract(addCopies);
    }

    /**
     * Only the first detail is read, so details must hold at least one element. It is applied only
     * when its detail sequence id equals the bill's primary key as text. The bill is saved in
     * every case; when the ids differ nothing changes and no status code is set on the result.
     */
    public static EBResult dealResponseResult(List<FinsubscribeDetail> details, DynamicObject finSubscribeBill, boolean isUpdate) {
        FinsubscribeDetail detail = details.get(0);
        EBResult ebResult = new EBResult();
        if (detail.getDetailSeqID().equals(finSubscribeBill.getPkValue().toString())) {
            // isUpdate selects the detail's update status instead of its bank status, so an update
            // response and a first submission are judged on different fields.
            BeBillStatusEnum status = BeServiceHelper.transferState(isUpdate ? detail.getUpdateStatus() : detail.getEbStatus());
            if (BeBillStatusEnum.TS.getValue().equals(status.getValue())) {
                setStatus(finSubscribeBill, detail, status);
                // writeBackFinsubscribe may replace the bill's amount with the bank's returned
                // amount, and writeBackFinApply then reads that amount, so swapping these two
                // calls would add the old amount to the apply bill.
                writeBackFinsubscribe(detail, finSubscribeBill);
                writeBackFinApply(finSubscribeBill);
                ebResult.setStatusCode(EBResultStatusCode.SUCCESS);
            } else {
                ebResult.setStatusCode(EBResultStatusCode.ERROR);
                ebResult.setErrMsg(detail.getEbStatusMsg());
                // An update failure records only the message and keeps the earlier bank and
                // service status. A failed first submission writes the status through setStatus,
                // where TF becomes subscribe_fail and any other status subscribe_ing.
                if (isUpdate) {
                    finSubscribeBill.set("returnmsg", detail.getEbStatusMsg());
                } else {
                    setStatus(finSubscribeBill, detail, status);
                }
            }

        }
        // Saves only the subscription bill; the apply bill is saved on its own inside
        // writeBackFinApply.
        SaveServiceHelper.save(new DynamicObject[]{finSubscribeBill});
        return ebResult;
    }


    /**
     * Stamps the bank status, bank message, current user and time, and derives the service status
     * from the same bank status, so the two fields always agree.
     */
    private static void setStatus(DynamicObject finSubscribeBill, FinsubscribeDetail detail, BeBillStatusEnum status) {
        finSubscribeBill.set("bebankstatus", status.getValue());
        finSubscribeBill.set("returnmsg", detail.getEbStatusMsg());
        finSubscribeBill.set("lastmodifier", RequestContext.get().getCurrUserId());
        finSubscribeBill.set("lastmodifytime", new Date());
        finSubscribeBill.set("finservicestatus", getFinServiceStatus(status));
    }

    /**
     * Adds the subscribed amount to the source apply bill and recomputes its remaining amount.
     */
    private static void writeBackFinApply(DynamicObject finSubcribe) {
        // The apply bill is found by tracing this subscription upstream through the bill
        // relationship.
        DynamicObject sourceApply = TmcBotpHelper.getSourceBill("cim_finsubscribe", finSubcribe.getPkValue(), "cim_finapply");
        // Renewal subscriptions, and subscriptions with no source apply bill, leave the apply bill
        // untouched.
        if (EmptyUtil.isNoEmpty(sourceApply) && !finSubcribe.getBoolean("isrenewal")) {
            BigDecimal amount = finSubcribe.getBigDecimal("amount");
            BigDecimal oldAddAmount = sourceApply.getBigDecimal("addamount");
            BigDecimal addAmount = oldAddAmount.add(amount);
            sourceApply.set("addamount", addAmount);
            // Example: apply amount 1000, addamount 300 and subscription amount 200 give addamount
            // 500 and lastamount 500. The write-back is cumulative, so running it twice for one
            // subscription adds the amount twice.
            BigDecimal lastAmount = sourceApply.getBigDecimal("amount").subtract(addAmount);
            sourceApply.set("lastamount", lastAmount);
            TmcDataServiceHelper.save(new DynamicObject[]{sourceApply});
        }

    }

    private static String getFinServiceStatus(BeBillStatusEnum status) {
        String finServiceStatus = "";
        switch (status) {
            case TS:
                finServiceStatus = FinServiceStatusEnum.subscribe_done.getValue();
                break;
            case TF:
                finServiceStatus = FinServiceStatusEnum.subscribe_fail.getValue();
                break;
            default:
                finServiceStatus = FinServiceStatusEnum.subscribe_ing.getValue();
                break;
        }
        return finServiceStatus;
    }

    private static void writeBackFinsubscribe(FinsubscribeDetail finsubDetail, DynamicObject finSubscribeBill) {
        // The bank's returned amount overrides the bill amount only when it is present; otherwise
        // the bill keeps its own amount.
        if (EmptyUtil.isNoEmpty(finsubDetail.getBackAmount())) {
            finSubscribeBill.set("amount", getBigDecima(finsubDetail.getBackAmount()));
        }
        finSubscribeBill.set("notifyid", finsubDetail.getEbSeqId());
        finSubscribeBill.set("reqnbr", finsubDetail.getBankFinancingSeqId());
        finSubscribeBill.set("securitiesaccno", finsubDetail.getSecuritiesAccNo());
        // The detail's three reserved fields hold the contract number, sub-contract number and
        // trace number in that order.
        finSubscribeBill.set("contractno", finsubDetail.getReserved1());
        finSubscribeBill.set("subcontractno", finsubDetail.getReserved2());
        finSubscribeBill.set("traceno", finsubDetail.getReserved3());
    }


    /**
     * Bank category id of the bill's bank account, or 0 when there is no account.
     */
    public static Long getBankCateId(DynamicObject finSubscribeBill, String entityName) {
        // The account field depends on the entity. Any entity name other than the two handled
        // finds no account, so the method returns 0.
        DynamicObject bankAcct = null;
        switch (entityName) {
            case "cim_finsubscribe":
                bankAcct = finSubscribeBill.getDynamicObject("settleaccount");
                break;
            case "cim_redeem":
                bankAcct = finSubscribeBill.getDynamicObject("recaccountf7");
                break;
            default:
                break;
        }

        long bankCateId = 0L;
        if (bankAcct == null) {
            return bankCateId;
        }
        DynamicObject bank = bankAcct.getDynamicObject("bank");
        if (EmptyUtil.isNoEmpty(bank)) {
            // Reloads the bank with just its bank_cate property so the category id can be read.
            bank = BusinessDataServiceHelper.loadSingle(bank.getPkValue(), bank.getDynamicObjectType().getName(), "bank_cate");
            // A bill whose account has no bank keeps the result at 0.
            bankCateId = bank.getDynamicObject("bank_cate").getLong("id");
        }
        return bankCateId;
    }

    public static BigDecimal getBigDecima(String convert) {
        if (EmptyUtil.isNoEmpty(convert)) {
            // Parsing goes through double and BigDecimal.valueOf, so "1.10" becomes 1.1 and its
            // scale is lost. Empty input returns null, and non-numeric text throws
            // NumberFormatException.
            double convertDouble = Double.parseDouble(convert);
            return BigDecimal.valueOf(convertDouble);
        }
        return null;
    }


    /**
     * Limits the product F7 list to the bank category of the financial organisation.
     */
    public static void setProductFilter(BeforeF7SelectEvent evt, DynamicObject finOrg) {
        // With no financial organisation, no filter is added and the product list stays
        // unrestricted.
        if (EmptyUtil.isEmpty(finOrg)) {
            return;
        }
        // An organisation without a bank category adds no filter either.
        Optional<Long> bankCateOp = Optional.ofNullable(finOrg.getDynamicObject("bank_cate")).map(r -> r.getLong("id"));
        if (bankCateOp.isPresent()) {
            ((ListShowParameter) evt.getFormShowParameter()).getListFilterParameter().getQFilters()
                    .add(new QFilter("bankcate", "=", bankCateOp.get()));
        }

    }


    /**
     * Copies the selected product's values onto the model.
     */
    public static void productChgEvt(IDataModel model) {
        DynamicObject product = (DynamicObject) model.getValue("product");
        // Clearing the product returns at once and leaves the product fields copied earlier in
        // place.
        if (EmptyUtil.isEmpty(product)) {
            return;
        }
        model.setValue("productno", product.getString("number"));
        model.setValue("productname", product.getString("name"));
        model.setValue("currency", product.getDynamicObject("currency"));
        model.setValue("revenuetype", product.getString("revenuetype"));
        String planrevenueStr = product.getString("planrevenue");
        BigDecimal planRevenue = dealPlanRevenue(planrevenueStr);
        model.setValue("planrevenue", planRevenue);
        model.setValue("floatplanrevenue", product.getBigDecimal("floatplanrevenue"));
        String buyway = product.getString("buyway");
        // The redeem way is copied only when the product's buy way is one of the two redeem ways;
        // any other value keeps the model's current redeem way.
        if (StringUtils.equals(RedeemWayEnum.amount_redeem.getValue(), buyway) || StringUtils.equals(RedeemWayEnum.copies_redeem.getValue(), buyway)) {
            model.setValue("redeemway", buyway);
        }
    }

    /**
     * Empty text gives zero. Text that is not a number is cut at its first '-', so "8-8.5" gives
     * 8. Text with no '-' after its first character, such as "abc", gives zero. A prefix that
     * still fails, such as "abc-1", throws from inside the catch block.
     */
    public static BigDecimal dealPlanRevenue(String planrevenueStr) {
        if (EmptyUtil.isNoEmpty(planrevenueStr)) {
            try {
                return new BigDecimal(planrevenueStr.trim());
            } catch (Exception e) {
                LOG.error("The planRevenueStr on Supermarket is:{}", planrevenueStr);
                // for a range such as 8-8.5 the lower bound is taken
                if (planrevenueStr.indexOf('-') > 0) {
                    String planReveNumber = planrevenueStr.substring(0, planrevenueStr.indexOf('-'));
                    return new BigDecimal(planReveNumber.trim());
                }
            }
        }
        return BigDecimal.ZERO;
    }

    /**
     * Resets the valuation entry to a single row from the purchase date and amount.
     */
    public static void fillValueEntry(DynamicObject finsubBill) {
        DynamicObjectCollection entry = finsubBill.getDynamicObjectCollection("valuationentry");
        if (null == entry) {
            return;
        }
        // Clearing first means repeated calls always leave exactly one row, never duplicates.
        entry.clear();
        DynamicObject row = entry.addNew();
        row.set("e_valuationdate", finsubBill.getDate("purchasedate"));
        row.set("e_valuation", finsubBill.getBigDecimal("amount"));
    }

    /**
     * Fills the surplus copies or amount of a saved or submitted bill, depending on the redeem way.
     */
    public static void setBackColumnVals(DynamicObject finsubBill) {
        String billStatus = finsubBill.getString("billstatus");
        // Bills in any other status keep their surplus fields. For saved or submitted bills,
        // exactly one surplus field is filled and the other is set to null, matching the redeem
        // way.
        if (BillStatusEnum.isSave(billStatus) || BillStatusEnum.isSubmit(billStatus)) {
            String redeemWay = finsubBill.getString("redeemway");
            if (RedeemWayEnum.isCopiesRedeem(redeemWay)) {
                finsubBill.set("surpluscopies", finsubBill.getBigDecimal("buycopies"));
                finsubBill.set("surplusamount", null);
            } else {
                finsubBill.set("surplusamount", finsubBill.getBigDecimal("amount"));
                finsubBill.set("surpluscopies", null);
            }
        }
    }

}
