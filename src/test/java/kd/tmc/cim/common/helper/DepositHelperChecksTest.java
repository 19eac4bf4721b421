/*
 * Tests DepositHelper's static checks and lookups against rows saved in the store, which
 * StoreTestBase empties before each test. It covers redeposit and release existence,
 * settlement-centre detection, manual-entry validations, range-rate messages and app-parameter
 * switches. It also covers entity routing between cim and ifm bills, form and filter setup,
 * pay-bill matching, revenue-plan org permissions and link removal. Small helpers build bills or
 * turn results into lists and strings, so that one assertion covers several cases.
 */
package kd.tmc.cim.common.helper;

import static kd.tmc.cim.common.helper.DepositHelper.*;
import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.*;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Pair;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.entity.datamodel.PlainDataModel;
import kd.bos.filter.FilterColumn;
import kd.bos.form.PlainFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.FieldEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cim.common.StoreTestBase;
import kd.tmc.cim.common.enums.InterestTypeEnum;
import kd.tmc.fbp.common.helper.TmcBotpHelper;

class DepositHelperChecksTest extends StoreTestBase {

    @Test
    void redeposit() {
        DynamicObject d1 = saved("cim_deposit", "srcdepositno", "D1", "billstatus", "A");
        DynamicObject d2 = saved("cim_deposit", "srcdepositno", "D2", "billstatus", "C");
        // D1 counts because a bill with that srcdepositno is in status A. D2's only bill is in
        // status C, so it does not count. The map form lists D3 as false, and the TreeMap gives a
        // fixed order for toString.
        assertTrue(isExistsRedepositBill("D1"));
        assertFalse(isExistsRedepositBill("D2"));
        assertEquals("{D1=true, D2=false, D3=false}",
                new TreeMap<>(isExistsRedepositBill(Arrays.asList("D1", "D2", "D3"))).toString());
        // validateRedeposit fails when some other bill carries the same srcdepositno, whatever its
        // status. d2 passes because it is the only D2 bill, while a new unsaved D2 bill fails
        // against it. A bill with no srcdepositno passes.
        assertTrue(validateRedeposit(d2));
        assertTrue(validateRedeposit(bill("cim_deposit")));
        assertFalse(validateRedeposit(bill("cim_deposit", "srcdepositno", "D2")));
        assertTrue(validateRedeposit(Arrays.asList(d1, d2)).isEmpty());
        // A second D1 bill makes d1 fail. The batch form returns only failing ids, so it was empty
        // before and now holds d1's id mapped to false.
        saved("cim_deposit", "srcdepositno", "D1");
        assertFalse(validateRedeposit(d1));
        assertEquals(Collections.singletonMap(d1.getLong("id"), false), validateRedeposit(Arrays.asList(d1, d2)));
    }

    @Test
    void releaseExists() {
        DynamicObject p1 = saved("cim_deposit"), p2 = saved("cim_deposit"), p3 = saved("cim_deposit");
        TmcBotpHelper.saveRelation(p1, saved("cim_release", "billstatus", "A"));
        TmcBotpHelper.saveRelation(p2, saved("cim_release", "billstatus", "C"));
        List<Long> ids = Arrays.asList(p1.getLong("id"), p2.getLong("id"), p3.getLong("id"));
        // Only p1's release in status A counts; p2's audited release and p3, which has no release,
        // give false. Querying for cim_noticerelease finds nothing for p1.
        assertEquals(Arrays.asList(true, false, false), flags(isExistsReleaseBill("cim_deposit", ids, "cim_release"), p1, p2, p3));
        assertTrue(isExistsReleaseBill("cim_deposit", ids.get(0), "cim_release"));
        assertFalse(isExistsReleaseBill("cim_deposit", ids.get(0), "cim_noticerelease"));
        // The list form follows each bill's srcdepositno to its source deposit, so r1 inherits
        // p1's pending release. r3 has no source and gives false.
        DynamicObject r1 = saved("cim_deposit", "srcdepositno", p1.getString("billno"));
        DynamicObject r2 = saved("cim_deposit", "srcdepositno", p2.getString("billno")), r3 = saved("cim_deposit");
        assertEquals(Arrays.asList(true, false, false), flags(isExistsReleaseBill(Arrays.asList(r1, r2, r3)), r1, r2, r3));
        assertTrue(isExistsReleaseBill(r1));
        assertFalse(isExistsReleaseBill(r2));
    }

