/*
 * Draws a dial gauge from 0 to 100: three coloured arcs covering 270 degrees from 135, 101 ticks
 * 2.7 degrees apart with a number on every tenth, a title, the rounded percentage, and a
 * triangular pointer at the current value. Styled attributes are read once in the constructor
 * before the paints that depend on them are built. onMeasure then replaces the preferred radius
 * with the one the final size allows and builds the arc rectangle. onDraw calls four helpers that
 * never save the canvas around their own transforms, so each relies on the translation and
 * rotation its predecessors left. The value changes directly through setNum, or through
 * setCompleteDegree or setNumAnimator, which animate it and redraw on each frame.
 */
package com.valrevia.PMTAndroid.util;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.valrevia.PMTAndroid.R;

public class ClockView2 extends View {
    //当前进度
    private float currentValue;
    /**
     * 控件半径
     */
    private int radiusDial;

    /**
     * Radius to the middle of the ring stroke, so the stroke's outer edge lands on radiusDial.
     */
    private int mRealRadius;

    /**
     * 圆弧颜色
     */
    private int colorDialLower, colorDialMiddle, colorDialHigh;

    /**
     * 圆环宽度
     */
    private int strokeWidthDial;
    /**
     * 刻度文字大小
     */
    private int textSizeDial;
    /**
     * 标题
     */
    private String titleDial;
    /**
     * 标题大小
     */
    private int titleDialSize;
    /**
     * 标题颜色
     */
    private int titleDialColor;
    /**
     * 表盘数字大小
     */
    private int valueTextSize;


    /**
     * Centred on the origin because drawing happens after the canvas is moved to the view's
     * centre.
     */
    private RectF mRect;

    /**
     * pointerPaint draws ticks and their numbers; titlePaint draws the title, the value and the
     * pointer, so the pointer takes the colour and size last set for the value.
     */
    private Paint pointerPaint ,titlePaint ,arcPaint;
    private Path pointerPath;

    /**
     * 动画时间
     */
    private int  animPlayTime;
    /**
     * 字体属性
     */
    private Paint.FontMetrics fontMetrics;

    //默认大小
    private static final int DEFAULT_RADIUS_DIAL = 128;
    //默认大小
    private static final int DEFAULT_STROKE_WIDTH = 8;
    //默认大小
    private static final int DEFAULT_TEXT_SIZE_DIAL = 11;
    //默认颜色
    private static final int DEFAULT_COLOR_TITLE = Color.BLACK;
    /**
     * Title and value sizes are in dp through dp2px, while the tick text default uses sp2px and so
     * follows the user's font scale.
     */
    private static final int DEFAULT_TITLE_SIZE = 16;
    private static final int DEFAULT_VALUE_SIZE = 28;
    /**
     * Milliseconds; used only by setCompleteDegree, as setNumAnimator has a fixed duration.
     */
    private static final int DEFAULT_ANIM_PLAY_TIME  = 2000;

    /**
     * Colours for values up to 20, above 20 up to 80, and above 80, matching the tick and value
     * thresholds.
     */
    private static final int DEFAULT_COLOR_LOWER = Color.parseColor("#DC143C");
    private static final int DEFAULT_COLOR_MIDDLE = Color.parseColor("#228fbd");
    private static final int DEFAULT_COLOR_HIGH = Color.parseColor("#228B22");


    public ClockView2(Context context) {
        this(context, null);
    }

