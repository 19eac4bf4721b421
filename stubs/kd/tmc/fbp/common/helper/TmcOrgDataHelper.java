/* Stand-in for the finance library's org helper: a user's authorised orgs are stored records of
 * entity "perm_userorg" (user, app, entitynum, permitem, org). */
package kd.tmc.fbp.common.helper;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class TmcOrgDataHelper {

    public static List<Long> getAuthorizedBankOrgId(long userId, String appId, String entityName, String permItemId) {
        QFilter filter = new QFilter("user", "=", userId).and("app", "=", appId)
                .and("entitynum", "=", entityName).and("permitem", "=", permItemId);
        return QueryServiceHelper.query("perm_userorg", "org", filter.toArray()).stream()
                .map(r -> r.getLong("org")).collect(Collectors.toList());
    }
}
