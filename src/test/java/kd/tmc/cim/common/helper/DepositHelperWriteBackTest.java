/*
 * Exercises DepositHelper against stored bills. It covers writing bank responses back to deposits,
 * releases, notice bills and applies; reading bank categories from accounts; applying releases and
 * revenue to their source deposit; float-rate lookup; apply status write-back; bill type and date
 * setup; revenue entry filling; and the batch revenue push, submit and audit path. Small helpers
 * build the fixtures: apply() stores a deposit with its apply, deal() feeds one bank detail to
 * dealResponseResult, and has() checks fields in memory or after a reload. Within a test, later
 * steps reuse bills that earlier steps wrote, so the order of steps matters.
 */
package kd.tmc.cim.common.helper;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.tmc.cim.common.StoreTestBase;
import kd.tmc.fbp.common.helper.TmcBotpHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.model.interest.IntBillDetailInfo;
import kd.tmc.fbp.common.model.interest.IntBillInfo;
import kd.tmc.fbp.webapi.ebentity.biz.deposit.DepositDetail;

class DepositHelperWriteBackTest extends StoreTestBase {

    /**
     * BigDecimal.equals compares scale too, so expectations must use the exact scale the helper
     * produces, such as bd("1.1") for a rate parsed from "1.10" and bd("3.750000") for a float
     * rate.
     */
    private static BigDecimal bd(String v) {
        return new BigDecimal(v);
    }

    /** Asserts the fields of the stored object (of obj itself when entity is null). */
    private static void has(DynamicObject obj, String entity, String fields, Object... values) {
        // A null entity checks the object in memory. Otherwise the bill is reloaded by primary
        // key, so only persisted values pass, which catches a write-back that changes a copy but
        // never saves it.
        DynamicObject o = entity == null ? obj : TmcDataServiceHelper.loadSingle(obj.getPkValue(), entity);
        // Names are split on commas with no trimming, so a space becomes part of a field name.
        // Values match by position: fewer values than names throws ArrayIndexOutOfBoundsException,
        // and extra values are ignored.
        String[] names = fields.split(",");
        for (int i = 0; i < names.length; i++) {
            // The field name is the failure message, so a failing check shows which of several
            // fields differs.
            assertEquals(values[i], o.get(names[i]), names[i]);
        }
    }

    /** A release apply of 40000 (profit 66.00) of a stored 100000 deposit at 2.1%. */
    private static DynamicObject apply(String investType) {
        // The same investment variety goes on the deposit and the apply, and its investtype
        // decides what gets pushed: a notice release for "notice", a release for "fixed".
        DynamicObject inv = saved("cim_investvarieties", "investtype", investType);
        DynamicObject dep = saved("cim_deposit", "billstatus", "C", "amount", bd("100000"), "surplusamount",
                bd("100000"), "interestrate", bd("2.1"), "intdate", date("2024-01-01"), "expiredate", date("2025-01-01"),
                "currency", saved("bd_currency", "amtprecision", 2), "investvarieties", inv,
                "productfactory", saved("cim_productfactory", "basisday", 360));
        // The estimate date 2024-06-29 is 180 days after the 2024-01-01 interest date
        // (31+29+31+30+31+28, 2024 being a leap year), which gives the pushed release its edays of
        // 180.
        return saved("cim_deposit_apply", "deposit", dep, "investvarieties", inv, "releaseamount", bd("40000"),
                "estimatedate", date("2024-06-29"), "releasetype", "inadvance", "interestrate", bd("0.35"),
                "profitamount", bd("66.00"), "finaccountf7", saved("bd_accountbanks", "bank",
                        saved("bd_finorginfo", "bank_cate", saved("bd_bankcgsetting"))));
    }