    public ClockView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initAttrs must run first because initPaint reads strokeWidthDial and textSizeDial.
     */
    public ClockView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
        initPaint();
    }


    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ClockView);

        colorDialLower = typedArray.getColor(R.styleable.ClockView_colorDialLower, DEFAULT_COLOR_LOWER);

        colorDialMiddle = typedArray.getColor(R.styleable.ClockView_colorDialMiddle, DEFAULT_COLOR_MIDDLE);

        colorDialHigh = typedArray.getColor(R.styleable.ClockView_colorDialHigh, DEFAULT_COLOR_HIGH);

        textSizeDial = (int) typedArray.getDimension(R.styleable.ClockView_textSizeDial, sp2px(DEFAULT_TEXT_SIZE_DIAL));

        strokeWidthDial = (int) typedArray.getDimension(R.styleable.ClockView_strokeWidthDial, dp2px(DEFAULT_STROKE_WIDTH));

        // Only a preferred size used for measuring; onMeasure overwrites it with what the final
        // bounds allow.
        radiusDial = (int) typedArray.getDimension(R.styleable.ClockView_radiusDial, dp2px(DEFAULT_RADIUS_DIAL));
        // Empty when the attribute is absent, so no title is drawn.
        titleDial = typedArray.getString(R.styleable.ClockView_titleDial);
        if (titleDial == null) titleDial = "";

        titleDialSize = (int) typedArray.getDimension(R.styleable.ClockView_titleDialSize, dp2px(DEFAULT_TITLE_SIZE));

        titleDialColor = typedArray.getColor(R.styleable.ClockView_titleDialColor, DEFAULT_COLOR_TITLE);

        valueTextSize = (int) typedArray.getDimension(R.styleable.ClockView_valueTextSize, dp2px(DEFAULT_VALUE_SIZE));

        animPlayTime = typedArray.getInt(R.styleable.ClockView_animPlayTime,DEFAULT_ANIM_PLAY_TIME);
    }

    private void initPaint() {
        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(strokeWidthDial);

        pointerPaint = new Paint();
        pointerPaint.setAntiAlias(true);
        pointerPaint.setTextSize(textSizeDial);
        pointerPaint.setTextAlign(Paint.Align.CENTER);
        // Taken once after the text size is set and reused by drawPointerText to centre each
        // number vertically.
        fontMetrics = pointerPaint.getFontMetrics();

        titlePaint = new Paint();
        titlePaint.setAntiAlias(true);
        titlePaint.setTextAlign(Paint.Align.CENTER);
        // No text size here, since drawTitleDial sets one for the title and another for the value
        // on each draw.
        titlePaint.setFakeBoldText(true);

        pointerPath = new Path();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // EXACTLY keeps the given size, AT_MOST caps the desired size, UNSPECIFIED takes it:
        // radius 256px with 10px padding on each side wants 532, so AT_MOST 400 gives 400.
        if (widthMode != MeasureSpec.EXACTLY) {
            int desiredWidth = getPaddingLeft() + radiusDial * 2 + getPaddingRight();
            if (widthMode == MeasureSpec.AT_MOST) {
                widthSize = Math.min(desiredWidth, widthSize);
            } else {
                widthSize = desiredWidth;
            }
        }
        if (heightMode != MeasureSpec.EXACTLY) {
            int desiredHeight = getPaddingTop() + radiusDial * 2 + getPaddingBottom();
            if (heightMode == MeasureSpec.AT_MOST) {
                heightSize = Math.min(desiredHeight, heightSize);
            } else {
                heightSize = desiredHeight;
            }
        }
        setMeasuredDimension(widthSize, heightSize);
       /*
        * 取宽高中的小值作为控件的大小
        */
        radiusDial = Math.min(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(),
                getMeasuredHeight() - getPaddingTop() - getPaddingBottom()) / 2;
        // E.g. radius 200 and stroke 16 give 192, so the stroke covers 184 to 200.
        mRealRadius = radiusDial - strokeWidthDial / 2;

        mRect = new RectF(-mRealRadius, -mRealRadius, mRealRadius, mRealRadius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Order matters: drawArc moves the origin to the centre, drawPointerLine leaves the canvas
        // rotated 135 + 101 × 2.7 = 407.7 degrees, drawTitleDial turns back 47.7 to an even 360,
        // and drawPointer rotates from there.
        drawArc(canvas);
        drawPointerLine(canvas);
        drawTitleDial(canvas);
        drawPointer(canvas);
    }

    /**
     * 绘制圆弧
     *
     * @param canvas
     */

    private void drawArc(Canvas canvas) {
        //绘制基准位于控件左上角，先移到正中心
        canvas.translate(getPaddingLeft() + radiusDial, getPaddingTop() + radiusDial);
        arcPaint.setColor(colorDialLower);
        // Angles run clockwise from the positive x axis: 135 to 189 is 54 degrees, or 20 of the
        // 100 units at 2.7 each; 189 to 351 covers 60 units; 351 to 405 the last 20.
        canvas.drawArc(mRect, 135, 54, false, arcPaint);
        arcPaint.setColor(colorDialMiddle);
        canvas.drawArc(mRect, 189, 162, false, arcPaint);
        arcPaint.setColor(colorDialHigh);
        canvas.drawArc(mRect, 351, 54, false, arcPaint);
    }

    /**
     * 绘制线和文字
     *
     * @param canvas
     */
    private void drawPointerLine(Canvas canvas) {
        //绘制坐标点，顺时针旋转坐标系
        canvas.rotate(135);
        // x is the tick value 0 to 100; 101 ticks 2.7 degrees apart span the 270 degrees of the
        // arcs.
        for (int x = 0; x < 101; x++) {
            if (x <= 20) {
                pointerPaint.setColor(colorDialLower);
            } else if (x <= 80) {
                pointerPaint.setColor(colorDialMiddle);
            } else {
                pointerPaint.setColor(colorDialHigh);
            }
            // Each line runs inward from radiusDial along the rotated x axis; major ticks reach
            // 15dp inside the ring, minor ones 5dp.
            if (x % 10 == 0) { //大刻度
                pointerPaint.setStrokeWidth(6);
                canvas.drawLine(radiusDial, 0, radiusDial - strokeWidthDial - dp2px(15), 0, pointerPaint);
                drawPointerText(canvas, x);//绘制大刻度上的数字，需要逆时针旋转坐标系
            } else {//小刻度
                pointerPaint.setStrokeWidth(3);

                canvas.drawLine(radiusDial, 0, radiusDial - strokeWidthDial - dp2px(5), 0, pointerPaint);
            }
            //坐标系每次旋转2.7度
            canvas.rotate(2.7f);
        }
    }

    //只用于画刻度上的数字
    private void drawPointerText(Canvas canvas, int value) {
        // save and restore keep the label's rotation and shift out of the cumulative rotation the
        // tick loop depends on.
        canvas.save();
        //移动画布到刻度上的数字所在位置
        final int centerX = (int) (radiusDial - strokeWidthDial - dp2px(21) -pointerPaint.measureText(String.valueOf(value))/2);

        // The label's centre sits 21dp inside the ring minus half its width, so wider labels such
        // as 100 move further in.
        canvas.translate(centerX, 0);
        //旋转画布，逆时针
        canvas.rotate(225-value*2.7f);
        // Offsets the baseline so the text is centred on the tick line: top −30 and bottom 8 give
        // 19 − 8 = 11.
        final int baseline = (int) ((fontMetrics.bottom - fontMetrics.top) / 2 + 0 - fontMetrics.bottom);
        canvas.drawText(String.valueOf(value), 0, baseline, pointerPaint);
        canvas.restore();

    }

    ///绘制表盘标题和数字
    private void drawTitleDial(Canvas canvas) {
        ///绘制表盘标题
        titlePaint.setColor(titleDialColor);
        titlePaint.setTextSize(titleDialSize);
        //把刻度绘制后的坐标系旋转回原方向
        canvas.rotate(- 47.7f);
        //在上方1/3处绘制
        canvas.drawText(titleDial, 0, -radiusDial / 3, titlePaint);

        /**
         * 绘制百分比数字
         */
        if(currentValue<=20){
            // Same thresholds as the ticks, tested on the unrounded value, so 20.4 uses the middle
            // colour yet reads "20%".
            titlePaint.setColor(colorDialLower);
        }else if(currentValue<=80){
            titlePaint.setColor(colorDialMiddle);
        }else{
            titlePaint.setColor(colorDialHigh);
        }
        titlePaint.setTextSize(valueTextSize);
        //在下方2/3处绘制
        canvas.drawText(Math.round(currentValue) + "%", 0, radiusDial * 2 / 3, titlePaint);
    }

    /**
     * 绘制三角指针
     *
     * @param canvas
     */
    private void drawPointer(Canvas canvas) {
        // Value 0 gives 135, the arc's start, and 100 gives 405, its end; the int cast truncates,
        // so 33.3 gives 224.91 and then 224.
        int angle = (int) (currentValue*2.7 + 135);
        canvas.rotate(angle);
        pointerPath.reset();
        // Tip 12dp inside the ring, 5dp half-width at the centre, and a tail 12 raw pixels behind
        // it, not scaled by density.
        pointerPath.moveTo(radiusDial - strokeWidthDial - dp2px(12), 0);
        pointerPath.lineTo(0, -dp2px(5));
        pointerPath.lineTo(-12, 0);
        pointerPath.lineTo(0, dp2px(5));
        pointerPath.close();
        canvas.drawPath(pointerPath, titlePaint);


    }

    /**
     * 设置完成度
     *
     * @param completeDegree 0-100
     */
    public void setCompleteDegree(float completeDegree) {
        // Starts from 0 on every call, so the pointer sweeps up from zero even if a value is
        // already shown.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, completeDegree);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Keeps two decimals: 45.678 × 100 = 4567.8, rounded to 4568, then divided by 100
                // gives 45.68.
                currentValue = (float) Math.round(((float)valueAnimator.getAnimatedValue())*100)/100.0f;
                invalidate();
            }
        });
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.setDuration(animPlayTime);
        valueAnimator.start();
    }

    protected int dp2px(int dp) {
        // The int cast truncates, e.g. 5dp at density 1.5 gives 7.5 and then 7.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    protected int sp2px(int sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }

    public void setNum(float currentValue){
        // Jumps straight to the value with no animation; invalidate schedules the redraw.
        this.currentValue = currentValue;
        invalidate();
    }

    /**
     * 设置数字动画
     *
     * @param completeDegree 0-100
     */
    public void setNumAnimator(float completeDegree) {
        // Starts from the value now shown, so it moves on from the current position, and its 1000
        // ms duration ignores animPlayTime.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(currentValue, completeDegree);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                currentValue = (float) Math.round(((float)valueAnimator.getAnimatedValue())*100)/100.0f;
                invalidate();
            }
        });
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.setDuration(1000);
        valueAnimator.start();
    }
}
