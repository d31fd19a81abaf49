/*
 * A screen that records camera video into an .mp4 file, using one button that alternates between
 * start and stop and showing the elapsed time while recording. startRecord picks an output path,
 * and on Android 10+ it also creates a MediaStore entry through createVideoUri. It then gets a
 * task id from sc.startRecord and starts a timer runnable that ticks once per second. stopRecord
 * ends that task, stops the timer and then copies or scans the file so it shows up in media
 * storage. mStartedFlag keeps starts and stops alternating, blocks the back key while recording
 * and makes onDestroy stop a running recording.
 */
package com.garrevex.icsterm;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.luck.picture.lib.PictureMediaScannerConnection;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.thread.PictureThreadUtils;
import com.luck.picture.lib.tools.AndroidQTransformUtils;
import com.luck.picture.lib.tools.DateUtils;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.luck.picture.lib.tools.SdkVersionUtils;
import com.luck.picture.lib.tools.ValueOf;
import com.garrevex.icsterm.chat.sdk.util.PathUtil;
import com.garrevex.icsterm.def.PubUsingDef;
import com.garrevex.icsterm.middleware.swSystemConfigure;
import com.garrevex.icsterm.tools.utils.LogFile;
import com.garrevex.icsterm.tools.utils.TimeUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.Calendar;

public class VideoRecordLong extends SwMyCallbackActivity implements View.OnClickListener {