    /**
     * Puts the map's flags in the order of the given bills, so one list comparison checks all ids.
     */
    private static List<Boolean> flags(Map<Long, Boolean> map, DynamicObject... bills) {
        return Arrays.stream(bills).map(b -> map.get(b.getLong("id"))).collect(Collectors.toList());
    }

    @Test
    void settleCentre() {
        // Only the enabled type "1" row counts as a settlement-centre type. The disabled one is
        // left out of getScFinOrgTypeIds.
        DynamicObject sc = saved("bd_finorgtype", "type", "1", "enable", "1");
        DynamicObject bank = saved("bd_finorgtype", "type", "2", "enable", "1");
        saved("bd_finorgtype", "type", "1", "enable", "0");
        assertEquals(Collections.singletonList(sc.getPkValue()), getScFinOrgTypeIds());
        DynamicObject org = saved("bos_org");
        DynamicObject scInfo = saved("bd_finorginfo", "finorgtype", sc, "org", org);
        DynamicObject bkInfo = saved("bd_finorginfo", "finorgtype", bank, "org", org);
        // Settlement-centre status is read through finorginfo's finorgtype. A bill with no
        // finorginfo is not a settlement-centre bill.
        assertTrue(isSettleCenterBill(bill("cim_deposit", "finorginfo", scInfo)));
        assertFalse(isSettleCenterBill(bill("cim_deposit", "finorginfo", bkInfo)));
        assertFalse(isSettleCenterBill(bill("cim_deposit")));
        assertTrue(isSettleBill(bill("cim_dptrevenue", "finorginfo", scInfo)));
        assertFalse(isSettleBill(bill("cim_dptrevenue", "finorginfo", bkInfo)));
        // isNeedConfirm holds for cim_dptrevenue under a settlement centre, but not for
        // ifm_dptrevenue or under a bank.
        assertTrue(isNeedConfirm(bill("cim_dptrevenue", "finorginfo", scInfo)));
        assertFalse(isNeedConfirm(bill("ifm_dptrevenue", "finorginfo", scInfo)));
        assertFalse(isNeedConfirm(bill("cim_dptrevenue", "finorginfo", bkInfo)));
        Set<String> msgs = new HashSet<>();
        // Each of the six cim entities gets its own non-empty message, and the release's message
        // includes the operation name passed in. A bank org or an ifm entity gets an empty string.
        for (String e : new String[]{"cim_deposit", "cim_noticedeposit", "cim_release", "cim_noticerelease",
                "cim_deposit_apply", "cim_dptrevenue"}) {
            msgs.add(validateSettleBill(bill(e, "finorginfo", scInfo), "OPX"));
        }
        assertEquals(6, msgs.size());
        assertFalse(msgs.contains(""));
        assertTrue(validateSettleBill(bill("cim_release", "finorginfo", scInfo), "OPX").contains("OPX"));
        assertEquals("", validateSettleBill(bill("cim_deposit", "finorginfo", bkInfo), "OPX"));
        assertEquals("", validateSettleBill(bill("ifm_deposit", "finorginfo", scInfo), "OPX"));
        DynamicObject dep = bill("cim_deposit", "finorginfo", scInfo);
        // setScOrg copies the settlement-centre finorginfo's org into scorg; under a bank, scorg
        // stays null.
        setScOrg(dep);
        assertEquals(org.getPkValue(), dep.get("scorg"));
        dep = bill("cim_deposit", "finorginfo", bkInfo);
        setScOrg(dep);
        assertNull(dep.get("scorg"));
    }

