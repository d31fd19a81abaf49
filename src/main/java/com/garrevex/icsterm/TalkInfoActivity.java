/*
 * Shows one terminal's details and offers actions on it: watching its video, making audio or video
 * calls, chatting, and binding it to the voice-call shortcut. The terminal ID arrives as the
 * "nTermID" intent extra and is resolved through the shared swSystemConfigure instance. The
 * activity closes if the ID is absent or cannot be resolved. initViews binds the views, reads the
 * extra and sets button visibility, and it runs again after an orientation change because the
 * layout is replaced. Every button uses the inner listener class, which dispatches on the clicked
 * view's ID.
 */
package com.garrevex.icsterm;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garrevex.icsterm.chat.ChatActivity;
import com.garrevex.icsterm.middleware.swSystemConfigure;
import com.garrevex.icsterm.tools.utils.LogFile;

import ics.termsdk.TermSDKDef;

public class TalkInfoActivity extends SwMyCallbackActivity {
    private swSystemConfigure sc;
    private TermSDKDef.IUAController.ITermInfo nTermInfo;
    private String nTermID;

    private ImageButton mbtnReturn;
    private ImageButton mbtnAudioTalk,mbtnVideoTalk,mbtnVideoPlay;
    private ImageButton mbtnMessage;
    private ImageView mTermInfo;
    private TextView mTermName,mTermID;
    private ImageButton lockBtn;


    public TalkInfoActivity() {
        super();
        sc = swSystemConfigure.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is picked from the current orientation, landscape or otherwise. initViews
        // must follow setContentView because it looks up views in whichever layout is now set.
        if ( this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ) {
            setContentView(R.layout.activity_talk_info_land);
        }else {
            setContentView(R.layout.activity_talk_info);
        }
        initViews();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if ( configuration.orientation == Configuration.ORIENTATION_LANDSCAPE ) {
            TalkInfoActivity.this.setContentView(R.layout.activity_talk_info_land);
        }else if ( configuration.orientation == Configuration.ORIENTATION_PORTRAIT ) {
            TalkInfoActivity.this.setContentView(R.layout.activity_talk_info);
        }
        initViews();
    }

    @Override
    public void onMyLogicEvent(int nType, int eventCode, Object info) {

    }