    SurfaceView mSurfaceview;//本地显示视频画面
    private Button mBtnStart;
    private TextView tv_record_duration;
    private LinearLayout btn_open_file;
    /**
     * Shared configuration singleton that owns the camera preview and the recorder; camera
     * switching, starting and stopping all go through it.
     */
    private swSystemConfigure sc = swSystemConfigure.getInstance();
    private String TAG = VideoRecordLong.class.getSimpleName();
    /**
     * True only between a successful sc.startRecord and a successful sc.stopRecord; it decides
     * what the button does and keeps startRecord and stopRecord from running twice.
     */
    private boolean mStartedFlag = false;
    /**
     * Read from the launching Intent's extras; when true, recording begins as soon as the screen
     * is created.
     */
    private boolean bInstantStart = false;
    private long startTime = 0, stopTime = 0;
    private String dirPath;
    private String imgPath;
    /**
     * Absolute file path the recorder writes to; stopRecord uses it again to check that the file
     * exists and to copy or scan it.
     */
    private String path;
    /**
     * MediaStore entry created on Android 10+; stopRecord copies the finished file into it.
     */
    private Uri outUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_record_long);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            bInstantStart = bundle.getBoolean("bInstantStart", false);
        }
        mBtnStart = (Button) findViewById(R.id.btn_record_start);
        tv_record_duration = findViewById(R.id.tv_record_duration);
        mBtnStart.setOnClickListener(this);
        mSurfaceview = (SurfaceView) findViewById(R.id.mSurfaceview);
        // Binds the preview surface to sc before any recording can start; onDestroy unbinds it.
        sc.setCameraView(mSurfaceview);
        findViewById(R.id.btn_switch_camera).setOnClickListener(this);
        btn_open_file = findViewById(R.id.btn_open_file);
        btn_open_file.setOnClickListener(this);
        if (bInstantStart){
            // performClick goes through onClick, and mStartedFlag is still false here, so this
            // calls startRecord.
            mBtnStart.performClick();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_switch_camera:
                sc.switchCamera();
                break;
            case R.id.btn_record_start:
                if (mStartedFlag) {
                    stopRecord();
                } else {
                    startRecord();
                }
                break;
            case R.id.btn_open_file:
                Intent intent = new Intent(VideoRecordLong.this, VideoListActivity.class);
                startActivity(intent);
                // Finishing removes this screen, so leaving the list does not return to the
                // recorder.
                finish();
                break;

        }


    }

    @Override
    public void onMyLogicEvent(int nType, int eventCode, Object info) {


    }

    /**
     * Task id from sc.startRecord; a negative value means the start failed, and stopRecord passes
     * this id back to sc.stopRecord.
     */
    long m_taskID = -1;

    private void startRecord() {
        LogFile.i(TAG, "startRecord()");
        if (!mStartedFlag) {
            String video_name = DateUtils.getCreateFileName("__") + ".mp4";
            // On Android 10+ the recording goes to PathUtil's video directory and a MediaStore Uri
            // is created up front so stopRecord can copy into it; on older versions the recording
            // goes straight to the library's camera file.
            if (SdkVersionUtils.isQ()) {
                outUri = createVideoUri(this, video_name, "");
                path = new StringBuilder().append(PathUtil.getInstance().getVideoPath()).append("/").append(video_name).toString();
            } else {
                File cameraFile = PictureFileUtils.createCameraFile(this,
                        PictureMimeType.ofVideo(), video_name, "", "");
                path = cameraFile.getAbsolutePath();
            }
            LogFile.i(TAG, "文件路径：" + path);
            m_taskID = sc.startRecord("", 3, path);
            // On failure neither the flag nor the UI changes, so the next press tries to start
            // again.
            if (m_taskID < 0) {
                Toast.makeText(this, "录制视频失败！", Toast.LENGTH_LONG).show();
                return;
            }
            startTime = System.currentTimeMillis();
            mStartedFlag = true;

            mBtnStart.setBackgroundResource(R.drawable.recordvideo_stop);
            tv_record_duration.setVisibility(View.VISIBLE);
            btn_open_file.setVisibility(View.INVISIBLE);
            // The first tick comes after one second; the runnable then reschedules itself until
            // stopRecord or onDestroy removes it.
            handler.postDelayed(runnable, 1000);
            // Publishes the recording state on the shared config; stopRecord sets it back to idle.
            sc.m_mode_term_self_status = PubUsingDef.MODE_TERM_STATUS.MODE_VIDEO_RECORD;
        }


    }

    private void stopRecord() {
        LogFile.i(TAG, "stopRecord()");
        if (mStartedFlag) {
            int ret = sc.stopRecord(m_taskID);
            // If the stop fails, the flag stays true and the UI still shows recording, so another
            // press tries to stop again.
            if (ret < 0) {
                Toast.makeText(this, "结束视频拍摄失败！", Toast.LENGTH_LONG).show();
                return;
            }
            mStartedFlag = false;

            mBtnStart.setBackgroundResource(R.drawable.recordvideo_start);
            tv_record_duration.setVisibility(View.GONE);
            btn_open_file.setVisibility(View.VISIBLE);
            sc.m_mode_term_self_status = PubUsingDef.MODE_TERM_STATUS.MODE_IDLE;
            handler.removeCallbacks(runnable);
            stopTime = System.currentTimeMillis();
            final File mVideoFile = new File(path);
            // If no file exists after a successful stop, the recording is reported as too short or
            // missing, and nothing is copied or scanned.
            if (!mVideoFile.exists() ) {
                Toast.makeText(this, "录制时间过短或视频文件不存在，录制失败，请重试！", Toast.LENGTH_LONG).show();
                return;
            }
            // On Android 10+ the file is copied into the MediaStore Uri on an I/O thread; the
            // private file is deleted only if the copy succeeded, and the toast names whichever
            // file remains.
            if (SdkVersionUtils.isQ()) {
                if (null != outUri) {
                    final String cameraPath = outUri.toString();
                    // Only content Uris are copied; if createVideoUri returned null, the file
                    // stays at path and no toast is shown.
                    if (PictureMimeType.isContent(cameraPath)) {
                        PictureThreadUtils.executeByIo(new PictureThreadUtils.SimpleTask<Boolean>() {
                            @Override
                            public Boolean doInBackground() throws Exception {
                                return PictureFileUtils.writeFileFromIS(new FileInputStream(mVideoFile),
                                        getContentResolver().openOutputStream(Uri.parse(cameraPath)));
                            }

                            @Override
                            public void onSuccess(Boolean result) {
                                PictureThreadUtils.cancel(PictureThreadUtils.getIoPool());
                                if (Boolean.TRUE.equals(result)) {
                                    mVideoFile.delete();
                                    Toast.makeText(VideoRecordLong.this, "生成录像文件:" + cameraPath, Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(VideoRecordLong.this, "生成录像文件:" + mVideoFile.getAbsolutePath(), Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                }
            } else {
                // Before Android 10 the file already sits at its final location, so a media scan
                // is enough to make it visible.
                new PictureMediaScannerConnection(this, path);
                Toast.makeText(this, "生成录像文件:" + path, Toast.LENGTH_LONG).show();
            }

        }
    }
    Handler handler = new Handler();
    /**
     * Shows the whole seconds since startTime formatted by TimeUtils.secToTime; for example, 65432
     * ms gives 65 seconds. Then it posts itself again one second later.
     */
    public Runnable runnable = new Runnable() {
        @Override
        public void run() {
            long currenttime = System.currentTimeMillis();
            long duration = currenttime - startTime;
            int sec = (int) duration / 1000;
            String time = TimeUtils.secToTime(sec);
            tv_record_duration.setText(time + "");

            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Joins the date and time fields with no padding or separators, adding one to Calendar's
     * zero-based month, so month index 0 is written as 1; HOUR gives the 12-hour clock value.
     */
    String getDate() {
        Calendar ca = Calendar.getInstance();
        int year = ca.get(Calendar.YEAR);//获取年份
        int month = ca.get(Calendar.MONTH);//获取月份
        int day = ca.get(Calendar.DATE);//获取日
        int minute = ca.get(Calendar.MINUTE);//分
        int hour = ca.get(Calendar.HOUR);//小时
        int second = ca.get(Calendar.SECOND);//秒
        int MILLISECOND = ca.get(Calendar.MILLISECOND);

        return new StringBuilder().append(year).append((month + 1)).append(day).append(hour).append(minute).append(second).append(MILLISECOND).toString();
    }

    @Override
    public void onBackPressed() {
        // Back is refused while recording, so the user must press stop before leaving.
        if (mStartedFlag) {
            Toast.makeText(this, "当前正在录像，不可返回！", Toast.LENGTH_LONG).show();
        } else {
            super.onBackPressed();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogFile.i(TAG, "onDestroy()");
        // A recording still running when the screen is destroyed is stopped and published the same
        // way as a normal stop.
        if (mStartedFlag) {
            stopRecord();
        }
        handler.removeCallbacks(runnable);
        sc.setCameraView(null);
    }

    /**
     * 创建视频Uri
     *
     * @param ctx 上下文
     * @param cameraFileName 文件名
     * @param suffixType MIME类型
     * @return 插入媒体库后的Uri
     */
    public static Uri createVideoUri(final Context ctx, String cameraFileName, String suffixType) {
        Context context = ctx.getApplicationContext();
        final Uri[] imageFilePath = {null};
        String state = Environment.getExternalStorageState();
        String url = ValueOf.toString(System.currentTimeMillis());
        final ContentValues values = new ContentValues(3);
        // The display name is the file name without its last extension, for example __x.mp4
        // becomes __x; an empty name, or one with no dot, gets a name generated with the VID_
        // prefix.
        if (TextUtils.isEmpty(cameraFileName)) {
            values.put(MediaStore.Video.Media.DISPLAY_NAME, DateUtils.getCreateFileName("VID_"));
        } else {
            if (cameraFileName.lastIndexOf(".") == -1) {
                values.put(MediaStore.Video.Media.DISPLAY_NAME, DateUtils.getCreateFileName("VID_"));
            } else {
                String lastPhotoPrefix = cameraFileName.substring(cameraFileName.lastIndexOf("."));
                String newPhotoName = cameraFileName.replaceAll(lastPhotoPrefix, "");
                values.put(MediaStore.Video.Media.DISPLAY_NAME, newPhotoName);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {//判断Android 10 以上
            // DATE_TAKEN is set to the current time in milliseconds as a string, on Android 10+
            // only.
            values.put(MediaStore.Video.Media.DATE_TAKEN, url);
        }
        // The MIME type is video/mp4 unless suffixType is non-empty and does not start with image,
        // in which case suffixType is used as given; startRecord passes an empty string, so it
        // gets video/mp4.
        values.put(MediaStore.Video.Media.MIME_TYPE, TextUtils.isEmpty(suffixType)
                ? "video/mp4" : !suffixType.startsWith("image") ?
                suffixType : "video/mp4");
        // With external storage mounted, the entry goes into the external video collection, under
        // Movies on Android 10+; otherwise it goes to the internal volume. insert can return null,
        // and stopRecord checks for that.
        if (state.equals(Environment.MEDIA_MOUNTED)) {//判断是否有SD卡
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MOVIES);
            }
            imageFilePath[0] = context.getContentResolver().insert(MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL), values);
        } else {
            imageFilePath[0] = context.getContentResolver().insert(MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_INTERNAL), values);
        }
        return imageFilePath[0];
    }

}