    /**
     * Builds one bank detail and hands it to dealResponseResult. The detail is applied only when
     * seqId equals the bill's primary key, as the 1L case in the first test shows.
     */
    private static void deal(DynamicObject bill, String entity, String status, Object seqId) {
        DepositDetail d = new DepositDetail();
        d.setDetailSeqID(String.valueOf(seqId));
        d.setStatus(status);
        d.setStatusMsg("msg");
        // Dates are yyyyMMdd text stored as day dates: 20240102 becomes intdate, 20240601 becomes
        // expiredate or redeemdate, and the tranDate 20240602 becomes accountdate.
        d.setRateDate("20240102");
        d.setEndDate("20240601");
        // This is stored as bd("1.1") because the trailing zero is dropped on parse.
        d.setRate("1.10");
        // The deposit check expects next deposit type "1" to become expireredeposit
        // "principalredeposit".
        d.setNextDepositType("1");
        d.setFixedAccNo("ACC");
        d.setReqNbr("R1");
        d.setNotifyId("N1");
        // This becomes realrevenue 12.5 on releases and notice releases.
        d.setFixActInt("12.5");
        d.setTranDate("20240602");
        DepositHelper.dealResponseResult(Collections.singletonList(d), bill, entity);
    }

    @Test
    void dealResponseResultWritesBackPerEntity() {
        DynamicObject fixed = saved("cim_investvarieties", "investtype", "fixed");
        DynamicObject dep = saved("cim_deposit", "amount", bd("100000"), "surplusamount", bd("100000"),
                "intdate", date("2024-01-01"), "investvarieties", fixed);
        // The detail id matches the deposit's key and the status is TS, so the full write-back
        // runs: dates, rate, redeposit mode, account, request number and a submit time.
        deal(dep, "cim_deposit", "TS", dep.getPkValue());
        has(dep, "cim_deposit", "bebankstatus,returnmsg,intdate,expiredate,interestrate,expireredeposit,finaccount,"
                + "reqnbr", "TS", "msg",
                date("2024-01-02"), date("2024-06-01"), bd("1.1"), "principalredeposit", "ACC", "R1");
        assertNotNull(TmcDataServiceHelper.loadSingle(dep.getPkValue(), "cim_deposit").get("submittime"));

        // a failed status: bank status only
        DynamicObject dep2 = saved("cim_deposit", "intdate", date("2024-01-01"));
        deal(dep2, "cim_deposit", "TF", dep2.getPkValue());
        // Under TF only bebankstatus and returnmsg change: intdate keeps its stored 2024-01-01 and
        // reqnbr stays null.
        has(dep2, "cim_deposit", "bebankstatus,returnmsg,intdate,reqnbr", "TF", "msg", date("2024-01-01"), null);
        // a detail of another bill: saved as it is
        dep2.set("remark", "x");
        deal(dep2, "cim_deposit", "TS", 1L);
        has(dep2, "cim_deposit", "remark,bebankstatus", "x", "TF");

        // release: written back to its deposit
        DynamicObject rel = saved("cim_release", "finbillno", dep, "amount", bd("40000"), "investvarieties", fixed,
                "releasetype", "expire");
        deal(rel, "cim_release", "TS", rel.getPkValue());
        has(rel, "cim_release", "redeemdate,realrevenue,accountdate", date("2024-06-01"), bd("12.5"),
                date("2024-06-02"));
        has(dep, "cim_deposit", "redeemamount,surplusamount,bizstatus", bd("40000"), bd("60000"),
                "subscribe_part");
        // agreed automatic notice release: the deposit is left alone
        DynamicObject nrel = saved("cim_noticerelease", "finbillno", dep, "amount", bd("10000"), "isautodraw", true,
                "investvarieties", saved("cim_investvarieties", "investtype", "notice"), "releasetype", "agreeon");
        deal(nrel, "cim_noticerelease", "TS", nrel.getPkValue());
        has(nrel, "cim_noticerelease", "realrevenue", bd("12.5"));
        has(dep, "cim_deposit", "surplusamount", bd("60000"));

        // A notice deposit gets the start date, rate, account and ids but no expiredate, although
        // the detail carries an end date.
        DynamicObject ndep = saved("cim_noticedeposit", "amount", bd("500"));
        deal(ndep, "cim_noticedeposit", "TS", ndep.getPkValue());
        has(ndep, "cim_noticedeposit", "intdate,interestrate,finaccount,reqnbr,notifyid,expiredate",
                date("2024-01-02"), bd("1.1"), "ACC", "R1", "N1", null);

        // apply: a notice release is pushed, submitted and audited
        DynamicObject apply = apply("notice");
        deal(apply, "cim_deposit_apply", "TS", apply.getPkValue());
        has(apply, "cim_deposit_apply", "notifyid,reqnbr,bebankstatus", "N1", "R1", "TS");
        Long[] ids = TmcBotpHelper.getTargetBillIds("cim_deposit_apply", apply.getPkValue(), "cim_noticerelease");
        assertEquals(1, ids.length);
        assertEquals("C", TmcDataServiceHelper.loadSingle(ids[0], "cim_noticerelease").getString("billstatus"));
    }

