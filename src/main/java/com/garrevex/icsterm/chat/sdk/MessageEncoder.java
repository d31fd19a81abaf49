package com.garrevex.icsterm.chat.sdk;

import com.garrevex.icsterm.chat.sdk.util.EMLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The JSON form of a message kept in the chat table's msgbody column: parties, type, body and
 * attributes. Id, time, direction, status, flags and chat type live in their own columns.
 */
public class MessageEncoder {

	private static final String TAG = "encoder";

	/**
	 * @param withLocalUrl false leaves the local file paths out (they mean nothing on another device)
	 */
	public static String getJSONMsg(FWMessage msg, boolean withLocalUrl) {
		try {
			JSONObject json = new JSONObject();
			json.put("from", msg.getFrom());
			json.put("to", msg.getTo());
			json.put("sender", msg.sender);
			json.put("type", msg.type.name());
			json.put("body", encodeBody(msg, withLocalUrl));
			JSONObject ext = new JSONObject();
			for (Map.Entry<String, Object> e : msg.attributes.entrySet()) {
				ext.put(e.getKey(), e.getValue());
			}
			json.put("ext", ext);
			return json.toString();
		} catch (JSONException e) {
			EMLog.e(TAG, "encode msg " + msg.getMsgId() + ": " + e);
			return "{}";
		}
	}

	private static JSONObject encodeBody(FWMessage msg, boolean withLocalUrl) throws JSONException {
		JSONObject b = new JSONObject();
		MessageBody body = msg.body;
		if (body instanceof TextMessageBody) {
			b.put("msg", ((TextMessageBody) body).getMessage());
		} else if (body instanceof LocationMessageBody) {
			LocationMessageBody l = (LocationMessageBody) body;
			b.put("addr", l.address);
			b.put("lat", l.latitude);
			b.put("lng", l.longitude);
			b.put("alt", l.altitude);
		} else if (body instanceof CmdMessageBody) {
			CmdMessageBody c = (CmdMessageBody) body;
			b.put("action", c.action);
			if (c.params != null) {
				b.put("params", new JSONObject(c.params));
			}
		} else if (body instanceof FileMessageBody) {
			FileMessageBody f = (FileMessageBody) body;
			b.put("filename", f.fileName);
			if (withLocalUrl) {
				b.put("localurl", f.localUrl);
			}
			b.put("remoteurl", f.remoteUrl);
			b.put("secret", f.secret);
			b.put("downloaded", f.downloaded);
			if (body instanceof ImageMessageBody) {
				ImageMessageBody i = (ImageMessageBody) body;
				b.put("thumb", i.thumbnailUrl);
				b.put("width", i.width);
				b.put("height", i.height);
				b.put("original", i.sendOriginalImage);
			} else if (body instanceof VideoMessageBody) {
				VideoMessageBody v = (VideoMessageBody) body;
				b.put("thumb", v.thumbnailUrl);
				if (withLocalUrl) {
					b.put("localthumb", v.localThumb);
				}
				b.put("length", v.length);
			} else if (body instanceof VoiceMessageBody) {
				b.put("length", ((VoiceMessageBody) body).length);
			}
		}
		return b;
	}

	/**
	 * Returns null when the text is not a message this class wrote.
	 */
	public static FWMessage getMsgFromJson(String jsonString) {
		try {
			JSONObject json = new JSONObject(jsonString);
			FWMessage.Type type = FWMessage.Type.valueOf(json.getString("type"));
			FWMessage msg = new FWMessage(type);
			String from = json.optString("from", null);
			String to = json.optString("to", null);
			if (from != null) {
				msg.from = new FWContact(from, from);
			}
			if (to != null) {
				msg.to = new FWContact(to, to);
			}
			msg.sender = json.optString("sender", null);
			msg.body = decodeBody(type, json.optJSONObject("body"));
			JSONObject ext = json.optJSONObject("ext");
			if (ext != null) {
				Iterator<String> keys = ext.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					msg.attributes.put(key, ext.get(key));
				}
			}
			return msg;
		} catch (JSONException | IllegalArgumentException | NullPointerException e) {
			EMLog.e(TAG, "decode msg: " + e);
			return null;
		}
	}

	private static MessageBody decodeBody(FWMessage.Type type, JSONObject b) throws JSONException {
		if (b == null) {
			b = new JSONObject();
		}
		switch (type) {
		case TXT:
			return new TextMessageBody(b.optString("msg", null));
		case LOCATION: {
			LocationMessageBody l = new LocationMessageBody();
			l.address = b.optString("addr", null);
			l.latitude = b.optDouble("lat", 0);
			l.longitude = b.optDouble("lng", 0);
			l.altitude = b.optDouble("alt", 0);
			return l;
		}
		case CMD: {
			HashMap<String, String> params = null;
			JSONObject p = b.optJSONObject("params");
			if (p != null) {
				params = new HashMap<String, String>();
				Iterator<String> keys = p.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					params.put(key, p.getString(key));
				}
			}
			return new CmdMessageBody(b.optString("action", null), params);
		}
		default:
			break;
		}
		FileMessageBody f;
		if (type == FWMessage.Type.IMAGE) {
			ImageMessageBody i = new ImageMessageBody();
			i.thumbnailUrl = b.optString("thumb", null);
			i.width = b.optInt("width");
			i.height = b.optInt("height");
			i.sendOriginalImage = b.optBoolean("original");
			f = i;
		} else if (type == FWMessage.Type.VIDEO) {
			VideoMessageBody v = new VideoMessageBody();
			v.thumbnailUrl = b.optString("thumb", null);
			v.localThumb = b.optString("localthumb", null);
			v.length = b.optInt("length");
			f = v;
		} else if (type == FWMessage.Type.VOICE) {
			VoiceMessageBody v = new VoiceMessageBody();
			v.length = b.optInt("length");
			f = v;
		} else {
			f = new FileMessageBody();
		}
		f.fileName = b.optString("filename", null);
		f.localUrl = b.optString("localurl", null);
		f.remoteUrl = b.optString("remoteurl", null);
		f.secret = b.optString("secret", null);
		f.downloaded = b.optBoolean("downloaded");
		return f;
	}
}
