/*
 * Checks the PushRecBillVerifyHelper rules that decide whether a redeem, release, revenue or
 * deposit-revenue bill may be pushed on. Each verify method returns null when the bill passes and
 * a message otherwise. Cases are written as "field=value" strings, and the shared rules helper
 * runs them in order.
 */
package kd.tmc.cim.common.helper;

import static kd.tmc.cim.common.helper.PushRecBillVerifyHelper.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.*;
import java.util.function.Function;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.cim.common.StoreTestBase;

class PushRecBillVerifyHelperTest extends StoreTestBase {

    /** Bills "field=value ...": the first pass; each later one breaks fewer rules, with a new message. */
    private static void rules(Function<DynamicObject, String> verify, String entity, int passing, String... cases) {
        Set<String> messages = new HashSet<>();
        for (int i = 0; i < cases.length; i++) {
            // The case text is split on spaces and '=' into alternating field names and values, so
            // every value arrives as a string such as "true" or "1".
            String message = verify.apply(bill(entity, (Object[]) cases[i].split("[ =]")));
            // The first passing cases must return null. Each later case must return a message not
            // seen before, because HashSet.add returns false on a repeat.
            assertTrue(i < passing ? message == null : message != null && messages.add(message), cases[i]);
        }
    }

    @Test
    void firstBrokenRuleGivesTheMessage() {
        // An audited online bill passes with bank status TS, and an offline one passes even with
        // TF. An unaudited bill, an initial renewal, an initial bill and an online bill with TU
        // each fail with their own message.
        rules(PushRecBillVerifyHelper::verifyRedeemBill, "cim_redeem", 2,
                "billstatus=C tradechannel=online bebankstatus=TS",
                "billstatus=C tradechannel=offline bebankstatus=TF",
                "billstatus=B isrenewal=true isinit=true tradechannel=online",
                "billstatus=C isrenewal=true isinit=true tradechannel=online",
                "billstatus=C isinit=true tradechannel=online",
                "billstatus=C tradechannel=online bebankstatus=TU");
        // The flag comes from the bill's own flag field, and TRUE and true produce different
        // messages, so the comparison is case-sensitive.
        rules(b -> verifyReleaseBill(b, b.getString("flag")), "cim_release", 1,
                "billstatus=C tradechannel=online bebankstatus=TS",
                "billstatus=A flag=TRUE isinit=true tradechannel=online",
                "billstatus=A flag=true isinit=true tradechannel=online",
                "billstatus=C tradechannel=online bebankstatus=TF");
        // Two redeem records, one rolling capital and one not, are referenced from revenue bills
        // by id.
        String rolled = " redeemid=" + saved("cim_redeem", "isrollcapital", true).getPkValue();
        String kept = " redeemid=" + saved("cim_redeem", "isrollcapital", false).getPkValue();
        // Redeem revenue passes against a redeem that does not roll capital, and plain revenue
        // passes against one that does.
        rules(PushRecBillVerifyHelper::verifyRevenueBill, "cim_revenue", 2,
                "billstatus=C amount=1 revenuesort=redeem_revenue" + kept,
                "billstatus=C amount=1 revenuesort=revenue" + rolled,
                "billstatus=B isinit=true combineinst=true revenuesort=redeem_revenue" + rolled,
                "billstatus=C isinit=true combineinst=true revenuesort=redeem_revenue" + rolled,
                "billstatus=C combineinst=true revenuesort=redeem_revenue" + rolled,
                "billstatus=C amount=0 combineinst=true",
                "billstatus=C amount=1 combineinst=true");
        // Only release 7 is in the set. Redeem revenue from release 8 passes, while the same
        // revenue from release 7 fails, as does a bill without recaccount.
        rules(b -> verifyDptRevenueBill(b, b.getString("flag"), Collections.singleton(7L)), "cim_dptrevenue", 2,
                "recaccount=a billstatus=C revenuesort=redeem_revenue srcreleaseid=8",
                "recaccount=a billstatus=A flag=true revenuesort=revenue srcreleaseid=7",
                "flag=true billstatus=C isinit=true ishistorybuild=true combineinst=true",
                "recaccount=a billstatus=B isinit=true ishistorybuild=true combineinst=true",
                "recaccount=a billstatus=C isinit=true ishistorybuild=true combineinst=true",
                "recaccount=a billstatus=C ishistorybuild=true combineinst=true",
                "recaccount=a billstatus=C combineinst=true revenuesort=redeem_revenue srcreleaseid=7",
                "recaccount=a billstatus=C revenuesort=redeem_revenue srcreleaseid=7");
    }
}
