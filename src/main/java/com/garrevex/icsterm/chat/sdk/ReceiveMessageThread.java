/*
 * Downloads the file attached to an incoming chat message, run as a Runnable. run() marks the
 * message in progress and picks the target folder from the message type. It rejects empty names
 * and names that would resolve outside that folder, then passes msgId, a peer type and the file
 * name to swSystemConfigure.receiveFile. The anonymous CloudOperationCallback writes the outcome
 * into the shared msg and msgbody, saves the status with updateMsgState (and, for voice and video,
 * the whole body with updateMsgBody), and forwards progress and the result to the body's
 * downloadCallback. Each failure path sets FAIL, saves it and reports code -1 to any callback that
 * is set.
 */
package com.garrevex.icsterm.chat.sdk;

import android.content.ContentValues;
import android.text.TextUtils;

import com.garrevex.icsterm.chat.sdk.cloud.CloudOperationCallback;
import com.garrevex.icsterm.chat.sdk.cloud.HttpFileManager;
import com.garrevex.icsterm.chat.sdk.core.FWChatDbHelper;
import com.garrevex.icsterm.chat.sdk.util.EMLog;
import com.garrevex.icsterm.chat.sdk.util.PathUtil;
import com.garrevex.icsterm.middleware.swSystemConfigure;
import com.garrevex.icsterm.tools.utils.LogFile;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * One instance handles one message; the callback below changes the same msg and msgbody fields
 * that run() set up.
 */
public class ReceiveMessageThread implements Runnable {
    private static final String TAG = "receiver";
    private FWMessage msg;
    private FileMessageBody msgbody;

    public ReceiveMessageThread(FWMessage msg) {
        this.msg = msg;
        // The cast assumes every message given here carries a FileMessageBody; any other body
        // throws ClassCastException here.
        this.msgbody = (FileMessageBody) msg.body;
    }

