/*
 * Shows one conference's name, ID, creator, member IDs and elapsed time, then lets the creator
 * start it or a member join it before handing off to ConferenceActivity. onCreate sets the layout,
 * binds the views in initViews and then runs initData; initData writes into those views, so it
 * must come second. initData reads the "nConfID" and "isCreator" extras, looks up the live
 * instance through swSystemConfigure and closes the screen if either step fails. Both actions in
 * onClick rely on m_confInst and isCreator from initData, and each one closes this screen after
 * launching the conference screen.
 */
package com.garrevex.icsterm;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrevex.icsterm.middleware.swSystemConfigure;

import ics.termsdk.TermSDKDef;

/*****************************************************************************
 * 功能描述： 会议详情界面(会议成员和会议时长等会议信息展示)
 ***************************************************************************/
public class ConferenceInfoActivity extends SwMyCallbackActivity implements View.OnClickListener{
    private ImageView mTermInfo;
    private TextView mTermName;
    private TextView nTermID;
    private TextView mtv_chairman;
    private TextView mtv_member;
    private TextView mtv_conftime;
    private TextView mtv_confabstract;
    private ImageButton mbtnJoinConf;
    private ImageButton mbtnReturn;
    private ImageButton Conference_start;

    /**
     * Set only after the lookup succeeds; onClick dereferences it without a check.
     */
    private TermSDKDef.IConfController.IConfInstance m_confInst; // 当前会议实例

    private int	 btnReturnID;
    private int	 conf_info_head_ID;
    private int	 JoinConfID;

    private LinearLayout conf_info_head;
    private int termNameColor;
    private String nConfID;

