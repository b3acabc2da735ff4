/*
 * Draws a speed-test gauge on a SurfaceView and updates it from ResultListener callbacks. Samples
 * arrive through onSample, which maps a speed or ping value to a needle angle over six 40-degree
 * bands, steps the needle toward that angle with animateNeedle and then calls redraw, which locks
 * the surface canvas and runs onDraw directly. onDraw paints the background, the value text, the
 * direction and network icons, the rotated needle, a fill arc that follows the needle, and a
 * progress arc. Background threads share needleAngle, arcSweep and the flags with the callbacks:
 * startSweep grows the progress arc during a stage, and resetNeedle decays the needle to zero.
 */
package com.brametra.AST.event;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.brametra.AST.MainActivity;
import com.brametra.AST.R;

import app.speedtest.SpeedTester;
import app.speedtest.result.ResultListener;
import app.speedtest.result.ResultSample;

/**
 * Suppresses the lint check for calling onDraw directly, which redraw and surfaceCreated do with a
 * canvas taken from the SurfaceHolder.
 */
@SuppressLint("WrongCall")
public class gaugeView_new extends SurfaceView implements SurfaceHolder.Callback, ResultListener {

    /**
     * Six bands of this width cover the dial, so the largest needle angle is 6 * 40 = 240 degrees.
     */
    public static int degreesPerBand = 40;
    /**
     * Holds the target angle from setNeedleForSpeed until animateNeedle replaces it with a stepped
     * position. onDraw rotates the canvas by needleAngle - 120, so an angle of 120 leaves the
     * needle bitmap unrotated.
     */
    float needleAngle = 0.0f;

    Paint speedPaint;
    Paint needlePaint;
    Paint pingPaint;
    Paint unitPaint;
    Paint downIconPaint;
    Paint upIconPaint;
    Paint centerPaint;

    /**
     * 속도 마지막 값
     */
    String[] speedTexts;
    /**
     * ping값
     */
    String pingText;
    String unitText;
    float speedTextSize;
    float pingTextSize;
    float unitTextSize;
    private static final String ZERO = "0.00";

    Bitmap backgroundBitmap;
    Bitmap needleBitmap;
    Bitmap upIconBitmap;
    Bitmap downIconBitmap;
    Bitmap networkIcon;

    SurfaceHolder surfaceHolder;
    /**
     * Size of speedTexts. Only chart indexes 0 and 1 have an entry.
     */
    int valueCount = 2;
    int chartIndex = 0;
    boolean measuring = false;
    boolean showSpeed = false;
    /**
     * Turns sample speeds into displayed units. For example, 25,000,000 becomes 25.0.
     */
    float unitScale = 1000000f;
    /**
     * The angle drawn by the previous animateNeedle call. A move is measured from this angle.
     */
    float lastAngle = 0.0f;
    /**
     * upStep and downStep count consecutive steps in one direction. Each step moves the square of
     * its count, and both fall back to baseStep when the needle reaches its target or turns
     * around.
     */
    int baseStep = 1;
    int upStep = 1;
    int downStep = 1;
    /**
     * Speeds at or below this value put the needle at 0 with a black fill.
     */
    int zeroThreshold = 0;
    /**
     * Upper edges of the six bands. Each band maps onto 40 degrees, so low speeds get far more of
     * the dial per unit than high ones.
     */
    final int threshold1 = 20, threshold2 = 40, threshold3 = 80, threshold4 = 160, threshold5 = 320, threshold6 = 1000;
    int bgWidth;
    int bgHeight;
    int centerX;
    int centerY;
    int centerOffset;
    int numberOffsetY;
    int numberOffsetX;
    int needleOffset;

    Resources res;
    SharedPreferences pref;
    boolean avgMode;

    /**
     * Current sweep of the progress arc. startSweep's thread makes it positive for download and
     * negative for other modes, and onDraw starts the arc at arcStart - 90.
     */
    private float arcSweep;
    private int arcStart = -140;
    /**
     * Degrees added per 100 ms tick. 80 / stepCount, so the arc ends near 80 degrees whatever the
     * stage length.
     */
    float angleStep;
    int stepCount;

    private final Paint fillPaint;
    private final Paint strokePaint;
    private final RectF fillRect;
    private final RectF strokeRect;

