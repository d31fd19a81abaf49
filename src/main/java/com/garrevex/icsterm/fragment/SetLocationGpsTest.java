/*
 * Test screen that shows the current GPS position and satellite counts. When the view is created
 * it gets the system LocationManager. If the GPS provider is enabled, it shows the last known fix
 * and subscribes locationListener and mGNSSCallback; otherwise it prompts the user and opens the
 * system location settings. locationListener keeps the three position views current and logs a
 * converted copy of each fix, while mGNSSCallback fills the two satellite views. Both are removed
 * in onDestroy.
 */
package com.garrevex.icsterm.fragment;

import android.content.Context;
import android.content.Intent;
import android.location.GnssStatus;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.PreferenceFragmentCompat;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.garrevex.icsterm.R;
import com.garrevex.icsterm.middleware.swSystemConfigure;
import com.garrevex.icsterm.tools.utils.LogFile;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class SetLocationGpsTest extends PreferenceFragmentCompat implements View.OnClickListener {
    public static final String TAG = "SetLocationGpsTest";

    private LocationManager lm;

    TextView tv_longitude;
    TextView tv_latitude;
    TextView tv_altitude;
    TextView tv_satallite_all;
    TextView tv_satallite_available;

    private swSystemConfigure sc;

    public SetLocationGpsTest() {
        sc = swSystemConfigure.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_set_location_gps_test,container,false);
        tv_longitude = (TextView)view.findViewById(R.id.tv_longitude);
        tv_latitude = (TextView)view.findViewById(R.id.tv_latitude);
        tv_altitude = (TextView)view.findViewById(R.id.tv_altitude);
        tv_satallite_all = (TextView)view.findViewById(R.id.tv_satallite_all);
        tv_satallite_available = (TextView)view.findViewById(R.id.tv_satallite_available);

        // 获取定位管理器
        lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // Only enabled providers are listed, and the list is only logged.
        List<String> providers = lm.getProviders(true);
        LogFile.i(TAG, "lm.getProviders " + providers.toString());

        // 判断gps是否打开
        if(lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

            // 通过GPS定位获取起始位置Location
            Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            // The last known fix can be null if none is cached; udateView then blanks the fields
            // until the first update arrives, which comes no more often than every 5000 ms and
            // after at least 5 m of movement.
            udateView(location);
            // 绑定一个位置监听器
            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 5, locationListener);
            // 注册GNSS状态监听
            lm.registerGnssStatusCallback(mGNSSCallback);
        } else {
            // With GPS off nothing is subscribed; the user only gets a toast and the location
            // settings screen.
            Toast.makeText(getActivity(), "请打开GPS服务", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivityForResult(intent, 0);
        }

        return view;
    }

    // 定位监听器，用于获得定位事件，接口匿名实现
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // GPS服务状态改变时调用
            switch (status) {
                case LocationProvider.AVAILABLE:
                    // 当前GPS状态为可见状态
                    Log.i(TAG, "当前GPS状态为可见状态");
                    break;
                case LocationProvider.OUT_OF_SERVICE:
                    // 当前GPS状态为服务区外状态
                    Log.i(TAG, "当前GPS状态为服务区外状态");
                    break;
                case LocationProvider.TEMPORARILY_UNAVAILABLE:
                    // 当前GPS状态为暂停服务状态
                    Log.i(TAG, "当前GPS状态为暂停服务状态");
                    break;
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
            // Re-reads the cached fix for the provider that just came on, which may still be null.
            Location location = lm.getLastKnownLocation(provider);
            udateView(location);
        }

        @Override
        public void onProviderDisabled(String provider) {
            // Provider off: blank the position views rather than keep a stale fix.
            udateView(null);
        }

        @Override
        public void onLocationChanged(Location location) {
            // 当坐标改变时触发此方法
            udateView(location);
            // time_str is the device clock at delivery and only feeds the converted log line;
            // location.getTime() below is the fix's own timestamp in milliseconds.
            Date date = new Date(System.currentTimeMillis());
            SimpleDateFormat dateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd'T'HH:mm:ss");
            String time_str = dateFormat.format(date);
            Log.i(TAG, "时间：" + location.getTime());
            Log.i(TAG, "经度：" + location.getLongitude());
            Log.i(TAG, "纬度：" + location.getLatitude());
            Log.i(TAG, "海拔："+ location.getAltitude());



            // 定义一个经纬度表示的坐标点
            LatLng sourceLatLng = new LatLng(location.getLatitude(),location.getLongitude());
            // The conversion treats the input as raw GPS coordinates, and only the log sees the
            // result; the views keep the raw values set by udateView.
            CoordinateConverter converter  = new CoordinateConverter();
            converter.from(CoordinateConverter.CoordType.GPS);
            converter.coord(sourceLatLng);
            LatLng desLatLng = converter.convert();

            String convertAddress = "矫正后 纬度："+ desLatLng.latitude + " 经度："+desLatLng.longitude + " 时间:"+ time_str;
            Log.i("TAG", convertAddress);

        }
    };

    GpsStatus.Listener listener = new GpsStatus.Listener() { // listen to GPS status changes
        @Override
        public void onGpsStatusChanged(int event) {
            switch (event) {
                case GpsStatus.GPS_EVENT_FIRST_FIX:
                    Log.i(TAG, "第一次定位");
                    break;

                case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                    Log.i(TAG, "卫星状态改变");
                    //获取当前状态
                    GpsStatus gpsStatus=lm.getGpsStatus(null);
                    //获取卫星颗数的默认最大值
                    int maxSatellites = gpsStatus.getMaxSatellites();
                    //创建一个迭代器保存所有卫星
                    Iterator<GpsSatellite> iters = gpsStatus.getSatellites().iterator();
                    // Counts the reported satellites, stopping once count exceeds maxSatellites;
                    // e.g. with a maximum of 12 the loop can reach 13. The count goes only to
                    // standard output.
                    int count = 0;
                    while (iters.hasNext() && count <= maxSatellites) {
                        GpsSatellite s = iters.next();
                        count++;
                    }
                    System.out.println("搜索到：" + count + "颗卫星");
                    break;

                case GpsStatus.GPS_EVENT_STARTED:
                    Log.i(TAG, "定位启动");
                    break;

                case GpsStatus.GPS_EVENT_STOPPED:
                    Log.i(TAG, "定位结束");
                    break;
            }
        }
    };

    /**
     * Registered from onCreateView without a handler, so updates arrive on the main thread's
     * looper and the views can be set directly.
     */
    GnssStatus.Callback mGNSSCallback  = new GnssStatus.Callback(){
        // 卫星状态改变时触发，统计北斗卫星数及实际用于定位的卫星数
        @Override
        public void onSatelliteStatusChanged(GnssStatus gnssStatus) {
            super.onSatelliteStatusChanged(gnssStatus);

            int satelliteCount = gnssStatus.getSatelliteCount();
            Log.i("onSatelliteStatusChanged", "共收到卫星信号：" + satelliteCount + "个");

            int BDCount = 0;
            int BDSInFix = 0;
            // With no satellites, the two views keep their previous text.
            if (satelliteCount > 0) {
                for (int i = 0; i < satelliteCount; i++) {
                    int constellationType = gnssStatus.getConstellationType(i);
                    // BDCount counts BeiDou satellites and is only logged. BDSInFix counts every
                    // satellite used in the fix, whatever its constellation. E.g. with 10 signals,
                    // 4 of them BeiDou and 6 in the fix, the views read 10 and 6.
                    if (GnssStatus.CONSTELLATION_BEIDOU == constellationType) {
                        BDCount++;
                    }
                    boolean inFix = gnssStatus.usedInFix(i);
                    if (inFix) {
                        BDSInFix++;
                    }
                }
                Log.d(TAG, "BDS count：" + BDCount);
                Log.d(TAG, "BDSInFix count：" + BDSInFix);
                tv_satallite_all.setText("共收到卫星信号"+satelliteCount+"个");
                tv_satallite_available.setText("实际用于定位的卫星信号"+BDSInFix+"个");
            }
        }
    };
    /**
     * null clears all three views; otherwise the degrees and the altitude in metres are shown as
     * plain double strings.
     */
    private void udateView(Location location) {
        if (location != null) {
            tv_longitude.setText(location.getLongitude()+"");
            tv_latitude.setText(location.getLatitude()+"");
            tv_altitude.setText(location.getAltitude()+"");

        } else {
            tv_longitude.setText("");
            tv_latitude.setText("");
            tv_altitude.setText("");
        }
    }


    /**
     * Empty because the screen comes from the layout inflated in onCreateView, not from a
     * preference hierarchy.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

    }

    @Override
    public void onClick(View v) {
    }


    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unsubscribing here stops the system from calling back into a destroyed fragment and its
        // views.
        lm.removeUpdates(locationListener);
        lm.unregisterGnssStatusCallback(mGNSSCallback);
    }
}
