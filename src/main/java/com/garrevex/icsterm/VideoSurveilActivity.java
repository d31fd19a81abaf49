/*
 * Shows a live video preview of one terminal, lists the other terminals for choosing a new source,
 * and offers snapshot, recording and pan-tilt controls. Work funnels through one main-thread
 * Handler: SDK callbacks, list taps, bus events and the back key all post messages to it. The
 * handler stops the current preview before it starts another, stops a running recording before it
 * stops a preview, and clears the preview id in each case. Every orientation change re-inflates
 * the layout, so initViews must run again. updateSpliteChannelLayout must then recompute the
 * surface rectangles, and restoreViewState re-applies the label and recording UI.
 */
package com.garrevex.icsterm;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valdaza.sdk.TerminalService;
import com.luck.picture.lib.PictureMediaScannerConnection;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.garrevex.icsterm.def.EventBusMessage;
import com.garrevex.icsterm.def.EventMsg;
import com.garrevex.icsterm.middleware.swSystemConfigure;
import com.garrevex.icsterm.tools.adapters.SortAdapter;
import com.garrevex.icsterm.tools.models.SortModel;
import com.garrevex.icsterm.tools.pinyin.CharacterParser;
import com.garrevex.icsterm.tools.pinyin.PinyinComparator;
import com.garrevex.icsterm.tools.utils.LogFile;
import com.garrevex.icsterm.tools.view.ClearEditText;
import com.garrevex.icsterm.tools.view.SideBar;

import ics.termsdk.TermSDKDef;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 视频预览
 */

public class VideoSurveilActivity extends SwMyCallbackActivity implements View.OnClickListener, View.OnTouchListener {
    /**
     * Handler message codes; MSG_INIT is posted once from onCreate and MSG_EXIT from
     * onBackPressed.
     */
    private static final int MSG_EXIT = 101;
    private static final int MSG_INIT = 100;
    private static String TAG = "VideoSurveilActivity";

    private RelativeLayout mDefBackground;
    private Chronometer mTvRecordOperate; // 视频当前录制时间
    private ImageButton btn_video_record, btn_snap;
    private ImageButton mEnterFullscreen;
    private TextView tv_group;
    private ListView sortListView;
    private SideBar sideBar;
    private TextView mTitle;

    /**
     * 汉字转换成拼音的类
     */
    private CharacterParser characterParser;
    private List<SortModel> SourceDateList;
    /**
     * 根据拼音来排列ListView里面的数据类
     */
    private PinyinComparator pinyinComparator;
    private ClearEditText mClearEditText;
    private LinearLayout ll_menu_bottom;
    private RelativeLayout rl_title;
    private LinearLayout mLLRecordOperate;
    private ImageButton m_btnPtzCtrl;
    private ProgressBar pb_loading;

    private swSystemConfigure sc = swSystemConfigure.getInstance();

    private ImageButton mBacktoMonitor;
    private ImageButton mStopMonitor;
    private ImageButton mPTZup;
    private ImageButton mPTZdown;
    private ImageButton mPTZleft;
    private ImageButton mPTZright;
    private ImageButton mPTZnear;
    private ImageButton mPTZfar;
    private LinearLayout ll_menu_ptz;
    /**
     * Posted with a terminal id as obj and a 1 s delay, both from list taps and from bus events of
     * type 113.
     */
    private final int MSG_START_PREVIEW_VIDEO = 102;
    /**
     * Hides pb_loading; the list click listener treats a visible spinner as "a switch is pending"
     * and refuses further taps until this runs.
     */
    private final int MSG_HIDDING_PROGRESS = 103;

    /**
     * Kept in step with the inflated layout so updateSpliteChannelLayout and the fullscreen toggle
     * know which way to size and flip.
     */
    private int mOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT; /* default is portrait */
    /**
     * True between a successful startRecord and the next stopRecord; every path that stops the
     * preview clears it and stops recording first.
     */
    private boolean mStartedFlag = false; /* 录像标志 */
    /**
     * Last file path handed to the SDK, shared by snapshot and startRecord.
     */
    private String path;// 目录文件路径

    /**
     * Wall-clock start of the current recording, used by restoreViewState to rebuild the
     * chronometer after a re-inflate.
     */
    private long startTimeMs = 0;
    private long stopTimeMs = 0;

    /**
     * Task handle returned by startRecordEx and passed to stopRecord; a negative value means the
     * start failed.
     */
    long m_taskID = -1;

    private final int MAX_SPLIT_SCREEN_NUM = 9; /**< 最大分屏个数 */
    private TextView[] tv_peerArr = new TextView[MAX_SPLIT_SCREEN_NUM];
    private SurfaceView[] m_surface_main_viewArr = new SurfaceView[MAX_SPLIT_SCREEN_NUM]; /**<视频图像预览窗口 */
    private ImageButton[] m_btn_split_screenArr = new ImageButton[MAX_SPLIT_SCREEN_NUM]; /**< 分屏按钮 */
    /**
     * Drives which tiling updateSpliteChannelLayout computes; only 1, 2, 3, 4, 6, 8 and 9 produce
     * a layout, other values leave every tile at 1x1.
     */
    int m_nScreenChannelCount = 1; /**< 已分屏终端个数 */
    private LinearLayout ll_split_screen;
    private boolean mbPTZcontrol = false;
    /**
     * Id of the terminal now previewing; null before the first start and "" after a stop, both
     * read as "nothing playing" through TextUtils.isEmpty.
     */
    private String m_curPreviewId = null;
    /**
     * Terminal id passed in the launch extras; MSG_INIT starts it and then clears it so the start
     * happens only once.
     */
    String m_nTermID = "";

