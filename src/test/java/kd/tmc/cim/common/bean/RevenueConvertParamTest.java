/*
 * Checks that RevenueConvertParam starts empty and that chained addParam calls key each
 * SourceParam by its source bill id. It also checks that an option never added reads back as null.
 */
package kd.tmc.cim.common.bean;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import kd.tmc.cim.common.bean.RevenueConvertParam.SourceParam;

class RevenueConvertParamTest {

    @Test
    void sourceParamsAreMappedBySourceBill() {
        RevenueConvertParam param = new RevenueConvertParam("fromBatch");
        assertTrue(param.isEmpty());
        param.addParam(new SourceParam(1L).addOption("startdate", "2024-01-01")).addParam(new SourceParam(2L));
        assertFalse(param.isEmpty());
        assertEquals("2024-01-01", param.getSourceParamMap().get(1L).getValue("startdate"));
        assertNull(param.getSourceParamMap().get(2L).getValue("startdate"));
    }
}
