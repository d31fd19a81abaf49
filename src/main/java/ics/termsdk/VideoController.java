/*
 * Drives video capture, encoding parameters and display for the terminal SDK on top of the native
 * TApi layer. Camera ids are decimal strings: an index into TApi.videoCamaras selects a local
 * camera, and "99" selects the network capture device. Either kind is wired into channel 0 of
 * TApi.camaraMixer, and mCurCameraID records the choice for the other methods. Size, frame rate
 * and bitrate are written into PubCfg under mVideoParamLock, after which restartCameraEx stops and
 * restarts the camera on a background thread, reporting progress through
 * PubCfg.restartingCameraStatus. Views are bound to TApi.VideoWindow renderers, and snapshots are
 * copied from a SurfaceView with PixelCopy into a JPEG file.
 */
package ics.termsdk;

import android.graphics.Bitmap;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.os.Handler;
import android.view.PixelCopy;
import android.view.SurfaceView;
import android.view.View;

import com.valdaza.sdk.TApi;
import com.valdaza.sdk.TerminalService.MEDIA_FORMAT_S;
import com.valdaza.sdk.TerminalService.NETCAPTURE_INFO;
import com.valdaza.sdk.TerminalService.VIDEO_FORMAT_S;

import ics.pub.LogFile;
import ics.pub.PubCfg;
import ics.pub.PubFun;

import java.io.DataOutputStream;
import java.io.FileOutputStream;

public class VideoController implements TermSDKDef.IVideoController {
    public static final String tag = "VideoController";
    /**
     * Its string form "99" is the camera id accepted by setVideoCapDev, getVideoCapDev,
     * restartCameraEx and snapshot, and getCameraList reports it as the id of the network device.
     */
    public static final int NET_CAMERA_INDEX = 99;

    private TermSDKImp mSdkImp = null;
    /**
     * Holds a local camera index as a decimal string, or "99". Callers parse it with fallback -1,
     * so any non-numeric value counts as no local camera.
     */
    private String mCurCameraID = "0";
    /**
     * Combined with mLostPercent through PubFun.getRealBitrate; the result is multiplied by 1000
     * before it goes into PubCfg.mVideoEncBitrate.
     */
    private int mVideoEncBandwidth = 0; // kb
    /**
     * The restart thread reads this only after it has stopped the camera, so a later
     * restartCameraEx call can still change whether that camera starts again.
     */
    private boolean mStartCamera = false;
    private boolean mEnableBandAdjust = false;
    /**
     * Camera whose restart was requested while another restart was running; a repeat request for
     * the same camera during the early phases is dropped.
     */
    private int mRestartCameraId = -1;

    public final int VIDEO_MULT_CHANNEL_MAX = 16;
    /**
     * setDisplayView fills only slots 1 to 15, because view 0 is the main display and gets no
     * renderer here.
     */
    private TApi.VideoWindow[] mMultDispRender = new TApi.VideoWindow[VIDEO_MULT_CHANNEL_MAX];
    /**
     * Preview renderer for the network capture view; it draws TApi.camaraMixer, not the network
     * device directly.
     */
    private TApi.VideoWindow mLocalRender = null;
    private TApi.NetCapture mNetCapture = new TApi.NetCapture();

    /**
     * Last loss percentage passed to setVideoFEC, reused when the bandwidth changes later.
     */
    private int mLostPercent = 0;

    VideoController(TermSDKImp sdkImp) {
        mSdkImp = sdkImp;

        // Probing codecs here sets the H.265 flags in PubCfg before SetCodecPriority checks them.
        getMediaCodecInfo();
    }

