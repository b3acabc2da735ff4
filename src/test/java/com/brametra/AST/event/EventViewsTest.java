/*
 * Robolectric tests that feed engine callbacks straight into the check screen's gauge and its
 * download and upload charts, taking the instances from CheckFragment.graphViews after launch.
 * They cover the order in which onNetworkChanged, onSample, onFinished and onStarted may arrive.
 * They check that each chart's timer or scheduler shuts down when replaced or when the phase moves
 * on, and they read drawing state such as curX, seriesBottom and a private arc field.
 */
package com.brametra.AST.event;

import static org.junit.Assert.assertTrue;

import com.brametra.AST.check.CheckFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import app.speedtest.result.ResultSample;
import stubs.StartApp;

/** The gauge and the two charts of the check screen, fed the engine's events as it sends them. */
@RunWith(RobolectricTestRunner.class)
public class EventViewsTest {
    gaugeView_new gauge;
    chartView_down down;
    chartView_up up;

    @Before
    public void launch() throws Exception {
        StartApp.launch(true);
        gauge = (gaugeView_new) CheckFragment.graphViews[CheckFragment.GAUGE_VIEW_INDEX];
        down = (chartView_down) CheckFragment.graphViews[CheckFragment.DOWN_GRAPH_INDEX];
        up = (chartView_up) CheckFragment.graphViews[CheckFragment.UP_GRAPH_INDEX];
    }

    @Test
    public void chartsBuiltAfterTheFirstTestTakeTheirPhaseAndKeepTheUploadChart() throws Exception {
        // After the first test of the process the engine tells each phase by onNetworkChanged, so
        // views built anew (the screen made again) get it before any onStarted.
        down.onNetworkChanged(1);
        up.onNetworkChanged(2);
        ResultSample sample = new ResultSample();
        sample.phase = 2;
        sample.tickSpeed = sample.avgSpeed = 50e6;
        up.onSample(sample);
        // Phase 2 marks the sample as upload; x moving more than 20 past the left edge shows the
        // chart took its phase without any onStarted.
        assertTrue(StartApp.runUntil(5000, () -> up.curX > up.leftX + 20));
        down.onFinished();
        up.onFinished();

        // The stored upload chart shows the line that was drawn.
        up.setSpeedChart(1);
        boolean drawn = false;
        for (int i = 0; i < 20; i++) {
            drawn |= up.seriesBottom[i] < up.baseY;
        }
        assertTrue(drawn);
    }

    @Test
    public void frameTimersEndWhenReplacedOrWhenTheirPhaseIsOver() throws Exception {
        // Download measured first: the upload chart has nothing to draw in it.
        up.onStarted(1);
        // Phase 1 is download, so the upload chart's timer must end by itself within a second.
        assertTrue(up.timer.awaitTermination(1, TimeUnit.SECONDS));
        // Upload started again (a new test after a stopped one) while the earlier timer runs.
        up.onNetworkChanged(2);
        ScheduledExecutorService earlier = up.timer;
        up.onNetworkChanged(2);
        assertTrue(earlier.isShutdown());
        // The next phase is ping.
        up.onNetworkChanged(3);
        // Phase 3 ends upload, so the current timer terminates.
        assertTrue(up.timer.awaitTermination(1, TimeUnit.SECONDS));

        down.onStarted(1);
        earlier = down.scheduler;
        down.onNetworkChanged(1);
        // The download chart keeps its frames on scheduler; a repeated phase 1 shuts the old one
        // down, and phase 2 ends the new one.
        assertTrue(earlier.isShutdown());
        // Upload follows before the download chart reaches its right edge.
        down.onNetworkChanged(2);
        assertTrue(down.scheduler.awaitTermination(1, TimeUnit.SECONDS));
    }

    @Test
    public void theGaugeArcFollowsOnlyTheStageThatStartedLast() throws Exception {
        Field arc = gaugeView_new.class.getDeclaredField("arcSweep");
        arc.setAccessible(true);
        gauge.onNetworkChanged(1);
        gauge.onNetworkChanged(2);
        // The upload arc grows negative by 1.6 degrees every 100 ms.
        assertTrue(StartApp.runUntil(3000, () -> {
            try {
                return arc.getFloat(gauge) <= -8;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }));
    }
}