    @Test
    void getBankCateIdReadsTheAccountsBank() {
        DynamicObject cate = saved("bd_bankcgsetting");
        DynamicObject acct = saved("bd_accountbanks", "bank", saved("bd_finorginfo", "bank_cate", cate));
        // Each bill type reads its own account field: the deposit reads settleaccount, while the
        // release and the notice release read finaccountf7.
        long cateId = (Long) cate.getPkValue();
        assertEquals(cateId, DepositHelper.getBankCateId(bill("cim_deposit", "settleaccount", acct), "cim_deposit"));
        DynamicObject rel = bill("cim_release", "finaccountf7", acct);
        assertEquals(cateId, DepositHelper.getBankCateId(rel, "cim_release"));
        assertEquals(cateId, DepositHelper.getBankCateId(rel, "cim_noticerelease"));
        // The release object, passed as a deposit or apply, has no account in the field that
        // entity reads, so 0 comes back without an exception.
        assertEquals(0L, DepositHelper.getBankCateId(rel, "cim_deposit"));
        assertEquals(0L, DepositHelper.getBankCateId(rel, "cim_deposit_apply"));
        // An account stored with no bank breaks the chain from account to bank to category, so 0
        // is returned.
        rel.set("finaccountf7", saved("bd_accountbanks"));
        assertEquals(0L, DepositHelper.getBankCateId(rel, "cim_release"));
    }

    @Test
    void setSrcDepositBillValuesAppliesTheRelease() {
        DynamicObject dep = saved("cim_deposit", "amount", bd("100000"), "redeemamount", bd("30000"));
        DynamicObject rel = saved("cim_release", "amount", bd("70000"), "isrevenue", true, "realrevenue", bd("500"),
                "redeemdate", date("2024-05-10"));
        // A revenue bill in status B is tied to both the release and the deposit. Applying the
        // release audits it to C and rebuilds the deposit's revenue plan from it.
        DynamicObject rev = saved("cim_dptrevenue", "srcreleaseid", rel.getPkValue(), "sourcebillid", dep.getPkValue(),
                "billstatus", "B", "bizdate", date("2024-05-10"), "actpreinstamt", bd("500"), "revenuesort", "redeem_revenue");
        // The 30000 already redeemed plus the 70000 release makes 100000, the whole amount, so
        // surplus is 0. With isrevenue true the status becomes subscribe_end, and both cleardate
        // and lastredeemdate take the redeem date.
        DepositHelper.setSrcDepositBillValues(dep, rel);
        has(dep, null, "redeemamount,surplusamount,bizstatus,cleardate,lastredeemdate", bd("100000"), bd("0"),
                "subscribe_end", date("2024-05-10"), date("2024-05-10"));
        has(rev, "cim_dptrevenue", "billstatus", "C");
        // plan reset: the audited revenue is the one done row, nothing planned
        assertEquals(1, dep.getDynamicObjectCollection("revenue_entry").size());
        has(dep.getDynamicObjectCollection("revenue_entry").get(0), null, "revenuecalamount", bd("500"));
        // lastrevenuedate is one day before the revenue bizdate of 2024-05-10, and nothing remains
        // planned.
        has(dep, null, "planamount,lastrevenuedate", BigDecimal.ZERO, date("2024-05-09"));

        DynamicObject dep2 = saved("cim_deposit", "amount", bd("100"), "cleardate", date("2000-01-01"));
        // There is no redeemamount yet, so it counts as 0: 100 - 40 leaves 60 with a partial
        // status, and the old cleardate is kept.
        DepositHelper.setSrcDepositBillValues(dep2, bill("cim_release", "amount", bd("40")));
        has(dep2, null, "bizstatus,surplusamount,cleardate", "subscribe_part", bd("60"), date("2000-01-01"));
        // The next 60 empties the deposit. With isrevenue false the status is subscribe_norevenue
        // and cleardate is cleared to null.
        DepositHelper.setSrcDepositBillValues(dep2, bill("cim_release", "amount", bd("60"), "isrevenue", false,
                "redeemdate", date("2024-05-10")));
        has(dep2, null, "bizstatus,cleardate", "subscribe_norevenue", null);

        // 30 redeemed plus 80 exceeds the 100 amount, so the helper throws KDBizException.
        DynamicObject dep3 = bill("cim_deposit", "amount", bd("100"), "redeemamount", bd("30"));
        assertThrows(KDBizException.class,
                () -> DepositHelper.setSrcDepositBillValues(dep3, bill("cim_release", "amount", bd("80"))));
    }

