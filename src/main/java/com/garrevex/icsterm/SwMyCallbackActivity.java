/*
 * Base activity for screens driven by the shared swSystemConfigure singleton. onCreate optionally
 * keeps the screen on, hides the title and status bar, excludes the window from autofill on
 * Android O and later, closes any screen other than LoginActivity when no session is logged in,
 * and picks the volume stream by screen. The key handlers map configured hardware keys (PTT,
 * critical info, voice call and video record) to the singleton's handlers. They do this only while
 * logged in and while no key state is active. Subclasses implement onMyLogicEvent.
 */
package com.garrevex.icsterm;

import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.garrevex.icsterm.middleware.swSystemConfigure;
import com.garrevex.icsterm.tools.utils.LogFile;
import com.garrevex.icsterm.ui.login.LoginActivity;

public abstract class SwMyCallbackActivity extends AppCompatActivity {
    protected swSystemConfigure sc = swSystemConfigure.getInstance();


    protected String TAG;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if(this.sc.sw_prevent_off_screen)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//防止休眠
        // The subclass's simple name, so log lines name the actual screen.
        TAG = this.getClass().getSimpleName();//获取当前类的名字
        // requestWindowFeature inside hideStatusBar must run before content is added, which holds
        // when subclasses call super.onCreate before setting their layout.
        hideStatusBar();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 关闭自动填充框
            getWindow().getDecorView().setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        }
        // LoginActivity is exempt because it is the screen that creates the session.
        if (!sc.bLogined && !(this instanceof LoginActivity)){
            LogFile.i(TAG, "onCreate sc.bLogined false exit!");
            finish();
        }

        if (this instanceof CallingActivity) //通话界面与其他界面调节不同的音量流
        {
            setVolumeControlStream(AudioManager.STREAM_SYSTEM);
        }
        else
        {
            setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        }

    }
    public static class MyLogicEventType {
        public static final int FromLocalLayer = 0;
        public static final int FromSubLayer = 1;
    }

    public abstract void onMyLogicEvent(int event, int status, Object obj);

    public void hideStatusBar(){
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        int flag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        Window curWindow;
        curWindow = getWindow();
        curWindow.setFlags(flag, flag);
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    private long startTimeMs = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogFile.i("SwMyCallbackActivity", "onKeyDown " + keyCode + " mRepeatCount" + event.getRepeatCount());
        if(!sc.bLogined)
            return super.onKeyDown(keyCode, event);

        if(sc.getPttKeyState() || sc.getVoiceCallKeyState())
            return super.onKeyDown(keyCode, event);

        int mRepeatCount = event.getRepeatCount();

            // Without a PTT receiver, the first auto-repeat of a held key marks the press once,
            // calls onResPTTKeyPressedDown and consumes the event. A tap with repeat count 0 is
            // not treated as a press, and later repeats fall through because the flag is already
            // set.
            if (sc.getPTTKey() > 0 && sc.getPTTKey() == keyCode) {
                if (sc.bHasPttReceiver) {
                    return super.onKeyUp(keyCode, event);
                }
                else if(sc.bPTTKeyPressedDownOnce == false && mRepeatCount>0) {
                    sc.bPTTKeyPressedDownOnce = true;

                    sc.onResPTTKeyPressedDown(keyCode);
                    LogFile.i("SwMyCallbackActivity", "bPTTKeyPressedDownOnce = true");

                    if (this instanceof GroupDispatchActivity) {
                        return true;
                    } else {
                        return true;
                    }
                }
                else
                    return super.onKeyDown(keyCode, event);
            }
            else if (sc.getCriticalInfoKey() > 0 && sc.getCriticalInfoKey() == keyCode)
            {
                // Repeat count 0 records the start. A held key fires only after more than 15000
                // ms, then restarts the window: with a press at 0 ms, a repeat at 15100 ms fires,
                // and the next one fires only after 30100 ms.
                if (mRepeatCount == 0) {
                    startTimeMs = System.currentTimeMillis();
                }else {
                    if(System.currentTimeMillis() - startTimeMs > 15000){
                        startTimeMs = System.currentTimeMillis();
                        sc.onResCriticalInfoKeyPressedDown(keyCode);
                    }
                }
                return super.onKeyDown(keyCode, event);
            }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        LogFile.i("SwMyCallbackActivity", "onKeyUp " + keyCode + " mRepeatCount" + event.getRepeatCount());
        if(!sc.bLogined)
            return super.onKeyUp(keyCode, event);
        if(sc.getPttKeyState() || sc.getVoiceCallKeyState() || sc.getVideoRecordKeyState() || sc.getCriticalInfoKeyState())
            return super.onKeyDown(keyCode, event);
            if (sc.getPTTKey() > 0 && sc.getPTTKey() == keyCode) {
                if (sc.bHasPttReceiver) {
                    return super.onKeyUp(keyCode, event);
                }
                else if(sc.bPTTKeyPressedDownOnce == true) {
                    sc.bPTTKeyPressedDownOnce = false;
                    LogFile.i("SwMyCallbackActivity", "bPTTKeyPressedDownOnce = false");

                    if (this instanceof GroupDispatchActivity) {
                        sc.onResPTTKeyPressedUp(keyCode);
                    }
                    return true;
                }
                else
                    return super.onKeyUp(keyCode, event);
            }
            else if(sc.getVoiceCallKey()>0 && sc.getVoiceCallKey() == keyCode)
            {
                sc.onResVoiceCallKeyPressedDown(keyCode);
            }
            // This is a separate check, not an else branch, so it also runs after the voice-call
            // branch when both keys share a code.
            if(sc.getVideoRecordKey()>0 && sc.getVideoRecordKey() == keyCode)
            {
                sc.onResVideoRecordKeyPressedDown(keyCode);
            }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Public and takes a View, so a layout can use it as an onClick handler.
     */
    public void on_back(View view) {
        finish();
    }
}
