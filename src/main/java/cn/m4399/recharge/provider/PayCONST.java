package cn.m4399.recharge.provider;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Pay type ids: 67 opens the channel list, 68 stands for none; 79, 80 and 81 are the carriers'
 * SMS pay; 72-75 and 222 are prepaid cards, of which 73-75 (the carriers' cards) share the
 * multi-card page. SMS_EXTENTION is the extra SMS channel the game names (primary_sms), or -1.
 */
public class PayCONST {
    public static final Set<Integer> SMS_SET = new HashSet<Integer>(Arrays.asList(79, 80, 81));
    public static final Set<Integer> CARD_SET = new HashSet<Integer>(Arrays.asList(72, 73, 74, 75, 222));
    public static final int[] MCARD_ARRAY = { 73, 74, 75 };
    public static final Set<Integer> MCARD_SET = new HashSet<Integer>(Arrays.asList(73, 74, 75));

    public static int SMS_EXTENTION = -1;
}
