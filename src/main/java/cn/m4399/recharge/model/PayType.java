/*
 * Holds one payment type's id and config and answers two questions from the config: whether the
 * type falls in its shutdown window, and whether an amount is within its allowed range.
 */
package cn.m4399.recharge.model;

import cn.m4399.recharge.utils.common.FtnnTimeUtils;
import cn.m4399.recharge.utils.common.StringUtils;

public class PayType {
    public int typeId;
    public String idText;
    public PayTypeConfig config;

    public boolean enabled;

    public PayType() {
        enabled = true;
    }

    public PayType(String id, PayTypeConfig config) {
        idText = id;
        // A non-numeric id leaves typeId at -1, while idText keeps the original text.
        typeId = StringUtils.str2Int(idText, -1);
        enabled = true;
        this.config = config;
    }

    /** True inside the config's shutdown window (timeMode "0"): the type is shut down, not usable. */
    public boolean isShutdown() {
        boolean shutdown;
        // Only timeMode "0" can shut a type down; "1" or any other value means open. In mode "0",
        // start and end together use between, a start alone uses after, and an end alone or no
        // times mean open.
        if ("1".equals(config.timeMode)) {
            shutdown = false;
        } else if ("0".equals(config.timeMode)) {
            boolean hasStart = !StringUtils.isEmpty(config.startTime);
            boolean hasEnd = !StringUtils.isEmpty(config.endTime);
            if (hasStart && hasEnd) {
                shutdown = FtnnTimeUtils.between(config.startTime, config.endTime);
            } else if (hasStart && !hasEnd) {
                shutdown = FtnnTimeUtils.after(config.startTime);
            } else {
                shutdown = false;
            }
        } else {
            shutdown = false;
        }
        return shutdown;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public String toString() {
        return "PayType: [" + typeId + ", " + idText + ", " + enabled + ", " + config + "]";
    }

    public boolean matchesPattern(String input) {
        return StringUtils.match(input, config.allowedRange);
    }

    public boolean withinLimit(String input) {
        boolean matched = false;
        int max = -1;
        if (config.allowedRange != null) {
            // Each number in the range, split at commas and hyphens, is a candidate, and only the
            // largest counts. With "10,50-100" the max is 100, so "80" passes, "150" fails and "5"
            // also passes. Non-numeric parts and input read as 0, and a null range never matches.
            String[] values = config.allowedRange.split(",|-");

            int number = values.length;
            int moneyLimit;
            while (number > 0) {
                moneyLimit = StringUtils.str2Int(values[number - 1], 0);
                if (max <= moneyLimit) {
                    max = moneyLimit;
                }
                number--;
            }

            moneyLimit = StringUtils.str2Int(input, 0);
            matched = moneyLimit <= max;
        }
        return matched;
    }
}