    @Test
    void handValidations() {
        BigDecimal one = BigDecimal.ONE, ten = BigDecimal.TEN;
        Date d1 = date("2024-03-01"), d2 = date("2024-03-02");
        // The cases shown are: a redeem amount of 1 against 10 passes and 10 against 10 fails. For
        // validateHandEndPre, the first date may equal the second but not follow it, and null
        // fails. validateHandLastRev needs the first date strictly before the second.
        assertTrue(validateHandRedeemAmt(ten, one));
        assertFalse(validateHandRedeemAmt(ten, ten));
        assertTrue(validateHandEndPre(d1, d1));
        assertFalse(validateHandEndPre(d2, d1));
        assertFalse(validateHandEndPre(null, d1));
        assertTrue(validateHandLastRev(d1, d2));
        assertFalse(validateHandLastRev(d1, d1));
        assertFalse(validateHandLastRev(null, d2));
        // Exactly one of the date and the amount must be set.
        assertTrue(validateHandAmtAndDate(d1, null));
        assertTrue(validateHandAmtAndDate(null, one));
        assertFalse(validateHandAmtAndDate(d1, one));
        assertFalse(validateHandAmtAndDate(null, null));
        // An amount with a null second value passes; two values, or two nulls, fail.
        assertTrue(validateHandReleaseAndRevenue(ten, null));
        assertFalse(validateHandReleaseAndRevenue(ten, one));
        assertFalse(validateHandReleaseAndRevenue(null, null));
        // A null first date passes, and a first date before the second passes. Equal dates, or a
        // null second date, fail.
        assertTrue(validateHandEndPreAndRev(null, d1));
        assertTrue(validateHandEndPreAndRev(d1, d2));
        assertFalse(validateHandEndPreAndRev(d2, d2));
        assertFalse(validateHandEndPreAndRev(d1, null));
    }

    @Test
    void rangeRate() {
        // Out of range in each way gives one message each: a header rate 4 above max 3, an entry
        // min 1 above max 0, and an entry rate 0 below min 3. The three messages differ.
        List<String> out = range(false, 1, 3, 4), inc = range(true, 1, 0, 0), rev = range(true, 3, 3, 0);
        assertEquals(Arrays.asList(1, 1, 1), Arrays.asList(out.size(), inc.size(), rev.size()));
        assertEquals(3, new HashSet<>(Arrays.asList(out.get(0), inc.get(0), rev.get(0))).size());
        // Rates equal to min or max pass. A zero min and max skip the check, and a fixed interest
        // type is not checked even when min exceeds max.
        assertEquals(Collections.emptyList(), range(false, 1, 3, 1));
        assertEquals(Collections.emptyList(), range(true, 1, 3, 3));
        assertEquals(Collections.emptyList(), range(false, 0, 0, 4));
        assertEquals(Collections.emptyList(), validateRangeRate(bill("cim_deposit_apply",
                "interesttype", "fixed", "rangemin", 3, "rangemax", 1), false));
    }

    /**
     * The entry variant prefixes every field with "c_", so the same numbers are tested on entry
     * fields.
     */
    private static List<String> range(boolean entry, int min, int max, int rate) {
        String p = entry ? "c_" : "";
        return validateRangeRate(bill("cim_deposit_apply", p + "interesttype", "range", p + "rangemin", min,
                p + "rangemax", max, p + "interestrate", rate), entry);
    }

    @Test
    void hugeTransfer() {
        // Only org 7 has deposittransfer set to true.
        saved("tmc_appparameter", "appid", "app_cim", "org", 7L, "key", "deposittransfer", "value", true);
        saved("tmc_appparameter", "appid", "app_cim", "org", 8L, "key", "deposittransfer", "value", false);
        // A release counts only when it accepts transfer, its transferer type is bos_org, and that
        // org's parameter is true. Org 0 has no parameter row and gives false.
        assertTrue(isHugeAndNeedDoBusiness(release(true, "bos_org", 7L)));
        assertFalse(isHugeAndNeedDoBusiness(release(true, "bos_org", 8L)));
        assertFalse(isHugeAndNeedDoBusiness(release(false, "bos_org", 7L)));
        assertFalse(isHugeAndNeedDoBusiness(release(true, "bd_customer", 7L)));
        assertFalse(isHugeAndNeedDoBusiness(release(true, "bos_org", 0L)));
    }

    private static DynamicObject release(boolean accept, String type, long orgId) {
        return bill("cim_release", "accepttransfer", accept, "transferertype", type, "transfererid", orgId);
    }

    @Test
    void cimRelateApp() {
        // Only org 100's ifm003 value includes cim, yet the check stays false until org 100 has an
        // org-structure row in view "01".
        saved("tmc_appparameter", "appid", "app_ifm", "org", 0L, "key", "ifm003", "value", ",ifm,");
        saved("tmc_appparameter", "appid", "app_ifm", "org", 100L, "key", "ifm003", "value", ",ifm,cim,");
        assertFalse(isCimRelateAppSet());
        saved("bos_org_structure", "view", "01", "org", 100L);
        assertTrue(isCimRelateAppSet());
    }

