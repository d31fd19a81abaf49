/*
 * Runs one talk session with a single peer terminal, audio-only when nTalkType is 1 or video when
 * it is 0, started with the peer ID, mode state, talk type and a record time in the intent extras.
 * onCreate checks the peer against sc, builds the views, then sets sc's status to MODE_P2P_TALK
 * and its peer field to this ID. finish resets both, clears the camera view and callback activity,
 * and stores the elapsed seconds in call history when a record time was given. Events posted to
 * onMyLogicEvent and EventBus messages both end the session on the main thread. For video, the
 * local camera is shown as a draggable picture-in-picture over the main view, and both surfaces
 * are bound to sc again after each configuration change.
 */
package com.garrevex.icsterm;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrevex.icsterm.db.ICSMainDbHelper;
import com.garrevex.icsterm.def.EventBusMessage;
import com.garrevex.icsterm.def.EventMsg;
import com.garrevex.icsterm.def.PubUsingDef;
import com.garrevex.icsterm.middleware.swSystemConfigure;
import com.garrevex.icsterm.tools.utils.LogFile;
import com.garrevex.icsterm.tools.utils.TimeUtils;

import ics.termsdk.TermSDKDef;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TalkActivity extends SwMyCallbackActivity implements View.OnClickListener, View.OnTouchListener {
    /**
     * Event code checked by the handler for messages with what == 1; for an audio talk it
     * simulates a press of the audio stop button, and a video talk ignores it.
     */
    public static final int FORCE_CLOSE_TALK = 103;
    private Chronometer mTvRecordOperate;
    private TextView mTermName;
    private TextView mTermID;
    /**
     * Raw-screen touch position, refreshed on every down and move event; the drag maths uses the
     * view-relative mStartX/mStartY instead.
     */
    private int mTouchStartX;
    private int mTouchStartY;
    /**
     * Set once a drag passes the 5-pixel threshold; onTouch returns it, so a finished drag is
     * consumed and does not also reach the view's click handling.
     */
    private boolean isMove;
    private swSystemConfigure sc = swSystemConfigure.getInstance();
    private String nTermID;
    /**
     * Read from the extras and only logged in this class.
     */
    private int nModeState = 0;
    private TermSDKDef.IUAController.ITermInfo nTermInfo;
    private int nTalkType;               //  1 语音对讲  0 视频对讲
    private ImageButton mAudioTalkStop;
    private ImageButton mVideoTalkStop;
    private SurfaceView m_surface_main_view;
    private SurfaceView m_surface_local_camera;
    private SurfaceView m_surface_local_camera_save;
    private TextView tv_talk_duration;
    /**
     * Self-reposting one-second tick that advances startTime and refreshes tv_talk_duration.
     */
    private static final int TIMER_UPDATE_DURATION = 102;
    private ImageButton mAudioMute;
    private ImageButton mAudioHandsFree;
    private RelativeLayout mFullMain;
    private Button mSwitchCamera;
    private LinearLayout mAudioLayout;
    private LinearLayout mLinearAudio;
    private LinearLayout mLinearVideo;
    private RelativeLayout mSurfaceGroup;
    /**
     * Picture-in-picture size of the local camera surface, first set in initViews and recomputed
     * by updateOrientation for the current orientation and video aspect.
     */
    public int VC3_PIP_WIDTH;
    public int VC3_PIP_HEIGHT;
    /**
     * The box is one fifth of the screen height on its long side and three quarters of that on its
     * short side, e.g. height 1920 gives 384 and 288.
     */
    private int local_screen_max;
    private int local_screen_min;
    /**
     * Bottom band kept free of the dragged preview; initViews replaces 150 with a tenth of the
     * screen height, e.g. 192 for a 1920-pixel height.
     */
    int stepMargin = 150;
    private int screenW;
    private int screenH;
    private int mOrientation = 1;
    private int mStartX;
    private int mStartY;
    private LinearLayout mVideoLayout;
    private LinearLayout mFullLayout;
    private ImageButton mEnterFullscreen;
    private TextView tv_self;
    private TextView tv_peer;
    private int mCurrentPointX;
    private int mCurrentPointY;

    /**
     * Created on the thread that constructs the activity, so both SDK events and the duration tick
     * are handled there; what == 1 carries an EventMsg and TIMER_UPDATE_DURATION drives the clock.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                EventMsg em = (EventMsg) msg.obj;
                // The cast runs before the switch, so every what == 1 message must carry a
                // MediaEventInfo in its info, or null for codes that do not read it.
                TermSDKDef.IMediaController.MediaEventInfo mediaInfo = (TermSDKDef.IMediaController.MediaEventInfo) em.info;
                switch (em.eventCode) {
                    // The session ends only when the event comes from the peer of this talk; the
                    // same codes from other terminals are ignored.
                    case 4098:
                        if (mediaInfo.msgFrom.equals(nTermID)) {
                            finish();
                        }
                        break;
                    case 4100:
                        if (mediaInfo.msgFrom.equals(nTermID)) {
                            finish();
                            return true;
                        }
                        break;
                    case FORCE_CLOSE_TALK:
                        if (nTalkType == 1) {
                            // 模拟退出语音对讲
                            mAudioTalkStop.performClick();
                        }
                        break;
                }
            } else if (msg.what == TIMER_UPDATE_DURATION) {
                // Post-increment shows the old count, then advances it: on the third tick the text
                // is secToTime(2) and startTime becomes 3, the value finish later stores as the
                // duration.
                String time = TimeUtils.secToTime(startTime++);
                tv_talk_duration.setText("" + time);
                // Posting again keeps the clock running until onDestroy removes all pending
                // messages.
                handler.sendEmptyMessageDelayed(TIMER_UPDATE_DURATION, 1000);
            }
            return false;
        }
    });

    /**
     * Selects the updateOrientation branch in which the main and local surfaces swap roles and the
     * name labels swap with them.
     */
    private boolean m_bSwapSurfaceView = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_talk);

        Bundle bundle = getIntent().getExtras();

        // 由bundle获取nTermID, nModeState, nTalkType, msgTime
        nTermID     = bundle.getString("nTermID", null);
        // A missing peer ID ends the activity before any view exists; the return is needed because
        // finish does not stop onCreate, and the overridden finish then only touches sc because
        // msgTime is still 0.
        if (nTermID == null) {
            finish();
            return;
        }

        // Ends the activity when sc returns no info for the ID, since initData reads the name from
        // nTermInfo.
        nTermInfo = sc.getTermInfo(nTermID);
        if (nTermInfo == null) {
            finish();
            return;
        }

        nModeState = bundle.getInt("nModeState", 0);
        nTalkType = bundle.getInt("nTalkType", 0);
        // A value of 0 means there is no history record, so finish skips the duration update.
        msgTime = bundle.getLong("msgTime",0);
        LogFile.i(TAG, "nTermID:"+nTermID+" nModeState:"+nModeState+" nTalkType:"+nTalkType);

        // initViews must run first because initData writes into mTermName and mTermID and starts
        // the timer.
        initViews();
        initData();
        LogFile.i(TAG, "onCreate()");
        sc.m_mode_term_self_status = PubUsingDef.MODE_TERM_STATUS.MODE_P2P_TALK;
        sc.m_talk_peer_term = nTermID;

        if (nTalkType == 0) {
            Configuration mConfiguration = this.getResources().getConfiguration(); //获取设置的配置信息
            int ori = mConfiguration.orientation; //获取屏幕方向
            if (ori == Configuration.ORIENTATION_LANDSCAPE) {
                LogFile.i(TAG, "configuration : 横屏");
            }

            // initViews has already bound the local surface, so in the default non-swapped layout
            // this call reaches sc.restartCamera instead of binding the surfaces again, then
            // resizes the preview for the current orientation.
            updateOrientation();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs each time the activity comes back to the foreground, and the check prevents
        // a second registration; the only unregister is in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {//加上判断
            EventBus.getDefault().register(this);
        }
    }

    private void initViews() {
        tv_talk_duration = (TextView) findViewById(R.id.tv_talk_duration);

        mEnterFullscreen = (ImageButton) findViewById(R.id.enter_fullscreen);
        mEnterFullscreen.setOnClickListener(this);

        mLLRecordOperate = (LinearLayout) findViewById(R.id.ll_record_operate);
        mTvRecordOperate = (Chronometer) findViewById(R.id.tv_recordTime);
        // The recording bar starts hidden and nothing in this class shows it again.
        mLLRecordOperate.setVisibility(View.GONE);


        mSurfaceGroup = (RelativeLayout) findViewById(R.id.rl_surface_group);
        mFullMain = (RelativeLayout) findViewById(R.id.rl_main);
        mVideoLayout = (LinearLayout) findViewById(R.id.ll_show);
        mAudioLayout = (LinearLayout) findViewById(R.id.ll_termInfo);
        mFullLayout = (LinearLayout) findViewById(R.id.ll_video_operate);
        m_surface_main_view = (SurfaceView) findViewById(R.id.surface_main_view);
        m_surface_local_camera = (SurfaceView) findViewById(R.id.local_camera_view);
        // Draws the local camera surface above the main surface so the preview stays visible.
        m_surface_local_camera.setZOrderMediaOverlay(true);
        mTermName = (TextView) findViewById(R.id.TermName);
        mTermID = (TextView) findViewById(R.id.TermID);
        tv_self = (TextView) findViewById(R.id.tv_self);
        tv_self.setText(sc.cfg_userset_UserName);
        tv_self.setVisibility(View.GONE);
        tv_peer = (TextView) findViewById(R.id.tv_peer);
        tv_peer.setText(nTermID);
        mLinearAudio = (LinearLayout) findViewById(R.id.ll_audioOperate);
        mLinearVideo = (LinearLayout) findViewById(R.id.ll_videoOperate);

        findViewById(R.id.btn_switch_camera).setOnClickListener(this);
        findViewById(R.id.btn_audioMute).setOnClickListener(this);
        findViewById(R.id.btn_audioHandsFree).setOnClickListener(this);
        findViewById(R.id.btn_roate).setOnClickListener(this);

        mVideoLockBtn = (ImageButton) findViewById(R.id.lockBtn);
        mVideoLockBtn.setOnClickListener(this);


        mVideoTalkStop = (ImageButton) findViewById(R.id.btn_stopVideoTalk);
        mVideoTalkStop.setOnClickListener(this);

        mAudioMute = (ImageButton) findViewById(R.id.btn_audioMute);
        mAudioMute.setOnClickListener(this);

        mAudioTalkStop = (ImageButton) findViewById(R.id.btn_stopAudioTalk);
        mAudioTalkStop.setOnClickListener(this);


        mAudioHandsFree = (ImageButton) findViewById(R.id.btn_audioHandsFree);
        mAudioHandsFree.setOnClickListener(this);

        // Screen metrics are read before sizing because the preview box and its clamp limits all
        // derive from them.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        sc.onSetScreenWidth(dm.widthPixels);
        sc.onSetScreenHeight(dm.heightPixels);
        screenW = dm.widthPixels;
        screenH = dm.heightPixels;
        mOrientation = this.getResources().getConfiguration().orientation;

        local_screen_max = sc.onGetScreenHeight() / 5;
        local_screen_min = local_screen_max * 3 / 4;

        stepMargin = sc.onGetScreenHeight() / 10;
        VC3_PIP_WIDTH = local_screen_min;
        VC3_PIP_HEIGHT = local_screen_max;

        // Default preview corner at bottom right above the free band: for a 1080 by 1920 screen
        // the box is 288 by 384 and the corner is (792, 1344).
        mCurrentPointX = screenW - VC3_PIP_WIDTH;
        mCurrentPointY = screenH - VC3_PIP_HEIGHT - stepMargin;

        // Video talk: hands sc both surfaces and saves the local surface so updateOrientation can
        // tell whether the binding changed.
        if (nTalkType == 0) {
            mLinearAudio.setVisibility(View.GONE);
            mLinearVideo.setVisibility(View.VISIBLE);
            sc.setCameraView(m_surface_local_camera);
            sc.setMainView(m_surface_main_view);
            m_surface_local_camera_save = m_surface_local_camera;
            setShowLocalView(1);
            setOpenStreamState();
            mSurfaceGroup.setVisibility(View.VISIBLE);
            mFullMain.setBackgroundResource(R.color.transparent);
            mVideoLayout.setVisibility(View.VISIBLE);
            mAudioLayout.setVisibility(View.GONE);
            m_surface_local_camera.setOnTouchListener(this);
            m_surface_local_camera.setOnClickListener(this);


        } else if (nTalkType == 1) {
            mLinearAudio.setVisibility(View.VISIBLE);
            mLinearVideo.setVisibility(View.GONE);

            mSurfaceGroup.setVisibility(View.GONE);
            mFullMain.setBackgroundResource(R.color.white_70);
            mTvRecordOperate.setTextColor(getResources().getColor(R.color.bar_grey_90));
            mVideoLayout.setVisibility(View.GONE);
            mAudioLayout.setVisibility(View.VISIBLE);

        }

        // The icon reflects the state sc reports when the screen opens, since it can carry over
        // from earlier use.
        if (sc.getAudioHandsFree()) {
            findViewById(R.id.btn_audioHandsFree).setBackgroundResource(R.drawable.handsfree_o);
        } else {
            findViewById(R.id.btn_audioHandsFree).setBackgroundResource(R.drawable.handsfree_c);
        }
    }

    private void initData() {
        mTermName.setText("" + nTermInfo.getName());
        mTermID.setText("" + nTermID);
        // The first tick fires one second after the views are filled in.
        handler.sendEmptyMessageDelayed(TIMER_UPDATE_DURATION, 1000);

    }

    /**
     * Recomputes the remote frame size and preview box for the current orientation, then binds the
     * surfaces to sc again or restarts the camera, and finally puts the preview back at its
     * default corner.
     */
    private void updateOrientation() {
        Configuration configuration = this.getResources().getConfiguration();

        if (m_bSwapSurfaceView) {
            if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                size[0] = Math.max(screenW, screenH);
                size[1] = Math.min(screenW, screenH);
            } else {
                size[0] = Math.min(screenW, screenH);
                size[1] = Math.max(screenW, screenH);
            }
            VC3_PIP_WIDTH = local_screen_max;
            VC3_PIP_HEIGHT = local_screen_min;

            tv_self.setText(nTermID);
            tv_peer.setText(sc.cfg_userset_UserName);
            if (m_surface_local_camera_save != m_surface_main_view) {
                sc.setCameraViewForceNULL();
                sc.setMainView(m_surface_local_camera);                       // 交换显示
                sc.setCameraView(m_surface_main_view);
                m_surface_local_camera_save = m_surface_main_view;
            } else {
                sc.restartCamera();
            }

        } else {
            // Without the swap the remote frame is always treated as landscape, long side first.
            size[0] = Math.max(screenW, screenH);
            size[1] = Math.min(screenW, screenH);

            // The preview follows the configured video aspect with integer division: for a 640 by
            // 480 setting and a short side of 288, landscape gives 384 wide by 288 high and
            // portrait gives 288 wide by 384 high.
            if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                VC3_PIP_HEIGHT = local_screen_min;
                VC3_PIP_WIDTH = (VC3_PIP_HEIGHT * sc.cfg_sw_video_width) / sc.cfg_sw_video_height;
            } else {
                VC3_PIP_WIDTH = local_screen_min;
                VC3_PIP_HEIGHT = (VC3_PIP_WIDTH * sc.cfg_sw_video_width) / sc.cfg_sw_video_height;
            }

            tv_self.setText(sc.cfg_userset_UserName);
            tv_peer.setText(nTermID);
            // The camera view is cleared before the surfaces are bound again only when the saved
            // binding differs; otherwise the camera is restarted on the current surfaces.
            if (m_surface_local_camera_save != m_surface_local_camera) {
                sc.setCameraViewForceNULL();
                sc.setMainView(m_surface_main_view);
                sc.setCameraView(m_surface_local_camera);
                m_surface_local_camera_save = m_surface_local_camera;
            } else {
                sc.restartCamera();
            }
        }

        // The preview returns to the bottom-right corner after every orientation update,
        // discarding any earlier drag.
        setShowLocalView(1);
        setOpenStreamState();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btn_switch_camera:
                sc.switchCamera();
                sc.setVideoQuality();
                break;
            //音频对讲
            case R.id.btn_audioHandsFree:
                // The hands-free state is toggled, then read back, so the icon follows what sc
                // reports rather than the requested value.
                if (sc.getAudioHandsFree()) {
                    sc.setAudioHandsFree(false);
                } else {
                    sc.setAudioHandsFree(true);
                }
                if (sc.getAudioHandsFree()) {
                    findViewById(R.id.btn_audioHandsFree).setBackgroundResource(R.drawable.handsfree_o);

                } else {
                    findViewById(R.id.btn_audioHandsFree).setBackgroundResource(R.drawable.handsfree_c);

                }
                break;
            case R.id.btn_audioMute:
                // mute_o marks the muted state and mute_c the unmuted state.
                if (sc.getAudioMute()) {
                    sc.setAudioMute(false);
                    findViewById(R.id.btn_audioMute).setBackgroundResource(R.drawable.mute_c);
                } else {
                    sc.setAudioMute(true);
                    findViewById(R.id.btn_audioMute).setBackgroundResource(R.drawable.mute_o);
                }
                break;
            // Requests the orientation opposite to the current one, which also pins the activity
            // to it afterwards.
            case R.id.btn_roate:
                Configuration mConfiguration = this.getResources().getConfiguration(); //获取设置的配置信息
                int ori = mConfiguration.orientation; //获取屏幕方向

                if (ori == Configuration.ORIENTATION_LANDSCAPE)
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                else
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;


            // Mute is cleared before the talk with this peer is stopped; finish clears it again
            // and runs the remaining teardown.
            case R.id.btn_stopAudioTalk:
                sc.setAudioMute(false);
                sc.stopTalkAudio(nTermID);
                finish();
                break;

            case R.id.btn_stopVideoTalk:
                sc.setAudioMute(false);
                sc.stopTalkVideo(nTermID);
                finish();
                break;


            case R.id.lockBtn:
                // The assignment inside the condition flips the flag and tests the new value; here
                // the flag only selects the lock icon.
                if (m_bLockScape = !m_bLockScape) {
                    mVideoLockBtn.setBackgroundResource(R.drawable.btn_lock);
                } else {
                    mVideoLockBtn.setBackgroundResource(R.drawable.btn_un_lock);
                }
                break;
            default:
                break;

        }
    }

    /**
     * Drags the local preview. x and y are relative to the view, which moves with the finger:
     * pressing at x = 50 and sliding 20 pixels right gives x = 70, ddx = 20 and a 20-pixel margin
     * shift, after which the finger sits at x = 50 again.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.local_camera_view:
                int action = event.getAction();
                int x = (int) event.getX();
                int y = (int) event.getY();

                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        isMove = false;
                        mTouchStartX = (int) event.getRawX();
                        mTouchStartY = (int) event.getRawY();
                        mStartX = x;
                        mStartY = y;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int mTouchCurrentX = (int) event.getRawX();
                        int mTouchCurrentY = (int) event.getRawY();
                        mTouchStartX = mTouchCurrentX;
                        mTouchStartY = mTouchCurrentY;
                        float ddx = (x - mStartX);
                        float ddy = (y - mStartY);
                        // 拖动本地画面，限制在屏幕范围内
                        if (Math.abs(ddx) >= 5 || Math.abs(ddy) >= 5) {
                            isMove = true;
                            RelativeLayout.LayoutParams layout_local_camera = (RelativeLayout.LayoutParams) m_surface_local_camera.getLayoutParams();
                            layout_local_camera.leftMargin = (int) (layout_local_camera.leftMargin + ddx);
                            layout_local_camera.topMargin = (int) (layout_local_camera.topMargin + ddy);

                            // Clamps the box to the screen and above the free band: on a 1080 by
                            // 1920 screen with a 288 by 384 box, the left margin stays within 0 to
                            // 792 and the top margin within 0 to 1344.
                            if (layout_local_camera.leftMargin < 0) {
                                layout_local_camera.leftMargin = 0;
                            }
                            if (layout_local_camera.topMargin < 0) {
                                layout_local_camera.topMargin = 0;
                            }
                            if (layout_local_camera.leftMargin + VC3_PIP_WIDTH > screenW)
                                layout_local_camera.leftMargin = screenW - VC3_PIP_WIDTH;
                            if (layout_local_camera.topMargin + VC3_PIP_HEIGHT > (screenH - stepMargin))
                                layout_local_camera.topMargin = screenH - VC3_PIP_HEIGHT - stepMargin;

                            // Size is written again so the view keeps the current preview
                            // dimensions even after updateOrientation changed them.
                            layout_local_camera.width = VC3_PIP_WIDTH;
                            layout_local_camera.height = VC3_PIP_HEIGHT;
                            m_surface_local_camera.setLayoutParams(layout_local_camera);
                        }
                        break;
                }

                return isMove;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Receives only touches the child views did not consume; lifting the finger in a video
        // talk toggles the control overlays and duration text together.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:

                break;
            case MotionEvent.ACTION_POINTER_DOWN:

                break;

            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                if (nTalkType == 0) {
                    if (mLinearVideo.getVisibility() == View.VISIBLE) {
                        mLinearVideo.setVisibility(View.GONE);
                        mVideoLayout.setVisibility(View.GONE);
                        findViewById(R.id.tv_talk_duration).setVisibility(View.GONE);
                        findViewById(R.id.ll_audio_control).setVisibility(View.GONE);
                    } else {
                        mLinearVideo.setVisibility(View.VISIBLE);
                        mVideoLayout.setVisibility(View.VISIBLE);
                        findViewById(R.id.tv_talk_duration).setVisibility(View.VISIBLE);
                        findViewById(R.id.ll_audio_control).setVisibility(View.VISIBLE);
                    }
                }
                break;
        }

        return super.onTouchEvent(event);
    }

    @Override
    public void onMyLogicEvent(int nType, int eventCode, Object info) {
        EventMsg em = new EventMsg(eventCode, info);
        Message msg = handler.obtainMessage(nType, em);
        handler.sendMessage(msg);
    }


    /**
     * Screen size is read again because a rotation swaps width and height. Mode 0 shrinks the
     * preview to 1 by 1 pixel, mode 2 fills the screen with it, and any other value places the PIP
     * box at the default corner.
     */
    private void setShowLocalView(int mode) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        sc.onSetScreenWidth(dm.widthPixels);
        sc.onSetScreenHeight(dm.heightPixels);
        screenW = dm.widthPixels;
        screenH = dm.heightPixels;

        mCurrentPointX = screenW - VC3_PIP_WIDTH;
        mCurrentPointY = screenH - VC3_PIP_HEIGHT - stepMargin;
        if (mode == 0) {
            RelativeLayout.LayoutParams layout_local_camera = (RelativeLayout.LayoutParams) m_surface_local_camera.getLayoutParams();
            layout_local_camera.leftMargin = mCurrentPointX;
            layout_local_camera.topMargin = mCurrentPointY;
            layout_local_camera.width = 1;
            layout_local_camera.height = 1;
            m_surface_local_camera.setLayoutParams(layout_local_camera);
            tv_self.setVisibility(View.GONE);
        } else if (mode == 2) {
            RelativeLayout.LayoutParams layout_local_camera = (RelativeLayout.LayoutParams) m_surface_local_camera.getLayoutParams();
            layout_local_camera.leftMargin = 0;
            layout_local_camera.topMargin = 0;
            layout_local_camera.width = screenW;
            layout_local_camera.height = screenH;
            m_surface_local_camera.setLayoutParams(layout_local_camera);
            tv_self.setVisibility(View.VISIBLE);
            tv_peer.setVisibility(View.GONE);
        } else {
            RelativeLayout.LayoutParams layout_local_camera = (RelativeLayout.LayoutParams) m_surface_local_camera.getLayoutParams();
            layout_local_camera.leftMargin = mCurrentPointX;
            layout_local_camera.topMargin = mCurrentPointY;
            layout_local_camera.width = VC3_PIP_WIDTH;
            layout_local_camera.height = VC3_PIP_HEIGHT;
            m_surface_local_camera.setLayoutParams(layout_local_camera);
            tv_self.setVisibility(View.VISIBLE);
            m_surface_local_camera.setZOrderMediaOverlay(true);

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogFile.i(TAG, "onConfigurationChanged()=" + newConfig.orientation + newConfig);
        // Only video talks re-lay out on a configuration change; audio talks keep their layout.
        if (nTalkType == 0) {
            updateOrientation();
        }
    }

    /**
     * Lock flag flipped by the lock button; in this class it only selects the icon.
     */
    private boolean m_bLockScape = false;
    private ImageButton mVideoLockBtn;
    private LinearLayout mLLRecordOperate;

    /**
     * Remote frame width and height, starting at landscape 1920 by 1080 and reordered by
     * updateOrientation.
     */
    int[] size = new int[]{1920, 1080};
    /**
     * Seconds shown so far, advanced once per tick and written to call history by finish.
     */
    int startTime = 0;
    /**
     * Key of the history record to update; 0 leaves history untouched.
     */
    long msgTime =0;

    /**
     * Refreshes the screen size and scales size to fit it, keeping its aspect ratio: on a 1080 by
     * 1920 screen, 1920 by 1080 gives ratios 0.5625 against 1.78, so the width is kept and dx =
     * 1080, dy = 607.
     */
    public void setOpenStreamState() {
        final DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        sc.onSetScreenWidth(dm.widthPixels);
        sc.onSetScreenHeight(dm.heightPixels);
        screenW = dm.widthPixels;
        screenH = dm.heightPixels;
        if (size != null) {
            float nRato, pRato;
            nRato = (float) screenW / (float) screenH;
            pRato = (float) size[0] / (float) size[1];

            int dx, dy;
            if (nRato > pRato) {
                float WH = (float) screenH / (float) size[1];
                dx = (int) (size[0] * WH);
                dy = screenH;
            } else {
                float WH = (float) screenW / (float) size[0];
                dx = screenW;
                dy = (int) (size[1] * WH);
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();                                                            // 设置回调接口
        // Registers the activity with sc each time it resumes; finish clears this with null.
        sc.onSetCallbackActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the self-reposting tick so no duration updates run after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void finish() {
        // The cleanup below also runs when onCreate ends early, before any view has been set up.
        super.finish();

        if (msgTime != 0) {
            // 更新记录信息.
            ICSMainDbHelper dbHelper = ICSMainDbHelper.getInstance();
            // Stores the tick count as the call duration on the record keyed by msgTime.
            dbHelper.updateHistoryCallDuration(msgTime, startTime);
        }

        sc.setCameraView(null);
        sc.onSetCallbackActivity(null);
        sc.setAudioMute(false);
        LogFile.i(TAG, "finish()");
        // Returns sc to idle status and clears the peer set in onCreate.
        sc.m_mode_term_self_status = PubUsingDef.MODE_TERM_STATUS.MODE_IDLE;
        sc.m_talk_peer_term = "";

    }

    @Override
    public void onBackPressed() {
        // Back is blocked, so the session ends only through the stop buttons or the events handled
        // above.
        Toast.makeText(this,"请点击菜单离开对讲！", Toast.LENGTH_LONG).show();
    }

    // 收到类型为 110 的消息时结束当前对讲
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusMessage event) {
        // Reuses the stop buttons' path so an EventBus stop gets the same teardown; talk type 0
        // uses the video stop button and any other value the audio one.
        if (event.getType() == 110) {
            if(nTalkType == 0)
                findViewById(R.id.btn_stopVideoTalk).performClick();
            else
                findViewById(R.id.btn_stopAudioTalk).performClick();
        }
    }
}