    @Override
    public TermSDKDef.IVideoController.VideoCapDevInfo[] getCameraList() {
        // The network device adds one entry when valid and always takes the last slot. Example:
        // two local cameras plus a valid network device give length 3, with ids "0", "1" and "99".
        int cameraDevTotal = TApi.videoCamaras.size();
        if (mNetCapture.isVaild()){
            cameraDevTotal++;
        }

        if (TApi.videoCamaras == null || cameraDevTotal == 0) {
            return null;
        }

        TermSDKDef.IVideoController.VideoCapDevInfo[] devInfos = new TermSDKDef.IVideoController.VideoCapDevInfo[cameraDevTotal];
        for (int i = 0; i < TApi.videoCamaras.size(); i++) {
            devInfos[i] = new TermSDKDef.IVideoController.VideoCapDevInfo();
            if (TApi.videoCamaras.get(i) == null) {
                devInfos[i].devId = "-1";
            }
            // The id is the list index, the same string setVideoCapDev accepts for a local camera.
            devInfos[i].devId = "" + i;
            devInfos[i].devName = TApi.videoCamaras.get(i).getName();
            devInfos[i].devDesp = TApi.videoCamaras.get(i).getDescription();

            // Each capSizeList row is width, height, frame rate; a row stays all zero when its
            // format entry is null.
            int capListSize = TApi.videoCamaras.get(i).getSupportFormatCount();
            if (capListSize > 0) {
                TApi.VideoFormatSupportList cameraFmtlist =
                        TApi.GetVideoCapFormatSupportList(i);

                // The array is sized by the format list's own count, not by the camera's reported
                // count.
                capListSize = cameraFmtlist.count();
                devInfos[i].capSizeList = new int[capListSize][3];
                for (int j = 0; j < capListSize; j++) {
                    VIDEO_FORMAT_S vfmt = cameraFmtlist.get_at(j);
                    if (vfmt == null) {
                        continue;
                    }

                    devInfos[i].capSizeList[j][0] = vfmt.width;
                    devInfos[i].capSizeList[j][1] = vfmt.height;
                    devInfos[i].capSizeList[j][2] = vfmt.frame_rate;
                }
            }
        }

        //add network capture device
        if (cameraDevTotal > TApi.videoCamaras.size()) {
            int deviceIndex = cameraDevTotal - 1;
            devInfos[deviceIndex] = new TermSDKDef.IVideoController.VideoCapDevInfo();
            devInfos[deviceIndex].devId = "99";
            devInfos[deviceIndex].devName = mNetCapture.getName();
            devInfos[deviceIndex].devDesp = mNetCapture.getDescription();
            devInfos[deviceIndex].capSizeList = new int[1][3];
            // Size for the network device: the configured decode size when both dimensions are
            // positive, otherwise 1280x720; the frame rate is 30 in both cases.
            if (PubCfg.sNetCapDecWidth > 0 && PubCfg.sNetCapDecHeight > 0) {
                devInfos[deviceIndex].capSizeList[0][0] = PubCfg.sNetCapDecWidth;
                devInfos[deviceIndex].capSizeList[0][1] = PubCfg.sNetCapDecHeight;
                devInfos[deviceIndex].capSizeList[0][2] = 30;
            }
            else {
                devInfos[deviceIndex].capSizeList[0][0] = 1280;
                devInfos[deviceIndex].capSizeList[0][1] = 720;
                devInfos[deviceIndex].capSizeList[0][2] = 30;
            }

            MEDIA_FORMAT_S netFormat = new MEDIA_FORMAT_S();
            mNetCapture.getSupportFormat(0, netFormat);
            if (netFormat.fmt instanceof VIDEO_FORMAT_S) {
                VIDEO_FORMAT_S videoFmt = (VIDEO_FORMAT_S)netFormat.fmt;
                if (videoFmt.width > 0 && videoFmt.height > 0) {
                    int frame_rate = videoFmt.frame_rate;
                }
            }
        }

        return devInfos;
    }

    @Override
    public int setVideoCapDev(String cameraId){
        // The previous local camera is stopped before any switch. "99" parses to 99, which lies
        // outside the camera list unless it holds at least 100 entries.
        int lastCameId = PubFun.Num.parseInt(mCurCameraID, -1);
        if (lastCameId >= 0){
            if (TApi.videoCamaras != null && lastCameId < TApi.videoCamaras.size()) {
                TApi.videoCamaras.get(lastCameId).stop();
            }
        }

        // The network device and its preview are stopped when leaving it or when picking a local
        // camera. Switching from "99" to "99" stops it here and starts it again below.
        if (lastCameId == NET_CAMERA_INDEX || !cameraId.equals("" + NET_CAMERA_INDEX)) {
            if (mNetCapture.isVaild()){
                mNetCapture.stop();
            }

            if (mLocalRender != null) {
                mLocalRender.setChannelSource(0, null, 0);
                mLocalRender.stop();
            }
        }

        // Returns -3 if setNetCapDevParam has not created a valid device. Otherwise the device
        // feeds mixer channel 0 and the preview, if any, is re-attached to the mixer.
        if (cameraId.equals("" + NET_CAMERA_INDEX)) { //network capture
            if (!mNetCapture.isVaild()){
                return -3;
            }

            mCurCameraID = cameraId;

            mNetCapture.start();
            TApi.camaraMixer.setChannelSource(0, mNetCapture, 0);

            if (mLocalRender != null) {
                mLocalRender.setChannelSource(0, TApi.camaraMixer, 0);
                mLocalRender.start();
            }

            return 0;
        }

        // Local selection returns -3 when there are no cameras and -2 when the id is not a number
        // or is out of range.
        if (TApi.videoCamaras == null || TApi.videoCamaras.size() == 0) {
            return -3;
        }

        int curId = PubFun.Num.parseInt(cameraId, -1);
        if (curId >= 0 && curId < TApi.videoCamaras.size()) {
            // Reselecting the current camera starts it again (it was stopped above) and returns.
            if (mCurCameraID.equals(cameraId)) {
                TApi.videoCamaras.get(curId).start();
                return 0;
            }

            // The new camera is started before it becomes the mixer's channel 0 source.
            TApi.videoCamaras.get(curId).start() ;
            TApi.camaraMixer.setChannelSource(0, TApi.videoCamaras.get(curId), 0);
            mCurCameraID = cameraId;
        } else {
            return -2;
        }

        return 0;
    }

