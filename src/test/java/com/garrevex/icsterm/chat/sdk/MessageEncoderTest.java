package com.garrevex.icsterm.chat.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The msgbody column must give back the parties, the body and the attributes it was written with. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MessageEncoderTest {
    @Test
    public void groupVoiceMessageSurvivesTheStoredJson() {
        FWMessage msg = new FWMessage(FWMessage.Type.VOICE);
        msg.from = new FWContact("1002", "1002");
        msg.to = new FWContact("77", "77");
        msg.sender = "1002";
        VoiceMessageBody body = new VoiceMessageBody();
        body.fileName = "v1.amr";
        body.localUrl = "/data/voice/v1.amr";
        body.remoteUrl = "{\"remote_path\":\"L3gvdjEuYW1y\"}";
        body.length = 7;
        body.downloaded = true;
        msg.body = body;
        msg.setAttribute("isencrypted", true);

        FWMessage back = MessageEncoder.getMsgFromJson(MessageEncoder.getJSONMsg(msg, true));

        assertEquals(FWMessage.Type.VOICE, back.getType());
        assertEquals("1002", back.getFrom());
        assertEquals("77", back.getTo());
        assertEquals("1002", back.sender);
        VoiceMessageBody b = (VoiceMessageBody) back.getBody();
        assertEquals("v1.amr", b.fileName);
        assertEquals("/data/voice/v1.amr", b.localUrl);
        assertEquals(body.remoteUrl, b.remoteUrl);
        assertEquals(7, b.length);
        assertTrue(b.downloaded);
        assertEquals(Boolean.TRUE, back.attributes.get("isencrypted"));
    }
}
