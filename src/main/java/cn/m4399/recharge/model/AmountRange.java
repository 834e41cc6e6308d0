package cn.m4399.recharge.model;

import cn.m4399.recharge.utils.common.StringUtils;

/**
 * 渠道金额规则，如 "10-50,100"：逗号分隔的区间或单值
 */
public class AmountRange {
    private int[][] segments;

    public AmountRange(String rule) {
        String[] parts = rule == null ? new String[0] : rule.split(",");
        segments = new int[parts.length][];
        for (int i = 0; i < parts.length; i++) {
            String[] ends = parts[i].trim().split("-");
            int low = StringUtils.str2Int(ends[0].trim(), -1);
            int high = ends.length > 1 ? StringUtils.str2Int(ends[1].trim(), -1) : low;
            segments[i] = new int[]{low, high};
        }
    }

    public boolean isContinuous() {
        return segments.length == 1 && segments[0][0] < segments[0][1];
    }

    public int getMin() {
        int min = -1;
        for (int[] s : segments) {
            if (min == -1 || s[0] < min) min = s[0];
        }
        return min;
    }

    public int getMax() {
        int max = -1;
        for (int[] s : segments) {
            if (s[1] > max) max = s[1];
        }
        return max;
    }

    /**
     * @return 不小于 money 的最小可用金额，-1 表示没有
     */
    public int minFor(int money) {
        int min = -1;
        for (int[] s : segments) {
            if (s[1] >= money) {
                int candidate = Math.max(s[0], money);
                if (min == -1 || candidate < min) min = candidate;
            }
        }
        return min;
    }

    /**
     * @return money 可用时的最大金额，-1 表示没有
     */
    public int maxFor(int money) {
        return minFor(money) == -1 ? -1 : getMax();
    }

    public boolean contains(int money) {
        for (int[] s : segments) {
            if (s[0] <= money && money <= s[1]) return true;
        }
        return false;
    }
}