    @Override
    public String getVideoCapDev()
    {
        // The network device is reported whenever it is the mixer's channel 0 source, matched by
        // native handle, whatever mCurCameraID holds.
        if (mNetCapture.isVaild() && TApi.camaraMixer.getChannelSource(0).hDev == mNetCapture.handle){
            return ("" + NET_CAMERA_INDEX);
        }

        if (TApi.videoCamaras == null || TApi.videoCamaras.size() == 0) {
            return "-1";
        }

        // When the current id is unknown, it is recovered by matching each camera's channel 0
        // handle against the mixer's. If several match, the last index wins.
        if ((mCurCameraID.isEmpty() || mCurCameraID.equals("-1"))
                && TApi.camaraMixer != null && TApi.camaraMixer.getChannelSource(0).hDev != 0) {
            for (int i = 0; i < TApi.videoCamaras.size(); i++) {
                if (TApi.videoCamaras.get(i).getChannelSource(0).hDev
                        == TApi.camaraMixer.getChannelSource(0).hDev) {
                    mCurCameraID = "" + i;
                }
            }
        }

        return mCurCameraID;
    }

    @Override
    public int setCameraView(View cameraView){
        // Returns -2 with no local cameras, even when the view is null.
        if (TApi.videoCamaras.size() < 1) {
            return -2;
        }

        LogFile.i(tag, "setCameraView " + cameraView);
        // Only a change of view acts: the current local camera is restarted, and it is started
        // again only for a non-null view. A null view just stops it through restartCameraEx.
        if (PubCfg.localCameraView != cameraView) {
            PubCfg.localCameraView = cameraView;

            int curIndex = PubFun.Num.parseInt(mCurCameraID, -1);
            if (curIndex >= 0 && curIndex < TApi.videoCamaras.size()) {
                restartCameraEx(mCurCameraID, cameraView == null ? false : true);
            }
        }
        return 0;
    }

    @Override
    public int setMainView(View mainView){
        LogFile.i(tag, "setMainView " + mainView);
        if (PubCfg.mainDisplayView != mainView) {
            PubCfg.mainDisplayView = mainView;
        }
        return 0;
    }

    /**
     * viewlist[0] becomes the main display. Later entries must be SurfaceViews; each up to the
     * last render slot gets a VideoWindow, created once per slot and kept on later calls. A null,
     * empty or over-100 list only clears the main view.
     */
    @Override
    public int setDisplayView(View[] viewlist){
        // Lists longer than 100 are treated like an empty one.
        if (viewlist == null || viewlist.length == 0 || viewlist.length > 100) {
            setMainView(null);
            return 0;
        }

        LogFile.i(tag, "setDisplayView " + viewlist.length);
        if (viewlist.length == 1) {
            setMainView(viewlist[0]);
        }

        //同步多屏view，以便显示线程及时切换。
        synchronized (PubCfg.multDisplayLock) {
            // The stored array is the caller's own, so later changes to it by the caller are seen
            // by the display thread.
            PubCfg.multDisplayView = viewlist;
        }

        setMainView(viewlist[0]);

        for (int i = 1; i < viewlist.length && i < mMultDispRender.length; i++) {
            if (viewlist[i] != null && mMultDispRender[i] == null) {
                mMultDispRender[i] = new TApi.VideoWindow((SurfaceView)viewlist[i]);
                mMultDispRender[i].start();
            }
        }
        return 0;
    }

    @Override
    public View[] getDisplayView() {
        // Falls back to a one-element array holding mainDisplayView when no multi-view list is
        // set, it has one entry, or its first entry is null.
        if (PubCfg.multDisplayView == null || PubCfg.multDisplayView.length == 1
        || PubCfg.multDisplayView[0] == null) {
            View[] view = new View[1];
            view[0] = PubCfg.mainDisplayView;
            return view;
        }

        return PubCfg.multDisplayView;
    }

