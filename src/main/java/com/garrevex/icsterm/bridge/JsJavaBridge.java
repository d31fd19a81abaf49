/*
 * Serves a WebView map page: every @JavascriptInterface method is callable from the page's script
 * to read terminal positions, user lists, vital signs and alarms, or to open call, surveillance
 * and chat screens. Server queries go through netWork, a blocking GET to "/OSS/ITerm/..." on the
 * host taken from the server setting in the constructor and the port in set_update_port. Gson
 * parses each reply and the method hands a JSON string back to the page. Terminal names, types and
 * online states come from swSystemConfigure. Popups must be built on the UI thread, so their entry
 * points post the view work with runOnUiThread, and the contact picker answers the page by running
 * a script function through loadUrl.
 */
package com.garrevex.icsterm.bridge;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.garrevex.icsterm.CallingActivity;
import com.garrevex.icsterm.R;
import com.garrevex.icsterm.VideoSurveilActivity;
import com.garrevex.icsterm.chat.ChatActivity;
import com.garrevex.icsterm.middleware.swSystemConfigure;
import com.garrevex.icsterm.tools.adapters.SortAdapter;
import com.garrevex.icsterm.tools.models.SortModel;
import com.garrevex.icsterm.tools.pinyin.CharacterParser;
import com.garrevex.icsterm.tools.pinyin.PinyinComparator;
import com.garrevex.icsterm.tools.utils.LogFile;
import com.garrevex.icsterm.tools.view.SideBar;

