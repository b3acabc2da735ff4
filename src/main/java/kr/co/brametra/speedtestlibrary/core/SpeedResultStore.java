/*
 * Holds one speed-test result row as a 55-entry String array addressed through public int slot
 * fields, with getters that read the array through those fields. Two layouts share the array: the
 * CJHV version uses slots 0 to 54, every other version 0 to 46, and the constructor picks
 * slotCount and resetValues picks the defaults to match. Several fields name the same index, for
 * example slotEighteen and clientIpSlot are both 18, so writing through one name changes what the
 * other reads. SplashActivity.versionName must be set before construction because both methods
 * call equals on it.
 */
package kr.co.brametra.speedtestlibrary.core;

import app.speedtest.SplashActivity;

public class SpeedResultStore {
    
    /**
     * Field initializers run before this body, so resultValues already holds 55 entries when
     * resetValues runs; only slotCount depends on the version.
     */
    public SpeedResultStore() {
        if (SplashActivity.versionName.equals("CJHV")) {
            slotCount = 55;
        } else {
            slotCount = 47;
        }
        resetValues();
    }

    /**
     * Writes placeholders through the current slot field values and can be called again to clear a
     * row; slots 0, 1 and 9 are never written here in either layout and stay null until assigned.
     */
    public void resetValues() {
        resultValues[slotTwo] = "--";
        resultValues[slotThree] = "--";
        resultValues[slotFour] = "--";
        resultValues[slotFive] = "--";
        resultValues[slotSix] = "--";
        resultValues[slotSeven] = "--";
        resultValues[slotTen] = "--";
        resultValues[slotEight] = "--";
        // Slot 12 starts with a Korean location-failure message instead of "--", so it reads as a
        // failed lookup until overwritten.
        resultValues[slotTwelve] = "위치 정보 획득 실패";
        resultValues[slotThirteen] = "--";
        resultValues[slotFourteen] = "--";
        resultValues[slotFifteen] = "--";
        resultValues[slotSixteen] = "--";
        resultValues[slotSeventeen] = "--";
        resultValues[slotEighteen] = "--";
        resultValues[slotNineteen] = "--";
        resultValues[slotTwenty] = "--";
        resultValues[slotTwentyOne] = "--";
        resultValues[slotTwentyTwo] = "--";
        resultValues[slotTwentyThree] = "--";
        resultValues[slotTwentyFour] = "--";
        // Slots 25 to 28, which include slotPeakDown and slotPeakUp, start as "0" so they hold a
        // number rather than a placeholder.
        resultValues[slotTwentyFive] = "0";
        resultValues[slotTwentySix] = "0";
        resultValues[slotTwentySeven] = "0";
        resultValues[slotTwentyEight] = "0";
        resultValues[slotTwentyNine] = "--";
        resultValues[slotThirty] = "--";
        resultValues[slotThirtyOne] = "--";
        resultValues[slotThirtyTwo] = "--";
        resultValues[slotThirtyThree] = "--";
        resultValues[slotThirtyFour] = "--";
        resultValues[slotThirtyFive] = "--";
        resultValues[slotThirtySix] = "--";
        resultValues[slotThirtySeven] = "--";
        resultValues[slotThirtyEight] = "--";
        // Only the CJHV layout resets slot 11 and slots 39 to 54; in other versions those entries
        // stay null.
        if (SplashActivity.versionName.equals("CJHV")) {
            resultValues[slotEleven] = "--";
            resultValues[slotAltThirtyNine] = "--";
            resultValues[slotAltForty] = "--";
            resultValues[slotAltFortyOne] = "--";
            resultValues[slotAltFortyTwo] = "--";
            resultValues[slotAltFortyThree] = "--";
            resultValues[slotAltFortyFour] = "--";
            resultValues[slotAltFortyFive] = "--";
            resultValues[slotAltFortySix] = "--";
            resultValues[slotAltFortySeven] = "--";
            resultValues[slotAltFortyEight] = "--";
            resultValues[slotAltFortyNine] = "--";
            // Slots 50 and 51 start at "0"; 51 is also slotDownMin, while slotUpMin at 52 gets
            // "--".
            resultValues[slotAltFifty] = "0";
            resultValues[slotAltFiftyOne] = "0";
            resultValues[slotAltFiftyTwo] = "--";
            resultValues[slotAltFiftyThree] = "--";
            // Slot 54 starts as a comma-separated list of zeros rather than a single value.
            resultValues[slotAltFiftyFour] = "0,0,0,0,0,0,0,0,0,0,0,0,0";
        }
    }

