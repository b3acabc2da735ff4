/*
 * Three test phases; the constructor's value argument is not stored.
 */
package app.speedtest;

public enum TestPhase {
    PING(0),
    DOWN(1),
    UP(2);

    private TestPhase(int value) {
    }
}
