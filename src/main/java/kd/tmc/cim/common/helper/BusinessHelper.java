/*
 * Checks whether a source bill already has downstream bills and builds a failure message naming
 * them, and adds or removes attachments for bills together with their paired deposit entities. The
 * dirty-data checks funnel through the overloads into TmcBotpHelper, which fetches target bill
 * numbers and turns them into per-bill messages; the plain checks ask BFTrackerServiceHelper for
 * target ids, query each target entity for bill numbers and join one fragment per entity. An empty
 * string from the single-bill checks means nothing downstream was found.
 */
package kd.tmc.cim.common.helper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.tmc.cim.common.enums.CimEntityEnum;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcAttachmentHelper;
import kd.tmc.fbp.common.helper.TmcBotpHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @Description cim业务单据的助手类
 * 
 */
public class BusinessHelper {

    /**
     * Single-bill shortcut with no target filters; it still gets the default exclusions added by
     * the list overload.
     */
    public static String checkDirtTargetBills(String entityName, Long billId){

        return checkDirtTargetBills(entityName, billId, null);
    }

    /**
     * Unlike the message checks, passes excludeEntityNames through as given without adding the
     * default exclusions, and returns the helper's nested id map unchanged.
     */
    public static Map<Long, Map<String, Set<Long>>> getTargetBillIdMap(String entityName, List<Long> billIds, Set<String> excludeEntityNames) {
        return TmcBotpHelper.getDirtTargetBillIdMap(entityName, billIds, excludeEntityNames, null);
    }

    /**
     * 检查脏数据下游单据
     *
     * @param entityName 源单据标识
     * @param billIds 源单id
     * @param filterMap 目标单据查询条件 key：targetEntity value： QFilter
     * @return <源单id，提示消息>
     */
    public static Map<Long, String> checkDirtTargetBills(String entityName, List<Long> billIds, Map<String, QFilter> filterMap){
        // These two target entities are always excluded from the dirty check when callers use this
        // overload.
        Set<String> excludeEntityNames = new HashSet<>(Arrays.asList("ifm_transhandlebill", "ifm_rectransbill"));
        return checkDirtTargetBills(entityName, billIds, excludeEntityNames, filterMap);
    }

    public static Map<Long, String> checkDirtTargetBills(String entityName, List<Long> billIds, Set<String> excludeEntityNames, Map<String, QFilter> filterMap){
        // Two steps: fetch target bill numbers for the given ids, then convert that map into
        // messages keyed by source id.
        Map<Long, Map<String, List<String>>> targetBillNoMap = TmcBotpHelper.getDirtTargetBillNoMap(entityName, billIds, excludeEntityNames, null, filterMap);
        return TmcBotpHelper.getTargetBillMsgMap(targetBillNoMap);
    }

    /**
     * 检查脏数据下游单据
     *
     * @param entityName 源单据标识
     * @param billId 源单id
     * @param filterMap 目标单据查询条件 key：targetEntity value： QFilter
     * @return 提示消息
     */
    public static String checkDirtTargetBills(String entityName, Long billId, Map<String, QFilter> filterMap){
        Map<Long, String> map = checkDirtTargetBills(entityName, Collections.singletonList(billId), filterMap);
        // A source id with no entry in the map, meaning no message was produced for it, becomes an
        // empty string rather than null.
        return Optional.ofNullable(map.get(billId)).orElse("");
    }

    public static String checkTargetBills(String entityName, Long billId){
        StringBuilder msg = new StringBuilder();
        // Only a single id is traced; each map entry is one target entity with its bill ids.
        Map<String, HashSet<Long>> botpMap = BFTrackerServiceHelper.findTargetBills(entityName, new Long[] {billId});
        if (botpMap != null && botpMap.size() > 0) {
            for (Map.Entry<String, HashSet<Long>> entry : botpMap.entrySet()) {
                String existBillsMsg = BusinessHelper.findExistBillsMsg(entry.getKey(), entry.getValue(), null);
                msg.append(existBillsMsg);
            }
        }
        // The prefix is inserted once, after all fragments, and only when at least one target
        // query found bills, so an entity whose ids match no rows adds nothing.
        if (msg.length() > 0) {
            msg.insert(0, ResManager.loadKDString("操作失败，已存在下游单据。", "BusinessHelper_0", "tmc-cim-common"));
        }
        return msg.toString();
    }

