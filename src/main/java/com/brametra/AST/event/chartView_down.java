/*
 * Live speed chart view that plots the samples a speed test listener delivers. Phase 1 samples go
 * through handleSample, which turns tickSpeed and avgSpeed into y positions and widens the Mbps
 * scale when an average reaches it, rescaling the points already drawn. A single-thread scheduler,
 * started by onStarted or onNetworkChanged, runs ChartUpdateTask every intervalMs. Each tick
 * copies those y positions into pixel columns and moves cursorX right, while onDraw on the UI
 * thread draws the average line up to cursorX. setSpeedMaxValue stores each channel's peak, scale
 * and invalid-column percentage when a run ends or the state changes, and setSpeedChart shows the
 * stored values for channel 1.
 */
package com.brametra.AST.event;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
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

/**
 * Y grows downward: chartStartY is the baseline at the bottom and chartEndY is the top, so a
 * higher speed gives a smaller y.
 */
public class chartView_down extends View implements ResultListener{
	
	Context context;
	Resources resources;
	
	Paint linePaint;
	Paint gridPaint;
	Paint greenPaint;
	Paint shadowPaint;
	Paint axisPaint;
	Paint highlightPaint;
	Paint leftLabelPaint;
	Paint rightLabelPaint;
	Path path;

	/**
	 * Six rows of per-column y values are allocated, but getAdminSetting and setSpeedChart bind
	 * only rows 0 to 2.
	 */
	int seriesCount = 6;
	int channelCount = 2;
	/**
	 * Index channel-1 holds the whole-Mbps peak of a stored run, filled by setSpeedMaxValue.
	 */
	int[] channelPeaks = new int[channelCount];
	String maxLabel = " ";
	/**
	 * Index channel-1 holds the Mbps scale a stored run ended with; resetChart returns every entry
	 * to defaultMax.
	 */
	int[] channelLimits = new int[channelCount];
	String rangeLabel = " ";
	float labelY;
	/**
	 * Current phase, set by onStarted or onNetworkChanged; ChartUpdateTask only advances while it
	 * is 1.
	 */
	int speedState;
	int intervalMs;
	float[] samples;
	float[] sampleTotals;
	int sampleCount;
	float unitScale = 1000000f;//Mbps
	int peakValue;
	/**
	 * Previous state, which onNetworkChanged uses to decide whether the run that just ended is
	 * stored under that channel.
	 */
	int lastState;
	/**
	 * Columns filled while the last sample was invalid; recordPercent turns it into a percentage
	 * and setSpeedMaxValue clears it.
	 */
	int invalidColumns = 0;
	
	/**
	 * Each row holds y coordinates, one entry per pixel column; entry i is drawn at x =
	 * chartStartX + i.
	 */
	float[][] series;
	float chartStartX;
	float chartStartY;
	float chartEndX;
	float chartEndY;
	float chartWidth;
	float chartHeight;
	
	
	boolean frozen = false;
	/**
	 * Next column to fill, always a whole pixel position between chartStartX and chartEndX.
	 */
	float cursorX;
	/**
	 * Latest y for tickSpeed (primary) and avgSpeed (secondary); handleSample writes them and
	 * ChartUpdateTask copies them into columns.
	 */
	float primaryY;
	float secondaryY;
	/**
	 * Fractional x that the column filler runs up to; grows by one step per tick.
	 */
	float targetX;
	boolean invalidSample = false;
	boolean finished = false;
	int lagThreshold = 3;
	
	int defaultMax;
	int maxPing;
	float pingScale;
	/**
	 * Mbps value at the chart top; starts at defaultMax and only grows during a run.
	 */
	float currentScale;
	float speedScaleUp;//peak에서 몇%길이로 게이지를 새로 scale을 만들지 스피드차트
	/**
	 * Pixels advanced per tick, set in getAdminSetting.
	 */
	float stepNormal; 
	float mode2Step;
	float lteStep;
	int downloadPeriod;
	float leftLabelX,rightLabelX;
	float[] primaryPoints;
	float[] secondaryPoints;
	float[] pingPoints;
	