    @Override
    public void run() {
        this.msg.status = FWMessage.Status.INPROGRESS;
        String localUrl = this.msgbody.localUrl;
        String remoteUrl = this.msgbody.remoteUrl;
        String fileName = this.msgbody.fileName;
        // Images use the thumbnail URL only when one is set, while videos always take theirs, even
        // if it is empty.
        if (this.msg.type == FWMessage.Type.IMAGE) {
            if (!TextUtils.isEmpty(((ImageMessageBody) this.msgbody).thumbnailUrl)) {
                remoteUrl = ((ImageMessageBody) this.msgbody).thumbnailUrl;
            }
        } else if (this.msg.type == FWMessage.Type.VIDEO) {
            remoteUrl = ((VideoMessageBody) this.msgbody).thumbnailUrl;
        }
        // This is where the downloaded file is expected to land: its size is logged on success and
        // a partial file there is deleted on error.
        final String localThumbnailFilePath;
        String savePath;
        if (this.msg.type == FWMessage.Type.IMAGE) {
            localThumbnailFilePath = PathUtil.getInstance().getImagePath() + "/" + fileName;
            savePath = PathUtil.getInstance().getImagePath() + "/";
        } else if (this.msg.type == FWMessage.Type.VIDEO) {
            localThumbnailFilePath = PathUtil.getInstance().getVideoPath() + "/" + fileName;
            savePath = PathUtil.getInstance().getVideoPath() + "/";
            ((VideoMessageBody) this.msgbody).localThumb = "";
        } else if (this.msg.type == FWMessage.Type.VOICE) {
            if (!FWChatManager.getInstance().getChatOptions().getAudioFileWithExt()) {
                localThumbnailFilePath = PathUtil.getInstance().getVoicePath() + "/" + fileName;
            } else {
                // Only this local path gets the ".amr" suffix; receiveFile is still given the
                // plain fileName.
                localThumbnailFilePath = PathUtil.getInstance().getVoicePath() + "/" + fileName + ".amr";
            }
            savePath = PathUtil.getInstance().getVoicePath() + "/";
        } else if (this.msg.type == FWMessage.Type.FILE) {
            localThumbnailFilePath = PathUtil.getInstance().getFilePath() + "/" + fileName;
            savePath = PathUtil.getInstance().getFilePath() + "/";
        } else {
            localThumbnailFilePath = localUrl;
            savePath = PathUtil.getInstance().getFilePath() + "/";
        }
        // A name of "th" is rejected the same way as an empty one, before any path checks or
        // network work.
        if (TextUtils.isEmpty(fileName) || fileName.equals("th")) {
            this.msg.status = FWMessage.Status.FAIL;
            updateMsgState();
            if (this.msgbody.downloadCallback != null) {
                this.msgbody.downloadCallback.onError(-1, "file name is null or empty");
                return;
            }
            return;
        }
        // For example, the name "../x" under ".../image/" resolves outside that folder, so the
        // message fails instead of writing there.
        if (!isInsideDir(savePath, fileName)) {
            this.msg.status = FWMessage.Status.FAIL;
            updateMsgState();
            if (this.msgbody.downloadCallback != null) {
                this.msgbody.downloadCallback.onError(-1, "file name is invalid");
            }
            return;
        }
        HttpFileManager filemanager = new HttpFileManager(FWChat.getInstance().getAppContext(), "");
        EMLog.d(TAG, "localUrl:" + this.msgbody.localUrl + " remoteurl:" + remoteUrl + " localThumb:" + localThumbnailFilePath);
        Map<String, String> maps = new HashMap();
        String secretKey = "";
        if (!(this.msg.type == FWMessage.Type.IMAGE || this.msg.type == FWMessage.Type.VIDEO || this.msg.type != FWMessage.Type.VOICE)) {
            secretKey = this.msgbody.secret;
        }
        if (this.msg.type == FWMessage.Type.IMAGE || this.msg.type == FWMessage.Type.VIDEO) {
            maps.put("thumbnail", "true");
        }
        // 0 = single chat, 1 = group chat, 10000 = peer-to-peer mode
        int peer_type = 0;
        if (this.msg.getChatType() == FWMessage.ChatType.GroupChat) {
            peer_type = 1;
        }
        // P2P mode overrides the chat type, so even a group message is sent with peer type 10000.
        if (swSystemConfigure.getInstance().bP2pMode) {
            peer_type = 10000;
        }
        // The save folder and the bare file name go separately to receiveFile, so the file is
        // expected at savePath plus fileName.
        long result = swSystemConfigure.getInstance().receiveFile(this.msg.msgId, peer_type, this.msgbody.fileName, savePath, new CloudOperationCallback() {
            @Override
            public void onSuccess(String response) {
                File file = new File(localThumbnailFilePath);
                EMLog.d(TAG, "file downloaded:" + localThumbnailFilePath + " size:" + file.length());
                msgbody.downloaded = true;
                // The status is saved before progress is set to 100; progress stays in memory only
                // and is never written to the database.
                msg.status = FWMessage.Status.SUCCESS;
                updateMsgState();
                msg.progress = 100;
                if (msgbody.downloadCallback != null) {
                    msgbody.downloadCallback.onProgress(100, (String) null);
                    msgbody.downloadCallback.onSuccess();
                }
                if (msg.type == FWMessage.Type.VOICE || msg.type == FWMessage.Type.VIDEO) {
                    updateMsgBody(msg);
                }
                LogFile.i("ReceiveMessageThread", "receiveFile onSuccess status=" + msg.status);
            }

            @Override
            public void onError(String error) {
                msg.status = FWMessage.Status.FAIL;
                EMLog.e(TAG, "download file localThumbnailFilePath:" + localThumbnailFilePath + ",error:" + error);
                // The isFile check keeps a directory with that name from being deleted.
                if (localThumbnailFilePath != null && new File(localThumbnailFilePath).exists()) {
                    File file = new File(localThumbnailFilePath);
                    try {
                        if (file.isFile()) {
                            file.delete();
                        }
                    } catch (Exception e) {
                        EMLog.d(TAG, "temp file del fail." + localThumbnailFilePath);
                    }
                }
                updateMsgState();
                if (msgbody.downloadCallback != null) {
                    msgbody.downloadCallback.onError(-1, error);
                }
                LogFile.i("ReceiveMessageThread", "receiveFile onError status=" + msg.status + " errcode=" + error
                        + " id=" + msg.getMsgId());
            }

            @Override
            public void onProgress(int progress) {
                msg.progress = progress;
                if (msgbody.downloadCallback != null) {
                    msgbody.downloadCallback.onProgress(progress, (String) null);
                }
                LogFile.i("ReceiveMessageThread", "receiveFile onProgress status=" + msg.status);
            }
        });
        // A negative return means the request was never started, so the failure is recorded here
        // rather than in onError.
        if (result < 0) {
            this.msg.status = FWMessage.Status.FAIL;
            updateMsgState();
            if (this.msgbody.downloadCallback != null) {
                this.msgbody.downloadCallback.onError(-1, "receiveFile error");
            }
        }
    }

    /**
     * Both paths are made canonical so that "..", "." and symlinks are resolved before comparing.
     * Adding the separator stops "/a/img2/x" from matching the base "/a/img". If resolving throws
     * IOException, the name counts as outside.
     */
    private static boolean isInsideDir(String dir, String name) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(dir, name).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    protected void updateMsgState() {
        ContentValues values = new ContentValues();
        // The ordinal is stored, so reordering FWMessage.Status would change what stored rows
        // mean.
        values.put("status", Integer.valueOf(this.msg.status.ordinal()));
        FWChatDbHelper.getInstance().updateMessage(this.msg.getMsgId(), values);
    }

    protected void updateMsgBody(FWMessage msg) {
        ContentValues values = new ContentValues();
        // This replaces the stored msgbody column with the JSON that MessageEncoder builds for the
        // message, keyed by this.msg's id and not by the parameter's.
        values.put("msgbody", MessageEncoder.getJSONMsg(msg, true));
        FWChatDbHelper.getInstance().updateMessage(this.msg.getMsgId(), values);
    }
}
