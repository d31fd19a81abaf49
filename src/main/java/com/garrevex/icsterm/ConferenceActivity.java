/*
 * Runs the conference screen for the conference whose ID arrives in the launching intent. It
 * checks the extras, then builds a video layout (main picture plus a draggable local-camera inset)
 * or an audio layout depending on nTalkType. The actual conference work is delegated to the shared
 * swSystemConfigure instance sc, including which surfaces it draws into. SDK events come in
 * through onMyLogicEvent and are posted to a main-thread Handler, which refreshes the member list,
 * closes the screen when this conference is left, and ticks a one-second duration counter.
 * EventBus messages drive minimising to a floating window, restoring and remote exit. Rotation and
 * the floating window both re-route sc's surfaces, and finish returns sc to idle.
 */
package com.garrevex.icsterm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.garrevex.icsterm.def.EventBusMessage;
import com.garrevex.icsterm.def.EventMsg;
import com.garrevex.icsterm.def.PubUsingDef;
import com.garrevex.icsterm.middleware.swSystemConfigure;
import com.garrevex.icsterm.tools.floatwindow.FloatingWindow;
import com.garrevex.icsterm.tools.utils.LogFile;
import com.garrevex.icsterm.tools.utils.ScreenRotateUtils;
import com.garrevex.icsterm.tools.utils.TimeUtils;

import ics.termsdk.TermSDKDef;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the click and touch listeners itself, so one onClick switch keyed by view id serves
 * every registered button, and onTouch serves the local preview. It is registered as sc's callback
 * activity on each onResume, and finish clears that registration.
 */
@SuppressLint("NewApi")
public class ConferenceActivity extends SwMyCallbackActivity implements View.OnClickListener,View.OnTouchListener
{
    /**
     * Dispatch states passed to switchZhihuiMode. That method reacts to IDLE and the three
     * member-side values; it only stores the chairman-side values and changes nothing on screen
     * for them.
     */
    public enum DISPATCH_CHAIRMAN_COMMAND_MODE
    {
        DISPATCH_CHAIRMAN_COMMAND_IDLE , //主席在空闲模式，成员可以发言
        DISPATCH_CHAIRMAN_COMMAND_TONGBO_CHAIRMAN , //主席在通播模式
        DISPATCH_CHAIRMAN_COMMAND_ZHUANXIANG_CHAIRMAN , //主席在专项模式
        DISPATCH_CHAIRMAN_COMMAND_FENGE_CHAIRMAN , //主席在分割模式
        DISPATCH_CHAIRMAN_COMMAND_TONGBO_MEMBER , //成员看到主席的通播状态
        DISPATCH_CHAIRMAN_COMMAND_ZHUANXIANG_MEMBER , //成员看到主席的专项模式
        DISPATCH_CHAIRMAN_COMMAND_FENGE_MEMBER , //成员看到主席的分割模式
    }

    /**
     * Non-null only while the screen is minimised into the floating window; leaveFloatWindowMode
     * and finish dismiss it and reset it to null.
     */
    private FloatingWindow mFloatingWindow;
    // 悬浮窗申请
    private static final int REQUEST_OVERLAY_CODE = 1;

    /**
     * Request code for the screen-capture consent launched by requestRecording; onActivityResult
     * uses it to tell that result apart from the overlay-permission result.
     */
    private static final int REQUEST_RECORD_CODE = 2;

    /**
     * Created in onCreate on the UI thread. It handles SDK events (what 1), the delayed close
     * (EXIT_MSG_DELAY_END) and the duration tick (TIMER_UPDATE_DURATION). onDestroy drops
     * everything still pending.
     */
    private Handler handler;

    private Chronometer mTvRecordOperate; // 录制时长
    private LinearLayout mllbtnOperate;
    private LinearLayout mAudioLayout;
    private LinearLayout mVideoLayout;
    private LinearLayout mLinearAudio;
    private LinearLayout mLinearVideo;
    /**
     * Current size of the local-camera inset. It is recomputed by initViews and updateOrientation,
     * and onTouch and setShowLocalView use it to place and clamp the inset.
     */
    public int VC3_PIP_WIDTH;
    public int VC3_PIP_HEIGHT;
    private int screenW,screenH;
    private Button mSwitchCamera;
    private RelativeLayout mFullMain;
    private LinearLayout mFullLayout;
    private RelativeLayout mDefBackground;
    private ImageButton mEnterFullscreen;
    private ImageButton btn_back_to_conf, btn_split_screen1, btn_split_screen4, btn_split_screen9;
    private LinearLayout ll_split_screen, ll_confInfo, ll_confInfoEx;
    private TextView tv_conf_title_name,tv_conf_ID,tv_confDuration,video_conf_title,video_conf_duration;
    private TextView tv_zhihui_info;//指挥模式
    private TextView tv_self;
    private TextView tv_peer;
    /**
     * local_screen_max is one fifth of the screen height and local_screen_min three quarters of
     * that; on a 1920-pixel-high screen that gives 384 and 288.
     */
    private int local_screen_max,local_screen_min;
    /**
     * Gap kept free below the inset. initViews overwrites the 200 default with a tenth of the
     * screen height, for example 192 on a 1920-pixel screen.
     */
    int stepMargin = 200;
    private LinearLayout mLLRecordOperate;

    private ImageButton mVideoMute, mVideoTalkStop;
    private Button mAudioMute,  mAudioTalkStop;
    private Button mAudioHandsFree;
    private swSystemConfigure sc = swSystemConfigure.getInstance();
    /**
     * The value 8 takes the chairman path, as the comments in initViews and onClick mark. It keeps
     * the split-screen controls visible and makes the exit button stop the whole conference
     * instead of leaving it.
     */
    private int nModeState = 0;
    private String 	 nConfID;
    private int      nConfType;
    private int 	 nTalkType;
    /**
     * True only when nTalkType is 0, set in initViews. It decides which text view the duration
     * tick writes to and which title initData fills.
     */
    boolean  bVideoConfMode = false;
    private boolean  isCreator=false;
    private boolean isTempConf = false;
    private int mOrientation = 1;

