/*
 * Checks FinSubscribeHelper across the life of a financial subscription. It covers the copies an
 * apply has left, writing a bank response back onto the subscription and its apply, finding the
 * bank category of an account, and filtering and copying products. It also covers parsing
 * planned-revenue and amount text, and filling the valuation and back columns. Subscriptions are
 * linked to their apply through BOTP relations. Results are compared as pipe-joined field values,
 * read either from memory or fresh from the store.
 */
package kd.tmc.cim.common.helper;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.*;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.PlainDataModel;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cim.common.StoreTestBase;
import kd.tmc.fbp.common.helper.TmcBotpHelper;
import kd.tmc.fbp.service.ebservice.data.EBResult;
import kd.tmc.fbp.service.ebservice.data.EBResultStatusCode;
import kd.tmc.fbp.webapi.ebentity.biz.finsubscribe.FinsubscribeDetail;

class FinSubscribeHelperTest extends StoreTestBase {

    /**
     * Each comma-separated field goes through String.valueOf, so a null field shows as "null" in
     * the joined text.
     */
    private static String join(DynamicObject row, String fields) {
        return Arrays.stream(fields.split(",")).map(f -> String.valueOf(row.get(f))).collect(Collectors.joining("|"));
    }

    /**
     * The record is queried again by its entity name and id, so the assertion sees what was saved
     * rather than the in-memory object.
     */
    private static String stored(DynamicObject obj, String fields) {
        return join(QueryServiceHelper.queryOne(obj.getDynamicObjectType().getName(), fields,
                new QFilter("id", "=", obj.getPkValue()).toArray()), fields);
    }

    /**
     * Saves a subscription and links it as a downstream bill of the apply, which is how
     * getApplyLastCopies finds it.
     */
    private static void sub(DynamicObject apply, String status, String way, int copies, String serviceStatus) {
        DynamicObject sub = saved("cim_finsubscribe", "billstatus", status, "redeemway", way,
                "buycopies", BigDecimal.valueOf(copies), "finservicestatus", serviceStatus);
        TmcBotpHelper.saveRelation(apply, sub);
    }

    @Test
    void getApplyLastCopiesLeavesOutCopiesOfAuditedSubscriptions() {
        // With no linked subscriptions, the remainder is the apply's full buycopies of 100.
        DynamicObject apply = saved("cim_finapply", "buycopies", new BigDecimal("100"));
        assertEquals(new BigDecimal("100"), FinSubscribeHelper.getApplyLastCopies(apply));
        // Only audited (C), copies_redeem subscriptions with a null or subscribe_done service
        // status count: 30 + 20 = 50. The amount_redeem, status B, subscribe_fail and other-apply
        // bills are skipped.
        sub(apply, "C", "copies_redeem", 30, null);
        sub(apply, "C", "copies_redeem", 20, "subscribe_done");
        sub(apply, "C", "amount_redeem", 15, "subscribe_done");
        sub(apply, "B", "copies_redeem", 5, null);
        sub(apply, "C", "copies_redeem", 7, "subscribe_fail");
        sub(saved("cim_finapply"), "C", "copies_redeem", 9, null);
        // A linked subscription with no buycopies adds nothing, so 100 - 50 leaves 50.
        TmcBotpHelper.saveRelation(apply, saved("cim_finsubscribe", "billstatus", "C", "redeemway", "copies_redeem"));
        assertEquals(new BigDecimal("50"), FinSubscribeHelper.getApplyLastCopies(apply));
        sub(apply, "C", "copies_redeem", 60, null);
        // The result is not floored at zero: 100 - (50 + 60) = -10.
        assertEquals(new BigDecimal("-10"), FinSubscribeHelper.getApplyLastCopies(apply));
    }

    /**
     * The sequence id carries the bill's id as text, and the message joins both statuses, for
     * example "msg TSnull" when the update status is null.
     */
    private static FinsubscribeDetail detail(Object seq, String ebStatus, String updateStatus) {
        FinsubscribeDetail detail = new FinsubscribeDetail();
        detail.setDetailSeqID(String.valueOf(seq));
        detail.setEbStatus(ebStatus);
        detail.setUpdateStatus(updateStatus);
        detail.setEbStatusMsg("msg " + ebStatus + updateStatus);
        return detail;
    }

