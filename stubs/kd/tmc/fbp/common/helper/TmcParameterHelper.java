/* Stand-in for the finance library's parameter helper: app parameters are stored records of
 * entity "tmc_appparameter" (appid, org, key, value). */
package kd.tmc.fbp.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class TmcParameterHelper {

    /** The stored value, or null when the org has none. */
    public static Object getAppParameter(String appId, long orgId, String key) {
        QFilter filter = new QFilter("appid", "=", appId).and("org", "=", orgId).and("key", "=", key);
        DynamicObject row = QueryServiceHelper.queryOne("tmc_appparameter", "value", filter.toArray());
        return row == null ? null : row.get("value");
    }
}