	ScheduledExecutorService scheduler;//차트 표시 시간을 정의하는 시계
	/**
	 * Ticks since the last valid sample; handleSample resets it.
	 */
	int tickCount;
	
	public float[] channelPercents;
	/**
	 * The order of steps matters: series needs chartWidth, and getAdminSetting needs series and
	 * intervalMs.
	 */
	public chartView_down(Context context,AttributeSet attr) {
		super(context, attr);
		this.context = context;
		this.resources = getResources();
		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		greenPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		
		Typeface font;
		leftLabelPaint  = new Paint(Paint.ANTI_ALIAS_FLAG);
		float textSize = resources.getDimension(R.dimen.text_Max);
		leftLabelPaint.setTextSize(textSize);
		font = Typeface.createFromAsset(context.getAssets(),"fonts/dsdigit.ttf");
		leftLabelPaint.setTypeface(font);
		leftLabelPaint.setColor(Color.WHITE);
		leftLabelPaint.setTextAlign(Align.LEFT);
		
		rightLabelPaint  = new Paint(Paint.ANTI_ALIAS_FLAG);
		textSize = resources.getDimension(R.dimen.text_Max);
		rightLabelPaint.setTextSize(textSize);
		rightLabelPaint.setTypeface(font);
		rightLabelPaint.setColor(Color.WHITE);
		rightLabelPaint.setTextAlign(Align.RIGHT);
		
		labelY = resources.getDimensionPixelSize(R.dimen.stringMax_y);
		
		// x 좌표의 origin을 그래프의 왼쪽 맨 끝으로 일치
		chartStartX = resources.getDimensionPixelSize(R.dimen.chart_start_x);
		// "s" and "m" each use their own chart bounds; any other screenSize reuses the "m" bounds
		// and shifts both labels 10px right.
		if(MainActivity.screenSize.equals("s")){
			leftLabelX = resources.getDimensionPixelSize(R.dimen.stringMax_x);
			rightLabelX = resources.getDimensionPixelSize(R.dimen.stringRangeMax_x);
			chartStartX = resources.getDimensionPixelSize(R.dimen.chart_start_s_x);
			chartEndX = resources.getDimensionPixelSize(R.dimen.chart_end_s_x);
			chartStartY = resources.getDimensionPixelSize(R.dimen.chart_start_s_y);
			chartEndY = resources.getDimensionPixelSize(R.dimen.chart_end_s_y);
		}else if(MainActivity.screenSize.equals("m")){
			leftLabelX = resources.getDimensionPixelSize(R.dimen.stringMax_x);
			rightLabelX = resources.getDimensionPixelSize(R.dimen.stringRangeMax_x);
			chartStartX = resources.getDimensionPixelSize(R.dimen.chart_start_x);
			chartEndX = resources.getDimensionPixelSize(R.dimen.chart_end_x);
			chartStartY = resources.getDimensionPixelSize(R.dimen.chart_start_y);
			chartEndY = resources.getDimensionPixelSize(R.dimen.chart_end_y);
		}else{
			leftLabelX = resources.getDimensionPixelSize(R.dimen.stringMax_x)+10;
			rightLabelX = resources.getDimensionPixelSize(R.dimen.stringRangeMax_x)+10;
			chartStartX = resources.getDimensionPixelSize(R.dimen.chart_start_x);
			chartEndX = resources.getDimensionPixelSize(R.dimen.chart_end_x);
			chartStartY = resources.getDimensionPixelSize(R.dimen.chart_start_y);
			chartEndY = resources.getDimensionPixelSize(R.dimen.chart_end_y);
		}

		chartWidth = chartEndX - chartStartX;
		// Baseline minus top, which is positive because y grows downward.
		chartHeight = chartStartY - chartEndY;
		
		cursorX = chartStartX;
		primaryY = secondaryY = chartStartY;

		linePaint.setStyle(Style.STROKE);
		linePaint.setARGB(255, 255, 0, 0);
		
		gridPaint.setStyle(Style.STROKE);
		gridPaint.setARGB(40, 255, 0, 0);

		greenPaint.setStyle(Style.STROKE);
		greenPaint.setARGB(255, 0, 255, 0);
		
		shadowPaint.setStyle(Style.STROKE);
		shadowPaint.setARGB(40, 255, 0, 0);

		axisPaint.setStyle(Style.STROKE);
		axisPaint.setARGB(50, 0, 0, 0);

		highlightPaint.setARGB(255, 255, 0, 0);
		highlightPaint.setStyle(Style.STROKE);

		// The float width is truncated to a whole number of columns.
		series = new float[seriesCount][(int) chartWidth];

		for (int s = 0; s < seriesCount; s++) {
			for (int m = 0; m < chartWidth; m++) {
				series[s][m] = chartStartY;
			}
		}
		// Tick period in milliseconds; it must be nonzero because getAdminSetting divides the
		// phase periods by it.
		intervalMs = Integer.parseInt(resources.getString(R.string.frame)) ;
		
		defaultMax = Integer.parseInt(resources.getString(R.string.maxMbpsDef));
		currentScale = defaultMax;
		for(int i =0;i<channelCount;i++){
			channelLimits[i] = defaultMax;
		}
		
		Integer.parseInt(resources.getString(R.string.limitRTT));
		
		maxPing = Integer.parseInt(resources.getString(R.string.maxPingDef));
		pingScale = maxPing;
		
		speedScaleUp = Float.parseFloat(resources.getString(R.string.speed_scale_up));
		Float.parseFloat(resources.getString(R.string.ping_scale_up));
		
		path = new Path();
		path.moveTo(chartStartX, chartStartY);
			
		targetX = cursorX;
		channelPercents = new float[channelCount];
		
		// The labels show the resource prefix followed by "000" until a real peak or scale is
		// known.
		maxLabel = resources.getString(R.string.cur_string_Max)+"000";
		rangeLabel = resources.getString(R.string.cur_string_Range_Max)+"000";
		getAdminSetting();
	}

