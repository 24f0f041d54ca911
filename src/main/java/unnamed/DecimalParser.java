/*
 * Both directions work on the absolute value and put the sign back last, so "-45.3" and -45.5 map
 * to each other.
 */
package unnamed;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Converts between decimal degrees and the keypad's packed DMS form D.MMSSs: two digits of
 * minutes, two of seconds, then decimals of a second. 45.3 is 45°30' and 45.301525 is
 * 45°30'15.25".
 */
public class DecimalParser {

    /**
     * Seconds in the packed form keep this many decimals, so D.MMSSsss fills seven places.
     */
    private static final int SECOND_PLACES = 3;

    /**
     * Packed DMS text to decimal degrees. Text that is no number, a lone point among it, throws
     * NumberFormatException.
     */
    public static double parseDms(String text) {
        String trimmed = text.trim();
        boolean negative = trimmed.startsWith("-");
        if (negative) {
            trimmed = trimmed.substring(1);
        }
        int point = trimmed.indexOf('.');
        String whole = point < 0 ? trimmed : trimmed.substring(0, point);
        StringBuilder fraction = new StringBuilder(point < 0 ? "" : trimmed.substring(point + 1));
        // Padding to four digits makes missing minutes or seconds read as zero: "45.3" becomes
        // fraction "3000", so 30 minutes and "00." seconds.
        while (fraction.length() < 4) {
            fraction.append('0');
        }
        // Digits past the fourth become the seconds' decimals: "45.301525" gives seconds "15.25".
        // An empty whole part, as in ".3" or a lone "-", throws NumberFormatException from
        // Integer.parseInt.
        double degrees = Integer.parseInt(whole)
                + Integer.parseInt(fraction.substring(0, 2)) / 60d
                + Double.parseDouble(fraction.substring(2, 4) + "." + fraction.substring(4)) / 3600d;
        return negative ? -degrees : degrees;
    }

    /**
     * Decimal degrees to packed DMS text, trailing zeros dropped: 45.5 gives "45.3".
     */
    public static String formatDms(double value) {
        // Rounding the total seconds before splitting lets a carry roll up into minutes and
        // degrees instead of ever showing 60 seconds.
        BigDecimal seconds = BigDecimal.valueOf(Math.abs(value)).multiply(BigDecimal.valueOf(3600))
                .setScale(SECOND_PLACES, RoundingMode.HALF_UP);
        BigDecimal[] degrees = seconds.divideAndRemainder(BigDecimal.valueOf(3600));
        BigDecimal[] minutes = degrees[1].divideAndRemainder(BigDecimal.valueOf(60));
        // Worked: 45.5 is 163800 s, which is 45 degrees with 1800 s left, which is 30 minutes and
        // 0 seconds, so 45 + 0.30 + 0 = 45.3.
        BigDecimal packed = degrees[0]
                .add(minutes[0].movePointLeft(2))
                .add(minutes[1].movePointLeft(4))
                .stripTrailingZeros();
        return (value < 0 ? "-" : "") + packed.toPlainString();
    }
}
