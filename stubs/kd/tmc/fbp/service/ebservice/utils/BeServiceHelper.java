/* Stand-in for the platform's finance library: bank-interface helpers. Own code written from its callers. */
package kd.tmc.fbp.service.ebservice.utils;

import kd.tmc.fbp.common.enums.BeBillStatusEnum;

public class BeServiceHelper {

    /**
     * The bank status whose value equals the code (trimmed, any case); unknown, null or blank codes
     * give TU (unknown, still processing).
     */
    public static BeBillStatusEnum transferState(String code) {
        if (code != null) {
            String text = code.trim();
            for (BeBillStatusEnum status : BeBillStatusEnum.values()) {
                if (status.getValue().equalsIgnoreCase(text)) {
                    return status;
                }
            }
        }
        return BeBillStatusEnum.TU;
    }
}