    private static EBResult deal(FinsubscribeDetail detail, DynamicObject sub, boolean isUpdate) {
        return FinSubscribeHelper.dealResponseResult(Collections.singletonList(detail), sub, isUpdate);
    }

    @Test
    void dealResponseResultWritesBackASuccessfulSubscriptionAndItsApply() {
        // The current user 77 is expected back as the subscription's lastmodifier.
        RequestContext.get().setCurrUserId(77L);
        DynamicObject apply = saved("cim_finapply", "amount", new BigDecimal("1000"), "addamount", new BigDecimal("300"));
        // The back amount 250.50 replaces the amount 200. The apply's addamount becomes 300 +
        // 250.5 = 550.5, and lastamount becomes 1000 - 550.5 = 449.5.
        DynamicObject sub = saved("cim_finsubscribe", "amount", new BigDecimal("200"));
        TmcBotpHelper.saveRelation(apply, sub);
        FinsubscribeDetail detail = detail(sub.getPkValue(), "TS", null);
        detail.setBackAmount("250.50");
        detail.setEbSeqId("EB1");
        detail.setBankFinancingSeqId("BF1");
        detail.setSecuritiesAccNo("SA1");
        detail.setReserved1("C1");
        detail.setReserved2("C2");
        detail.setReserved3("T3");
        assertEquals(EBResultStatusCode.SUCCESS, deal(detail, sub, false).getStatusCode());
        // EbSeqId, BankFinancingSeqId, SecuritiesAccNo and Reserved1 to Reserved3 land in
        // notifyid, reqnbr, securitiesaccno, contractno, subcontractno and traceno.
        assertEquals("TS|subscribe_done|msg TSnull|77|250.5|EB1|BF1|SA1|C1|C2|T3", stored(sub, "bebankstatus,"
                + "finservicestatus,returnmsg,lastmodifier,amount,notifyid,reqnbr,securitiesaccno,contractno,subcontractno,traceno"));
        // The modify time is set on the passed subscription object itself, not only in the store.
        assertNotNull(sub.getDate("lastmodifytime"));
        assertEquals("550.5|449.5", stored(apply, "addamount,lastamount"));
    }

    @Test
    void dealResponseResultOnFailureUpdateRenewalAndAnotherBill() {
        DynamicObject apply = saved("cim_finapply", "amount", new BigDecimal("1000"));
        // A renewal that is still pending, so the later calls can show which status fields change.
        DynamicObject sub = saved("cim_finsubscribe", "amount", new BigDecimal("200"), "isrenewal", true,
                "bebankstatus", "TP", "finservicestatus", "subscribe_ing");
        TmcBotpHelper.saveRelation(apply, sub);
        // a failed update records its message only
        EBResult result = deal(detail(sub.getPkValue(), "TS", "TF"), sub, true);
        // In update mode the update status decides the outcome: TF gives ERROR carrying the
        // message, and the bank and service statuses stay as they were.
        assertEquals(EBResultStatusCode.ERROR, result.getStatusCode());
        assertEquals("msg TSTF", result.getErrMsg());
        assertEquals("TP|subscribe_ing|msg TSTF", stored(sub, "bebankstatus,finservicestatus,returnmsg"));
        // a successful update; a renewal adds nothing to the apply, no back amount keeps the amount
        assertEquals(EBResultStatusCode.SUCCESS, deal(detail(sub.getPkValue(), "TF", "TS"), sub, true).getStatusCode());
        // Update status TS is written as bebankstatus even though the eb status is TF, and the
        // amount stays 200 because no back amount is given.
        assertEquals("TS|subscribe_done|200", stored(sub, "bebankstatus,finservicestatus,amount"));
        assertEquals("null|null", stored(apply, "addamount,lastamount"));
        // a failed or pending response
        assertEquals(EBResultStatusCode.ERROR, deal(detail(sub.getPkValue(), "TF", "TS"), sub, false).getStatusCode());
        assertEquals("TF|subscribe_fail|msg TFTS", stored(sub, "bebankstatus,finservicestatus,returnmsg"));
        // A pending status is stored upper-cased as TP with subscribe_ing, and it still counts as
        // ERROR.
        assertEquals(EBResultStatusCode.ERROR, deal(detail(sub.getPkValue(), "tp", null), sub, false).getStatusCode());
        assertEquals("TP|subscribe_ing", stored(sub, "bebankstatus,finservicestatus"));
        // a detail of another bill: no status, the bill saved as it was
        DynamicObject other = bill("cim_finsubscribe", "id", 5L, "amount", BigDecimal.ONE);
        // Detail 6 does not match bill 5, so no status code is set, yet the bill is still stored
        // with its amount and without status or message.
        assertNull(deal(detail(6L, "TS", "TS"), other, false).getStatusCode());
        assertEquals("1|null|null", stored(other, "amount,bebankstatus,returnmsg"));
    }