    @Override
    public int setDJiView(View djiView) {
        LogFile.i(tag, "setDJiView " + djiView);
        if (PubCfg.djiDecView != djiView) {
            // Any change of view, including to null, sets hasDJiAircraft; nothing in this class
            // clears it.
            PubCfg.djiDecView = djiView;
            PubCfg.hasDJiAircraft = true;
        }

        return 0;
    }

    @Override
    public int setVideoEncType(int videoCodec) {
        // Accepted and ignored; always returns 0.
        return 0;
    }

    @Override
    public int setVideoFillMode(int fillmode) {
        // Accepted and ignored; always returns 0.
        return 0;
    }

    @Override
    public int setVideoFEC(int lostPercent) {
        // The FEC level is applied natively first, so it stays in effect even when this method
        // later returns -2.
        int nRet = TApi.SetNetFECLevel(lostPercent, 1);
        LogFile.i(tag, "setVideoFEC " + lostPercent + ", ret = " + nRet);

        mLostPercent = lostPercent;
        // getRealBitrate gives kb, while PubCfg stores bits per second. If it returned 900, the
        // check would compare PubCfg.mVideoEncBitrate with 900000 and skip the restart on a match.
        int nEncBitrate = PubFun.getRealBitrate(mVideoEncBandwidth, lostPercent);
        // If the encoder already runs at the derived rate, nothing is restarted.
        if (PubCfg.mVideoEncBitrate == nEncBitrate * 1000) {
            return 0;
        }

        // The new bitrate is stored and the camera restarted only while a local camera is
        // selected; otherwise -2 is returned, though mLostPercent is already updated.
        int curId = PubFun.Num.parseInt(mCurCameraID, -1);
        if (curId >= 0 && curId < TApi.videoCamaras.size()) {
            synchronized (PubCfg.mVideoParamLock) {
                PubCfg.mVideoEncBitrate = nEncBitrate * 1000;
            }

            restartCameraEx(mCurCameraID, true);
            LogFile.i(tag, "setVideoEncBandwidth bandwidth = " + nEncBitrate + ", ret = " + nRet);
        } else {
            return -2;
        }

        return 0;
    }

    @Override
    public int setVideoSmoothSend(float ratio){
        // A ratio within 0.001 of 1 is replaced by 1.25, and other values pass through unchanged.
        // The native result is only logged, and 0 is always returned.
        if (ratio > 0.999F && ratio < 1.001F) {
            ratio = 1.25F;
        }
        int nRet = TApi.SetNetSmoothFector(ratio, 1);
        LogFile.i(tag, "setVideoSmoothSend " + ratio + ", ret = " + nRet);
        return 0;
    }

    @Override
    public int setVideoJitter(int restorePacks){
        return 0;
    }

    @Override
    public int setVideoFps(int fps) {
        if (TApi.videoCamaras.size() < 1) {
            return -2;
        }

        // The format lookup falls back to camera 0 when no local camera is selected, but the later
        // check still returns -2 in that case.
        int curIndex = PubFun.Num.parseInt(mCurCameraID, -1);
        if (curIndex < 0 || curIndex >= TApi.videoCamaras.size()) {
            curIndex = 0;
        }

        VIDEO_FORMAT_S curVFmt = TApi.GetVideoCapFormat(curIndex);
        if (curVFmt == null) {
            return -2;
        }

        // The frame rate is set on the format object returned by GetVideoCapFormat.
        curVFmt.frame_rate = fps;

        int curId = PubFun.Num.parseInt(mCurCameraID, -1);
        int nRet = 0;
        // The frame rate goes into PubCfg, but unlike setVideoSize no camera restart is requested
        // here.
        if (curId >= 0 && curId < TApi.videoCamaras.size()) {
            synchronized (PubCfg.mVideoParamLock) {
                PubCfg.mVideoEncFrameRate = fps;
            }

            LogFile.i(tag, "setVideoFps cameraid = " + mCurCameraID
                    + ", width = " + curVFmt.width + ", height = " + curVFmt.height
                    + ", framerate = " + curVFmt.frame_rate + ", ret = " + nRet);
        } else {
            return -2;
        }

        return nRet;
    }

    @Override
    public int enableBandAutoAdjust(boolean enable) {
        int nEnable = enable ? 1 : 0;
        // The cached flag follows the request only when the native call returns 0.
        int nRet = TApi.EnableBandAutoAdjust(nEnable);
        if (nRet == 0) {
            mEnableBandAdjust = enable;
        }

        return nRet;
    }

    @Override
    public boolean getEnableBandAutoAdjust() {
        return mEnableBandAdjust;
    }

