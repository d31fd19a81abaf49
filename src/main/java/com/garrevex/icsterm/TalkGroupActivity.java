/*
 * Runs a group talk screen that invites every member passed in the intent (except this terminal)
 * into one of the cells of a split-screen SurfaceRelativeLayout. Talk control goes through the
 * shared swSystemConfigure instance; for video talks the local camera preview sits in a draggable
 * picture-in-picture window. Media events from onMyLogicEvent are queued on the main-thread
 * handler, which marks each cell as set up, rejected or closed. sendInviteCall runs on every
 * resume, so members added from TalkAddMemActivity are called on return. Stopping the talk, or an
 * EventBus message of type 110, stops every member and finishes; finish releases the views and
 * clears the shared talk lists.
 */
package com.garrevex.icsterm;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrevex.icsterm.def.EventBusMessage;
import com.garrevex.icsterm.def.EventMsg;
import com.garrevex.icsterm.def.PubUsingDef;
import com.garrevex.icsterm.middleware.swSystemConfigure;
import com.garrevex.icsterm.tools.layout.SurfaceLayoutItem;
import com.garrevex.icsterm.tools.layout.SurfaceRelativeLayout;
import com.garrevex.icsterm.tools.utils.LogFile;

import ics.termsdk.TermSDKDef;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registered as the click and touch listener for its own buttons and preview surfaces, so every
 * control routes through onClick and onTouch.
 */
public class TalkGroupActivity extends SwMyCallbackActivity implements View.OnClickListener, View.OnTouchListener {
    private SurfaceRelativeLayout mSurfaceGroup;
    private Button mSwitchCamera;
    public final static int FORCE_CLOSE_TALK = 103;
    private TermSDKDef.IUAController.ITermInfo nTermInfo;  //当前通话的对象
    /**
     * 0 selects the video branches and 1 the audio branches throughout; other values get neither.
     */
    private int nTalkType = 0; //通话模式  视频对讲 语音对讲
    private int nModeState = 0;// 通话状态 全屏界面 小屏界面
    private static final int TIMER_UPDATE_DURATION = 102;     //定时器
    /**
     * Singleton shared with the rest of the app; the calling list, mix-audio flag and camera index
     * read here live in it and outlive this activity.
     */
    private swSystemConfigure sc = swSystemConfigure.getInstance();
    /**
     * Set in initViews from the screen height: with a height of 1080, screen_width is 216, so
     * local_screen_min is 162 and local_screen_max is 216.
     */
    private int local_screen_min;
    private int local_screen_max;
    private int mOrientation = 1;
    private LinearLayout mLinearVideo;
    private LinearLayout mLinearAudio;
    private LinearLayout mFullLayout;
    private SurfaceView m_surface_local_camera;
    private SurfaceView m_surface_local_camera_net;
    /**
     * Remembers which surface was last handed to setCameraView, so onCreate can restart the camera
     * instead of rebinding the same view.
     */
    private SurfaceView m_surface_local_camera_save;
    private SurfaceRelativeLayout m_surfaceRelativeLayout;
    /**
     * Current size of the local preview window; drag clamping and setShowLocalView both read
     * these, so they must be set before either runs.
     */
    public int VC3_PIP_WIDTH;
    public int VC3_PIP_HEIGHT;
    private boolean m_bLockScape = false;
    private int mCurrentPointX;
    private int mCurrentPointY;
    private TextView btn_video_mix_audio;
    private TextView btn_audio_mix_audio;
    private LinearLayout ll_audio_control;
    private ImageButton mVideoTalkStop;
    private ImageButton mAudioMute;
    private ImageButton mAudioTalkStop;
    private ImageButton mAudioHandsFree;
    /**
     * Drag state: mStartX/mStartY are the in-view touch point at ACTION_DOWN, and isMove records
     * whether the gesture has become a drag.
     */
    private int mTouchStartX;
    private int mTouchStartY;
    private int mStartX;
    private int mStartY;
    private boolean isMove;
    private int screenW;
    private int screenH;
    // 本地窗口距离屏幕边界的距离
    int stepMargin = 150;
    int startTime = 0;
    private TextView tv_self;
    /**
     * Term id and cell index of the last tapped cell, read later by the re-invite runnable in
     * showPopUpMenu.
     */
    private String m_curSelectedId = "";
    private int m_selectedChannel = 0;