	/**
	 * Re-creates the 50-entry sample buffers, rebinds the three plotted rows to series rows 0 to
	 * 2, and recomputes the per-tick steps from SpeedTester's periods.
	 */
	public void getAdminSetting() {


		PreferenceManager.getDefaultSharedPreferences(context);
		sampleCount = 50;
		samples = new float[sampleCount];
		
		for(int i=0;i<sampleCount;i++){
			samples[i] = chartStartY;
		}
		
		sampleTotals = new float[sampleCount];
		
		primaryPoints = series[0];
		secondaryPoints = series[1];
		pingPoints = series[2];
	
		downloadPeriod = SpeedTester.downloadPeriod;
		// Ticks per phase use integer division, and the width is then split across them. With
		// width 300px, downloadPeriod 10000 and intervalMs 100 there are 100 ticks, so each tick
		// is 3px. With intervalMs 300, 10000/300 truncates to 33, giving about 9.09px per tick.
		stepNormal = (chartEndX - chartStartX)/(downloadPeriod/intervalMs);
		
		lteStep = (chartEndX - chartStartX)/(downloadPeriod/intervalMs);
		
		mode2Step = (chartEndX - chartStartX)/(SpeedTester.uploadPeriod/intervalMs);
	
	}

	/**
	 * Returns every series, buffer, per-channel record, label and cursor to its start state and
	 * reloads the steps, so the next run draws from the left edge on the default scale.
	 */
	public void resetChart() {
		finished = false;
		frozen = false;
		invalidSample = false;
		for (int s = 0; s < seriesCount; s++) {
			for (int m = 0; m < chartWidth; m++) {
				series[s][m] = chartStartY;
			}
		}
		for (int s = 0; s < sampleCount; s++) {
			samples[s] = chartStartY;
			sampleTotals[s] = 0;
		}
		for(int i=0;i<channelCount;i++){
			channelPercents[i] = 0;
			channelPeaks[i] = 0;
			channelLimits[i] = defaultMax;
		}
		
		maxLabel = resources.getString(R.string.cur_string_Max)+"000";
		rangeLabel = resources.getString(R.string.cur_string_Range_Max)+"000";
		
		cursorX = chartStartX;
		primaryY = secondaryY = chartStartY;
		targetX = cursorX;
		pingScale = maxPing;
		
		resetPath();
		getAdminSetting();
	}
	/**
	 * Share of chart columns flagged invalid, in percent: 30 invalid columns on a 300px chart give
	 * 10.
	 */
	public void recordPercent(int channel){
		channelPercents[channel] = 0;
		channelPercents[channel] = (invalidColumns/chartWidth)*100;
	}
	public void clearFlags(){
		invalidSample = false;	
		frozen = false;
		finished = false;
	}
	public void resetPath() {
		path.reset();
		path.moveTo(chartStartX, chartStartY);
	}

