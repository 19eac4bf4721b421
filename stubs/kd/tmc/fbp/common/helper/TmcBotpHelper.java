/* Stand-in for the finance library's BOTP helper: pushes, links and downstream look-ups over the
 * platform stand-in's link records (entity "botp_billtracker": sentity, sbillid, tentity, tbillid).
 * A link whose target bill is no longer stored is not counted. */
package kd.tmc.fbp.common.helper;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.InMemoryStore;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class TmcBotpHelper {

    private static final String LINK = "botp_billtracker";

    /** Target bill ids per source id and target entity. */
    public static Map<Long, Map<String, Set<Long>>> getDirtTargetBillIdMap(String entityName, List<Long> billIds,
            Set<String> excludeEntityNames, Set<String> targetEntityNames) {
        Map<Long, Map<String, Set<Long>>> idMap = new HashMap<>(billIds.size());
        QFilter filter = new QFilter("sentity", "=", entityName).and("sbillid", "in", billIds);
        for (DynamicObject link : QueryServiceHelper.query(LINK, "sbillid,tentity,tbillid", filter.toArray())) {
            String target = link.getString("tentity");
            boolean wanted = (excludeEntityNames == null || !excludeEntityNames.contains(target))
                    && (targetEntityNames == null || targetEntityNames.contains(target));
            if (wanted && InMemoryStore.find(target, link.getLong("tbillid")) != null) {
                idMap.computeIfAbsent(link.getLong("sbillid"), k -> new HashMap<>(4))
                        .computeIfAbsent(target, k -> new HashSet<>()).add(link.getLong("tbillid"));
            }
        }
        return idMap;
    }

    /** Target bill numbers per source id and target entity; filterMap narrows a target entity. */
    public static Map<Long, Map<String, List<String>>> getDirtTargetBillNoMap(String entityName, List<Long> billIds,
            Set<String> excludeEntityNames, Set<String> targetEntityNames, Map<String, QFilter> filterMap) {
        Map<Long, Map<String, List<String>>> noMap = new HashMap<>(billIds.size());
        getDirtTargetBillIdMap(entityName, billIds, excludeEntityNames, targetEntityNames).forEach((srcId, targets) ->
                targets.forEach((target, ids) -> {
                    QFilter filter = new QFilter("id", "in", ids);
                    if (filterMap != null && filterMap.get(target) != null) {
                        filter.and(filterMap.get(target));
                    }
                    List<String> billNos = QueryServiceHelper.query(target, "billno", filter.toArray(), "billno")
                            .stream().map(r -> r.getString("billno")).collect(Collectors.toList());
                    if (!billNos.isEmpty()) {
                        noMap.computeIfAbsent(srcId, k -> new HashMap<>(4)).put(target, billNos);
                    }
                }));
        return noMap;
    }

    public static Map<Long, Map<String, List<String>>> getTargetBillNoMap(String entityName, List<Long> billIds,
            Set<String> excludeEntityNames, Set<String> targetEntityNames, Map<String, QFilter> filterMap) {
        return getDirtTargetBillNoMap(entityName, billIds, excludeEntityNames, targetEntityNames, filterMap);
    }

    /** One message per source id that has target bills. */
    public static Map<Long, String> getTargetBillMsgMap(Map<Long, Map<String, List<String>>> targetBillNoMap) {
        Map<Long, String> msgMap = new HashMap<>(targetBillNoMap.size());
        targetBillNoMap.forEach((srcId, targets) -> msgMap.put(srcId, ResManager.loadKDString(
                "Downstream bills exist: %s", "TmcBotpHelper_0", "tmc-fbp-common", targets.entrySet().stream()
                        .map(e -> e.getKey() + String.valueOf(e.getValue())).collect(Collectors.joining("; ")))));
        return msgMap;
    }

    public static Long[] getTargetBillIds(String srcEntity, Object srcBillId, String targetEntity) {
        Long id = srcBillId == null ? null : ((Number) srcBillId).longValue();
        return getDirtTargetBillIdMap(srcEntity, Collections.singletonList(id), null,
                Collections.singleton(targetEntity)).getOrDefault(id, new HashMap<>(0))
                .getOrDefault(targetEntity, new HashSet<>()).toArray(new Long[0]);
    }

    /** The stored source bill of the target bill, or null. */
    public static DynamicObject getSourceBill(String targetEntity, Object targetBillId, String srcEntity) {
        QFilter filter = new QFilter("tentity", "=", targetEntity).and("tbillid", "=", targetBillId)
                .and("sentity", "=", srcEntity);
        DynamicObject link = QueryServiceHelper.queryOne(LINK, "sbillid", filter.toArray());
        return link == null ? null : BusinessDataServiceHelper.loadSingleFromCache(link.get("sbillid"), srcEntity, null);
    }

    /**
     * A new, unsaved bill of the target entity with the source's fields (entries, id, number and
     * status left out), pointing at its source through sourcebillid and finbillno, and linked to it.
     * It starts with isrevenue true unless the source holds that flag.
     */
    public static DynamicObject[] push(DynamicObject srcBill, String targetEntity) {
        DynamicObject target = BusinessDataServiceHelper.newDynamicObject(targetEntity);
        for (String name : srcBill.getDynamicObjectType().getProperties().keySet()) {
            Object value = srcBill.containsProperty(name) ? srcBill.get(name) : null;
            if (value != null && !(value instanceof DynamicObjectCollection)
                    && !"id".equals(name) && !"billno".equals(name) && !"billstatus".equals(name)) {
                target.set(name, value);
            }
        }
        if (!target.containsProperty("isrevenue")) {
            target.set("isrevenue", Boolean.TRUE);
        }
        target.set("id", InMemoryStore.newId());
        target.set("sourcebillid", srcBill.getPkValue());
        target.set("finbillno", srcBill);
        saveRelation(srcBill, target);
        return new DynamicObject[]{target};
    }

    public static void saveRelation(DynamicObject srcBill, DynamicObject targetBill) {
        DynamicObject link = BusinessDataServiceHelper.newDynamicObject(LINK);
        link.set("sentity", srcBill.getDynamicObjectType().getName());
        link.set("sbillid", srcBill.getPkValue());
        link.set("tentity", targetBill.getDynamicObjectType().getName());
        link.set("tbillid", targetBill.getPkValue());
        SaveServiceHelper.save(new DynamicObject[]{link});
    }

    /** Removes the links from the source bill to the target bill. */
    public static void deleteRation(String targetEntity, Long srcBillId, Long targetBillId) {
        QFilter filter = new QFilter("tentity", "=", targetEntity).and("tbillid", "=", targetBillId)
                .and("sbillid", "=", srcBillId);
        QueryServiceHelper.queryPrimaryKeys(LINK, filter.toArray(), null, -1).forEach(id -> InMemoryStore.delete(LINK, id));
    }
}
