/*
 * Everything goes through BigDecimal.valueOf, which takes a double's shortest decimal text, so
 * 2.675 rounds HALF_UP to 2.68 and not to the binary value just below it.
 */
package unnamed;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Number text for labels and the keypad: fixed decimals rounded HALF_UP, decimals cut from text,
 * and bearings in degrees, minutes and seconds.
 */
public class NumberFormatter {

    /**
     * Exactly places decimals, trailing zeros kept: 50 at 3 places gives "50.000".
     */
    public static String formatDecimal(double value, int places) {
        return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * Cuts a number's text to at most places decimals without rounding: "1.23456" at 3 gives
     * "1.234". Text with no point is returned as it is.
     */
    public static String formatDecimalText(String text, int places) {
        int point = text.indexOf('.');
        // Example: "1.2" at 3 places has 1 decimal, not more than 3, so it comes back unchanged;
        // no rounding is ever done here.
        if (point < 0 || text.length() - point - 1 <= places) {
            return text;
        }
        return text.substring(0, point + 1 + places);
    }

    /**
     * The keypad's length text as a plain number: "12." gives "12" and ".5" gives "0.5". Empty
     * text and a lone point are returned as they are; any other text that is no number throws
     * NumberFormatException.
     */
    public static String normalizeDecimal(String text) {
        String trimmed = text.trim();
        if (trimmed.isEmpty() || trimmed.equals(".")) {
            return trimmed;
        }
        // stripTrailingZeros alone would turn "50.000" into 5E+1; toPlainString gives "50".
        return new BigDecimal(trimmed).stripTrailingZeros().toPlainString();
    }

    /**
     * Degrees, minutes and seconds, the seconds rounded to places decimals: 210.5 at 0 places
     * gives 210˚30'00".
     */
    public static String formatBearing(double degrees, int places) {
        // Rounding the total seconds first means 59.9996 seconds at 3 places carries into the next
        // minute instead of printing 60.
        BigDecimal seconds = BigDecimal.valueOf(degrees).multiply(BigDecimal.valueOf(3600))
                .setScale(places, RoundingMode.HALF_UP);
        // The sign comes from the rounded total, so a tiny negative value that rounds to zero
        // prints no minus.
        String sign = seconds.signum() < 0 ? "-" : "";
        seconds = seconds.abs();
        BigDecimal[] wholeDegrees = seconds.divideAndRemainder(BigDecimal.valueOf(3600));
        BigDecimal[] minutes = wholeDegrees[1].divideAndRemainder(BigDecimal.valueOf(60));
        String secondsText = minutes[1].toPlainString();
        // The seconds are padded by hand because %02d cannot take a BigDecimal with decimals:
        // 5.250 becomes "05.250".
        if (minutes[1].compareTo(BigDecimal.TEN) < 0) {
            secondsText = "0" + secondsText;
        }
        return String.format("%s%d\u02da%02d'%s\"", sign, wholeDegrees[0].intValue(),
                minutes[0].intValue(), secondsText);
    }

    public static double round(double value, int places) {
        // Gives a double back, so the scale's trailing zeros are lost: round(50, 3) is 50.0.
        return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }
}
