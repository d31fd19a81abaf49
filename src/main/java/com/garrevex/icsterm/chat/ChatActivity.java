package com.garrevex.icsterm.chat;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.garrevex.icsterm.R;
import com.garrevex.icsterm.SwMyCallbackActivity;
import com.garrevex.icsterm.chat.adapter.NewMsgAdpter;
import com.garrevex.icsterm.chat.bean.User;
import com.garrevex.icsterm.chat.dialog.WarnTipDialog;
import com.garrevex.icsterm.chat.sdk.DateUtils;
import com.garrevex.icsterm.chat.sdk.FWChatManager;
import com.garrevex.icsterm.chat.sdk.FWContact;
import com.garrevex.icsterm.chat.sdk.FWConversation;
import com.garrevex.icsterm.chat.sdk.FWGroup;
import com.garrevex.icsterm.chat.sdk.FWGroupManager;
import com.garrevex.icsterm.chat.sdk.FWMessage;
import com.garrevex.icsterm.chat.sdk.FileMessageBody;
import com.garrevex.icsterm.chat.sdk.ImageMessageBody;
import com.garrevex.icsterm.chat.sdk.LocationMessageBody;
import com.garrevex.icsterm.chat.sdk.MessageBody;
import com.garrevex.icsterm.chat.sdk.ReceiveMessageThread;
import com.garrevex.icsterm.chat.sdk.TextMessageBody;
import com.garrevex.icsterm.chat.sdk.VideoMessageBody;
import com.garrevex.icsterm.chat.sdk.VoiceMessageBody;
import com.garrevex.icsterm.chat.sdk.callback.FWCallBack;
import com.garrevex.icsterm.chat.sdk.core.FWChatDbHelper;
import com.garrevex.icsterm.chat.sdk.util.PathUtil;
import com.garrevex.icsterm.def.EventBusMessage;
import com.garrevex.icsterm.middleware.SoundMeter;
import com.garrevex.icsterm.tools.utils.LogFile;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ics.termsdk.TermSDKDef;

/**
 * The chat screen: extras TYPE 1 with User_ID (one-to-one) or TYPE 2 with GROUP_ID (group), and NAME.
 * Lists the conversation's messages and shows them as they arrive; sends text, pictures, videos,
 * files (picked by the system's chooser), voice notes (held button) and the own position. A tap
 * opens a message's file, a long press its menu (copy, delete, forward, open, withdraw,
 * re-download). The title's right button opens the group settings, or in a one-to-one chat clears
 * its history.
 */
public class ChatActivity extends SwMyCallbackActivity implements View.OnClickListener {
    private static final int REQUEST_PICTURE = 1, REQUEST_VIDEO = 2, REQUEST_FILE = 3, REQUEST_MENU = 4;
    /** Rows further apart than this get a time line. */
    private static final long TIME_GAP_MS = 5 * 60 * 1000;

    private String chatId;
    private boolean isGroup;
    private final List<FWMessage> rows = new ArrayList<>();
    private MsgAdapter adapter;
    private EditText input;
    private Button voiceButton;
    private final SoundMeter recorder = new SoundMeter();
    private File voiceFile;
    private long voiceStart;
    private MediaPlayer player;
    /** The message whose menu is open. */
    private String menuMsgId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        isGroup = getIntent().getIntExtra("TYPE", 1) == 2;
        chatId = getIntent().getStringExtra(isGroup ? "GROUP_ID" : "User_ID");
        if (isFinishing() || TextUtils.isEmpty(chatId)) {
            finish();
            return;
        }
        String name = getIntent().getStringExtra("NAME");
        ((TextView) findViewById(R.id.txt_title)).setText(TextUtils.isEmpty(name) ? NewMsgAdpter.nameOf(conversation()) : name);
        findViewById(R.id.img_back).setVisibility(View.VISIBLE);
        findViewById(R.id.img_back).setOnClickListener(this);
        ImageView right = findViewById(R.id.img_right);
        right.setImageResource(R.drawable.icon_chat_more);
        right.setVisibility(View.VISIBLE);
        right.setOnClickListener(this);

