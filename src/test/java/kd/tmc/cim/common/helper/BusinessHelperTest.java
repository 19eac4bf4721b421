/*
 * Tests BusinessHelper's downstream-bill checks and attachment copying against links and
 * attachments saved in the store. Each test builds deposits, links them to target bills through
 * TmcBotpHelper.saveRelation, and compares the messages or id maps. linked saves a target bill in
 * the given status and records the link in one step.
 */
package kd.tmc.cim.common.helper;

import static org.junit.jupiter.api.Assertions.*;

import java.util.*;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.cim.common.StoreTestBase;
import kd.tmc.cim.common.enums.CimEntityEnum;
import kd.tmc.fbp.common.helper.TmcBotpHelper;

class BusinessHelperTest extends StoreTestBase {

    private static DynamicObject linked(DynamicObject src, String entity, String status) {
        DynamicObject target = saved(entity, "billstatus", status);
        TmcBotpHelper.saveRelation(src, target);
        return target;
    }

    private static Long id(DynamicObject obj) {
        return (Long) obj.getPkValue();
    }

    @Test
    void checkDirtTargetBillsGivesOneMessagePerSourceWithoutIfmTransBills() {
        // d1 has a saved release plus two ifm transfer bills. d2 has only an ifm_rectransbill, and
        // d3 has a revenue bill.
        DynamicObject d1 = saved("cim_deposit"), d2 = saved("cim_deposit"), d3 = saved("cim_deposit");
        DynamicObject rel = linked(d1, "cim_release", "A");
        DynamicObject pay = linked(d1, "ifm_transhandlebill", "C");
        linked(d1, "ifm_rectransbill", "C");
        linked(d2, "ifm_rectransbill", "C");
        DynamicObject rev = linked(d3, "cim_dptrevenue", "C");
        List<Long> ids = Arrays.asList(id(d1), id(d2), id(d3));

        // With no filter, only d1 and d3 get messages. d1's message names only its release, so the
        // ifm transfer bills are not reported and d2 gets none.
        Map<Long, String> msgs = BusinessHelper.checkDirtTargetBills("cim_deposit", ids, null);
        assertEquals(2, msgs.size());
        assertEquals("Downstream bills exist: cim_release[" + rel.getString("billno") + "]", msgs.get(id(d1)));
        assertEquals("Downstream bills exist: cim_dptrevenue[" + rev.getString("billno") + "]", msgs.get(id(d3)));
        assertEquals(msgs.get(id(d1)), BusinessHelper.checkDirtTargetBills("cim_deposit", id(d1)));
        assertEquals("", BusinessHelper.checkDirtTargetBills("cim_deposit", id(d2)));
        // Filtering cim_release to billstatus C drops d1's release, which is in status A. Only
        // d3's revenue bill is still reported, in both the batch and single-id forms.
        Map<String, QFilter> audited = Collections.singletonMap("cim_release", new QFilter("billstatus", "=", "C"));
        assertEquals(Collections.singleton(id(d3)),
                BusinessHelper.checkDirtTargetBills("cim_deposit", ids, audited).keySet());
        assertEquals("", BusinessHelper.checkDirtTargetBills("cim_deposit", id(d1), audited));
        assertEquals(msgs.get(id(d3)), BusinessHelper.checkDirtTargetBills("cim_deposit", id(d3), audited));

        // Excluding ifm_rectransbill leaves d2 with no targets, so it is absent from the map. d1
        // keeps two entity groups: cim_release and ifm_transhandlebill.
        Map<Long, Map<String, Set<Long>>> idMap = BusinessHelper.getTargetBillIdMap("cim_deposit", ids,
                Collections.singleton("ifm_rectransbill"));
        assertEquals(2, idMap.size());
        assertEquals(2, idMap.get(id(d1)).size());
        assertEquals(Collections.singleton(id(pay)), idMap.get(id(d1)).get("ifm_transhandlebill"));
        assertEquals(Collections.singleton(id(rev)), idMap.get(id(d3)).get("cim_dptrevenue"));
    }