    @Override
    public int setVideoSize(int width, int height) {
        if (TApi.videoCamaras.size() < 1) {
            return -2;
        }

        int curIndex = PubFun.Num.parseInt(mCurCameraID, -1);
        if (curIndex < 0 || curIndex >= TApi.videoCamaras.size()) {
            curIndex = 0;
        }

        // Returns -2 when no format is available for the chosen camera index.
        VIDEO_FORMAT_S curVFmt = TApi.GetVideoCapFormat(curIndex);
        if (curVFmt == null) {
            return -2;
        }

        if (curVFmt.width != width || curVFmt.height != height) {
            curVFmt.width = width;
            curVFmt.height = height;
        }

        int curId = PubFun.Num.parseInt(mCurCameraID, -1);
        int nRet = 0;
        if (curId >= 0 && curId < TApi.videoCamaras.size()) {
            // Width and height are written in one locked block, so a reader holding
            // mVideoParamLock sees them as a pair. The restart then makes the new size take
            // effect.
            synchronized (PubCfg.mVideoParamLock) {
                PubCfg.mVideoEncWidth = width;
                PubCfg.mVideoEncHeight = height;
            }

            restartCameraEx(mCurCameraID, true);
            LogFile.i(tag, "setVideoSize cameraid = " + mCurCameraID
                    + ", width = " + curVFmt.width + ", height = " + curVFmt.height
                    + ", framerate = " + curVFmt.frame_rate + ", ret = " + nRet);
        } else {
            return -2;
        }

        return nRet;
    }

    @Override
    public int setVideoEncBandwidth(int bandwidth) {
        // The bandwidth is cached even when -2 is returned, so later setVideoFEC calls derive the
        // bitrate from it.
        mVideoEncBandwidth = bandwidth;

        int curId = PubFun.Num.parseInt(mCurCameraID, -1);
        if (curId >= 0 && curId < TApi.videoCamaras.size()) {
            // The native send bandwidth is set before the encoder bitrate is derived, and its
            // result is what this method returns.
            int nRet = TApi.SetVideoSendBandWidth(bandwidth);
            int nEncBitrate = PubFun.getRealBitrate(mVideoEncBandwidth, mLostPercent);
            if (PubCfg.mVideoEncBitrate == nEncBitrate) {
                return 0;
            }

            synchronized (PubCfg.mVideoParamLock) {
                PubCfg.mVideoEncBitrate = nEncBitrate * 1000;
            }

            restartCameraEx(mCurCameraID, true);
            LogFile.i(tag, "setVideoEncBandwidth bandwidth = " + bandwidth + ", ret = " + nRet);
            return nRet;
        } else {
            return -2;
        }
    }

    @Override
    public int setVideoParam(int width, int height, int fps, int bandwidth) {
        if (TApi.videoCamaras.size() < 1) {
            return -2;
        }

        LogFile.i(tag, "setVideoParam in cameraid = " + mCurCameraID
                + ", width = " + width + ", height = " + height
                + ", framerate = " + fps + ", bandwidth = " + bandwidth);
        int curIndex = PubFun.Num.parseInt(mCurCameraID, -1);
        if (curIndex < 0 || curIndex >= TApi.videoCamaras.size()) {
            curIndex = 0;
        }

        VIDEO_FORMAT_S curVFmt = TApi.GetVideoCapFormat(curIndex);
        if (curVFmt == null) {
            return -2;
        }

        if (curVFmt.width != width || curVFmt.height != height) {
            curVFmt.width = width;
            curVFmt.height = height;
        }
        curVFmt.frame_rate = fps;

        mVideoEncBandwidth = bandwidth;
        // The bitrate uses the last FEC loss percentage. Like the other setters, it stores kb
        // times 1000.
        int nEncBitrate = PubFun.getRealBitrate(bandwidth, mLostPercent);

        int curId = PubFun.Num.parseInt(mCurCameraID, -1);
        int nRet = 0;
        if (curId >= 0 && curId < TApi.videoCamaras.size()) {
            synchronized (PubCfg.mVideoParamLock) {
                PubCfg.mVideoEncWidth = width;
                PubCfg.mVideoEncHeight = height;
                PubCfg.mVideoEncFrameRate = fps;
                PubCfg.mVideoEncBitrate = nEncBitrate * 1000;
            }

            restartCameraEx(mCurCameraID, true);

            LogFile.i(tag, "setVideoParam out cameraid = " + mCurCameraID
                    + ", width = " + curVFmt.width + ", height = " + curVFmt.height
                    + ", framerate = " + curVFmt.frame_rate + ", bandwidth = " + bandwidth
                    + ", ret = " + nRet);
        } else {
            return -2;
        }

        return nRet;
    }

