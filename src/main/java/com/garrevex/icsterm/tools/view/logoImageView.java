/*
 * Image view that can overlay a slowly spinning, translucent bitmap and a red selection border. A
 * background thread, started by the (Context, AttributeSet) constructor, advances a frame index
 * every 50 ms while the animation flag is set and sends IV_REFRESH to mHandler, which triggers a
 * redraw on the handler's thread. onDraw rotates the bitmap by that frame index. The thread and
 * the UI share nPos, the run and draw flags, and the tick counters. setWH supplies the size used
 * to centre the spinner, and Release ends the thread loop and recycles the bitmap.
 */
package com.garrevex.icsterm.tools.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;

import com.garrevex.icsterm.R;

public class logoImageView extends AppCompatImageView {
    /**
     * Animation frame from 0 to 17; each step is 20 degrees, so 18 frames make one full turn.
     */
    private int nPos = 0;
    private Matrix mMatrix;
    /**
     * Centre reference for the spinner, set only through setWH. Until then both are 0, which puts
     * the bitmap's centre at the view's origin.
     */
    private int mWidth, mHeight;
    private Bitmap mBitmap;
    private Paint mPaint;
    private Context mContext;
    private boolean mSelected;
    private boolean m_bDrawbg;
    private drawAnimi mdrawAnimi;

    /**
     * Ticks counted while animating, reset whenever the animation is toggled, released or idle.
     * iShowMsg moves from 0 to 1 once this reaches 200, about 10 s of 50 ms sleeps.
     */
    private int nAllCount = 0;
    private String sTermName;
    private int iShowMsg = 0;
    private boolean m_bRun = true;

    public static final int IV_REFRESH = 100;
    public static final int IV_SHOWMSG_ERROR_1 = 101;
    public static final int IV_SHOWMSG_ERROR_2 = 102;

    /**
     * Handler(Callback) binds to the Looper of the thread that constructs the view, so messages
     * from the animation thread are handled there.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case IV_REFRESH:
                    Reinvalidate();
                    break;
                case IV_SHOWMSG_ERROR_1:
                    Toast.makeText(mContext, sTermName + "解码遇到压力，请稍等!(000ff)", Toast.LENGTH_LONG).show();
                    break;
                case IV_SHOWMSG_ERROR_2:
                    Toast.makeText(mContext, sTermName + "获取码流加载中，请稍侯!(000ff)", Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    class drawAnimi extends Thread{
        @Override
        public void run() {
            while (m_bRun)
            {
                if(m_bDrawbg)
                {
                    nPos = (nPos + 1) % 18;
                    // The thread only sends a message; the redraw itself is requested on the
                    // handler's thread.
                    mHandler.sendEmptyMessage(IV_REFRESH);
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if(nAllCount >= 200)
                    {
                        if(iShowMsg == 0) iShowMsg = 1;
                    }
                    else if(nAllCount >= 600)
                    {
                        if(iShowMsg == 1) iShowMsg = 2;
                    }
                    else if(nAllCount >= 1200)
                    {
                        if(nAllCount%1200 == 0)
                        {
                        }
                    }
                    nAllCount += 1;
                }
                else
                {
                    // Idle branch: keeps both counters at zero and polls the flag every 500 ms, so
                    // the first frame after setAnimi(true) can lag by up to half a second.
                    try {
                        nAllCount = 0;
                        iShowMsg = 0;
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public logoImageView(Context context) {
        super(context);
    }

    public logoImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only this constructor sets mContext, mPaint and mBitmap and starts the animation thread.
     */
    public logoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.rgb(255, 0, 0));
        mPaint.setStrokeWidth(4);
        mPaint.setAntiAlias(true);
        mSelected = false;
        mBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.round);
        m_bDrawbg=false;
        mWidth = 0;
        mHeight = 0;

        nAllCount = 0;
        iShowMsg = 0;
        m_bRun = true;
        mdrawAnimi = new drawAnimi();
        mdrawAnimi.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        if(mBitmap!=null&&m_bDrawbg) {
            mMatrix=new Matrix();
            // Rotates about the bitmap's own centre, then shifts that centre to (mWidth/2,
            // mHeight/2). Example: a 40×40 bitmap with setWH(100, 100) is translated by (30, 30),
            // and frame 9 turns it 180 degrees.
            mMatrix.preRotate(nPos * 20,mBitmap.getWidth()/2,mBitmap.getHeight()/2);
            mMatrix.postTranslate(mWidth / 2 - mBitmap.getWidth() / 2, mHeight / 2 - mBitmap.getHeight() / 2);
            // The border reuses this paint, so alpha is lowered to 100 here and raised back to 255
            // before the border is drawn.
            mPaint.setAlpha(100);
            canvas.drawBitmap(mBitmap, mMatrix, mPaint);
        }
        canvas.restore();
        if(mSelected)
        {
            mPaint.setAlpha(255);
            // With the stroke paint this draws a 4 px red outline along the view's bounds.
            Rect r = new Rect(0, 0, getWidth(), getHeight());
            canvas.drawRect(r, mPaint);
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
    }

    public void setLogo(boolean bLogo){
        // mutate() gives this view its own drawable state, so the alpha change does not reach
        // other users of the same background; 255 shows it and 0 hides it.
        this.getBackground().mutate().setAlpha(bLogo?255:0);
    }

    /**
     * 开关旋转动画
     *
     * @param bset
     */
    public void setAnimi(boolean bset) {
        // Resetting the counters restarts the tick thresholds on every toggle; postInvalidate lets
        // this be called from any thread.
        nAllCount = 0;
        iShowMsg = 0;
        m_bDrawbg = bset;
        postInvalidate();
    }

    public void setWH(int w, int h) {
        mWidth = w;
        mHeight = h;

    }

    @Override
    public void setSelected(boolean bSelected) {
        mSelected = bSelected;
        postInvalidate();
    }

    public void Reinvalidate() {
        postInvalidate();
    }

    public void setTermName(String termName) {
        sTermName = termName;
    }

    /**
     * Clearing m_bRun lets the thread leave its loop after its current sleep. The bitmap is
     * recycled immediately, so Release belongs at the end of the view's use.
     */
    public void Release() {
        nAllCount = 0;
        iShowMsg = 0;
        m_bRun = false;
        mBitmap.recycle();
    }
}
