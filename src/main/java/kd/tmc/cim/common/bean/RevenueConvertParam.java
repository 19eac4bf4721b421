/*
 * Collects per-bill options under one operate source: callers chain addParam with SourceParam
 * objects, each holding a source bill id and string key/value options, then read them back as the
 * list or keyed by bill id through getSourceParamMap. Both classes are Serializable, and the
 * getters hand out the live list and option map rather than copies.
 */
package kd.tmc.cim.common.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * 参数
 */
public class RevenueConvertParam implements Serializable {

    private String operateSource;
    /**
     * Starts empty, so isEmpty stays true until addParam or setParams supplies entries; 4 is only
     * the initial capacity.
     */
    private List<SourceParam> params = new ArrayList<>(4);

    public RevenueConvertParam addParam(SourceParam param){
        this.params.add(param);
        return this;
    }

    public Map<Long, SourceParam> getSourceParamMap(){
        // Builds a new map on each call; two params with the same source bill id, for example two
        // added with 1001L, make Collectors.toMap throw IllegalStateException rather than keep one
        // of them.
        return params.stream().collect(Collectors.toMap(SourceParam::getSourceBillId, d -> d));
    }

    public boolean isEmpty(){
        return this.params.isEmpty();
    }

    public RevenueConvertParam(String operateSource) {
        this.operateSource = operateSource;
    }

    public RevenueConvertParam() {
    }

    public String getOperateSource() {
        return operateSource;
    }

    public RevenueConvertParam setOperateSource(String operateSource) {
        this.operateSource = operateSource;
        return this;
    }

    public List<SourceParam> getParams() {
        return params;
    }

    /**
     * Stores the given list itself, so later addParam calls add to the caller's list and fail if
     * that list cannot be modified.
     */
    public RevenueConvertParam setParams(List<SourceParam> params) {
        this.params = params;
        return this;
    }

    public static class SourceParam implements Serializable{
        private Long sourceBillId;
        private Map<String, String> option = new HashMap<>(10);

        public SourceParam addOption(String key, String value){
            this.option.put(key, value);
            return this;
        }

        /**
         * The argument is used as an option key; a key never added gives null.
         */
        public String getValue(String value){
            return this.option.get(value);
        }

        public SourceParam() {
        }

        public SourceParam(Long sourceBillId) {
            this.sourceBillId = sourceBillId;
        }

        public Long getSourceBillId() {
            return sourceBillId;
        }

        public SourceParam setSourceBillId(Long sourceBillId) {
            this.sourceBillId = sourceBillId;
            return this;
        }

        public Map<String, String> getOption() {
            return option;
        }

    }


}