    @Test
    void checkTargetBillsNamesDownstreamBillsAndTheSecondSkipsSavedReleases() {
        DynamicObject dep = saved("cim_deposit");
        DynamicObject rel = linked(dep, "cim_noticerelease", "A");
        DynamicObject rev = linked(dep, "cim_dptrevenue", "A");
        DynamicObject other = saved("xx_bill", "billno", "X1");
        TmcBotpHelper.saveRelation(dep, other);
        // checkTargetBills names every linked target. Known entities appear under CimEntityEnum
        // names with "[billno]", and the unknown xx_bill appears as its entity number.
        String all = BusinessHelper.checkTargetBills("cim_deposit", id(dep));
        String noSaved = BusinessHelper.checkTargetBillsExcludeSaveStat("cim_deposit", id(dep));
        for (String part : new String[]{CimEntityEnum.getName("cim_noticerelease"), "[" + rel.getString("billno") + "]",
                CimEntityEnum.getName("cim_dptrevenue"), "[" + rev.getString("billno") + "]", "xx_bill"}) {
            assertTrue(all.contains(part), part);
        }
        // The ExcludeSaveStat form leaves out the release while it is in status A. The revenue
        // bill in the same status A and the xx_bill are still listed.
        assertFalse(noSaved.contains(rel.getString("billno")));
        assertFalse(noSaved.contains(CimEntityEnum.getName("cim_noticerelease")));
        assertTrue(noSaved.contains("[" + rev.getString("billno") + "]") && noSaved.contains("[X1]"), noSaved);

        // Once the release is saved in status C, it is listed again.
        rel.set("billstatus", "C");
        SaveServiceHelper.save(new DynamicObject[]{rel});
        assertTrue(BusinessHelper.checkTargetBillsExcludeSaveStat("cim_deposit", id(dep)).contains(rel.getString("billno")));

        DynamicObject lone = saved("cim_deposit");
        assertEquals("", BusinessHelper.checkTargetBills("cim_deposit", id(lone)));
        // The target here was never saved, only given id 5, so both checks still return an empty
        // string.
        TmcBotpHelper.saveRelation(lone, bill("cim_release", "id", 5L));
        assertEquals("", BusinessHelper.checkTargetBills("cim_deposit", id(lone)));
        assertEquals("", BusinessHelper.checkTargetBillsExcludeSaveStat("cim_deposit", id(lone)));
    }

    /**
     * Lists the entitynum of every copy of a.pdf on the given bill's attachment panel, sorted, so
     * one assertEquals covers all copies.
     */
    private static List<String> attachedTo(DynamicObject bill) {
        return QueryServiceHelper.query("bos_attachment", "entitynum", new QFilter("billid", "=", bill.getPkValue())
                .and("name", "=", "a.pdf").and("attachmentpanel", "=", "attachmentpanel").toArray())
                .stream().map(r -> r.getString("entitynum")).sorted().collect(Collectors.toList());
    }

    @Test
    void attachmentsOfAnIfmDepositGoAlsoToItsCimCounterpart() {
        DynamicObject init = saved("ifm_deposit_init");
        saved("bos_attachment", "entitynum", "ifm_deposit_init", "billid", init.getPkValue(),
                "attachmentpanel", "attachmentpanel", "name", "a.pdf");
        DynamicObject[] bills = {init};
        // Adding to an ifm deposit entity also adds its cim counterpart: ifm_notice_deposit brings
        // cim_noticedeposit, and ifm_deposit brings cim_deposit. cim_release adds only itself.
        BusinessHelper.addAttachments(bills, "ifm_notice_deposit");
        BusinessHelper.addAttachments(bills, "ifm_deposit");
        BusinessHelper.addAttachments(bills, "cim_release");
        assertEquals(Arrays.asList("cim_deposit", "cim_noticedeposit", "cim_release", "ifm_deposit", "ifm_deposit_init",
                "ifm_notice_deposit"), attachedTo(init));
        // Deleting for ifm_notice_deposit removes the cim_noticedeposit copy too. Only the source
        // bill's own ifm_deposit_init copy survives every delete.
        BusinessHelper.deleteAttachment(bills, "ifm_notice_deposit");
        assertEquals(Arrays.asList("cim_deposit", "cim_release", "ifm_deposit", "ifm_deposit_init"), attachedTo(init));
        BusinessHelper.deleteAttachment(bills, "ifm_deposit");
        BusinessHelper.deleteAttachment(bills, "cim_deposit_init");
        assertEquals(Arrays.asList("cim_release", "ifm_deposit_init"), attachedTo(init));
        BusinessHelper.deleteAttachment(bills, "cim_release");
        assertEquals(Collections.singletonList("ifm_deposit_init"), attachedTo(init));
    }
}