    @Override
    public int getVideoEncBandwidth() {
        // Refreshes the cache from the native value, so later bitrate derivations use what TApi
        // reports.
        int nRet = TApi.GetVideoSendBandWidth();
        mVideoEncBandwidth = nRet;
        return nRet;
    }

    @Override
    public int[] getCurrentVideoCapSize()
    {
        int curIndex = PubFun.Num.parseInt(mCurCameraID, -1);
        // For "99" the result matches getCameraList's network entry: the configured decode size or
        // 1280x720, at 30 fps.
        if (curIndex == NET_CAMERA_INDEX) {
            int size[];
            size = new int[3];

            if (PubCfg.sNetCapDecWidth > 0 && PubCfg.sNetCapDecHeight > 0) {
                size[0] = PubCfg.sNetCapDecWidth;
                size[1] = PubCfg.sNetCapDecHeight;
                size[2] = 30;
            }
            else {
                size[0] = 1280;
                size[1] = 720;
                size[2] = 30;

            }

            if (mNetCapture.isVaild()){
                MEDIA_FORMAT_S netFormat = new MEDIA_FORMAT_S();
                mNetCapture.getSupportFormat(0, netFormat);
                if (netFormat.fmt instanceof VIDEO_FORMAT_S) {
                    VIDEO_FORMAT_S videoFmt = (VIDEO_FORMAT_S) netFormat.fmt;
                    if (videoFmt.width > 0 && videoFmt.height > 0) {
                        int frame_rate = videoFmt.frame_rate;
                    }
                }

            }

            return size;
        }

        // All zeros mean no camera or no format. Otherwise the result is width, height and frame
        // rate from the native format of the current camera, or of camera 0.
        if (TApi.videoCamaras == null || TApi.videoCamaras.size() < 1) {
            int size[];
            size = new int[3];
            size[0] = 0;
            size[1] = 0;
            size[2] = 0;
            return size;
        }

        if (curIndex < 0 || curIndex >= TApi.videoCamaras.size()) {
            curIndex = 0;
        }

        VIDEO_FORMAT_S curVFmt = TApi.GetVideoCapFormat(curIndex);
        if (curVFmt == null) {
            int size[];
            size = new int[3];
            size[0] = 0;
            size[1] = 0;
            size[2] = 0;
            return size;
        }
        else {
            int size[];
            size = new int[3];
            size[0] = curVFmt.width;
            size[1] = curVFmt.height;
            size[2] = curVFmt.frame_rate;

            return size;
        }
    }

    @Override
    public int restartCamera(String cameraId) {
        // Always asks for the camera to be started again after the stop.
        return restartCameraEx(cameraId, true);
    }

    @Override
    public void setFocusMode(int mode) {
        PubCfg.focusMode = mode;
    }

    @Override
    public int GetCodecPriority(int codecType)
    {
        return TApi.GetVideoCodecPriority(codecType);
    }

    @Override
    public int SetCodecPriority(int codecType, int prior)
    {
        // Codec type 2 is refused with -1 unless getMediaCodecInfo found an H.265 encoder or
        // decoder by name.
        if (codecType == 2 && !PubCfg.mSupportH265Decode && !PubCfg.mSupportH265Encode) {
            return -1;
        }

        return TApi.SetVideoCodecPriority(codecType, prior);
    }

    @Override
    public int snapshot(String termID, String filePathAndName, Object param, Object userData)
    {
        View curView;
        // A null or empty termID snapshots the local camera view, and any other termID snapshots
        // the main display.
        if (null == termID || termID.isEmpty()) {
            if (mCurCameraID.equals("" + NET_CAMERA_INDEX)) {
                curView = PubCfg.localCameraView;
            }
            else {
                curView = PubCfg.localCameraView;
            }
        }
        else {
            curView = PubCfg.mainDisplayView;
        }

        if (curView == null) {
            return -2;
        }

        final View finalCurView = curView;
        // The copy runs asynchronously, so returning 0 means only that it was requested, not that
        // the file was written.
        getViewBitmapNoBg(finalCurView, filePathAndName);
        return 0;
    }