	/**
	 * postInvalidate queues a redraw on the UI thread, which lets the scheduler thread ask for
	 * one.
	 */
	public void refresh() {
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		// Draws a segment between each pair of neighbouring columns, up to the column before
		// cursorX. With cursorX 5px past chartStartX, the segments 0-1 through 3-4 are drawn.
		for (int p = 0; p < cursorX - chartStartX - 1; p++) {

			float point = secondaryPoints[p];
			float p2 = secondaryPoints[p + 1];
			// Y values below 10 are raised to 10, so the line never rises within 10px of the view
			// top.
			if (point < 10) {
				point = 10;
			}
			if (p2 < 10) {
				p2 = 10;
			}
			canvas.drawLine(chartStartX + p, point, 1 + chartStartX + p, p2,
					linePaint);//speed
			
			// Vertical lines from each point down to the baseline fill the area under the line,
			// drawn twice with two translucent paints.
			canvas.drawLine(chartStartX + p, point, chartStartX + p, chartStartY,
					gridPaint);
			canvas.drawLine(chartStartX + p, point, chartStartX + p, chartStartY,
					axisPaint);
		}
		canvas.drawText(maxLabel, leftLabelX, labelY, leftLabelPaint);
		canvas.drawText(rangeLabel, rightLabelX, labelY, rightLabelPaint);
	}

	public void resetPeak() {
		peakValue = 0;
	}
	
	@Override
	public void onFinished() {
		// Setting finished stops setScaleSpeed and the state handling in onNetworkChanged until
		// clearFlags or resetChart clears it.
		finished = true;
		// States 1 and 2 store their peak and scale under that channel; other states only clear
		// the peak. Moving cursorX to chartEndX lets onDraw draw every column and makes the next
		// tick shut the scheduler down.
		if( speedState < 3){
			setSpeedMaxValue(speedState);
		}else{
			resetPeak();
		}
		cursorX = chartEndX;
	}

	@Override
	public void onCoordinates(double latitude, double longitude) {
		
	}

	@Override
	public void onStatus(int status) {
		
	}

	@Override
	public void onSample(ResultSample result) {
		// Only phase 1 samples reach the chart; phase 3 and all other phases are ignored.
		if (result.phase == 3) {

		} else if (result.phase == 1) {
			handleSample(result);
		}
	}

