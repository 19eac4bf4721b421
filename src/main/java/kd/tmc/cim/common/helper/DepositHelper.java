/*
 * Shared static helper for the deposit module. It covers interest calculation, write-back of
 * bank-interface feedback onto deposit and withdrawal bills, updates to source applications and
 * deposits, batch creation of revenue bills, and small validations and UI adjustments. Interest
 * calculation and revenue-plan rebuilding go to the two service instances in the static fields.
 * Everything else reads and writes bills through the platform query, load, save and operation
 * helpers. Bank feedback enters dealResponseResult, which dispatches by entity name to the private
 * writeBack methods and then saves the bill. Batch revenue rows go through push2Revenue, then
 * submit and, in one variant, audit. Many methods choose between cim_ and ifm_ entity names, or
 * between fixed and notice variants, from the investment type or the settlement-center status of
 * the deposit institution.
 */
package kd.tmc.cim.common.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.KDBizException;
import kd.bos.filter.FilterColumn;
import kd.bos.form.IFormView;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.FieldEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.org.model.OrgTreeParam;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.threads.ThreadPools;
import kd.tmc.cim.common.bean.RevenueConvertParam;
import kd.tmc.cim.common.enums.DepositApplyStatusEnum;
import kd.tmc.cim.common.enums.DepositApplyTypeEnum;
import kd.tmc.cim.common.enums.ExpireRedepositTypeEnum;
import kd.tmc.cim.common.enums.FinServiceStatusEnum;
import kd.tmc.cim.common.enums.InterestTypeEnum;
import kd.tmc.cim.common.enums.PreNoticeDayEnum;
import kd.tmc.cim.common.enums.ReleaseTypeEnum;
import kd.tmc.cim.common.enums.RevenueSortEnum;
import kd.tmc.cim.common.enums.TradeChannelEnum;
import kd.tmc.cim.common.service.deposit.DepositCalcIntService;
import kd.tmc.cim.common.service.deposit.DepositIntPlanService;
import kd.tmc.cim.common.util.StringUtils;
import kd.tmc.fbp.common.enums.AdjustMethodEnum;
import kd.tmc.fbp.common.enums.BeBillStatusEnum;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.FinOrgTypeEnum;
import kd.tmc.fbp.common.enums.InvestTypeEnum;
import kd.tmc.fbp.common.enums.RateSignEnum;
import kd.tmc.fbp.common.enums.TmcAppEnum;
import kd.tmc.fbp.common.helper.MarketDataServiceHelper;
import kd.tmc.fbp.common.helper.TermHelper;
import kd.tmc.fbp.common.helper.TmcBotpHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.helper.TmcParameterHelper;
import kd.tmc.fbp.common.model.interest.IntBillDetailInfo;
import kd.tmc.fbp.common.model.interest.IntBillInfo;
import kd.tmc.fbp.common.model.interest.PlanCallResult;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.service.ebservice.utils.BeServiceHelper;
import kd.tmc.fbp.webapi.ebentity.biz.deposit.DepositDetail;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Module           :资金存管-存款管理
 * 存款管理域公共类
 */
public class DepositHelper {

    /**
     * Upper bound checked by validateIntMaxValue on the result of calcRealRate. Math.pow(10,13) is
     * exact as a double, so the bound is exactly 10000000000000, and a larger rate makes
     * calcRealRate throw.
     */
    public static final BigDecimal RATE_MAX = BigDecimal.valueOf(Math.pow(10,13));

    private static final Log LOG = LogFactory.getLog(DepositHelper.class);

    /**
     * One instance shared by every caller; all calcDepositBillInt overloads and
     * calcDepositBillIntForReport delegate to it.
     */
    private static final DepositCalcIntService depositCalcIntService = new DepositCalcIntService();

    /**
     * Public, so code outside this helper can also use it; the three resetRevenueProjectEntry
     * overloads here delegate to it.
     */
    public static final DepositIntPlanService depositIntPlanService = new DepositIntPlanService();


    /**
     * 计算支取单的利息
     * @param releaseBill 支取单
     * @param isHuge 是否巨额转让
     * @return
     */
    public static IntBillInfo calcDepositBillInt(DynamicObject releaseBill, boolean isHuge){
        // setReleaseBillValue always passes false for isHuge, while reCalInterest passes the
        // release bill's accepttransfer flag.
        return depositCalcIntService.calcDepositBillInt(releaseBill, isHuge);
    }

    /**
     * 存款本金按区间计息。
     *
     * @param depositBill 存款单
     * @param beginDate 计息起始日
     * @param endDate 计息结束日
     * @return
     */
    public static IntBillInfo calcDepositBillInt(DynamicObject depositBill, Date beginDate, Date endDate){
        return depositCalcIntService.calcDepositBillInt(depositBill, beginDate, endDate);
    }

    /**
     * 批量计算利息
     * @param depositIds
     * @param beginDate
     * @param endDate
     * @return
     */
    public static Map<Long, IntBillInfo> calcDepositBillInt(List<Long> depositIds, Date beginDate, Date endDate) {
        // Batch form; the returned map is keyed by deposit id as produced by the service.
        return depositCalcIntService.calcDepositBillInt(depositIds, beginDate, endDate);
    }

    /**
     * 预提报表，专门处理
     * @param depositId
     * @param beginDate
     * @param endDate
     * @return
     */
    public static IntBillInfo calcDepositBillIntForReport(Long depositId, Date beginDate, Date endDate){
        // The deposit is read through the cache-backed loader; only the release bills below are
        // queried from the database for this call.
        DynamicObject depositBill = TmcDataServiceHelper.loadSingleFromCache(depositId, MetadataServiceHelper.getDataEntityType("cim_deposit"));
        // Counts only audited release bills whose finbillno points at this deposit.
        QFilter filter = new QFilter("finbillno", "=", depositId)
                .and(new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue()));
        // 单据状态是“已审核”且渠道=非线上、或者银行状态为“提交成功”
        QFilter tradeChannel = new QFilter("tradechannel", "=", TradeChannelEnum.ONLINE.getValue()).and(new QFilter("bebankstatus", "=", BeBillStatusEnum.TS.getValue()))
                .or(new QFilter("tradechannel", "!=", TradeChannelEnum.ONLINE.getValue()));
        filter.and(tradeChannel);
        // Releases redeemed after endDate are excluded, so they do not change the principal inside
        // the report window.
        filter.and(new QFilter("redeemdate", "<=", endDate));
        DynamicObjectCollection releaseCols = QueryServiceHelper.query("cim_release",
            "finbillno,isrevenue,redeemdate,amount", filter.toArray());
        // Each qualifying release becomes one plan entry dated at its redeem date and carrying its
        // release amount as principal; payInt false marks it as a principal movement, not an
        // interest payment.
        List<PlanCallResult> repayPlanList = new ArrayList<>(releaseCols.size());
        for(DynamicObject releaseBill : releaseCols){
            PlanCallResult info = new PlanCallResult();
            info.setBizDate(releaseBill.getDate("redeemdate"));
            info.setPrinciple(releaseBill.getBigDecimal("amount"));
            info.setPayInt(false);
            repayPlanList.add(info);
        }

