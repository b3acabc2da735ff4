package com.brametra.AST.event;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Path;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;

import com.brametra.AST.MainActivity;
import com.brametra.AST.R;

import app.speedtest.SpeedTestActivity;
import app.speedtest.SpeedTester;
import app.speedtest.result.ResultListener;
import app.speedtest.result.ResultSample;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class chartView_up extends View implements ResultListener{

	float[] pingLevels;
	float[] markers;
	float[] seriesTop, seriesBottom, seriesPing;
	float[][] series;
	int[] peaks = new int[2];
	int[] maxValues = new int[2];
	public float[] percents;
	float currentScale;
	float pingScale;
	int defaultScale;
	int defaultPing;
	int peakSpeed;
	int lastMode, mode;
	int seriesCount = 6;
	int levelCount;
	int channelCount = 2;
	int frameDelay;
	// Paint for chart color lines
	Paint curvePaint;
	// Paint for the grid line
	Paint gridPaint;
	Paint peakPaint;
	Paint shadowPaint;
	// Paint for axis line
	Paint axisPaint;
	// Paint for graph border color
	Paint strokePaint;
	// String Max speed and String Max ping Paint
	Paint labelLeftPaint, labelRightPaint;
	// Strings to show at the top of the chart
	
	String labelMax = " ", labelRange = " ";
	// Positions for the strings
	float labelY, labelMaxX, labelRangeX;
	// Chart boundaries in X axis (left and right) and Y axis (start and end)
	float leftX, rightX, baseY, bottomY;
	// Entire height of the chart
	float chartHeight;
	// Entire width of the chart
	float chartWidth;
	// Number of points drawn while offline
	int pointCount;
	// X and Y of current plot, target X for ChartUpdater
	float curX, curTopY, curBottomY, targetX;
	boolean offline;
	ScheduledExecutorService timer;
	Context context;
	// Path used for the ping line
	Path path;
	// Values that get filled in Admin setting
	float lteStep, speedStep, periodStep, xStep;
	float speedScale;
	int period;
	int tickCount;
	int tickThreshold = 3;
	Resources r;
	float unitScale = 1000000;
	int drawnCount;
	// Whether the chart is paused
	boolean paused = false;
	// Set once the test is complete
	boolean finished = false;

	public chartView_up(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		r = this.getResources();
		// Make Paints
		curvePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		peakPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		labelLeftPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		labelLeftPaint.setTextSize(r.getDimension(R.dimen.text_Max));
		Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/dsdigit.ttf");
		labelLeftPaint.setTypeface(font);
		labelLeftPaint.setTextAlign(Align.LEFT);
		labelLeftPaint.setColor(Color.WHITE);
		
		labelRightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		labelRightPaint.setTextSize(r.getDimension(R.dimen.text_Max));
		labelRightPaint.setTypeface(font);
		labelRightPaint.setTextAlign(Align.RIGHT);
		labelRightPaint.setColor(Color.WHITE);
		
		labelY = r.getDimensionPixelSize(R.dimen.stringMax_y);
		
		// Set measurement dimensions for the graph
		if(MainActivity.screenSize.equals("s")) {
			labelMaxX = r.getDimensionPixelSize(R.dimen.stringMax_x) + 55;
			labelRangeX = r.getDimensionPixelSize(R.dimen.stringRangeMax_x) + 60;
			leftX = r.getDimensionPixelSize(R.dimen.chart_upstart_s_x);
			rightX = r.getDimensionPixelSize(R.dimen.chart_upend_s_x);
			baseY = r.getDimensionPixelSize(R.dimen.chart_start_s_y);
			bottomY = r.getDimensionPixelSize(R.dimen.chart_end_s_y);
		} 
		else if(MainActivity.screenSize.equals("m")) {
			labelMaxX = r.getDimensionPixelSize(R.dimen.stringMax_x) + 90;
			labelRangeX = r.getDimensionPixelSize(R.dimen.stringRangeMax_x) + 100;
			leftX = r.getDimensionPixelSize(R.dimen.chart_upstart_x) + 10;
			rightX = r.getDimensionPixelSize(R.dimen.chart_upend_x) + 10;
			baseY = r.getDimensionPixelSize(R.dimen.chart_start_y);
			bottomY = r.getDimensionPixelSize(R.dimen.chart_end_y);
		} 
		else {
			labelMaxX = r.getDimensionPixelSize(R.dimen.stringMax_x) + 70;
			labelRangeX = r.getDimensionPixelSize(R.dimen.stringRangeMax_x) + 70;
			leftX = r.getDimensionPixelSize(R.dimen.chart_upstart_x) + 10;
			rightX = r.getDimensionPixelSize(R.dimen.chart_upend_x) + 10;
			baseY = r.getDimensionPixelSize(R.dimen.chart_start_y);
			bottomY = r.getDimensionPixelSize(R.dimen.chart_end_y);
		}
		
		chartWidth = rightX - leftX;
		chartHeight = baseY - bottomY;
		
		curX = leftX;
		curTopY = baseY;
		curBottomY = baseY;
		
		// Set drawing modes
		curvePaint.setStyle(Paint.Style.STROKE);
		curvePaint.setARGB(0xff, 0xff, 0x00, 0x00);
		gridPaint.setStyle(Paint.Style.STROKE);
		gridPaint.setARGB(40, 0xff, 0x00, 0x00);
		peakPaint.setStyle(Paint.Style.STROKE);
		peakPaint.setARGB(0xff, 0x00, 0xff, 0x00);
		shadowPaint.setStyle(Paint.Style.STROKE);
		shadowPaint.setARGB(40, 0xff, 0x00, 0x00);
		axisPaint.setStyle(Paint.Style.STROKE);
		axisPaint.setARGB(50, 0x00, 0x00, 0x00);
		strokePaint.setARGB(0xff, 0xff, 0x00, 0x00);
		strokePaint.setStyle(Paint.Style.STROKE);
		// Data series setup
		series = new float[seriesCount][(int) chartWidth];
		// Initialize values with the bottom
		for (int i = 0; i < seriesCount; i++) {
			for (int j = 0; j < chartWidth; j++) {
				series[i][j] = baseY;
			}
		}
		frameDelay = Integer.parseInt(r.getString(R.string.frame));
		currentScale = defaultScale = Integer.parseInt(r.getString(R.string.maxMbpsDef));
		for (int i = 0; i < channelCount; i++)
			maxValues[i] = defaultScale;
		Integer.parseInt(r.getString(R.string.limitRTT));
		pingScale = defaultPing = Integer.parseInt(r.getString(R.string.maxPingDef));
		
		speedScale = Float.parseFloat(r.getString(R.string.speed_scale_up));
		Float.parseFloat(r.getString(R.string.ping_scale_up));
		path = new Path();
		path.moveTo(leftX, baseY);
		targetX = curX;
		percents = new float[channelCount];
		labelMax = r.getString(R.string.cur_string_Max) + "000";
		labelRange = r.getString(R.string.cur_string_Range_Max) + "000";
		// Admin 설정을 불러 올리기 위해 사용.
		getAdminSetting();
	}

	class ChartUpdater implements Runnable {
		@Override
		public void run() {
			if (mode == 2) {
				// Once curX reaches within 10 px of the right edge, or the chart is paused, the
				// timer is shut down, as it is once mode leaves 2. A new timer is created only by
				// onNetworkChanged or onStarted, which shut down the one it replaces.
				if (curX < rightX - 10 && !paused) { 
					// Counts frames since the last online sample, which resets tickCount. After
					// tickThreshold frames the top line sinks toward baseY by a growing amount
					// each frame.
					if (++tickCount > tickThreshold) {
						curTopY += tickCount - tickThreshold;
					}
					// The (int) (curX - leftX) index stays below (int) chartWidth because curX is
					// kept under rightX.
					while (curX < targetX && curX < rightX) {
						
						// Record points up to the target X
						seriesTop[(int) (curX - leftX)] = curTopY;
						seriesBottom[(int) (curX - leftX)] = curBottomY;
						//측정점이 Drop 점일 경우에만 실행
						if(offline) {
							seriesPing[(int) (curX - leftX)] = bottomY;
							pointCount++;
						}
						curX++;
					}
					if (!SpeedTestActivity.resetFlag && ( SpeedTester.networkName.equals("LTE") || 
							SpeedTester.networkName.equals("LTE+WIFI") )){
						if (mode == 1) {
							targetX += lteStep;
						} 
						else if (mode == 2) {
							targetX += speedStep;
						}
					} 
					else {
						if (mode == 1) {
							targetX += periodStep;
						} 
						else if (mode == 2) {
							targetX += speedStep;
						}
					}
					// postInvalidate is used because this runs on the timer thread, not the UI
					// thread.
					invalidateChart();
				} 
				else {
					timer.shutdown();
				}
			}
			else {
				timer.shutdown();
			}
		}
	}

	public void getAdminSetting(){
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		levelCount = 50;
		pingLevels = new float[levelCount];
		for (int i = 0; i < levelCount; i++) {
			pingLevels[i] = baseY;
		}
		markers = new float[levelCount];
		// Rebinds the working series to rows 0-2, undoing any selection made by setSpeedChart.
		seriesTop = series[0];
		seriesBottom = series[1];
		seriesPing = series[2];
		// Samples in period(millisecond) / samples in millisec
		period = Integer.parseInt(mPrefs.getString("list_period", "10000"));
		// The divisor is integer division of frame counts, e.g. width 600, period 10000 ms,
		// frameDelay 50 ms gives 600 / 200 = 3 px per frame.
		periodStep = (rightX-leftX) / (period/frameDelay); 
		// LTE route timer : (12 * 1000) / frameDelay
		lteStep = (rightX-leftX) / (12*1000/frameDelay);
		speedStep = (rightX-leftX) / (SpeedTester.uploadPeriod / frameDelay);
		xStep = (rightX - leftX) / levelCount;
	}
	
	/**
	 * Gives the share of chart columns recorded while offline, e.g. 150 of 600 px gives 25.
	 */
	public void recordPercent(int i) {
		// Calculate the percent of offline points
		percents[i] = pointCount / chartWidth * 100;
	}
	
	/**
	 * Grows the speed scale only, never shrinks it. The first growth from the default jumps to
	 * five times the default. Later ones round mbps * speedScale up to a multiple of 10, e.g. 43 *
	 * 1.5 = 64.5 becomes 70.
	 */
	public void adjustScale(float mbps) {
		if (mbps < currentScale)
			return; // No scale adjustment required
		float newMax = mbps * speedScale;
		if (currentScale == defaultScale)
			newMax = defaultScale * 5;
		else
			newMax = (float) (Math.ceil(newMax / 10) * 10);
		setScaleSpeed(newMax);
	}
	
	public void reset() {
		resetFlags();
		for (int i = 0; i < seriesCount; i++) {
			for (int j = 0; j < chartWidth; j++) {
				series[i][j] = baseY;
			}
		}
		for (int i = 0; i < levelCount; i++) {
			pingLevels[i] = baseY;
			markers[i] = 0;
		}
		for (int i = 0; i < channelCount; i++) {
			percents[i] = 0;
			peaks[i] = 0;
			// Set the default scale for channels we don't reach
			maxValues[i] = defaultScale;
		}
		// Set the top label
		labelMax = r.getString(R.string.cur_string_Max) + "000";
		labelRange = r.getString(R.string.cur_string_Range_Max) + "000";
		curX = leftX;
		curBottomY = curTopY = baseY;
		targetX = leftX;
		pingScale = defaultPing;
		drawnCount = 0;
		resetPath();
		// Called last, after the series are cleared, so the working series are rebound to rows
		// 0-2.
		getAdminSetting();
	}
	
	public void resetFlags() {
		offline = false;
        paused = false;
        finished = false;
	}
	
	public void resetPath() {
		path.reset();
		path.moveTo(leftX, baseY);
	}
	
	public void invalidateChart() {
		postInvalidate();
	}
	
	@Override
	protected void onDraw(Canvas c) {
		super.onDraw(c);
		float x1, x2, y1, y2;
		// Draw the series line
		for (int i = 0; i < curX - leftX - 1; i++) {
			y1 = seriesBottom[i];
			y2 = seriesBottom[i + 1];
			// Clamps both ends to y >= 10 so values above the scale still draw inside the view.
			if (y1 < 10) { y1 = 10; }
			if (y2 < 10) { y2 = 10; }
			x1 = leftX + i;
			x2 = leftX + i + 1;
			//Draw line in range of chart
			c.drawLine(x1, y1, x2, y2, curvePaint);
			c.drawLine(leftX + i, y1, leftX + i, baseY, gridPaint);
			//Draw axis line
			c.drawLine(leftX + i, y1, leftX + i, baseY, axisPaint);
		}

		// Draw Max string
		c.drawText(labelMax, labelMaxX, labelY, labelLeftPaint);
		c.drawText(labelRange, labelRangeX, labelY, labelRightPaint);
	}

	public void resetCount(){
		peakSpeed = 0;
	}
	
	public void handleSample(ResultSample s) {
		// Update the speed every time its get called
		if (s.tickSpeed < 0) {
			offline = true;
			curTopY = baseY;
			// Raw values are divided by 1,000,000 and mapped so currentScale sits chartHeight
			// above baseY, e.g. 50 at scale 100 with height 300 px is 150 px above baseY.
			curBottomY = baseY - (float) s.avgSpeed / unitScale * chartHeight / currentScale;
		} else {
			offline = false;
			tickCount =0;
			float mbps = (float) s.tickSpeed / unitScale;
			float avg = (float) s.avgSpeed / unitScale;
			// Runs before the Y positions are computed so they use any enlarged scale.
			adjustScale(avg);
			curTopY = baseY - mbps * chartHeight / currentScale;
			curBottomY = baseY - chartHeight * avg / currentScale;
			// Update the peak if needed
			if ((int) avg > peakSpeed) {
				peakSpeed = (int) avg;
				labelMax = r.getString(R.string.cur_string_Max) + Integer.toString(peakSpeed);
			}
		}
	}
	
	public void setColor(boolean highlighted) {
		if (highlighted) {
			gridPaint.setAlpha(80);
			shadowPaint.setAlpha(80);
			strokePaint.setStrokeWidth(1.5f);
		} else {
			gridPaint.setAlpha(40);
			shadowPaint.setAlpha(40);
			strokePaint.setStrokeWidth(1);
		}
		invalidateChart();
	}

	public void setScalePing(float newMax) {
		resetPath();
		float ratio = pingScale / newMax;
		float xOff = leftX;
		// Rebuilds the ping path from the first drawnCount levels, rescaled about baseY and spaced
		// xStep apart.
		for (int i = 0; i < drawnCount; i++) {
			pingLevels[i] = baseY - (baseY - pingLevels[i]) * ratio;
			path.lineTo(xOff, pingLevels[i]);
			xOff += xStep;
		}
		pingScale = newMax;
		labelRange = r.getString(R.string.cur_string_Range_Max) + Integer.toString((int) pingScale);
	}
	
	public void setScaleSpeed(float newMax) {
		// If the test is done, we won't adjust the scale
		if (finished)
			return;
		// Rescales every recorded point about baseY so it keeps its value under the new maximum.
		// Going from scale 100 to 200 gives ratio 0.5, so a point 80 px above baseY moves to 40 px
		// above.
		float ratio = currentScale / newMax;
		for (int i = 0; i < curX - leftX; i++) {
			seriesTop[i] = baseY - (baseY - seriesTop[i]) * ratio;
			seriesBottom[i] = baseY - (baseY - seriesBottom[i]) * ratio;
		}
		currentScale = newMax;
		labelRange = r.getString(R.string.cur_string_Range_Max) + Integer.toString((int) currentScale);
	}

	   @Override
	   public void onCoordinates(double latitude, double longitude) {}
	   @Override
	   public void onProgress(int progress) {}
	   @Override
	   public void onStopped() {}
	   @Override
	   public void onReset() {}
	   @Override
	   public void onFinished() {
	     // Test-wide Complete
	     finished = true;
	     // Modes 1 and 2 store their peak, scale and offline share. Other modes only clear the
	     // running peak.
	     if (mode < 3) {
	       setSpeedMaxValue(mode);
	     } else {
	         resetCount();
	     }
	     // Moving curX to the right edge makes the next ChartUpdater tick shut the timer down.
	     curX = rightX;
	   }
	   public void setSpeedMaxValue(int channel) {
	     // Record the final numbers for this channel
		     int ch = (channel - 1);
		      maxValues[ch] = (int) currentScale;
		      // The scale returns to the default so the next channel starts from it.
		      currentScale = defaultScale;
		      
		      peaks[ch] = peakSpeed;
		      
		      peakSpeed = 0;
		      // Calculate the percent of offline points
		      recordPercent(ch);
		      
		      
		      // Cleared after recordPercent so the next channel counts its own offline points.
		      pointCount = 0;
	   }

	   @Override
	   public void onSample(ResultSample s) {
	     //Only Upload RESULTS
	     // Only samples of phase 2 reach the chart.
	     if (s.phase == 2)
	       handleSample(s);
	   }

	   @Override
	   public void onNetworkChanged(int actionCode) {
	     // Ignore if the test is complete
		   if(!finished) {
			   mode = actionCode;
		   }
		   // As in chartView_down, only the chart's own phase resets it and stores the last max.
		   if(!finished && mode == 2) {
			   // Reset drawing position
			   getAdminSetting();
			   curX = leftX;
			   curBottomY = curTopY = baseY;
			   targetX = leftX;
			   offline = false;
			   // ********  다음 테스트 실행시 Max 값 설정 ********* //
			   if(lastMode != 0 && lastMode != 3) {
				   paused = false;
				   setSpeedMaxValue(lastMode);
			   }
			   else
				   resetCount();
		   }
		   // Only action 2 drives the frame timer, and ChartUpdater draws only while mode is 2.
		   if(actionCode == 2) {
			   // Start the timer for each frame
			   if (timer != null) timer.shutdown();
			   timer = Executors.newSingleThreadScheduledExecutor();
			   // Checks every frameDelay number of milliseconds, but
			   // scheduling delays may cause some variance
			   timer.scheduleWithFixedDelay(new ChartUpdater(), 0, frameDelay, TimeUnit.MILLISECONDS); 
		   }
		   lastMode = actionCode;
	   }
	   
	   @Override
	   public void onStarted(int actionCode) {
		   mode = actionCode;
		   lastMode = actionCode;
		   getAdminSetting();
		   // Start the timer for each frame
		   if(actionCode != 3) { 
			   if (timer != null) timer.shutdown();
			   timer = Executors.newSingleThreadScheduledExecutor();
			   timer.scheduleWithFixedDelay(new ChartUpdater(), 0, frameDelay, TimeUnit.MILLISECONDS);
		   }
	   }

	   @Override
	   public void setSpeedChart(int chart) {
		   // Only channel 1 has a stored chart, in series rows 0-2 where the chart records it. Any
		   // other value leaves the view unchanged.
		   if (chart == 1) {
			   int index = (chart - 1) * 3;
			   seriesTop = series[index++];
			   seriesBottom = series[index++];
			   seriesPing = series[index];
		   } else {
			   return;
		   }
		   labelMax = r.getString(R.string.cur_string_Max) + Integer.toString(peaks[chart]);
		   labelRange = r.getString(R.string.cur_string_Range_Max) + Integer.toString(maxValues[chart]);
		   this.setBackgroundResource(R.drawable.check_bottom_graph_r);
		   invalidateChart();
	   }

	  @Override
	  public void onStatus(int status) {}
}