        adapter = new MsgAdapter();
        ListView list = findViewById(R.id.chat_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                open(rows.get(position));
            }
        });
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                FWMessage m = rows.get(position);
                menuMsgId = m.getMsgId();
                Intent intent = new Intent(ChatActivity.this, ContextMenu.class);
                intent.putExtra("type", m.getType().ordinal());
                intent.putExtra("msgid", m.getMsgId());
                intent.putExtra("dst", chatId);
                intent.putExtra("position", position);
                startActivityForResult(intent, REQUEST_MENU);
                return true;
            }
        });
        input = findViewById(R.id.chat_input);
        for (int id : new int[]{R.id.chat_send, R.id.chat_picture, R.id.chat_video, R.id.chat_file, R.id.chat_location}) {
            findViewById(id).setOnClickListener(this);
        }
        voiceButton = findViewById(R.id.chat_voice);
        voiceButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return recordVoice(event.getActionMasked());
            }
        });
        refresh();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sc.onSetCallbackActivity(this);
        followGroup();
    }

    @Override
    public void finish() {
        super.finish();
        sc.onSetCallbackActivity(null);
    }

    /** A group chat follows its group: its name, or it closes once the group is gone. */
    private void followGroup() {
        if (!isGroup || isFinishing()) return;
        FWGroup group = FWGroupManager.getInstance().getGroup(chatId);
        if (group == null) {
            Toast.makeText(this, "此群聊已解散或你已不在群中", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            ((TextView) findViewById(R.id.txt_title)).setText(group.getGroupName());
        }
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
        if (player != null) player.release();
        super.onDestroy();
    }

    @Override
    public void onMyLogicEvent(int nType, int eventCode, Object info) {
        if (eventCode == TermSDKDef.IIMController.IMEventCode.GROUP_ADD || eventCode == TermSDKDef.IIMController.IMEventCode.GROUP_REMOVE
                || eventCode == TermSDKDef.IIMController.IMEventCode.GROUP_INFO_CHANGE) {
            runOnUiThread(this::followGroup);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusMessage event) {
        switch (event.getType()) {
            case EventBusMessage.EVENT_BROADCAST_WITHDRAW: {   // the sender took one of its messages back
                FWMessage m = conversation().getMessage(event.getMessage());
                if (m != null) {
                    deleteLocal(m);
                    Toast.makeText(this, "对方撤回了一条消息", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case EventBusMessage.EVENT_BROADCAST_NEW_MESSAGE_ARRIVE:
            case EventBusMessage.EVENT_BROADCAST_UPDATE_MSG:
            case EventBusMessage.EVENT_BROADCAST_READ_ACK_MESSAGE_ARRIVE:
            case EventBusMessage.EVENT_BROADCAST_DELIVERYED_ACK_MESSAGE_ARRIVE:
                refresh();
                break;
            default:
                break;
        }
    }

    private FWConversation conversation() {
        return FWChatManager.getInstance().getConversation(chatId, isGroup);
    }

    /** Shows the conversation again; what the user now sees counts as read (and is acknowledged). */
    private void refresh() {
        FWConversation conversation = conversation();
        rows.clear();
        synchronized (conversation.getAllMessages()) {
            rows.addAll(conversation.getAllMessages());
        }
        for (FWMessage m : rows) {
            // a file still coming in shows itself again when it is there
            if (m.direct == FWMessage.Direct.RECEIVE && m.status == FWMessage.Status.INPROGRESS
                    && m.getBody() instanceof FileMessageBody && ((FileMessageBody) m.getBody()).downloadCallback == null) {
                ((FileMessageBody) m.getBody()).downloadCallback = refreshWhenDone;
            }
            if (!isGroup && m.direct == FWMessage.Direct.RECEIVE && m.isUnread()) {
                try {
                    FWChatManager.getInstance().ackMessageRead(m, "", m.getFrom());
                } catch (Exception e) {
                    LogFile.e(TAG, "read receipt " + m.getMsgId() + ": " + e);
                }
            }
        }
        conversation.resetUnreadMsgCount();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_back) {
            finish();
        } else if (id == R.id.img_right) {
            if (isGroup) {
                startActivity(new Intent(this, GroupSettingActivity.class).putExtra("GROUP_ID", chatId));
            } else {
                final WarnTipDialog dialog = new WarnTipDialog(this, "是否清空与此人的聊天记录？");
                dialog.setBtnOkLinstener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        FWChatManager.getInstance().clearConversation(chatId);
                        EventBus.getDefault().post(new EventBusMessage(EventBusMessage.EVENT_BROADCAST_UPDATE_MSG, (Object) null));
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        } else if (id == R.id.chat_send) {
            String text = input.getText().toString();
            if (text.trim().isEmpty()) return;
            if (send(FWMessage.Type.TXT, new TextMessageBody(text), chatId, isGroup)) input.setText("");
        } else if (id == R.id.chat_picture) {
            pick("image/*", REQUEST_PICTURE);
        } else if (id == R.id.chat_video) {
            pick("video/*", REQUEST_VIDEO);
        } else if (id == R.id.chat_file) {
            pick("*/*", REQUEST_FILE);
        } else if (id == R.id.chat_location) {
            TermSDKDef.IUAController.Location loc = sc.ForceGetAvailableLocation();
            if (loc.latitude == 0 && loc.longitude == 0) {
                Toast.makeText(this, "暂时无法获取位置", Toast.LENGTH_SHORT).show();
                return;
            }
            LocationMessageBody body = new LocationMessageBody();
            body.latitude = loc.latitude;
            body.longitude = loc.longitude;
            body.altitude = loc.altitude;
            body.address = String.format(Locale.US, "%.5f,%.5f", loc.latitude, loc.longitude);
            send(FWMessage.Type.LOCATION, body, chatId, isGroup);
        }
    }

    /** Shows the list again when a transfer ends, and its progress meanwhile. */
    private final FWCallBack refreshWhenDone = new FWCallBack() {
        @Override
        public void onSuccess() {
            runOnUiThread(ChatActivity.this::refresh);
        }

        @Override
        public void onError(int code, String message) {
            runOnUiThread(ChatActivity.this::refresh);
        }

        @Override
        public void onProgress(int progress, String status) {
            runOnUiThread(adapter::notifyDataSetChanged);
        }
    };

    /**
     * Sends a message to a terminal or group; returns false (and says so) when it could not even
     * be handed over, e.g. to a terminal that is offline.
     */
    private boolean send(FWMessage.Type type, MessageBody body, final String to, boolean group) {
        FWMessage msg = new FWMessage(type);
        msg.setChatType(group ? FWMessage.ChatType.GroupChat : FWMessage.ChatType.Chat);
        msg.to = new FWContact(to, to);
        msg.body = body;
        FWChatManager.getInstance().sendMessage(msg, refreshWhenDone);
        boolean handedOver = msg.status != FWMessage.Status.FAIL
                && FWChatManager.getInstance().getConversation(to, group).getMessage(msg.getMsgId()) != null;
        if (!handedOver) Toast.makeText(this, "发送失败", Toast.LENGTH_SHORT).show();
        if (to.equals(chatId)) refresh();
        return handedOver;
    }

    private void pick(String mime, int request) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType(mime).addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(intent, request);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "没有可选择文件的应用", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_MENU) {
            if (data != null) onMenu(resultCode);
            return;
        }
        if (resultCode != RESULT_OK || data == null || data.getData() == null) return;
        FWMessage.Type type = requestCode == REQUEST_PICTURE ? FWMessage.Type.IMAGE
                : requestCode == REQUEST_VIDEO ? FWMessage.Type.VIDEO : FWMessage.Type.FILE;
        File dir = type == FWMessage.Type.IMAGE ? PathUtil.getInstance().getImagePath()
                : type == FWMessage.Type.VIDEO ? PathUtil.getInstance().getVideoPath() : PathUtil.getInstance().getFilePath();
        File file = localCopy(data.getData(), dir);
        if (file == null) {
            Toast.makeText(this, "无法读取所选文件", Toast.LENGTH_SHORT).show();
            return;
        }
        send(type, fileBody(type, file, 0), chatId, isGroup);
    }

    /** The picked file itself when it is a local file, else a copy of it in dir; null when unreadable. */
    private File localCopy(Uri uri, File dir) {
        if ("file".equals(uri.getScheme())) {
            File f = new File(uri.getPath());
            return f.isFile() ? f : null;
        }
        String name = null;
        try (Cursor c = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (c != null && c.moveToFirst()) name = c.getString(0);
        } catch (RuntimeException e) {
            LogFile.e(TAG, "name of " + uri + ": " + e);
        }
        if (TextUtils.isEmpty(name)) name = uri.getLastPathSegment();
        File out = new File(dir, TextUtils.isEmpty(name) ? "file_" + System.currentTimeMillis() : new File(name).getName());
        if (out.exists()) out = new File(dir, System.currentTimeMillis() + "_" + out.getName());
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream os = new FileOutputStream(out)) {
            if (in == null) return null;
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) os.write(buf, 0, n);
            return out;
        } catch (Exception e) {
            LogFile.e(TAG, "copy " + uri + ": " + e);
            return null;
        }
    }

    /** The body of a picture, video (with a thumbnail), voice note or file at file. */
    private static FileMessageBody fileBody(FWMessage.Type type, File file, int seconds) {
        FileMessageBody body;
        if (type == FWMessage.Type.IMAGE) {
            body = new ImageMessageBody();
        } else if (type == FWMessage.Type.VIDEO) {
            VideoMessageBody video = new VideoMessageBody();
            video.localThumb = videoThumb(file);
            video.length = videoSeconds(file);
            body = video;
        } else if (type == FWMessage.Type.VOICE) {
            VoiceMessageBody voice = new VoiceMessageBody();
            voice.length = seconds;
            body = voice;
        } else {
            body = new FileMessageBody();
        }
        body.fileName = file.getName();
        body.localUrl = file.getPath();
        return body;
    }

    /** A thumbnail beside the video: its first frame, or a plain grey one when it cannot be read. */
    private static String videoThumb(File video) {
        File thumb = new File(video.getParent(), "th_" + video.getName() + ".jpg");
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(video.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.GRAY);
        }
        try (OutputStream out = new FileOutputStream(thumb)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            return thumb.getPath();
        } catch (Exception e) {
            LogFile.e("ChatActivity", "thumbnail of " + video + ": " + e);
            return null;
        }
    }

    private static int videoSeconds(File video) {
        MediaMetadataRetriever r = new MediaMetadataRetriever();
        try {
            r.setDataSource(video.getPath());
            String ms = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return ms == null ? 0 : (int) (Long.parseLong(ms) / 1000);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                r.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** Hold to record a voice note, release to send it; under a second is too short. */
    private boolean recordVoice(int action) {
        if (action == MotionEvent.ACTION_DOWN) {
            voiceFile = new File(PathUtil.getInstance().getVoicePath(), "voice_" + System.currentTimeMillis() + ".amr");
            recorder.start(voiceFile.getPath());
            voiceStart = SystemClock.uptimeMillis();
            voiceButton.setText(R.string.chat_voice_release);
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && voiceFile != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                LogFile.e(TAG, "voice stop: " + e);
            }
            voiceButton.setText(R.string.chat_voice_hold);
            int seconds = (int) ((SystemClock.uptimeMillis() - voiceStart) / 1000);
            File file = voiceFile;
            voiceFile = null;
            if (action == MotionEvent.ACTION_CANCEL) {
                file.delete();
            } else if (!file.isFile() || file.length() == 0) {
                file.delete();
                Toast.makeText(this, "录音失败，请检查麦克风", Toast.LENGTH_SHORT).show();
            } else if (seconds < 1) {
                file.delete();
                Toast.makeText(this, "录音时间太短", Toast.LENGTH_SHORT).show();
            } else {
                send(FWMessage.Type.VOICE, fileBody(FWMessage.Type.VOICE, file, seconds), chatId, isGroup);
            }
        }
        return true;
    }

    /** Opens what a message carries: its file in a viewer, a voice note in the player, a position on a map. */
    private void open(FWMessage m) {
        if (m.getType() == FWMessage.Type.LOCATION) {
            LocationMessageBody b = (LocationMessageBody) m.getBody();
            view(Uri.parse("geo:" + b.latitude + "," + b.longitude + "?q=" + b.latitude + "," + b.longitude), null);
            return;
        }
        if (!(m.getBody() instanceof FileMessageBody)) return;
        FileMessageBody b = (FileMessageBody) m.getBody();
        File file = b.localUrl == null ? null : new File(b.localUrl);
        if (file == null || !file.isFile()) {
            Toast.makeText(this, m.direct == FWMessage.Direct.RECEIVE ? "文件尚未下载" : "文件不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        if (m.getType() == FWMessage.Type.VOICE) {
            try {
                if (player != null) player.release();
                player = new MediaPlayer();
                player.setDataSource(file.getPath());
                player.prepare();
                player.start();
            } catch (Exception e) {
                Toast.makeText(this, "无法播放此语音", Toast.LENGTH_SHORT).show();
            }
            if (m.direct == FWMessage.Direct.RECEIVE && !m.isListened()) {
                FWChatManager.getInstance().setMessageListened(m);
                adapter.notifyDataSetChanged();
            }
            return;
        }
        String mime = m.getType() == FWMessage.Type.IMAGE ? "image/*" : m.getType() == FWMessage.Type.VIDEO ? "video/*"
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString()));
        try {
            view(FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", file), mime == null ? "*/*" : mime);
        } catch (IllegalArgumentException e) {
            Toast.makeText(this, "无法打开此文件", Toast.LENGTH_SHORT).show();
        }
    }

    private void view(Uri uri, String mime) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (mime == null) intent.setData(uri);
        else intent.setDataAndType(uri, mime);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "没有可以打开它的应用", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * What the message menu (ContextMenu) answered for the message it was opened on. That message
     * is looked up by ID, since rows may have been refreshed while the menu was open.
     */
    private void onMenu(int action) {
        FWMessage m = menuMsgId == null ? null : conversation().getMessage(menuMsgId);
        if (m == null) return;
        switch (action) {
            case RESULT_FIRST_USER: {   // copy
                String text = m.getType() == FWMessage.Type.TXT ? ((TextMessageBody) m.getBody()).getMessage() : NewMsgAdpter.summary(m);
                ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("message", text));
                Toast.makeText(this, "已复制", Toast.LENGTH_SHORT).show();
                break;
            }
            case 2:
                deleteLocal(m);
                break;
            case 3:
                forward(m);
                break;
            case 4:
                open(m);
                break;
            case 8: {
                int type = sc.bP2pMode ? TermSDKDef.IIMController.IMMsgTranType.NonCentral_P2P
                        : isGroup ? TermSDKDef.IIMController.IMMsgTranType.IMGroup : TermSDKDef.IIMController.IMMsgTranType.P2P;
                if (sc.setMsgStatus(Long.parseLong(m.getMsgId()), chatId, type, 20) < 0) {
                    Toast.makeText(this, "撤回失败", Toast.LENGTH_SHORT).show();
                } else {
                    deleteLocal(m);
                    Toast.makeText(this, "你撤回了一条消息", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case 9:
                if (m.direct == FWMessage.Direct.RECEIVE && m.getBody() instanceof FileMessageBody) {
                    ((FileMessageBody) m.getBody()).downloadCallback = refreshWhenDone;
                    new Thread(new ReceiveMessageThread(m), "chat-download").start();
                }
                break;
            default:
                break;
        }
    }

    private void deleteLocal(FWMessage m) {
        FWChatDbHelper.getInstance().deleteMessage(m.getMsgId());
        conversation().getAllMessages().remove(m);
        refresh();
    }

    /** Sends the message again to a terminal the user picks. */
    private void forward(final FWMessage m) {
        final List<String> ids = new ArrayList<>();
        List<String> names = new ArrayList<>();
        TermSDKDef.IUAController.ITermInfo[] terms = sc.termList;
        if (terms != null) {
            for (TermSDKDef.IUAController.ITermInfo t : terms) {
                if (t == null || t.getID().equals(sc.getTermIdSelf())) continue;
                ids.add(t.getID());
                names.add(t.getName() + "(" + t.getID() + ")");
            }
        }
        new AlertDialog.Builder(this).setTitle("转发给").setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MessageBody body = m.getBody();
                if (body instanceof FileMessageBody) {
                    File file = ((FileMessageBody) body).localUrl == null ? null : new File(((FileMessageBody) body).localUrl);
                    if (file == null || !file.isFile()) {
                        Toast.makeText(ChatActivity.this, "文件不存在", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    body = fileBody(m.getType(), file, body instanceof VoiceMessageBody ? ((VoiceMessageBody) body).length : 0);
                }
                if (send(m.getType(), body, ids.get(which), false)) {
                    Toast.makeText(ChatActivity.this, "已转发", Toast.LENGTH_SHORT).show();
                }
            }
        }).show();
    }

    /** The rows: received messages on the left, sent ones on the right. */
    private class MsgAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return rows.get(position).direct == FWMessage.Direct.RECEIVE ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FWMessage m = rows.get(position);
            boolean received = m.direct == FWMessage.Direct.RECEIVE;
            if (convertView == null) {
                convertView = LayoutInflater.from(ChatActivity.this).inflate(
                        received ? R.layout.chatting_item_msg_text_left : R.layout.chatting_item_msg_text_right, parent, false);
            }
            TextView time = convertView.findViewById(R.id.tv_sendtime);
            boolean showTime = position == 0 || m.getMsgTime() - rows.get(position - 1).getMsgTime() > TIME_GAP_MS;
            time.setVisibility(showTime ? View.VISIBLE : View.GONE);
            time.setText(DateUtils.getTimestampString(new Date(m.getMsgTime())));
            TextView user = convertView.findViewById(R.id.tv_username);
            if (isGroup && received && m.sender != null) {
                User u = GloableParams.Users.get(m.sender);
                user.setText(u != null ? u.getUserName() : m.sender);
                user.setVisibility(View.VISIBLE);
            } else {
                user.setVisibility(View.GONE);
            }
            TextView content = convertView.findViewById(R.id.tv_chatcontent);
            content.setText(NewMsgAdpter.summary(m));
            int icon = m.getType() == FWMessage.Type.IMAGE ? R.drawable.msg_image : m.getType() == FWMessage.Type.VOICE ? R.drawable.msg_audio
                    : m.getType() == FWMessage.Type.VIDEO ? R.drawable.msg_video : m.getType() == FWMessage.Type.FILE ? R.drawable.msg_file : 0;
            content.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
            ((TextView) convertView.findViewById(R.id.tv_time)).setText(state(m, received));
            return convertView;
        }

        /** Voice length, transfer progress, failure, or whether the peer got / read it. */
        private String state(FWMessage m, boolean received) {
            String s = m.getBody() instanceof VoiceMessageBody ? ((VoiceMessageBody) m.getBody()).length + "''" : "";
            boolean file = m.getBody() instanceof FileMessageBody;
            if (m.status == FWMessage.Status.FAIL) return s + (received ? " 接收失败" : " 发送失败");
            if (m.status == FWMessage.Status.INPROGRESS) return s + (file ? " " + m.progress + "%" : " 发送中");
            if (received) return m.getType() == FWMessage.Type.VOICE && !m.isListened() ? s + " 未听" : s;
            return s + (m.isAcked ? " 已读" : m.isDelivered ? " 已送达" : "");
        }
    }
}