    /**
     * Returns null on a fresh store, since resetValues never writes slot 0; the same holds for
     * getSlotOne.
     */
    public String getSlotZero() {
        return resultValues[slotZero];
    }

    public String getSlotTwo() {
        return resultValues[slotTwo];
    }

    public String getSlotTen() {
        return resultValues[slotTen];
    }

    public String getSlotOne() {
        return resultValues[slotOne];
    }

    public String getSlotFive() {
        return resultValues[slotFive];
    }

    public String getSlotEight() {
        return resultValues[slotEight];
    }

    public String getSlotSix() {
        return resultValues[slotSix];
    }

    public String getSlotSeven() {
        return resultValues[slotSeven];
    }

    public String getSlotThree() {
        return resultValues[slotThree];
    }

    public String getSlotTwentyOne() {
        return resultValues[slotTwentyOne];
    }

    public String getSlotTwentyTwo() {
        return resultValues[slotTwentyTwo];
    }

    public String getSlotSeventeen() {
        return resultValues[slotSeventeen];
    }

    public String getSlotTwentyFive() {
        return resultValues[slotTwentyFive];
    }

    public String getSlotSixteen() {
        return resultValues[slotSixteen];
    }

    public String getSlotThirteen() {
        return resultValues[slotThirteen];
    }

    public String getSlotEighteen() {
        return resultValues[slotEighteen];
    }

    public String getSlotFourteen() {
        return resultValues[slotFourteen];
    }

    /**
     * No bounds check: index must be 0 to 54, so dbId (-1 until set) throws
     * ArrayIndexOutOfBoundsException.
     */
    public String getSlotAt(int index) {
        return resultValues[index];
    }

    public String getSlotNineteen() {
        return resultValues[slotNineteen];
    }

    public String getSlotFifteen() {
        return resultValues[slotFifteen];
    }

    public String getSlotTwentyThree() {
        return resultValues[slotTwentyThree];
    }

    public String getSlotTwentyNine() {
        return resultValues[slotTwentyNine];
    }

    public String getSlotTwentySix() {
        return resultValues[slotTwentySix];
    }

    public String getSlotThirty() {
        return resultValues[slotThirty];
    }

