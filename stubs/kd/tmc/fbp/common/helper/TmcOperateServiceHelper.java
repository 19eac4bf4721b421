/* Stand-in for the finance library's operation helper: runs operations on the stored bills of the
 * platform stand-in. save stores; submit, unsubmit and audit move billstatus (A -> B -> C, B -> A);
 * delete removes a saved bill; push2revenue makes the deposit's revenue bill. An operation with no
 * rule here is recorded as run on its ids (entity "bos_operatelog": opkey, entitynum, billid). */
package kd.tmc.fbp.common.helper;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.InMemoryStore;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.util.DateUtils;

public class TmcOperateServiceHelper {

    private static final List<String> RULES = Arrays.asList("save", "submit", "unsubmit", "audit", "delete", "push2revenue");

    public static OperationResult execOperate(String operateKey, String entityName, Object[] data, OperateOption option) {
        return execOperate(operateKey, entityName, data, option, true);
    }

    public static OperationResult execOperateWithoutThrow(String operateKey, String entityName, Object[] data,
                                                          OperateOption option) {
        return execOperate(operateKey, entityName, data, option, false);
    }

    /** data holds bills or their ids; a failed bill throws, or with throwOnError false marks the result. */
    public static OperationResult execOperate(String operateKey, String entityName, Object[] data,
                                              OperateOption option, boolean throwOnError) {
        OperationResult result = new OperationResult();
        for (Object item : data) {
            Object pk = item instanceof DynamicObject ? ((DynamicObject) item).getPkValue() : item;
            DynamicObject bill = item instanceof DynamicObject ? (DynamicObject) item : InMemoryStore.find(entityName, item);
            String error = bill == null && RULES.contains(operateKey) ? "not found" : run(operateKey, entityName, pk, bill);
            if (error != null) {
                String msg = ResManager.loadKDString("%1$s of %2$s %3$s failed: %4$s", "TmcOperateServiceHelper_0",
                        "tmc-fbp-common", operateKey, entityName, pk, error);
                if (throwOnError) {
                    throw new KDBizException(msg);
                }
                result.setSuccess(false);
                continue;
            }
            DynamicObject done = "push2revenue".equals(operateKey) ? pushToRevenue(bill, option) : bill;
            pk = done == null ? pk : done.getPkValue();
            result.getSuccessPkIds().add(pk);
            result.getBillNos().put(pk, done == null ? null : done.getString("billno"));
        }
        return result;
    }

    /** Runs one operation on a bill; the reason it cannot, or null. */
    private static String run(String operateKey, String entityName, Object pk, DynamicObject bill) {
        String status = bill == null ? null : bill.getString("billstatus");
        switch (operateKey) {
            case "save":
                return store(bill, status == null || status.isEmpty() ? BillStatusEnum.SAVE.getValue() : status);
            case "submit":
                return BillStatusEnum.isSave(status) ? store(bill, BillStatusEnum.SUBMIT.getValue()) : "status " + status;
            case "unsubmit":
                return BillStatusEnum.isSubmit(status) ? store(bill, BillStatusEnum.SAVE.getValue()) : "status " + status;
            case "audit":
                return BillStatusEnum.isSubmit(status) ? store(bill, BillStatusEnum.AUDIT.getValue()) : "status " + status;
            case "delete":
                if (!BillStatusEnum.isSave(status)) {
                    return "status " + status;
                }
                InMemoryStore.delete(entityName, bill.getPkValue());
                return null;
            case "push2revenue":
                return null;
            default:
                DynamicObject log = BusinessDataServiceHelper.newDynamicObject("bos_operatelog");
                log.set("opkey", operateKey);
                log.set("entitynum", entityName);
                log.set("billid", pk);
                InMemoryStore.save(log);
                return null;
        }
    }

    private static String store(DynamicObject bill, String status) {
        bill.set("billstatus", status);
        InMemoryStore.save(bill);
        return null;
    }

    /**
     * The deposit's revenue bill (ifm_dptrevenue for an ifm deposit, else cim_dptrevenue), saved and
     * linked: bizdate, revenuesort and actpreinstamt from the option's variables, or from the source
     * params of a batch ("const_operate_params": startdate, revenuedate, actualinstamt).
     */
    private static DynamicObject pushToRevenue(DynamicObject deposit, OperateOption option) {
        String entity = deposit.getDynamicObjectType().getName().startsWith("ifm") ? "ifm_dptrevenue" : "cim_dptrevenue";
        DynamicObject revenue = TmcBotpHelper.push(deposit, entity)[0];
        revenue.set("bizdate", DateUtils.stringToDate(option.getVariableValue("bizdate"), "yyyyMMdd"));
        revenue.set("revenuesort", option.getVariableValue("revenuesort"));
        String amount = option.getVariableValue("actpreinstamt");
        String params = option.getVariableValue("const_operate_params");
        if (params != null) {
            for (JsonElement param : JsonParser.parseString(params).getAsJsonObject().getAsJsonArray("params")) {
                JsonObject values = param.getAsJsonObject();
                if (values.get("sourceBillId").getAsLong() == ((Number) deposit.getPkValue()).longValue()) {
                    JsonObject sourceOption = values.getAsJsonObject("option");
                    revenue.set("prestartdate", DateUtils.stringToDate(sourceOption.get("startdate").getAsString(), "yyyy-MM-dd"));
                    revenue.set("bizdate", DateUtils.stringToDate(sourceOption.get("revenuedate").getAsString(), "yyyy-MM-dd"));
                    amount = sourceOption.get("actualinstamt").getAsString();
                }
            }
        }
        revenue.set("actpreinstamt", amount == null ? null : new BigDecimal(amount));
        store(revenue, BillStatusEnum.SAVE.getValue());
        return revenue;
    }
}
