/*
 * Shows a dialer screen with a list of past calls read from the local database, a numeric keypad
 * popup that builds a terminal ID, and a popup that asks whether to place a voice or video call.
 * initViews fills the history list, then posts a delayed message whose handler builds both popups
 * and clicks the dial button so the keypad opens. A list tap or the keypad's dial key stores the
 * target ID in m_currentSipId and opens the call-type popup. Its buttons read that field back and
 * start CallingActivity with the ID and call mode as extras. Keypad presses play DTMF tones
 * through a ToneGenerator shared under a lock.
 */
package com.garrevex.icsterm;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.garrevex.icsterm.db.ICSMainDbHelper;
import com.garrevex.icsterm.def.CallRegisterEntity;
import com.garrevex.icsterm.middleware.swSystemConfigure;
import com.garrevex.icsterm.tools.adapters.SortAdapter;
import com.garrevex.icsterm.tools.models.SortModel;
import com.garrevex.icsterm.tools.utils.TimeUtils;

import ics.termsdk.TermSDKDef;

import java.util.ArrayList;
import java.util.List;

public class DialPlateActivity extends SwMyCallbackActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Call modes offered by the call-type popup; startDialPhone maps voice to nTalkType 1 and
     * video to nTalkType 0.
     */
    public enum CallSelType{
        CallSelTypeVoice,
        CallSelTypeVideo
    };

    /**
     * Shared configuration singleton, used to look up the own terminal ID, nicknames, terminal
     * info and the network connection state.
     */
    private swSystemConfigure sc = swSystemConfigure.getInstance();
    /**
     * Built only by popDial when the MSG_INIT message is handled, so it is still null for about
     * one second after initViews.
     */
    private PopupWindow popDialPlate;//拨号盘
    private PopupWindow popCallType;//选择类型
    private boolean bShowDial;
    private ImageButton mBtnDial;
    private LinearLayout ll_show_number;
    private LinearLayout mllBtnDial;
    private TextView tv_number; /* 输入的号码 */
    private ImageButton but1, but2, but3, but4, but5, but6, but7, but8, but9, but10, but11, but12, but14, but_del, but_dial_phone, but_show_plate;

    private ListView lv_record_contacts;
    private SortAdapter adapter;

    private static final int DTMF_DURATION_MS = 120;
    /**
     * Static, so all instances of this activity share it; popDial sets it from the system DTMF
     * setting and playTone reads it.
     */
    private static boolean mDTMFToneEnabled;
    private ToneGenerator mToneGenerator;
    /**
     * Guards creation and use of mToneGenerator in popDial and playTone.
     */
    private Object mToneGeneratorLock = new Object();

    //保存名字ID
    private List<SortModel> SourceCallRegisterDateList; //登记内容对象列表
    /**
     * ID that the call-type popup acts on; a list tap or the keypad dial key sets it just before
     * the popup opens, and the voice or video button reads it.
     */
    private String m_currentSipId;

    /**
     * The only message code the handler acts on; it triggers the one-time build of both popups.
     */
    private static final int MSG_INIT = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //根据屏幕方向加载布局
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {   //横屏
            setContentView(R.layout.activity_dial_plate_land);
        } else {   //竖屏
            setContentView(R.layout.activity_dial_plate);
        }
        // Must follow setContentView, because initViews looks up views in whichever layout was
        // just chosen.
        initViews();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reloads the layout for the new orientation in place; an open keypad popup is dismissed
        // first because it was shown over views of the layout being replaced. Any orientation
        // other than landscape or portrait keeps the current layout.
        super.onConfigurationChanged(newConfig);

        //把原来的取消
        if (popDialPlate != null) popDialPlate.dismiss();

        //这里新建一个根据当前状态变化的
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.activity_dial_plate_land);
            setConfiguration();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(R.layout.activity_dial_plate);
            setConfiguration();
        }
    }

    private void setConfiguration(){
        readHistoryCallRegister();
        // initViews rebuilds the list and adapter for the new layout, rereads the history and
        // schedules MSG_INIT again, so both popups are rebuilt for the new orientation.
        initViews();
    }

    /**
     * Logic events from the base callback activity are ignored on this screen.
     */
    @Override
    public void onMyLogicEvent(int nType, int eventCode, Object info) {
    }

    private void initViews() {
        lv_record_contacts = (ListView) findViewById(R.id.lv_record_contacts);
        lv_record_contacts.setOnItemClickListener(this);
        // A new list and adapter are made on every call, so after a layout change the new ListView
        // starts empty until readHistoryCallRegister fills it.
        SourceCallRegisterDateList = new ArrayList<>();
        adapter = new SortAdapter(this, SourceCallRegisterDateList,getResources());
        adapter.bShowRightArrow = false;
        adapter.setMode(1);
        lv_record_contacts.setAdapter(adapter);
        readHistoryCallRegister();

        //1s后初始化拨号盘和呼叫类型弹窗
        handler.sendEmptyMessageDelayed(MSG_INIT,1000);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the same list the adapter shows, so the tapped row's model is read
        // directly.
        SortModel sortModel = SourceCallRegisterDateList.get(position);
        String nTermId = sortModel.getID();
        boolean bOnline = sortModel.getOnline();
        // Rows built by readHistoryCallRegister are always marked online, so this returns only
        // when the row's ID is empty.
        if (!bOnline || TextUtils.isEmpty(nTermId)) {
            return;
        }
        m_currentSipId = sortModel.getID();
        showPopCallSelType(m_currentSipId);
    }

    private void readHistoryCallRegister() {
        // Cleared first so the repeated calls from onResume and layout changes do not duplicate
        // rows.
        SourceCallRegisterDateList.clear();
        // Each non-null stored call entry becomes one row; null entries are skipped.
        List<CallRegisterEntity> list = ICSMainDbHelper.getInstance().downLoadHistoryCallRegister();
        for (int i = 0; i < list.size(); i ++){
            CallRegisterEntity entity = list.get(i);
            if (entity != null){
                String callUrl = entity.getprimaryKey();
                String nick_name = sc.getTermInfoNickName(callUrl);
                String name;
                // The label combines nickname and ID when a nickname exists: nickname "Gate" and
                // ID "1001" give "Gate(1001)", and no nickname gives just "1001".
                if (TextUtils.isEmpty(nick_name)){
                    name = callUrl;
                } else {
                    name = nick_name + "(" + callUrl + ")";
                }
                SortModel sm = new SortModel();
                sm.setID(callUrl);
                sm.setName(name);
                sm.setStartTime(entity.getDate());
                sm.setOnline(true);
                sm.setType(entity.getType());
                sm.setIsChairman(0);
                sm.setTermName(callUrl);

                /* 使用默认头像 */
                Drawable drawablePhoto = getResources().getDrawable(R.drawable.def_photo);

                sm.setTermPhoto(drawablePhoto);
                // Every row gets the same sort letter "#".
                sm.setSortLetters("#");
                int duration = entity.getDuration();
                // A zero duration shows as an empty string; any other value in seconds is
                // formatted by TimeUtils.secToTime.
                if (duration == 0) {
                    sm.setDuration("");
                } else {
                    sm.setDuration("" + TimeUtils.secToTime(duration));
                }
                sm.setTalkType(entity.getTalkType());
                SourceCallRegisterDateList.add(sm);
            }
        }
        // Notified once after the loop, so the list redraws with all rows at the same time.
        adapter.notifyDataSetChanged();
        //展示存储过的呼叫列表
        if(SourceCallRegisterDateList!=null && SourceCallRegisterDateList.size()>0){
            // The txt_nochat hint is hidden while there are rows and shown when the history is
            // empty.
            findViewById(R.id.txt_nochat).setVisibility(View.GONE);
        }else{
            findViewById(R.id.txt_nochat).setVisibility(View.VISIBLE);
        }
    }

    private void startDialPhone(String sip_id,CallSelType callSelType) {
        // An empty ID, the terminal's own ID, an unknown terminal and a terminal whose state is 0
        // (reported as offline) each end with a toast and start no call.
        if (TextUtils.isEmpty(sip_id) || sip_id.equals(sc.getTermIdSelf())) {
            Toast.makeText(this, "无效的终端ID！", Toast.LENGTH_SHORT).show();
            return;
        }
        TermSDKDef.IUAController.ITermInfo nTermInfo = sc.getTermInfo(sip_id);
        if (nTermInfo == null) {
            Toast.makeText(this, "无效的终端ID！", Toast.LENGTH_SHORT).show();
            return;
        }
        if (nTermInfo.getState() == 0) {
            Toast.makeText(this, "终端" + nTermInfo.getID() + "未在线，请稍后重试！", Toast.LENGTH_SHORT).show();
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("nTermID", sip_id);
        // The extras nTermID, nModeState and nTalkType are the only data passed to
        // CallingActivity.
        bundle.putInt("nModeState", 2);//0呼出，1被叫,2点对点'
        if(callSelType == CallSelType.CallSelTypeVoice){
            bundle.putInt("nTalkType", 1);//1对讲，0视频
        }else{
            bundle.putInt("nTalkType", 0);//1对讲，0视频
        }
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(this, CallingActivity.class);
        startActivity(intent);
    }

    private void popDial() {
        try {
            // Defaults to 1, so a missing setting counts as tones enabled.
            mDTMFToneEnabled = Settings.System.getInt(getContentResolver(),
                    Settings.System.DTMF_TONE_WHEN_DIALING, 1) == 1;
            synchronized (mToneGeneratorLock) {
                // The generator is created once at volume 80, and only while tones are enabled;
                // the volume keys are pointed at the DTMF stream so they change the keypad tone
                // level.
                if (mDTMFToneEnabled && mToneGenerator == null) {
                    mToneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, 80);
                    setVolumeControlStream(AudioManager.STREAM_DTMF);
                }
            }
        } catch (Exception e) {
            Log.d("DialPlateActivity", e.getMessage());
            // On any failure tones are turned off and the generator is dropped, so playTone
            // returns early.
            mDTMFToneEnabled = false;
            mToneGenerator = null;
        }

        View layoutDial;
        // In landscape the keypad is already part of the activity layout and is found in place; in
        // portrait a separate keypad layout is inflated for the popup.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            layoutDial = findViewById(R.id.layout_dial);
        }else{
            LayoutInflater inflater = LayoutInflater.from(this);
            layoutDial = inflater.inflate(R.layout.dial_plate, null);
        }

        ll_show_number = (LinearLayout) layoutDial.findViewById(R.id.btn_show_number);
        // Looked up in the activity layout, not in the keypad view, because the dial button sits
        // outside the keypad.
        mBtnDial = (ImageButton) findViewById(R.id.dialBtn);
        mBtnDial.setOnClickListener(this);
        tv_number = (TextView) layoutDial.findViewById(R.id.tv);
        but1 = (ImageButton) layoutDial.findViewById(R.id.but1);//数字键1
        but2 = (ImageButton) layoutDial.findViewById(R.id.but2);//数字键2
        but3 = (ImageButton) layoutDial.findViewById(R.id.but3);//数字键3
        but4 = (ImageButton) layoutDial.findViewById(R.id.but4);//数字键4
        but5 = (ImageButton) layoutDial.findViewById(R.id.but5);//数字键5
        but6 = (ImageButton) layoutDial.findViewById(R.id.but6);//数字键6
        but7 = (ImageButton) layoutDial.findViewById(R.id.but7);//数字键7
        but8 = (ImageButton) layoutDial.findViewById(R.id.but8);//数字键8
        but9 = (ImageButton) layoutDial.findViewById(R.id.but9);//数字键9
        but10 = (ImageButton) layoutDial.findViewById(R.id.but10);//数字键*
        but11 = (ImageButton) layoutDial.findViewById(R.id.but11);//数字键0
        but12 = (ImageButton) layoutDial.findViewById(R.id.but12);//数字键#
        but_dial_phone = (ImageButton) layoutDial.findViewById(R.id.but_dial_phone);//拨号按钮
        but14 = (ImageButton) layoutDial.findViewById(R.id.but14);//通话图标
        but_del = (ImageButton) layoutDial.findViewById(R.id.but_del);//删除键
        but_show_plate = (ImageButton) layoutDial.findViewById(R.id.but_show_plate);//显示拨号键盘按钮
        but1.setOnClickListener(this);
        but2.setOnClickListener(this);
        but3.setOnClickListener(this);
        but4.setOnClickListener(this);
        but5.setOnClickListener(this);
        but6.setOnClickListener(this);
        but7.setOnClickListener(this);
        but8.setOnClickListener(this);
        but9.setOnClickListener(this);
        but10.setOnClickListener(this);
        but11.setOnClickListener(this);
        but12.setOnClickListener(this);
        but_dial_phone.setOnClickListener(this);
        but14.setOnClickListener(this);
        but_del.setOnClickListener(this);
        but_show_plate.setOnClickListener(this);
        /**
         * 长按删除键实现清空号码
         */
        but_del.setOnLongClickListener(view -> {
            // A long press clears the number. Returning false leaves the event unconsumed, so the
            // click handler can still run afterwards.
            tv_number.setText("");
            but_del.getVisibility();
            return false;
        });
        tv_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The number row is hidden while the text is empty and shown otherwise; change and delete
        // keep it in step as keys are pressed.
        if (tv_number.getText().toString().equals("")){
            if (ll_show_number.getVisibility() == View.VISIBLE){
                ll_show_number.setVisibility(View.GONE);
            }
        }else{
            if (ll_show_number.getVisibility() == View.GONE){
                ll_show_number.setVisibility(View.VISIBLE);
            }
        }

        popDialPlate = new PopupWindow(layoutDial, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        // Not focusable, so back presses reach onBackPressed, which closes the keypad before the
        // activity is closed.
        popDialPlate.setFocusable(false);
        popDialPlate.setOutsideTouchable(false);
        popDialPlate.setAnimationStyle(R.style.AnimBottom);
        popDialPlate.setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * Both choice buttons go to onClick. The popup is focusable and closes on an outside touch, so
     * a stray tap dismisses it without calling.
     */
    private void popSelectCallType() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View layCallType = inflater.inflate(R.layout.dial_plate_show_call_type, null);
        layCallType.findViewById(R.id.btn_sel_voice_call).setOnClickListener(this);
        layCallType.findViewById(R.id.btn_sel_video_call).setOnClickListener(this);
        popCallType = new PopupWindow(layCallType, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popCallType.setFocusable(true);
        popCallType.setOutsideTouchable(true);
        popCallType.setAnimationStyle(R.style.AnimBottom);
        popCallType.setBackgroundDrawable(new BitmapDrawable());

    }

    /**
     * Checks the ID like startDialPhone but skips the online check. It returns silently while the
     * popup has not been built, which is the first second after initViews.
     */
    private void showPopCallSelType(String nTermId){
        if (TextUtils.isEmpty(nTermId) || nTermId.equals(sc.getTermIdSelf())) {
            Toast.makeText(this, "无效的终端ID！", Toast.LENGTH_SHORT).show();
            return;
        }
        TermSDKDef.IUAController.ITermInfo nTermInfo = sc.getTermInfo(nTermId);
        if (nTermInfo == null) {
            Toast.makeText(this, "无效的终端ID！", Toast.LENGTH_SHORT).show();
            return;
        }
        if (popCallType == null){
            return;
        }

        // A second request while the popup is open closes it. Otherwise it opens against
        // ll_dialBtn, at the right edge in landscape and at the bottom in portrait.
        if (popCallType.isShowing()) {
            popCallType.dismiss();
        } else {
            //判断是竖屏还是横屏，显示效果要区分
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                //横屏设置右边显示
                popCallType.showAtLocation((View) findViewById(R.id.ll_dialBtn), Gravity.RIGHT, 0, 0);
            }else{
                //竖屏设置底部显示
                popCallType.showAtLocation((View) findViewById(R.id.ll_dialBtn), Gravity.BOTTOM, 0, 0);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // One handler serves the activity's dial button, the keypad keys and the call-type
        // buttons, told apart by view ID.
        switch (view.getId()) {
            case R.id.dialBtn:// 点击的是拨号按钮
                // In portrait the keypad is closed and shown again. In landscape the keypad is
                // part of the layout, so only the dismiss happens.
                if (popDialPlate.isShowing()) {
                    popDialPlate.dismiss();
                }

                //横屏不弹出拨号盘
                if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE){
                    popDialPlate.showAtLocation((View) findViewById(R.id.ll_dialBtn), Gravity.BOTTOM, 0, 0);
                }
                break;
            case R.id.but1: //数字1
                // Each key plays its DTMF tone, then appends its character to the number.
                playTone(ToneGenerator.TONE_DTMF_1);
                change("1");
                break;
            case R.id.but2: //数字2
                playTone(ToneGenerator.TONE_DTMF_2);
                change("2");
                break;
            case R.id.but3: // 数字3
                playTone(ToneGenerator.TONE_DTMF_3);
                change("3");
                break;
            case R.id.but4: // 数字4
                playTone(ToneGenerator.TONE_DTMF_4);
                change("4");
                break;
            case R.id.but5: // 数字5
                playTone(ToneGenerator.TONE_DTMF_5);
                change("5");
                break;
            case R.id.but6: // 数字6
                playTone(ToneGenerator.TONE_DTMF_6);
                change("6");
                break;
            case R.id.but7: // 数字7
                playTone(ToneGenerator.TONE_DTMF_7);
                change("7");
                break;
            case R.id.but8: // 数字8
                playTone(ToneGenerator.TONE_DTMF_8);
                change("8");
                break;
            case R.id.but9: // 数字9
                playTone(ToneGenerator.TONE_DTMF_9);
                change("9");
                break;
            case R.id.but10://符号*
                playTone(ToneGenerator.TONE_DTMF_S);
                change("*");
                break;
            case R.id.but11://数字0
                playTone(ToneGenerator.TONE_DTMF_0);
                change("0");
                break;
            case R.id.but12://符号#
                playTone(ToneGenerator.TONE_DTMF_P);
                change("#");
                break;
            case R.id.but_del://删除
                delete();
                break;
            case R.id.but_dial_phone: // 拨号按钮

                // Dialing from the keypad is refused unless the connection state is 0; list taps
                // do not make this check.
                if (sc.getPocConnectState() != 0) {
                    Toast.makeText(this, "网络已断开，无法进行此操作！", Toast.LENGTH_SHORT).show();
                    return;
                }

                String strNumber = tv_number.getText().toString();
                // The typed text becomes the call target before the popup opens, so the voice or
                // video button dials exactly what was entered.
                m_currentSipId = strNumber;
                showPopCallSelType(strNumber);

                break;
            case R.id.but_show_plate:
                // This key only hides the keypad; the dial button shows it again.
                if (popDialPlate.isShowing()) {
                    popDialPlate.dismiss();
                }
                break;
            case R.id.btn_sel_video_call://视频
                // The call-type popup closes before the stored ID is dialed as a video call.
                if (popCallType.isShowing()) {
                    popCallType.dismiss();
                }
                startDialPhone(m_currentSipId,CallSelType.CallSelTypeVideo);
                break;
            case R.id.btn_sel_voice_call://语音
                if (popCallType.isShowing()) {
                    popCallType.dismiss();
                }
                startDialPhone(m_currentSipId,CallSelType.CallSelTypeVoice);
                break;
        }
    }

    /**
     * 播放声音
     */
    private void playTone(int tone) {
        // Tones are skipped while the system dialing-tone setting is off.
        if (!mDTMFToneEnabled) {
            return;
        }
        // 判断设备的类型，判断是否要播放拨号声音
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = audioManager.getRingerMode();

        // A silent or vibrate ringer mode also suppresses the tone.
        if ((ringerMode == AudioManager.RINGER_MODE_SILENT) || (ringerMode == AudioManager.RINGER_MODE_VIBRATE)) return;

        // 真正播放声音
        synchronized (mToneGeneratorLock) {
            // The generator can be null when its creation failed or when tones were disabled as
            // popDial ran.
            if (mToneGenerator == null) {
                Log.w("DialPlateActivity", "playTone: mToneGenerator == null, tone: " + tone);
                return;
            }
            mToneGenerator.startTone(tone, DTMF_DURATION_MS);
        }
    }

    private void change(String number) {
        // Appends by copying the current text; for example "10" plus "1" gives "101". The number
        // row is shown at the first digit.
        StringBuffer sb = new StringBuffer(tv_number.getText());
        tv_number.setText(sb.append(number));
        if (ll_show_number.getVisibility() == View.GONE){
            ll_show_number.setVisibility(View.VISIBLE);
        }
    }

    private void delete() {
        // With more than one character, only the last one is removed, so "101" becomes "10". A
        // single remaining character clears the field and hides the number row.
        if (null != tv_number.getText() && tv_number.getText().length() > 1) {
            StringBuffer sb = new StringBuffer(tv_number.getText());
            tv_number.setText(sb.substring(0, sb.length() - 1));
        } else {
            if (null != tv_number.getText() && !"".equals(tv_number.getText())) {
                tv_number.setText("");
                if (ll_show_number.getVisibility() == View.VISIBLE){
                    ll_show_number.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reread on every resume, so entries stored while another screen was in front appear in
        // the list.
        readHistoryCallRegister();
    }

    @Override
    public void onBackPressed() {
        //拨号盘显示时先关闭拨号盘，否则退出
        if (popDialPlate != null && popDialPlate.isShowing()){
            popDialPlate.dismiss();
        }else{
            finish();
        }

    }

    /**
     * Created as the activity is constructed, so messages are handled on that thread, which runs
     * the UI.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case MSG_INIT:
                    // Both popups are built here rather than in initViews, after the one-second
                    // delay.
                    popDial();
                    popSelectCallType();
                    if (!isFinishing()) {
                        // Skipped when the activity is already finishing. Otherwise the simulated
                        // dial-button click opens the keypad in portrait.
                        mBtnDial.performClick();
                    }
                    break;

            }
            return false;
        }
    });
}