    private boolean m_bLandscape = false;//是否在横屏

    private SurfaceHolder sfhOpposite1, sfhLocal,sfhLocalUSB;
    TermSDKDef.IConfController.IConfInstance iConfInsatnce;
    /**
     * Drag state for onTouch: isMove records whether the current gesture has moved the inset, and
     * mStartX/mStartY hold the grab point inside the view.
     */
    private boolean isMove;
    private int mStartX;
    private int mStartY;
    private String conf_title_name;
    private String loginNodeID;
    /**
     * Remembers which surface currently carries the camera. updateOrientation compares against it
     * so surfaces are rebound only when the assignment actually changes; otherwise it merely
     * restarts the camera.
     */
    private SurfaceView m_surface_main_view,m_surface_local_camera,m_surface_local_camera_save;
    /**
     * Seconds counter for the duration display. It starts at 0 when the screen is created and goes
     * up by one per tick.
     */
    int startTime = 0;

    private static final int EXIT_MSG_DELAY_PRE = 100;
    /**
     * Handled by finishing the activity; the leave branch posts it 200 ms after showing its toast.
     */
    private static final int EXIT_MSG_DELAY_END = 101;
    /**
     * Self-reposting once a second from initData on, until onDestroy removes pending messages.
     */
    private static final int TIMER_UPDATE_DURATION = 102;

    /**
     * Created by the member button; the handler refreshes it only while it exists and is not being
     * removed.
     */
    private ConfMemFragment nConfMemFragment=null;

    /**
     * Default inset position at the bottom-right: x = screenW − inset width, y = screenH − inset
     * height − stepMargin. Example: 1080×1920 with a 288×384 inset and a 192 gap gives (792,
     * 1344).
     */
    private int mCurrentPointX,mCurrentPointY;// 当前图像的位置点
    private int mTouchStartX, mTouchStartY;

    private Button msHandup;
    private Button msExitConference;

    //指挥调度
    DISPATCH_CHAIRMAN_COMMAND_MODE m_chairmanCommandMode = DISPATCH_CHAIRMAN_COMMAND_MODE.DISPATCH_CHAIRMAN_COMMAND_IDLE;

    @SuppressLint("RestrictedApi")
    @Override
    protected void onCreate( Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conference);