    @Test
    void floatRateIsLatestReferenceRatePlusOrMinusFloat() {
        // Three LPR rates are stored. For a redeem date of 2024-06-30, the 2024-03-01 rate of 3.50
        // is the latest in force, so the later 3.90 and the older 3.45 are skipped.
        saved("mdc_referrate", "number", "LPR", "effectdate", date("2023-12-01"), "rate", bd("3.45"));
        saved("mdc_referrate", "number", "LPR", "effectdate", date("2024-03-01"), "rate", bd("3.50"));
        saved("mdc_referrate", "number", "LPR", "effectdate", date("2024-09-01"), "rate", bd("3.90"));
        // Both helper methods must agree, so each runs the same cases on a fresh deposit and
        // release.
        for (Consumer<DynamicObject> m : Arrays.<Consumer<DynamicObject>>asList(
                DepositHelper::setDepositRateWhenFloat, DepositHelper::setDepositRateWhenFloatRate)) {
            // ratefloatpoint 25 moves the rate by 0.25: add gives 3.50 + 0.25 = 3.750000 and
            // subtract gives 3.250000, at six decimal places.
            DynamicObject dep = bill("cim_deposit", "interesttype", "float", "referencerate",
                    bill("bd_referrate", "number", "LPR"), "intdate", date("2024-01-01"), "ratesign", "add",
                    "ratefloatpoint", bd("25"));
            DynamicObject rel = bill("cim_release", "finbillno", dep, "redeemdate", date("2024-06-30"));
            m.accept(rel);
            has(rel, null, "interestrate", bd("3.750000"));
            dep.set("ratesign", "subtract");
            m.accept(rel);
            has(rel, null, "interestrate", bd("3.250000"));
            // A fixed deposit leaves the release's rate untouched.
            dep.set("interesttype", "fixed");
            rel.set("interestrate", bd("1"));
            m.accept(rel);
            has(rel, null, "interestrate", bd("1"));
            dep.set("interesttype", "float");
            // No reference rate named NONE is stored, so the lookup finds nothing and the helper
            // throws.
            dep.set("referencerate", bill("bd_referrate", "number", "NONE"));
            assertThrows(KDBizException.class, () -> m.accept(rel));
        }
    }

    @Test
    void setRecAmountAndGetBigDecima() {
        // recamount is amount plus realrevenue only when isrevenue and combineinst are both true:
        // 100000 + 1500 = 101500. In every other case it is the amount alone.
        DynamicObject rel = bill("cim_release", "amount", bd("100000"), "realrevenue", bd("1500"),
                "isrevenue", true, "combineinst", true);
        DepositHelper.setRecAmount(rel);
        has(rel, null, "recamount", bd("101500"));
        rel.set("combineinst", false);
        DepositHelper.setRecAmount(rel);
        has(rel, null, "recamount", bd("100000"));
        rel.set("combineinst", true);
        rel.set("isrevenue", false);
        DepositHelper.setRecAmount(rel);
        has(rel, null, "recamount", bd("100000"));

        // Scale is stripped, so "1.10" gives 1.1. Null and empty input give null, and text that is
        // not a number lets NumberFormatException through.
        assertEquals(bd("1.1"), DepositHelper.getBigDecima("1.10"));
        assertNull(DepositHelper.getBigDecima(""));
        assertNull(DepositHelper.getBigDecima(null));
        assertThrows(NumberFormatException.class, () -> DepositHelper.getBigDecima("abc"));
    }

