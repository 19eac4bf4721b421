/*
 * Uses reflection to check every enum under the enums source folder, so it must run from the
 * project root. Each constant's value must equal its lower-cased name, unless TABLE lists the
 * values. The static getName and getEnumByValue must map that value back, and an unknown value
 * must give null. Each static boolean is* method must be true exactly for its namesake constant,
 * or for TABLE's wider list, and false for null.
 */
package kd.tmc.cim.common.enums;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.lang.reflect.Method;
import java.util.*;

import org.junit.jupiter.api.Test;

import kd.tmc.cim.common.StoreTestBase;

class EnumLookupTest extends StoreTestBase {

    /** Values other than the constants' names in lower case; is* checks true for more than their namesake. */
    private static final String TABLE = " BebankStatus=TS DepositTerm=1,3,6,12,24,36,60 NoticeCancelStatus=0,1,2"
            + " PreNoticeDay=01,07,00 RevenueStat=0,1 RevenueType=fixed,float SupermarketCard=-,-"
            + " InterestType.isFixed=fixed,range"
            + " ExpireRedepositType.isAutoRedeposit=principalredeposit,principalintredeposit"
            + " ExpireRedepositType.isPrincipalInt=principalintredeposit,handprincipalint"
            + " ProfitCycle.isCycle=year,halfyear,quarter,month ProfitCycle.isShowMonthDay=year,halfyear,quarter,month"
            + " ProfitCycle.isToCycle=toyear,toquarter,tomonth,tohalfyear"
            + " RevenueSort.isNeedResetProjectEntry=revenue,redeposit_revenue ";

    /**
     * Reads the comma list after " key=" up to the next space; for example, row("RevenueStat")
     * gives [0, 1]. TABLE's leading and trailing spaces let the first and last entries be found.
     * The "=" in the search keeps RevenueType from matching RevenueType.isX rows.
     */
    private static List<String> row(String key) {
        int at = TABLE.indexOf(" " + key + "=");
        return at < 0 ? null : Arrays.asList(TABLE.substring(at + key.length() + 2, TABLE.indexOf(' ', at + 1)).split(","));
    }

    /** The named method's result, or "-" when the enum has none. */
    private static Object call(Class<?> c, Object on, String method, Object... args) throws Exception {
        // getMethods also lists inherited public methods, and the first match by name and arity is
        // used. The "-" result lets an enum without that method pass the checks that accept "-".
        for (Method m : c.getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                return m.invoke(on, args);
            }
        }
        return "-";
    }

    @Test
    void everyEnumLooksUpNamesConstantsAndChecksByValue() throws Exception {
        for (String file : new File("src/main/java/kd/tmc/cim/common/enums").list()) {
            String key = file.replace("Enum.java", "");
            Class<?> c = Class.forName("kd.tmc.cim.common.enums." + key + "Enum");
            Enum<?>[] all = (Enum<?>[]) c.getEnumConstants();
            List<String> own = row(key);
            Object[] values = new Object[all.length];
            for (int i = 0; i < all.length; i++) {
                Object v = call(c, all[i], "getValue");
                // Enums with no getValue fall back to getType. The value is kept in values[i] for
                // the is* checks below.
                v = values[i] = "-".equals(v) ? call(c, all[i], "getType") : v;
                Object name = call(c, all[i], "getName");
                assertTrue((own == null ? all[i].name().toLowerCase().equals(v) : own.get(i).equals(v))
                        && name instanceof String && Arrays.asList(name, "-").contains(call(c, null, "getName", v))
                        && Arrays.asList(all[i], "-").contains(call(c, null, "getEnumByValue", v)), all[i] + " " + c);
            }
            // "?" matches no constant's value, so each lookup must return null or be absent.
            assertTrue(Arrays.asList(null, "-").containsAll(Arrays.asList(
                    call(c, null, "getName", "?"), call(c, null, "getEnumByValue", "?"))), key);
            for (Method m : c.getMethods()) {
                if (m.getName().startsWith("is") && m.getReturnType() == boolean.class) {
                    List<String> wide = row(key + "." + m.getName());
                    boolean any = false;
                    for (int i = 0; i < all.length; i++) {
                        // Without a TABLE row, the constant name with underscores removed must
                        // match the method name after "is", ignoring case; for example, X_Y
                        // matches isXy.
                        boolean want = wide == null ? all[i].name().replace("_", "").equalsIgnoreCase(m.getName().substring(2))
                                : wide.contains(values[i]);
                        any |= want;
                        assertEquals(want, m.invoke(null, values[i]), m + " " + all[i]);
                    }
                    // Requires at least one constant to pass the method's check, so an is* method
                    // that matches nothing fails.
                    assertTrue(any && !(Boolean) m.invoke(null, (Object) null), m.toString());
                }
            }
        }
    }
}