        // Returning false from the callback also lets Handler.handleMessage run, which does
        // nothing here.
        handler = new Handler( new Handler.Callback() {
            @Override
            public boolean handleMessage(@NonNull Message msg) {

                // Messages built by onMyLogicEvent carry the SDK's nType as what; only nType 1 is
                // acted on, and other values fall through the chain unless they equal one of the
                // local codes.
                if(msg.what == 1){
                    EventMsg em = (EventMsg)msg.obj;
                    switch( em.eventCode ){
                        // These four event codes all just refresh the member list.
                        case 8194:
                        case 8195:
                        case 8200:
                        case 12293:
                        {
                            //刷新成员列表
                            if(nConfMemFragment!=null&&!nConfMemFragment.isRemoving()){
                                nConfMemFragment.updateList();
                            }
                            break;
                        }
                        case 8197:
                        {
                            TermSDKDef.IConfController.ConfEventInfo confInfo = (TermSDKDef.IConfController.ConfEventInfo)em.info;
                            confInfo.conf.getConfInfo().getID();
                            break;
                        }
                        case 8198:
                        {
                            LogFile.i(TAG,"TermSDKDef.IConfController.ConfEventCode.LEAVE");
                            TermSDKDef.IConfController.ConfEventInfo confInfo = (TermSDKDef.IConfController.ConfEventInfo)em.info;
                            // Events for any other conference are ignored by this comparison, so
                            // only leaving this screen's own conference closes it.
                            String confID = confInfo.conf.getConfInfo().getID();
                            if(confID.equals(nConfID))
                            {
                                // Skipped once the activity is already finishing, for example
                                // after the exit button has called finish itself.
                                if(!isFinishing()){
                                    //取消会议对界面的绑定
                                    sc.setMainView(null);
                                    Toast.makeText(ConferenceActivity.this, "已离开会议！", Toast.LENGTH_LONG).show();
                                    handler.sendEmptyMessageDelayed(EXIT_MSG_DELAY_END, 200);
                                }
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }else if(msg.what == EXIT_MSG_DELAY_PRE){

                }else if(msg.what == EXIT_MSG_DELAY_END){
                    // 离开会议后关闭界面
                    finish();
                }else if(msg.what == TIMER_UPDATE_DURATION){
                    // Formats the current count and then increments it, so the first tick about
                    // one second in shows the value for 0 and the third shows the value for 2.
                    String time = TimeUtils.secToTime(startTime++);
                    if(bVideoConfMode){
                        video_conf_duration.setText(""+time);
                    }else{
                        tv_confDuration.setText("持续时长:"+time);
                    }
                    // Reposting from inside the tick makes this a one-second loop; the loop ends
                    // only when onDestroy clears the handler.
                    handler.sendEmptyMessageDelayed(TIMER_UPDATE_DURATION, 1000);
                }
                return false;
            }
        });

        //获取参数
        Bundle bundle = this.getIntent().getExtras();
        // A missing conference ID, missing type or unknown conference ends the screen before any
        // view is set up. The overridden finish still runs its sc cleanup in these cases.
        nConfID 		= bundle.getString( "nConfID", null );
        if( nConfID==null )
        {
            finish();
            return;
        }
        nConfType 		= bundle.getInt( "nConfType", -1 );
        if( nConfType==-1 )
        {
            finish();
            return;
        }

        // The conference must already be known to sc; its name and login node ID feed the title
        // and the peer label.
        TermSDKDef.IConfController.IConfInstance iConfInsatnce = sc.getConfInstance(nConfID);
        if( iConfInsatnce == null )
        {
            finish();
            return;
        }
        conf_title_name = iConfInsatnce.getConfInfo().getName();
        loginNodeID = iConfInsatnce.getConfInfo().getLoginNodeID();
        // Optional extras fall back to member (nModeState 0), video (nTalkType 0) and a
        // non-temporary conference.
        isCreator    	= bundle.getBoolean( "isCreator" );
        nModeState   = bundle.getInt( "nModeState" ,0);
        nTalkType 	 	= bundle.getInt( "nTalkType" ,0);
        isTempConf = bundle.getBoolean( "isTempConf",false);
        LogFile.i(TAG,  "nConfID:"+nConfID+" isCreator:"+isCreator+" nTalkType:"+nTalkType);

        // Order matters: initViews sets bVideoConfMode and finds the text views, which initData
        // then fills before it starts the timer.
        initViews();
        initData();
        LogFile.i(TAG, "onCreate()");
        // Marks the terminal as in a conference; finish sets it back to MODE_IDLE.
        sc.m_mode_term_self_status = PubUsingDef.MODE_TERM_STATUS.MODE_CONF;
        // For video, runs the orientation layout once. It sizes the inset from the camera aspect
        // ratio and, because initViews already bound the camera to the local surface, it only
        // restarts the camera.
        if(nTalkType == 0){
            Configuration mConfiguration = this.getResources().getConfiguration();
            int ori = mConfiguration.orientation;
            if (ori == Configuration.ORIENTATION_LANDSCAPE) {
                LogFile.i(TAG, "configuration : 横屏");
            }
            updateOrientation();
        }
    }

    /**
     * Wires all buttons to this activity, records screen metrics and inset geometry, and then
     * shows either the video or the audio controls. For video it also binds the main and local
     * surfaces to sc.
     */
    private void initViews() {
        mllbtnOperate=(LinearLayout)findViewById(R.id.btnOperate);

        findViewById(R.id.btn_switch_camera).setOnClickListener(this);

        findViewById(R.id.btn_AudioHandup).setOnClickListener(this);
        findViewById(R.id.btn_VideoHandup).setOnClickListener(this);
        findViewById(R.id.btn_AudioExitConference).setOnClickListener(this);
        findViewById(R.id.btn_VideoExitConference).setOnClickListener(this);
        findViewById(R.id.btn_video_member).setOnClickListener(this);

        findViewById(R.id.btn_audio_member).setOnClickListener(this);

        findViewById(R.id.btn_audioMute).setOnClickListener(this);
        findViewById(R.id.btn_audioHandsFree).setOnClickListener(this);
        findViewById(R.id.btn_roate).setOnClickListener(this);

        mEnterFullscreen=(ImageButton)findViewById(R.id.enter_fullscreen);
        mEnterFullscreen.setOnClickListener(this);
        ll_split_screen = (LinearLayout) findViewById(R.id.ll_split_screen);
        findViewById(R.id.btn_video_split_screen).setOnClickListener(this);
        findViewById(R.id.btn_back_to_conf).setOnClickListener(this);
        btn_split_screen1 = findViewById(R.id.btn_split_screen1);
        btn_split_screen1.setOnClickListener(this);
        btn_split_screen4 = findViewById(R.id.btn_split_screen4);
        btn_split_screen4.setOnClickListener(this);
        btn_split_screen9 = findViewById(R.id.btn_split_screen9);
        btn_split_screen9.setOnClickListener(this);

        m_surface_main_view = (SurfaceView) findViewById(R.id.surface_main_view);
        m_surface_local_camera = (SurfaceView) findViewById(R.id.local_camera_view);

        // Puts the local preview SurfaceView above the main SurfaceView so the inset is drawn over
        // the remote picture.
        m_surface_local_camera.setZOrderMediaOverlay(true);
        mLLRecordOperate = (LinearLayout) findViewById(R.id.ll_record_operate);
        mTvRecordOperate = (Chronometer) findViewById(R.id.tv_recordTime);
        registerForContextMenu(mTvRecordOperate);
        mLLRecordOperate.setVisibility(View.GONE);

        mLLRecordOperate.bringToFront();

        mDefBackground = findViewById(R.id.DefBackground);

        ll_confInfo = (LinearLayout) findViewById(R.id.ll_conf_info);
        ll_confInfoEx = (LinearLayout) findViewById(R.id.ll_conf_info_ex);

        tv_conf_title_name = (TextView) findViewById(R.id.tv_conf_title_name);
        tv_conf_ID = (TextView) findViewById(R.id.tv_conf_ID);
        tv_confDuration = (TextView) findViewById(R.id.confDuration);

        video_conf_title = (TextView) findViewById(R.id.video_conf_title);
        video_conf_duration = (TextView) findViewById(R.id.video_conf_duration);
        tv_self = (TextView) findViewById(R.id.tv_self);
        tv_self.setText(sc.cfg_userset_UserName);
        tv_zhihui_info = (TextView) findViewById(R.id.tv_zhihui_info);
        tv_peer = (TextView) findViewById(R.id.tv_peer);
        tv_peer.setText(loginNodeID);
        // Screen size is stored both in sc and in the fields. setShowLocalView and
        // setOpenStreamState read it again because rotation changes it.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        sc.onSetScreenWidth(dm.widthPixels);
        sc.onSetScreenHeight(dm.heightPixels);
        screenW = dm.widthPixels;
        screenH = dm.heightPixels;

        local_screen_max = sc.onGetScreenHeight()/5;
        local_screen_min = local_screen_max*3/4;

        stepMargin = sc.onGetScreenHeight()/10;

        // In the initial layout the inset is portrait-shaped: width is the smaller value and
        // height the larger, for example 288×384.
        VC3_PIP_WIDTH = local_screen_min;
        VC3_PIP_HEIGHT = local_screen_max;

        mCurrentPointX = screenW - VC3_PIP_WIDTH;
        mCurrentPointY = screenH - VC3_PIP_HEIGHT - stepMargin;
        // 0 selects video and 1 selects audio. Any other value runs neither branch, so the
        // surfaces keep their layout defaults and are not bound to sc.
        if(nTalkType == 0){
            //视频会议
            findViewById(R.id.btn_roate).setVisibility(View.VISIBLE);
            bVideoConfMode = true;
            ll_confInfo.setVisibility(View.GONE);
            ll_confInfoEx.setVisibility(View.GONE);
            findViewById(R.id.llAudioOperate).setVisibility(View.GONE);
            // Hands sc the two surfaces: camera preview to the inset and the conference picture to
            // the main view. The saved reference records that the camera is on the inset.
            sc.setCameraView(m_surface_local_camera);
            m_surface_local_camera_save = m_surface_local_camera;
            sc.setMainView(m_surface_main_view);
            setShowLocalView(1);
            setOpenStreamState(true);

            // Members follow the split layout the chairman sets, so only the chairman (8) keeps
            // the split-screen button and its spacer.
            if(nModeState != 8){
                //成员默认自己接听主席设的分屏模式，无需改动
                findViewById(R.id.btn_video_split_screen).setVisibility(View.GONE);
                findViewById(R.id.stretch_video_split_screen).setVisibility(View.GONE);
            }
        }else if(nTalkType == 1){
            findViewById(R.id.btn_roate).setVisibility(View.GONE);
            //语音会议
            bVideoConfMode = false;

            findViewById(R.id.ll_menu_bottom).setVisibility(View.GONE);
            video_conf_title.setVisibility(View.GONE);
            video_conf_duration.setVisibility(View.GONE);
            tv_self.setVisibility(View.GONE);
            tv_peer.setVisibility(View.GONE);
            m_surface_main_view.setVisibility(View.GONE);
            m_surface_local_camera.setVisibility(View.GONE);
        }

        // The hands-free icon mirrors sc's current state on entry, since that state outlives this
        // screen.
        if(sc.getAudioHandsFree()){
            findViewById(R.id.btn_audioHandsFree).setBackgroundResource(R.drawable.handsfree_o);
        }else{
            findViewById(R.id.btn_audioHandsFree).setBackgroundResource(R.drawable.handsfree_c);
        }

        m_surface_local_camera.setOnTouchListener(this);
        m_surface_local_camera.setOnClickListener(this);
    }

    /**
     * Fills the title area. Video shows "name(ID)". Audio picks a prefix by conference type: 2 for
     * a voice conference, 4 for a voice broadcast, any other type for the bare name.
     */
    private void initData() {
        if(bVideoConfMode ){
            video_conf_title.setText(conf_title_name+"("+nConfID+")");
        }else{
            switch (nConfType) {
                case 2:
                    tv_conf_title_name.setText("语音会议:" + conf_title_name);
                    break;
                case 4:
                    tv_conf_title_name.setText("语音广播:" + conf_title_name);
                    break;
                default:
                    tv_conf_title_name.setText("" + conf_title_name);
                    break;
            }
            tv_conf_ID.setText(""+nConfID);
        }
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {

            }
        });
       // Starts the duration loop; the first tick arrives after one second.
       handler.sendEmptyMessageDelayed(TIMER_UPDATE_DURATION, 1000);
    }