    /**
     * Created on the main thread, so every runnable posted here and every event queued by
     * onMyLogicEvent runs on the UI thread, in posting order.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // msg.what carries the thread id that onMyLogicEvent passes in, so only id 1 reaches
            // the media-event handling below.
            switch (msg.what) {
                case 1: {
                    EventMsg em = (EventMsg) msg.obj;
                    TermSDKDef.IMediaController.MediaEventInfo mediaInfo = (TermSDKDef.IMediaController.MediaEventInfo) em.info;
                    String nTermID = mediaInfo.msgFrom;

                    switch (em.eventCode) {
                        case 4097: {
                            // 只处理本次呼叫列表中的终端
                            if (!sc.m_talk_calling_list.contains(nTermID)) {
                                return false;
                            }
                            LogFile.e(TAG, "START_TALK_RESP msgFrom:" + mediaInfo.msgFrom + " mediaInfo.acceptResp:" + mediaInfo.acceptResp);
                            // An accepted response turns the cell to SetUP; a refusal marks it
                            // Reject, which later makes the cell offer the re-invite menu.
                            if (mediaInfo.acceptResp) {
                                mSurfaceGroup.updateChannelState(nTermID, SurfaceLayoutItem.ChannelState.SetUP);
                            } else {
                                mSurfaceGroup.updateChannelState(nTermID, SurfaceLayoutItem.ChannelState.Reject);
                            }
                            return true;
                        }
                        // The cancel and stop cases update the cell without checking the calling
                        // list, unlike the response case above.
                        case 4100: {
                            LogFile.e(TAG, "CANCEL_TALK_REQ msgFrom:" + mediaInfo.msgFrom);
                            mSurfaceGroup.updateChannelState(nTermID, SurfaceLayoutItem.ChannelState.Reject);
                            break;
                        }
                        case 4098: {
                            LogFile.e(TAG, "STOP_TALK_REQ msgFrom:" + mediaInfo.msgFrom);
                            mSurfaceGroup.updateChannelState(nTermID, SurfaceLayoutItem.ChannelState.Close);
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                }
                case TIMER_UPDATE_DURATION: {

                    break;
                }

                default: {
                    break;
                }
            }
            // Reached by every path except a handled response, so those messages report as not
            // consumed.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_talk);
        // The ArrayList from the extras becomes the shared calling list itself, and finish later
        // clears that same list.
        Bundle bundle = getIntent().getExtras();
        sc.m_talk_calling_list = bundle.getStringArrayList("members");
        // Removing this terminal's own id keeps the activity from calling itself; if nobody is
        // left, finish runs its cleanup and setup stops here.
        sc.m_talk_calling_list.remove(sc.getTermIdSelf());
        if (sc.m_talk_calling_list.size() <= 0) {
            this.finish();
            return;
        }
        // Read before initViews, because initViews picks the video or audio controls from this
        // value.
        nTalkType = bundle.getInt("nTalkType", 0);
        LogFile.i(TAG, " members:" + sc.m_talk_calling_list.toString() + " nTalkType:" + nTalkType);

        initViews();
        initData();
        LogFile.i(TAG, "onCreate()");
        sc.m_mode_term_self_status = PubUsingDef.MODE_TERM_STATUS.MODE_P2P_TALK;

        // size keeps the landscape screen dimensions, and the preview height shrinks to
        // local_screen_min. Example: local_screen_min 162 with a 1280x720 configured video gives a
        // width of 1280*162/720 = 288.
        if (nTalkType == 0) {
            size[0] = Math.max(this.screenW, this.screenH);
            size[1] = Math.min(this.screenW, this.screenH);
            VC3_PIP_HEIGHT = local_screen_min;
            VC3_PIP_WIDTH = sc.cfg_sw_video_width * VC3_PIP_HEIGHT / sc.cfg_sw_video_height;

            tv_self.setText(sc.cfg_userset_UserName);
            // initViews has already stored m_surface_local_camera for video talks, so on a normal
            // start this comparison finds the same view and restarts the camera.
            if (m_surface_local_camera_save != m_surface_local_camera) {
                sc.setCameraViewForceNULL();
                sc.setCameraView(m_surface_local_camera);
                m_surface_local_camera_save = m_surface_local_camera;
            } else {
                sc.restartCamera();
            }
            // State 1 places the preview in the lower-right corner using the preview size just
            // recomputed.
            setShowLocalView(1);
            setOpenStreamState();
        }

        // Sized once here so the cell layout exists before the click listener and display views
        // are bound.
        updateChannelCount();
        mSurfaceGroup.setOnItemClickListener(new SurfaceRelativeLayout.OnItemClickListener() {
            @Override
            public void onItemClick(View item, int which) {
                // The selection is stored even for empty cells; only a cell with a term id that is
                // not already SetUP opens the member menu.
                m_selectedChannel = which;
                m_curSelectedId = mSurfaceGroup.m_surface_layoutArr[m_selectedChannel].term_id;
                if (!TextUtils.isEmpty(m_curSelectedId)) {
                    if (mSurfaceGroup.m_surface_layoutArr[m_selectedChannel].state != SurfaceLayoutItem.ChannelState.SetUP) {
                        showPopUpMenu(mSurfaceGroup.m_surface_layoutArr[m_selectedChannel].tv_title);
                    }
                }

                // Every cell tap also toggles the control bars.
                autoHideMenu();
            }
        });

        // The display views must be registered before sendInviteCall hands individual cell
        // surfaces to startTalkVideo.
        sc.setDisplayView(mSurfaceGroup.m_surface_main_viewArr);
        // onResume posts a second invite pass right after this one; that pass finds every member
        // already in a cell and skips them.
        sendInviteCall();

        mSurfaceGroup.setTalkType(nTalkType);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs on every restart while unregistering happens only in onDestroy, so the
        // check avoids registering twice.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void initViews() {
        mSurfaceGroup = (SurfaceRelativeLayout) findViewById(R.id.rl_surface_group);
        mFullLayout = (LinearLayout) findViewById(R.id.ll_video_operate);

        m_surface_local_camera = (SurfaceView) findViewById(R.id.local_camera_view);
        // Both local surfaces are placed over the cell surfaces as media overlays so the preview
        // stays on top of remote video.
        m_surface_local_camera.setZOrderMediaOverlay(true);
        m_surface_local_camera_net = (SurfaceView) findViewById(R.id.local_camera_net_view);
        m_surface_local_camera_net.setZOrderMediaOverlay(true);

        tv_self = (TextView) findViewById(R.id.tv_self);
        tv_self.setText(sc.cfg_userset_UserName);
        tv_self.setVisibility(View.GONE);

        mLinearAudio = (LinearLayout) findViewById(R.id.ll_audioOperate);
        mLinearVideo = (LinearLayout) findViewById(R.id.ll_videoOperate);
        ll_audio_control = (LinearLayout) findViewById(R.id.ll_audio_control);

        btn_video_mix_audio = (TextView) findViewById(R.id.btn_video_mix_audio);
        btn_audio_mix_audio = (TextView) findViewById(R.id.btn_audio_mix_audio);

        findViewById(R.id.btn_switch_camera).setOnClickListener(this);
        btn_video_mix_audio.setOnClickListener(this);
        btn_audio_mix_audio.setOnClickListener(this);
        findViewById(R.id.btn_audio_mix_audio).setOnClickListener(this);
        findViewById(R.id.btn_audioMute).setOnClickListener(this);
        findViewById(R.id.btn_audioHandsFree).setOnClickListener(this);

        mVideoTalkStop = (ImageButton) findViewById(R.id.btn_stopVideoTalk);
        mVideoTalkStop.setOnClickListener(this);

        mAudioMute = (ImageButton) findViewById(R.id.btn_audioMute);
        mAudioMute.setOnClickListener(this);
        mAudioTalkStop = (ImageButton) findViewById(R.id.btn_stopAudioTalk);
        mAudioTalkStop.setOnClickListener(this);
        mAudioHandsFree = (ImageButton) findViewById(R.id.btn_audioHandsFree);
        mAudioHandsFree.setOnClickListener(this);
        //获取屏幕信息
        DisplayMetrics dm = new DisplayMetrics();
        // The screen size is pushed into the shared config first, because the preview size below
        // is derived from the height read back from it.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        sc.onSetScreenWidth(dm.widthPixels);
        sc.onSetScreenHeight(dm.heightPixels);
        screenW = dm.widthPixels;
        screenH = dm.heightPixels;

        mOrientation = this.getResources().getConfiguration().orientation;
        int screen_width = sc.onGetScreenHeight() / 5;
        local_screen_min = screen_width * 3 / 4;
        // Overrides the default of 150: with a height of 1080 the window keeps 108 pixels from the
        // bottom edge.
        this.stepMargin = sc.onGetScreenHeight() / 10;
        VC3_PIP_HEIGHT = screen_width;
        VC3_PIP_WIDTH = local_screen_min;
        local_screen_max = screen_width;
        // Starting corner: for a 1920x1080 screen and a 162-pixel-wide window, x is 1758 and y is
        // 1080-216-108 = 756.
        mCurrentPointX = screenW - VC3_PIP_WIDTH;
        mCurrentPointY = screenH - VC3_PIP_HEIGHT - stepMargin;
        WindowManager wm = this.getWindowManager();
        // The group layout gets the raw display size to lay out its cells.
        mSurfaceGroup.vw = wm.getDefaultDisplay().getWidth();
        mSurfaceGroup.vh = wm.getDefaultDisplay().getHeight();

        // Only video talks bind the camera and network-capture views and make them draggable;
        // audio talks show just the audio bar.
        if (nTalkType == 0) {
            mLinearAudio.setVisibility(View.GONE);
            mLinearVideo.setVisibility(View.VISIBLE);
            sc.setCameraView(m_surface_local_camera);
            sc.setNetCapView(m_surface_local_camera_net);
            m_surface_local_camera_save = m_surface_local_camera;
            setShowLocalView(1);
            setOpenStreamState();
            m_surface_local_camera.setOnTouchListener(this);
            m_surface_local_camera.setOnClickListener(this);
            m_surface_local_camera_net.setOnTouchListener(this);
            m_surface_local_camera_net.setOnClickListener(this);
        } else if (nTalkType == 1) {
            mLinearAudio.setVisibility(View.VISIBLE);
            mLinearVideo.setVisibility(View.GONE);
        }
        // The hands-free icon mirrors the state kept in the shared config, which may be left over
        // from an earlier talk.
        if (sc.getAudioHandsFree()) {
            findViewById(R.id.btn_audioHandsFree).setBackgroundResource(R.drawable.handsfree_o);
        } else {
            findViewById(R.id.btn_audioHandsFree).setBackgroundResource(R.drawable.handsfree_c);
        }
        // Mixing is switched on for every talk; finish switches it off again.
        if (!sc.bMixAudio) {
            sc.mixAudio(1);
        }
        // Only the visible bar's button gets the icon, since the other bar is hidden for this talk
        // type.
        TextView btn_mix_audio = nTalkType == 0 ? btn_video_mix_audio : btn_audio_mix_audio;
        if (sc.bMixAudio) {
            Drawable top = getResources().getDrawable(R.drawable.mixaudio_o);
            btn_mix_audio.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
        } else {
            Drawable top = getResources().getDrawable(R.drawable.mixaudio_c);
            btn_mix_audio.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
        }
    }

    private void initData() {
        handler.sendEmptyMessageDelayed(TIMER_UPDATE_DURATION, 1000);
    }

    /**
     * The popup is anchored to the tapped cell's title view.
     */
    private void showPopUpMenu(View view) {
        PopupMenu popupMenu = new PopupMenu(this, view);
        popupMenu.getMenuInflater().inflate(R.menu.menu_talk_mem_set, popupMenu.getMenu());
        popupMenu.show();

        //注意这里是使用的 setOnMenuItemClickListener ，而不是 setOnDismissListener
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_mem_reinvite:
                        // The selection is read when the runnable runs, not when the item is
                        // tapped, so a later cell tap would change the target.
                        handler.post(new Runnable() {
                            public void run() {
                                String termId = m_curSelectedId;
                                int iSel = m_selectedChannel;
                                // A -1 index or an empty id means no valid cell, and only a toast
                                // is shown.
                                if (iSel <= -1 || m_curSelectedId.isEmpty()) {
                                    Toast.makeText(TalkGroupActivity.this, "参数有误！", Toast.LENGTH_LONG).show();
                                } else {
                                    if (nTalkType == 1) {
                                        sc.startTalkAudio(termId);
                                    } else if (nTalkType == 0) {
                                        sc.startTalkVideo(termId, mSurfaceGroup.m_surface_layoutArr[iSel].surface_view);
                                    }
                                    // The cell goes back to Calling until the next response from
                                    // that member arrives.
                                    mSurfaceGroup.startTalkState(iSel, termId, termId, SurfaceLayoutItem.ChannelState.Calling);
                                }
                            }
                        });
                        break;
                    case R.id.menu_add_temp_mem: // the picked members join sc.m_talk_calling_list
                        // When that activity returns, onResume runs sendInviteCall, which calls
                        // only the members that have no cell yet.
                        startActivity(new Intent(TalkGroupActivity.this, TalkAddMemActivity.class));
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Toggles the shared hands-free flag, then reads it back so the icon shows the stored
            // state rather than the expected one.
            case R.id.btn_audioHandsFree: {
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
            }
            case R.id.btn_video_mix_audio:
            case R.id.btn_audio_mix_audio: {
                // Both mix buttons share this case; the icon goes on whichever one was pressed.
                TextView btn_mix_audio = v.getId() == R.id.btn_video_mix_audio ? btn_video_mix_audio : btn_audio_mix_audio;
                if (sc.bMixAudio) {
                    sc.mixAudio(0);
                } else {
                    sc.mixAudio(1);
                }
                if (sc.bMixAudio) {
                    Drawable top = getResources().getDrawable(R.drawable.mixaudio_o);
                    btn_mix_audio.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
                } else {
                    Drawable top = getResources().getDrawable(R.drawable.mixaudio_c);
                    btn_mix_audio.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
                }
                break;
            }
            // The icon mute_o means muted and mute_c means not muted.
            case R.id.btn_audioMute: {
                if (sc.getAudioMute()) {
                    sc.setAudioMute(false);
                    findViewById(R.id.btn_audioMute).setBackgroundResource(R.drawable.mute_c);
                } else {
                    sc.setAudioMute(true);
                    findViewById(R.id.btn_audioMute).setBackgroundResource(R.drawable.mute_o);
                }
                break;
            }
            case R.id.btn_stopVideoTalk: {
                // Unmuting before stopping leaves the next talk starting unmuted.
                sc.setAudioMute(false);
                sendStopCall();
                break;
            }
            case R.id.btn_stopAudioTalk: {
                sc.setAudioMute(false);
                sendStopCall();
                break;
            }
            // After switching, setShowLocalView(1) re-picks which preview surface is visible,
            // because index 2 uses the network-capture view.
            case R.id.btn_switch_camera: {
                sc.switchCamera();
                sc.setVideoQuality();
                setShowLocalView(1);
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * 触屏事件监听器
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the local camera view can be dragged; touches on the network-capture view fall
        // through unconsumed.
        if (v.getId() == R.id.local_camera_view) {
            final int action = event.getAction();
            int touch_x = (int) event.getX();
            int touch_y = (int) event.getY();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // Each new gesture starts as a tap; it becomes a drag only after moving at
                    // least 5 pixels on one axis.
                    isMove = false;

                    mTouchStartX = (int) event.getRawX();
                    mTouchStartY = (int) event.getRawY();
                    mStartX = touch_x;
                    mStartY = touch_y;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // 获得坐标
                    int mTouchCurrentX = (int) event.getRawX();
                    int mTouchCurrentY = (int) event.getRawY();
                    mTouchStartX = mTouchCurrentX;
                    mTouchStartY = mTouchCurrentY;
                    // 移动了多少，如果变化太小，则不移动了。
                    float mmoveX = touch_x - this.mStartX;
                    float mmoveY = touch_y - this.mStartY;
                    // 移动距离太小了，不处理
                    if ((Math.abs(mmoveX) < 5.f && Math.abs(mmoveY) < 5.f)) {
                        break;
                    }
                    // Once set, every later event in this gesture returns true, which stops the
                    // click listener from firing on release.
                    isMove = true;

                    {
                        // 移动计算层的新位置
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)
                                m_surface_local_camera.getLayoutParams();
                        lp.leftMargin += mmoveX;
                        lp.topMargin += mmoveY;
                        // Clamping keeps the whole window on screen and above the bottom margin:
                        // with screenW 1920 and width 162, leftMargin is capped at 1758.
                        if (lp.leftMargin < 0)
                            lp.leftMargin = 0;
                        if (lp.topMargin < 0)
                            lp.topMargin = 0;
                        if (lp.leftMargin + VC3_PIP_WIDTH > screenW) {
                            lp.leftMargin = screenW - VC3_PIP_WIDTH;
                        }
                        if (lp.topMargin + VC3_PIP_HEIGHT > (screenH - stepMargin)) {
                            lp.topMargin = (screenH - VC3_PIP_HEIGHT - stepMargin);
                        }
                        lp.width = VC3_PIP_WIDTH;
                        lp.height = VC3_PIP_HEIGHT;

                        m_surface_local_camera.setLayoutParams(lp);
                    }

                    break;

                case MotionEvent.ACTION_UP:
                    break;

                case MotionEvent.ACTION_CANCEL:
                    break;
            }
            // Returns true only while dragging, so a plain tap still reaches the view's click
            // handling.
            return isMove;
        }
        return false;
    }

    /**
     * 抬起手指时切换菜单的显示与隐藏
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Masking the action separates pointer events from the action code, so only a full
        // ACTION_UP toggles the menu.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_POINTER_DOWN:     //多点触屏
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                autoHideMenu();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Toggles on the shared control bar's visibility and shows or hides the bar for the current
     * talk type with it.
     */
    private void autoHideMenu() {
        if (ll_audio_control.getVisibility() == View.VISIBLE) {
            ll_audio_control.setVisibility(View.GONE);
            if (nTalkType == 0) {
                mLinearVideo.setVisibility(View.GONE);
            } else {
                mLinearAudio.setVisibility(View.GONE);
            }
        } else {
            ll_audio_control.setVisibility(View.VISIBLE);
            if (nTalkType == 0) {
                mLinearVideo.setVisibility(View.VISIBLE);
            } else {
                mLinearAudio.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onMyLogicEvent(int m_nMainEventThreadID, int nEventCode, Object info) {
        EventMsg em = new EventMsg(nEventCode, info);
        Message msg = handler.obtainMessage(m_nMainEventThreadID, em);
        handler.sendMessage(msg);
    }

    /**
     * Source video size used by setOpenStreamState; onCreate overwrites it with the landscape
     * screen size for video talks.
     */
    int[] size = {1920, 1080};

    /**
     * State 0 shrinks the camera view to 1x1 in the corner, 2 fills the screen with it, and any
     * other value shows the picture-in-picture window.
     */
    private void setShowLocalView(int state) {
        //获取屏幕信息
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        sc.onSetScreenWidth(dm.widthPixels);
        sc.onSetScreenHeight(dm.heightPixels);
        screenW = dm.widthPixels;
        screenH = dm.heightPixels;
        // Recomputed on each call so the corner follows a screen that has rotated or resized since
        // the last call.
        mCurrentPointX = screenW - VC3_PIP_WIDTH;
        mCurrentPointY = screenH - VC3_PIP_HEIGHT - stepMargin;
        if (state == 0) {
            // 移动计算层的新位置
            RelativeLayout.LayoutParams lpCamere = (RelativeLayout.LayoutParams)
                    m_surface_local_camera.getLayoutParams();
            lpCamere.leftMargin = mCurrentPointX;
            lpCamere.topMargin = mCurrentPointY;
            lpCamere.width = 1;
            lpCamere.height = 1;
            m_surface_local_camera.setLayoutParams(lpCamere);
            tv_self.setVisibility(View.GONE);
        } else if (state == 2) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)
                    m_surface_local_camera.getLayoutParams();
            lp.leftMargin = 0;
            lp.topMargin = 0;
            lp.width = screenW;
            lp.height = screenH;
            m_surface_local_camera.setLayoutParams(lp);

            tv_self.setVisibility(View.VISIBLE);
            return;
        } else {
            tv_self.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams lpCamere;
            RelativeLayout.LayoutParams lpNetCap;
            // Camera index 2 shows the network-capture surface at window size and shrinks the
            // local camera to 1x1; other indexes do the reverse.
            if (sc.mCurCameraIndex == 2) {
                lpCamere = (RelativeLayout.LayoutParams)
                        m_surface_local_camera.getLayoutParams();
                lpCamere.leftMargin = mCurrentPointX;
                lpCamere.topMargin = mCurrentPointY;
                lpCamere.width = 1;
                lpCamere.height = 1;
                m_surface_local_camera.setLayoutParams(lpCamere);
                lpNetCap = (RelativeLayout.LayoutParams)
                        m_surface_local_camera_net.getLayoutParams();
                lpNetCap.leftMargin = mCurrentPointX;
                lpNetCap.topMargin = mCurrentPointY;
                lpNetCap.width = VC3_PIP_WIDTH;
                lpNetCap.height = VC3_PIP_HEIGHT;
                m_surface_local_camera_net.setLayoutParams(lpNetCap);
                m_surface_local_camera_net.setZOrderMediaOverlay(true);
                return;
            }

            lpCamere = (RelativeLayout.LayoutParams)
                    m_surface_local_camera.getLayoutParams();
            lpCamere.leftMargin = mCurrentPointX;
            lpCamere.topMargin = mCurrentPointY;
            lpCamere.width = VC3_PIP_WIDTH;
            lpCamere.height = VC3_PIP_HEIGHT;
            m_surface_local_camera.setLayoutParams(lpCamere);
            m_surface_local_camera.setZOrderMediaOverlay(true);
            lpNetCap = (RelativeLayout.LayoutParams)
                    m_surface_local_camera_net.getLayoutParams();
            lpNetCap.leftMargin = mCurrentPointX;
            lpNetCap.topMargin = mCurrentPointY;
            lpNetCap.width = 1;
            lpNetCap.height = 1;
            m_surface_local_camera_net.setLayoutParams(lpNetCap);
        }
    }

    public void setOpenStreamState() {

        //获取屏幕信息
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        sc.onSetScreenWidth(dm.widthPixels);
        sc.onSetScreenHeight(dm.heightPixels);
        screenW = dm.widthPixels;
        screenH = dm.heightPixels;

        // Fits the source into the screen by aspect ratio: a 2340x1080 screen (about 2.17) against
        // 1920x1080 (about 1.78) takes the first branch, scaling by height to 1920x1080.
        if (size != null) {
            float nRato = (float) screenW / (float) screenH;//当前屏幕的分辨率
            float pRato = (float) size[0] / (float) size[1];//发送源
            if (nRato > pRato) {
                //屏幕分辨率大于视频源分辨率
                //计算出高度比例
                float WH = (float) screenH / (float) size[1];
                int scaleW = (int) (size[0] * WH);
                int scaleH = screenH;
            } else {
                //视频分辨率高
                //计算出宽度比例
                float WH = (float) screenW / (float) size[0];
                int scaleW = screenW;
                int scaleH = (int) (size[1] * WH);
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering on each resume re-points the talk callbacks to this activity after another
        // activity has replaced it.
        sc.onSetCallbackActivity(this);
        sendInviteCall();   // members added in TalkAddMemActivity
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued events and runnables so none run against a destroyed activity.
        this.handler.removeCallbacksAndMessages(null);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


    /**
     * Cleanup lives in finish, so each exit path, including the early return in onCreate, releases
     * the views and resets the shared talk state.
     */
    @Override
    public void finish() {
        super.finish();
        if (sc.bMixAudio) {
            sc.mixAudio(0);
        }
        sc.setDisplayView(null);
        sc.setCameraView(null);
        sc.setNetCapView(null);
        sc.onSetCallbackActivity(null);
        sc.setAudioMute(false);
        LogFile.i(TAG, "finish()");
        sc.m_mode_term_self_status = PubUsingDef.MODE_TERM_STATUS.MODE_IDLE;
        sc.m_talk_peer_term = "";
        sc.m_talk_peer_list.clear();
        // Clears the list received from the intent, which is also the shared calling list.
        sc.m_talk_calling_list.clear();
    }

    @Override
    public void onBackPressed() {
        // Back only pops fragments; otherwise a toast tells the user to leave from the menu, so
        // the talk ends through the stop buttons.
        int num = getSupportFragmentManager().getBackStackEntryCount();
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
        } else {
            Toast.makeText(this, "请点击菜单离开对讲！", Toast.LENGTH_LONG).show();
        }
    }

    /** Lays the cells out for the members of the calling list (again when members were added). */
    private void updateChannelCount() {
        // Picks the smallest grid that holds every member, for example 5 members give 6 cells;
        // above 16 the previous count is kept.
        int nCount = sc.m_talk_calling_list.size();
        if (nCount <= 1) {
            mSurfaceGroup.m_nScreenChannelCount = 1;
        } else if (nCount <= 2) {
            mSurfaceGroup.m_nScreenChannelCount = 2;
        } else if (nCount <= 3) {
            mSurfaceGroup.m_nScreenChannelCount = 3;
        } else if (nCount <= 4) {
            mSurfaceGroup.m_nScreenChannelCount = 4;
        } else if (nCount <= 6) {
            mSurfaceGroup.m_nScreenChannelCount = 6;
        } else if (nCount <= 8) {
            mSurfaceGroup.m_nScreenChannelCount = 8;
        } else if (nCount <= 9) {
            mSurfaceGroup.m_nScreenChannelCount = 9;
        } else if (nCount <= 16) {
            mSurfaceGroup.m_nScreenChannelCount = 16;
        }

        // The layout is rebuilt on every call, including each invite pass.
        mSurfaceGroup.updateSpliteChannelLayout();
    }

    private void sendInviteCall() {
        // Posted so the invite runs after onCreate or onResume returns, with the cell layout
        // already updated.
        handler.post(new Runnable() {
            public void run() {
                updateChannelCount();
                for (String itemTermId : sc.m_talk_calling_list) {
                    // A member with a cell was invited already; members added since get one now.
                    if (mSurfaceGroup.getDispChannel(itemTermId) > -1) continue;
                    int iSel = mSurfaceGroup.getAvailableChannel();
                    // With no free cell the whole loop stops, leaving the remaining members
                    // uninvited.
                    if (iSel <= -1) {
                        Toast.makeText(TalkGroupActivity.this, "没有可用的分屏！", Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (nTalkType == 1) {
                        sc.startTalkAudio(itemTermId);
                    } else if (nTalkType == 0) {
                        sc.startTalkVideo(itemTermId, mSurfaceGroup.m_surface_layoutArr[iSel].surface_view);
                    }
                    mSurfaceGroup.startTalkState(iSel, itemTermId, itemTermId, SurfaceLayoutItem.ChannelState.Calling);
                }
            }
        });
    }

    private void sendStopCall() {
        handler.post(new Runnable() {
            public void run() {
                // Every member in the calling list is stopped before finish clears that list,
                // since both happen in the same runnable.
                if (nTalkType == 1) {
                    for (String itemTermId : sc.m_talk_calling_list) {
                        sc.stopTalkAudio(itemTermId);
                    }
                } else if (nTalkType == 0) {
                    for (String itemTermId : sc.m_talk_calling_list) {
                        sc.stopTalkVideo(itemTermId);
                    }
                }
                TalkGroupActivity.this.finish();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusMessage event) {
        // Type 110 goes through the stop button of the current talk type, taking the same unmute,
        // stop and finish path as a user tap.
        if (event.getType() == 110) {
            if (this.nTalkType == 0) {
                findViewById(R.id.btn_stopVideoTalk).performClick();
            } else {
                findViewById(R.id.btn_stopAudioTalk).performClick();
            }
        }
    }
}