    @Test
    void getBankCateIdReadsTheStoredBankOfTheAccount() {
        DynamicObject cate1 = saved("bd_bankcgsetting"), cate2 = saved("bd_bankcgsetting");
        DynamicObject bank1 = saved("bd_finorginfo");
        // bank1 is saved again under the same id with a category, so the in-memory bank1 lacks it
        // and the lookup must read the stored bank.
        saved("bd_finorginfo", "id", bank1.getPkValue(), "bank_cate", cate1);
        DynamicObject bank2 = saved("bd_finorginfo", "bank_cate", cate2);
        DynamicObject sub = bill("cim_finsubscribe", "settleaccount", bill("bd_accountbanks", "bank", bank1),
                "recaccountf7", bill("bd_accountbanks", "bank", bank2));
        // A subscription uses the settleaccount bank, a redeem uses recaccountf7, and any other
        // entity gives 0.
        assertEquals(cate1.getPkValue(), FinSubscribeHelper.getBankCateId(sub, "cim_finsubscribe"));
        assertEquals(cate2.getPkValue(), FinSubscribeHelper.getBankCateId(sub, "cim_redeem"));
        assertEquals(0L, FinSubscribeHelper.getBankCateId(sub, "cim_finapply"));
        // An account without a bank also gives 0.
        assertEquals(0L, FinSubscribeHelper.getBankCateId(bill("cim_redeem", "recaccountf7", bill("bd_accountbanks")),
                "cim_redeem"));
    }

    @Test
    void productSelectionFiltersByBankCategoryAndCopiesTheProduct() {
        DynamicObject cate = saved("bd_bankcgsetting");
        ListShowParameter list = new ListShowParameter();
        BeforeF7SelectEvent evt = new BeforeF7SelectEvent(list);
        // A null bank and a bank without a category both add no filter.
        FinSubscribeHelper.setProductFilter(evt, null);
        FinSubscribeHelper.setProductFilter(evt, bill("bd_finorginfo"));
        // This list is read again after the next call, so the filter is appended to this same
        // list.
        List<QFilter> filters = list.getListFilterParameter().getQFilters();
        assertTrue(filters.isEmpty());
        FinSubscribeHelper.setProductFilter(evt, bill("bd_finorginfo", "bank_cate", cate));
        assertEquals(1, filters.size());
        // The filter keeps only products whose bankcate equals the category id.
        assertTrue(filters.get(0).matches(bill("cim_finproduct", "bankcate", cate.getPkValue())));
        assertFalse(filters.get(0).matches(bill("cim_finproduct", "bankcate", 1L)));

        DynamicObject currency = saved("bd_currency");
        DynamicObject product = bill("cim_finproduct", "number", "P1", "name", "Prod", "currency", currency,
                "revenuetype", "float", "planrevenue", "3.5-4.2", "floatplanrevenue", new BigDecimal("0.3"),
                "buyway", "copies_redeem");
        DynamicObject sub = bill("cim_finsubscribe", "product", product, "redeemway", "amount_redeem");
        // The product's number, name, revenue type, float revenue and buy way are copied, and the
        // range "3.5-4.2" yields its lower bound 3.5. buyway overrides the amount_redeem already
        // set, and the currency object is shared, not copied.
        FinSubscribeHelper.productChgEvt(new PlainDataModel(sub));
        assertEquals("P1|Prod|float|3.5|0.3|copies_redeem",
                join(sub, "productno,productname,revenuetype,planrevenue,floatplanrevenue,redeemway"));
        assertSame(currency, sub.get("currency"));
        product.set("buyway", "other");
        product.set("planrevenue", "4.25");
        FinSubscribeHelper.productChgEvt(new PlainDataModel(sub));
        // An unrecognised buy way leaves the earlier redeem way in place, while a single value
        // "4.25" is taken whole.
        assertEquals("copies_redeem", sub.get("redeemway"));
        assertEquals("4.25", sub.getString("planrevenue"));
        DynamicObject empty = bill("cim_finsubscribe");
        FinSubscribeHelper.productChgEvt(new PlainDataModel(empty));
        // Without a product nothing is written, not even productno.
        assertFalse(empty.containsProperty("productno"));
    }