    @Override
    public int setNetCapDevParam(boolean enable, String netDevType, String devURL,
                                 String user, String pwd, int channel)
    {
        // Enabling closes any previous device and creates a new one from the given settings
        // without starting it; setVideoCapDev("99") starts it. Disabling stops and closes it. The
        // channel argument is not used, and 0 is always returned.
        if (enable) {
            mNetCapture.Close();

            NETCAPTURE_INFO netdevInfo = new NETCAPTURE_INFO();
            netdevInfo.name = "网采摄像头";
            netdevInfo.desp = "";
            netdevInfo.proto = netDevType;
            netdevInfo.url = devURL;
            netdevInfo.username = user;
            netdevInfo.password = pwd;
            netdevInfo.media_type = 1;
            mNetCapture.Create(netdevInfo);
        }
        else {
            mNetCapture.stop();
            mNetCapture.Close();
        }

        return 0;
    }

    @Override
    public int setNetCapView(View netCapView){
        // A new view destroys the old renderer. The same view keeps its renderer, which is simply
        // re-attached to the mixer and started again.
        if (netCapView != PubCfg.sNetCapView) {
            if (mLocalRender != null) {
                mLocalRender.stop();
                mLocalRender.close();
                mLocalRender = null;
            }
        }

        PubCfg.sNetCapView = netCapView;

        if (netCapView != null) {
            // Only a SurfaceView gets a renderer, so any other non-null view leaves mLocalRender
            // null.
            if (mLocalRender == null && netCapView instanceof SurfaceView) {
                mLocalRender = new TApi.VideoWindow((SurfaceView)netCapView);
            }

            if (mLocalRender != null) {
                mLocalRender.setChannelSource(0, TApi.camaraMixer, 0);
                mLocalRender.start();
            }
        }
        else {
            if (mLocalRender != null) {
                mLocalRender.setChannelSource(0, null, 0);
                mLocalRender.stop();
                mLocalRender.close();
                mLocalRender = null;
            }
        }

        return 0;
    }