    @Override
    protected void onStart(){
        super.onStart();
        // Guarded because EventBus throws when an already registered subscriber registers again,
        // which would happen on each restart. Unregistering happens only in onDestroy, so messages
        // also arrive while the screen is stopped.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Asks sc for the conference's mix style and highlights the matching split button. Values
     * other than 1, 4 and 9 leave the highlight as it was.
     */
    private void updateChannelCountState(){
        int nChannelCount = sc.getConfVideoMixStyle(nConfID, 0); // 获取会议风格
        switch (nChannelCount) {
            case 1:
                btn_split_screen1.setSelected(true);
                btn_split_screen4.setSelected(false);
                btn_split_screen9.setSelected(false);
                break;
            case 4:
                btn_split_screen1.setSelected(false);
                btn_split_screen4.setSelected(true);
                btn_split_screen9.setSelected(false);
                break;
            case 9:
                btn_split_screen1.setSelected(false);
                btn_split_screen4.setSelected(false);
                btn_split_screen9.setSelected(true);
                break;
            default:
                break;
        }
    }

    /**
     * When true, updateOrientation and leaveFloatWindowMode put the remote picture in the small
     * surface and the camera in the large one, and swap the name labels.
     */
    private boolean m_bSwapSurfaceView = false; //是否交换主画面与本地画面

    /**
     * Recomputes the inset size and the size pair for the current orientation, and rebinds sc's
     * surfaces to match the swap flag. It then re-lays out the inset and shows the main view.
     */
    private void updateOrientation(){
        Configuration mConfiguration = this.getResources().getConfiguration();

        if(m_bSwapSurfaceView ) {
            if (mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                size[0] = Math.max(screenW, screenH);
                size[1] = Math.min(screenW, screenH);
            }else{
                size[0] = Math.min(screenW, screenH);
                size[1] = Math.max(screenW, screenH);
            }
            VC3_PIP_WIDTH = local_screen_max;
            VC3_PIP_HEIGHT = local_screen_min;
            tv_self.setText(loginNodeID);
            tv_peer.setText(sc.cfg_userset_UserName);
            if(m_surface_local_camera_save!= m_surface_main_view){
                sc.setCameraViewForceNULL();
                sc.setMainView(m_surface_local_camera);
                sc.setCameraView(m_surface_main_view);
                m_surface_local_camera_save = m_surface_main_view;
            }else{
                sc.restartCamera();
            }
        }else{
            // Without swapping, the pair is always in landscape order, long side first.
            size[0] = Math.max(screenW, screenH);
            size[1] = Math.min(screenW, screenH);
            if (mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // The inset follows the camera aspect ratio with integer arithmetic, so
                // cfg_sw_video_height must be non-zero. With 1280×720 and a short side of 288:
                // landscape is 512 wide by 288 high, portrait is 288 wide by 512 high.
                VC3_PIP_HEIGHT = local_screen_min;
                VC3_PIP_WIDTH = sc.cfg_sw_video_width * VC3_PIP_HEIGHT / sc.cfg_sw_video_height;
            }else{
                VC3_PIP_WIDTH = local_screen_min;
                VC3_PIP_HEIGHT = sc.cfg_sw_video_width * VC3_PIP_WIDTH / sc.cfg_sw_video_height;
            }
            tv_self.setText(sc.cfg_userset_UserName);
            tv_peer.setText(loginNodeID);

            // Rebinding clears the camera view first, then sets main and camera. When the camera
            // is already on the right surface, only a restart is needed.
            if(m_surface_local_camera_save!= m_surface_local_camera){
                sc.setCameraViewForceNULL();
                sc.setMainView(m_surface_main_view);
                sc.setCameraView(m_surface_local_camera);
                m_surface_local_camera_save = m_surface_local_camera;
            }else{
                sc.restartCamera();
            }
        }
        // Must follow the size update, because setShowLocalView places the inset using the new
        // VC3_PIP_WIDTH/HEIGHT.
        setShowLocalView(1);
        setOpenStreamState(true);
    }

    @Override
    public void onClick(View v) {
        switch( v.getId() )
        {
            case R.id.btn_switch_camera://切换前后摄像头
            {
                // Video quality is reapplied after the switch so the newly selected camera gets
                // the configured settings.
                sc.switchCamera();
                sc.setVideoQuality();
                break;
            }
            case R.id.btn_audioHandsFree:
            {
                // After toggling, the icon is chosen from sc's reported state rather than the
                // requested one, so it shows what sc actually holds.
                if(sc.getAudioHandsFree()){
                    sc.setAudioHandsFree(false);
                }else{
                    sc.setAudioHandsFree(true);
                }
                if(sc.getAudioHandsFree()){
                    findViewById(R.id.btn_audioHandsFree).setBackgroundResource(R.drawable.handsfree_o);
                }else{
                    findViewById(R.id.btn_audioHandsFree).setBackgroundResource(R.drawable.handsfree_c);
                }
                break;
            }
            case R.id.btn_AudioHandup:
            case R.id.btn_VideoHandup:
            {
                // As a tap on the own row of the member list: 2 audio, 3 video. The own media state
                // (0x02 audio, 0x01 video) tells whether the hand is up: raise it, or lower it.
                int mediaType = v.getId() == R.id.btn_AudioHandup ? 2 : 3;
                TermSDKDef.IMemberInfo self = sc.getConfInstance(nConfID).getMemberByID(sc.getTermIdSelf());
                int res = (self.getMediaState() & (mediaType == 2 ? 0x02 : 0x01)) == 0 ? sc.handup(nConfID, mediaType) : sc.handdown(nConfID, mediaType);
                if( res < 0 )
                    Toast.makeText(this, "举手失败！错误码："+res, Toast.LENGTH_SHORT).show();
                break;
            }
            case R.id.btn_AudioExitConference:
            case R.id.btn_VideoExitConference:
            {
                // The chairman stops the conference, and a temporary conference is removed only if
                // stopping returned 0. A member just leaves. In both cases the screen finishes
                // whatever the result codes were.
                if(nModeState == 8) //主席
                {
                    //结束会议
                    int res =  sc.stopConf( nConfID );
                    if( res != 0 )
                        Toast.makeText(this, "主席结束会议失败！错误码："+res, Toast.LENGTH_SHORT).show();

                    if(isTempConf && res==0)
                    {
                        res = sc.removeConf(nConfID);
                        if(res!=0){
                            Toast.makeText(this, "删除临时会议失败！错误码：" + res, Toast.LENGTH_SHORT).show();
                        }
                    }
                }else //成员
                {
                    //成员离开会议
                    int res = sc.leaveConf(nConfID);
                    if( res != 0 )
                        Toast.makeText(this, "成员离开会议失败！错误码："+res, Toast.LENGTH_SHORT).show();

                }
                finish();
                break;
            }
            case R.id.btn_audio_member:
            case R.id.btn_video_member:
            {
                // Acts as a toggle: when the member list is already on the back stack, the same
                // button pops it.
                if(getSupportFragmentManager().getBackStackEntryCount() > 0){
                    onBackPressed();
                    return;
                }
                // The fragment gets the conference ID, role, media mode and type. Adding it to the
                // back stack lets Back or a second press remove it.
                nConfMemFragment = new ConfMemFragment();
                Bundle bundle = new Bundle();
                bundle.putString("nConfID",nConfID);
                bundle.putBoolean("isCreator",isCreator);
                bundle.putBoolean("bVideoConfMode",bVideoConfMode);
                bundle.putInt("nConfType",nConfType);
                nConfMemFragment.setArguments(bundle);
                FragmentManager fragmentManager = getSupportFragmentManager();
                fragmentManager.beginTransaction()
                        .add(R.id.fl_container,nConfMemFragment)
                        .addToBackStack(null)
                        .commit();
                break;
            }
            case R.id.btn_audioMute:
            {
                // Toggles sc's microphone mute and its icon together; finish resets mute to false.
                if(sc.getAudioMute()){
                    sc.setAudioMute(false);
                    findViewById(R.id.btn_audioMute).setBackgroundResource(R.drawable.mute_c);
                }else{
                    sc.setAudioMute(true);
                    findViewById(R.id.btn_audioMute).setBackgroundResource(R.drawable.mute_o);
                }
                break;
            }
            case R.id.btn_back_to_conf: {
                ll_split_screen.setVisibility(View.GONE);
                findViewById(R.id.ll_menu_top).setVisibility(View.VISIBLE);
                findViewById(R.id.ll_menu_audio_tool).setVisibility(View.VISIBLE);
                findViewById(R.id.ll_menu_bottom).setVisibility(View.VISIBLE);
                break;
            }
            // Opening the split panel hides the three menus, and btn_back_to_conf reverses this.
            // The current mix style is read so the right button shows as selected.
            case R.id.btn_video_split_screen: {
                ll_split_screen.setVisibility(View.VISIBLE);
                findViewById(R.id.ll_menu_top).setVisibility(View.GONE);
                findViewById(R.id.ll_menu_audio_tool).setVisibility(View.GONE);
                findViewById(R.id.ll_menu_bottom).setVisibility(View.GONE);
                updateChannelCountState();
                break;
            }
            case R.id.enter_fullscreen:
            {
                ScreenRotateUtils.getInstance(this).isLandscape();
                ScreenRotateUtils.getInstance(this).toggleRotate();
                break;
            }
            case R.id.btn_split_screen1:
            {
                // After setting the style, the highlight is re-read from sc so it follows the
                // style sc reports.
                sc.setConfVideoMixStyle(nConfID, 1, 0); // 1分屏
                updateChannelCountState();
                break;
            }
            case R.id.btn_split_screen4:
            {
                sc.setConfVideoMixStyle(nConfID, 4, 0);
                updateChannelCountState();
                break;
            }
            case R.id.btn_split_screen9:
            {
                Toast.makeText(this,  "暂不支持切换九分屏！", Toast.LENGTH_LONG).show();
                break;
            }
            case R.id.btn_roate:
            {
                // Requests the opposite orientation: landscape goes to portrait, and anything else
                // (portrait or undefined) goes to landscape.
                Configuration mConfiguration = this.getResources().getConfiguration(); // 获取设置的配置信息
                int ori = mConfiguration.orientation; // 获取屏幕方向

                if (ori == Configuration.ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Drags the local-camera inset. Coordinates are relative to the view, and the view moves with
     * the finger, so the offset from the grab point equals the finger's movement since the last
     * event. Returning isMove consumes the gesture once it has moved, which keeps a drag from also
     * counting as a click.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch(v.getId()){

            case R.id.local_camera_view:
            {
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
                            int mTouchCurrentX = (int)event.getRawX();
                            int mTouchCurrentY = (int)event.getRawY();
                            mTouchStartX = mTouchCurrentX;
                            mTouchStartY = mTouchCurrentY;
                            float deltaX = x - mStartX;
                            float deltaY = y - mStartY;

                            // Offsets under 5 pixels on both axes count as jitter: the view stays
                            // put and isMove stays false. Example: grab at (50,60), next event at
                            // (70,58) gives (20,−2), and the margins shift by +20 and −2.
                            if (Math.abs(deltaX) >= 5 || Math.abs(deltaY) >= 5) {
                                isMove = true;
                                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) m_surface_local_camera
                                        .getLayoutParams();
                                lp.leftMargin = (int) (lp.leftMargin + deltaX);
                                lp.topMargin = (int) (lp.topMargin + deltaY);
                                // Clamps the inset inside the screen: left to 0…screenW − width,
                                // top to 0…screenH − height − stepMargin, so it stays above the
                                // reserved bottom gap.
                                if (lp.leftMargin < 0)
                                    lp.leftMargin = 0;
                                if (lp.topMargin < 0)
                                    lp.topMargin = 0;
                                if (lp.leftMargin + VC3_PIP_WIDTH > screenW)
                                    lp.leftMargin = screenW - VC3_PIP_WIDTH;
                                if (lp.topMargin + VC3_PIP_HEIGHT > screenH - stepMargin)
                                    lp.topMargin = screenH - VC3_PIP_HEIGHT - stepMargin;
                                lp.width = VC3_PIP_WIDTH;
                                lp.height = VC3_PIP_HEIGHT;
                                m_surface_local_camera.setLayoutParams(lp);
                            }
                        break;
                    default:
                        break;
                }
                return isMove;
            }

            default:
                return false;
        }
    }

    /**
     * Gets touches that no child view consumed. In video mode each finger lift toggles the top,
     * audio-tool and bottom menus and the rotate button. The split panel is hidden in both
     * directions.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
                if(nTalkType == 0){
                    if(findViewById(R.id.ll_menu_bottom).getVisibility()==View.VISIBLE){
                        findViewById(R.id.ll_menu_top).setVisibility(View.GONE);
                        findViewById(R.id.ll_menu_audio_tool).setVisibility(View.GONE);
                        findViewById(R.id.ll_menu_bottom).setVisibility(View.GONE);
                        findViewById(R.id.btn_roate).setVisibility(View.GONE);
                        ll_split_screen.setVisibility(View.GONE);
                    }else{
                        findViewById(R.id.ll_menu_top).setVisibility(View.VISIBLE);
                        findViewById(R.id.ll_menu_audio_tool).setVisibility(View.VISIBLE);
                        findViewById(R.id.ll_menu_bottom).setVisibility(View.VISIBLE);
                        findViewById(R.id.btn_roate).setVisibility(View.VISIBLE);
                        ll_split_screen.setVisibility(View.GONE);
                    }
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    //监听事件的回调函数
    @Override
    public void onMyLogicEvent(int nType, int eventCode, Object info)
    {
        // Wraps the SDK callback into an EventMsg and posts it with nType as what. That way all
        // view updates run on the handler's thread, the one onCreate ran on.
        EventMsg em = new EventMsg( eventCode, info);
        Message msg = handler.obtainMessage( nType, em );
        handler.sendMessage(msg);
    }

    //指挥调度
    public void switchZhihuiMode(DISPATCH_CHAIRMAN_COMMAND_MODE mode){
        m_chairmanCommandMode = mode;
        switch (m_chairmanCommandMode){
            case DISPATCH_CHAIRMAN_COMMAND_IDLE:{
                tv_zhihui_info.setText("");
                setOpenStreamState(true);
                tv_peer.setVisibility(View.VISIBLE);
                if(sc.getAudioPlayMute() == true){
                    sc.setAudioPlayMute(false);
                }
                break;
            }
            case DISPATCH_CHAIRMAN_COMMAND_TONGBO_MEMBER:{
                tv_zhihui_info.setText("主席已进入指挥通播模式");
                break;
            }
            case DISPATCH_CHAIRMAN_COMMAND_ZHUANXIANG_MEMBER:{
                tv_zhihui_info.setText("主席已进入专项指挥模式");
                m_surface_main_view.setVisibility(View.GONE);
                tv_peer.setVisibility(View.GONE);
                if(sc.getAudioPlayMute() == false){
                    sc.setAudioPlayMute(true);
                }
                break;
            }
            case DISPATCH_CHAIRMAN_COMMAND_FENGE_MEMBER: {
                tv_zhihui_info.setText("主席已进入分割指挥模式");
                m_surface_main_view.setVisibility(View.GONE);
                tv_peer.setVisibility(View.GONE);
                if(sc.getAudioPlayMute() == false){
                    sc.setAudioPlayMute(true);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
        LogFile.i(TAG, "onResume()");
        // Re-registered on every resume so sc's callbacks reach this instance; finish clears it.
        sc.onSetCallbackActivity(this);
    }

    @Override
    protected void onPause(){
        super.onPause();
    }

    @Override
    protected void onStop(){
        super.onStop();
        LogFile.i(TAG, "onStop()");
    }

    @Override
    public void finish(){
        // Cleanup runs even for the early exits in onCreate. It closes any floating window,
        // unbinds the camera, drops the callback and clears mute so later screens start unmuted.
        super.finish();
        if( mFloatingWindow != null )
        {
            mFloatingWindow.dismiss();
            mFloatingWindow = null;
        }
        sc.m_mode_term_self_status = PubUsingDef.MODE_TERM_STATUS.MODE_IDLE;
        sc.setCameraView( null );
        sc.onSetCallbackActivity(null);
        sc.setAudioMute(false);
        LogFile.i(TAG, "finish()");
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Removing all messages stops the duration loop and drops a pending delayed close, so
        // nothing touches views after destruction.
        handler.removeCallbacksAndMessages(null);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    //配置变化时，视频会议重新布局
    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        LogFile.i(TAG, "onConfigurationChanged()");
        // Only video conferences re-lay out; audio has no surfaces to resize.
        if(nTalkType == 0) {
            updateOrientation();
        }
    }

    /**
     * Places the local surface. Mode 0 shrinks it to 1×1 at the default spot and hides the own
     * label. Mode 2 fills the screen and hides the peer label. Any other value, including 1, shows
     * the inset at the default bottom-right spot with the current inset size. Metrics are
     * refreshed first because the default spot depends on them.
     */
    public void setShowLocalView(int mode){
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        sc.onSetScreenWidth(dm.widthPixels);
        sc.onSetScreenHeight(dm.heightPixels);
        screenW = dm.widthPixels;
        screenH = dm.heightPixels;
        mCurrentPointX = screenW - VC3_PIP_WIDTH;
        mCurrentPointY = screenH - VC3_PIP_HEIGHT - stepMargin;
        if(mode == 0){ //mode == 0 隐藏本地摄像头
            RelativeLayout.LayoutParams layout_local_camera = (RelativeLayout.LayoutParams) m_surface_local_camera
                    .getLayoutParams();
            layout_local_camera.leftMargin = mCurrentPointX;
            layout_local_camera.topMargin = mCurrentPointY;
            layout_local_camera.width = 1;
            layout_local_camera.height = 1;
            m_surface_local_camera.setLayoutParams(layout_local_camera);
            tv_self.setVisibility(View.GONE);
        }else if(mode == 2){
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) m_surface_local_camera.getLayoutParams();
            lp.leftMargin = 0;
            lp.topMargin = 0;
            lp.width = screenW;
            lp.height = screenH;
            m_surface_local_camera.setLayoutParams(lp);
            tv_self.setVisibility(View.VISIBLE);
            tv_peer.setVisibility(View.GONE);
        }else{ //mode == 1 展示本地摄像头
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) m_surface_local_camera.getLayoutParams();
            lp.leftMargin = mCurrentPointX;
            lp.topMargin = mCurrentPointY;
            lp.width = VC3_PIP_WIDTH;
            lp.height = VC3_PIP_HEIGHT;
            m_surface_local_camera.setLayoutParams(lp);
            tv_self.setVisibility(View.VISIBLE);
            m_surface_local_camera.setZOrderMediaOverlay(true);
        }
    }