    int[] size = new int[]{1920, 1080};
    private FrameLayout fl_list_portrait;

    /**
     * Picks the layout matching the current orientation and reads the target terminal id. If
     * extras exist but carry no id the activity closes at once; with no extras it stays open with
     * nothing playing. The first preview is deferred 1 s through MSG_INIT, after initViews has
     * bound the surfaces.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            setContentView(R.layout.activity_video_surveil);
        } else {
            mOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            setContentView(R.layout.activity_video_surveil_land);
            findViewById(R.id.iv_video_delete).setVisibility(View.VISIBLE);
            // In landscape the list panel can be hidden and re-shown; the two buttons swap
            // visibility with the panel.
            findViewById(R.id.iv_video_delete).setOnClickListener(v -> {
                fl_list_portrait.setVisibility(View.GONE);
                findViewById(R.id.iv_video_defult_group).setVisibility(View.VISIBLE);
            });
            findViewById(R.id.iv_video_defult_group).setOnClickListener(v -> {
                fl_list_portrait.setVisibility(View.VISIBLE);
                findViewById(R.id.iv_video_defult_group).setVisibility(View.GONE);
            });
        }
        Bundle bd = getIntent().getExtras();
        if (bd != null) {
            m_nTermID = bd.getString("nTermID", "");
            if (TextUtils.isEmpty(m_nTermID)) {
                finish();
                return;
            }
        }
        initViews();
        handler.sendEmptyMessageDelayed(MSG_INIT, 1000L);
    }

    /**
     * Re-inflates the layout for the new orientation, which discards every view reference, so
     * initViews re-binds them and the callback target is re-registered before the surfaces are
     * re-laid out. restoreViewState then copies the preview label and recording UI onto the fresh
     * views.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.activity_video_surveil_land);
            mOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            initViews();
            sc.onSetCallbackActivity(this);
            updateSpliteChannelLayout();
            findViewById(R.id.iv_video_delete).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_video_delete).setOnClickListener(v -> {
                fl_list_portrait.setVisibility(View.GONE);
                findViewById(R.id.iv_video_defult_group).setVisibility(View.VISIBLE);
            });
            findViewById(R.id.iv_video_defult_group).setOnClickListener(v -> {
                fl_list_portrait.setVisibility(View.VISIBLE);
                findViewById(R.id.iv_video_defult_group).setVisibility(View.GONE);
            });
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            setContentView(R.layout.activity_video_surveil);
            initViews();
            sc.onSetCallbackActivity(this);
            updateSpliteChannelLayout();
        }
        restoreViewState();
    }

    /**
     * The label takes the current preview id. If recording, the chronometer base is moved back by
     * the time already recorded. Example: recording began 90 000 ms ago, so the base becomes
     * elapsedRealtime minus 90 000 and the clock shows 01:30 rather than restarting at zero.
     */
    private void restoreViewState() {
        tv_peerArr[0].setText(m_curPreviewId == null ? "" : m_curPreviewId);
        if (mStartedFlag) {
            btn_video_record.setBackgroundResource(R.drawable.video_record_o);
            mLLRecordOperate.setVisibility(View.VISIBLE);
            mTvRecordOperate.setBase(SystemClock.elapsedRealtime() - (System.currentTimeMillis() - startTimeMs));
            mTvRecordOperate.start();
        }
    }

    /**
     * SDK events can arrive off the UI thread; wrapping them in a message lets the handler touch
     * views safely. nType becomes msg.what, so type 1 lands in the list-refresh branch.
     */
    @Override
    public void onMyLogicEvent(int nType, int eventCode, Object info) {
        EventMsg em = new EventMsg(eventCode, info);
        Message msg = handler.obtainMessage(nType, em);
        handler.sendMessage(msg);
    }