    @Test
    void entityRouting() {
        DynamicObject notice = saved("cim_investvarieties", "investtype", "notice");
        DynamicObject fixed = saved("cim_investvarieties", "investtype", "fixed");
        // The ref carries only a pk, yet it is still recognised as a notice deposit. A missing
        // investvarieties, or a null bill, gives false.
        assertTrue(isNoticeDeposit(bill("cim_deposit", "investvarieties", ref(notice))));
        assertFalse(isNoticeDeposit(bill("cim_deposit", "investvarieties", fixed)));
        assertFalse(isNoticeDeposit(bill("cim_deposit")));
        assertFalse(isNoticeDeposit(null));
        DynamicObject n = bill("cim_deposit_apply", "investvarieties", notice);
        DynamicObject f = bill("cim_deposit_apply", "investvarieties", fixed);
        // The apply's investment variety picks between the notice and plain forms of the release
        // and deposit entities. An apply with no variety gets cim_deposit.
        assertEquals("cim_noticerelease", getReleaseEntityName(n));
        assertEquals("cim_release", getReleaseEntityName(f));
        assertEquals("cim_noticedeposit", getDepositEntityName(n));
        assertEquals("cim_deposit", getDepositEntityName(f));
        assertEquals("cim_deposit", getDepositEntityName(bill("cim_deposit_apply")));
        String[] dep = {"cim_deposit", "ifm_deposit", "cim_noticedeposit", "ifm_notice_deposit"};
        String[] rel = {"cim_release", "ifm_release", "cim_noticerelease", "ifm_notice_release"};
        // Deposit and release entities map to each other in matching pairs in both directions.
        // Unknown names fall back to cim_release and cim_deposit.
        for (int i = 0; i < 4; i++) {
            assertEquals(rel[i], getTargetEntity(dep[i]));
            assertEquals(dep[i], getUpstreamEntity(rel[i]));
        }
        assertEquals("cim_release", getTargetEntity("x"));
        assertEquals("cim_deposit", getUpstreamEntity("x"));
        // The batch entity's prefix picks the cim or ifm side, and the variety picks notice or
        // plain; null counts as plain. getOtherSideBotpPair returns the pair from the side
        // opposite the revenue bill's own prefix.
        assertEquals(Pair.of("cim_noticedeposit", "cim_dptrevenue"), getBatchRevenuePair("cim_dptrevenuebatch", n));
        assertEquals(Pair.of("cim_deposit", "cim_dptrevenue"), getBatchRevenuePair("cim_dptrevenuebatch", null));
        assertEquals(Pair.of("ifm_notice_deposit", "ifm_dptrevenue"), getBatchRevenuePair("ifm_dptrevenuebatch", n));
        assertEquals(Pair.of("ifm_deposit", "ifm_dptrevenue"), getBatchRevenuePair("ifm_dptrevenuebatch", f));
        assertEquals(Pair.of("ifm_deposit", "ifm_dptrevenue"), getOtherSideBotpPair(bill("cim_dptrevenue", "investvarieties", fixed)));
        assertEquals(Pair.of("ifm_notice_deposit", "ifm_dptrevenue"), getOtherSideBotpPair(bill("cim_dptrevenue", "investvarieties", notice)));
        assertEquals(Pair.of("cim_noticedeposit", "cim_dptrevenue"), getOtherSideBotpPair(bill("ifm_dptrevenue", "investvarieties", notice)));
        assertEquals(Pair.of("cim_deposit", "cim_dptrevenue"), getOtherSideBotpPair(bill("ifm_dptrevenue", "investvarieties", fixed)));
    }

    /** A reference that carries only the pk, with no investtype property. */
    private static DynamicObject ref(DynamicObject obj) {
        // Builds a bill with only the entity's type name and id, so code that needs investtype
        // must look it up by pk.
        DynamicObject ref = new DynamicObject(new DynamicObjectType(obj.getDynamicObjectType().getName()));
        ref.set("id", obj.getPkValue());
        return ref;
    }

