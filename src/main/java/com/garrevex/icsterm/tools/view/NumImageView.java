/*
 * Draws a red unread-count badge over the top-right corner of the image. setNum stores the count
 * and invalidates the view, and onDraw paints a filled circle with the number in white whenever
 * the count is above zero. The badge scales with the view width and sits in from the corner by
 * half the right and top padding.
 */
package com.garrevex.icsterm.tools.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * @Title：ImageView显示未读消息
 */
public class NumImageView extends ImageView {
    private float radius,textSize;
    private int paddingRight, paddingTop;
    private int num = 0;

    public NumImageView(Context context) {
        super(context);
    }

    public NumImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    //在NumImageView外层调用刷新未读消息
    public void setNum(int n) {
        num = n;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (num > 0) {
            // getWidth() / 6 is integer division before widening, so a 64 px wide view gives
            // radius 10, not 10.67; single digits then get text 5 px larger than the radius.
            radius = getWidth() / 6;//圆形半径
            textSize = radius;//字体大小
            if (num < 10) {
                textSize = textSize + 5;
            }
            paddingRight = getPaddingRight();//从右边缩进的距离
            paddingTop = getPaddingTop();//从上边缩进的距离
            Paint mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setColor(0xffff4444);
            mPaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(getWidth() - radius - paddingRight / 2, radius + paddingTop / 2, radius, mPaint);
            mPaint.setColor(Color.WHITE);
            mPaint.setTextSize(textSize);
            // Counts of 99 or more show "99". Example: width 60, no padding, num 5 gives a circle
            // centred at (50, 10), text size 15, text x = 60 - 10 - 3.75 = 46.25 and baseline 15.
            canvas.drawText(num >= 99 ? 99+"" : num + "", (num < 10) ? getWidth() - radius - textSize / 4 - paddingRight / 2 : getWidth() - radius - textSize / 2 - paddingRight / 2, radius + textSize / 3 + paddingTop / 2, mPaint);
        }
    }
}