    /**
     * Each slot field holds its own index and is public and mutable; the getters and resetValues
     * index through these fields, so changing one moves every read and write that uses it.
     */
    public int slotZero = 0;
    public int slotOne = 1;
    public int slotTwo = 2;
    public int slotThree = 3;
    public int slotFour = 4;
    public int slotFive = 5;
    public int slotSix = 6;
    public int slotSeven = 7;
    public int slotEight = 8;
    public int slotNine = 9;
    public int slotTen = 10;
    public int slotEleven = 11;
    public int slotTwelve = 12;
    public int slotThirteen = 13;
    public int slotFourteen = 14;
    public int slotFifteen = 15;
    public int slotSixteen = 16;
    public int slotSeventeen = 17;
    public int slotEighteen = 18;
    public int slotNineteen = 19;
    public int slotTwenty = 20;
    public int slotTwentyOne = 21;
    public int slotTwentyTwo = 22;
    public int slotTwentyThree = 23;
    public int slotTwentyFour = 24;
    public int slotTwentyFive = 25;
    public int slotTwentySix = 26;
    public int slotTwentySeven = 27;
    public int slotTwentyEight = 28;
    public int slotTwentyNine = 29;
    public int slotThirty = 30;
    public int slotThirtyOne = 31;
    public int slotThirtyTwo = 32;
    public int slotThirtyThree = 33;
    public int slotThirtyFour = 34;
    public int slotThirtyFive = 35;
    public int slotThirtySix = 36;
    public int slotThirtySeven = 37;
    public int slotThirtyEight = 38;
    /**
     * slotThirtyNine to slotFortySix name the same indices 39 to 46 as slotAltThirtyNine to
     * slotAltFortySix below.
     */
    public int slotThirtyNine = 39;
    public int slotForty = 40;
    public int slotFortyOne = 41;
    public int slotFortyTwo = 42;
    public int slotFortyThree = 43;
    public int slotFortyFour = 44;
    public int slotFortyFive = 45;
    public int slotFortySix = 46;
    public int slotAltThirtyNine = 39;
    public int slotAltForty = 40;
    public int slotAltFortyOne = 41;
    public int slotAltFortyTwo = 42;
    public int slotAltFortyThree = 43;
    public int slotAltFortyFour = 44;
    public int slotAltFortyFive = 45;
    public int slotAltFortySix = 46;
    /**
     * Indices 47 to 54 exist only in the CJHV layout; elsewhere slotCount is 47 and these entries
     * are left null.
     */
    public int slotAltFortySeven = 47;
    public int slotAltFortyEight = 48;
    public int slotAltFortyNine = 49;
    public int slotAltFifty = 50;
    public int slotAltFiftyOne = 51;
    public int slotAltFiftyTwo = 52;
    public int slotAltFiftyThree = 53;
    public int slotAltFiftyFour = 54;
    /**
     * Database id of the stored row; -1, outside the array, until one is set.
     */
    public int dbId = -1;
    /**
     * Named slots of the stored row, in the column order that SpeedTestActivity.loadSpeedHistory
     * reads: 9 consume, 10 type, 18 localip, 22 apmac, 27/28 downmax/upmax, 29 telecom, 30 place,
     * 31 to 36 the address, 38 to 45 metered, modes and mode graphs.
     */
    public static final int TIMESTAMP = 0;
    /**
     * These static constants repeat indices held by instance fields: WIFI_KEY matches bssidSlot,
     * TELECOM slotTelecom, PLACE slotThirty, START_MODE slotStartMode and DOWN_MODE slotDownMode;
     * unlike those fields they cannot be reassigned.
     */
    public static final int WIFI_KEY = 22;
    public static final int TELECOM = 29;
    public static final int PLACE = 30;
    public static final int START_MODE = 40;
    public static final int DOWN_MODE = 41;
    /**
     * A second set of names over the same array, each sharing its index with a numbered field;
     * slotTraffic and slotNine are both 9.
     */
    public int slotTraffic = 9;
    public int slotNetworkDetail = 10;
    public int clientIpSlot = 18;
    public int bssidSlot = 22;
    public int slotPeakDown = 27;
    public int slotPeakUp = 28;
    public int slotTelecom = 29;
    public int slotAddressFullname = 31;
    public int slotAddressCountryName = 32;
    public int slotAddressAdminArea = 33;
    public int slotAddressLocality = 34;
    public int slotAddressSubLocality = 35;
    public int slotAddressThoroughfare = 36;
    public int slotMeteredStart = 38;
    /**
     * slotMeteredEnd at 39 shares its index with slotThirtyNine and slotAltThirtyNine, so only in
     * the CJHV layout does resetValues set it to "--".
     */
    public int slotMeteredEnd = 39;
    public int slotStartMode = 40;
    public int slotDownMode = 41;
    public int slotUpMode = 42;
    public int slotModeGraphPing = 43;
    public int slotModeGraphDown = 44;
    public int slotModeGraphUp = 45;
    /**
     * CJHV rows only, where downmin and upmin follow wififrequency.
     */
    public int slotDownMin = 51;
    public int slotUpMin = 52;

    /**
     * Replaced by the constructor with 55 for CJHV or 47 otherwise; it does not resize
     * resultValues.
     */
    public int slotCount = 55;

    /**
     * Always 55 entries whatever slotCount says; getSlotAt indexes it directly.
     */
    public String[] resultValues = new String[55];

}
