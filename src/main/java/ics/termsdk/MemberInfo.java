/*
 * Describes one conference member, reading live values from an attached TApi.ConferenceMember when
 * setPtr has supplied one and falling back to the inherited fields otherwise. The conference ID
 * stored with the pointer lets getState decide whether an attending member is attending this
 * particular conference. getMediaState and getMediaChannel both call getState first, so a member
 * not reported as state 2 reports no media.
 */
package ics.termsdk;

import com.valdaza.sdk.TApi;
import com.valdaza.sdk.TerminalService;

public class MemberInfo extends TermSDKDef.IMemberInfo {
    private TApi.ConferenceMember mPtrInSDK = null;
    private String mConfID = "";

    @Override
    public String getID() {
        if (mPtrInSDK != null) {
            return mPtrInSDK.getId();
        }
        return this.id;
    }

    @Override
    public String getName() {
        if (mPtrInSDK != null) {
            return mPtrInSDK.getName();
        }
        return this.name;
    }

    @Override
    public int getType() {
        if (mPtrInSDK != null && mPtrInSDK.getTerminalNode() != null) {
            return mPtrInSDK.getTerminalNode().getType();
        }
        return this.type;
    }

    @Override
    public int getGroup() {
        return this.group;
    }

    @Override
    public int getState() {
        if (mPtrInSDK != null) {
            // 类型为3的终端节点，只要节点状态非0即视为在会
            if (mPtrInSDK.getTerminalNode() != null && mPtrInSDK.getTerminalNode().getType() == 3) {
                if (mPtrInSDK.getTerminalNode().getState() != 0) {
                    return 2;
                }
            }

            // State 2 counts only when the attended room is valid and its ID equals mConfID; a
            // member in state 2 attending room B, viewed from room A, reports 0. Any other state
            // passes through unchanged.
            if ( mPtrInSDK.getState() == 2 ) {
                TApi.ConferenceRoom confRoom = mPtrInSDK.getAttendConf();
                if ( confRoom != null && confRoom.isVaild() ) {
                    if ( confRoom.getId() != null && confRoom.getId().equals( this.mConfID ) ) {
                        return 2;
                    } else {
                        return 0;
                    }
                } else {
                    return 0;
                }
            } else {
                return mPtrInSDK.getState();
            }
        }
        return this.state;
    }

    @Override
    public int getMediaState() {
        if (mPtrInSDK != null) {
            if (getState() != 2) {
                return 0;
            }

            TerminalService.TERMINAL_MEDIA_CONNECT mc = mPtrInSDK.getMediaState();
            if (mc == null) {
                return 0;
            }

            // Builds a bit mask of 1 for a video receive channel and 2 for an audio one: channels
            // 5 and -1 give 1, channels 5 and 3 give 3.
            int state = 0;
            if (mc.iVideoRecvChannel >= 0) {
                state += 1;
            }
            if (mc.iAudioRecvChannel >= 0) {
                state += 2;
            }
            return state;
        }
        return 0;
    }

    @Override
    public int getMediaChannel() {
        if (mPtrInSDK != null) {
            if (getState() != 2) {
                return -1;
            }

            TerminalService.TERMINAL_MEDIA_CONNECT mc = mPtrInSDK.getMediaState();
            if (mc == null) {
                return -1;
            }

            // With video -1 and audio 4 the result is 4; when both are negative the video value
            // itself is returned.
            int channel = mc.iVideoRecvChannel;
            // 如果当前没有视频接收通道，则获取音频接收通道
            if (channel < 0 && mc.iAudioRecvChannel > -1) {
                channel = mc.iAudioRecvChannel;
            }
            return channel;
        }
        return -1;
    }

    @Override
    public long getFlag() {
        return 0;
    }

    public TApi.ConferenceMember getPtr() {
        return mPtrInSDK;
    }

    // 保存所属会议的ID，以便在获取群成员状态时判断其是否在本会议中
    public void setPtr(TApi.ConferenceMember ptrInSDK, String confID ) {
        this.mPtrInSDK = ptrInSDK;
        // A null or empty confID keeps the previously stored conference ID.
        if (confID != null && !confID.isEmpty()) {
            this.mConfID = confID;
        }
    }

}
