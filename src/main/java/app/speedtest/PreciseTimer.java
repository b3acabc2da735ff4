/*
 * Measures elapsed time on a daemon java.util.Timer and reports it through onTick and onFinish.
 * start schedules one fixed-rate task, and its first run only records the scheduled time as the
 * baseline. Each later run measures elapsed from that baseline and calls onTick, and once elapsed
 * reaches target it cancels the task and calls onFinish with target minus elapsed.
 */
package app.speedtest;

import java.util.Timer;
import java.util.TimerTask;

//경과 시간을 측정하는 타이머
public abstract class PreciseTimer extends Timer {
    private long target;

    private long period;

    private long delay;

    private long elapsed;

    private long lastTick = -1;

    private boolean paused = false;

    private boolean started = false;

    private TimerTask task;

    public abstract void onFinish(long remaining);

    public abstract void onTick(long elapsed);

    public PreciseTimer(long target, long period, long delay) {
        super("PreciseTimer", true);
        this.delay = delay;
        this.period = period;
        this.target = target;
        this.task = createTask(target);
    }

    private TimerTask createTask(final long target) {
        return new TimerTask() {
            public void run() {
                // For example, with delay 0, period 100 and target 1000, the run at T sets the
                // baseline and the run at T+1000 gives elapsed 1000 and onFinish(0).
                if (PreciseTimer.this.lastTick >= 0L && !PreciseTimer.this.paused) {
                    PreciseTimer.this.elapsed = scheduledExecutionTime() - PreciseTimer.this.lastTick;
                    PreciseTimer.this.onTick(PreciseTimer.this.elapsed);
                    // A reset() from onTick has already passed the remaining time on.
                    if (PreciseTimer.this.elapsed >= target && PreciseTimer.this.started) {
                        cancel();
                        PreciseTimer.this.lastTick = -1L;
                        PreciseTimer.this.onFinish(target - PreciseTimer.this.elapsed);
                    }
                } else {
                    PreciseTimer.this.lastTick = scheduledExecutionTime();
                    PreciseTimer.this.elapsed = 0L;
                    PreciseTimer.this.paused = false;
                }
            }
        };
    }

    public PreciseTimer start() {
        if (!this.started) {
            this.started = true;
            scheduleAtFixedRate(this.task, this.delay, this.period);
        }
        return this;
    }

    /**
     * Cancelling the Timer leaves this instance unable to start again. Resetting at elapsed 400 of
     * target 1000 calls onFinish(600).
     */
    public void reset() {
        this.started = false;
        cancel();
        purge();
        onFinish(this.target - this.elapsed);
    }

}