        // The deposit and the principal movements go to the report-specific calculation together
        // with the requested window.
        return depositCalcIntService.calcDepositBillIntForReport(depositBill, beginDate, endDate, repayPlanList);
    }

    /**
     * 填充存款收益计算单内计息明细单据体
     * @param intDetails
     * @param details
     */
    public static void addRevenueCalDetailEntry(DynamicObjectCollection intDetails, List<IntBillDetailInfo> details){
        // Clearing first makes repeated calls replace the rows rather than append to them; a null
        // or empty detail list leaves the entry empty.
        intDetails.clear();
        if(EmptyUtil.isEmpty(details)){
            return;
        }
        for(IntBillDetailInfo detail : details){
            // One entry row per calculation detail, kept in the list's order, so the rows follow
            // the interest periods as the calculator returned them.
            DynamicObject intDetail= intDetails.addNew();
            // 计息开始日
            intDetail.set("estartdate", detail.getBeginDate());
            // 计息结束日
            intDetail.set("eenddate", detail.getEndDate());
            // 计息天数
            intDetail.set("edays", detail.getDays());
            // 本金金额
            intDetail.set("efinamount", detail.getPrinciple());
            // 年化利率（%）
            intDetail.set("eplanrevenue", detail.getRate());
            // 折算天数
            intDetail.set("econvertdays", detail.getBasisDay());
            // 计息金额
            intDetail.set("erevenueamount", detail.getAmount());
        }
    }

    /**
     * Builds the exception but does not throw it; both floating-rate setters throw it when no
     * reference-rate values exist between the interest start date and the redeem date.
     */
    private static KDBizException refferRateNotExistException(){
        return new KDBizException(ResManager.loadKDString("请维护基础资料应用下的参考利率数据。",
                "DepositHelper_1", "tmc-cim-common",new Object[0]));
    }

    /**
     * 判断是否按活期利率计息：通知临时支取、定期提前支取、定期到期支取且赎回日晚于到期日
     * @param depositF7 存款单
     * @param releaseType 解活类型
     * @param redeemDate 赎回日
     * @return
     */
    public static boolean judgeUseDemandRate(DynamicObject depositF7, String releaseType, Date redeemDate){
        // 通知临时支取
        boolean isNoticeTemporary = StringUtils.equals(ReleaseTypeEnum.temporary.getValue(), releaseType);
        // 定期提前赎回
        boolean isFixInAdvance = StringUtils.equals(ReleaseTypeEnum.inadvance.getValue(), releaseType);
        // 定期到期赎回且赎回日大于存款到期日
        boolean isFixAgreeOnAndExpire = false;
        // Only the expire release type looks at dates; for it, redeemDate must be non-null because
        // it is dereferenced, while a missing expiredate just leaves the flag false.
        if(StringUtils.equals(ReleaseTypeEnum.expire.getValue(), releaseType)){
            Date expireDate = depositF7.getDate("expiredate");
            // Strictly later: redeeming on the expiry date itself keeps the agreed rate, and one
            // day after switches to the demand rate.
            if(EmptyUtil.isNoEmpty(expireDate) && redeemDate.compareTo(expireDate)>0){
                isFixAgreeOnAndExpire = true;
            }
        }

        // Any one of the three cases is enough; an unknown or null release type yields false.
        return isNoticeTemporary || isFixInAdvance || isFixAgreeOnAndExpire;
    }

    /**
     * 计算展期到期日，如果设置顺延则进行顺延。
     * @param intDate 计息起始日
     * @param term 存款期限
     * @param productFactory 金融工厂
     * @param workCalendars 工作日历
     * @return
     */
    public static Date getExpireDate(Date intDate, String term, DynamicObject productFactory, DynamicObjectCollection workCalendars) {
        // Either input missing gives null rather than a date.
        if (EmptyUtil.isAnyoneEmpty(intDate, term)) {
            return null;
        }
        // Without a product factory the term is applied to the interest date with no working-day
        // adjustment.
        if (EmptyUtil.isEmpty(productFactory)) {
            return TermHelper.getDateByBaseDate4ymd(term, intDate);
        }
        // graceadjustrule must hold the exact name of an AdjustMethodEnum constant; Enum.valueOf
        // throws IllegalArgumentException for any other text and NullPointerException for null.
        String adjustRule = productFactory.getString("graceadjustrule");
        return TermHelper.callAdjustSettleDate(workCalendars, TermHelper.getDateByBaseDate4ymd(term, intDate), AdjustMethodEnum.valueOf(adjustRule));
    }

    /**
     *只有非空时，才转化Bigdecimal
     * @param convert
     * @return
     */
   public static BigDecimal getBigDecima(String convert){
        // Null or empty text yields null, so callers such as writeBackRelease can skip the field.
        if(EmptyUtil.isNoEmpty(convert)){

          // Parsing goes through double, and BigDecimal.valueOf uses the double's shortest decimal
          // form, so "2.75" becomes 2.75. Non-numeric text throws NumberFormatException.
          double convertDouble=Double.parseDouble(convert );
          return BigDecimal.valueOf(convertDouble);

        }
       else{
            return null;
        }
   }

    /**
     * 银企接口反馈的存款状态，写回到单据。
     * @param details 接口反馈详情
     * @param depositBill 存款Bill
     * @param entityName 单据标识
     */
    public static void  dealResponseResult(List<DepositDetail> details, DynamicObject depositBill, String entityName){
        // 一笔记录 直接写回对应属性即可
        DepositDetail detail = details.get(0);
        // Only the first detail is read, so details must be non-empty. If its sequence id is not
        // this bill's primary key, the bill is saved as it stands and no bank status is written.
        if(!detail.getDetailSeqID().equals(depositBill.getPkValue().toString())) {
            SaveServiceHelper.save(new DynamicObject[]{depositBill});
            return;
        }
        // 接口状态映射为单据的银行状态
        BeBillStatusEnum status = BeServiceHelper.transferState(detail.getStatus());
        depositBill.set("bebankstatus", status.getValue());
        depositBill.set("returnmsg", detail.getStatusMsg());
        depositBill.set("submittime", new Date());
        // The entity-specific write-backs run only when the mapped status is the success value;
        // any other status stops after recording the message.
        if (BeBillStatusEnum.TS.getValue().equals(status.getValue())) {
            switch (entityName) {
                case "cim_deposit":
                    writeBackDeposit(detail, depositBill);
                    break;
                case "cim_release":
                case "cim_noticerelease":
                    writeBackRelease(detail, depositBill);
                    break;
                case "cim_noticedeposit":
                    writeBackNoticeDeposit(detail, depositBill);
                    break;
                // The apply branch first pushes and saves a release bill from this application,
                // and only then stores the notify id and request number on the application.
                case "cim_deposit_apply":
                    writeBackDepositApply(depositBill);
                    depositBill.set("notifyid", detail.getNotifyId());
                    depositBill.set("reqnbr", detail.getReqNbr());
                    break;
                default:
                    break;
            }
        }

        // One save covers the status fields and everything the write-back methods set on this
        // bill; writeBackRelease saves the source deposit separately and earlier.
        SaveServiceHelper.save(new DynamicObject[]{depositBill});
    }

    /**
     * 定期存款写回
     * @param detail
     * @param depositBill
     */
    private static void writeBackDeposit(DepositDetail detail, DynamicObject depositBill) {
        // Rate date and end date arrive as yyyyMMdd text; an empty value keeps the bill's existing
        // interest date or expiry date. The redeposit type and the special account are then set
        // unconditionally from the response. After that, the linked application is written back as
        // an audit (unAudit false). Its totals come from deposits already stored as audited, so
        // this bill counts only if the database already holds it as audited.
        String repRateDate = detail.getRateDate();
        String repEndDate = detail.getEndDate();
        if (EmptyUtil.isNoEmpty(repRateDate)) {
            Date intDate = DateUtils.stringToDate(repRateDate, "yyyyMMdd");
            depositBill.set("intdate", intDate);
        }
        if (EmptyUtil.isNoEmpty(repEndDate)) {
            Date endDate = DateUtils.stringToDate(repEndDate, "yyyyMMdd");
            depositBill.set("expiredate", endDate);
        }
        // The rate text goes through getBigDecima; an empty rate leaves interestrate unchanged.
        String rate = detail.getRate();
        if (EmptyUtil.isNoEmpty(rate)) {
            depositBill.set("interestrate", getBigDecima(rate));
        }
        //下一笔事务类型
        depositBill.set("expireredeposit", ExpireRedepositTypeEnum.getValueByEbStatus(detail.getNextDepositType()));
        //大额协议系统专户
        depositBill.set("finaccount", detail.getFixedAccNo());
        //写回存款申请单
        writeBackDepositApply(new DynamicObject[]{depositBill},false);
        // The request number is set after the application write-back, so it is saved only by the
        // final save in dealResponseResult.
        depositBill.set("reqnbr", detail.getReqNbr());
    }

    /**
     * 定期支取写回
     * @param detail
     * @param depositBill
     */
    private static void writeBackRelease(DepositDetail detail, DynamicObject depositBill) {
        // The bank's end date becomes the release's redeem date, which setSrcDepositBillValues
        // later copies to the deposit as lastredeemdate.
        String repEndDate = detail.getEndDate();
        if (EmptyUtil.isNoEmpty(repEndDate)) {
            depositBill.set("redeemdate", DateUtils.stringToDate(repEndDate,"yyyyMMdd"));
        }
        // Realised interest overwrites realrevenue only when the interface returns a value.
        BigDecimal realRevenue = getBigDecima(detail.getFixActInt());
        if (EmptyUtil.isNoEmpty(realRevenue)) {
            depositBill.set("realrevenue", realRevenue);
        }
        // The transaction date becomes the accounting date; an empty value keeps the existing one.
        String tranDate = detail.getTranDate();
        if (EmptyUtil.isNoEmpty(tranDate)) {
            depositBill.set("accountdate", DateUtils.stringToDate(tranDate, "yyyyMMdd"));
        }

        // 通知存款的约定支取且为自动支取时，不回写存款单
        String investType = Optional.ofNullable(depositBill.getDynamicObject("investvarieties"))
                .map(r -> r.getString("investtype")).orElse("");
        // Automatic agreed withdrawals on notice deposits return here, so the source deposit's
        // redeemed and surplus amounts are not changed by this response.
        if (InvestTypeEnum.isNotice(investType) && ReleaseTypeEnum.isAgreeon(depositBill.getString("releasetype"))
                && depositBill.getBoolean("isautodraw")) {
            return;
        }

        // finbillno must be set on the release here; its key is used to reload the deposit from
        // the database.
        Object depositId = depositBill.getDynamicObject("finbillno").getPkValue();
        DynamicObject deposit = TmcDataServiceHelper.loadSingle(depositId, "cim_deposit");

        // Adds this release to the deposit's redeemed amount and may throw when the total would
        // exceed the deposit amount, which aborts the whole write-back.
        setSrcDepositBillValues(deposit, depositBill);

        // The deposit is saved before dealResponseResult saves the release bill itself.
        SaveServiceHelper.save(new DynamicObject[]{deposit});
    }

    /**
     * 通知存款写回
     * @param detail
     * @param depositBill
     */
    private static void writeBackNoticeDeposit(DepositDetail detail, DynamicObject depositBill) {
        // Same date parsing and rate handling as writeBackDeposit, but notice deposits have no
        // expiry date or redeposit type written here.
        String repRateDate = detail.getRateDate();
        if (EmptyUtil.isNoEmpty(repRateDate)) {
            Date intDate = DateUtils.stringToDate(repRateDate, "yyyyMMdd");
            depositBill.set("intdate", intDate);
        }
        String rate = detail.getRate();
        if (EmptyUtil.isNoEmpty(rate)) {
            depositBill.set("interestrate", getBigDecima(rate));
        }
        //大额协议系统专户
        String fixedAccNo = detail.getFixedAccNo();
        // Unlike the fixed-deposit branch, an empty account number keeps the existing finaccount.
        if (EmptyUtil.isNoEmpty(fixedAccNo)) {
            depositBill.set("finaccount", fixedAccNo);
        }
        //写回存款申请单
        writeBackDepositApply(new DynamicObject[]{depositBill},false);
        // Both identifiers are set after the application write-back and are persisted by the
        // caller's final save.
        depositBill.set("reqnbr", detail.getReqNbr());
        depositBill.set("notifyid", detail.getNotifyId());
    }

    /**
     * 银行类别取值公共
     * @param depositBill
     * @param entityName
     * @return
     */
    public static Long getBankCateId(DynamicObject depositBill, String entityName) {
        // The field holding the bank account depends on the entity. Deposit bills use
        // settleaccount and release bills use finaccountf7; any other entity name finds no
        // account.
        DynamicObject bankAcct = null;
        switch (entityName) {
            case "cim_deposit":
            case "cim_noticedeposit":
                bankAcct = depositBill.getDynamicObject("settleaccount");
                break;
            case "cim_release":
            case "cim_noticerelease":
                bankAcct = depositBill.getDynamicObject("finaccountf7");
                break;
            default:
                break;
        }
        // Zero is the result for an unknown entity, a missing account or an account without a
        // bank.
        long bankCateId = 0;
        if (bankAcct == null) {
            return bankCateId;
        }

        DynamicObject bank = bankAcct.getDynamicObject("bank");
        if (EmptyUtil.isNoEmpty(bank)) {
            // The bank is reloaded with only bank_cate, and bank_cate must be set on it because
            // its id is read directly.
            bank = BusinessDataServiceHelper.loadSingle(bank.getPkValue(), bank.getDynamicObjectType().getName(), "bank_cate");
            bankCateId = bank.getDynamicObject("bank_cate").getLong("id");
        }

        return bankCateId;
    }

    /**
     * Sets the currency to the base accounting currency of the selected org; with no org selected
     * the currency is left as it is.
     */
    public static void setBaseCurrency(IDataModel model) {
        Optional.ofNullable((DynamicObject)model.getValue("org")).map(r -> r.getLong("id")).ifPresent(orgId -> model.setValue("currency",
                BaseDataServiceHelper.getBaseAccountingInfo(orgId).get("baseCurrencyID")));
    }

    /**
     * Applies one release bill to its deposit. It records the redeem date, accumulates the
     * redeemed amount and derives the surplus. A full redemption settles the business status.
     * Revenue bills generated by the release are audited. Last, the revenue plan is rebuilt
     * through resetRevenueProjectEntry, after the surplus is known.
     */
    public static void setSrcDepositBillValues(DynamicObject depositBill, DynamicObject releaseBill) {
        Date redeemDate = releaseBill.getDate("redeemdate");
        depositBill.set("lastredeemdate", redeemDate);
        depositBill.set("bizstatus", FinServiceStatusEnum.subscribe_part.getValue());

        // Cumulative over all releases. For example, with a deposit amount of 100, a redeemed
        // amount of 30 and a release of 50, the redeemed amount becomes 80 and the surplus 20.
        BigDecimal redeemAmount = depositBill.getBigDecimal("redeemamount").add(releaseBill.getBigDecimal("amount"));
        depositBill.set("redeemamount", redeemAmount);

        BigDecimal finAmount = depositBill.getBigDecimal("amount");
        // The check runs after redeemamount was already set on the object; the exception stops the
        // caller before the surplus, status or save.
        if (redeemAmount.compareTo(finAmount) > 0) {
            throw new KDBizException(ResManager.loadKDString("解活金额超过了存款金额，请检查。", "DepositHelper_0", "tmc-cim-common", new Object[0]));
        }
        BigDecimal surplusAmount = finAmount.subtract(redeemAmount);
        depositBill.set("surplusamount", surplusAmount);

        // 拆单：已赎回金额 = 存款金额，判断是否有收益，更新业务状态：无收益/已清算/已赎回
        boolean isRevenue = releaseBill.getBoolean("isrevenue");
        // Only a surplus of exactly zero ends the deposit. With revenue it becomes settled and
        // clears on the redeem date; without revenue it becomes the no-revenue status with no
        // clear date.
        if (BigDecimal.ZERO.compareTo(surplusAmount) == 0) {
            // 有无收益、审核通过时间
            String bizStat = isRevenue ?
                    FinServiceStatusEnum.subscribe_end.getValue() : FinServiceStatusEnum.subscribe_norevenue.getValue();
            depositBill.set("bizstatus", bizStat);
            Date clearDate = isRevenue ? redeemDate : null;
            depositBill.set("cleardate", clearDate);
        }
        // 有收益时自动审核该支取单生成的收益单
        if (isRevenue && EmptyUtil.isNoEmpty(releaseBill.getBigDecimal("realrevenue"))) {
            // Revenue bills are found through srcreleaseid. The fromReleaseAudit variable tells
            // the audit operation that it was started by a release.
            List<Object> revenueIds = QueryServiceHelper.queryPrimaryKeys(
                    "cim_dptrevenue", new QFilter[]{new QFilter("srcreleaseid", "=", releaseBill.getPkValue())}, "", -1);
            OperateOption option = OperateOption.create();
            option.setVariableValue("fromReleaseAudit", "true");
            // The revenue entity for the audit follows the deposit's entity prefix: ifm deposits
            // use ifm_dptrevenue, others cim_dptrevenue.
            String dptRevenueName = depositBill.getDynamicObjectType().getName().startsWith("ifm") ? "ifm_dptrevenue" : "cim_dptrevenue";
            TmcOperateServiceHelper.execOperate("audit", dptRevenueName, revenueIds.toArray(), option);
        }

        // 回写项目计划，重新算剩余存款金额
        resetRevenueProjectEntry(depositBill);
    }

    /**
     * 计算到期日
     * @param startDate
     * @param term
     * @return
     */
    public static Date calEndDate(Date startDate, String term) {
        // A missing start date or term gives null.
        if (EmptyUtil.isAnyoneEmpty(startDate, term)) {
            return null;
        }
        // The term is read as a whole number of months. For example, "6" adds six months, keeping
        // the time of day. A day that does not exist in the target month is clamped to its last
        // day, and non-numeric text throws NumberFormatException.
        Calendar temp = Calendar.getInstance();
        temp.setTime(startDate);
        temp.add(Calendar.MONTH, Integer.parseInt(term));
        return temp.getTime();
    }

    /**
     * 计算起息日
     * @param endDate
     * @param term
     * @return
     */
    public static Date calStartDate(Date endDate, String term) {
        // Missing inputs give null; the month subtraction mirrors calEndDate.
        if (EmptyUtil.isAnyoneEmpty(endDate, term)) {
            return null;
        }
        Calendar temp = Calendar.getInstance();
        temp.setTime(endDate);
        // Because Calendar clamps month ends, subtracting the term from a calEndDate result does
        // not always give back the original start date.
        temp.add(Calendar.MONTH, -Integer.parseInt(term));
        return temp.getTime();
    }

    /**
     * 获取存款支取单的单据标识
     * @param apply
     * @return
     */
    public static String getReleaseEntityName(DynamicObject apply) {
        // investvarieties must be set here. getDepositEntityName, by contrast, tolerates a missing
        // one and falls back to the fixed entity.
        DynamicObject investVarieties = apply.getDynamicObject("investvarieties");
        String investType = investVarieties.getString("investtype");
        // 投资品种为”通知存款“时，新增或者生成支取单时的单据为通知支取单。
        if (InvestTypeEnum.notice.getValue().equals(investType)) {
            // Every investment type other than notice maps to the fixed-deposit release entity.
            return "cim_noticerelease";
        }
        return "cim_release";
    }

    /**
     * 获取存款单的单据标识
     * @param apply
     * @return
     */
    public static String getDepositEntityName(DynamicObject apply) {
        // 投资品种为”通知存款“时，新增或者生成存款单时的单据为通知存款单。
        DynamicObject investVarieties = apply.getDynamicObject("investvarieties");
        // A missing investment variety leaves the type empty, which selects cim_deposit.
        String investType = "";
        if(EmptyUtil.isNoEmpty(investVarieties)){
            investType = investVarieties.getString("investtype");
        }
        if (InvestTypeEnum.notice.getValue().equals(investType)) {
            return "cim_noticedeposit";
        }
        return "cim_deposit";
    }

    /**
     * Opens the bill read-only in a new main tab.
     */
    public static void showBillForm(Object pkid, IFormView formView, String entityName) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setPkId(pkid);
        parameter.setFormId(entityName);
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.setStatus(OperationStatus.VIEW);
        formView.showForm(parameter);
    }

    /**
     * The list is restricted to the given ids; the clearSubmitTime custom parameter is passed on
     * to the list form.
     */
    public static void showBillListForm(Long[] collectId, IFormView formView, String entityName) {
        QFilter qFilter = new QFilter("id", "in", collectId);
        ListShowParameter parameter = ShowFormHelper.createShowListForm(entityName, true, 0, false);
        parameter.getListFilterParameter().getQFilters().add(qFilter);
        // Only the flag is set here; what the list form does with it is decided by that form.
        parameter.getCustomParams().put("clearSubmitTime", "true");
        formView.showForm(parameter);
    }

    /**
     * 判断单据是不是结算中心的单据
     */
    public static boolean isSettleCenterBill(DynamicObject depositBill) {
        // A bill without a deposit institution is never treated as settlement-center.
        DynamicObject finOrgInfo = depositBill.getDynamicObject("finorginfo");
        if (EmptyUtil.isEmpty(finOrgInfo)) {
            return false;
        }
        // Reloads the institution from cache with only its type, because the reference on the bill
        // may not carry finorgtype.
        finOrgInfo = BusinessDataServiceHelper.loadSingleFromCache(finOrgInfo.getPkValue(),"bd_finorginfo",
                "finorgtype.type");
        // finorgtype must be present on the institution, because its type is read directly.
        return StringUtils.equals(finOrgInfo.getDynamicObject("finorgtype").getString("type"),
                FinOrgTypeEnum.CLEARINGHOUSE.getValue());
    }

    /**
     * 根据主流程的“银企对账标识”对账目明细进行智能付款匹配
     */
    public static void matchPayBillByBankCheckFlag(Set<String> bankCheckFlags, boolean isPay) {
        // isPay picks between the payment and receipt matching entities.
        String detailEntity = isPay ? "bei_intelpay" : "bei_intelrec";
        // A null or empty flag set returns before any query.
        if (EmptyUtil.isEmpty(bankCheckFlags)) {
            return;
        }
        // Blank flags are dropped before the in-filter.
        List<String> bks = bankCheckFlags.stream().filter(s -> EmptyUtil.isNoEmpty(s)).collect(Collectors.toList());
        // 获取账目明细
        QFilter detailQF = new QFilter("datasource", "=", "fromifm");
        // Only transaction details whose datasource is fromifm are considered.
        detailQF.and(new QFilter("bankcheckflag", "in", bks));
        DynamicObjectCollection details = QueryServiceHelper.query("ifm_transdetail", "id", detailQF.toArray());
        // A null result ends the call; an empty one continues with no ids.
        if (null == details) {
            return;
        }
        // The matchbill operation is handed to a thread-pool task that carries the request
        // context, so this method does not wait for the matching to run.
        Object[] detailids = details.stream().map(o -> o.getLong("id")).toArray();
        // 重新对该账目明细进行智能匹配
        ThreadPools.executeOnceIncludeRequestContext("matchbillintelpay",
                () -> TmcOperateServiceHelper.execOperateWithoutThrow("matchbill", detailEntity, detailids,
                        OperateOption.create()));
    }

    /**
     * 校验结算业务处理单，存款机构为结算中心时，只允许内部发起业务操作。
     * @param data 结算业务处理单
     * @param operateName 操作名称
     * @return
     */
    public static String validateSettleBill(DynamicObject data, String operateName) {
        // The result is an error message, and an empty string means the operation may proceed.
        String entityName = data.getDynamicObjectType().getName();
        DynamicObject finOrgInfo = data.getDynamicObject("finorginfo");
        // Bills without a deposit institution pass.
        if (EmptyUtil.isEmpty(finOrgInfo)) {
            return "";
        }
        String errorMsg = "";
        // Only settlement-center bills are blocked; for those, the message depends on the entity.
        if (!DepositHelper.isSettleCenterBill(data)) {
            return errorMsg;
        }
        if (StringUtils.equals("cim_deposit", entityName)) {
            errorMsg = ResManager.loadKDString("该存款业务处理单的存款机构为结算中心，%s失败，请在内部定期存款列表进行操作。",
                    "DepositHelper_3", "tmc-cim-common", operateName);
        } else if (StringUtils.equals("cim_noticedeposit", entityName)) {
            errorMsg = ResManager.loadKDString("该存款业务处理单的存款机构为结算中心，%s失败，请在内部通知存款列表进行操作。",
                    "DepositHelper_4", "tmc-cim-common", operateName);
        } else if (StringUtils.equals("cim_release", entityName)) {
            errorMsg = ResManager.loadKDString("该存款解活处理单的存款机构为结算中心，%s失败，请在内部定期存款解活处理列表进行操作。",
                    "DepositHelper_5", "tmc-cim-common", operateName);
        } else if (StringUtils.equals("cim_noticerelease", entityName)) {
            errorMsg = ResManager.loadKDString("该存款解活处理单的存款机构为结算中心，%s失败，请在内部通知存款解活处理列表进行操作。",
                    "DepositHelper_6", "tmc-cim-common", operateName);
        } else if (StringUtils.equals("cim_deposit_apply", entityName)) {
            // The application message names no operation, so operateName is not used for this
            // entity.
            errorMsg = ResManager.loadKDString("存款机构为结算中心的申请单不允许存款登记，请提交结算中心受理。",
                    "DepositHelper_7", "tmc-cim-common", new Object[0]);
        } else if (StringUtils.equals("cim_dptrevenue", entityName)) {
            errorMsg = ResManager.loadKDString("该存款收益单的存款机构为结算中心，%s失败，请在内部存款收益单列表进行操作。",
                    "DepositHelper_12", "tmc-cim-common", operateName);
        }
        return errorMsg;
    }

    /**
     * 利率类型为浮动时，存款利率取最后参考利率浮点值
     * @param bill 定期支取单，通知支取单
     */
    public static void setDepositRateWhenFloat(DynamicObject bill) {
        // finbillno is the deposit the release belongs to; without it the rate is left unchanged.
        DynamicObject depositBill = bill.getDynamicObject("finbillno");
        if(EmptyUtil.isEmpty(depositBill)){
            return;
        }
        // 当存款利率类型为浮动时，利率生成规则：参考利率+利率浮点，且赎回日=计息结束日
        String intertestType = depositBill.getString("interesttype");
        // 浮动利率，取最后的参考利率，
        if(StringUtils.equals(InterestTypeEnum.FLOAT.getValue(), intertestType)){
            // A floating deposit with no reference rate keeps its current rate.
            String referRateNumber = Optional.ofNullable(depositBill.getDynamicObject("referencerate")).map(r -> r.getString("number")).orElse("");
            if(EmptyUtil.isEmpty(referRateNumber)) {
                return;
            }
            // The reference-rate window runs from the deposit's interest date to the release's
            // redeem date.
            Date intStartDate = depositBill.getDate("intdate");
            Date redeemDate = bill.getDate("redeemdate");
            // If no rate values fall in that window, the reference-rate exception is thrown.
            Map<Date, BigDecimal> rateDateVal = MarketDataServiceHelper.referRate(referRateNumber, intStartDate,redeemDate);
            if(CollectionUtils.isEmpty(rateDateVal)){
                throw refferRateNotExistException();
            }
            // The float point is divided by 100 to six places, then negated for the subtract sign.
            String rateSign = depositBill.getString("ratesign");
            BigDecimal rateFloatPoint = depositBill.getBigDecimal("ratefloatpoint");
            // For example, a float point of 50 becomes 0.500000.
            BigDecimal rateFloat = rateFloatPoint.divide(new BigDecimal("100"), 6, RoundingMode.HALF_UP);
            if(RateSignEnum.SUBTRACT.getValue().equals(rateSign)){
                rateFloat = rateFloat.negate();
            }
            // 因为是按照生效日递增排序，所以取最后的即可
            BigDecimal rate = ((TreeMap<Date, BigDecimal>) rateDateVal).lastEntry().getValue();
            // For example, a last reference rate of 3.45 with a float point of 50 gives 3.95, or
            // 2.95 with the subtract sign.
            bill.set("interestrate", rate.add(rateFloat));
        }
    }

    /**
     * 填充存款支取建议单，本金金额、应收会计金额、预计应收金额、本息金额、复投利息金额、收益计算明细
     * @param releaseBill
     */
    public static void setReleaseBillValue(DynamicObject releaseBill) {
        // Fills the release's predicted interest, realised interest, principal-plus-interest
        // total, redeposit amount and detail rows from one interest calculation. The calculation
        // runs with isHuge false.
        BigDecimal releaseAmt = releaseBill.getBigDecimal("amount");
        // 预计应收金额 = 计息
        IntBillInfo intBillInfo = calcDepositBillInt(releaseBill, false);
        // 收益计算明细
        addRevenueCalDetailEntry(releaseBill.getDynamicObjectCollection("entrys"), intBillInfo.getDetails());
        // 取币种精度控制计算生成的结果
        BigDecimal rateAmt = intBillInfo.getAmount().setScale(releaseBill.getDynamicObject("currency").getInt("amtprecision"), RoundingMode.HALF_UP);
        // The realised interest starts equal to the predicted interest and can be overwritten
        // later.
        releaseBill.set("predictinstamt", rateAmt);
        // 实际应收金额默认等于预计应收金额
        releaseBill.set("realrevenue", rateAmt);
        // 本息金额 = 本金金额 + 预计应收金额
        releaseBill.set("totalamount", releaseAmt.add(rateAmt));
        // 复投金额：复投本金+复投利息，如果只有复投本金，则复投金额 = 本金金额
        BigDecimal redepositAmt = releaseAmt;
        // Only the principal-plus-interest redeposit type uses the full total. Every other value,
        // including none, redeposits the principal. For example, a principal of 1000 with interest
        // of 12.50 gives 1012.50 or 1000.
        if(StringUtils.equals(ExpireRedepositTypeEnum.PRINCIPALINTREDEPOSIT.getValue(), releaseBill.getString("expireredeposit"))){
            redepositAmt = releaseBill.getBigDecimal("totalamount");
        }
        // Unlike setRedepositAmount, this method never sets zero: types other than principal plus
        // interest fall back to the principal.
        releaseBill.set("redepositamount", redepositAmt);
    }

    /**
     * 移除银行状态、提交时间、存款机构等过滤字段
     * @param args
     */
    public static void removeSpareFilter(FilterContainerInitArgs args, String billFormId){
        // The common filter list returned by args is edited in place.
        List<FilterColumn> commonFilterColumns = args.getCommonFilterColumns();
        List<String> removeFeilds = new ArrayList<>(4);
        removeFeilds.add("bebankstatus");
        removeFeilds.add("submittime");
        // Forms whose id starts with ifm keep the institution-name common filter.
        if (!billFormId.startsWith("ifm")) {
            removeFeilds.add("finorginfo.name");
        }
        // Bank status and submit time are removed from every form's common filters.
        commonFilterColumns.removeIf(v -> removeFeilds.contains(v.getFieldName()));
        // The institution-name fast filter is removed for every form, including ifm ones.
        args.getFastFilterColumns().removeIf(v -> StringUtils.equalsAny(v.getFieldName(), "finorginfo.name"));
    }

    /**
     * 设置存款单默认值
     * @param depositBill
     */
    public static void setDepositBillValues(DynamicObject depositBill) {
        // A newly set-up deposit has nothing redeemed, so the surplus starts equal to the amount.
        depositBill.set("surplusamount", depositBill.getBigDecimal("amount"));

        // Both dates are normalised through DateUtils.truncateDate before saving, so later
        // comparisons use the stored values.
        Date startDate = DateUtils.truncateDate(depositBill.getDate("intdate"));
        depositBill.set("intdate", startDate);
        Date endDate = DateUtils.truncateDate(depositBill.getDate("expiredate"));
        depositBill.set("expiredate", endDate);
        // The bill type is derived last, because it reads the institution and the investment
        // variety.
        setDepositBillType(depositBill);
    }

    /**
     * 校验存款赎回单是否已经生成转存申请单。
     * @param depositBillNo
     * @return
     */
    public static boolean isExistsRedepositBill(String depositBillNo) {
        // Only deposits that are not audited count, so an audited redeposit does not block
        // creating another one.
        QFilter qFilter = new QFilter("billstatus", "!=", BillStatusEnum.AUDIT.getValue());
        qFilter.and(new QFilter("srcdepositno", "=", depositBillNo));
        // A match is any cim_deposit whose srcdepositno equals the given number.
        return QueryServiceHelper.exists("cim_deposit", new QFilter[]{qFilter});
    }

    /**
     * Returns an entry for every requested number: true when an unaudited cim_deposit names it as
     * its source, otherwise false.
     */
    public static Map<String, Boolean> isExistsRedepositBill(List<String> depositBillNos){
        QFilter qFilter = new QFilter("billstatus", "!=", BillStatusEnum.AUDIT.getValue());
        qFilter.and(new QFilter("srcdepositno", "in", depositBillNos));
        DynamicObjectCollection deposits = QueryServiceHelper.query("cim_deposit", "srcdepositno", new QFilter[]{qFilter});
        // Collectors.toMap has no merge function here, so two unaudited deposits with the same
        // srcdepositno make it throw IllegalStateException.
        Map<String, Boolean> map = deposits.stream().collect(Collectors.toMap(
                d ->d.getString("srcdepositno"), d -> Boolean.TRUE));
        // Requested numbers with no match are filled in as false.
        depositBillNos.forEach(d -> map.putIfAbsent(d, Boolean.FALSE));
        return map;
    }

    /**
     * 判断存款单是否已生成支取建议单
     * @param curEntity 本次操作获取的单据标识
     * @param billIds 本次操作获取的单据ID
     * @param targetEntity 本次操作获取单据与支取建议单关联的BOTP映射
     * @return
     */
    public static Map<Long, Boolean> isExistsReleaseBill(String curEntity, List<Long> billIds, String targetEntity) {
        // Returns an entry for every requested id.
        Map<Long, Boolean> map = new HashMap<>(billIds.size());
        Map<String, QFilter> filterMap = new HashMap<>(1);
        // Only target bills that are not audited count as existing releases.
        filterMap.put(targetEntity, new QFilter("billstatus", "!=", BillStatusEnum.AUDIT.getValue()));
        // The BOTP lookup returns, per source id, the target bill numbers grouped by entity.
        Map<Long, Map<String, List<String>>> targetBillNoMap = TmcBotpHelper.getTargetBillNoMap(curEntity, billIds, null, Collections.singleton(targetEntity), filterMap);
        for (Map.Entry<Long, Map<String, List<String>>> entry : targetBillNoMap.entrySet()) {
            map.put(entry.getKey(), EmptyUtil.isNoEmpty(entry.getValue()));
        }
        // Ids the lookup did not return are filled in as false.
        billIds.forEach(d -> map.putIfAbsent(d, Boolean.FALSE));
        return map;
    }

    /**
     * 判断存款单是否已生成支取建议单
     * @param curEntity 本次操作获取的单据标识
     * @param curPkId 本次操作获取的单据ID
     * @param targetEntity 本次操作获取单据与支取建议单关联的BOTP映射
     * @return
     */
    public static boolean isExistsReleaseBill(String curEntity, Long curPkId, String targetEntity) {
        // The id is always present in the map, because the batch form fills missing ids with
        // false.
        return isExistsReleaseBill(curEntity, Collections.singletonList(curPkId), targetEntity).get(curPkId);
    }

    /**
     * 依据本次操作单据标识，获取单据与支取建议单关联的BOTP映射
     * @param curEntity 本次操作单据
     * @return
     */
    public static String getTargetEntity(String curEntity) {
        // Maps a deposit entity to its release entity.
        String targetEntity = "";
        switch (curEntity) {
            case "cim_deposit":
                targetEntity = "cim_release";
                break;
            case "ifm_deposit":
                targetEntity = "ifm_release";
                break;
            case "cim_noticedeposit":
                targetEntity = "cim_noticerelease";
                break;
            case "ifm_notice_deposit":
                targetEntity = "ifm_notice_release";
                break;
            // Any unknown entity falls back to the fixed cim release.
            default:
                targetEntity = "cim_release";
                break;
        }
        return targetEntity;
    }

    /**
     * 依据本次操作单据标识，获取支取建议单关联的存款单BOTP映射
     * @param releaseEntity 本次操作单据
     * @return
     */
    public static String getUpstreamEntity(String releaseEntity) {
        // The reverse of getTargetEntity: it maps a release entity to its deposit entity.
        String upstreamEntity;
        switch (releaseEntity) {
            case "cim_release":
                upstreamEntity = "cim_deposit";
                break;
            case "cim_noticerelease":
                upstreamEntity = "cim_noticedeposit";
                break;
            case "ifm_release":
                upstreamEntity = "ifm_deposit";
                break;
            case "ifm_notice_release":
                upstreamEntity = "ifm_notice_deposit";
                break;
            // Any unknown release entity falls back to cim_deposit.
            default:
                upstreamEntity = "cim_deposit";
                break;
        }
        return upstreamEntity;
    }

    /**
     * 判断当前操作存款单是否已生成存款支取建议单。
     * 比如当前操作单据标识：定期存款登记
     * @param depositBills 存款单
     * @return
     */
    public static Map<Long, Boolean> isExistsReleaseBill(List<DynamicObject> depositBills) {
        // Checks, for deposits created by a redeposit, whether their source deposit has an
        // unaudited release. Every bill starts as false.
        Map<Long, Boolean> map = new HashMap<>(depositBills.size());
        depositBills.forEach(d -> map.putIfAbsent(d.getLong("id"), Boolean.FALSE));
        // Only bills with a source deposit number can be true. An empty list returns here, before
        // depositBills.get(0) is reached.
        List<DynamicObject> deposits = depositBills.stream().filter(
                d -> EmptyUtil.isNoEmpty(d.getString("srcdepositno"))).collect(Collectors.toList());
        if(EmptyUtil.isEmpty(deposits)){
            return map;
        }
        // 按来源存款单号建立映射
        Map<String, DynamicObject> depositMap = deposits.stream().collect(Collectors.toMap(d -> d.getString("srcdepositno"), d -> d, (d1, d2) -> d1));
        // Source deposits are looked up by bill number in the entity of the first bill, so the
        // list must hold one entity type. Duplicate source numbers keep the first bill, so only
        // that bill can be marked true.
        String curEntity = depositBills.get(0).getDataEntityType().getName();
        // 获取存款信息
        DynamicObjectCollection srcBills = QueryServiceHelper.query(curEntity, "id,billno", new QFilter("billno", "in", depositMap.keySet()).toArray());
        // Source numbers that match no stored bill leave their deposits false.
        if (EmptyUtil.isEmpty(srcBills)) {
            return map;
        }
        // An id-to-number map lets a source id found in the release lookup be traced back to the
        // deposit that referenced it.
        Map<Long, String> srcBillNoMap = srcBills.stream().collect(Collectors.toMap(d -> d.getLong("id"), d -> d.getString("billno")));
        // 获取该BOTP关系，并过滤支取建议单是未审核单据
        String targetEntity = getTargetEntity(curEntity);
        List<Long> srcBillIds = srcBills.stream().map(d -> d.getLong("id")).collect(Collectors.toList());
        // For example, if bill B has srcdepositno A, A is stored with id 10, and id 10 has an
        // unaudited release, then B's own id becomes true.
        Map<Long, Boolean> existMap = isExistsReleaseBill(curEntity, srcBillIds, targetEntity);
        for (Map.Entry<Long, Boolean> entry : existMap.entrySet()) {
            if (!entry.getValue()) {
                continue;
            }
            // A null result here means no bill in the list referenced that source number.
            DynamicObject depositBill = depositMap.get(srcBillNoMap.get(entry.getKey()));
            if(depositBill != null){
                map.put(depositBill.getLong("id"), Boolean.TRUE);
            }
        }
        return map;
    }

    /**
     * depositBill must carry an id, which is the key read from the result map.
     */
    public static boolean isExistsReleaseBill(DynamicObject depositBill) {
        return isExistsReleaseBill(Collections.singletonList(depositBill)).get(depositBill.getLong("id"));
    }

    /**
     * 转存生成的单据，更新来源协定存款单的状态
     * @param dataEntities
     * @param status
     */
    public static void updateSrcAgreeDepositBill(DynamicObject[] dataEntities, String status) {
        // Only bills generated by a redeposit are considered. Their srcdepositno is matched
        // against bill numbers of cim_agreement_deposit.
        List<String> srcBillList = Arrays.stream(dataEntities)
                .filter(r -> r.getBoolean("isredepositgenerate"))
                .map(r -> r.getString("srcdepositno"))
                .collect(Collectors.toList());
        if (EmptyUtil.isNoEmpty(srcBillList)) {
            QFilter qFilter = new QFilter("billno", "in", srcBillList);
            // Only the status field is loaded, and update writes it back on each matched agreement
            // deposit.
            DynamicObject[] srcBills = TmcDataServiceHelper.load("cim_agreement_deposit", "status", new QFilter[]{qFilter});
            for (DynamicObject srcBill : srcBills) {
                srcBill.set("status", status);
            }
            // Number of agreement deposits updated follows the matched numbers, not the input
            // count; unmatched numbers are ignored.
            SaveServiceHelper.update(srcBills);
        }
    }

    /**
     * 更新源存款申请单状态：审核时为已处理，否则为处理中
     * @param dataEntities
     */
    public static void updateSrcDepositApply(DynamicObject[] dataEntities, boolean isAudit) {
        // 有源申请单且非转存生成的存款单
        List<Object> srcBillIds = Arrays.stream(dataEntities)
                .filter(r -> EmptyUtil.isNoEmpty(r.getDynamicObject("apply")))
                .filter(r -> !r.getBoolean("isredepositgenerate"))
                .map(r -> r.getDynamicObject("apply"))
                .map(DataEntityBase::getPkValue)
                .collect(Collectors.toList());
        // Bills without an application, or generated by a redeposit, leave no ids, and the method
        // returns without a query.
        if (EmptyUtil.isEmpty(srcBillIds)) {
            return;
        }
        // Only applystatus is loaded, so update writes only that field.
        QFilter qFilter = new QFilter("id", "in", srcBillIds);
        DynamicObject[] srcBills = TmcDataServiceHelper.load("cim_deposit_apply",
                "applystatus", new QFilter[]{qFilter});
        if (EmptyUtil.isEmpty(srcBills)) {
            return;
        }
        for (DynamicObject srcBill : srcBills) {
            // Audit sets handled and anything else sets handling. Unlike
            // writeBackApplyByDepoitApply, no partial status is derived from amounts.
            srcBill.set("applystatus", isAudit ? DepositApplyStatusEnum.HANDLED.getValue() : DepositApplyStatusEnum.HANDING.getValue());
        }
        SaveServiceHelper.update(srcBills);

    }

    /**
     * 判断存款单的转存单号是否已经重复
     * @param deposits 本次交易单据
     * @return key：本次交易单据ID，value为校验结果
     */
    public static Map<Long, Boolean> validateRedeposit(List<DynamicObject> deposits) {
        // The returned map lists only bills that fail, with false. A bill that is missing from the
        // map passes.
        if (EmptyUtil.isEmpty(deposits)) {
            return Collections.emptyMap();
        }
        // Bills without a source deposit number are never checked.
        Set<String> srcDepositNos = deposits.stream()
                .filter(d -> EmptyUtil.isNoEmpty(d.getString("srcdepositno")))
                .map(d -> d.getString("srcdepositno")).collect(Collectors.toSet());
        if (EmptyUtil.isEmpty(srcDepositNos)) {
            return Collections.emptyMap();
        }
        // Queries the entity of the first bill for every stored bill that shares one of the source
        // numbers.
        DynamicObjectCollection depositColl = QueryServiceHelper.query(deposits.get(0).getDataEntityType().getName(), "id,srcdepositno",
                new QFilter("srcdepositno", "in", srcDepositNos).toArray());
        if (EmptyUtil.isEmpty(depositColl)) {
            return Collections.emptyMap();
        }
        // Every early return above gives an immutable empty map; only this map can be modified by
        // the caller.
        Map<Long, Boolean> map = new HashMap<>(deposits.size());
        // Groups stored bill ids by source number.
        Map<String, Set<Long>> srcDepositNoMap = depositColl.stream()
                .collect(Collectors.groupingBy(d -> d.getString("srcdepositno"), Collectors.mapping(d -> d.getLong("id"), Collectors.toSet())));
        for (DynamicObject deposit : deposits) {
            long depositId = deposit.getLong("id");

            Set<Long> depositIds = srcDepositNoMap.get(deposit.getString("srcdepositno"));
            // A bill fails when more than one stored bill uses its source number, or when the only
            // stored user is another bill. For example, for bill 5 with source X, a stored set of
            // {5} passes, while {5,7} or {7} fails.
            if (EmptyUtil.isNoEmpty(depositIds) && (depositIds.size() > 1 || !depositIds.contains(depositId))) {
                map.put(depositId, Boolean.FALSE);
            }
        }
        return map;
    }

    /**
     * A null bill or a bill without a source number passes.
     */
    public static boolean validateRedeposit(DynamicObject deposit) {
        if (EmptyUtil.isEmpty(deposit)) {
            return true;
        }
        String srcDepositNo = deposit.getString("srcdepositno");
        if (EmptyUtil.isEmpty(srcDepositNo)) {
            return true;
        }
        String entityName = deposit.getDataEntityType().getName();
        // Passes when no other bill of the same entity, whatever its status, uses the same source
        // number.
        return !TmcDataServiceHelper.exists(entityName, new QFilter[]{
                new QFilter("srcdepositno", "=", srcDepositNo),
                new QFilter("id", "!=", deposit.getPkValue())});
    }

    /**
     * 自动转存，根据提前通知天数计算转存日期
     * @param depositBill
     * @return  一天就 +1天，七天就+7天
     */
    public static Date getAutoReDepositDate(DynamicObject depositBill) {
        // The redeposit date counts from the interest date by the notice period.
        String preNoticeDay = depositBill.getString("prenoticeday");
        Date intDate = depositBill.getDate("intdate");
        if(null == intDate){
            return null;
        }
        // A one-day notice adds one day and a seven-day notice adds seven. Any other value, or no
        // value, gives null, as does a missing interest date.
        if (PreNoticeDayEnum.isOneDay(preNoticeDay)) {
            return DateUtils.getNextDay(intDate, 1);
        } else if(PreNoticeDayEnum.isSevenDay(preNoticeDay)){
            return DateUtils.getNextDay(intDate, 7);
        } else {
            return null;
        }
    }

    /**
     * Null bills and bills without an investment variety are not notice deposits.
     */
    public static boolean isNoticeDeposit(DynamicObject depositBill) {
        if(null == depositBill){
            return false;
        }
        DynamicObject investVarieties = depositBill.getDynamicObject("investvarieties");
        if(null == investVarieties){
            return false;
        }
        // The variety is reloaded from cache by its own entity type, so investtype is read even
        // when the reference does not carry it.
        investVarieties = TmcDataServiceHelper.loadSingleFromCache(investVarieties.getPkValue(),
                investVarieties.getDynamicObjectType().getName());
        return StringUtils.equals(investVarieties.getString("investtype"), InvestTypeEnum.notice.getValue());
    }

    /**
     * 写回存款申请单金额、状态
     * @param depositBills 本次操作保存的存款单集合
     * @param unAudit true,代表反审核操作，申请单状态设置为处理中
     */
    public static void writeBackDepositApply(DynamicObject[] depositBills, boolean unAudit) {
        // Redeposit-type applications are handled first and only get their status. Deposit-type
        // applications then also get amount totals; the split is made on the application's
        // applytype.
        if(EmptyUtil.isEmpty(depositBills)){
            return;
        }
        // 处理转存场景, 当前单据是转存生成的
        dealRedepositScene(depositBills, unAudit);

        //处理存款场景
        writeBackApplyByDepoitApply(depositBills, unAudit);

    }

    /**
     * 处理存款场景
     * @param depositBills
     * @param unAudit
     */
    private static void writeBackApplyByDepoitApply(DynamicObject[] depositBills, boolean unAudit) {
        // 本次提交单据生成的存款申请单id集合，用于回写存款申请单累计存款金额字段
        Set<Long> applyIdSet = Arrays.stream(depositBills).filter(r -> EmptyUtil.isNoEmpty(r.getDynamicObject("apply")))
                .map(r -> r.getDynamicObject("apply"))
                .filter(r -> DepositApplyTypeEnum.isDeposit(r.getString("applytype")))
                .map(r -> r.getLong("id")).collect(Collectors.toSet());

        // Only applications of the deposit type are gathered, and applytype must be loaded on the
        // referenced application.
        if (EmptyUtil.isEmpty(applyIdSet)) {
            //存款申请单为空，直接跳出
            return;
        }

        // 查询已审核的存款单，获取每个存款申请单的累计已审核存款金额
        QFilter qFilter = new QFilter("apply", "in", applyIdSet);
        // The totals sum only audited cim_deposit bills per application, as stored in the database
        // at call time.
        qFilter.and(new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue()));
        // 已审核的存款单
        DynamicObjectCollection existDepositCols = QueryServiceHelper.query("cim_deposit",
                "apply,amount", new QFilter[]{qFilter}, "");
        // 每个存款申请单的累计已审核存款金额
        Map<Long, BigDecimal> apply2AmtMap = existDepositCols.stream().collect(Collectors.groupingBy(r -> r.getLong("apply"),
                Collectors.mapping(r -> r.getBigDecimal("amount"), Collectors.reducing(BigDecimal.ZERO, BigDecimal::add))));
        // Applications with no audited deposit are missing from this map and default to zero
        // below.
        LOG.info("查询到已审核的存款单apply2AmtMap：{}", apply2AmtMap);
        // 查询本次操作涉及到的存款申请单
        DynamicObject[] applyArr = TmcDataServiceHelper.load("cim_deposit_apply",
                "id,applystatus,lastamount,addamount,amount",
                new QFilter[]{new QFilter("id", "in", applyIdSet)});
        // A load that finds none of the applications changes nothing.
        if (EmptyUtil.isEmpty(applyArr)) {
            return;
        }

        // 回写：存款申请单已申请存款金额、未申请存款金额、存款申请单状态[根据汇总的已存存款金额与申请金额判断申请状态]
        for (DynamicObject depositApply : applyArr) {
            // The status is first set from the operation: unAudit gives handling, otherwise
            // handled.
            depositApply.set("applystatus", unAudit ? DepositApplyStatusEnum.HANDING.getValue() : DepositApplyStatusEnum.HANDLED.getValue());
            // The total is looked up by the application's id; an application with no audited
            // deposits uses zero.
            BigDecimal totalDepositAmt = apply2AmtMap.getOrDefault(depositApply.getLong("id"), BigDecimal.ZERO);
            LOG.info("当前存款单id={}的累计已申请金额为{}", depositApply.getLong("id"), totalDepositAmt);
            BigDecimal applyAmount = depositApply.getBigDecimal("amount");
            // A total strictly between zero and the applied amount overrides the status with
            // partially handled. For example, an application of 100 with 40 audited gives
            // partially handled, an added amount of 40 and a remaining amount of 60.
            if (totalDepositAmt.compareTo(applyAmount) < 0 && totalDepositAmt.compareTo(BigDecimal.ZERO) > 0) {
                depositApply.set("applystatus", DepositApplyStatusEnum.PARTHANDLED.getValue());
            }
            // The applied total and the remaining amount are written for every application,
            // whatever the status.
            depositApply.set("addamount", totalDepositAmt);
            // 未申请金额=申请金额-已审核存款累计金额
            depositApply.set("lastamount", applyAmount.subtract(totalDepositAmt));
        }
        // update writes only the fields loaded above.
        SaveServiceHelper.update(applyArr);
    }

    /**
     * 处理转存场景
     * @param depositBills
     */
    private static void dealRedepositScene(DynamicObject[] depositBills, boolean unAudit) {
        // 本次提交单据关联的转存申请单id集合
        Set<Long> applyIdSet = Arrays.stream(depositBills).filter(r -> EmptyUtil.isNoEmpty(r.getDynamicObject("apply")))
                .map(r -> r.getDynamicObject("apply"))
                .filter(r -> DepositApplyTypeEnum.isSubsist(r.getString("applytype")))
                .map(r -> r.getLong("id")).collect(Collectors.toSet());

        // Only applications of the redeposit type are handled here.
        if (EmptyUtil.isEmpty(applyIdSet)) {
            //存款申请单为空，直接跳出
            return;
        }

        // 查询本次操作涉及到的存款申请单
        DynamicObject[] applyArr = TmcDataServiceHelper.load("cim_deposit_apply",
                "applystatus",
                new QFilter[]{new QFilter("id", "in", applyIdSet)});
        if (EmptyUtil.isEmpty(applyArr)) {
            return;
        }

        // 回写：存款申请单状态
        for (DynamicObject apply : applyArr) {
            // Status only: no amounts are tracked for redeposit applications.
            apply.set("applystatus", unAudit ? DepositApplyStatusEnum.HANDING.getValue() : DepositApplyStatusEnum.HANDLED.getValue());
        }
        SaveServiceHelper.update(applyArr);
    }

    /**
     * 根据存款单计算结果获得的利息相关信息，设置到收益单上
     * @param revenueBill
     * @param intBillInfo
     */
    public static void setRevenueEntry(DynamicObject revenueBill, IntBillInfo intBillInfo) {
        // A null calculation leaves the revenue bill untouched, header included.
        if(EmptyUtil.isEmpty(intBillInfo)){
            return;
        }
        revenueBill.set("prestartdate", intBillInfo.getBeginDate());
        revenueBill.set("prestenddate", intBillInfo.getEndDate());
        // Predicted and actual interest both start equal to the calculated amount; batch
        // revenueAudit later overwrites the actual amount.
        revenueBill.set("predictpreinstamt", intBillInfo.getAmount());
        revenueBill.set("actpreinstamt", intBillInfo.getAmount());
        List<IntBillDetailInfo> details = intBillInfo.getDetails();
        DynamicObjectCollection entrys = revenueBill.getDynamicObjectCollection("entrys");
        // Header fields are set before the entry is cleared, so an empty detail list still updates
        // the header but leaves no rows.
        entrys.clear();
        if(EmptyUtil.isEmpty(details)){
            return;
        }
        for(IntBillDetailInfo intDetail : details){
            DynamicObject newRow = entrys.addNew();
            newRow.set("inststartdate", intDetail.getBeginDate());
            newRow.set("instenddate", intDetail.getEndDate());
            newRow.set("instdays", intDetail.getDays());
            newRow.set("instprincipalamt", intDetail.getPrinciple());
            newRow.set("rate", intDetail.getRate());
            newRow.set("ratetrandays", intDetail.getBasisDay());
            newRow.set("instamt", intDetail.getAmount());
        }
    }

    /**
     * 重新计算存款跟收益金额，并回写存款单
     * @param depositBills
     * @return
     */
    public static void resetRevenueProjectEntry(List<DynamicObject> depositBills) {
        // The list form passes an empty operation key to the service.
        depositIntPlanService.resetRevenueProjectEntry(depositBills, "");
    }

    /**
     * 重新计算存款跟收益金额，并回写存款单
     * @return
     */
    public static void resetRevenueProjectEntry(DynamicObject depositBill) {
        depositIntPlanService.resetRevenueProjectEntry(depositBill);
    }

    /**
     * 重新计算存款跟收益金额，并回写存款单
     * @param depositBill
     * @param operateKey
     */
    public static void resetRevenueProjectEntry(DynamicObject depositBill, String operateKey) {
        depositIntPlanService.resetRevenueProjectEntry(depositBill, operateKey);
    }

    /**
     * Keys revenue bills to their source deposits. Every sourcebillid is loaded with the
     * cim_deposit entity type, and revenue bills that share a deposit share one loaded object.
     */
    public static Map<Long, DynamicObject> getDepositId2BillMap(DynamicObject[] dataEntity) {
        // Deposit ids come from sourcebillid on each bill.
        Object[] depositIds = Arrays.stream(dataEntity).map(r -> r.getLong("sourcebillid")).toArray();
        DynamicObject[] depositBills = TmcDataServiceHelper.load(depositIds, MetadataServiceHelper.getDataEntityType("cim_deposit"));
        // Collectors.toMap has no merge function, so it relies on the load returning each deposit
        // once.
        return Arrays.stream(depositBills).collect(Collectors.toMap(r -> r.getLong("id"), r -> r));
    }

    /**
     * Creates and submits one revenue bill for a batch row, then records the outcome on the row.
     * On success it returns the submitted bill's id. It returns null when the row's deposit is not
     * in the map or when creation or submit fails.
     */
    public static Object pushtoRevenueAndSubmit(DynamicObject row, Map<Long, DynamicObject> depositMap, Date revenueDate) {
        // The deposit is found by the row's loanbillid.
        DynamicObject depositBill = depositMap.get(row.getLong("loanbillid"));
        if(EmptyUtil.isEmpty(depositBill)){
            return null;
        }

        // The row's parent entity is the batch bill. Its name chooses between the cim and ifm
        // deposit and revenue entities.
        String batchBillName = row.getDynamicObjectType().getParent().getName();
        Pair<String, String> batchRevenuePair = getBatchRevenuePair(batchBillName, depositBill);
        // One option object is shared between push and submit, so the push variables set in
        // push2Revenue are still present when submit runs.
        OperateOption option = OperateOption.create();
        Object[] depositIds = new Object[]{depositBill.getLong("id")};
        OperationResult result = null;
        String entityName = batchRevenuePair.getRight();
        try {
            // 生成存款收益单
            push2Revenue(row, revenueDate, option, batchRevenuePair, depositIds);
            // 汇总、过滤生成的存款收益单
            QFilter qFilter = new QFilter("sourcebillid", "in", depositIds);
            // Only saved, not yet submitted, revenue bills of this deposit qualify.
            qFilter.and(new QFilter("billstatus", "=", BillStatusEnum.SAVE.getValue()));
            // Ordered by bizdate with a limit of one, so when the deposit already has saved
            // revenue bills, the earliest one is submitted.
            List<Object> intBillIds = QueryServiceHelper.queryPrimaryKeys(entityName, new QFilter[]{qFilter}, "bizdate", 1);
            // 给提交操作添加WF变量
            option.setVariableValue("WF", "TRUE");
            // 提交存款收益单，并添加WF变量
            result = TmcOperateServiceHelper.execOperate("submit", entityName, new Object[]{intBillIds.get(0)}, option, false);
        } catch (Exception e) {
            // Any exception from push, query or submit marks the row failed; the message is stored
            // and result stays null.
            row.set("status", "fail");
            String intComment = String.format(ResManager.loadKDString("存款收益单生成失败：%s。", "DepositHelper_10",
                    "tmc-cim-common", new Object[0]), e.getMessage());
            // The whole comment is capped: text over 255 characters is cut to its first 254.
            row.set("intcomment", intComment.length() > 255 ? intComment.substring(0, 254) : intComment);
        }
        // A null result means a failure was already recorded on the row.
        if(result == null){
            return null;
        }
        // The first successful primary key is taken as the revenue bill id.
        Object intBillId = result.getSuccessPkIds().toArray()[0];
        // 更新批量操作明细的单据状态为成功
        row.set("status", "success");
        row.set("intdetailnum", result.getBillNos().values().toArray()[0]);
        row.set("intbillid", intBillId);
        // The success comment uses the row's actual interest amount, not the bill's calculated
        // one.
        String intComment = buildIntComment(depositBill, row.getBigDecimal("actualinstamt"), revenueDate);
        row.set("intcomment", intComment);
        return intBillId;
    }

    /**
     * Audits the revenue bill created earlier for the row, found through the row's intbillid.
     * Returns true on success. Returns false when the deposit is not in the map or when load, edit
     * or audit throws.
     */
    public static boolean revenueAudit(DynamicObject row, Map<Long, DynamicObject> depositMap, Date revenueDate) {
        DynamicObject depositBill = depositMap.get(row.getLong("loanbillid"));
        if(EmptyUtil.isEmpty(depositBill)){
            return false;
        }

        String batchBillName = row.getDynamicObjectType().getParent().getName();
        Pair<String, String> batchRevenuePair = getBatchRevenuePair(batchBillName, depositBill);
        OperateOption option = OperateOption.create();
        String entityName = batchRevenuePair.getRight();
        // 审核存款收益单
        try {
            // The bill is reloaded so that the edit below applies to current data.
            DynamicObject revenueBill = TmcDataServiceHelper.loadSingle(row.getLong("intbillid"), entityName);
            // The row's actual interest replaces the bill's actual amount before the audit, so the
            // audit sees the figure entered in the batch.
            revenueBill.set("actpreinstamt", row.getBigDecimal("actualinstamt"));
            TmcOperateServiceHelper.execOperate("audit", entityName, new DynamicObject[]{revenueBill}, option, false);
            // 更新批量操作明细的单据状态为成功
            row.set("status", "success");
            String intComment = buildIntComment(depositBill, row.getBigDecimal("actualinstamt"), revenueDate);
            row.set("intcomment", intComment);
            return true;
        } catch (Exception e) {
            // Here only the exception message is capped at 254 characters, not the full comment
            // text.
            row.set("status",  "fail");
            row.set("intcomment", String.format(ResManager.loadKDString("存款收益单审核失败：%s。",
                    "DepositHelper_11", "tmc-cim-common", new Object[0]), e.getMessage().length() > 255 ? e.getMessage().substring(0, 254) : e.getMessage()));
            return false;
        }
    }

    /**
     * Pushes, submits and audits one revenue bill in one step. If the audit fails, the submit is
     * undone and the bill deleted, so no half-processed bill remains. Returns true only when the
     * audit succeeds.
     */
    public static boolean pushToRevenueAndAudit(DynamicObject row, Map<Long, DynamicObject> depositMap, Date revenueDate) {
        DynamicObject depositBill = depositMap.get(row.getLong("loanbillid"));
        if(EmptyUtil.isEmpty(depositBill)){
            return false;
        }
        String batchBillName = row.getDynamicObjectType().getParent().getName();
        Pair<String, String> batchRevenuePair = getBatchRevenuePair(batchBillName, depositBill);
        OperateOption option = OperateOption.create();
        // The deposit id is used as the push source and as the filter for finding the generated
        // bill.
        Object[] depositIds = new Object[]{depositBill.getLong("id")};
        OperationResult result = null;
        String entityName = batchRevenuePair.getRight();
        try {
            // 生成存款收益单
            push2Revenue(row, revenueDate, option, batchRevenuePair, depositIds);
            // 汇总、过滤生成的存款收益单
            QFilter qFilter = new QFilter("sourcebillid", "in", depositIds);
            qFilter.and(new QFilter("billstatus", "=", BillStatusEnum.SAVE.getValue()));
            // As in pushtoRevenueAndSubmit, the earliest saved bill by bizdate is submitted.
            List<Object> intBillIds = QueryServiceHelper.queryPrimaryKeys(entityName, new QFilter[]{qFilter}, "bizdate", 1);
            option.setVariableValue("WF", "TRUE");
            // 提交存款收益单
            result = TmcOperateServiceHelper.execOperate("submit", entityName, new Object[]{intBillIds.get(0)}, option);
        } catch (Exception e) {
            row.set("status",  "fail");
            row.set("intcomment", String.format(ResManager.loadKDString("存款收益单生成失败：%s。",
                    "DepositHelper_10", "tmc-cim-common", new Object[0]), e.getMessage().length() > 255 ? e.getMessage().substring(0, 254) : e.getMessage()));
        }
        if(result == null){
            return false;
        }
        // Reached only when submit returned a result.
        Object intBillId = result.getSuccessPkIds().toArray()[0];
        // 审核存款收益单
        try {
            // Audit reuses the same option, which still carries the push variables and WF.
            TmcOperateServiceHelper.execOperate("audit", entityName, new Object[]{intBillId}, option);
            // 更新批量操作明细的单据状态为成功
            row.set("status", "success");
            row.set("intdetailnum", result.getBillNos().values().toArray()[0]);
            row.set("intbillid", intBillId);
            String intComment = buildIntComment(depositBill, row.getBigDecimal("actualinstamt"), revenueDate);
            row.set("intcomment", intComment);
            return true;
        } catch (Exception e) {
            // 删除存款收益单
            TmcOperateServiceHelper.execOperate("unsubmit", entityName, new Object[]{intBillId}, option);
            // Undo runs unsubmit then delete; an exception from either is not caught here and
            // leaves this method.
            TmcOperateServiceHelper.execOperate("delete", entityName, new Object[]{intBillId}, option);
            // 更新批量操作明细的单据状态为失败
            row.set("status",  "fail");
            row.set("intcomment", String.format(ResManager.loadKDString("存款收益单审核失败：%s。",
                    "DepositHelper_11", "tmc-cim-common", new Object[0]), e.getMessage().length() > 255 ? e.getMessage().substring(0, 254) : e.getMessage()));
            return false;
        }
    }

    /**
     * Builds the conversion parameters and runs push2revenue on the deposit entity from the pair's
     * left side. The option is modified in place, and the callers reuse it afterwards.
     */
    private static void push2Revenue(DynamicObject row, Date revenueDate, OperateOption option, Pair<String, String> batchRevenuePair, Object[] depositIds) {
        // 设置推单参数
        RevenueConvertParam.SourceParam sourceParam = new RevenueConvertParam.SourceParam((Long) depositIds[0]);
        // Dates go as yyyy-MM-dd text and the amount as BigDecimal text; the row's start date and
        // actualinstamt must be non-null.
        sourceParam.addOption("intdetail_tag", row.getString("intdetail_tag"))
                .addOption("startdate", DateUtils.formatString(row.getDate("startdate"), "yyyy-MM-dd"))
                .addOption("actualinstamt", row.getBigDecimal("actualinstamt").toString())
                .addOption("revenuedate", DateUtils.formatString(revenueDate, "yyyy-MM-dd"));
        // The fromBatch marker is set both in the parameter object and as an option variable.
        RevenueConvertParam convertParam = new RevenueConvertParam("fromBatch");
        convertParam.addParam(sourceParam);
        // The parameters travel as JSON in an option variable.
        option.setVariableValue("const_operate_var", "fromBatch");
        option.setVariableValue("const_operate_params", SerializationUtils.toJsonString(convertParam));
        // depositIds must hold exactly one Long, because the source parameter above was built from
        // element 0.
        TmcOperateServiceHelper.execOperate("push2revenue", batchRevenuePair.getLeft(), depositIds, option, true);
    }

    /**
     * 计算存款收益单实际年化收益率（%），按各明细行本金加权汇总
     * @param revenueAmt 实际收益金额
     */
    public static BigDecimal calcRealRate(DynamicObjectCollection rows, BigDecimal revenueAmt) {
        // Computes the actual annualised rate in percent. The plan's rate is scaled by the ratio
        // of actual to planned interest, and each row is weighted by its principal share.
        BigDecimal totalPlanAmt = BigDecimal.ZERO;
        BigDecimal totalFinAmt = BigDecimal.ZERO;
        // The first pass totals planned interest and principal across all rows.
        for (DynamicObject row : rows) {
            totalPlanAmt = totalPlanAmt.add(row.getBigDecimal("instamt"));
            totalFinAmt = totalFinAmt.add(row.getBigDecimal("instprincipalamt"));
        }
        List<BigDecimal> realRateList = new ArrayList<>(rows.size());
        for (DynamicObject row : rows) {
            // The per-row divisor is principal times days times total planned interest. Zero in
            // any of these makes the whole result zero.
            BigDecimal dividedAmt = row.getBigDecimal("instprincipalamt").multiply(new BigDecimal(row.getInt("instdays"))).multiply(totalPlanAmt);
            // An early return of zero applies to the whole calculation, not just this row.
            if(EmptyUtil.isEmpty(dividedAmt)){
               return BigDecimal.ZERO;
            }
            // Per row, the rate equals actual revenue times row interest times basis days, divided
            // by the divisor, to 10 places. For example, with one row of principal 1000, 360 days,
            // basis 360 and planned interest 30, an actual revenue of 36 gives 0.036.
            BigDecimal realRatePerRow = revenueAmt.multiply(row.getBigDecimal("instamt")).multiply(new BigDecimal(row.getInt("ratetrandays")))
                    .divide(dividedAmt, 10, RoundingMode.HALF_UP);
            // 按本金占比折算该行的实际收益率
            BigDecimal perRate = realRatePerRow.multiply(row.getBigDecimal("instprincipalamt")).multiply(new BigDecimal("100"))
                    .divide(totalFinAmt, 10, RoundingMode.HALF_UP);
            realRateList.add(perRate);
        }
        // Continuing the example, 0.036 × 1000 × 100 / 1000 = 3.6, so the result is 3.6 percent.
        // An empty row set sums to zero.
        BigDecimal realRate = realRateList.stream().reduce((a, b) -> a.add(b)).orElse(BigDecimal.ZERO);
        // Results above RATE_MAX throw instead of being returned.
        validateIntMaxValue(realRate);
        return realRate;
    }

    /**
     * The value is logged before the exception so the offending figure is recorded.
     */
    private static void validateIntMaxValue(BigDecimal amount) {
        if(amount.compareTo(RATE_MAX)>0){
            LOG.info("实际收益率值:{}", amount);
            throw new KDBizException(ResManager.loadKDString("实际收益率值过大，请检查。", "RevenueCalcHelper_1", "tmc-cim-common", new Object[0]));
        }
    }

    /**
     * 用于收益单是否需要确认时，判断存款是否与结算中心有关
     * 存款机构为结算中心的单据，其生成的存款收益单需要为已确认状态
     * @param revenueBill
     * @return
     */
    public static boolean isNeedConfirm(DynamicObject revenueBill){
        // Only cim revenue bills can need confirmation, and only when their institution passes
        // isSettleBill.
        String entityName = revenueBill.getDataEntityType().getName();
        return StringUtils.equals(entityName, "cim_dptrevenue") && isSettleBill(revenueBill);
    }

    /**
     * 回写存款单收益字段
     */
    public static void writeBackDptRevAmt(List<DynamicObject> revenueBills, String operateKey){
        // Adds or subtracts each revenue bill's actual interest to its deposit's total. It adjusts
        // the settled status, optionally rebuilds the revenue plan, and saves all touched deposits
        // in one call.
        if(EmptyUtil.isEmpty(revenueBills)){
            return;
        }
        // Deposits are loaded once up front. Several revenue bills of one deposit update the same
        // object, so their amounts accumulate before the save.
        Map<Long, DynamicObject> depositId2BillMap = getDepositId2BillMap(revenueBills.toArray(new DynamicObject[0]));
        // Sized by revenue count, this set gathers each touched deposit for the single save at the
        // end.
        Set<DynamicObject> depositList = new HashSet<>(revenueBills.size());
        for(DynamicObject revenue : revenueBills){
            // 按项目名称判断是否需要重置项目计划
            String revenueSort = revenue.getString("revenuesort");
            // Each revenue's sourcebillid must match a loaded deposit.
            DynamicObject depositBill = depositId2BillMap.get(revenue.getLong("sourcebillid"));
            // Whether the plan is rebuilt depends on the revenue's sort; the plan rebuild runs
            // before the total is changed.
            if(RevenueSortEnum.isNeedResetProjectEntry(revenueSort)){
                resetRevenueProjectEntry(depositBill, operateKey);
            }
            // The total is always computed by adding first and replaced only for substract. Any
            // key other than substract adds, and any key other than add takes the reversal branch
            // below.
            BigDecimal totalAmt = depositBill.getBigDecimal("totalamount").add(revenue.getBigDecimal("actpreinstamt"));
            if(StringUtils.equals(operateKey, "substract")){
                totalAmt = depositBill.getBigDecimal("totalamount").subtract(revenue.getBigDecimal("actpreinstamt"));
            }

            depositBill.set("totalamount", totalAmt);
            // Adding revenue to a no-revenue deposit settles it, using the revenue's business date
            // as the clear date.
            if(StringUtils.equals(operateKey, "add")){
                // 无收益存款单收益到账后转已清算
                if(FinServiceStatusEnum.isSubscribeNorevenue(depositBill.getString("bizstatus"))){
                    depositBill.set("bizstatus", FinServiceStatusEnum.subscribe_end.getValue());
                    depositBill.set("cleardate", revenue.getDate("bizdate"));
                }
            } else {
                // 剩余金额为空时，恢复为无收益状态
                if(EmptyUtil.isEmpty(depositBill.getBigDecimal("surplusamount"))){
                    // Reversing returns a deposit with an empty surplus to no-revenue and clears
                    // its clear date.
                    depositBill.set("bizstatus", FinServiceStatusEnum.subscribe_norevenue.getValue());
                    depositBill.set("cleardate", null);
                }
            }
            depositList.add(depositBill);
        }

        // A single save covers every touched deposit.
        if(EmptyUtil.isNoEmpty(depositList)){
            SaveServiceHelper.save(depositList.toArray(new DynamicObject[0]));
        }
    }

    /**
     * 当前登陆用户有权限的授权组织
     * @param appId
     * @param formId
     * @return
     */
    public static Set<Long> getRevPlanAuthedOrgIds(String appId, String formId){
        // Returns the union of the org ids the current user may use for fixed and for notice
        // deposits.
        Set<Long> orgSet = new HashSet<>(16);
        long userId = RequestContext.get().getCurrUserId();
        // Forms whose id starts with cim_ check the cim entities; every other form checks the ifm
        // entities.
        String fixedEntity = formId.startsWith("cim_") ? "cim_deposit" : "ifm_deposit";
        // Both lookups use the same permission item id and the app id supplied by the caller.
        List<Long> fixedList = TmcOrgDataHelper.getAuthorizedBankOrgId(userId, appId, fixedEntity, "47150e89000000ac");
        orgSet.addAll(fixedList);
        String noticeEntity = formId.startsWith("cim_") ? "cim_noticedeposit" : "ifm_notice_deposit";
        List<Long> noticeList = TmcOrgDataHelper.getAuthorizedBankOrgId(userId, appId, noticeEntity, "47150e89000000ac");
        orgSet.addAll(noticeList);
        return orgSet;
    }

    /**
     * 依据本次操作单据标识，获取批量明细关联的存款单BOTP映射和存款收益单
     * @param batchBillName
     * @param depositBill
     * @return
     */
    public static Pair<String, String> getBatchRevenuePair(String batchBillName, DynamicObject depositBill) {
        // A null deposit or a missing variety leaves the type empty, which selects the
        // fixed-deposit entity.
        DynamicObject investVarieties = (null == depositBill ? null : depositBill.getDynamicObject("investvarieties"));
        String investType = "";
        if (null != investVarieties) {
            investType = investVarieties.getString("investtype");
        }

        String depositBillName, revenueBillName;
        // Only the cim revenue batch maps to cim entities; every other batch name maps to the ifm
        // ones.
        if(StringUtils.equals(batchBillName, "cim_dptrevenuebatch")){
            depositBillName = InvestTypeEnum.notice.getValue().equals(investType) ? "cim_noticedeposit" : "cim_deposit";
            revenueBillName = "cim_dptrevenue";
        } else {
            depositBillName = InvestTypeEnum.notice.getValue().equals(investType) ? "ifm_notice_deposit" : "ifm_deposit";
            revenueBillName = "ifm_dptrevenue";
        }
        return Pair.of(depositBillName, revenueBillName);
    }

    /**
     * 获取存款收益单另一侧（cim与ifm互为对方）关联的存款单标识和存款收益单标识
     * @param revenueBill
     * @return
     */
    public static Pair<String, String> getOtherSideBotpPair(DynamicObject revenueBill) {
        // Maps a revenue bill to the entities on the opposite side, cim to ifm and ifm to cim.
        String revenueBillName = revenueBill.getDynamicObjectType().getName();
        DynamicObject investVarieties = revenueBill.getDynamicObject("investvarieties");
        String investType = investVarieties.getString("investtype");
        String dptBillName, revBillName;
        if (StringUtils.equals(revenueBillName, "cim_dptrevenue")) {
            // Only the literal "fixed" selects the fixed-deposit entity; any other type, notice or
            // not, maps to the notice entity.
            dptBillName = StringUtils.equals(investType, "fixed") ? "ifm_deposit" : "ifm_notice_deposit";
            revBillName = "ifm_dptrevenue";
        } else {
            dptBillName = StringUtils.equals(investType, "fixed") ? "cim_deposit" : "cim_noticedeposit";
            revBillName = "cim_dptrevenue";
        }
        return Pair.of(dptBillName, revBillName);
    }

    /**
     * 根据投资品种设置存款单类型
     * @param depositBill
     */
    private static void setDepositBillType(DynamicObject depositBill){
        // A missing variety gives an empty type.
        String investType = Optional.ofNullable(depositBill.getDynamicObject("investvarieties"))
                .map(r -> r.getString("investtype")).orElse("");
        // The institution decides the prefix: settlement-center bills get ifm names, all others
        // cim names.
        boolean isSettleCenter = isSettleCenterBill(depositBill);
        // A type that is neither fixed nor notice leaves this empty string as the bill type.
        String billType = "";
        if(!isSettleCenter){
            if(InvestTypeEnum.isFixed(investType)){
                billType = "cim_deposit";
            } else if(InvestTypeEnum.isNotice(investType)){
                billType = "cim_noticedeposit";
            }
        } else {
            if(InvestTypeEnum.isFixed(investType)){
                billType = "ifm_deposit";
            } else if(InvestTypeEnum.isNotice(investType)){
                billType = "ifm_notice_deposit";
            }
        }
        // The bill type is stored as the entity name chosen above.
        depositBill.set("billtype", billType);
    }

    /**
     * 判断收益单的存款机构类型是否为结算中心
     * @param revenueBill
     * @return
     */
    public static boolean isSettleBill(DynamicObject revenueBill) {
        // Unlike isSettleCenterBill, this compares the type with the literal "1" instead of the
        // enum value.
        DynamicObject finOrgInfo = revenueBill.getDynamicObject("finorginfo");
        if (EmptyUtil.isEmpty(finOrgInfo)) {
            return false;
        }
        // The institution is reloaded from cache and must have finorgtype set.
        finOrgInfo = TmcDataServiceHelper.loadSingleFromCache(finOrgInfo.getPkValue(), "bd_finorginfo");
        String type = finOrgInfo.getDynamicObject("finorgtype").getString("type");
        return StringUtils.equals(type, "1");
    }

    /**
     * Formats the batch success comment from four values: the deposit number, the revenue date as
     * yyyyMMdd, the currency name and the amount. currency must be set on the deposit.
     */
    public static String buildIntComment(DynamicObject depositBill, BigDecimal revenueAmt, Date revenueDate) {
        // 返回结果：存款单编号、收益日期、币种、收益金额
        String baseComment = ResManager.loadKDString("存款单编号%1$s,%2$s收益%3$s%4$s",
                "DepositHelper_13", "tmc-cim-common", new Object[0]);
        // Argument order matches the %1$s to %4$s positions of the localized pattern.
        return String.format(baseComment,  depositBill.getString("billno"), DateUtils.formatString(revenueDate, "yyyyMMdd"),
                depositBill.getDynamicObject("currency").getString("name"), revenueAmt);
    }

    /**
     * 校验实际解活金额是否 > 存款单本金
     * @param handReleaseAmt
     * @param depositAmt
     * @return
     */
    public static boolean validateHandRedeemAmt(BigDecimal handReleaseAmt, BigDecimal depositAmt){
        // True when the manual release amount is greater than the deposit principal; an equal
        // amount gives false. Both values must be non-null.
        return handReleaseAmt.compareTo(depositAmt) >0;
    }

    /**
     * 实际结束计息日 <= 计息开始日
     * @param lastPreDate
     * @param startDate
     * @return
     */
    public static boolean validateHandEndPre(Date lastPreDate, Date startDate) {
        // True when the actual end date is present and on or before the start date; a missing end
        // date gives false.
        return EmptyUtil.isNoEmpty(lastPreDate) && lastPreDate.compareTo(startDate) <= 0;
    }

    /**
     * 最后计提利息截止日 < 计息开始日
     * @param lastRevenueDate
     * @param startDate
     * @return
     */
    public static boolean validateHandLastRev(Date lastRevenueDate, Date startDate) {
        // True only when the last accrual date is present and strictly before the start date, so
        // the same day gives false.
        return EmptyUtil.isNoEmpty(lastRevenueDate) && lastRevenueDate.compareTo(startDate) < 0;
    }

    /**
     * 最后计提利息截止日和利息金额只有一个为空
     * @param lastRevenueDate
     * @param handRevenueAmt
     * @return
     */
    public static boolean validateHandAmtAndDate(Date lastRevenueDate, BigDecimal handRevenueAmt) {
        // True when exactly one of the date and the amount is given; both given or both missing
        // give false.
        return (EmptyUtil.isEmpty(lastRevenueDate) && EmptyUtil.isNoEmpty(handRevenueAmt))
                || (EmptyUtil.isNoEmpty(lastRevenueDate) && EmptyUtil.isEmpty(handRevenueAmt));
    }

    /**
     * 校验解活金额和利息金额
     * @param handReleaseAmt
     * @param handRevenueAmt
     * @return
     */
    public static boolean validateHandReleaseAndRevenue(BigDecimal handReleaseAmt, BigDecimal handRevenueAmt) {
        // True when a release amount is given but the interest amount is missing.
        return EmptyUtil.isNoEmpty(handReleaseAmt) && EmptyUtil.isEmpty(handRevenueAmt);
    }

    /**
     * 最后计提利息截止日不为空时，实际结束计息日为空或小于最后计提利息截止日
     * @param lastPreDate
     * @param lastRevenueDate
     */
    public static boolean validateHandEndPreAndRev(Date lastPreDate, Date lastRevenueDate) {
        // True when a last accrual date exists and the actual end date is either missing or
        // strictly earlier than it.
        return (EmptyUtil.isNoEmpty(lastRevenueDate) && EmptyUtil.isEmpty(lastPreDate))
                || (EmptyUtil.isNoEmpty(lastRevenueDate) && EmptyUtil.isNoEmpty(lastPreDate)
                    && lastPreDate.compareTo(lastRevenueDate)<0);
    }

    /**
     * 根据存款申请单下推生成支取单并保存
     * @param apply
     */
    public static void doPush2ReleaseBill(DynamicObject apply) {
        // 实时加载存款单最新数据
        DynamicObject depositF7 = apply.getDynamicObject("deposit");
        // The deposit is reloaded with the entity type chosen from the application's investment
        // type, so the push starts from current data.
        DynamicObject depositBill = TmcDataServiceHelper.loadSingle(depositF7.getPkValue(), EntityMetadataCache.getDataEntityType(getDepositEntityName(apply)));
        // The push goes to the release entity for that investment type.
        DynamicObject[] targetBills = TmcBotpHelper.push(depositBill, getReleaseEntityName(apply));
        // Only the first pushed bill is filled in, and that first bill is linked back to the
        // application.
        DynamicObject targetBill = targetBills[0];
        // The application's release amount replaces the pushed amount.
        targetBill.set("amount", apply.get("releaseamount"));
        // 预计赎回日不为空时，作为支取单的赎回日
        Date estimateDate = apply.getDate("estimatedate");
        // Without an estimated date the pushed redeem date is kept.
        if (EmptyUtil.isNoEmpty(estimateDate)) {
            targetBill.set("redeemdate", estimateDate);
        }
        targetBill.set("releasetype", apply.get("releasetype"));
        targetBill.set("apply", apply); // 给支取单关联字段赋值
        // finaccountf7 must be set on the application, because its key is read directly.
        targetBill.set("finaccountf7", apply.getDynamicObject("finaccountf7").getPkValue());
        // The application's rate is set first. The floating-rate step below overwrites it only for
        // floating deposits that have a reference rate.
        targetBill.set("interestrate", apply.getBigDecimal("interestrate"));
        setDepositRateWhenFloatRate(targetBill);
        // Transfer data is copied before the interest is recalculated, because reCalInterest
        // passes accepttransfer to the calculator.
        setTransferInfo(targetBill, apply);
        reCalInterest(targetBill, depositBill);
        // The application's profit amount becomes the realised interest, and the total below is
        // built from it.
        targetBill.set("realrevenue", apply.getBigDecimal("profitamount"));
        // 本息金额 = 本金金额 + 实际应收金额
        targetBill.set("totalamount", targetBill.getBigDecimal("amount").add(targetBill.getBigDecimal("realrevenue")));
        targetBill.set("isautodraw", apply.getBoolean("isautodraw"));
        targetBill.set("accountdate", apply.getDate("accountdate"));

        // Saved through the save operation; the relation is recorded afterwards, once the target
        // has been saved.
        TmcOperateServiceHelper.execOperate("save", getReleaseEntityName(apply), targetBills, OperateOption.create(), true);
        // Records the BOTP link from the application to the new release.
        TmcBotpHelper.saveRelation(apply, targetBill);
    }

    /**
     * 存款计划解活支取（下推）、定期支取单、通知支取单
     * 定期存款:利率类型为浮动，并且存在参考利率
     * @param releaseBill 解活按钮，选择解活类型，下推
     */
    public static void setDepositRateWhenFloatRate(DynamicObject releaseBill) {
        // 为空，说明定期存款不存在
        DynamicObject depositBill = releaseBill.getDynamicObject("finbillno");
        // Same rule as setDepositRateWhenFloat, with an empty-map check from EmptyUtil and the
        // module's own RateSignEnum.
        if (EmptyUtil.isEmpty(depositBill)) {
            return;
        }

        // 当存款利率类型为浮动时，利率生成规则：参考利率+利率浮点，且赎回日=计息结束日
        String interestType = depositBill.getString("interesttype");
        // 浮动利率，取最后的参考利率，
        if (StringUtils.equals(InterestTypeEnum.FLOAT.getValue(), interestType)) {
            // No reference rate means the current rate is kept.
            String referRateNumber = Optional.ofNullable(depositBill.getDynamicObject("referencerate")).map(r -> r.getString("number")).orElse("");
            if (EmptyUtil.isEmpty(referRateNumber)) {
                return;
            }
            Date intStartDate = depositBill.getDate("intdate");
            Date redeemDate = releaseBill.getDate("redeemdate");
            Map<Date, BigDecimal> rateDateVal = MarketDataServiceHelper.referRate(referRateNumber, intStartDate, redeemDate);
            if (EmptyUtil.isEmpty(rateDateVal)) {
                throw refferRateNotExistException();
            }
            String rateSign = depositBill.getString("ratesign");
            BigDecimal rateFloatPoint = depositBill.getBigDecimal("ratefloatpoint");
            // For example, a float point of 25 becomes 0.250000, added to or subtracted from the
            // latest reference rate.
            BigDecimal rateFloat = rateFloatPoint.divide(new BigDecimal("100"), 6, RoundingMode.HALF_UP);
            if (kd.tmc.cim.common.enums.RateSignEnum.SUBTRACT.getValue().equals(rateSign)) {
                rateFloat = rateFloat.negate();
            }
            // 因为是按照生效日递增排序，所以取最后的即可
            BigDecimal rate = ((TreeMap<Date, BigDecimal>) rateDateVal).lastEntry().getValue();
            // The latest rate in the window, adjusted by the float, replaces the release's rate.
            releaseBill.set("interestrate", rate.add(rateFloat));
        }
    }

    /**
     * The interest is calculated before the revenue check. Bills without revenue then drop the
     * predicted interest and detail rows, and get no redeposit amount.
     */
    private static void reCalInterest(DynamicObject releaseBill, DynamicObject deposit) {
        // 预计应收金额 = 计息
        IntBillInfo intBillInfo = calcDepositBillInt(releaseBill, releaseBill.getBoolean("accepttransfer"));
        // 对于无收益单，清除计息信息
        if (!releaseBill.getBoolean("isrevenue")) {
            // Null here, not zero, so the field shows as empty on non-revenue bills.
            releaseBill.set("predictinstamt", null);
            releaseBill.getDynamicObjectCollection("entrys").clear();
            return;
        }
        // 取币种精度控制计算生成的结果
        BigDecimal rateAmt = intBillInfo.getAmount().setScale(releaseBill.getDynamicObject("currency").getInt("amtprecision"), RoundingMode.HALF_UP);
        // Rounded half-up to the currency's amount precision.
        releaseBill.set("predictinstamt", rateAmt);
        // The detail rows and redeposit amount need both the deposit reference and a redeem date;
        // without either, only the predicted amount is set.
        DynamicObject depositF7 = releaseBill.getDynamicObject("finbillno");
        Date redeemDate = releaseBill.getDate("redeemdate");
        if(EmptyUtil.isAnyoneEmpty(depositF7, redeemDate)){
            return;
        }
        // 收益计算明细
        addRevenueCalDetailEntry(releaseBill.getDynamicObjectCollection("entrys"), intBillInfo.getDetails());

        // 复投金额：复投本金+复投利息，如果只有复投本金，则复投金额 = 本金金额
        setRedepositAmount(depositF7, releaseBill);
    }

    /**
     * 根据存款的转存类型（expireredeposit），设置存款支取建议单的复投金额redepositamount
     * @param depositBill
     * @param releaseBill
     */
    private static void setRedepositAmount(DynamicObject depositBill, DynamicObject releaseBill){
        // Without a deposit the redeposit amount is left unchanged.
        if(EmptyUtil.isEmpty(depositBill)){
            return;
        }
        // The redeposit type is read from the release bill, not from the deposit passed in.
        String expireRedeposit = releaseBill.getString("expireredeposit");
        BigDecimal depositSurplusAmt = releaseBill.getBigDecimal("amount");
        BigDecimal redepositAmt = BigDecimal.ZERO;
        // Principal-only gives the release amount, principal plus interest adds realrevenue, and
        // any other type gives zero. For example, a release of 1000 with realrevenue 12.50 gives
        // 1000, 1012.50 or 0.
        if(ExpireRedepositTypeEnum.PRINCIPALREDEPOSIT.getValue().equals(expireRedeposit)){
            redepositAmt = depositSurplusAmt;
        } else if(ExpireRedepositTypeEnum.PRINCIPALINTREDEPOSIT.getValue().equals(expireRedeposit)){
            redepositAmt = depositSurplusAmt.add(releaseBill.getBigDecimal("realrevenue"));
        }
        releaseBill.set("redepositamount", redepositAmt);
    }

    /**
     * The argument is the deposit application: dealResponseResult calls this for
     * cim_deposit_apply.
     */
    private static void writeBackDepositApply(DynamicObject depositBill) {
        // Pushes, fills and saves one release bill and links it to the application.
        doPush2ReleaseBill(depositBill);

        // 对申请单生成的通知支取单，自动提交、审核
        Long[] noticeReleaseIds = TmcBotpHelper.getTargetBillIds("cim_deposit_apply",
                depositBill.getPkValue(), "cim_noticerelease");
        // Only notice release targets are found here; a fixed-deposit release produced by the push
        // is saved but not submitted.
        if (EmptyUtil.isEmpty(noticeReleaseIds)) {
            return;
        }
        OperateOption option = OperateOption.create();
        // fromApplySync marks the operations as started by the application, and WF is set for the
        // submit.
        option.setVariableValue("fromApplySync", "true");
        option.setVariableValue("WF", "TRUE");
        OperationResult submitResult = TmcOperateServiceHelper.execOperate("submit", "cim_noticerelease",
                noticeReleaseIds, option);
        // Audit runs only after a successful submit, so a failed submit leaves the notice releases
        // saved.
        if (submitResult.isSuccess()) {
            TmcOperateServiceHelper.execOperate("audit", "cim_noticerelease",
                    noticeReleaseIds, option);
        }
    }

    /**
     * 利率类型列表值控制 【利率类型】
     * @param view
     * @param model
     * @param invar 单据中当前投资品种字段id
     * @param rateControl 当前的利率类型字段id
     */
    public static void initInterestTypeEnum(IFormView view, IDataModel model, String invar, String rateControl) {
        // Fixed and floating are always offered; range is added only for structured investment
        // types.
        List<ComboItem> comboItems = new ArrayList<>(8);
        ComboItem fixedItem = new ComboItem();
        fixedItem.setValue(InterestTypeEnum.FIXED.getValue());
        fixedItem.setCaption(new LocaleString(InterestTypeEnum.getName(InterestTypeEnum.FIXED.getValue())));
        comboItems.add(fixedItem);
        ComboItem floatItem = new ComboItem();
        floatItem.setValue(InterestTypeEnum.FLOAT.getValue());
        floatItem.setCaption(new LocaleString(InterestTypeEnum.getName(InterestTypeEnum.FLOAT.getValue())));
        comboItems.add(floatItem);
        // An empty model value leaves the type empty, so only fixed and floating are offered.
        String investVar = "";
        DynamicObject invariDyn = (DynamicObject)model.getValue(invar);
        if (EmptyUtil.isNoEmpty(invariDyn)) {
            // 投资品种对象不含investtype属性时，重新查询获取
            if (invariDyn.getDynamicObjectType().getProperties().containsKey("investtype")) {
                // The type is read straight from the model object when its type declares
                // investtype.
                investVar = invariDyn.getString("investtype");
            } else {
                // Otherwise the type is queried by the variety's key, and a missing row gives an
                // empty type.
                DynamicObject investVarieties = QueryServiceHelper.queryOne("cim_investvarieties",
                        "investtype", new QFilter[]{new QFilter("id", "=", invariDyn.getPkValue())});
                investVar = Optional.ofNullable(investVarieties).map(r -> r.getString("investtype")).orElse("");
            }
        }
        if (InvestTypeEnum.isStructure(investVar)) {
            ComboItem rangeItem = new ComboItem();
            rangeItem.setValue(InterestTypeEnum.RANGE.getValue());
            rangeItem.setCaption(new LocaleString(InterestTypeEnum.getName(InterestTypeEnum.RANGE.getValue())));
            comboItems.add(rangeItem);
        }
        // The control's item list is replaced, not merged.
        ComboEdit rateType = view.getControl(rateControl);
        rateType.setComboItems(comboItems);
    }

    /**
     * 校验【利率类型】为区间时，利率区间的必录控制，以及结构性存款利率
     */
    public static List<String> validateRangeRate(DynamicObject apply, boolean isEntryProp) {
        // Error messages are collected and not thrown; an empty list means valid.
        List<String> list = new ArrayList<>(8);
        // isEntryProp switches every field to its c_ prefixed entry version. Rate types other than
        // range return no errors.
        if (!InterestTypeEnum.isRange(apply.getString(isEntryProp ? "c_interesttype" : "interesttype"))) {
            return list;
        }
        // Both bounds missing means no range was entered, and nothing is checked.
        BigDecimal rangeMin = apply.getBigDecimal(isEntryProp ? "c_rangemin" : "rangemin");
        BigDecimal rangeMax = apply.getBigDecimal(isEntryProp ? "c_rangemax" : "rangemax");
        // 均为空，不进行判断
        if (EmptyUtil.isEmpty(rangeMin) && EmptyUtil.isEmpty(rangeMax)) {
            return list;
        }
        // Exactly one bound missing gives the incomplete-range message; otherwise bounds must
        // satisfy min < max, and equal bounds also fail.
        if(EmptyUtil.isEmpty(rangeMin) && EmptyUtil.isNoEmpty(rangeMax) || EmptyUtil.isNoEmpty(rangeMin) && EmptyUtil.isEmpty(rangeMax)){
            list.add(ResManager.loadKDString("请完整录入利率区间。", "DepositApplySubmitValidator_15",
                    "tmc-cim-business", new Object[0]));
        } else if(rangeMin.compareTo(rangeMax) >= 0){
            list.add(ResManager.loadKDString("利率区间起始值需小于终止值。", "DepositApplySubmitValidator_16",
                    "tmc-cim-business", new Object[0]));
        }
        // A missing rate skips the containment check.
        BigDecimal interestRate = apply.getBigDecimal(isEntryProp ? "c_interestrate" : "interestrate");
        if(EmptyUtil.isEmpty(interestRate)){
            return list;
        }
        // Bounds are inclusive. For example, with a range of 2 to 4, a rate of 4 passes and 4.5
        // fails.
        if(interestRate.compareTo(rangeMin)<0 || interestRate.compareTo(rangeMax)>0){
            list.add(ResManager.loadKDString("存款利率需在利率区间范围内。", "DepositApplySubmitValidator_17",
                    "tmc-cim-business", new Object[0]));
        }
        return list;
    }

    /**
     * 存款单上的结算中心org，赋值为机构关联的组织
     * @param depositBill
     * @return
     */
    public static void setScOrg(DynamicObject depositBill) {
        // scorg is filled only when the deposit institution is a settlement center; otherwise the
        // bill is left unchanged.
        DynamicObject finOrgInfo = depositBill.getDynamicObject("finorginfo");
        if(!isScFinOrg(finOrgInfo)){
            LOG.info("存款机构为空或存款机构业务单元非结算中心，不需要赋值");
            return;
        }
        // The institution's org must already be on the reference; when it is missing, scorg stays
        // unset.
        DynamicObject scOrg = finOrgInfo.getDynamicObject("org");
        if(null != scOrg){
            LOG.info("结算中心：{}", scOrg.getPkValue());
            depositBill.set("scorg", scOrg.getPkValue());
        }
    }

    /**
     * 判断金融机构是否为结算中心
     * @param finOrgInfo
     * @return
     */
    private static boolean isScFinOrg(DynamicObject finOrgInfo){
        // A null institution is logged at error level and treated as not a settlement center.
        if(null == finOrgInfo){
            LOG.error("存款机构为空");
            return false;
        }
        // Queried live with only the type, so the check sees current data rather than the cached
        // copy.
        finOrgInfo = QueryServiceHelper.queryOne("bd_finorginfo",
                "finorgtype.type", new QFilter[]{new QFilter("id", "=", finOrgInfo.getPkValue())});
        return StringUtils.equals(finOrgInfo.getString("finorgtype.type"), FinOrgTypeEnum.CLEARINGHOUSE.getValue());
    }

    /**
     * 类型为结算中心且已启用的金融机构类别id
     * @return
     */
    public static List<Object> getScFinOrgTypeIds() {
        // Only enabled settlement-center institution types; there is no order and no limit.
        QFilter finOrgFilter = new QFilter("type", "=", FinOrgTypeEnum.CLEARINGHOUSE.getValue());
        finOrgFilter.and("enable", "=", "1");
        return QueryServiceHelper.queryPrimaryKeys(
                "bd_finorgtype", finOrgFilter.toArray(), "", -1);
    }

    /**
     * 将申请单的转让信息设置到支取单
     * @param targetBill
     * @param apply
     */
    private static void setTransferInfo(DynamicObject targetBill, DynamicObject apply) {
        // Nothing is copied unless the application accepted a transfer.
        if (apply.getBoolean("accepttransfer")) {
            targetBill.set("accepttransfer", true);
            targetBill.set("transferertype", apply.get("transferertype"));
            targetBill.set("transferer", apply.get("transferer"));
            targetBill.set("transfererid", apply.get("transfererid"));
            targetBill.set("transferdate", apply.get("transferdate"));
            targetBill.set("transferterm", apply.get("transferterm"));
            targetBill.set("transferamount", apply.get("transferamount"));
            targetBill.set("transferrevenue", apply.get("transferrevenue"));
            // Accepted transfers always switch on combined interest, whatever the application
            // says.
            targetBill.set("combineinst", true);
        }
    }

    /**
     * 判断ifm003参数是否包含cim应用
     * @return
     */
    public static boolean isCimRelateAppSet(){
        // 取根组织下的全局ifm003参数
        OrgTreeParam param = new OrgTreeParam();
        // The root of the org view numbered "01" supplies the org for the global parameter.
        param.setOrgViewNumber("01");
        TreeNode rootNode = OrgUnitServiceHelper.getTreeRootNodeById(param);
        // With no root node, org id 0 is used for the parameter lookup.
        long orgId = null != rootNode ? Long.parseLong(rootNode.getId()) : 0L;
        // ifm003 is read as a set of combo values under the IFM app.
        Set<String> cimAppSet = CimParameterHelper.getParameterComboxs(TmcAppEnum.IFM.getId(), orgId, "ifm003");
        // True only when the set exists and contains the CIM app value.
        return null != cimAppSet && cimAppSet.contains(TmcAppEnum.CIM.getValue());
    }

    /**
     * 填充通知存款支取建议单，收款金额
     * @param releaseBill
     */
    public static void setRecAmount(DynamicObject releaseBill) {
        // Sets the receivable amount of a notice release.
        BigDecimal releaseAmt = releaseBill.getBigDecimal("amount");
        // 合并计息时，收款金额为 本息金额；否则为本金金额
        if(releaseBill.getBoolean("isrevenue") && releaseBill.getBoolean("combineinst")){
            // Revenue with combined interest adds realrevenue to the principal; for example, 1000
            // and 12.50 give 1012.50. Every other case receives the principal only.
            releaseBill.set("recamount", releaseAmt.add(releaseBill.getBigDecimal("realrevenue")));
        } else {
            releaseBill.set("recamount", releaseAmt);
        }
    }

    /**
     * 结构性存款名称不同
     * @param view
     */
    public static void setInterestRateShowName(IFormView view){
        // A missing variety gives an empty type and the standard caption.
        String investType = Optional.ofNullable((DynamicObject)view.getModel().getValue("investvarieties"))
                .map(r -> r.getString("investtype")).orElse("");
        FieldEdit intRate = view.getControl("interestrate");
        // Structured deposits label the rate as expected; all others use the plain deposit-rate
        // caption.
        if(InvestTypeEnum.isStructure(investType)){
            intRate.setCaption(new LocaleString(ResManager.loadKDString("预计存款利率（%）",
                    "DepositHelper_14", "tmc-cim-common", new Object[0])));
        } else {
            intRate.setCaption(new LocaleString(ResManager.loadKDString("存款利率（%）",
                    "DepositHelper_15", "tmc-cim-common", new Object[0])));
        }
    }

    /**
     * 提交时判断是否需要执行业务
     * @param release
     * @return
     */
    public static boolean isHugeAndNeedDoBusiness(DynamicObject release) {
        // 是否受让
        if (!release.getBoolean("accepttransfer")) {
            // Only bills that accepted a transfer qualify.
            return false;
        }
        // 转让方类型是否为组织
        if (!"bos_org".equals(release.getString("transferertype"))) {
            // Only transferors of type bos_org qualify.
            return false;
        }
        // 转让方组织参数是否启用 deposittransfer
        long transferOrgId = Optional.ofNullable(release.getLong("transfererid")).orElse(0L);
        // A zero transferor id means no org to read the parameter from.
        if (EmptyUtil.isEmpty(transferOrgId)) {
            return false;
        }
        // The result follows the transferor org's CIM parameter deposittransfer.
        boolean deposittransfer = (Boolean)TmcParameterHelper.getAppParameter(TmcAppEnum.CIM.getId(), transferOrgId, "deposittransfer");
        if (!deposittransfer) {
            return false;
        }
        return true;
    }

    /**
     * 获取计息起始日
     */
    public static Date getIntCalcStartDate(DynamicObject depositBill) {
        // 计息起始日：【最后计提利息截止日】的下一天，若最后计提利息截止日为空，则取【计息开始日】
         return Optional.ofNullable(depositBill.getDate("lastrevenuedate")).map(r -> DateUtils.getNextDay(r,1))
                .orElseGet(() -> depositBill.getDate("intdate"));
    }

    /**
     * 巨额提前支取，计算利息，起始时间
     * @param depositBill
     * @return
     */
    public static Date getIntCalcStartDateForHugePre(DynamicObject depositBill) {
        // For a large early withdrawal, interest starts at the later of the transfer date and the
        // day after the last accrual.
        Date transferDate = depositBill.getDate("transferdate");
        // 逻辑：【计息起始日】=【MAX（转让生效日，最后计提利息截止日+1）】
        Optional<Date> revenueDateOp = Optional.ofNullable(depositBill.getDate("lastrevenuedate")).map(r -> DateUtils.getNextDay(r,1));
        // With no last accrual date the transfer date is used, even if it is null.
        if (!revenueDateOp.isPresent()) {
            return transferDate;
        }
        Date lastRevDate = revenueDateOp.get();
        // Equal dates return the transfer date. For example, a transfer on day 10 with accrual
        // through day 12 starts on day 13, and a transfer on day 15 starts on day 15.
        return transferDate.compareTo(lastRevDate) >= 0 ? transferDate : lastRevDate;
    }

    /**
     * 删除存款申请单与源单的botp关联关系，包含【再保存】
     */
    public static void deleteBotpRation(String currEntity, Long currBillId, String sourceEntity, Long srcBillId) {
        // 判断数据库中当前单据关联的申请单是否已变更
        boolean isDbExists = QueryServiceHelper.exists(currEntity, new QFilter[]{new QFilter("id", "=", currBillId),
                new QFilter("apply", "!=", srcBillId)});
        // Nothing is deleted unless the stored bill exists and its stored apply differs from
        // srcBillId. A new, unsaved bill therefore keeps its links.
        if(!isDbExists){
            return;
        }
        // Finds the source bill of the given entity that is linked to this bill.
        DynamicObject sourBill = TmcBotpHelper.getSourceBill(currEntity, currBillId, sourceEntity);
        if (EmptyUtil.isNoEmpty(sourBill)) {
            // Removes only the link between that source bill and this bill.
            TmcBotpHelper.deleteRation(currEntity, sourBill.getLong("id"), currBillId);
        }
    }

    /**
     * 获取实际到期日，顺延日期规则
     * @param deposit
     * @param expireDate
     * @return
     */
    public static Pair<Date, AdjustMethodEnum> getAdjustExpireDate(DynamicObject deposit, Date expireDate) {
        // Workcalendar is checked on the passed object before any reload; without it the date is
        // returned unchanged with no_adjust.
        DynamicObjectCollection workCalendarCols = deposit.getDynamicObjectCollection("workcalendar");
        if (EmptyUtil.isEmpty(workCalendarCols)) {
            return Pair.of(expireDate, AdjustMethodEnum.no_adjust);
        }
        // 重新加载存款单，获取工作日历和金融工厂
        deposit = TmcDataServiceHelper.loadSingle(deposit.getPkValue(), "cim_deposit",
                "id,workcalendar,productfactory");
        // The product factory comes from the reloaded cim_deposit; without one the date is also
        // unadjusted.
        DynamicObject productFactory = deposit.getDynamicObject("productfactory");
        if(EmptyUtil.isEmpty(productFactory)){
            return Pair.of(expireDate, AdjustMethodEnum.no_adjust);
        }
        // As in getExpireDate, graceadjustrule must name an AdjustMethodEnum constant. The
        // returned pair carries the adjusted date and the rule that produced it.
        AdjustMethodEnum adjustMethod = AdjustMethodEnum.valueOf(productFactory.getString("graceadjustrule"));
        Date adjustDate = TermHelper.callAdjustSettleDate(
                deposit.getDynamicObjectCollection("workcalendar"), expireDate, adjustMethod);
        return Pair.of(adjustDate, adjustMethod);
    }

}
