/*
 * Checks that ParseUtils turns null or unparseable text into zero, and that formatFloat prints
 * zero, or a pattern that cannot take a float, as a dash.
 */
package kr.co.brametra.speedtestlibrary.core;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ParseUtilsTest {

    @Test
    public void badInputGivesZeroAndZeroPrintsAsDash() {
        assertEquals(0.0f, ParseUtils.parseFloatOrZero("x"), 0.0f);
        assertEquals(0.0f, ParseUtils.parseFloatOrZero(null), 0.0f);
        assertEquals(2.5f, ParseUtils.parseFloatOrZero("2.5"), 0.0f);
        assertEquals(12, ParseUtils.parseIntOrZero("12"));
        // An integer parse does not truncate a decimal: "1.5" fails as a whole and gives 0.
        assertEquals(0, ParseUtils.parseIntOrZero("1.5"));
        assertEquals("-", ParseUtils.formatFloat("%.2f", 0.0f));
        assertEquals("1.50", ParseUtils.formatFloat("%.2f", 1.5f));
        assertEquals("-", ParseUtils.formatFloat("%d", 1.5f));
    }
}