	/**
	 * Runs on the scheduler thread and shares cursorX, targetX, primaryY, secondaryY and the point
	 * arrays with the listener callbacks and onDraw.
	 */
	class ChartUpdateTask implements Runnable {
		@Override
		public void run() {
			
			
			if (speedState == 1) {
				// Reaching 10px short of the right edge shuts the scheduler down, as does any state
				// but 1.
				if (cursorX < chartEndX - 10 && !frozen) {//화면을 10px 까지만 채우는 방식

					// without new samples the primary line sinks after lagThreshold ticks
					tickCount++;
					if (tickCount > lagThreshold){ 
						primaryY += (tickCount - lagThreshold);
					}

					// Fills every pixel column from cursorX up to the fractional target
					// targetX with the current y values. Fractions accumulate, so a 2.5px step
					// advances 2 or 3 columns per tick.
					for (int p = (int) (cursorX); p < targetX
							&& p < chartEndX; p++) {
						// The column index is the offset from chartStartX. Columns filled during
						// an invalid sample also set the ping row to the chart top and add to
						// invalidColumns.
						primaryPoints[(int) (p - chartStartX)] = primaryY;
						secondaryPoints[(int) (p - chartStartX)] = secondaryY;
						if (invalidSample) {
							pingPoints[(int) (p - chartStartX)] = chartEndY;
							invalidColumns++;
						}
						cursorX += 1;
					}
					
					// advance the target x by one frame's share of the phase duration
					if(!SpeedTestActivity.resetFlag && (SpeedTester.networkName.equals("LTE")||SpeedTester.networkName.equals("LTE+WIFI")||SpeedTester.networkName.equals("5G"))){
	
						// LTE, LTE+WIFI and 5G use lteStep unless SpeedTestActivity.resetFlag is
						// set; every other network uses stepNormal.
						if (speedState == 1) {
							targetX += lteStep;
						
						}else if(speedState == 2){
							targetX += mode2Step;
						}
						
					}else{
						if (speedState == 1) {
							targetX += stepNormal;
						}else if(speedState == 2){
							targetX += mode2Step;
						}
					}

					refresh();
				} else {
					scheduler.shutdown();
				}
			} else {
				scheduler.shutdown();
			}
		}
	}

	@Override
	public void onNetworkChanged(int state) {
		if(!finished){
			speedState = state;
			if (speedState == 1) {
				getAdminSetting();
				cursorX = chartStartX;
				primaryY = secondaryY = chartStartY;
				targetX = cursorX;
				invalidSample = false;
				
				// When state 1 arrives before the run is finished, the cursor restarts at the left
				// edge. If the previous state was 1 or 2, its peak and scale are stored under that
				// channel first; otherwise the peak is cleared.
				if(lastState != 0 && lastState != 3){
					frozen = false;
					setSpeedMaxValue(lastState);
				}else{
					resetPeak();
				}
			}
		}
		
		if (state == 1) {
			 // Each change to state 1 shuts down the previous scheduler and creates a new one that runs
			 // ChartUpdateTask every intervalMs, starting at once.
			 if (scheduler != null) scheduler.shutdown();
			 scheduler = Executors.newSingleThreadScheduledExecutor();
			 scheduler.scheduleWithFixedDelay(new ChartUpdateTask(),
			 0, intervalMs, TimeUnit.MILLISECONDS);
		}
		// Recorded only after the checks above, so those checks still see the previous state.
		lastState = state;
	}
	/**
	 * Sets both states to the phase and recomputes the steps; any phase other than 3 replaces the
	 * running scheduler with a new one that ticks every intervalMs. The cursor is not moved here.
	 */
	@Override
	public void onStarted(int phase) {
		speedState = phase;
		lastState = phase;
		
		
		getAdminSetting();
		
		if (speedState != 3) {
			if (scheduler != null) scheduler.shutdown();
			scheduler = Executors.newSingleThreadScheduledExecutor();
			scheduler.scheduleWithFixedDelay(new ChartUpdateTask(), 0,	intervalMs, TimeUnit.MILLISECONDS);
		}
	}

	@Override
	public void onProgress(int index) {
		
	}

	@Override
	public void onStopped() {
		
	}

	@Override
	public void onReset() {
		
	}

	@Override
	public void setSpeedChart(int index) {
		// Only index 0 has any effect: row 0 binds series rows 0, 1 and 2, and the labels show
		// channel 1's stored peak and scale from array index 0.
		if(index == 0){
			int row = index*3;
			primaryPoints = series[row++];
			secondaryPoints = series[row++];
			pingPoints = series[row];
			
			maxLabel = resources.getString(R.string.cur_string_Max)+Integer.toString(channelPeaks[index]);
			rangeLabel = resources.getString(R.string.cur_string_Range_Max)+Integer.toString(channelLimits[index]);
			setBackgroundResource(R.drawable.check_bottom_graph_l);
			
			refresh();
		}
	}