    @Test
    void doPush2ReleaseBillSavesALinkedRelease() {
        DynamicObject apply = apply("fixed");
        // Pushes the apply into one release in status A, linked back to the apply. The release has
        // the deposit as its source and takes the apply's account, amount, estimate date, release
        // type and rate.
        DepositHelper.doPush2ReleaseBill(apply);
        Long[] ids = TmcBotpHelper.getTargetBillIds("cim_deposit_apply", apply.getPkValue(), "cim_release");
        assertEquals(1, ids.length);
        DynamicObject rel = TmcDataServiceHelper.loadSingle(ids[0], "cim_release");
        DynamicObject dep = apply.getDynamicObject("deposit");
        has(rel, null, "billstatus,sourcebillid,finaccountf7,amount,redeemdate,releasetype,interestrate", "A",
                dep.getPkValue(), apply.getDynamicObject("finaccountf7").getPkValue(), bd("40000"),
                date("2024-06-29"), "inadvance", bd("0.35"));
        assertEquals(apply.getPkValue(), rel.getDynamicObject("apply").getPkValue());
        // predictinstamt is 40000 × 0.35% × 180 / 360 = 70.00. realrevenue keeps the apply's
        // profit of 66.00, and totalamount is 40000 + 66.00 = 40066.00.
        has(rel, null, "predictinstamt,realrevenue,totalamount", bd("70.00"), bd("66.00"), bd("40066.00"));
        has(rel.getDynamicObjectCollection("entrys").get(0), null, "edays", 180);
        // The release keeps the apply's account, so its bank category resolves through
        // finaccountf7.
        assertEquals(apply.getDynamicObject("finaccountf7").getDynamicObject("bank").getDynamicObject("bank_cate")
                .getPkValue(), DepositHelper.getBankCateId(rel, "cim_release"));
    }

    @Test
    void writeBackApplyStatusAndAmounts() {
        String ap = "cim_deposit_apply";
        DynamicObject a1 = saved(ap, "applytype", "deposit", "amount", bd("100"));
        DynamicObject a2 = saved(ap, "applytype", "deposit", "amount", bd("100"));
        DynamicObject a3 = saved(ap, "applytype", "subsist", "amount", bd("100"));
        // This bill is stored for a1 in status B but is not passed to the helper, and a1's added
        // amount of 40 does not include its 30.
        saved("cim_deposit", "apply", a1, "amount", bd("30"), "billstatus", "B");
        DynamicObject[] deps = {saved("cim_deposit", "apply", a1, "amount", bd("40"), "billstatus", "C"),
                saved("cim_deposit", "apply", a2, "amount", bd("100"), "billstatus", "A"),
                saved("cim_deposit", "apply", a3, "amount", bd("100"), "billstatus", "C")};
        // With false, a1 got 40 of 100, leaving 60, so it is parthandled. a2's only bill is in
        // status A, which gives addamount 0, lastamount 100 and handled. a3, a subsist apply,
        // becomes handled with addamount left null.
        DepositHelper.writeBackDepositApply(deps, false);
        has(a1, ap, "applystatus,addamount,lastamount", "parthandled", bd("40"), bd("60"));
        has(a2, ap, "applystatus,addamount,lastamount", "handled", BigDecimal.ZERO, bd("100"));
        has(a3, ap, "applystatus,addamount", "handled", null);
        // With true, a2 and a3 go back to handing while a1 stays parthandled.
        DepositHelper.writeBackDepositApply(deps, true);
        has(a1, ap, "applystatus", "parthandled");
        has(a2, ap, "applystatus", "handing");
        has(a3, ap, "applystatus", "handing");

        // updateSrcDepositApply: redeposit-generated bills leave their apply alone
        DynamicObject a4 = saved(ap, "applystatus", "unhandle");
        DynamicObject a5 = saved(ap, "applystatus", "unhandle");
        // The third deposit has no apply and is passed without error. a5's bill is
        // redeposit-generated, so it is skipped.
        DynamicObject[] bills = {bill("cim_deposit", "apply", a4),
                bill("cim_deposit", "apply", a5, "isredepositgenerate", true), bill("cim_deposit")};
        // true sets handled and false sets handing.
        DepositHelper.updateSrcDepositApply(bills, true);
        has(a4, ap, "applystatus", "handled");
        has(a5, ap, "applystatus", "unhandle");
        DepositHelper.updateSrcDepositApply(bills, false);
        has(a4, ap, "applystatus", "handing");

        // updateSrcAgreeDepositBill: only redeposit-generated bills, by source number
        DynamicObject ag1 = saved("cim_agreement_deposit", "billno", "AG1", "status", "x");
        DynamicObject ag2 = saved("cim_agreement_deposit", "billno", "AG2", "status", "x");
        // Only the redeposit-generated bill updates its agreement, which is found by srcdepositno,
        // so AG2 keeps status x.
        DepositHelper.updateSrcAgreeDepositBill(new DynamicObject[]{
                bill("cim_deposit", "isredepositgenerate", true, "srcdepositno", "AG1"),
                bill("cim_deposit", "srcdepositno", "AG2")}, "y");
        has(ag1, "cim_agreement_deposit", "status", "y");
        has(ag2, "cim_agreement_deposit", "status", "x");
    }