    /**
     * Built during field initialisation, so it runs on the thread that created the activity. Type
     * 1 messages return true; the other branches fall through to return false.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                EventMsg em = (EventMsg) msg.obj;
                // 终端列表状态更新
                if (em.eventCode == 12293) {
                    if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                        updateListData();
                }
                return true;
            }
            // Lays out the surfaces before starting playback so the first frame has sized views.
            if (msg.what == MSG_INIT) {
                updateSpliteChannelLayout();
                if (!TextUtils.isEmpty(m_nTermID)) {
                    startPlayVideo(m_nTermID);
                    m_nTermID = "";
                }
            } else if (msg.what == MSG_EXIT) {
                if (!TextUtils.isEmpty(m_curPreviewId)) {
                    if (mStartedFlag) {
                        mStartedFlag = false;
                        stopRecord();
                    }
                    sc.setMainView(null);
                    sc.stopPreviewVideo(m_curPreviewId);
                    m_curPreviewId = "";
                }
                finish();
            } else if (msg.what == MSG_START_PREVIEW_VIDEO) {
                // A new preview starts only when the old one stopped with result 0; on failure the
                // old preview and id are kept. The spinner is hidden 1 s later either way, so the
                // list never stays locked.
                int res = stopPlayVideo();
                if (res == 0) {
                    LogFile.i(TAG, "1");
                    {

                        LogFile.i(TAG, "2");

                    }
                    LogFile.i(TAG, "3");
                    String termID = (String) msg.obj;
                    startPlayVideo(termID);
                }
                handler.sendEmptyMessageDelayed(MSG_HIDDING_PROGRESS, 1000);
            } else if (msg.what == MSG_HIDDING_PROGRESS) {
                pb_loading.setVisibility(View.GONE);
            }

            return false;
        }
    });

    /**
     * Asks the SDK to start the preview and returns its code unchanged; only on 0 are the current
     * id and the first label updated, so a failed start leaves the previous state as it was.
     */
    private int startPlayVideo(String videoTermID) {
        int res = sc.startPreviewVideo(videoTermID, null);
        if (res != 0)
            return res;
        m_curPreviewId = videoTermID;
        tv_peerArr[0].setText(videoTermID == null ? "" : videoTermID);
        return res;
    }

    /**
     * Returns 0 when nothing is playing. Recording is stopped before the preview. On an SDK error
     * the user is told, the id is kept so a retry targets the same terminal, and the SDK code is
     * returned.
     */
    private int stopPlayVideo() {
        int res = 0;
        if (!TextUtils.isEmpty(m_curPreviewId)) {
            if (mStartedFlag) {
                mStartedFlag = false;
                stopRecord();
            }
            res = sc.stopPreviewVideo(m_curPreviewId);
            if (res != 0) {
                Toast.makeText(this, "停止预览" + m_curPreviewId + "失败,请稍后尝试！", Toast.LENGTH_SHORT).show();
                return res;
            }
            m_curPreviewId = "";
            tv_peerArr[0].setText("");
        }
        return res;
    }

