/*
 * Two test modes, each exposing a fixed integer code as a field.
 */
package app.speedtest;

public enum TestMode {
    SENDER_RECEIVER(0),
    PING_PONG(1);
    public final int code;

    private TestMode(int code) {
        this.code = code;
    }
}