    /**
     * 检查下游单据，下游释放单据不计暂存状态的单据
     */
    public static String checkTargetBillsExcludeSaveStat(String entityName, Long billId){
        StringBuilder msg = new StringBuilder();
        Map<String, HashSet<Long>> botpMap = BFTrackerServiceHelper.findTargetBills(entityName, new Long[] {billId});
        if (botpMap != null && botpMap.size() > 0) {
            for (Map.Entry<String, HashSet<Long>> entry : botpMap.entrySet()) {
                String downStreamEntity = entry.getKey();
                String existBillsMsg = "";
                // Only these two release entities ignore bills in save status; every other target
                // counts in any status. For example two cim_release bills, one saved and one
                // submitted, list just the submitted one.
                if("cim_release".equals(downStreamEntity) ||"cim_noticerelease".equals(downStreamEntity)){
                    existBillsMsg =  BusinessHelper.findExistBillsMsgExcludeSaveStat(downStreamEntity, entry.getValue(), null);
                }else{
                    existBillsMsg =  BusinessHelper.findExistBillsMsg(entry.getKey(), entry.getValue(), null);
                }

                msg.append(existBillsMsg);
            }
        }
        if (msg.length() > 0) {
            msg.insert(0, ResManager.loadKDString("操作失败，已存在下游单据。", "BusinessHelper_0", "tmc-cim-common"));
        }
        return msg.toString();
    }

    private static String findExistBillsMsg(String targetEntityName, HashSet<Long> targetBillIds, QFilter filter){
        // Restricts the query to the traced ids; the extra filter is null from every caller here,
        // so in practice it is never added.
        QFilter qFilters = new QFilter("id","in",targetBillIds);
        if(EmptyUtil.isNoEmpty(filter)){
            qFilters.and(filter);
        }
        DynamicObjectCollection query = QueryServiceHelper.query(targetEntityName, "billno", new QFilter[]{qFilters});
        if (query != null && query.size() > 0) {
            List<String> billnos = query.stream().map(v -> v.getString("billno")).collect(Collectors.toList());
            String targetBillName = CimEntityEnum.getName(targetEntityName);
            // Yields one fragment per entity, using the CimEntityEnum name or falling back to the
            // raw entity key when that name is blank, with the bill numbers comma-joined.
            return String.format(ResManager.loadKDString("%1$s单据[%2$s]；", "BusinessHelper_1", "tmc-cim-common"),
                    StringUtils.isBlank(targetBillName) ? targetEntityName : targetBillName, String.join(",", billnos));
        }
        return "";
    }

    // 排除单据状态为暂存的单据
    private static String findExistBillsMsgExcludeSaveStat(String targetEntityName, HashSet<Long> targetBillIds, QFilter filter){
        QFilter qFilters = new QFilter("id","in",targetBillIds);
        if(EmptyUtil.isNoEmpty(filter)){
            qFilters.and(filter);
        }
        DynamicObjectCollection query = QueryServiceHelper.query(targetEntityName, "billno,billstatus", new QFilter[]{qFilters});
        if (query != null && query.size() > 0) {
            List<String> billnos = query.stream()
                    .filter(r->!BillStatusEnum.SAVE.getValue().equals(r.getString("billstatus")))
            .map(v -> v.getString("billno")).collect(Collectors.toList());

            // Without this return, a target whose bills are all saved would still produce a
            // fragment with empty brackets and trigger the failure prefix.
            if(EmptyUtil.isEmpty(billnos)){
                return "";
            }
            String targetBillName = CimEntityEnum.getName(targetEntityName);
            return String.format(ResManager.loadKDString("%1$s单据[%2$s]；", "BusinessHelper_1", "tmc-cim-common"),
                    StringUtils.isBlank(targetBillName) ? targetEntityName : targetBillName, String.join(",", billnos));
        }
        return "";
    }

    /**
     * 删除附件
     * @param dataEntities 单据列表
     */
    public static void deleteAttachment(DynamicObject[] dataEntities, String targetEntity) {
        for (DynamicObject initBill: dataEntities) {
            AttachmentServiceHelper.remove(targetEntity, initBill.getLong("id"));
            if("ifm_deposit".equals(targetEntity) || "ifm_notice_deposit".equals(targetEntity)){// 同时处理对应cim单据的附件
                // The paired cim entity is addressed with the same id as the ifm bill;
                // ifm_notice_deposit pairs with cim_noticedeposit and ifm_deposit with
                // cim_deposit, and other targets get no paired removal.
                String opSideEntity = "ifm_notice_deposit".equals(targetEntity) ? "cim_noticedeposit" : "cim_deposit";
                AttachmentServiceHelper.remove(opSideEntity, initBill.getLong("id"));
            }
        }
    }

    /**
     * 添加附件
     * @param dataEntities 单据列表
     */
    public static void addAttachments(DynamicObject[] dataEntities, String targetEntity) {
        for (DynamicObject initBill: dataEntities) {
            // attachmentpanel is passed for both panel arguments; the same call is repeated below
            // for the paired cim entity under the same id.
            TmcAttachmentHelper.setAttachments(initBill, targetEntity, initBill.getLong("id"), "attachmentpanel", "attachmentpanel");
            if("ifm_deposit".equals(targetEntity) || "ifm_notice_deposit".equals(targetEntity)){// 同时处理对应cim单据的附件
                String opSideEntity = "ifm_notice_deposit".equals(targetEntity) ? "cim_noticedeposit" : "cim_deposit";
                TmcAttachmentHelper.setAttachments(initBill, opSideEntity, initBill.getLong("id"), "attachmentpanel", "attachmentpanel");
            }
        }
    }
}
