/*
 * Plain mutable holder with public fields and no logic. A producer fills in only the fields that
 * apply to the current phase. The others keep whatever they held before, which is 0 on a new
 * instance.
 */
package app.speedtest.result;

/**
 * One measurement tick, filled in by SpeedTester and handed to every ResultListener. Speeds are
 * in bps, ping times in ms.
 */
public class ResultSample {
    // 1 download, 2 upload, 3 ping
    public int phase;
    // Speed over this tick alone, or the RTT of this ping; -1 when nothing was measured.
    public double tickSpeed;
    // Average over the phase so far.
    public double avgSpeed;
    // Upload speed from the second byte counter.
    public double altSpeed;
    // Sequence number of the ping reply.
    public int sequence;
    public int sampleIndex;
    // Average signal strength.
    public int signal;
    // Mean RTT difference between consecutive pings.
    public float jitter;
}