    /**
     * Aspect pair for the stream, 1920×1080 until updateOrientation overwrites it in
     * orientation-dependent order.
     */
    int[] size = {1920,1080};
    /**
     * Refreshes screen metrics in sc and the fields and makes the main surface visible. The IDLE
     * dispatch mode calls it to undo the member modes that hid that surface.
     */
    public void setOpenStreamState(boolean open) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        sc.onSetScreenWidth(dm.widthPixels);
        sc.onSetScreenHeight(dm.heightPixels);
        screenW = dm.widthPixels;
        screenH = dm.heightPixels;

        if(size != null){
            float nRato = screenW /(float)screenH;
            float pRato = size[0]/(float)(size[1]);
            if(nRato > pRato){
                float ratio = screenH/(float)(size[1]);
                int videoW = (int)(ratio * size[0]);
            }else{
                float ratio = screenW/(float)(size[0]);
                int videoH = (int)(ratio*size[1]);
            }
        }
        m_surface_main_view.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
        // With no fragment on the back stack, Back is refused with a toast, so the conference can
        // only be left through the exit buttons.
        if(getSupportFragmentManager().getBackStackEntryCount() > 0){
            super.onBackPressed();
        }else{
            Toast.makeText(this, "请点击菜单离开会议！", Toast.LENGTH_LONG).show();
        }
    }

    // 悬浮窗逻辑
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusMessage event) {
        if(nTalkType == 0){
            if(event.getType() == 0){ //最小化
                if(!isFinishing()){
                    enterFloatWindowMode();
                }
            }else if(event.getType() == 1)
            {//恢复
                leaveFloatWindowMode();
            }
        }
        if(event.getType() == 110){
            if(nTalkType == 0){
                findViewById(R.id.btn_VideoExitConference).performClick();
            }else{
                findViewById(R.id.btn_AudioExitConference).performClick();
            }
        }
    }

    // 进入悬浮窗模式
    private void enterFloatWindowMode() {
        LogFile.i(TAG, "enterFloatWindowMode()");
        // A true result means the settings screen was launched; the window is then shown from
        // onActivityResult if permission was granted.
        if(!requestOverlayPermission())
        {
            showFloatingWindow();
        }else{
            Toast.makeText(this,"请开启悬浮窗权限",Toast.LENGTH_SHORT).show();
        }
    }

    // 还原
    private void leaveFloatWindowMode() {
        LogFile.i(TAG, "leaveFloatWindowMode()");
        if(mFloatingWindow!=null) {
            mFloatingWindow.dismiss();
            mFloatingWindow = null;
            if(m_bSwapSurfaceView) {
                sc.setMainView(m_surface_local_camera);
                sc.setCameraViewForceNULL();
                sc.setCameraView(m_surface_main_view);
            }else{
                sc.setMainView(m_surface_main_view);
                sc.setCameraViewForceNULL();
                sc.setCameraView(m_surface_local_camera);
            }
        }
    }

    /**
     * 授权悬浮窗权限
     */
    public boolean requestOverlayPermission() {
        if (Build.VERSION.SDK_INT >= 23){
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, REQUEST_OVERLAY_CODE);
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    // 显示悬浮窗
    @SuppressLint("NewApi")
    private void showFloatingWindow() {
        mFloatingWindow = new FloatingWindow();
        View view = initFloatView();
        mFloatingWindow.showFloatingWindowView(this, view);
    }

    // 初始化悬浮窗
    private View initFloatView() {
        // 悬浮窗
        View view = View.inflate(this, R.layout.view_floating_window, null);
        ImageView mThumb= (ImageView) view.findViewById(R.id.thumb_floating_view);
        Glide.with(this)
                .load(R.drawable.thumb)
                .into(mThumb);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFloatingWindow.setTopApp(ConferenceActivity.this); // 恢复
            }
        });
        SurfaceView float_surface_mainview = (SurfaceView) view.findViewById(R.id.float_surface_mainview);
        SurfaceView float_surface_self = (SurfaceView) view.findViewById(R.id.float_surface_self);
        mThumb.setVisibility(View.GONE);
        view.findViewById(R.id.close_floating_view).setVisibility(View.GONE);
        sc.setMainView(float_surface_mainview);
        sc.setCameraViewForceNULL();
        sc.setCameraView(float_surface_self);

        return view;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_OVERLAY_CODE){
            if (Build.VERSION.SDK_INT >= 23) {
                // The settings screen's resultCode is not used; the permission is checked again
                // directly.
                if (Settings.canDrawOverlays(this)) {
                    showFloatingWindow();
                } else {
                    Toast.makeText(this, "获取悬浮窗权限失败", Toast.LENGTH_SHORT).show();
                }
            }
        }else if(requestCode == REQUEST_RECORD_CODE){
            if (resultCode != RESULT_OK) {
                Toast.makeText(this,  "用戶拒绝录制屏幕！", Toast.LENGTH_LONG).show();
            }else {
                // Only an OK result with its data can produce a projection; a refusal leaves
                // mMediaProjection as it was.
                mMediaProjection = mMediaProjectionManage.getMediaProjection(resultCode, data);
            }
        }
    }

    /**
     * Obtained by requestRecording and used in onActivityResult to create mMediaProjection.
     */
    private MediaProjectionManager mMediaProjectionManage;
    private MediaProjection mMediaProjection; // 多媒体
    private VirtualDisplay mVirtualDisplay; // 虚拟Display

    /**
     * Asks the system for screen-capture consent; the answer comes back to onActivityResult under
     * REQUEST_RECORD_CODE.
     */
    private void requestRecording() {
        mMediaProjectionManage = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        Intent captureIntent = null;
        if (mMediaProjectionManage != null) {
            captureIntent = mMediaProjectionManage.createScreenCaptureIntent();
        }
        startActivityForResult(captureIntent, REQUEST_RECORD_CODE);
    }
}