import ics.termsdk.TermSDKDef.IUAController;
import ics.termsdk.TermSDKDef.IUAController.ITermInfo;
import ics.termsdk.TermSDKDef.IUAController.Location;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsJavaBridge {
    private static String TAG = "JsJavaBridge";
    private Activity activity;
    private WebView webView;
    private swSystemConfigure sc;
    /**
     * Created on first use in showContacts and reused after that.
     */
    private PinyinComparator pinyinComparator;
    private CharacterParser characterParser;
    /**
     * Set on every showPopupWindow call. The Message button reads this field when it is clicked,
     * so it holds the terminal of the most recent popup.
     */
    private ITermInfo nTermInfo;
    /**
     * Host part only; every request URL adds set_update_port as its port.
     */
    private String ip;

    @JavascriptInterface
    public String testSyn(Object msg) {
        return msg + "［syn call］";
    }


    public JsJavaBridge(Activity activity, WebView webView, swSystemConfigure sc) {
        this.activity = activity;
        this.webView=webView;
        this.sc = sc;
        this.ip = sc.cfg_userset_ServerIp.split(":")[0];

    }

    @JavascriptInterface
    public void onFinishActivity() {
        activity.finish();
    }

    @JavascriptInterface
    public void showToast(String name) {
        Toast.makeText(activity, name, Toast.LENGTH_SHORT).show();
    }

    /**
     * 获得终端自身gps定位
     */
    @JavascriptInterface
    public String getGps() {
        // Both coordinates become strings by concatenation, and the id is the configured user
        // name.
        GpsBean gpsBean = new GpsBean();
        Gson gson = new Gson();
        IUAController.Location location = sc.ForceGetAvailableLocation();
        gpsBean.setLatitude( location.latitude+"");
        gpsBean.setLongitude(location.longitude+"");
        gpsBean.setId(sc.cfg_userset_UserName);
        String s = gson.toJson(gpsBean);
        LogFile.i("TAG", "getGps: " + s);
        return s;
    }


    /**
     * 获得指定用户的定位
     */
    @JavascriptInterface
    public String getYourGps(String id) {
        Log.e("TAG", "调用了GPS:getYourGps: ");
        GpsBean gpsBean = new GpsBean();
        Gson gson = new Gson();
        // The id is appended to the query string exactly as the page passed it.
        String s2 = netWork("http://" + ip + ":" + sc.set_update_port + "/OSS/ITerm/queryallgeo?id="+id);
        QueryallgeoBean queryallgeoBean = gson.fromJson(s2, QueryallgeoBean.class);
        // Gson returns null for the empty body that netWork gives on failure, so this guard also
        // covers failed requests. Only the last element of the data list is used.
        if (queryallgeoBean != null && queryallgeoBean.getCode() == 200 && queryallgeoBean.getData().size() > 0) {
            gpsBean.setLatitude(queryallgeoBean.getData().get(queryallgeoBean.getData().size()-1).getLatitude());
            gpsBean.setLongitude(queryallgeoBean.getData().get(queryallgeoBean.getData().size()-1).getLongitude());
            // The id is set to this terminal's own user name, not to the id that was asked for.
            gpsBean.setId(sc.cfg_userset_UserName);
        }
        // If the guard failed, the bean's fields are still null and default Gson leaves them out,
        // so the page gets "{}".
        String s = gson.toJson(gpsBean);
        return s;
    }

    /**
     * 获得所有用户
     */
    @JavascriptInterface
    public String getQueryUser() {
        Gson gson = new Gson();
        String s1 = netWork("http://" + ip + ":" + sc.set_update_port + "/OSS/ITerm/queryUser");
        QueryUserBean queryUserBean = gson.fromJson(s1, QueryUserBean.class);
        List<QueryUserBean.DataDTO> list=new ArrayList<>();
        // The null check sits in the loop condition, so a failed or empty reply yields an empty
        // list and "[]".
        for (int i=0;queryUserBean!=null&&i<queryUserBean.getData().size();i++){
            QueryUserBean.DataDTO dataDTO = queryUserBean.getData().get(i);
            try {
                ITermInfo termInfo = sc.getTermInfo(dataDTO.getId());
                // An entry is kept only if the terminal is known locally with type 2, 3 or 32768.
                // Ids the local list does not know are dropped.
                if (termInfo!=null&&(termInfo.getType()==2||termInfo.getType()==3||termInfo.getType()==32768)){
                    // Gson maps the untyped geo field to a list of LinkedTreeMap, so this raw cast
                    // lets the code read string keys from it.
                    ArrayList<LinkedTreeMap<String, String>> geo = (ArrayList) dataDTO.getGeo();
                    if (geo.size()>0){
                        LinkedTreeMap<String, String> stringStringLinkedTreeMap = geo.get(0);
                        // Only the first geo entry is checked. A longitude equal to the text
                        // "null" or "0" counts as having no position, and the user is skipped.
                        if (!"null".equals(stringStringLinkedTreeMap.get("longitude"))&&!"0".equals(stringStringLinkedTreeMap.get("longitude"))){
                            if (termInfo!=null){
                                // Copies the local online state over the server's, so the page
                                // sees the state this terminal currently holds.
                                dataDTO.setState(termInfo.getState());
                            }
                            // Flags the entry whose id equals this terminal's configured user
                            // name.
                            dataDTO.setUser(dataDTO.getId().equals(sc.cfg_userset_UserName));
                            list.add(dataDTO);
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        String s = gson.toJson(list);
        Log.e("TAG", "getQueryUser:size  "+list.size()+" "+s);
        return s;
    }

    /**
     * 链接网络获取body
     */
    public String netWork(String url) {
        // Returns "" for a non-200 status and for any exception. Callers test for empty, or rely
        // on Gson returning null, to mean no data.
        String body = "";
        Log.e(TAG, "netWork: " + url);
        try {
            URL meshURL = new URL(url);
            HttpURLConnection meshConn = (HttpURLConnection) meshURL.openConnection();
            meshConn.setDoOutput(false);
            meshConn.setDoInput(true);
            meshConn.setRequestMethod("GET");
            meshConn.setUseCaches(true);
            meshConn.setInstanceFollowRedirects(true);
            // Both timeouts are 10 seconds. The call blocks the thread that invoked it, which is
            // the page's bridge thread for @JavascriptInterface calls.
            meshConn.setConnectTimeout(10000);
            meshConn.setReadTimeout(10000);
            meshConn.connect();
            if (meshConn.getResponseCode() == 200) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(meshConn.getInputStream()));
                String lines;
                while ((lines = reader.readLine()) != null) {
                    // A "\n" is added after every line, so a non-empty body always ends with a
                    // newline.
                    body = body + lines + "\n";
                }
                reader.close();
            }
        } catch (Exception e) {
        }
        return body;
    }

    @JavascriptInterface
    public String netStatus(){
        // Read from the swSystemConfigure singleton rather than the sc instance given to the
        // constructor.
        String main=swSystemConfigure.getInstance().mesh_ip_main;
        if (TextUtils.isEmpty(main))return "";

        // Passes the raw status.json text to the page, or "" on any failure.
        String status = getStatus(main, "", "meshweb");
        return status;
    }

    /**
     * 查询指定用户生命体征信息
     */
    @JavascriptInterface
    public String getQueryvit(String id) {
        Gson gson = new Gson();
        String s2 = netWork("http://" + ip + ":" + sc.set_update_port + "/OSS/ITerm/queryvit?id="+id);
        QueryvitBean queryvitBean = gson.fromJson(s2, QueryvitBean.class);
        // Returns only the data list as JSON, or "" when the reply was empty or unparsable to
        // null.
        return queryvitBean == null ? "" : gson.toJson(queryvitBean.getData());
    }
    /**
     * Fetches "/status.json" from the given host with HTTP Basic credentials built from the two
     * arguments. Like netWork, it returns "" on failure or a non-200 status.
     */
    public String getStatus(String IP, String userName, String passwd) {
        String body = "";
        try {
            URL meshURL = new URL("http://" + IP + "/status.json");
            HttpURLConnection meshConn = (HttpURLConnection) meshURL.openConnection();
            meshConn.setDoOutput(false);
            meshConn.setDoInput(true);
            meshConn.setRequestMethod("GET");
            meshConn.setUseCaches(true);
            meshConn.setInstanceFollowRedirects(true);
            // Shorter 3-second timeouts than netWork, so an unreachable host fails fast.
            meshConn.setConnectTimeout(3000);
            meshConn.setReadTimeout(3000);
            String userpass = userName + ":" + passwd;
            // NO_WRAP keeps the encoded value on one line, as a header value must be.
            String encoding = Base64.encodeToString(userpass.getBytes(), Base64.NO_WRAP);
            meshConn.setRequestProperty("Authorization", "Basic " + encoding);
            meshConn.connect();
            if (meshConn.getResponseCode() == 200) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(meshConn.getInputStream()));
                String lines;
                while ((lines = reader.readLine()) != null) {
                    body = body + lines + "\n";
                }
                reader.close();
            }
        } catch (Exception e) {
        }
        return body;
    }


    @JavascriptInterface
    public void getPopup(String nTermID) {
        // The page calls in on the WebView's own thread: fetch here, build the popup on the UI thread.
        String s2 = netWork("http://" + ip + ":" + sc.set_update_port + "/OSS/ITerm/queryvit?id="+nTermID);
        activity.runOnUiThread(() -> showPopupWindow(nTermID, s2));
    }
    @JavascriptInterface
    public void getContacts() {
        // showContacts inflates and shows views, so it must run on the UI thread rather than on
        // the bridge thread.
        activity.runOnUiThread(this::showContacts);
    }

    /**
     * 显示弹窗
     */
    private void showPopupWindow(String nTermID, String s2) {
        Log.e("TAG", "调用了:showPopupWindow: "+nTermID);
        // Built fresh on every call. Nothing here keeps a reference, so each popup lives until the
        // user dismisses it.
        PopupWindow popupWindow = new PopupWindow(activity);
        View contentView = LayoutInflater.from(activity).inflate(R.layout.popup_web_map_layout, null);

        popupWindow.setContentView(contentView);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A focusable popup with a background drawable takes key input, and a touch outside it or
        // the back key closes it.
        popupWindow.setFocusable(true);
        // 实例化一个白色的ColorDrawable
        ColorDrawable dw = new ColorDrawable(0xFFFFFFFF);
        // 设置弹出窗体的背景
        popupWindow.setBackgroundDrawable(dw);
        // Shown before the fields are filled; the text set below still appears because it goes
        // into the same content view.
        popupWindow.showAtLocation(webView, Gravity.CENTER, 0, 0);


        TextView popup_web_map_TermName = contentView.findViewById(R.id.popup_web_map_TermName);
        TextView popup_web_map_TermID = contentView.findViewById(R.id.popup_web_map_TermID);
        TextView popup_web_map_1 = contentView.findViewById(R.id.popup_web_map_1);
        TextView popup_web_map_2 = contentView.findViewById(R.id.popup_web_map_2);
        TextView popup_web_map_3 = contentView.findViewById(R.id.popup_web_map_3);
        TextView popup_web_map_4 = contentView.findViewById(R.id.popup_web_map_4);
        nTermInfo = sc.getTermInfo(nTermID);
        if (nTermInfo != null) {
            // State 0 is shown as offline and any other value as online.
            popup_web_map_TermName.setText(nTermInfo.getName() + "(" + (nTermInfo.getState() == 0 ? "离线" : "在线") + ")");
            popup_web_map_TermID.setText(nTermInfo.getID());
        } else {
            // When the terminal is unknown locally, both lines show the raw ID.
            popup_web_map_TermName.setText(nTermID);
            popup_web_map_TermID.setText(nTermID);
        }


        Gson gson = new Gson();
        QueryvitBean queryvitBean = gson.fromJson(s2, QueryvitBean.class);
        // The four vital-sign lines are filled only when the reply parses, has code 200 and a
        // non-empty list. Every value comes from the last record in that list.
        if (queryvitBean != null && queryvitBean.getCode()==200 && queryvitBean.getData().size() > 0){

            popup_web_map_1.setVisibility(View.VISIBLE);
            popup_web_map_2.setVisibility(View.VISIBLE);
            popup_web_map_3.setVisibility(View.VISIBLE);
            popup_web_map_4.setVisibility(View.VISIBLE);

            popup_web_map_1.setText("心   率:"+queryvitBean.getData().get(queryvitBean.getData().size()-1).getHeart_rate());
            popup_web_map_2.setText("血   氧:"+queryvitBean.getData().get(queryvitBean.getData().size()-1).getBlood_oxygen());
            popup_web_map_3.setText("血压高压:"+queryvitBean.getData().get(queryvitBean.getData().size()-1).getBlood_pressure_high());
            popup_web_map_4.setText("血压低压"+queryvitBean.getData().get(queryvitBean.getData().size()-1).getBlood_pressure_low());
        }else {
            // With no usable reply, the lines are hidden rather than left showing layout text.
            popup_web_map_1.setVisibility(View.GONE);
            popup_web_map_2.setVisibility(View.GONE);
            popup_web_map_3.setVisibility(View.GONE);
            popup_web_map_4.setVisibility(View.GONE);
        }

        // Each button starts an activity but leaves the popup open behind it.
        contentView.findViewById(R.id.popup_web_map_btn_VideoPlay).setOnClickListener(v -> {
            Bundle b = new Bundle();
            b.putString("nTermID",nTermID);
            Intent mIntent = new Intent();
            mIntent.putExtras(b);
            mIntent.setClass(activity, VideoSurveilActivity.class);
            activity.startActivity(mIntent);
        });
        contentView.findViewById(R.id.popup_web_map_btn_Message).setOnClickListener(v -> {
            Intent intent = new Intent(activity, ChatActivity.class);
            // Uses the field, not a local copy, so the name matches the most recently shown popup.
            // It falls back to this popup's ID when the lookup found nothing.
            intent.putExtra("NAME", nTermInfo != null ? nTermInfo.getName() : nTermID);
            intent.putExtra("TYPE", 1);
            intent.putExtra("User_ID", nTermID);
            activity.startActivity(intent);
        });
        // Same extras as startVideoTalk. The audio button differs only in nTalkType, 0 here
        // against 1 there.
        contentView.findViewById(R.id.popup_web_map_btn_VideoTalk).setOnClickListener(v -> {
            Bundle b = new Bundle();
            b.putString("nTermID",nTermID);
            b.putInt("nModeState", 2);
            b.putInt("nTalkType", 0);
            Intent mIntent = new Intent();
            mIntent.putExtras(b);
            mIntent.setClass(activity, CallingActivity.class);
            activity.startActivity(mIntent);
        });
        contentView.findViewById(R.id.popup_web_map_btn_AudioTalk).setOnClickListener(v -> {
            Bundle b = new Bundle();
            b.putString("nTermID",nTermID);
            b.putInt("nModeState", 2);
            b.putInt("nTalkType", 1);
            Intent mIntent = new Intent();
            mIntent.putExtras(b);
            mIntent.setClass(activity, CallingActivity.class);
            activity.startActivity(mIntent);

        });
    }

    @JavascriptInterface
    public void setVideo(String nTermID) {
        // Same extras as startVideoTalk and the popup's video button, so the page can use either
        // name.
        Bundle b = new Bundle();
        b.putString("nTermID",nTermID);
        b.putInt("nModeState", 2);
        b.putInt("nTalkType", 0);
        Intent mIntent = new Intent();
        mIntent.putExtras(b);
        mIntent.setClass(activity, CallingActivity.class);
        activity.startActivity(mIntent);
    }

    @JavascriptInterface
    public void setVideoSurveil(String nTermID ) {
        // Same as startVideoSurveil: only the terminal ID is passed.
        Bundle b = new Bundle();
        b.putString("nTermID",nTermID);
        Intent mIntent = new Intent();
        mIntent.putExtras(b);
        mIntent.setClass(activity, VideoSurveilActivity.class);
        activity.startActivity(mIntent);
    }

    @JavascriptInterface
    public void setAudioTalk(String nTermID) {
        // Same extras as startAudioTalk and the popup's audio button.
        Bundle b = new Bundle();
        b.putString("nTermID",nTermID);
        b.putInt("nModeState", 2);
        b.putInt("nTalkType", 1);
        Intent mIntent = new Intent();
        mIntent.putExtras(b);
        mIntent.setClass(activity, CallingActivity.class);
        activity.startActivity(mIntent);
    }

    private void showContacts() {
        Log.e("TAG", "调用了:showContacts: ");
        PopupWindow popupWindow = new PopupWindow(activity );
        View contentView = LayoutInflater.from(activity).inflate(R.layout.popup_web_contacts_layout, null);
        popupWindow.setContentView(contentView);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;

        // Division happens before multiplication, so a 1000-pixel width gives 333 * 2 = 666, not
        // 667.
        popupWindow.setWidth(width/3*2);
        popupWindow.setHeight(height/3*2);
        popupWindow.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0xFFFFFFFF);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.showAtLocation(webView, Gravity.CENTER, 0, 0);

        ListView lv_popup_contacts = contentView.findViewById(R.id.lv_popup_contacts);
        TextView tv_popup_group = contentView.findViewById(R.id.tv_popup_group);
        SideBar popup_sidebar = contentView.findViewById(R.id.popup_sidebar);


        List<SortModel> SourceDateList = new ArrayList<>();
        // The adapter keeps this same list object. Filling it further down and calling
        // notifyDataSetChanged is what makes the rows appear.
        SortAdapter adapter=new SortAdapter(activity, SourceDateList, activity.getResources());
        //设置显示模式为0
        adapter.setMode(0);
        //设置显示复选框
        adapter.bShowCheckBox=true;
        lv_popup_contacts.setAdapter(adapter);

        lv_popup_contacts.setOnItemClickListener((parent, view, position, id) -> {
            // The position indexes SourceDateList directly, which holds because the list has no
            // header rows and is sorted before the adapter is notified.
            Log.e(TAG, "showContacts: "+SourceDateList.get(position).getID() );
            //将选中的用户传给页面
            webView.post(() -> webView.loadUrl("javascript:setUser("+JSONObject.quote(SourceDateList.get(position).getID())+")"));
            popupWindow.dismiss();
        });

        popup_sidebar.setTextView(tv_popup_group);
        popup_sidebar.setOnTouchingLetterChangedListener(s -> {
            // The sidebar gives a letter, and the adapter maps it to the first row in that
            // section. It returns -1 when no row has that letter, and then the list is left where
            // it is.
            int position = adapter.getPositionForSection(s.charAt(0));
            if (position != -1) {
                lv_popup_contacts.setSelection(position);
            }
        });
        characterParser = CharacterParser.getInstance();

        // With no terminal list, the popup stays open with an empty list.
        if (sc.termList == null)
            return;
        SourceDateList.clear();
        if (pinyinComparator == null) {
            pinyinComparator = new PinyinComparator();
        }
        for (int i = 0; i < sc.termList.length; i++) {
            ITermInfo termInfo = sc.termList[i];
            if (termInfo == null)
                continue;

            // 排除自己和无名称的终端
            if (termInfo.getID().equals(sc.nTermIdSelf) || TextUtils.isEmpty(termInfo.getName()))
                continue;

            int nType = termInfo.getType();
            // Only types 2 and 3 are listed here, while getQueryUser also admits type 32768.
            if (nType == 2 || nType == 3) {
                SortModel sortModel = new SortModel();
                String strName = termInfo.getName();
                sortModel.setName(strName);
                sortModel.setID(termInfo.getID());
                // Any non-zero state counts as online, the same rule the map popup uses.
                sortModel.setOnline(termInfo.getState() == 0 ? false : true);
                sortModel.setType(termInfo.getType());

                Drawable drawablePhoto = activity.getResources().getDrawable(R.drawable.def_photo);
                sortModel.setTermPhoto(drawablePhoto);

                String pinyin = characterParser.getSelling(strName);
                // The first character of the name's pinyin is uppercased. For example, a name
                // whose pinyin starts with "z" files under "Z", while a name that starts with a
                // digit files under "#".
                String sortString = pinyin.substring(0, 1).toUpperCase();
                if (sortString.matches("[A-Z]")) {
                    sortModel.setSortLetters(sortString.toUpperCase());
                } else {
                    sortModel.setSortLetters("#");
                }

                SourceDateList.add(sortModel);

            }

        }
        // Sorted before notifying, so the adapter's section lookups see the final order.
        Collections.sort(SourceDateList, pinyinComparator);
        adapter.notifyDataSetChanged();
    }

    /**
     * 获得地图地址
     */
    @JavascriptInterface
    public String initMapUrl() {
        String s2 = netWork("http://" + ip + ":" + sc.set_update_port + "/OSS/ITerm/querymap");
        Gson gson = new Gson();
        MapUrlBean mapUrlBean = gson.fromJson(s2, MapUrlBean.class);
        // An empty or failed reply parses to null, which is returned as "".
        if (mapUrlBean == null) {
            return "";
        }
        Log.e(TAG, "initMapUrl: "+mapUrlBean.getData().getMapaddr());
        return mapUrlBean.getData().getMapaddr();
    }

    @JavascriptInterface
    public String baseIp() {
        // Reads the task address from the querytask reply, and returns "" when that reply is empty
        // or unparsable.
        String s2 = netWork("http://" + ip + ":" + sc.set_update_port + "/OSS/ITerm/querytask");
        Gson gson = new Gson();
        QuerytaskBean querytaskBean = gson.fromJson(s2, QuerytaskBean.class);
        if (querytaskBean == null) {
            return "";
        }
        Log.e(TAG, "baseIp: "+querytaskBean.getData().getTaskaddr());
        return querytaskBean.getData().getTaskaddr();
    }



    @JavascriptInterface
    public String querydevalarm() {
        String s2 = netWork("http://" + ip + ":" + sc.set_update_port + "/OSS/ITerm/querydevalarm");
        // Empty means netWork failed or got a non-200 status, so parsing is skipped.
        if (s2.isEmpty()){
            return "";
        }
        Gson gson = new Gson();
        QuerydevalarmBean querydevalarmBean = gson.fromJson(s2, QuerydevalarmBean.class);
        Log.e(TAG, "querydevalarm: "+gson.toJson(querydevalarmBean.getData()));
        // Only the data part is passed on, re-serialised by Gson.
        return gson.toJson(querydevalarmBean.getData());
    }


    @JavascriptInterface
    public String queryvitalarm() {
        // Same flow as querydevalarm, but against the vital-sign alarm endpoint and its own bean
        // type.
        String s2 = netWork("http://" + ip + ":" + sc.set_update_port + "/OSS/ITerm/queryvitalarm");
        if (s2.isEmpty()){
            return "";
        }
        Gson gson = new Gson();
        QueryvitalarmBean queryvitalarmBean = gson.fromJson(s2, QueryvitalarmBean.class);
        Log.e(TAG, "queryvitalarm: "+gson.toJson(queryvitalarmBean.getData()));
        return gson.toJson(queryvitalarmBean.getData());
    }

    @JavascriptInterface
    public String querydev(String id) {
        // The id is appended unencoded.
        String s2 = netWork("http://" + ip + ":" + sc.set_update_port + "/OSS/ITerm/querydev?id="+id);
        if (s2.isEmpty()){
            return "";
        }
        Gson gson = new Gson();
        // This device reply is parsed with the same bean class as the device alarm reply.
        QuerydevalarmBean querydevalarmBean = gson.fromJson(s2, QuerydevalarmBean.class);
        Log.e(TAG, "querydev: "+gson.toJson(querydevalarmBean.getData()));
        return gson.toJson(querydevalarmBean.getData());
    }

    @JavascriptInterface
    public String selfSipID() {
        // Gives the page the configured user name as this terminal's own ID.
        return sc.cfg_userset_UserName;
    }

    @JavascriptInterface
    public void map_inited() {
        // The page's signal that the map finished loading is only logged.
        LogFile.i(TAG, "map_inited");
    }

    @JavascriptInterface
    public String getAllTerms() {
        LogFile.i(TAG, "getAllTerms");


        // Builds one marker object per terminal. The first element is always this terminal (unless
        // building it throws), followed by other known terminals of type 2 or 3 that pass the
        // position check.
        JSONArray jsonArray = new JSONArray();
        String keyType = "type";
        String keyHomeNum = "strHomeNum";
        String keyDepName = "dep_name";
        String keyLongitude = "strLongitude";

        try {
            ITermInfo ti = sc.getTermInfo(sc.nTermIdSelf);
            // Defaults for when this terminal is missing from the local list: its own ID as the
            // name, state 1 and an empty Location.
            String name = sc.nTermIdSelf;
            int state = 1;
            Location loc = new Location();
            if (ti != null) {
                name = "" + ti.getName();
                state = ti.getState();
                loc = ti.getLocation();
            }

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("strNum", sc.nTermIdSelf);
            jsonObject.put("strName", name);
            // State goes to the page as the string "0" or "1", not as a number.
            jsonObject.put("state", state == 0 ? "0" : "1");
            jsonObject.put(keyLongitude, loc.longitude);
            jsonObject.put("strLatitude", loc.latitude);
            jsonObject.put("strAltitude", 0);

            // A live fix in sc wins only when both latitude and longitude are above zero.
            // Otherwise, outside P2P mode, the first geo entry of the matching user in
            // list_httpUserList is used, with the same "null"/"0" longitude check as getQueryUser.
            if (sc.mLatitude > 0.0 && sc.mLongitude > 0.0) {
                jsonObject.put(keyLongitude, sc.mLongitude);
                jsonObject.put("strLatitude", sc.mLatitude);
                jsonObject.put("strAltitude", sc.mAltitude);
            } else if (!sc.bP2pMode) {
                for (QueryUserBean.DataDTO data : sc.list_httpUserList) {
                    if (sc.nTermIdSelf.equals(data.getId())) {
                        ArrayList<LinkedTreeMap<String, String>> geo = (ArrayList) data.getGeo();
                        if (geo.size() > 0) {
                            LinkedTreeMap<String, String> stringStringLinkedTreeMap = geo.get(0);
                            if (!"null".equals(stringStringLinkedTreeMap.get("longitude"))&&!"0".equals(stringStringLinkedTreeMap.get("longitude"))) {
                                jsonObject.put(keyLongitude, stringStringLinkedTreeMap.get("longitude"));
                                jsonObject.put("strLatitude", stringStringLinkedTreeMap.get("latitude"));
                            }
                        }
                        // Stops at the first user with a matching ID, whether or not that user had
                        // a usable position.
                        break;
                    }
                }
            }
            // Profile fields are sent as empty strings, and this terminal's own type is fixed at
            // 2.
            jsonObject.put("strPosition", "");
            jsonObject.put("strMobileNum", "");
            jsonObject.put(keyHomeNum, "");
            jsonObject.put("strCompanyNum", "");
            jsonObject.put(keyDepName, "");
            jsonObject.put("lastDate", "");
            jsonObject.put("icon_cate", "");
            jsonObject.put(keyType, 2);
            jsonObject.put("sub_type", "0");

            jsonArray.put(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // A null terminal list is treated as empty, so the array then holds just this terminal.
        for (int i = 0; i < (sc.termList == null ? 0 : sc.termList.length); i++) {
            ITermInfo ti = sc.termList[i];
            if (ti == null || TextUtils.isEmpty(ti.getName()))
                continue;
            int type = ti.getType();
            if (type == 2 || type == 3) {
                String name = ti.getName();
                String termID = ti.getID();
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("strNum", termID);
                    jsonObject.put("strName", name);
                    jsonObject.put("state", ti.getState() == 0 ? "0" : "1");

                    // True when a server position was accepted, which lets the terminal in even if
                    // its local location is not positive.
                    boolean isAll = false;
                    Location loc = ti.getLocation();
                    jsonObject.put(keyLongitude, loc.longitude);
                    jsonObject.put("strLatitude", loc.latitude);
                    jsonObject.put("strAltitude", loc.altitude);

                    if (!sc.bP2pMode) {
                        for (QueryUserBean.DataDTO data : sc.list_httpUserList) {
                            if (termID.equals(data.getId())) {
                                ArrayList<LinkedTreeMap<String, String>> geo = (ArrayList) data.getGeo();
                                if (geo.size() > 0) {
                                    LinkedTreeMap<String, String> stringStringLinkedTreeMap = geo.get(0);
                                    if (!"null".equals(stringStringLinkedTreeMap.get("longitude"))&&!"0".equals(stringStringLinkedTreeMap.get("longitude"))) {
                                        jsonObject.put(keyLongitude, stringStringLinkedTreeMap.get("longitude"));
                                        jsonObject.put("strLatitude", stringStringLinkedTreeMap.get("latitude"));
                                        // Server geo entries give altitude under the key "height".
                                        jsonObject.put("strAltitude", stringStringLinkedTreeMap.get("height"));
                                        isAll = true;
                                    }
                                }
                                break;
                            }
                        }
                    }


                    // P2P模式下不检查位置是否有效
                    if (sc.bP2pMode || isAll || (loc.longitude > 0.0 && loc.latitude > 0.0)) {
                        jsonObject.put("strPosition", "");
                        jsonObject.put("strMobileNum", "");
                        jsonObject.put(keyHomeNum, "");
                        jsonObject.put("strCompanyNum", "");
                        jsonObject.put(keyDepName, "");
                        jsonObject.put("lastDate", "");
                        jsonObject.put("icon_cate", "");
                        jsonObject.put(keyType, ti.getType());
                        // The sub-type is sent as a string, while type stays numeric.
                        jsonObject.put("sub_type", ti.getSubType() + "");


                        jsonArray.put(jsonObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Unlike the self entry, any JSON failure here makes the whole call return ""
                    // rather than a partial array.
                    return "";
                }
            }
        }
        return jsonArray.toString();
    }

    @JavascriptInterface
    public void startConf() {


    }


    @JavascriptInterface
    public void startAudioTalk(String nTermID) {
        // nModeState 2 with nTalkType 1, the same extras as setAudioTalk.
        Bundle b = new Bundle();
        b.putString("nTermID",nTermID);
        b.putInt("nModeState", 2);
        b.putInt("nTalkType", 1);
        Intent mIntent = new Intent();
        mIntent.putExtras(b);
        mIntent.setClass(activity, CallingActivity.class);
        activity.startActivity(mIntent);
    }


    @JavascriptInterface
    public void startVideoTalk(String nTermID) {
        // nTalkType 0, the same extras as setVideo.
        Bundle b = new Bundle();
        b.putString("nTermID",nTermID);
        b.putInt("nModeState", 2);
        b.putInt("nTalkType", 0);
        Intent mIntent = new Intent();
        mIntent.putExtras(b);
        mIntent.setClass(activity, CallingActivity.class);
        activity.startActivity(mIntent);
    }


    @JavascriptInterface
    public void startVideoSurveil(String nTermID) {
        // Passes only the terminal ID, like setVideoSurveil.
        Bundle b = new Bundle();
        b.putString("nTermID",nTermID);
        Intent mIntent = new Intent();
        mIntent.putExtras(b);
        mIntent.setClass(activity, VideoSurveilActivity.class);
        activity.startActivity(mIntent);
    }


    @JavascriptInterface
    public void sendMsg(String termID) {
        // The name falls back to the raw ID when the terminal is not in the local list. The extras
        // match the popup's Message button.
        ITermInfo ti = sc.getTermInfo(termID);
        String name = termID;
        if (ti != null) {
            name = ti.getName();
        }

        Intent intent = new Intent();
        intent.putExtra("NAME", name);
        intent.putExtra("TYPE", 1);
        intent.putExtra("User_ID", termID);
        intent.setClass(activity, ChatActivity.class);
        activity.startActivity(intent);
    }
}