    /**
     * Restarts a camera, starting it again only if bStart is set. Network capture is restarted
     * synchronously. Local cameras are restarted on a new thread, and 0 means the restart was
     * scheduled, not finished.
     */
    public int restartCameraEx(final String cameraId, final boolean bStart) {
        LogFile.i(tag, "restartCameraEx cameraId = " + cameraId
                + ", bStart = " + bStart
                + ", mRestartingCameraStatus = " + PubCfg.restartingCameraStatus);
        // The network path always returns 0, even when no valid device exists.
        if (cameraId.equals("" + NET_CAMERA_INDEX)) {
            //network capture
            if (mNetCapture.isVaild()){
                mNetCapture.stop();
                if (bStart) {
                    mNetCapture.start();
                }
            }

            return 0;
        }

        if (TApi.videoCamaras == null || TApi.videoCamaras.size() == 0) {
            return -3;
        }

        final int curId = PubFun.Num.parseInt(cameraId, -1);
        if (curId >= 0 && curId < TApi.videoCamaras.size()) {
            mStartCamera = bStart;
            // A restart is running. For the same camera while the status is still 1 to 14, before
            // the running thread starts the camera, the request is dropped, because that thread
            // reads mStartCamera later. Otherwise this waits up to 10 × 200 ms = 2 s for status 0,
            // then launches anyway.
            if (PubCfg.restartingCameraStatus > 0) {
                if (mRestartCameraId == curId && PubCfg.restartingCameraStatus <= 14) {
                    return 0;
                }

                mRestartCameraId = curId;
                for (int i = 0; i < 10; i++) {
                    PubFun.sleep(200);
                    if (PubCfg.restartingCameraStatus == 0) {
                        break;
                    }
                }
            }
            else {
                // With no restart running, a stop-only request is done synchronously and no thread
                // is created.
                if (!bStart) {
                    TApi.videoCamaras.get(curId).stop();
                    return 0;
                }
            }

            // The status is set to 1 before the thread starts, so a caller arriving meanwhile
            // already sees a restart pending.
            PubCfg.restartingCameraStatus = 1;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Status values: 2 stopping, 3 stopped, 5 to 14 during the 10 × 150 ms = 1.5 s
                    // pause, 15 starting, 16 started. It is reset to 0 at the end, even after an
                    // exception.
                    PubCfg.restartingCameraStatus = 2;
                    LogFile.i(tag, "restartCameraEx in " + cameraId);
                    try {
                        TApi.videoCamaras.get(curId).stop();
                        PubCfg.restartingCameraStatus = 3;
                        // mStartCamera is read here, after the stop, so it reflects the latest
                        // call that reached this method.
                        if (mStartCamera) {
                            PubCfg.restartingCameraStatus = 4;
                            for (int i = 0; i < 10; i++) {
                                PubFun.sleep(150);
                                PubCfg.restartingCameraStatus = i+5;
                            }
                            PubCfg.restartingCameraStatus = 15;

                            TApi.videoCamaras.get(curId).start();
                            LogFile.i(tag, "restartCameraEx cameraId = " + cameraId);
                            PubCfg.restartingCameraStatus = 16;
                        }
                    } catch (Exception e) {
                        LogFile.i(tag, "restartCameraEx exception" + e.toString());
                    }
                    LogFile.i(tag, "restartCameraEx out " + cameraId);
                    PubCfg.restartingCameraStatus = 0;
                }
            }).start();

            return 0;
        } else {
            return -2;
        }
    }

    public long getRenderHandle(int index) {
        if (mMultDispRender == null) {
            return 0;
        }

        // Returns 0 for an index past the 16 slots or for an empty slot.
        if (mMultDispRender.length <= index) {
            return 0;
        }

        if (mMultDispRender[index] == null) {
            return 0;
        }

        return mMultDispRender[index].handle;
    }

    /**
     * Clears the stored view references, stops both mixers and every local camera, and empties the
     * renderer slots so a later setDisplayView creates new ones.
     */
    public void release() {
        PubCfg.localCameraView = null;
        PubCfg.mainDisplayView = null;

        TApi.camaraMixer.stop();
        TApi.mainVideoMixer.stop();

        for (int i = 0; i < TApi.videoCamaras.size(); i++) {
            TApi.videoCamaras.get(i).stop();
        }

        if (mMultDispRender != null) {
            for (int i = 0; i < mMultDispRender.length; i++) {
                if (mMultDispRender[i] != null) {
                    mMultDispRender[i].stop();
                    mMultDispRender[i] = null;
                }
            }
        }
    }

    /**
     * Scans the platform codec list by name. Names containing hevc or h265 set the encoder or
     * decoder H.265 flag; avc and h264 names are only logged. The flags are only ever set to true
     * here.
     */
    public static void getMediaCodecInfo()
    {
        int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (codecInfo.getName() == null) {
                continue;
            }

            if (codecInfo.getName().contains("avc")
            || codecInfo.getName().contains("hevc")
            || codecInfo.getName().contains("h264")
            || codecInfo.getName().contains("h265")) {
                if ((codecInfo.getName().contains("hevc")
                        || codecInfo.getName().contains("h265"))) {
                    if (codecInfo.isEncoder()) {
                        PubCfg.mSupportH265Encode = true;
                        LogFile.i("CodecHigh", "bSupportH265Encode");
                    } else {
                        PubCfg.mSupportH265Decode = true;
                        LogFile.i("CodecHigh", "bSupportH265Decode");
                    }
                }

                LogFile.i("CodecHigh", codecInfo.getName());
            }
        }
    }

    /**
     * Always returns null, so the image exists only in the file. Views that are not a SurfaceView,
     * and any view on API levels below 26, produce nothing.
     */
    public static Bitmap getViewBitmapNoBg(View view, final String filePathAndName)
    {
        if (view instanceof SurfaceView) {
            if (Build.VERSION.SDK_INT < 26) {
                return null;
            }

            SurfaceView surView = (SurfaceView)view;
            final Bitmap[] mScreenBitmap = {null};
            int outWidth = surView.getWidth();
            int outHeight = surView.getHeight();

            // The bitmap takes the view's current size; a view not yet laid out has width or
            // height 0, which makes createBitmap throw.
            mScreenBitmap[0] = Bitmap.createBitmap(outWidth, outHeight,
                    Bitmap.Config.ARGB_8888);

            // Copy the surface content asynchronously and save it as JPEG when done
            android.view.PixelCopy.request(surView, mScreenBitmap[0], new android.view.PixelCopy.OnPixelCopyFinishedListener() {
                @Override
                public void onPixelCopyFinished(int copyResult) {
                    if (copyResult == PixelCopy.SUCCESS) {
                        try {
                            if (!(mScreenBitmap[0] == null)) {
                                // Writes a JPEG at quality 100 to the given path. The callback
                                // runs on a Handler built for the calling thread, so that thread
                                // needs a Looper.
                                DataOutputStream tmpfos = new DataOutputStream(new FileOutputStream(filePathAndName));
                                mScreenBitmap[0].compress(Bitmap.CompressFormat.JPEG, 100,
                                        tmpfos);
                                tmpfos.close();
                                LogFile.i(tag, "getViewBitmapNoBg success " + filePathAndName);
                            }
                        } catch (Exception e) {
                            LogFile.e(tag, "getViewBitmapNoBg exception onPictureTaken() exception|" + e.toString());
                        }
                    }
                    else {
                        LogFile.e(tag, "getViewBitmapNoBg FAILED " + filePathAndName);
                    }
                }
            }, new Handler());

            return null;
        }

        return null;
    }
}