    @Test
    void writeBackDptRevAmtAddsAndSubtracts() {
        DynamicObject dep = saved("cim_deposit", "totalamount", bd("100"), "bizstatus", "subscribe_norevenue",
                "surplusamount", bd("0"));
        DynamicObject rev = saved("cim_dptrevenue", "sourcebillid", dep.getPkValue(), "billstatus", "C",
                "actpreinstamt", bd("20"), "bizdate", date("2024-06-21"), "prestenddate", date("2024-06-20"),
                "revenuesort", "revenue");
        // add: 100 + 20 = 120. With surplus 0 and status subscribe_norevenue, the deposit becomes
        // subscribe_end; cleardate takes the revenue bizdate and lastrevenuedate takes its
        // prestenddate.
        DepositHelper.writeBackDptRevAmt(Collections.singletonList(rev), "add");
        // a "revenue" also resets the plan: the audited revenue is its done row
        has(dep, "cim_deposit", "totalamount,bizstatus,cleardate,lastrevenuedate", bd("120"), "subscribe_end",
                date("2024-06-21"), date("2024-06-20"));
        has(TmcDataServiceHelper.loadSingle(dep.getPkValue(), "cim_deposit").getDynamicObjectCollection("revenue_entry")
                .get(0), null, "revenuecalamount", bd("20"));
        rev.set("revenuesort", "redeem_revenue");
        // substract with redeem_revenue: 120 - 20 = 100, the status returns to subscribe_norevenue
        // and cleardate goes back to null.
        DepositHelper.writeBackDptRevAmt(Collections.singletonList(rev), "substract");
        has(dep, "cim_deposit", "totalamount,bizstatus,cleardate", bd("100"), "subscribe_norevenue", null);

        // with money left on deposit, the status is kept either way
        DynamicObject dep2 = saved("cim_deposit", "totalamount", bd("10"), "bizstatus", "subscribe_part",
                "surplusamount", bd("50"));
        // An unsaved revenue bill is enough, since the deposit is found by sourcebillid: 10 - 4 =
        // 6, then back to 10.
        DynamicObject rev2 = bill("cim_dptrevenue", "sourcebillid", dep2.getPkValue(), "actpreinstamt", bd("4"));
        DepositHelper.writeBackDptRevAmt(Collections.singletonList(rev2), "substract");
        has(dep2, "cim_deposit", "totalamount,bizstatus", bd("6"), "subscribe_part");
        DepositHelper.writeBackDptRevAmt(Collections.singletonList(rev2), "add");
        has(dep2, "cim_deposit", "totalamount,bizstatus", bd("10"), "subscribe_part");
    }

