/* Stand-in for the platform's BOTP tracker: links are stored records of entity "botp_billtracker"
 * (sentity, sbillid, tentity, tbillid). */
package kd.bos.servicehelper.botp;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class BFTrackerServiceHelper {

    /** The direct target bills of the source bills, by target entity. */
    public static Map<String, HashSet<Long>> findTargetBills(String entityName, Long[] billIds) {
        Map<String, HashSet<Long>> targets = new HashMap<>(4);
        QFilter filter = new QFilter("sentity", "=", entityName).and("sbillid", "in", billIds);
        for (DynamicObject link : QueryServiceHelper.query("botp_billtracker", "tentity,tbillid", filter.toArray())) {
            targets.computeIfAbsent(link.getString("tentity"), k -> new HashSet<>()).add(link.getLong("tbillid"));
        }
        return targets;
    }
}