    @Test
    void showForms() {
        PlainFormView view = new PlainFormView(new PlainDataModel(bill("cim_deposit")));
        // A bill form opens by pk in a new main tab, in view status.
        showBillForm(5L, view, "cim_release");
        BillShowParameter p = (BillShowParameter) view.getShownForms().get(0);
        assertEquals(Arrays.asList(5L, "cim_release", ShowType.MainNewTabPage, OperationStatus.VIEW),
                Arrays.asList(p.getPkId(), p.getFormId(), p.getOpenStyle().getShowType(), p.getStatus()));
        // The list form carries clearSubmitTime "true" and a single id filter over the given ids:
        // id 2 matches and id 3 does not.
        showBillListForm(new Long[]{1L, 2L}, view, "cim_deposit");
        ListShowParameter l = (ListShowParameter) view.getShownForms().get(1);
        assertEquals("cim_deposit", l.getFormId());
        assertEquals("true", l.getCustomParams().get("clearSubmitTime"));
        List<QFilter> filters = l.getListFilterParameter().getQFilters();
        assertEquals(1, filters.size());
        assertTrue(filters.get(0).matches(bill("cim_deposit", "id", 2L)));
        assertFalse(filters.get(0).matches(bill("cim_deposit", "id", 3L)));
    }

    @Test
    void spareFilters() {
        // For cim_deposit, bebankstatus, submittime and finorginfo.name are removed from the
        // common filters, and finorginfo.name from the fast filters. For ifm_deposit,
        // finorginfo.name stays in both.
        assertEquals("[billno][submittime, billno]", filters("cim_deposit"));
        assertEquals("[finorginfo.name, billno][submittime, billno]", filters("ifm_deposit"));
    }

    private static String filters(String formId) {
        FilterContainerInitArgs args = new FilterContainerInitArgs(
                cols("bebankstatus", "submittime", "finorginfo.name", "billno"), cols("finorginfo.name", "submittime", "billno"));
        removeSpareFilter(args, formId);
        return names(args.getCommonFilterColumns()) + names(args.getFastFilterColumns());
    }

    private static List<FilterColumn> cols(String... names) {
        // Collected into an ArrayList so that removeSpareFilter can remove columns from the list.
        return Arrays.stream(names).map(FilterColumn::new).collect(Collectors.toCollection(ArrayList::new));
    }

    private static String names(List<FilterColumn> cols) {
        return cols.stream().map(FilterColumn::getFieldName).collect(Collectors.toList()).toString();
    }

    @Test
    void formFields() {
        DynamicObject st = saved("cim_investvarieties", "investtype", "structure");
        DynamicObject fx = saved("cim_investvarieties", "investtype", "fixed");
        // A structure variety offers three interest types, including range, even through a pk-only
        // ref. Fixed, or no variety, offers only fixed and float. Each caption is
        // InterestTypeEnum's name for its value.
        List<ComboItem> items = combo(st);
        assertEquals("[fixed, float, range]", values(items));
        items.forEach(i -> assertEquals(InterestTypeEnum.getName(i.getValue()), i.getCaption().toString()));
        assertEquals("[fixed, float, range]", values(combo(ref(st))));
        assertEquals("[fixed, float]", values(combo(fx)));
        assertEquals("[fixed, float]", values(combo(null)));
        // Only the structure variety changes the rate caption; no variety gives the same caption
        // as fixed.
        assertTrue(caption(st).contains("预计"));
        assertNotEquals(caption(st), caption(fx));
        assertEquals(caption(fx), caption(null));
        DynamicObject org = saved("bos_org"), cur = saved("bd_currency");
        // setBaseCurrency copies the org's accounting base currency into currency. With no org,
        // currency stays null.
        saved("bd_accountinginfo", "org", org, "basecurrency", cur);
        PlainDataModel model = new PlainDataModel(bill("cim_deposit", "org", org));
        setBaseCurrency(model);
        assertEquals(cur.getPkValue(), model.getValue("currency"));
        model = new PlainDataModel(bill("cim_deposit", "org", null));
        setBaseCurrency(model);
        assertNull(model.getValue("currency"));
    }

    private static List<ComboItem> combo(DynamicObject investVarieties) {
        ComboEdit combo = new ComboEdit("interesttype");
        PlainDataModel model = new PlainDataModel(bill("cim_deposit", "investvarieties", investVarieties));
        initInterestTypeEnum(new PlainFormView(model, combo), model, "investvarieties", "interesttype");
        return combo.getComboItems();
    }

    private static String values(List<ComboItem> items) {
        return items.stream().map(ComboItem::getValue).collect(Collectors.toList()).toString();
    }