    @Test
    void setDepositBillValuesSetsSurplusDatesAndBillType() {
        DynamicObject sc = saved("bd_finorginfo", "finorgtype", saved("bd_finorgtype", "type", "1"));
        DynamicObject bank = saved("bd_finorginfo", "finorgtype", saved("bd_finorgtype", "type", "0"));
        // Offsets of 37800000 ms (10.5 hours) and 60000 ms (one minute) check that both dates are
        // cut back to midnight. surplusamount is reset to the full 500, and billtype follows the
        // fixed variety with no financial org.
        DynamicObject dep = bill("cim_deposit", "amount", bd("500"), "surplusamount", bd("1"),
                "intdate", new Date(date("2024-01-01").getTime() + 37800000L),
                "expiredate", new Date(date("2025-01-01").getTime() + 60000L),
                "investvarieties", saved("cim_investvarieties", "investtype", "fixed"));
        DepositHelper.setDepositBillValues(dep);
        has(dep, null, "surplusamount,intdate,expiredate,billtype", bd("500"), date("2024-01-01"),
                date("2025-01-01"), "cim_deposit");
        // billtype depends on investtype and the org's finorgtype type. Notice with type 0 gives
        // cim_noticedeposit, type 1 gives ifm_deposit for fixed and ifm_notice_deposit for notice,
        // and structure with no org gives an empty string.
        Object[][] cases = {{"notice", bank, "cim_noticedeposit"}, {"fixed", sc, "ifm_deposit"},
                {"notice", sc, "ifm_notice_deposit"}, {"structure", null, ""}};
        for (Object[] c : cases) {
            DynamicObject d = bill("cim_deposit", "finorginfo", c[1],
                    "investvarieties", saved("cim_investvarieties", "investtype", c[0]));
            DepositHelper.setDepositBillValues(d);
            has(d, null, "billtype", c[2]);
        }
    }

    @Test
    void setRevenueEntryAndCalDetailEntry() {
        IntBillDetailInfo d = new IntBillDetailInfo();
        d.setBeginDate(date("2024-01-01"));
        d.setEndDate(date("2024-01-31"));
        d.setDays(30);
        d.setPrinciple(bd("1000"));
        d.setRate(bd("2.1"));
        d.setBasisDay(360);
        d.setAmount(bd("1.75"));
        // These are the expected values in the column order of the entry fields checked below,
        // where 1000 × 2.1% × 30 / 360 = 1.75.
        Object[] vals = {date("2024-01-01"), date("2024-01-31"), 30, bd("1000"), bd("2.1"), 360, bd("1.75")};
        IntBillInfo info = new IntBillInfo();
        info.setBeginDate(date("2024-01-01"));
        info.setEndDate(date("2024-01-31"));
        info.setAmount(bd("1.75"));
        info.setDetails(Collections.singletonList(d));
        DynamicObject rev = bill("cim_dptrevenue");
        DynamicObjectCollection entrys = rev.getDynamicObjectCollection("entrys");
        // A blank row is added first to show that setRevenueEntry replaces the entries rather than
        // appending to them.
        entrys.addNew();
        DepositHelper.setRevenueEntry(rev, info);
        // The header takes the info's dates, and both the predicted and the actual amount take its
        // 1.75.
        has(rev, null, "prestartdate,prestenddate,predictpreinstamt,actpreinstamt", vals[0], vals[1], vals[6], vals[6]);
        assertEquals(1, entrys.size());
        has(entrys.get(0), null, "inststartdate,instenddate,instdays,instprincipalamt,rate,ratetrandays,instamt", vals);
        // A null info leaves the entries as they are, while an info with no details clears them.
        DepositHelper.setRevenueEntry(rev, null);
        assertEquals(1, entrys.size());
        info.setDetails(Collections.<IntBillDetailInfo>emptyList());
        DepositHelper.setRevenueEntry(rev, info);
        assertEquals(0, entrys.size());

        // addRevenueCalDetailEntry also replaces: the blank row goes and one row per detail is
        // added, and null clears the collection.
        entrys.addNew();
        DepositHelper.addRevenueCalDetailEntry(entrys, Collections.singletonList(d));
        assertEquals(1, entrys.size());
        has(entrys.get(0), null, "estartdate,eenddate,edays,efinamount,eplanrevenue,econvertdays,erevenueamount", vals);
        DepositHelper.addRevenueCalDetailEntry(entrys, null);
        assertEquals(0, entrys.size());
    }

    /**
     * A batch revenue row for the given deposit id, starting 2024-03-21 with 123.45 of interest.
     * The helpers under test fill in its status, bill id, bill number and comment.
     */
    private static DynamicObject row(Object depositId) {
        DynamicObject row = bill("cim_dptrevenuebatch").getDynamicObjectCollection("entrys").addNew();
        row.set("loanbillid", depositId);
        row.set("startdate", date("2024-03-21"));
        row.set("actualinstamt", bd("123.45"));
        return row;
    }

