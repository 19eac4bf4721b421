/* Stand-in for the platform's base data service: an org's accounting info is a stored record of
 * entity "bd_accountinginfo" (org, basecurrency). */
package kd.bos.servicehelper.basedata;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class BaseDataServiceHelper {

    public static Map<String, Object> getBaseAccountingInfo(Long orgId) {
        Map<String, Object> info = new HashMap<>(2);
        DynamicObject row = QueryServiceHelper.queryOne("bd_accountinginfo", "basecurrency",
                new QFilter("org", "=", orgId).toArray());
        if (row != null) {
            info.put("baseCurrencyID", row.get("basecurrency"));
        }
        return info;
    }
}