	public void setSpeedMaxValue(int channel) {
			// channel is 1-based and must be 1 or 2. Stores this channel's scale and peak, then returns
			// the scale to the default for the next run.
			channelLimits[channel-1] = (int)currentScale;
			
			currentScale = defaultMax;
			
			channelPeaks[channel-1] = peakValue;
			
			peakValue=0;
			
			// recordPercent reads invalidColumns, so it must run before the count is cleared.
			recordPercent(channel-1);
			
			invalidColumns = 0;
		
	}
	
	/**
	 * Widens the scale once an average reaches it. The first widening from defaultMax jumps to
	 * five times the default: a default of 100 and a value of 120 give 500. Later widenings take
	 * value times speedScaleUp, rounded up to a multiple of 10: 520 times 1.2 gives 624, which
	 * becomes 630.
	 */
	public void adjustScale(float value) {
		if (value >= currentScale) {
			
			float cspeed = value * speedScaleUp;
	
			if (currentScale == defaultMax) {
				setScaleSpeed(defaultMax * 5);
			} else {
				setScaleSpeed((float)(Math.ceil(cspeed/10)*10));
			}
		}
	}
	public void setColor(boolean highlighted){
		if(highlighted){
			gridPaint.setAlpha(80);
			shadowPaint.setAlpha(80);
			highlightPaint.setStrokeWidth(1.5f);
		}else{
			gridPaint.setAlpha(40);
			shadowPaint.setAlpha(40);
			highlightPaint.setStrokeWidth(1.0f);
		}
		refresh();
	}
	public void setScaleSpeed(float maxScale){
		// Does nothing once the run is finished.
		if(!finished){
			// Each filled column's height above the baseline is multiplied by old scale over new
			// scale. Baseline 400, a point at 250 (150px up) and a scale change from 100 to 500
			// give a ratio of 0.2, so the point ends 30px up, at 370. The live primaryY and
			// secondaryY are left as they are.
			float ratio = currentScale / maxScale;
	
			for (int i = 0; i < cursorX - chartStartX; i++) {
				primaryPoints[i] = chartStartY
						- ((chartStartY - primaryPoints[i]) * ratio);
				secondaryPoints[i] = chartStartY
						- ((chartStartY - secondaryPoints[i]) * ratio);
			}
			currentScale = maxScale;	
			rangeLabel = resources.getString(R.string.cur_string_Range_Max)+Integer.toString((int)currentScale);
		}
	}

	public void handleSample(ResultSample result) {
		
			if (result.tickSpeed < 0) {
				// A negative tickSpeed marks the sample invalid. The primary line falls to the
				// baseline while the secondary line still follows avgSpeed.
				invalidSample =true;
				
				// avgSpeed / unitScale gives Mbps, the unit of currentScale. Then 50 Mbps on a 100
				// Mbps scale with a 300px chart is 150px above the baseline.
				float length = (((float) result.avgSpeed/unitScale) * this.chartHeight / currentScale);
				primaryY = chartStartY;			
				secondaryY = chartStartY - length;
			}else{
				invalidSample = false;
				// A valid sample stops the primary line from sinking in ChartUpdateTask.
				tickCount=0;
				float avg = ((float) result.avgSpeed/unitScale);
				// adjustScale runs before the y values are computed, so they already use the
				// widened scale.
				adjustScale(avg);
				primaryY = chartStartY - ((float) result.tickSpeed / unitScale)
						* chartHeight / currentScale;
			
				secondaryY = chartStartY - chartHeight * avg / currentScale;
				
				// The peak is kept in whole Mbps, so 87.9 becomes 87.
				int value = (int) avg;
				if (value > peakValue) {
					peakValue = value;
					maxLabel = resources.getString(R.string.cur_string_Max)+ Integer.toString(peakValue);
				}
			}
	}
}
