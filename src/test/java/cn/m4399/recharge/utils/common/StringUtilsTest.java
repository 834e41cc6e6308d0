package cn.m4399.recharge.utils.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The amount rules that decide which pay channels an amount may use. */
public class StringUtilsTest {

    @Test
    public void amountMatchesRangeOrListedValues() {
        assertTrue(StringUtils.match("10", "10-500"));
        assertTrue(StringUtils.match("500", "10-500"));
        assertFalse(StringUtils.match("9", "10-500"));
        assertFalse(StringUtils.match("501", "10-500"));
        assertTrue(StringUtils.match("30", "10,30,50"));
        assertFalse(StringUtils.match("20", "10,30,50"));
        assertFalse(StringUtils.match("10", null));
    }

    @Test
    public void matchestSumIsSmallestDenominationCoveringTheAmountElseTheLast() {
        String[] sums = {"10", "", "50", "30"};
        assertEquals(3, StringUtils.findMatchestSum("20", sums));
        assertEquals(0, StringUtils.findMatchestSum("10", sums));
        assertEquals(3, StringUtils.findMatchestSum("80", sums));
    }
}