    @Test
    void batchRevenueRowsEndSuccessOrFail() {
        DynamicObject dep = saved("cim_deposit", "billno", "D1", "currency", saved("bd_currency", "name", "CNY"),
                "investvarieties", saved("cim_investvarieties", "investtype", "fixed"));
        // The map is keyed by each revenue bill's sourcebillid, so it gives the deposit bill for a
        // row's loanbillid.
        Map<Long, DynamicObject> map = DepositHelper.getDepositId2BillMap(
                new DynamicObject[]{bill("cim_dptrevenue", "sourcebillid", dep.getPkValue())});
        Date day = date("2024-06-21");
        DynamicObject row = row(dep.getPkValue());
        // Creates and submits a revenue bill in status B for the row, returns its id, and marks
        // the row success with that bill's number and a comment.
        Object id = DepositHelper.pushtoRevenueAndSubmit(row, map, day);
        DynamicObject rev = TmcDataServiceHelper.loadSingle(id, "cim_dptrevenue");
        has(rev, null, "billstatus,bizdate,prestartdate,actpreinstamt", "B", day, date("2024-03-21"), bd("123.45"));
        String comment = DepositHelper.buildIntComment(dep, bd("123.45"), day);
        has(row, null, "status,intdetailnum,intbillid,intcomment", "success", rev.getString("billno"), id, comment);
        // The comment carries the deposit number, the day as yyyyMMdd, the currency name and the
        // amount.
        for (String part : new String[]{"D1", "20240621", "CNY", "123.45"}) {
            assertTrue(comment.contains(part), comment);
        }

        // revenueAudit reloads the bill by the row's intbillid, takes the row's current amount of
        // 120 and audits the bill to C, rebuilding the comment for the new amount.
        row.set("actualinstamt", bd("120"));
        assertTrue(DepositHelper.revenueAudit(row, map, day));
        has(rev, "cim_dptrevenue", "billstatus,actpreinstamt", "C", bd("120"));
        has(row, null, "status,intcomment", "success", DepositHelper.buildIntComment(dep, bd("120"), day));

        DynamicObject row2 = row(dep.getPkValue());
        // pushToRevenueAndAudit creates a second bill and audits it in one step. Its comment
        // matches the first because the deposit, the amount of 123.45 and the day are the same.
        assertTrue(DepositHelper.pushToRevenueAndAudit(row2, map, day));
        rev = TmcDataServiceHelper.loadSingle(row2.get("intbillid"), "cim_dptrevenue");
        assertNotEquals(id, rev.getPkValue());
        has(rev, null, "billstatus", "C");
        has(row2, null, "status,intdetailnum,intcomment", "success", rev.getString("billno"), comment);

        // fail with the reason: a deposit that is not stored, a revenue bill that is not stored
        map = Collections.singletonMap(7L, bill("cim_deposit", "id", 7L));
        DynamicObject row3 = row(7L);
        assertNull(DepositHelper.pushtoRevenueAndSubmit(row3, map, day));
        assertEquals("fail", row3.getString("status"));
        assertTrue(row3.getString("intcomment").contains("not found"));
        row3 = row(7L);
        assertFalse(DepositHelper.pushToRevenueAndAudit(row3, map, day));
        assertEquals("fail", row3.getString("status"));
        assertTrue(row3.getString("intcomment").contains("not found"));
        // Bill id 8 is not stored, so the audit fails with "does not exist".
        row3.set("intbillid", 8L);
        assertFalse(DepositHelper.revenueAudit(row3, map, day));
        assertEquals("fail", row3.getString("status"));
        assertTrue(row3.getString("intcomment").contains("does not exist"));
        // a row whose deposit is not in the map is left alone
        row3 = row(9L);
        assertNull(DepositHelper.pushtoRevenueAndSubmit(row3, map, day));
        assertFalse(DepositHelper.revenueAudit(row3, map, day));
        assertFalse(DepositHelper.pushToRevenueAndAudit(row3, map, day));
        assertNull(row3.get("status"));
    }
}
