/*
 * Two datagram modes, each carrying its integer code in a field.
 */
package app.speedtest;

public enum DatagramMode {
    DATAGRAM_ONLY(0),
    DATAGRAM_WITH_HEADER(1);

    public final int code;

    DatagramMode(int code) {
        this.code = code;
    }
}