    /**
     * Set by onProgress to make a running sweep thread return at its next step. resetValues,
     * setSpeedChart and onReset clear it.
     */
    boolean stopRequested;
    /**
     * Counts startSweep calls. A sweep thread ends once a later call has started another.
     */
    volatile int sweepGeneration;
    int iconMargin;
    /**
     * True while the network icon for the current stage is unresolved. startSweep sets it, and
     * updateNetworkIcon clears it only after finding a non-empty network name, so the sweep thread
     * retries the lookup on every step until then.
     */
    boolean iconDirty = true;

    /**
     * The background is decoded first because its size fixes the gauge center and the arc
     * rectangles.
     */
    public gaugeView_new(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 배경 이미지 생성
        surfaceHolder = getHolder();
        // Transparent pixel format lets the surface show what lies behind it wherever nothing is
        // drawn.
        surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
        surfaceHolder.addCallback(this);
        backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.check_middle_gauge_bg2);
        bgHeight = backgroundBitmap.getHeight();
        bgWidth = backgroundBitmap.getWidth();

        res = getResources();
        speedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);//the speed  Paint
        needlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);//the Needle Paint
        pingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);//the ping  Paint
        unitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);//the unit Paint
        upIconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        downIconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        centerX = bgWidth / 2;
        centerY = bgHeight / 2;

        needleOffset = res.getDimensionPixelSize(R.dimen.gauge_hand_x);

        speedTextSize = res.getDimension(R.dimen.text_Mbps);
        pingTextSize = res.getDimension(R.dimen.text_Ping);
        unitTextSize = res.getDimension(R.dimen.text_unit);
        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/dsdigit.ttf");

        speedPaint.setTextSize(speedTextSize);
        speedPaint.setTypeface(font);
        speedPaint.setColor(Color.WHITE);
        pingPaint.setTextSize(pingTextSize);
        pingPaint.setTypeface(font);
        pingPaint.setColor(Color.WHITE);
        unitPaint.setTextSize(unitTextSize);
        unitPaint.setColor(Color.WHITE);
        speedTexts = new String[valueCount];
        for (int i = 0; i < valueCount; i++) {
            speedTexts[i] = ZERO;
        }
        pingText = ZERO;
        unitText = "";


        needleBitmap = BitmapFactory.decodeResource(res, R.drawable.check_middle_gauge_nidle1);
        downIconBitmap = BitmapFactory.decodeResource(res, R.drawable.check_middle_gauge_down_off);
        upIconBitmap = BitmapFactory.decodeResource(res, R.drawable.check_middle_gauge_up_off);
        // Mode 0 uses SpeedTester.networkName. If that name is empty, the generic icon is loaded,
        // so networkIcon is set before the first onDraw.
        updateNetworkIcon(0);

        pref = context.getSharedPreferences("USER_PREFERENCES", 0);
        // Defaults to true, so the needle follows the average speed unless the preference says
        // otherwise.
        avgMode = pref.getBoolean("pref_avg", true);

        int strokeSize, rectOffset;
        // Screen size "s" takes the small dimensions with a 14 px stroke and an 8 px inset. "m"
        // and any other value share the normal dimensions and differ only in stroke (20 or 30) and
        // inset (12 or 18).
        if (MainActivity.screenSize.equals("s")) {
            centerOffset = res.getDimensionPixelSize(R.dimen.gauge_s_center);
            numberOffsetY = res.getDimensionPixelSize(R.dimen.gauge_s_num_y);
            numberOffsetX = res.getDimensionPixelSize(R.dimen.gauge_s_num_x);
            strokeSize = 14;
            rectOffset = 8;
        } else if (MainActivity.screenSize.equals("m")) {
            centerOffset = res.getDimensionPixelSize(R.dimen.gauge_center);
            numberOffsetY = res.getDimensionPixelSize(R.dimen.gauge_num_y);
            numberOffsetX = res.getDimensionPixelSize(R.dimen.gauge_num_x);
            strokeSize = 20;
            rectOffset = 12;
        } else {
            centerOffset = res.getDimensionPixelSize(R.dimen.gauge_center);
            numberOffsetY = res.getDimensionPixelSize(R.dimen.gauge_num_y);
            numberOffsetX = res.getDimensionPixelSize(R.dimen.gauge_num_x);
            strokeSize = 30;
            rectOffset = 18;
        }
        iconMargin = res.getDimensionPixelSize(R.dimen.gauge_icon_margin);

        // 아크 패인트 색상 지정
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.STROKE);
        fillPaint.setStrokeWidth(strokeSize);
        fillPaint.setColor(Color.rgb(50, 75, 205));

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeSize);
        strokePaint.setColor(Color.rgb(6, 135, 195));

        // Rectangles are centered on the origin because onDraw translates the canvas to the gauge
        // center before drawing arcs. With a 600 px wide background and rectOffset 12, x runs from
        // -276 to 276.
        fillRect = new RectF(-centerX + rectOffset * 2, -centerY + rectOffset * 2, centerX - rectOffset * 2, centerY - rectOffset * 2);
        strokeRect = new RectF(-centerX + rectOffset * 2, -centerY + rectOffset * 2, centerX - rectOffset * 2, centerY - rectOffset * 2);
    }

    /**
     * Mode picks whose network name is read: 1 download, 2 upload, 3 ping, anything else the
     * general name.
     */
    private void updateNetworkIcon(int mode) {
        String networkText = "";
        switch (mode) {
            case 1: // download
                networkText = SpeedTester.downNetwork;
                break;
            case 2: // upload
                networkText = SpeedTester.upNetwork;
                break;
            case 3:
                networkText = SpeedTester.pingNetwork;
                break;
            default:
                networkText = SpeedTester.networkName;
                break;
        }

        if (!TextUtils.isEmpty(networkText)) {
            Bitmap iconBitmap;
            // Names without a dedicated icon, including any unknown name, get the generic icon.
            if (networkText.equals("WIFI")) {
                iconBitmap = BitmapFactory.decodeResource(this.res, R.drawable.check_middle_gauge_wifi);
            } else if (networkText.equals("LTE")) {
                iconBitmap = BitmapFactory.decodeResource(this.res, R.drawable.check_middle_gauge_lte);
            } else if (networkText.equals("5G")) {
                iconBitmap = BitmapFactory.decodeResource(this.res, R.drawable.check_middle_gauge_5g);
            } else if (networkText.equals("3G") || networkText.equals("2G")) {
                iconBitmap = BitmapFactory.decodeResource(this.res, R.drawable.check_middle_gauge_3g);
            } else if (networkText.equals("ETH")) {
                iconBitmap = BitmapFactory.decodeResource(this.res, R.drawable.check_middle_gauge_eth);
            } else if (networkText.equals("LTE+WIFI")) {
                iconBitmap = BitmapFactory.decodeResource(this.res, R.drawable.check_middle_gauge_ltewifi);
            } else {
                iconBitmap = BitmapFactory.decodeResource(this.res, R.drawable.check_middle_gauge_etc);
            }

            this.networkIcon = iconBitmap;
            this.iconDirty = false;
        } else {
            // An empty name keeps the previous icon and leaves iconDirty set. The generic icon is
            // loaded only if there is no icon yet.
            if (this.networkIcon == null) {
                this.networkIcon = BitmapFactory.decodeResource(this.res, R.drawable.check_middle_gauge_etc);
            }
        }
    }


    // moves the needle towards the target angle in growing steps, drawing the intermediate position
    public void animateNeedle() {
        // The target is more than (upStep+1)^2 degrees ahead. Example: lastAngle 0, target 100,
        // upStep 1: it draws 1 degree, upStep becomes 2, and needleAngle is left at 4 for the
        // redraw in onSample.
        if (needleAngle - lastAngle > (upStep + 1) * (upStep + 1)) {
            // This intermediate position is drawn immediately. Then needleAngle is advanced by the
            // larger square, so each call moves 1, 4, 9, 16 degrees and so on.
            needleAngle = lastAngle + (upStep * upStep);
            redraw();
            upStep = 1 + upStep;
            downStep = baseStep;
            needleAngle = lastAngle + (upStep * upStep);
        } else if (lastAngle - needleAngle > (downStep + 1) * (downStep + 1)) {
            needleAngle = lastAngle - (downStep * downStep);
            if (needleAngle < 0) needleAngle = 0.0f;
            redraw();
            downStep = 1 + downStep;
            upStep = baseStep;
            needleAngle = lastAngle - (downStep * downStep);
            if (needleAngle < 0) needleAngle = 0.0f;
        } else {
            // Within one step of the target: needleAngle stays at the target and both step
            // counters restart.
            downStep = upStep = baseStep;
        }
        // The next call measures its move from the position just chosen, not from the last target.
        lastAngle = needleAngle;
    }

    /**
     * Sets only the target angle and the fill color. Drawing happens later, through animateNeedle
     * and redraw.
     */
    public void setNeedleForSpeed(float speed) {


        // Resets the public static field so the bands always span 40 degrees here.
        degreesPerBand = 40;
        int color;
        if (speed > threshold6) {
            // Anything above 1000 pins the needle at the full 240 degrees.
            needleAngle = 240.0f;
            color = Color.rgb(0xb5, 0x26, 0x07);
        } else if ((speed > threshold5) && (speed <= threshold6)) {
            // Linear inside each band. Example: speed 500 gives 200 + 180 * 40 / 680, about 210.6
            // degrees.
            needleAngle = (6 - 1) * degreesPerBand + ((speed - threshold5) * degreesPerBand / (threshold6 - threshold5));
            color = Color.rgb(0xb5, 0x26, 0x07);
        } else if ((speed > threshold4) && (speed <= threshold5)) {
            needleAngle = (5 - 1) * degreesPerBand + ((speed - threshold4) * degreesPerBand / (threshold5 - threshold4));
            color = Color.rgb(0xae, 0x73, 0x01);
        } else if ((speed > threshold3) && (speed <= threshold4)) {
            needleAngle = (4 - 1) * degreesPerBand + ((speed - threshold3) * degreesPerBand / (threshold4 - threshold3));
            color = Color.rgb(0x18, 0x88, 0x01);
        } else if ((speed > threshold2) && (speed <= threshold3)) {
            // Example: speed 60 gives 80 + 20 * 40 / 40 = 100 degrees, with a teal fill.
            needleAngle = (3 - 1) * degreesPerBand + ((speed - threshold2) * degreesPerBand / (threshold3 - threshold2));
            color = Color.rgb(0x01, 0x9f, 0x96);
        } else if ((speed > threshold1) && (speed <= threshold2)) {
            needleAngle = (2 - 1) * degreesPerBand + ((speed - threshold1) * degreesPerBand / (threshold2 - threshold1));
            color = Color.rgb(0x02, 0x60, 0xca);
        } else if ((speed > zeroThreshold) && (speed <= threshold1)) {
            // First band starts at 0. Speed 10 gives 10 * 40 / 20 = 20 degrees.
            needleAngle = (1 - 1) * degreesPerBand + (speed * degreesPerBand / threshold1);
            color = Color.rgb(0x02, 0x60, 0xca);
        } else {
            // Zero, negative and NaN speeds fail every range test and land here.
            needleAngle = 0.0f;
            color = Color.rgb(0x00, 0x00, 0x00);
        }
        fillPaint.setColor(color);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // lockCanvas returns null while the surface is unavailable, and then nothing is drawn.
        Canvas canvas = this.surfaceHolder.lockCanvas();
        if (canvas != null) {
            try {
                onDraw(canvas);
            } catch (Throwable th) {
                // Posts the canvas before rethrowing, so a failed onDraw does not leave the
                // surface locked.
                if (canvas != null) {
                    surfaceHolder.unlockCanvasAndPost(canvas);
                }
                throw th;
            }
        }
        if (canvas != null) {
            surfaceHolder.unlockCanvasAndPost(canvas);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    }


    @Override
    protected void onDraw(Canvas c) {


        // Layers in order: background, value text, icons, then the needle and arcs in a translated
        // frame.
        c.drawBitmap(backgroundBitmap, 0, 0, null);

        // showSpeed chooses between the speed text for the current chart index and the ping text.
        // unitText is rewritten on every draw to match.
        if (showSpeed && speedTexts[chartIndex] != null && speedPaint != null) {
            unitText = "Mbps";

            if (MainActivity.screenSize.equals("s")) {
                c.drawText(speedTexts[chartIndex], bgWidth / 2 - numberOffsetX - 10, bgHeight / 2 + numberOffsetY + (unitTextSize / 2f), speedPaint);
                c.drawText(unitText, (bgWidth / 2) - centerOffset, bgHeight / 2 + numberOffsetY + unitTextSize * 2, unitPaint);
            } else if (MainActivity.screenSize.equals("m")) {
                c.drawText(speedTexts[chartIndex], bgWidth / 2 - numberOffsetX, bgHeight / 2 + numberOffsetY + (unitTextSize / 2f), speedPaint);
                c.drawText(unitText, (bgWidth / 2) - centerOffset, bgHeight / 2 + numberOffsetY + unitTextSize * 2, unitPaint);
            } else {
                c.drawText(speedTexts[chartIndex], bgWidth / 2 - numberOffsetX, bgHeight / 2 + numberOffsetY + (unitTextSize / 2f), speedPaint);
                c.drawText(unitText, (bgWidth / 2) - centerOffset, bgHeight / 2 + numberOffsetY + unitTextSize * 2, unitPaint);
            }
        } else if (!showSpeed && pingText != null && pingPaint != null) {
            unitText = "ms";
            if (MainActivity.screenSize.equals("s")) {
                c.drawText(pingText, bgWidth / 2 - numberOffsetX - 15, bgHeight / 2 + numberOffsetY + (unitTextSize / 2f), pingPaint);
                c.drawText(unitText, (bgWidth / 2) - (centerOffset / 2), bgHeight / 2 + numberOffsetY + unitTextSize * 2, unitPaint);
            } else if (MainActivity.screenSize.equals("m")) {
                c.drawText(pingText, bgWidth / 2 - numberOffsetX, bgHeight / 2 + numberOffsetY + (unitTextSize / 2f), pingPaint);
                c.drawText(unitText, (bgWidth / 2) - (centerOffset / 2) - 10, bgHeight / 2 + numberOffsetY + unitTextSize * 2, unitPaint);
            } else {
                c.drawText(pingText, bgWidth / 2 - numberOffsetX, bgHeight / 2 + numberOffsetY + (unitTextSize / 2f), pingPaint);
                c.drawText(unitText, (bgWidth / 2) - 35, bgHeight / 2 + numberOffsetY + unitTextSize * 2, unitPaint);
            }

        }

        // Down icon sits left of center and up icon right, each vertically centered on the gauge.
        c.drawBitmap(downIconBitmap, (bgWidth / 2) - iconMargin - (downIconBitmap.getWidth() * 4 / 3), (bgHeight / 2) - (downIconBitmap.getHeight() / 2), downIconPaint);
        c.drawBitmap(upIconBitmap, (bgWidth / 2) + iconMargin + (downIconBitmap.getWidth() / 3), (bgHeight / 2) - (upIconBitmap.getHeight() / 2), upIconPaint);
        // network icon
        c.drawBitmap(networkIcon, ((bgWidth / 2) - (networkIcon.getWidth() / 2)), ((bgHeight / 4) + (networkIcon.getHeight() / 2)), centerPaint);

        c.translate(centerX, centerY);
        // Rotation is undone right after the needle, so the arcs below use the unrotated, centered
        // frame.
        c.rotate(needleAngle - 120);
        c.drawBitmap(needleBitmap, -needleBitmap.getWidth() / 2, needleOffset - needleBitmap.getHeight() + centerOffset, needlePaint);
        c.rotate(-(needleAngle - 120));
        // Android measures arc angles clockwise from the positive x axis. The fill starts at -210
        // degrees and sweeps needleAngle, so at 240 it ends at 30 degrees.
        c.drawArc(fillRect, -210.0f, needleAngle, false, fillPaint);
        // Download draws from -310 degrees with a positive sweep; other modes start at -230 with a
        // negative sweep.
        c.drawArc(strokeRect, arcStart - 90, arcSweep, false, strokePaint);
    }

    public void resetDisplay() {
        resetValues();
    }


    public void resetNeedle() { // 바늘 제자리로
        // The int cast skips angles below 1 degree.
        if((int)needleAngle > 0){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // lastAngle starts equal to needleAngle, so the first pass always counts one
                    // stall.
                    lastAngle = needleAngle;
                    int stallCount = 0;
                    // Later stalls happen only if needleAngle was not lowered since the previous
                    // pass, as when onSample raises it meanwhile. Three stalls end the loop early.
                    while((int)needleAngle > 0 && stallCount < 3) {
                        if(lastAngle <= needleAngle){
                            stallCount = stallCount+1;
                        }
                        // Removes 10% per pass with no sleep, paced only by redraw. From 240 it
                        // takes 53 passes to drop below 1.
                        float temp = needleAngle/10;
                        lastAngle = needleAngle;
                        needleAngle = needleAngle - temp;

                        // Recolors the fill by 40-degree band, matching the colors
                        // setNeedleForSpeed uses for the same angles.
                        if(needleAngle > 240 || needleAngle > 200 && needleAngle <= 240) {
                            fillPaint.setColor(Color.rgb(0xb5, 0x26, 0x07));
                        } else if(needleAngle > 160 && needleAngle <= 200) {
                            fillPaint.setColor(Color.rgb(0xae, 0x73, 0x01));
                        } else if(needleAngle > 120 && needleAngle <= 160) {
                            fillPaint.setColor(Color.rgb(0x18, 0x88, 0x01));
                        } else if(needleAngle > 80 && needleAngle <= 120) {
                            fillPaint.setColor(Color.rgb(0x01, 0x9f, 0x96));
                        } else if((needleAngle > 40 && needleAngle <= 80) || (needleAngle > 0 && needleAngle <= 40) ) {
                            fillPaint.setColor(Color.rgb(0x02, 0x60, 0xca));
                        }
                        redraw();
                    }
                    // Forces an exact zero after the decay loop, or after a stall exit, and draws
                    // it.
                    needleAngle = 0;
                    redraw();
                }
            }).start();
        }
    }

    /**
     * Returns the view to a zeroed speed display. updateNetworkIcon(0) keeps the old icon if the
     * general network name is empty.
     */
    public void resetValues() {
        measuring = false;
        stopRequested = false;
        showSpeed = true;
        for (int i = 0; i < valueCount; i++) {
            speedTexts[i] = ZERO;
        }
        pingText = ZERO;
        updateNetworkIcon(0);

        redraw();
    }


    public void redraw() {
        // draw the gauge on the canvas
        Canvas canvas = surfaceHolder.lockCanvas();
        if (canvas != null) {
            try {
                onDraw(canvas);
            } finally {
                if (canvas != null) {
                    surfaceHolder.unlockCanvasAndPost(canvas);
                }
            }
        }
    }


    @Override
    public void onStopped() {
        // setSpeedChart and onReset redraw only while this is true. resetValues clears it.
        measuring = true;
        // A running sweep loop stops once its counter exceeds stepCount, so zero ends it after its
        // current step.
        stepCount = 0;

        resetNeedle();


    }

    @Override
    public void onCoordinates(double latitude, double longitude) {
    }

    @Override
    public void onStatus(int status) {
    }

    /**
     * Speed samples are divided by unitScale, and the text always uses avgSpeed while the needle
     * uses tickSpeed unless avgMode is set. Ping samples are used unscaled and drive the needle
     * through the same bands, so 30 sits at 60 degrees.
     */
    @Override
    public void onSample(ResultSample sample) {
        float value;
        if (showSpeed) {
            float raw = (float) sample.tickSpeed / unitScale;
            value = (float) sample.avgSpeed / unitScale;

            // up/download
            if (value >= 10 && value < 100)
                speedTexts[chartIndex] = String.format("%2.1f", value);
            else if (value >= 100)
                speedTexts[chartIndex] = String.format("%4.0f", value);
            else
                speedTexts[chartIndex] = String.format("%2.2f", value);

            if (!avgMode) {
                setNeedleForSpeed(raw);
            } else {
                setNeedleForSpeed(value);
            }
        } else {
            double ping = sample.avgSpeed;
            // ping
            if (ping >= 10 && ping < 100)
                pingText = String.format("%2.1f", ping);
            else if (ping >= 100)
                pingText = String.format("%4.0f", ping);
            else
                pingText = String.format("%2.2f", ping);
            value = (float) sample.avgSpeed;
            setNeedleForSpeed(value);
        }
        animateNeedle();
        redraw();
    }

    @Override
    public void onStarted(int stage) {
        startSweep(stage);
    }

    @Override
    public void onNetworkChanged(int stage) {
        startSweep(stage);
    }

    @Override
    public void onProgress(int stage) {
        // Makes any sweep thread return at its next step, then brings the needle back to zero.
        stopRequested = true;

        resetNeedle();

    }

    @Override
    public void onFinished() {
        // Icons change without a redraw, so they show on the next frame.
        downIconBitmap = BitmapFactory.decodeResource(res, R.drawable.check_middle_gauge_down_off);
        upIconBitmap = BitmapFactory.decodeResource(res, R.drawable.check_middle_gauge_up_off);
    }

    @Override
    public void setSpeedChart(int speedChart) {
        // chartIndex selects both the speedTexts entry onSample writes and the one onDraw shows,
        // so it must be 0 or 1.
        stopRequested = false;
        showSpeed = true;
        chartIndex = speedChart;
        if (measuring) redraw();
    }

    @Override
    public void onReset() {
        stopRequested = false;
        // must show ping;
        showSpeed = false;
        if (measuring) redraw();

    }


    /**
     * Starts a thread that grows the stroke arc by angleStep every 100 ms toward about 80 degrees.
     * stepCount is target/100, so a target of 10000 gives 100 steps of 0.8 degrees, about 10
     * seconds. Mode 1 is download and 2 upload. Any other mode runs the upload arc with the up
     * icon off and SpeedTester.timeoutMs. The thread of an earlier call ends at its next step.
     */
    public void startSweep(final int mode) {
        // The thread keeps this number and stops once a later call increments the counter.
        final int generation = ++sweepGeneration;
        // Forces the network icon to be looked up again for the new stage's mode.
        iconDirty = true;
        arcSweep = 0;
        if (mode == 1) {
            // download
            downIconBitmap = BitmapFactory.decodeResource(res, R.drawable.check_middle_gauge_down_on);
            upIconBitmap = BitmapFactory.decodeResource(res, R.drawable.check_middle_gauge_up_off);

            // onDraw subtracts 90, so the download arc starts at -310 degrees.
            arcStart = -220;

            stepCount = SpeedTester.downloadPeriod / 100;
            angleStep = (float) 80 / stepCount;
        } else {
            // upload
            downIconBitmap = BitmapFactory.decodeResource(res, R.drawable.check_middle_gauge_down_off);
            if (mode == 2) {
                upIconBitmap = BitmapFactory.decodeResource(res, R.drawable.check_middle_gauge_up_on);
                stepCount = SpeedTester.uploadPeriod / 100;
            } else {
                upIconBitmap = BitmapFactory.decodeResource(res, R.drawable.check_middle_gauge_up_off);
                stepCount = SpeedTester.timeoutMs / 100;
            }

            arcStart = -140;
            angleStep = (float) 80 / stepCount;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs at most stepCount + 1 steps, and ends sooner when a newer sweep starts or
                // onStopped sets stepCount to 0.
                for (int i = 0; i <= stepCount && generation == sweepGeneration; i++) {
                    if (iconDirty) {
                        updateNetworkIcon(mode);
                    }
                    long startTime = System.currentTimeMillis();
                    if (mode == 1) {
                        // Download stops once the sweep passes 79. With 0.8-degree steps this
                        // happens after 100 steps, at about 80.
                        if (!stopRequested && arcSweep <= 79) {
                            arcSweep += angleStep;
                        } else {
                            return;
                        }
                    } else {
                        // Other modes sweep the other way and stop past -79.
                        if (!stopRequested && arcSweep >= -79) {
                            arcSweep -= angleStep;
                        } else {
                            return;
                        }
                    }

                    redraw();
                    // Sleeps only the rest of the 100 ms, so a slow redraw shortens the pause
                    // rather than stretching each step beyond it.
                    long elapsed = System.currentTimeMillis() - startTime;
                    if (elapsed < 100L) {
                        try {
                            Thread.sleep(100L - elapsed);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }
}