    private swSystemConfigure sc = swSystemConfigure.getInstance();
    /**
     * Defaults to false when the extra is absent, so a caller that omits it gets member mode.
     */
    private boolean isCreator = false; // 是否是创建者
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_conference_info);

        initViews();
        initData();
    }

    /*****************************************************************************
     * 功能描述： 会议详情界面控件初始化动作
     ***************************************************************************/
    private void initViews() {

        conf_info_head = findViewById(R.id.ll_conf_info); // 顶端信息
        mTermInfo = findViewById(R.id.TermPhoto);
        // Clicks on the photo reach onClick but fall into the default case, so they do nothing.
        mTermInfo.setOnClickListener(this);
        mbtnJoinConf = findViewById(R.id.conference_join);
        mbtnJoinConf.setOnClickListener(this);
        Conference_start = findViewById(R.id.conference_start);
        Conference_start.setOnClickListener(this);

        mTermName = findViewById(R.id.TermName);

        nTermID = findViewById(R.id.nTermID);

        mtv_chairman = findViewById(R.id.text_chairman);
        mtv_member = findViewById(R.id.text_member);
        mtv_conftime = findViewById(R.id.text_time);

        mtv_confabstract = findViewById(R.id.text_abstract);
    }

    /*****************************************************************************
     * 功能描述： 获取会议具体信息
     ***************************************************************************/
    private void initData() {
        nConfID = getIntent().getStringExtra("nConfID");
        // A missing or empty ID closes the screen before any lookup.
        if(nConfID == null || nConfID.isEmpty())
        {
            finish();
            return;
        }

        TermSDKDef.IConfController.IConfInstance inst = sc.getConfInstance(nConfID);
        // An ID the middleware does not know produces a toast containing that ID, and the screen
        // closes.
        if(inst == null){
            Toast.makeText(this, "\u4f1a\u8baeID\uff1a"+nConfID+"\u65e0\u6cd5\u67e5\u8be2\u5230\uff01", Toast.LENGTH_LONG).show();

            finish();  // 关闭界面
            return;
        }
        m_confInst = inst;
        isCreator = getIntent().getBooleanExtra("isCreator", false);


        mTermName.setText("" + inst.getConfInfo().getName());
        nTermID.setText("" + inst.getConfInfo().getID());

        // The chairman field shows the creator ID, not the chairman record.
        mtv_chairman.setText("" + inst.getConfInfo().getCreatorID());
        String mem = "";
        TermSDKDef.IMemberInfo[] iMembers = inst.getConfInfo().getAllMembers();
        // Member IDs are joined with a trailing space; for example, members 101 and 102 give "101
        // 102 ".
        for(int i =0;i<iMembers.length;i++)
        {
            mem+= iMembers[i].getID();
            mem+= " ";
        }

        mtv_member.setText(mem);
        mtv_conftime.setText("" + inst.getConfInfo().getElapseTime());

        mtv_confabstract.setText("");


        // Exactly one of the join and start buttons is visible, matching the guards in onClick.
        if(isCreator) // 主持人界面
        {
            mbtnJoinConf.setVisibility(View.GONE);
            Conference_start.setVisibility(View.VISIBLE);
        }else {
            mbtnJoinConf.setVisibility(View.VISIBLE);
            Conference_start.setVisibility(View.GONE);
        }
    }

    @Override
    public void onMyLogicEvent(int type, int code, Object argAppData) {
    }

    /*****************************************************************************
     * 功能描述： 会议详情界面点击事件
     ***************************************************************************/
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.conference_join:
            {
                // Repeats the visibility rule in case the handler is reached in creator mode.
                if(isCreator) return;
                // Disabled to block repeated taps while the join call runs; it is re-enabled on
                // failure and again before finishing.
                mbtnJoinConf.setEnabled(false);
                int res;
                int nTalkType;
                // Type 1 joins by video with nTalkType 0; every other type joins by audio with
                // nTalkType 1.
                if(m_confInst.getConfInfo().getConfType()==1) // 语音或者视频
                {
                    nTalkType=0;
                    res = sc.joinConfVideo(nConfID); // 加入视频会议
                }
                else
                {
                    nTalkType=1;
                    res = sc.joinConfAudio(nConfID); // 加入语音会议
                }

                // Any nonzero result counts as failure here, and the toast shows that code.
                if(res!=0){
                    Toast.makeText(this,"\u6210\u5458\u52a0\u5165\u4f1a\u8bae\u5931\u8d25\uff01\u9519\u8bef\u7801\uff1a"+res,Toast.LENGTH_SHORT).show();
                    mbtnJoinConf.setEnabled(true);
                    return;
                }

                // 进入普通会议实例界面
                Bundle bundle = new Bundle();
                bundle.putString("nConfID", nConfID);
                bundle.putInt("nTalkType", nTalkType);
                // Mode 9 marks member mode; the start path below uses 8 for the chairman.
                bundle.putInt("nModeState", 9); // 普通会议模式
                bundle.putInt("nConfType", m_confInst.getConfInfo().getConfType());
                bundle.putBoolean("isCreator", false); // 成员模式
                Intent intent = new Intent();
                intent.putExtras(bundle);
                intent.setClass(this, ConferenceActivity.class); // 普通会议
                startActivity(intent);
                mbtnJoinConf.setEnabled(true);
                finish();
            }
                break;
            case R.id.conference_start:
            {
                if(!isCreator) return;
                Conference_start.setEnabled(false);

                //获取会议信息
                int res;
                int nTalkType;
                // Same type-to-talk mapping as the join path, but here it is only passed on, since
                // startConf takes just the ID.
                if(m_confInst.getConfInfo().getConfType()==1) {
                    nTalkType = 0;
                }else {
                    nTalkType=1;
                }
                res = sc.startConf(nConfID); // 启动会议
                // Only a negative result counts as failure here, unlike the join path; zero or any
                // positive result proceeds to the conference screen.
                if(res<0){
                    Toast.makeText(this,"\u4e3b\u5e2d\u542f\u52a8\u4f1a\u8bae\u5931\u8d25\uff01\u9519\u8bef\u7801\uff1a"+res,Toast.LENGTH_SHORT).show();
                    Conference_start.setEnabled(true);
                    return;
                }

                // 进入普通会议实例界面
                Bundle bundle = new Bundle();
                bundle.putString("nConfID", nConfID);
                bundle.putInt("nModeState", 8); // 普通会议主席模式
                bundle.putBoolean("isCreator", true); // 主席模式
                bundle.putInt("nTalkType", nTalkType);
                bundle.putInt("nConfType", m_confInst.getConfInfo().getConfType());
                Intent intent = new Intent();
                intent.putExtras(bundle);
                intent.setClass(this, ConferenceActivity.class); // 普通会议
                startActivity(intent);
                Conference_start.setEnabled(true);
                // Finishing removes this screen, so leaving the conference screen returns to
                // whatever opened this one.
                finish();
            }
                break;
            default:
                break;
        }
    }

}
