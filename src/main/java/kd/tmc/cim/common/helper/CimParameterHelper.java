package kd.tmc.cim.common.helper;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.stream.Collectors;

import kd.tmc.fbp.common.helper.TmcParameterHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * cim应用参数助手类
 */
public class CimParameterHelper {

    /**
     * 多选下拉参数的选中值
     * @param appId 应用id
     * @param orgId 组织id
     * @param key 参数标识
     * @return The selected values of a multi-select combo parameter, stored as ",a,b,". Empty when
     * the org has no such parameter.
     */
    public static Set<String> getParameterComboxs(String appId, long orgId, String key) {
        Object value = TmcParameterHelper.getAppParameter(appId, orgId, key);
        if (EmptyUtil.isEmpty(value)) {
            return Collections.emptySet();
        }
        return Arrays.stream(value.toString().split(",")).filter(EmptyUtil::isNotBlank).collect(Collectors.toSet());
    }
}
