/*
 * Hosts two conference tabs in a ViewPager: the user's own conferences first and the full
 * conference list second, plus a settings menu for creating a conference. Events passed to
 * onMyLogicEvent are wrapped in an EventMsg and posted to a Handler, which refreshes both
 * fragments for one event code. The activity registers itself as sc's callback target in onResume
 * and passes null in finish. The pager adapter keeps the fragment fields pointing at the fragments
 * the pager actually uses.
 */
package com.garrevex.icsterm;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.garrevex.icsterm.def.EventMsg;
import com.garrevex.icsterm.middleware.swSystemConfigure;

import java.util.ArrayList;

public class VideoConfActivity extends SwMyCallbackActivity {
    ViewPager viewPager;

    swSystemConfigure sc = swSystemConfigure.getInstance();
    ConfSelfFragment confSelfFragment;
    ConfListFragment confListFragment;
    ImageButton btn_set;
    /**
     * The Handler is built during field initialization, so it uses the looper of the thread
     * creating the activity. updateList therefore runs on that thread, whatever thread called
     * onMyLogicEvent.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch ( msg.what ) {
                case 1:
                    EventMsg em = (EventMsg)msg.obj;
                    // 会议信息变更通知
                    if ( em.eventCode == 8192 ) {
                        if ( confListFragment != null ) {
                            confListFragment.updateList();
                        }
                        if ( confSelfFragment != null ) {
                            confSelfFragment.updateList();
                        }
                    }
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_conf);

        viewPager = (ViewPager) findViewById(R.id.conf_view_pager);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.conf_tab_layout);
        tabLayout.setupWithViewPager(viewPager);//逻辑链接起来

        ArrayList<Fragment> data = new ArrayList<Fragment>();
        confListFragment = new ConfListFragment();
        confSelfFragment = new ConfSelfFragment();

        // The order of this list fixes the tab positions and must match title_list in the adapter:
        // index 0 is confSelfFragment and index 1 is confListFragment.
        data.add(confSelfFragment);
        data.add(confListFragment);
        MyViewPageAdapter adapter = new MyViewPageAdapter(getSupportFragmentManager(), data);
        viewPager.setAdapter(adapter);
        initViews();
    }

    private void initViews() {
        btn_set = (ImageButton) findViewById(R.id.btn_set);
        btn_set.setOnClickListener(listener);
    }
    @Override
    public void onMyLogicEvent(int nType, int eventCode, Object info) {
        EventMsg em = new EventMsg(eventCode, info);
        // nType becomes msg.what and the EventMsg becomes msg.obj, which is how the handler tells
        // message kinds apart and reads the event code.
        Message msg = handler.obtainMessage(nType, em);
        handler.sendMessage(msg);
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId()==R.id.btn_set) {
                showPopupMenu(v);
            }
        }
    };

    private void showPopupMenu(View view){
        //创建弹出菜单
        PopupMenu popupMenu = new PopupMenu(this, view);
        // 获取PopupMenu对应的MenuInflater(菜单 代码加载类)对象:MenuInflater 类似于 LayoutInflater
        MenuInflater menuInflater = popupMenu.getMenuInflater();
        //将顶部菜单定义的布局，加载到所有菜单对象Menu中
        menuInflater.inflate(R.menu.menu_conf_list, popupMenu.getMenu());
        //显示菜单
        popupMenu.show();
        //添加菜单项监听器
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                //判断选中的菜单项
                if ( item.getItemId() == R.id.menu_create_conf ) {
                    // Creating a conference opens ConfCreateActivity in non-edit mode with
                    // conference type 0, then switches the pager back to the first tab without
                    // animation.
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("bEditConf", false);
                    bundle.putInt("nConfType", 0);
                    intent.putExtras(bundle);
                    intent.setClass(VideoConfActivity.this, ConfCreateActivity.class);
                    startActivity(intent);
                    viewPager.setCurrentItem(0,false);
                }
                return false;
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Registration is repeated on every resume, so coming back from ConfCreateActivity makes
        // this activity the callback target again. Visible fragments are refreshed so they show
        // current data on return.
        sc.onSetCallbackActivity(this);
        if ( confListFragment != null && confListFragment.isVisible() )
            confListFragment.updateList();
        if ( confSelfFragment != null && confSelfFragment.isVisible() )
            confSelfFragment.updateList();
    }
    @Override
    public void finish() {
        super.finish();
        // Passing null removes this activity as sc's callback target once it is closing.
        sc.onSetCallbackActivity(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    class MyViewPageAdapter extends FragmentPagerAdapter {
        ArrayList<Fragment> data;

        public MyViewPageAdapter(@NonNull FragmentManager fm, ArrayList<Fragment> data) {
            super(fm);
            this.data = data;
        }

        /**
         * Titles are looked up by position, so the array needs an entry for each fragment in data,
         * in the same order.
         */
        public final String[] title_list = {"我的会议","会议列表"};
        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return title_list[position] ;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return data.get(position);
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The pager may hand back a restored fragment instead of the one in data.
            Fragment f = (Fragment) super.instantiateItem(container, position);
            if ( f instanceof ConfSelfFragment ) {
                confSelfFragment = (ConfSelfFragment) f;
            } else if ( f instanceof ConfListFragment ) {
                confListFragment = (ConfListFragment) f;
            }
            // Storing the returned fragment keeps getItem consistent with the one the pager uses.
            // Updating the fields lets the handler and onResume refresh that fragment rather than
            // the instance created in onCreate.
            data.set(position, f);
            return f;
        }
    }
}