    private void initViews() {

        mbtnReturn = (ImageButton) findViewById(R.id.back_button);
        // Each button gets its own listener instance, but all instances share the switch in
        // onClick. A new button therefore needs its view ID added as a case there.
        mbtnReturn.setOnClickListener(new listener());

        mTermInfo = (ImageView) findViewById(R.id.TermPhoto);
        mTermInfo.setOnClickListener(new listener());

        mbtnVideoPlay = (ImageButton) findViewById(R.id.btn_VideoPlay);
        mbtnVideoPlay.setOnClickListener(new listener());

        mbtnMessage = (ImageButton) findViewById(R.id.btn_Message);
        mbtnMessage.setOnClickListener(new listener());

        mbtnVideoTalk = (ImageButton) findViewById(R.id.btn_VideoTalk);
        mbtnVideoTalk.setOnClickListener(new listener());

        mbtnAudioTalk = (ImageButton) findViewById(R.id.btn_AudioTalk);
        mbtnAudioTalk.setOnClickListener(new listener());

        mTermName = (TextView) findViewById(R.id.TermName);
        mTermID = (TextView) findViewById(R.id.TermID);
        lockBtn = (ImageButton) findViewById(R.id.lockBtn);
        lockBtn.setOnClickListener(new listener());

        // The ID is reread from the intent on every call, including after rotation. A missing
        // "nTermID" ends the activity before any view is filled.
        Bundle extras = getIntent().getExtras();
        nTermID = extras.getString("nTermID", null);
        if ( nTermID == null ) {
            finish();
            return;
        }
        nTermInfo = sc.getTermInfo(nTermID);
        // When getTermInfo yields null, the toast names the requested ID and the activity closes
        // without filling the views.
        if ( nTermInfo == null ) {
            Toast.makeText(this, "终端ID："+nTermID+"无法查询到！", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        LogFile.i(TAG, "nTermID:"+nTermID);
        mTermName.setText(nTermInfo.getName());
        mTermID.setText(nTermInfo.getID());
        // When sc.bP2pMode is set, the terminal's address is shown in the TermIP view.
        if(sc.bP2pMode){
            TextView txtView = (TextView)findViewById(R.id.TermIP);
            txtView.setText(nTermInfo.getAddr());
        }

        // Terminal types 2 and 32768 show the message button. Any other type hides the audio,
        // video-call and lock buttons and leaves the message button as the layout defines it.
        if ( nTermInfo.getType() == 2 || nTermInfo.getType() == 32768 ) {
            mbtnMessage.setVisibility(View.VISIBLE);
        } else {
            mbtnVideoTalk.setVisibility(View.GONE);
            mbtnAudioTalk.setVisibility(View.GONE);
            lockBtn.setVisibility(View.GONE);
        }
        // updateState runs after the lock button has been looked up and, for other types, hidden,
        // so its icon matches the current binding either way.
        updateState();
        // These checks run after the type check and can only hide buttons. With sc.bP2pMode set,
        // video viewing and messaging are hidden whatever the type, and a user_subtype_id of "6"
        // also hides video viewing.
        if(sc.bP2pMode){
            findViewById(R.id.btn_VideoPlay).setVisibility(View.GONE);
            findViewById(R.id.btn_Message).setVisibility(View.GONE);
            findViewById(R.id.btn_VideoPlay).setVisibility(View.GONE);
        }
        if(sc.user_subtype_id.equals("6")){
            findViewById(R.id.btn_VideoPlay).setVisibility(View.GONE);
        }

    }

    private void  updateState(){
        // The locked icon is shown only when this terminal's ID equals the ID bound to the
        // voice-call shortcut. An empty or null nTermID always shows the unlocked icon.
        if(!TextUtils.isEmpty(nTermID) && nTermID.equals(sc.geVoiceCallBindId())){
            lockBtn.setBackgroundResource(R.drawable.btn_lock);
        }else {
            lockBtn.setBackgroundResource(R.drawable.btn_un_lock);
        }
    }
    class listener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Bundle bundle = null;
            Intent intent = null;
            swSystemConfigure sc = swSystemConfigure.getInstance();
            switch (v.getId()) {
                // Opens video surveillance for this terminal, passing the same "nTermID" extra,
                // and then closes this screen.
                case R.id.btn_VideoPlay:
                    bundle = new Bundle();
                    bundle.putString("nTermID", nTermID);
                    intent = new Intent();
                    intent.putExtras(bundle);
                    intent.setClass(TalkInfoActivity.this, VideoSurveilActivity.class);
                    TalkInfoActivity.this.startActivity(intent);
                    TalkInfoActivity.this.finish();
                    break;
                case R.id.btn_AudioTalk:
                    // The terminal is looked up again at click time so its online state is
                    // current. A null result or state 0 blocks the call with a toast.
                    TermSDKDef.IUAController.ITermInfo term = sc.getTermInfo(nTermID);
                    if ( term == null ) {
                        Toast.makeText(TalkInfoActivity.this, "无效的终端ID！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if ( term.getState() == 0 ) {
                        Toast.makeText(TalkInfoActivity.this, "终端"+term.getID()+"未在线，请稍后重试！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    bundle = new Bundle();
                    bundle.putString("nTermID", nTermID);
                    // Audio and video calls open CallingActivity with the same extras except
                    // nTalkType, which is 1 here for audio and 0 in the video case. nModeState is
                    // 2 in both, and this screen is not finished, so it stays open.
                    bundle.putInt("nModeState", 2);
                    bundle.putInt("nTalkType", 1);
                    intent = new Intent();
                    intent.putExtras(bundle);
                    intent.setClass(TalkInfoActivity.this, CallingActivity.class);
                    TalkInfoActivity.this.startActivity(intent);
                    break;
                case R.id.btn_VideoTalk:
                    TermSDKDef.IUAController.ITermInfo terms = sc.getTermInfo(nTermID);
                    if ( terms == null ) {
                        Toast.makeText(TalkInfoActivity.this, "无效的终端ID！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if ( terms.getState() == 0 ) {
                        Toast.makeText(TalkInfoActivity.this, "终端"+terms.getID()+"未在线，请稍后重试！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    bundle = new Bundle();
                    bundle.putString("nTermID", nTermID);
                    bundle.putInt("nModeState", 2);
                    bundle.putInt("nTalkType", 0);
                    intent = new Intent();
                    intent.putExtras(bundle);
                    intent.setClass(TalkInfoActivity.this, CallingActivity.class);
                    TalkInfoActivity.this.startActivity(intent);
                    break;
                case R.id.btn_Message:
                    // The chat screen receives the terminal's name as NAME, TYPE 1, and the ID as
                    // User_ID. The slide animation is set right after startActivity, and then this
                    // screen closes.
                    intent = new Intent(TalkInfoActivity.this,ChatActivity.class);
                    /*
                     * 创建聊天信息
                     */
                    intent.putExtra("NAME",nTermInfo.getName());
                    intent.putExtra("TYPE",1);
                    intent.putExtra("User_ID",nTermID);
                    startActivity(intent);
                    TalkInfoActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    TalkInfoActivity.this.finish();
                    break;
                case R.id.back_button:
                    TalkInfoActivity.this.finish();
                    break;
                case R.id.lockBtn:
                    // Tapping lock toggles the binding. If this terminal is already bound, the
                    // binding is cleared to an empty string; otherwise this ID replaces any
                    // earlier binding. updateState then refreshes the icon.
                    if(!TextUtils.isEmpty(nTermID) && nTermID.equals(sc.geVoiceCallBindId())){
                        sc.setVoiceCallBindId("");
                        Toast.makeText(TalkInfoActivity.this,"已取消终端呼叫快捷键锁定！",Toast.LENGTH_LONG).show();
                    }else {
                        sc.setVoiceCallBindId(nTermID);
                        Toast.makeText(TalkInfoActivity.this,"已锁定终端呼叫快捷键"+nTermID,Toast.LENGTH_LONG).show();
                    }
                    updateState();
                    break;
                default:
                    break;
            }
        }
    }

}
