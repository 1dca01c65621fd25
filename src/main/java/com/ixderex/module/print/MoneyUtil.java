/*
 * Turns an amount string into Chinese capital numerals. toChinese rounds the amount to fen, splits
 * it into yuan, jiao and fen, and writes the yuan with integerPart. integerPart works through
 * groups of four digits from the lowest upward, adding 万 or 亿 and the 零 needed between groups. A
 * leading 负 marks a negative amount.
 */
package com.ixderex.module.print;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Writes an amount of yuan in Chinese capital numerals, as printed on a penalty decision:
 * "200.0" gives "贰佰元整", "1050.5" gives "壹仟零伍拾元伍角".
 */
public class MoneyUtil {

    private static final String[] DIGITS = { "零", "壹", "贰", "叁", "肆", "伍", "陆", "柒", "捌", "玖" };
    private static final String[] UNITS = { "", "拾", "佰", "仟" };
    private static final String[] GROUPS = { "", "万", "亿", "万亿" };

    public static String toChinese(String amount) {
        // Rounds half up to two decimals, so "12.345" becomes 12.35; text that is not a number
        // throws NumberFormatException.
        BigDecimal value = new BigDecimal(amount.trim()).setScale(2, RoundingMode.HALF_UP);
        String prefix = "";
        if (value.signum() < 0) {
            prefix = "负";
            value = value.negate();
        }
        // For example, 1050.50 gives 105050 fen, that is yuan 1050, jiao 5 and cent 0.
        long fen = value.movePointRight(2).longValue();
        long yuan = fen / 100;
        int jiao = (int) (fen % 100 / 10);
        int cent = (int) (fen % 10);

        StringBuilder sb = new StringBuilder();
        if (yuan > 0) {
            sb.append(integerPart(yuan)).append("元");
        }
        // With no jiao or fen the text ends in 整; an amount of 0 gives "零元整".
        if (jiao == 0 && cent == 0) {
            if (yuan == 0) {
                sb.append("零元");
            }
            sb.append("整");
        } else {
            if (jiao > 0) {
                sb.append(DIGITS[jiao]).append("角");
            } else if (yuan > 0) {
                sb.append("零");
            }
            if (cent > 0) {
                sb.append(DIGITS[cent]).append("分");
            }
        }
        return prefix + sb.toString();
    }

    /** Groups of four digits, with one 零 for each run of zeros between non-zero digits. */
    private static String integerPart(long n) {
        StringBuilder sb = new StringBuilder();
        int group = 0;
        boolean needZero = false;
        // For example, 100005 gives a low group 5, which is written as "伍" and sets needZero, then
        // a group 10, written as "壹拾万零", for "壹拾万零伍".
        while (n > 0) {
            int part = (int) (n % 10000);
            n /= 10000;
            if (part != 0) {
                StringBuilder g = new StringBuilder();
                boolean zero = false;
                for (int i = 3; i >= 0; i--) {
                    // d is the digit of the current group at place i, read from the highest place
                    // down.
                    int d = (int) (part / Math.pow(10, i)) % 10;
                    if (d == 0) {
                        // zero is set only after a digit has been written, so leading zeros of a
                        // group add nothing and a single 零 stands for a run of zeros.
                        zero = g.length() > 0;
                    } else {
                        if (zero) {
                            g.append(DIGITS[0]);
                            zero = false;
                        }
                        g.append(DIGITS[d]).append(UNITS[i]);
                    }
                }
                g.append(GROUPS[group]);
                if (needZero) {
                    g.append(DIGITS[0]);
                }
                sb.insert(0, g);
                // A group below 1000 with higher groups still to come has a gap at its front, so
                // the next higher group ends in 零.
                needZero = part < 1000 && n > 0;
            } else {
                // An all-zero group between written groups also leads to a 零, e.g. 100000005 gives
                // "壹亿零伍".
                needZero = sb.length() > 0;
            }
            group++;
        }
        return sb.toString();
    }
}
