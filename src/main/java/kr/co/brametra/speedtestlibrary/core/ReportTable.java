/*
 * A fixed row of 159 strings, all reset to "--" by fillDefaults, plus two index fields set to 24
 * and 105.
 */
package kr.co.brametra.speedtestlibrary.core;

public class ReportTable {

    public ReportTable() {
        arraySize = 159;
        checkDateIndex = 24;
        skeyIdIndex = 105;
        values = new String[arraySize];
        fillDefaults();
    }

    public void fillDefaults() {
        for (int i = 0; i < arraySize; i++) {
            values[i] = "--";
        }
    }

    public int arraySize;
    public String[] values;
    public int checkDateIndex;
    public int skeyIdIndex;
}