    /**
     * Binds every view and listener for whichever layout is inflated, and creates a fresh list,
     * adapter and sort helpers each time. It also hands the first surface to the configuration
     * singleton and hides the overlay that onTouchEvent toggles. Run after every setContentView.
     */
    private void initViews() {

        findViewById(R.id.btn_back).setOnClickListener(this);
        mEnterFullscreen = (ImageButton) findViewById(R.id.enter_fullscreen); /* 全屏 */
        mEnterFullscreen.setOnClickListener(this);

        rl_title = (RelativeLayout) findViewById(R.id.rl_title);

        mDefBackground = (RelativeLayout) findViewById(R.id.DefBackground);
        fl_list_portrait = (FrameLayout) findViewById(R.id.fl_list_portrait);

        mLLRecordOperate = (LinearLayout) findViewById(R.id.ll_record_operate); /* 录像操作布局 */
        mTvRecordOperate = (Chronometer) findViewById(R.id.tv_recordTime); /* 录像计时 */

        mLLRecordOperate.setVisibility(View.GONE);
        btn_snap = (ImageButton) findViewById(R.id.btn_snap); /* 截图 */
        btn_snap.setOnClickListener(this);
        btn_video_record = (ImageButton) findViewById(R.id.btn_video_record); /* 录像 */
        btn_video_record.setOnClickListener(this);
        // All nine labels and surfaces are fetched, but only index 0 gets a preview id or is
        // handed to the SDK.
        tv_peerArr[0] = (TextView) findViewById(R.id.tv_peer1);
        tv_peerArr[1] = (TextView) findViewById(R.id.tv_peer2);
        tv_peerArr[2] = (TextView) findViewById(R.id.tv_peer3);
        tv_peerArr[3] = (TextView) findViewById(R.id.tv_peer4);
        tv_peerArr[4] = (TextView) findViewById(R.id.tv_peer5);
        tv_peerArr[5] = (TextView) findViewById(R.id.tv_peer6);
        tv_peerArr[6] = (TextView) findViewById(R.id.tv_peer7);
        tv_peerArr[7] = (TextView) findViewById(R.id.tv_peer8);
        tv_peerArr[8] = (TextView) findViewById(R.id.tv_peer9);
        m_surface_main_viewArr[0] = (SurfaceView) findViewById(R.id.surface_main_view1);
        m_surface_main_viewArr[1] = (SurfaceView) findViewById(R.id.surface_main_view2);
        m_surface_main_viewArr[2] = (SurfaceView) findViewById(R.id.surface_main_view3);
        m_surface_main_viewArr[3] = (SurfaceView) findViewById(R.id.surface_main_view4);
        m_surface_main_viewArr[4] = (SurfaceView) findViewById(R.id.surface_main_view5);
        m_surface_main_viewArr[5] = (SurfaceView) findViewById(R.id.surface_main_view6);
        m_surface_main_viewArr[6] = (SurfaceView) findViewById(R.id.surface_main_view7);
        m_surface_main_viewArr[7] = (SurfaceView) findViewById(R.id.surface_main_view8);
        m_surface_main_viewArr[8] = (SurfaceView) findViewById(R.id.surface_main_view9);
        ll_split_screen = (LinearLayout) findViewById(R.id.ll_split_screen);

        findViewById(R.id.btn_video_split_screen).setOnClickListener(this);
        findViewById(R.id.btn_back_to_surveil).setOnClickListener(this);

        // Split buttons fill indexes 0-3, 5, 7 and 8 to match counts 1-4, 6, 8 and 9; indexes 4
        // and 6 stay null and updateBtnChannelCountState skips them.
        m_btn_split_screenArr[0] = (ImageButton) findViewById(R.id.btn_split_screen1);
        m_btn_split_screenArr[0].setOnClickListener(this);
        m_btn_split_screenArr[1] = (ImageButton) findViewById(R.id.btn_split_screen2);
        m_btn_split_screenArr[1].setOnClickListener(this);
        m_btn_split_screenArr[2] = (ImageButton) findViewById(R.id.btn_split_screen3);
        m_btn_split_screenArr[2].setOnClickListener(this);
        m_btn_split_screenArr[3] = (ImageButton) findViewById(R.id.btn_split_screen4);
        m_btn_split_screenArr[3].setOnClickListener(this);
        m_btn_split_screenArr[5] = (ImageButton) findViewById(R.id.btn_split_screen6);
        m_btn_split_screenArr[5].setOnClickListener(this);
        m_btn_split_screenArr[7] = (ImageButton) findViewById(R.id.btn_split_screen8);
        m_btn_split_screenArr[7].setOnClickListener(this);
        m_btn_split_screenArr[8] = (ImageButton) findViewById(R.id.btn_split_screen9);
        m_btn_split_screenArr[8].setOnClickListener(this);
        pb_loading = (ProgressBar) findViewById(R.id.pb_loading);
        sortListView = (ListView) findViewById(R.id.lv_video_surveil);
        tv_group = (TextView) findViewById(R.id.tv_group);
        sideBar = (SideBar) findViewById(R.id.sidebar);
        sideBar.setTextView(tv_group);
        //设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(s -> {
            //该字母首次出现的位置
            int position = adapter.getPositionForSection(s.charAt(0));
            // getPositionForSection gives -1 when no entry starts with that letter; the list is
            // left where it is.
            if (position != -1) {
                sortListView.setSelection(position);
            }

        });

        sortListView.setOnItemClickListener((parent, view, position, id) -> {
            //获取当前position所对应的对象
            SortModel sortModel = SourceDateList.get(position);
            // A tap switches only to an online terminal with an id that is not already playing.
            // The visible spinner doubles as a busy flag, and the switch itself runs 1 s later
            // through MSG_START_PREVIEW_VIDEO.
            if (sortModel.getOnline() && !TextUtils.isEmpty(sortModel.getID()) && !sortModel.getID().equals(m_curPreviewId)) {
                if (pb_loading.getVisibility() == View.VISIBLE) {
                    Toast.makeText(this, "操作太频繁,请稍后尝试！", Toast.LENGTH_SHORT).show();
                    return;
                }
                pb_loading.setVisibility(View.VISIBLE);
                Message msg = handler.obtainMessage(MSG_START_PREVIEW_VIDEO, sortModel.getID());
                handler.sendMessageDelayed(msg, 1000L);
            }
        });

        SourceDateList = new ArrayList<SortModel>();

        adapter = new SortAdapter(this, SourceDateList, getResources());
        adapter.setMode(0);
        adapter.bShowRightArrow = false;
        sortListView.setAdapter(adapter);

        pinyinComparator = new PinyinComparator();


        characterParser = CharacterParser.getInstance();


        // Fills the list straight away; the comparator and parser must be set before this call
        // because updateListData uses both.
        updateListData();

        ll_menu_bottom = (LinearLayout) findViewById(R.id.ll_menu_bottom);
        ll_menu_ptz = (LinearLayout) findViewById(R.id.ll_menu_ptz);
        m_btnPtzCtrl = (ImageButton) findViewById(R.id.btn_ctrl);
        m_btnPtzCtrl.setOnClickListener(this);
        mBacktoMonitor = (ImageButton) findViewById(R.id.btn_back_to_Monitor);
        mBacktoMonitor.setOnClickListener(this);//返回按钮返回到主界面
        mStopMonitor = (ImageButton) findViewById(R.id.btn_stopMonitor);
        mStopMonitor.setOnClickListener(this);//监控停止
        mPTZup = (ImageButton) findViewById(R.id.btn_MonitorPTZ_middle_up);
        mPTZup.setOnTouchListener(this);
        mPTZdown = (ImageButton) findViewById(R.id.btn_MonitorPTZ_down_middle);
        mPTZdown.setOnTouchListener(this);
        mPTZleft = (ImageButton) findViewById(R.id.btn_MonitorPTZ_middle_left);
        mPTZleft.setOnTouchListener(this);
        mPTZright = (ImageButton) findViewById(R.id.btn_MonitorPTZ_middle_right);
        mPTZright.setOnTouchListener(this);
        mPTZfar = (ImageButton) findViewById(R.id.btn_MonitorPTZ_far);
        mPTZfar.setOnTouchListener(this);
        mPTZnear = (ImageButton) findViewById(R.id.btn_MonitorPTZ_near);
        mPTZnear.setOnTouchListener(this);
        // Only the first surface is given to the SDK as the main view.
        sc.setMainView(m_surface_main_viewArr[0]);

        findViewById(R.id.ll_video_operate).setVisibility(View.GONE);
    }

    private SortAdapter adapter;

    /**
     * Rebuilds the list from the shared terminal array. Null slots and this device's own id are
     * skipped, and only types 2, 3 and 32768 are kept. A terminal counts as online when its state
     * is non-zero. Entries are bucketed by the upper-cased first pinyin letter, "#" when that is
     * not A-Z, then sorted with the pinyin comparator.
     */
    private void updateListData() {
        SourceDateList.clear();
        for (int i = 0; i < sc.termList.length; i++) {
            TermSDKDef.IUAController.ITermInfo termInfo = sc.termList[i];
            if (termInfo == null)
                continue;
            if (termInfo.getID().equals(sc.nTermIdSelf))
                continue;
            int type = termInfo.getType();
            if (type == 2
                    || type == 3
                    || type == 32768) {
                SortModel sm = new SortModel();
                String name = termInfo.getName();
                //赋值
                sm.setName(name);
                sm.setID(termInfo.getID());
                sm.setOnline(termInfo.getState() != 0);
                sm.setType(termInfo.getType());
                Drawable drawablePhoto = getResources().getDrawable(R.drawable.def_photo);
                sm.setTermPhoto(drawablePhoto);
                //汉字转换成拼音
                String pinyin = characterParser.getSelling(name);
                String sortString = pinyin.substring(0, 1).toUpperCase();
                // 正则表达式，判断首字母是否是英文字母
                if (sortString.matches("[A-Z]")) {
                    sm.setSortLetters(sortString.toUpperCase());
                } else {
                    sm.setSortLetters("#");
                }

                SourceDateList.add(sm);
            }
        }

        Collections.sort(SourceDateList, pinyinComparator);
        adapter.notifyDataSetChanged();


    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    /**
     * Makes this activity the receiver of SDK callbacks so onMyLogicEvent is called; onDestroy
     * clears it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        sc.onSetCallbackActivity(this);

    }

    /**
     * Pan-tilt buttons send a direction code on press and code 0 on release, cancel or outside.
     * Example: pressing the up button sends 3 and releasing it sends 0. With no preview the event
     * is consumed and nothing is sent; otherwise false is returned so the button still shows its
     * pressed state.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        String ptzId = m_curPreviewId;
        if (TextUtils.isEmpty(ptzId))
            return true;

        // 云台控制：按下开始转动，抬起停止
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (v.getId() == R.id.btn_MonitorPTZ_middle_up) {
                sc.ptzControl(ptzId, 3, 0);
            } else if (v.getId() == R.id.btn_MonitorPTZ_down_middle) {
                sc.ptzControl(ptzId, 4, 0);
            } else if (v.getId() == R.id.btn_MonitorPTZ_middle_left) {
                sc.ptzControl(ptzId, 1, 0);
            } else if (v.getId() == R.id.btn_MonitorPTZ_middle_right) {
                sc.ptzControl(ptzId, 2, 0);
            } else if (v.getId() == R.id.btn_MonitorPTZ_far) {
                sc.ptzControl(ptzId, 6, 0);
            } else if (v.getId() == R.id.btn_MonitorPTZ_near) {
                sc.ptzControl(ptzId, 5, 0);
            }
        }
        if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL
                || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            sc.ptzControl(ptzId, 0, 0);
        }
        return false;
    }

    /**
     * Builds a name as "__", then the time as yyyyMMdd_HHmmss, then "_", the preview id and
     * ".jpg". It goes under a Camera folder on the fixed external path when that exists, else in
     * the app's camera file location. A negative SDK result fails at once; otherwise the file is
     * checked 1 s later and, if present, handed to the media scanner.
     */
    public void snapshot() {
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        long millis = System.currentTimeMillis();
        String record_name = "__" + sf.format(millis) + "_" + m_curPreviewId + ".jpg";
        File record_file;

        File folderDir = new File("/mnt/m_external_sd/");
        if (folderDir.exists()) {
            record_file = new File(folderDir.getAbsolutePath() + File.separator + "Camera" + File.separator +
                    record_name);
        } else {
            record_file = PictureFileUtils.createCameraFile(this, PictureMimeType.ofVideo(),
                    record_name, "", "");
        }
        path = record_file.getAbsolutePath();
        int res = sc.snapshot(m_curPreviewId, path, null, null);
        if (res < 0) {
            Toast.makeText(this, "截图" + m_curPreviewId + "失败！", Toast.LENGTH_LONG).show();
            return;
        }
        //开启延时操作
        Handler handler = new Handler();
        // The runnable reads the path field when it runs, not a copy; startRecord writes the same
        // field.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                File mVideoFile = new File(path);
                if (!mVideoFile.exists()) {
                    Toast.makeText(VideoSurveilActivity.this, "截图" + m_curPreviewId + "失败！", Toast.LENGTH_LONG).show();
                    return;
                }
                // 最后通知图库更新
                new PictureMediaScannerConnection(VideoSurveilActivity.this, path);
                Toast.makeText(VideoSurveilActivity.this, "截图" + m_curPreviewId + "成功！文件路径：" + path, Toast.LENGTH_LONG).show();
            }
        }, 1000);
    }

    /**
     * Names the file like snapshot but with ".mp4" and starts a recording task on the current
     * preview. A negative task id shows an error and returns false. On success only the start time
     * is stored; the caller sets mStartedFlag and the UI.
     */
    public boolean startRecord() {
        LogFile.i(TAG, "startRecord()");
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        long millis = System.currentTimeMillis();
        String record_name = "__" + sf.format(millis) + "_" + m_curPreviewId + ".mp4";
        File p = new File("/mnt/m_external_sd/");
        File record_file;
        if (p.exists())
            record_file = new File(p.getAbsolutePath() + File.separator + "Camera" + File.separator +
                    record_name);
        else {

            /* 本地文件，录像结果路径 */
            record_file = PictureFileUtils.createCameraFile(this, PictureMimeType.ofVideo(), record_name,
                    "", "");
        }

        path = record_file.getAbsolutePath();
        m_taskID = sc.startRecordEx(m_curPreviewId, 1, 0, "", true, path);
        if (m_taskID < 0) {
            Toast.makeText(this, "录制文件失败！", Toast.LENGTH_LONG).show();
            return false;
        }
        startTimeMs = System.currentTimeMillis();
        return true;
    }


    /**
     * Resets the button, chronometer and panel before asking the SDK to stop, so the UI shows "not
     * recording" even when the stop fails. Callers clear mStartedFlag before calling.
     */
    private boolean stopRecord() {
        btn_video_record.setBackgroundResource(R.drawable.video_record);
        mTvRecordOperate.stop();
        mLLRecordOperate.setVisibility(View.GONE);
        LogFile.i(TAG, "stopRecord() " + m_taskID);

        int res = sc.stopRecord(m_taskID);
        if (res < 0) {
            Toast.makeText(this, "结束录制失败！", Toast.LENGTH_LONG).show();
            return false;
        } else
            Toast.makeText(this, "录制结束，请在OSS中查看录像！", Toast.LENGTH_LONG).show();
        return true;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            // Swaps the bottom menu for the pan-tilt menu; btn_back_to_Monitor swaps back.
            case R.id.btn_ctrl:
                ll_menu_bottom.setVisibility(View.GONE);
                ll_menu_ptz.setVisibility(View.VISIBLE);
                mbPTZcontrol = true;
                break;
            case R.id.btn_stopMonitor:
                stopPlayVideo();
                break;
            case R.id.btn_back_to_Monitor:
                ll_menu_bottom.setVisibility(View.VISIBLE);
                ll_menu_ptz.setVisibility(View.GONE);
                mbPTZcontrol = false;
                break;
            case R.id.btn_snap:
                if (TextUtils.isEmpty(m_curPreviewId)) {
                    break;
                }
                snapshot();
                break;
            // Toggles recording; with no preview nothing happens, and if startRecord fails the
            // flag and UI stay untouched. The chronometer counts from now, and restoreViewState
            // later rebuilds it from startTimeMs.
            case R.id.btn_video_record:
                if (TextUtils.isEmpty(m_curPreviewId))
                    break;
                if (mStartedFlag) {
                    mStartedFlag = false;
                    stopRecord();
                } else {
                    if (!startRecord())
                        return;
                    mStartedFlag = true;
                    btn_video_record.setBackgroundResource(R.drawable.video_record_o);
                    mLLRecordOperate.setVisibility(View.VISIBLE);
                    mTvRecordOperate.setBase(SystemClock.elapsedRealtime());
                    mTvRecordOperate.start();
                }
                break;
            // Flips between the two orientations through changeOrientation, which also swaps the
            // button icon.
            case R.id.enter_fullscreen:
                if (mOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    changeOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    changeOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                break;
            case R.id.btn_video_split_screen:
                ll_split_screen.setVisibility(View.VISIBLE);
                findViewById(R.id.ll_menu_bottom).setVisibility(View.GONE);
                //TODO 暂不支持切换分屏操作，敬请期待！
                Toast.makeText(this, "暂不支持切换分屏操作，敬请期待！", Toast.LENGTH_SHORT).show();
                break;
            case R.id.btn_back_to_surveil:
                ll_split_screen.setVisibility(View.GONE);
                findViewById(R.id.ll_menu_bottom).setVisibility(View.VISIBLE);
                break;
            // Each split button passes its tile count; updateBtnChannelCountState selects button
            // index count-1 and recomputes the layout.
            case R.id.btn_split_screen1:
                updateBtnChannelCountState(1);
                break;
            case R.id.btn_split_screen2:
                updateBtnChannelCountState(2);
                break;
            case R.id.btn_split_screen3:
                updateBtnChannelCountState(3);
                break;
            case R.id.btn_split_screen4:
                updateBtnChannelCountState(4);
                break;
            case R.id.btn_split_screen6:
                updateBtnChannelCountState(6);
                break;
            case R.id.btn_split_screen8:
                updateBtnChannelCountState(8);
                break;
            case R.id.btn_split_screen9:
                updateBtnChannelCountState(9);
                break;
            default:
                break;
        }
    }

    /**
     * A lift on a spot no child consumed toggles the operation overlay, which initViews starts
     * hidden. Other actions are ignored, and the event still goes to the superclass.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
                if (findViewById(R.id.ll_video_operate).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.ll_video_operate).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.ll_video_operate).setVisibility(View.VISIBLE);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:

                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 放大或者缩小
     *
     * @param orientation 传入 ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE 0 放大 ActivityInfo.SCREEN_ORIENTATION_PORTRAIT 1 缩小
     */
    private void changeOrientation(int orientation) {
        // Landscape is forced for fullscreen, while leaving fullscreen asks for UNSPECIFIED rather
        // than portrait, so the system chooses. The handler's list refresh checks the requested
        // orientation set here.
        switch (orientation) {
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                mOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                mEnterFullscreen.setImageResource(R.drawable.ic_fullscreen_exit_white_36dp);
                break;
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                mOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                mEnterFullscreen.setImageResource(R.drawable.ic_fullscreen_white_36dp);
                break;
            default:
                break;
        }
    }

    /**
     * Stores the count and marks only the button at index count-1 as selected. Example: 6 selects
     * index 5 and clears the rest, skipping null slots.
     */
    private void updateBtnChannelCountState(int nChannelCount) {

        m_nScreenChannelCount = nChannelCount;

        // 通过按钮选中状态设置
        for (int i = 0; i < MAX_SPLIT_SCREEN_NUM; i++) {
            if (m_btn_split_screenArr[i] != null) {
                if (i == m_nScreenChannelCount - 1) {
                    m_btn_split_screenArr[i].setSelected(true);
                } else {
                    m_btn_split_screenArr[i].setSelected(false);
                }
            }
        }
        updateSpliteChannelLayout();
    }

    /**
     * 重新计算分屏布局
     */
    public void updateSpliteChannelLayout() {

        // Reports the display size to the singleton, then sizes the video background. It is full
        // screen in landscape except on TV; otherwise it takes the full width with a 16:9 height.
        // Example: width 1080 gives 1080*9/16 = 607 after integer division.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        sc.onSetScreenWidth(dm.widthPixels);
        sc.onSetScreenHeight(dm.heightPixels);

        ViewGroup.LayoutParams mBkLayoutParams = mDefBackground.getLayoutParams();
        if (mOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && !sc.bIsTv) {
            mBkLayoutParams.width = sc.onGetScreenWidth();
            mBkLayoutParams.height = sc.onGetScreenHeight();
        } else {
            mBkLayoutParams.width = sc.onGetScreenWidth();
            mBkLayoutParams.height = sc.onGetScreenWidth() * 9 / 16;
        }

        mDefBackground.setLayoutParams(mBkLayoutParams);

        int screenH = mBkLayoutParams.height;
        int screenW = mBkLayoutParams.width;

        // The tiling box is always wider than tall, so vw is the long side and vh the short one.
        int vw = Math.max(screenW, screenH);
        int vh = Math.min(screenW, screenH);

        TerminalService.RECT[] rcArr = new TerminalService.RECT[MAX_SPLIT_SCREEN_NUM];
        TerminalService.RECT rect = new TerminalService.RECT();
        rect.left = 0;
        rect.right = vw;
        rect.top = 0;
        rect.bottom = vh;

        int linewidth = 1;

        int i;
        // Unused tiles default to a 1x1 rectangle at the origin, so their surfaces shrink to a
        // single pixel rather than keep an old size.
        for (i = 0; i < MAX_SPLIT_SCREEN_NUM; i++) {
            rcArr[i] = new TerminalService.RECT();
            rcArr[i].left = 0;
            rcArr[i].right = 1;
            rcArr[i].top = 0;
            rcArr[i].bottom = 1;
        }
        int w, h;
        if (m_nScreenChannelCount == 1) {
            rcArr[0].left = rect.left;
            rcArr[0].top = rect.top;
            rcArr[0].right = rect.right;
            rcArr[0].bottom = rect.bottom;

        } else if (m_nScreenChannelCount == 2) {
            w = vw / 2;
            h = vh / 2;

            for (i = 0; i < 2; i++) {
                rcArr[i].left = rect.left + ((i % 2) * (w + linewidth));
                rcArr[i].right = rcArr[i].left + w;
                rcArr[i].top = rect.top + (h / 2);
                rcArr[i].bottom = rcArr[i].top + h;
            }

        } else if (m_nScreenChannelCount == 3) {
            w = vw / 2;
            h = vh / 2;

            for (i = 0; i < 3; i++) {
                rcArr[i].left = rect.left + ((i == 0) ? (w / 2) : (((i + 1) % 2) * (w + linewidth)));
                rcArr[i].top = rect.top + ((i == 0) ? 0 : ((i + 1) / 2 * (h + linewidth)));
                rcArr[i].right = rcArr[i].left + w;
                rcArr[i].bottom = rcArr[i].top + h;
            }
        } else if (m_nScreenChannelCount == 4) {
            w = vw / 2;
            h = vh / 2;

            for (i = 0; i < 4; i++) {
                rcArr[i].left = rect.left + ((i % 2) * (w + linewidth));
                rcArr[i].right = rcArr[i].left + w;
                rcArr[i].top = rect.top + ((i / 2) * (h + linewidth));
                rcArr[i].bottom = rcArr[i].top + h;
            }
        } else if (m_nScreenChannelCount == 6) {
            w = vw / 3;
            h = vh / 2;

            for (i = 0; i < 6; i++) {
                rcArr[i].left = rect.left + ((i % 3) * (w + linewidth));
                rcArr[i].right = rcArr[i].left + w;
                rcArr[i].top = rect.top + ((i / 3) * (h + linewidth));
                rcArr[i].bottom = rcArr[i].top + h;
            }

        } else if (m_nScreenChannelCount == 8) {
            w = vw / 4;
            h = vh / 4;

            for (i = 0; i < 8; i++) {
                if (i == 0) {
                    rcArr[i].left = rect.left;
                    rcArr[i].right = rcArr[i].left + (w * 3);
                    rcArr[i].top = rect.top;
                    rcArr[i].bottom = rcArr[i].top + (h * 3);
                } else if (i == 1) {
                    rcArr[i].left = rect.left + (((i + 2) % 4) * (w + linewidth));
                    rcArr[i].right = rcArr[i].left + w;
                    rcArr[i].top = rect.top + (((i + 2) / 4) * (h + linewidth));
                    rcArr[i].bottom = rcArr[i].top + h;
                } else if (i == 2) {
                    rcArr[i].left = rect.left + (((i + 5) % 4) * (w + linewidth));
                    rcArr[i].right = rcArr[i].left + w;
                    rcArr[i].top = rect.top + (((i + 5) / 4) * (h + linewidth));
                    rcArr[i].bottom = rcArr[i].top + h;
                } else {
                    rcArr[i].left = rect.left + (((i + 8) % 4) * (w + linewidth));
                    rcArr[i].right = rcArr[i].left + w;
                    rcArr[i].top = rect.top + (((i + 8) / 4) * (h + linewidth));
                    rcArr[i].bottom = rcArr[i].top + h;
                }
            }
        } else if (m_nScreenChannelCount == 9) {
            w = vw / 3;
            h = vh / 3;

            for (i = 0; i < 9; i++) {
                rcArr[i].left = rect.left + ((i % 3) * (w + linewidth));
                rcArr[i].right = rcArr[i].left + w;
                rcArr[i].top = rect.top + ((i / 3) * (h + linewidth));
                rcArr[i].bottom = rcArr[i].top + h;
            }
        }

        // Each rectangle becomes margins and size on the matching surface, so the surfaces must
        // sit in a RelativeLayout.
        for (i = 0; i < MAX_SPLIT_SCREEN_NUM; i++) {

            if (rcArr[i] == null)
                continue;
            RelativeLayout.LayoutParams layoutSurface = (RelativeLayout.LayoutParams) m_surface_main_viewArr[i].getLayoutParams();
            layoutSurface.leftMargin = rcArr[i].left;
            layoutSurface.topMargin = rcArr[i].top;
            layoutSurface.width = rcArr[i].right - rcArr[i].left;
            layoutSurface.height = rcArr[i].bottom - rcArr[i].top;
            m_surface_main_viewArr[i].setLayoutParams(layoutSurface);
        }

    }


    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Back is routed through MSG_EXIT so recording and preview are stopped before the activity
     * finishes.
     */
    @Override
    public void onBackPressed() {
        Message msg = handler.obtainMessage(MSG_EXIT, null);
        handler.sendMessage(msg);
    }

    /**
     * A bus event of type 113 with a terminal id asks for that terminal's preview. It is dropped
     * while finishing or when that id is already playing; otherwise the switch runs 1 s later
     * without showing the spinner.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusMessage event) {
        if (event.getType() == 113) {
            if (isFinishing())
                return;
            String sPeerId = (String) event.getObjectData();
            if (TextUtils.equals(m_curPreviewId, sPeerId))
                return;
            Message msg = handler.obtainMessage(MSG_START_PREVIEW_VIDEO, sPeerId);
            handler.sendMessageDelayed(msg, 1000);
        }
    }

    /**
     * Registers on the event bus only once, since onStart can run several times; unregistration
     * happens only in onDestroy, so events still arrive while the activity is stopped.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Unregisters from the bus, clears the SDK callback target and removes every pending message,
     * so no delayed init, switch or spinner hide runs against a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        sc.onSetCallbackActivity(null);
        handler.removeCallbacksAndMessages(null);
    }
}
