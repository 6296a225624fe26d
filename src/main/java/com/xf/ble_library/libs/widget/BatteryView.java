/*
 * Draws a battery gauge: a rounded outline, a fill whose width follows the charge percentage, and
 * the percentage as centred bold text. init builds the three paints once. onMeasure caches the
 * measured size that the draw helpers read. onDraw paints outline, fill and text in that order, so
 * the text sits on top of the fill. setPowerLevel stores the level, picks the fill colour and asks
 * for a redraw.
 */
package com.xf.ble_library.libs.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.xf.ble_library.R;

public class BatteryView extends View {

    //边框线宽
    private static final float CELLULAR_STROKE_WIDTH = 2.0f;
    //电量与边框的间距
    private static final float CELLULAR_WIDTH = 3.0f;

    private Paint borderPaint;
    private Paint batteryPaint;
    private Paint textPain;
    /**
     * Percentage expected in 0 to 100; it is 0 until setPowerLevel is called, and both the fill
     * width and the label come from it.
     */
    private float powerLevel;
    private int width;
    private int height;

    public BatteryView(Context context) {
        super(context);
        init();
    }

    public BatteryView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * dp转px
     *
     * @param context
     * @param dp
     */
    public static int dp2px(Context context, int dp) {
        // The product is truncated, not rounded: 8dp at density 1.5 gives 12px, and at density
        // 2.75 gives 22px.
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * 绘制电池外边框
     *
     * @param canvas
     */
    private void drawBorderNew(Canvas canvas) {
        RectF rect = new RectF();
        // Insetting by half the stroke keeps the 2px stroke, which is centred on the path, inside
        // the view; with width 100 the outline runs from 1 to 99.
        rect.left = CELLULAR_STROKE_WIDTH / 2;
        rect.top = CELLULAR_STROKE_WIDTH / 2;
        rect.right = width - CELLULAR_STROKE_WIDTH / 2;
        rect.bottom = height - CELLULAR_STROKE_WIDTH / 2;

        canvas.drawRoundRect(rect, 3, 3, borderPaint);
    }

    /**
     * 绘制电量
     *
     * @param canvas
     */
    private void drawPowerNew(Canvas canvas) {

        RectF rect = new RectF();
        rect.left = CELLULAR_WIDTH;
        rect.top = CELLULAR_WIDTH;
        // The fill scales the inner width by the percentage. For example, width 100 and level 50
        // give right = 3 + 94 * 0.5 = 50.
        rect.right = CELLULAR_WIDTH + (width - 2 * CELLULAR_WIDTH) * (powerLevel / 100);
        rect.bottom = height - CELLULAR_WIDTH;

        canvas.drawRoundRect(rect, 1, 1, batteryPaint);
    }

    /**
     * 绘制电量文本
     *
     * @param canvas
     */
    private void drawPowerText(Canvas canvas) {
        Rect rect = new Rect();
        String text = (int) powerLevel + "%";
        textPain.getTextBounds(text, 0, text.length(), rect);
        // The label is centred with integer halves: text 20 wide in a 100-wide view starts at x
        // 40, and with height 20 and text height 8 the baseline lands at 14.
        canvas.drawText(text, (width - rect.width()) / 2, (height + rect.height()) / 2, textPain);
    }

    private void init() {
        //边框画笔
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(CELLULAR_STROKE_WIDTH);
        borderPaint.setColor(getResources().getColor(R.color.colour_border));

        //电池画笔
        batteryPaint = new Paint();
        batteryPaint.setColor(getResources().getColor(R.color.colour_red));

        //文本画笔
        textPain = new Paint();
        textPain.setColor(getResources().getColor(R.color.colour_1a));
        textPain.setTypeface(Typeface.DEFAULT_BOLD);
        textPain.setTextSize(dp2px(getContext(), 8));
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBorderNew(canvas);
        drawPowerNew(canvas);
        drawPowerText(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Cached because the draw helpers read these fields instead of querying the view.
        width = getMeasuredWidth();
        height = getMeasuredHeight();
    }

    /**
     * 更新电量
     *
     * @param level
     */
    public void setPowerLevel(int level) {
        // The colour threshold is strict: 21 draws blue, while 20 and below draw red.
        if (level > 20) {
            batteryPaint.setColor(getResources().getColor(R.color.colour_blue));
        } else {
            batteryPaint.setColor(getResources().getColor(R.color.colour_red));
        }
        this.powerLevel = level;
        invalidate();
    }

}