    @Test
    void planRevenueAndBankAmountTextsAreParsed() {
        // Empty text gives zero and surrounding spaces are trimmed. A range "8 - 8.5" gives its
        // lower bound, and non-numeric single text gives zero.
        assertEquals(BigDecimal.ZERO, FinSubscribeHelper.dealPlanRevenue(""));
        assertEquals(new BigDecimal("4.2"), FinSubscribeHelper.dealPlanRevenue(" 4.2 "));
        assertEquals(new BigDecimal("8"), FinSubscribeHelper.dealPlanRevenue("8 - 8.5"));
        assertEquals(BigDecimal.ZERO, FinSubscribeHelper.dealPlanRevenue("n/a"));
        // A range whose parts are not numbers throws instead of falling back to zero.
        assertThrows(NumberFormatException.class, () -> FinSubscribeHelper.dealPlanRevenue("a-b"));
        // BigDecimal.equals is scale-sensitive, so "12.50" must come back as 12.5 with the
        // trailing zero stripped. Blank text gives null.
        assertEquals(new BigDecimal("12.5"), FinSubscribeHelper.getBigDecima("12.50"));
        assertNull(FinSubscribeHelper.getBigDecima(" "));
    }

    @Test
    void fillValueEntryKeepsOneRowAndSetBackColumnValsFollowsTheRedeemWay() {
        DynamicObject sub = bill("cim_finsubscribe", "purchasedate", date("2024-05-06"), "amount", new BigDecimal("500"),
                "buycopies", new BigDecimal("40"), "redeemway", "copies_redeem", "billstatus", "A");
        sub.getDynamicObjectCollection("valuationentry").addNew();
        FinSubscribeHelper.fillValueEntry(sub);
        // An empty row already exists and two calls still leave exactly one row, so the entry is
        // replaced rather than appended to.
        FinSubscribeHelper.fillValueEntry(sub);
        DynamicObjectCollection rows = sub.getDynamicObjectCollection("valuationentry");
        assertEquals(1, rows.size());
        // The single row takes purchasedate as the valuation date and amount as the valuation.
        assertEquals(date("2024-05-06"), rows.get(0).getDate("e_valuationdate"));
        assertEquals(new BigDecimal("500"), rows.get(0).getBigDecimal("e_valuation"));

        FinSubscribeHelper.setBackColumnVals(sub);
        // Draft copies_redeem: surpluscopies takes buycopies 40 and surplusamount stays null.
        assertEquals("40|null", join(sub, "surpluscopies,surplusamount"));
        sub.set("redeemway", "amount_redeem");
        sub.set("billstatus", "B");
        FinSubscribeHelper.setBackColumnVals(sub);
        // amount_redeem: surpluscopies is cleared and surplusamount takes the amount 500.
        assertEquals("null|500", join(sub, "surpluscopies,surplusamount"));
        sub.set("redeemway", "copies_redeem");
        sub.set("billstatus", "C");
        FinSubscribeHelper.setBackColumnVals(sub);
        // Once audited (C), the columns are left as they were, even though the redeem way switched
        // back.
        assertEquals("null|500", join(sub, "surpluscopies,surplusamount"));
    }
}
