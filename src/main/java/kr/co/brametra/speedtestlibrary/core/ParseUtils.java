/*
 * Static helpers that turn failures into defaults: the two parsers return zero for null or
 * malformed text, formatFloat returns "-" for zero or a bad format, sleepMillis swallows
 * interruption, and showToast shows a short Toast.
 */
package kr.co.brametra.speedtestlibrary.core;

import android.content.Context;
import android.widget.Toast;

public class ParseUtils {

    public static float parseFloatOrZero(String text) {
        try {
            return Float.parseFloat(text);
        } catch (Exception ex) {
            return 0.0f;
        }
    }

    public static int parseIntOrZero(String text) {
        try {
            return Integer.parseInt(text);
        } catch (Exception ex) {
            return 0;
        }
    }

    public static String formatFloat(String format, float value) {
        // Zero, which the parsers also return on failure, prints as "-"; for example
        // formatFloat("%.1f", 12.34f) gives "12.3".
        if (value == 0.0f) {
            return "-";
        }
        try {
            return String.format(format, Float.valueOf(value));
        } catch (Exception ex) {
            return "-";
        }
    }

    public static void sleepMillis(int time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

}
