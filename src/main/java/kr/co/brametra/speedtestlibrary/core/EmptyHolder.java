/*
 * Carries no fields or behaviour; only a no-argument constructor is declared.
 */
package kr.co.brametra.speedtestlibrary.core;

public class EmptyHolder {

    public EmptyHolder() {
    }
}
