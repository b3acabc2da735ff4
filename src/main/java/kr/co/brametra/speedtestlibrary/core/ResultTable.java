/*
 * A fixed row of 43 strings that fillDefaults, run by the constructor, sets to "--".
 */
package kr.co.brametra.speedtestlibrary.core;

public class ResultTable {

    public ResultTable() {
        size = 43;
        values = new String[size];
        fillDefaults();
    }

    public void fillDefaults() {
        for (int i = 0; i < size; i++) {
            values[i] = "--";
        }
    }

    public String[] values;
    public int size;
}
