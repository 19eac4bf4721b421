/* Stand-in for the platform's finance library: list helpers. Own code written from its callers. */
package kd.tmc.fbp.common.util;

import java.util.ArrayList;
import java.util.List;

public class ListUtils {

    /**
     * "3,6,9,12" gives [3, 6, 9, 12]; blank parts are skipped, null or blank text gives an empty list.
     */
    public static List<Integer> strToIntList(String text) {
        List<Integer> list = new ArrayList<>();
        if (text == null || text.trim().isEmpty()) {
            return list;
        }
        for (String part : text.split(",")) {
            String trimmed = part.trim();
            if (!trimmed.isEmpty()) {
                list.add(Integer.valueOf(trimmed));
            }
        }
        return list;
    }
}
