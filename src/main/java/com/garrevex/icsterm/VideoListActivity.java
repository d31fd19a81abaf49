/*
 * Lists the device's video files whose path contains "__", shows free and total external storage,
 * plays a video when its row is tapped, and deletes it from a per-row delete icon. onCreate builds
 * the adapter, wires the delete and row-click handlers, fills the list with loadAllMedia and then
 * fills the storage label with readSDCard. The adapter's public mVideoInfos list is the shared
 * state: loadAllMedia clears and refills it, and both click handlers read from it by position. A
 * delete works through the content resolver on Android Q and later, and through the file system
 * before that. Either way it then posts a delayed message to the handler, which reruns
 * loadAllMedia.
 */
package com.garrevex.icsterm;

import android.app.Activity;
import android.app.RecoverableSecurityException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.luck.picture.lib.PictureMediaScannerConnection;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.tools.DateUtils;
import com.luck.picture.lib.tools.SdkVersionUtils;
import com.garrevex.icsterm.chat.utils.EaseFileUtils;
import com.garrevex.icsterm.chat.utils.UriUtils;
import com.garrevex.icsterm.def.InterfaceDef;
import com.garrevex.icsterm.tools.utils.TimeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoListActivity extends SwMyCallbackActivity {
    /**
     * Request code for the system consent dialog; deleteImage passes the literal 1001, which has
     * the same value.
     */
    public static final int REQUEST_CODE_DELETE_IMAGE = 1001;
    private static final String TAG = VideoListActivity.class.getSimpleName();
    ListView lvLocalVideoList;
    TextView tv_storage_state;
    private VideoAdapter adapter;
    /**
     * Any message, whatever its what value, triggers a full reload, unless the activity is already
     * finishing. The handler is created while the activity is constructed, so it runs on that
     * thread's looper.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (isFinishing()) {
                return true;
            }
            loadAllMedia();
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);
        lvLocalVideoList = (ListView) findViewById(R.id.video_list_local_item);
        adapter = new VideoAdapter(this);
        lvLocalVideoList.setAdapter(adapter);
        tv_storage_state = findViewById(R.id.tv_storage_state);
        // Handles the delete icon. The position comes from getView and indexes the same list the
        // row was drawn from.
        adapter.listener = new InterfaceDef.OnInnerItemClickListener() {
            @Override
            public void OnClicked(int position, View innerSubItemView, View convertView) {
                // Guards against an empty list, for a click that arrives after a reload has
                // cleared it.
                if (adapter.mVideoInfos == null || adapter.mVideoInfos.size() <= 0) {
                    return;
                }
                VideoInfo videoInfo = adapter.mVideoInfos.get(position);
                File mVideoFile = new File(videoInfo.absolutePath);
                if (mVideoFile.exists()) {
                    // On Q and later, the file is deleted through its MediaStore content URI,
                    // built from the row's _ID. Deleting another app's media there may need user
                    // consent, which deleteImage asks for. Any exception, including the
                    // RuntimeException that deleteImage rethrows, is caught and printed here.
                    if (SdkVersionUtils.isQ()) {
                        try{
                            final Uri uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoInfo.id);
                            deleteImage(VideoListActivity.this, uri);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Before Q, the file is removed directly and then rescanned, so that
                        // MediaStore drops its stale entry.
                        mVideoFile.delete();
                        new PictureMediaScannerConnection(VideoListActivity.this, mVideoFile.getAbsolutePath());
                    }
                    // The toast appears only if the file is already gone. While a consent dialog
                    // is still open, the file still exists, so no toast is shown.
                    if (!mVideoFile.exists()) {
                        Toast.makeText(VideoListActivity.this, "删除文件" + videoInfo.absolutePath + "成功!", Toast.LENGTH_LONG).show();
                    }
                    // The list reloads after 500 ms rather than at once, which gives the delete or
                    // the media scan time to reach MediaStore before it is queried again.
                    handler.sendEmptyMessageDelayed(1, 500);
                }
            }
        };
        // Fills the list before any click can read from it.
        loadAllMedia();
        lvLocalVideoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter.mVideoInfos == null || adapter.mVideoInfos.size() <= 0) {
                    return;
                }
                VideoInfo videoInfo = adapter.mVideoInfos.get(position);
                // The video opens in PictureSelector's external player only if its path resolves
                // to a URI that still points at an existing file. Otherwise the tap does nothing.
                Uri filePath = UriUtils.getLocalUriFromString(VideoListActivity.this, videoInfo.absolutePath);
                if (UriUtils.isFileExistByUri(VideoListActivity.this, filePath)) {
                    PictureSelector.create(VideoListActivity.this).
                            externalPictureVideo(videoInfo.absolutePath);
                }
            }
        });

        // Runs once, so the storage label is not refreshed after a delete.
        readSDCard();

    }

    /**
     * The storage label is only set when external storage is mounted; otherwise it keeps its
     * layout text. Sizes are block count times block size. For example, 1,000,000 blocks of 4096
     * bytes give 4,096,000,000 bytes, which the logs show divided by 1024 as 4,000,000 KB.
     */
    void readSDCard() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(sdcardDir.getPath());
            long blockSize = sf.getBlockSizeLong();
            long blockCount = sf.getBlockCountLong();
            long availCount = sf.getAvailableBlocksLong();
            String totalSizeStr = EaseFileUtils.FormetFileSize(blockCount * blockSize);
            String availSizeStr = EaseFileUtils.FormetFileSize(availCount * blockSize);
            Log.d("", "block大小:" + blockSize + ",block数目:" + blockCount + ",总大小:" + (blockSize * blockCount / 1024) + "KB");
            Log.d("", "可用的block数目：:" + (availCount) + ",剩余空间:" + availCount * blockSize / 1024 + "KB");
            tv_storage_state.setText("sd卡存储空间剩余" + availSizeStr + "|共" + totalSizeStr);
        }
    }

    @Override
    public void onMyLogicEvent(int nType, int eventCode, Object info) {

    }

    /**
     * description：加载所有视频数据
     */
    private void loadAllMedia() {
        // Clearing first keeps a reload from duplicating rows. The adapter creates the list at
        // construction, so it is never null here.
        if (adapter.mVideoInfos != null) {
            adapter.mVideoInfos.clear();
        }
        // Queries the external Files table for rows whose media type is video and whose size is
        // above zero, newest modification first.
        Uri QUERY_URI = MediaStore.Files.getContentUri("external");
        String ORDER_BY = MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC";

        String[] PROJECTION = new String[]{
                MediaStore.Files.FileColumns._ID,
                MediaStore.Video.VideoColumns.DATA,
                MediaStore.Video.VideoColumns.MIME_TYPE,
                MediaStore.Video.VideoColumns.WIDTH,
                MediaStore.Video.VideoColumns.HEIGHT,
                MediaStore.MediaColumns.DURATION,
                MediaStore.MediaColumns.SIZE,
                MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME,
                MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.Video.VideoColumns.BUCKET_ID,
                MediaStore.MediaColumns.DATE_ADDED,
                MediaStore.MediaColumns.DATE_MODIFIED

        };
        String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=?"
                + " AND " + MediaStore.MediaColumns.SIZE + ">0";
        String[] SelElig = new String[]{String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)};
        Cursor data = this.getContentResolver().query(QUERY_URI, PROJECTION,
                selection,
                SelElig, ORDER_BY);
        try {
            if (data != null) {
                int count = data.getCount();
                if (count > 0) {
                    // Column indexes are resolved once, in PROJECTION order. If a column is
                    // missing, getColumnIndexOrThrow throws, the catch below logs it, and the list
                    // stays empty.
                    int indexId = data.getColumnIndexOrThrow(PROJECTION[0]);
                    int indexPath = data.getColumnIndexOrThrow(PROJECTION[1]);
                    int indexMimeType = data.getColumnIndexOrThrow(PROJECTION[2]);
                    int indexWidth = data.getColumnIndexOrThrow(PROJECTION[3]);
                    int indexHeight = data.getColumnIndexOrThrow(PROJECTION[4]);
                    int indexDuration = data.getColumnIndexOrThrow(PROJECTION[5]);
                    int indexSize = data.getColumnIndexOrThrow(PROJECTION[6]);
                    int indexBucketName = data.getColumnIndexOrThrow(PROJECTION[7]);
                    int indexDisplayName = data.getColumnIndexOrThrow(PROJECTION[8]);
                    int indexBucketId = data.getColumnIndexOrThrow(PROJECTION[9]);
                    int indexDataAdded = data.getColumnIndexOrThrow(PROJECTION[10]);
                    int indexDateModified = data.getColumnIndexOrThrow(PROJECTION[11]);

                    // Moving to the first row is valid because count is above zero. Each continue
                    // in the loop jumps to moveToNext, so a skipped row still advances the cursor.
                    data.moveToFirst();
                    do {
                        long id = data.getLong(indexId);
                        String path = data.getString(indexPath);
                        // only files whose path contains "__" are listed
                        if (!path.contains("__")) {
                            continue;
                        }
                        String mimeType = data.getString(indexMimeType);
                        if (TextUtils.isEmpty(mimeType)) {
                            mimeType = PictureMimeType.ofJPEG();
                        }
                        File mVideoFile = new File(path);
                        // MediaStore can keep rows for files already removed from disk, so such
                        // rows are skipped.
                        if (!mVideoFile.exists()) {
                            continue;
                        }
                        VideoInfo videoInfo = new VideoInfo();
                        // Width and height are read as ints and widened into the long fields of
                        // VideoInfo.
                        int indexFileWidth = data.getInt(indexWidth);
                        int indexFileHeight = data.getInt(indexHeight);
                        long duration = data.getLong(indexDuration);
                        long size = data.getLong(indexSize);
                        String name = data.getString(indexBucketName);
                        String fileName = data.getString(indexDisplayName);
                        long bucketId = data.getLong(indexBucketId);

                        videoInfo.id = id;
                        videoInfo.width = indexFileWidth;
                        videoInfo.height = indexFileHeight;
                        videoInfo.duration = duration;
                        videoInfo.displayName = fileName;
                        videoInfo.size = size;
                        videoInfo.absolutePath = path;
                        // MediaStore stores DATE_MODIFIED and DATE_ADDED in seconds since the
                        // epoch.
                        videoInfo.dateModified = data.getLong(indexDateModified);
                        videoInfo.dateAdded = data.getLong(indexDataAdded);
                        adapter.mVideoInfos.add(videoInfo);
                    } while (data.moveToNext());
                }
            }
        } catch (Exception e) {
            // Rows added before a failure stay in the list, so a partial result is still shown.
            e.printStackTrace();
            Log.i(TAG, "loadAllMedia Data Error: " + e.getMessage());
        } finally {
            // The cursor is closed in finally, so it is released whether the loop ends normally or
            // throws.
            if (null != data && !data.isClosed()) {
                data.close();
            }
        }
        // Notifying the adapter after the cursor is closed redraws the ListView from the refilled
        // list.
        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }

        // Shows the empty-state text when no row passed the filters, and hides it otherwise.
        if (adapter.mVideoInfos.size() <= 0) {
            findViewById(R.id.txt_no_video_file).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.txt_no_video_file).setVisibility(View.GONE);
        }
    }

    /**
     * @param context
     * @param uri
     * @Title 删除图片适配Android Q分区存储
     */
    public void deleteImage(Activity context, Uri uri) {
        // The result is true only when the resolver reports exactly one deleted row. On Q and
        // later, deleting media owned by another app throws RecoverableSecurityException. Its
        // intent sender is then started for the system consent dialog, and any other
        // SecurityException is rethrown as a RuntimeException.
        Log.d(TAG, "deleteImage_uri:" + uri);
        ContentResolver resolver = context.getContentResolver();
        try {
            boolean result = resolver.delete(uri, null, null) == 1;
            Log.d(TAG, "DeleteImage result:" + result);
        } catch (SecurityException e) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (e instanceof RecoverableSecurityException) {
                    RecoverableSecurityException e1 = (RecoverableSecurityException) e;
                    IntentSender intentSender = e1.getUserAction().getActionIntent().getIntentSender();
                    try {
                        context.startIntentSenderForResult(intentSender, 1001, null, 0, 0, 0, null);
                    } catch (IntentSender.SendIntentException e2) {
                        e2.printStackTrace();
                    }
                } else {
                    throw new RuntimeException(e.getMessage(), e);
                }
            } else {
                throw new RuntimeException(e.getMessage(), e);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The activity fills the public list and sets the listener directly; the adapter only reads
     * them.
     */
    private static class VideoAdapter extends BaseAdapter {
        public List<VideoInfo> mVideoInfos = new ArrayList<>();
        public InterfaceDef.OnInnerItemClickListener listener = null;

        private LayoutInflater mInflater;
        private Context mContext;
        VideoAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
            this.mContext = context;
        }

        @Override
        public int getCount() {
            return mVideoInfos.size();
        }

        @Override
        public VideoInfo getItem(int position) {
            return mVideoInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Item ids are positions, so they change whenever the list is reloaded.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            VideoInfoHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.video_list_local_item, parent, false);
                holder = new VideoInfoHolder();
                holder.ivImg = convertView.findViewById(R.id.ivImg);
                holder.tvName = convertView.findViewById(R.id.tvName);
                holder.tvTime = convertView.findViewById(R.id.tvTime);
                holder.tvSize = convertView.findViewById(R.id.tvSize);
                holder.iv_del_video = convertView.findViewById(R.id.iv_del_video);
                convertView.setTag(holder);
            } else {
                holder = (VideoInfoHolder) convertView.getTag();
            }
            // rebound on every call so recycled rows report their current position
            holder.iv_del_video.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!=null){
                        // Passes the clicked icon as the inner view and null as the row view; the
                        // activity's listener uses only the position.
                        listener.OnClicked(position,v,null);
                    }
                }
            });

            VideoInfo videoInfo = getItem(position);
            // loadAllMedia does not fill thumbnailData, so as loaded here each row takes the Glide
            // branch. That branch loads a 200 by 200 centre-cropped frame from the file path and
            // shows a placeholder meanwhile.
            if (videoInfo.thumbnailData != null) {
                holder.ivImg.setImageBitmap(BitmapFactory.decodeFile(videoInfo.thumbnailData));
            } else {
                Glide.with(mContext).load(videoInfo.absolutePath).override(200, 200).centerCrop()
                        .apply(new RequestOptions().placeholder(R.drawable.picture_image_placeholder))
                        .into(holder.ivImg);
            }

            // The name is followed by the duration, which MediaStore gives in milliseconds,
            // formatted by DateUtils.
            holder.tvName.setText(videoInfo.displayName + "  " + DateUtils.formatDurationTime(videoInfo.duration));
            // The raw seconds value of dateModified is passed to TimeUtils as a string.
            holder.tvTime.setText(TimeUtils.times(""+videoInfo.dateModified));
            holder.tvSize.setText(EaseFileUtils.FormetFileSize(videoInfo.size));
            return convertView;
        }

        /**
         * Holds the row's child views, found once per inflated row.
         */
        private static final class VideoInfoHolder {
            ImageView ivImg;
            TextView tvName;
            TextView tvTime;
            TextView tvSize;
            ImageView iv_del_video;
        }
    }

    /**
     * loadAllMedia sets only id, width, height, duration, displayName, size, absolutePath,
     * dateModified and dateAdded; every other field keeps its Java default.
     */
    private static final class VideoInfo {
        private long id;
        private String album;
        private String category;

        private String resolution;
        private String displayName;
        private String mimeType;
        private String tags;
        private String bucketDisplayName;
        private String bucketId;
        private String data;
        private String title;
        private String artist;
        private String description;
        private String absolutePath;

        private String thumbnailData;
        private int isPrivate;

        private int dateTaken;
        private int kind;

        private double latitude;
        private double longitude;
        private int bookmark;
        private long dateModified;
        private long dateAdded;
        private long width;
        private long height;
        private long duration;
        private long size;

        private int miniThumbMagic;
    }
}
