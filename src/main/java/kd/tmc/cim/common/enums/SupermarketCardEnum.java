/*
 * Describes each supported bank product channel as a fixed record of localized name, bank code,
 * bank id, card entity name and implementation class name, and lets callers find a record by bank
 * code or bank id. The static lookups scan values() in declaration order and return the first
 * match or null; getCardEntity(Long) is a shortcut that returns just the card entity name.
 */
package kd.tmc.cim.common.enums;

import java.util.Arrays;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

/**
 * @Description 超市银行基本信息
 * 
 */
public enum SupermarketCardEnum {
    CMB(new MultiLangEnumBridge("招商银行理财产品","SupermarketCardEnum_1","tmc-cim-common"),"BC-0031",544782186595789011L,"cim_market_cmb","kd.tmc.cim.bussiness.opservice.ebservice.service.supermarket.CmbPrdCardServiceImpl"),
    ABC(new MultiLangEnumBridge("农业银行理财产品","SupermarketCardEnum_2","tmc-cim-common"),"BC-0024",544782186595789004L,"cim_market_abc","kd.tmc.cim.bussiness.opservice.ebservice.service.supermarket.AbcPrdCardServiceImpl");

    private MultiLangEnumBridge bridge;
    /**
     * 接入银行标识
     */
    private String bankCateNo;
    /**
     * 接入银行id
     */
    private Long bankCateId;
    /**
     * Entity name returned by getCardEntity; for example the CMB constant gives "cim_market_cmb".
     */
    private String cardEntity;
    /**
     * 实现类全名
     */
    private String className;

    SupermarketCardEnum(MultiLangEnumBridge bridge, String bankCateNo, Long bankCateId, String cardEntity, String className) {
        this.bridge = bridge;
        this.bankCateNo = bankCateNo;
        this.bankCateId = bankCateId;
        this.cardEntity = cardEntity;
        this.className = className;
    }

    public String getName() {
        return bridge.loadKDString();
    }

    public Long getBankCateId() {
        return bankCateId;
    }

    public String getBankCateNo() {
        return bankCateNo;
    }

    public String getCardEntity() {
        return cardEntity;
    }

    /**
     * Returns the class name only as text; nothing in this enum loads or instantiates it.
     */
    public String getClassName() {
        return className;
    }

    /**
     * Compares with Long.equals, so a null id or an id not listed returns null rather than
     * throwing.
     */
    public static String getCardEntity(Long bankCateId) {
        return Arrays.stream(SupermarketCardEnum.values()).filter(d -> d.bankCateId.equals(bankCateId)).map(SupermarketCardEnum::getCardEntity).findFirst().orElse(null);
    }

    public static SupermarketCardEnum getEnumByBankCateNo(String bankCateNo) {
        return Arrays.stream(SupermarketCardEnum.values()).filter(d -> d.bankCateNo.equals(bankCateNo)).findFirst().orElse(null);
    }

    public static SupermarketCardEnum getEnumByBankCateId(Long bankCateId) {
        return Arrays.stream(SupermarketCardEnum.values()).filter(d -> d.bankCateId.equals(bankCateId)).findFirst().orElse(null);
    }

}
