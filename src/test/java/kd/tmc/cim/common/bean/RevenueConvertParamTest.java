package kd.tmc.cim.common.bean;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.cim.common.StoreTestBase;
import kd.tmc.cim.common.bean.RevenueConvertParam.SourceParam;
import kd.tmc.cim.common.helper.DepositHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;

class RevenueConvertParamTest extends StoreTestBase {

    @Test
    void sourceParamsAreMappedBySourceBill() {
        RevenueConvertParam param = new RevenueConvertParam("fromBatch");
        assertTrue(param.isEmpty());
        param.addParam(new SourceParam(1L).addOption("startdate", "2024-01-01")).addParam(new SourceParam(2L));
        assertFalse(param.isEmpty());
        assertEquals("2024-01-01", param.getSourceParamMap().get(1L).getValue("startdate"));
        assertNull(param.getSourceParamMap().get(2L).getValue("startdate"));
    }

    @Test
    void batchRowValuesReachThePushedRevenueBill() {
        DynamicObject deposit = saved("cim_deposit", "currency", saved("bd_currency", "name", "CNY"));
        DynamicObject row = bill("cim_dptrevenuebatch").getDynamicObjectCollection("entry").addNew();
        row.set("loanbillid", deposit.getPkValue());
        row.set("startdate", date("2024-01-01"));
        row.set("actualinstamt", new BigDecimal("123.45"));
        Object id = DepositHelper.pushtoRevenueAndSubmit(row,
                Collections.singletonMap(deposit.getLong("id"), deposit), date("2024-03-21"));
        assertEquals(id, row.get("intbillid"));
        DynamicObject revenue = TmcDataServiceHelper.loadSingle(id, "cim_dptrevenue");
        assertEquals(date("2024-01-01"), revenue.getDate("prestartdate"));
        assertEquals(date("2024-03-21"), revenue.getDate("bizdate"));
        assertEquals(new BigDecimal("123.45"), revenue.getBigDecimal("actpreinstamt"));
        assertEquals("B", revenue.getString("billstatus"));
    }
}
