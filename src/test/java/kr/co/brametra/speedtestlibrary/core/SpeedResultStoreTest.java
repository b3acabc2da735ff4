/*
 * Checks that a new SpeedResultStore holds 47 slots filled with the non-CJHV defaults, and that
 * resetValues puts a changed slot back to its default.
 */
package kr.co.brametra.speedtestlibrary.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class SpeedResultStoreTest {

    @Test
    public void resetWritesTheDefaultsOfTheNonCjhvLayout() {
        SpeedResultStore store = new SpeedResultStore();
        assertEquals(47, store.slotCount);
        assertNull(store.getSlotZero());
        assertEquals("--", store.getSlotTwo());
        assertEquals("0", store.getSlotTwentyFive());
        assertEquals("위치 정보 획득 실패", store.getSlotAt(store.slotTwelve));
        // Slots past 38 belong to the CJHV layout only.
        assertNull(store.getSlotAt(store.slotAltFifty));

        // The test writes straight into resultValues, so it shows that resetValues also overwrites
        // values set from outside the store.
        store.resultValues[store.slotTwo] = "93.1";
        store.resetValues();
        assertEquals("--", store.getSlotTwo());
    }
}