    private static String caption(DynamicObject investVarieties) {
        FieldEdit rate = new FieldEdit("interestrate");
        setInterestRateShowName(new PlainFormView(new PlainDataModel(bill("cim_deposit", "investvarieties", investVarieties)), rate));
        return rate.getCaption().toString();
    }

    @Test
    void matchPayBill() {
        // Only rows with datasource fromifm and a non-blank bankcheckflag can match. 503 has a
        // different source and 504 has an empty flag, so neither is matched, even though "" is
        // passed in.
        saved("ifm_transdetail", "id", 501L, "datasource", "fromifm", "bankcheckflag", "F1");
        saved("ifm_transdetail", "id", 502L, "datasource", "fromifm", "bankcheckflag", "F2");
        saved("ifm_transdetail", "id", 503L, "datasource", "bei", "bankcheckflag", "F1");
        saved("ifm_transdetail", "id", 504L, "datasource", "fromifm", "bankcheckflag", "");
        // true matches against bei_intelpay and false against bei_intelrec. An empty flag set
        // writes no log row, so exactly two matchbill rows result.
        matchPayBillByBankCheckFlag(new HashSet<>(Arrays.asList("F1", "")), true);
        matchPayBillByBankCheckFlag(Collections.singleton("F2"), false);
        matchPayBillByBankCheckFlag(Collections.emptySet(), true);
        assertEquals("[matchbill bei_intelpay 501, matchbill bei_intelrec 502]",
                QueryServiceHelper.query("bos_operatelog", "opkey,entitynum,billid", null).stream()
                        .map(r -> r.getString("opkey") + " " + r.getString("entitynum") + " " + r.getString("billid"))
                        .collect(Collectors.toList()).toString());
    }

    @Test
    void revPlanOrgs() {
        String item = "47150e89000000ac";
        // User 7 holds the permission item on all four deposit entities. The rows for user 8 and
        // for a different item must not count.
        perm(7L, "cim_deposit", item, 1L);
        perm(7L, "cim_noticedeposit", item, 2L);
        perm(7L, "ifm_deposit", item, 3L);
        perm(7L, "ifm_notice_deposit", item, 4L);
        perm(8L, "cim_deposit", item, 5L);
        perm(7L, "cim_deposit", "other", 6L);
        RequestContext.get().setCurrUserId(7L);
        // cim_revplan gathers the orgs from the two cim deposit entities and ifm_revplan those
        // from the two ifm ones. app_ifm finds none, because every row is stored under app_cim.
        assertEquals(new HashSet<>(Arrays.asList(1L, 2L)), getRevPlanAuthedOrgIds("app_cim", "cim_revplan"));
        assertEquals(new HashSet<>(Arrays.asList(3L, 4L)), getRevPlanAuthedOrgIds("app_cim", "ifm_revplan"));
        assertEquals(Collections.emptySet(), getRevPlanAuthedOrgIds("app_ifm", "cim_revplan"));
        // Resets the current user so the id set above does not carry into other tests.
        RequestContext.get().setCurrUserId(0L);
    }

    private static void perm(long user, String entity, String item, long org) {
        saved("perm_userorg", "user", user, "app", "app_cim", "entitynum", entity, "permitem", item, "org", org);
    }

    @Test
    void deleteBotpLink() {
        DynamicObject a1 = saved("cim_deposit_apply"), a2 = saved("cim_deposit_apply"), dep = saved("cim_deposit");
        DynamicObject rel = saved("cim_release", "apply", a1);
        TmcBotpHelper.saveRelation(a1, rel);
        TmcBotpHelper.saveRelation(dep, rel);
        long id = rel.getLong("id");
        // With a1, the release's own apply, the link survives. Passing a2 removes a1's link, while
        // the deposit's link to the same release stays.
        deleteBotpRation("cim_release", id, "cim_deposit_apply", a1.getLong("id"));
        assertEquals(1, TmcBotpHelper.getTargetBillIds("cim_deposit_apply", a1.getPkValue(), "cim_release").length);
        deleteBotpRation("cim_release", id, "cim_deposit_apply", a2.getLong("id"));
        assertEquals(0, TmcBotpHelper.getTargetBillIds("cim_deposit_apply", a1.getPkValue(), "cim_release").length);
        assertEquals(1, TmcBotpHelper.getTargetBillIds("cim_deposit", dep.getPkValue(), "cim_release").length);
    }
}
