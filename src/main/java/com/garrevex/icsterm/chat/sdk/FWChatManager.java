/*
 * Front end for chat messaging, kept as one eagerly built singleton. Conversation and message
 * storage calls go to FWConversationManager and FWChatDbHelper, and outgoing messages go through
 * swSystemConfigure. Each send marks the message in progress, picks a text, location or file
 * upload path by its type, and then saves the message once the transport returns a positive id.
 * File uploads report back through CloudOperationCallback, which sets the message's progress and
 * status and writes that status to the database. onInit must run before any notify or broadcast
 * method, because it sets the context and notifier they read.
 */
package com.garrevex.icsterm.chat.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.BitmapFactory;

import com.garrevex.icsterm.chat.FWCallStateChangeListener;
import com.garrevex.icsterm.chat.sdk.FWMessage.ChatType;
import com.garrevex.icsterm.chat.sdk.FWMessage.Status;
import com.garrevex.icsterm.chat.sdk.FWMessage.Type;
import com.garrevex.icsterm.chat.sdk.callback.FWCallBack;
import com.garrevex.icsterm.chat.sdk.cloud.CloudOperationCallback;
import com.garrevex.icsterm.chat.sdk.core.FWChatDbHelper;
import com.garrevex.icsterm.chat.sdk.exceptions.EaseMobException;
import com.garrevex.icsterm.chat.sdk.util.EMLog;
import com.garrevex.icsterm.chat.sdk.util.PerfUtils;
import com.garrevex.icsterm.chat.utils.ImageUtils;
import com.garrevex.icsterm.middleware.swSystemConfigure;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FWChatManager{
	private static final String TAG = "chat";

	/**
	 * Each prefix gets the package name appended by getBroadcastSuffix. The command prefix has no
	 * trailing dot, so the package name runs straight onto "cmdmsg".
	 */
	private static final String NEW_MSG_BROADCAST = "easemob.newmsg.";
	private static final String CMD_MSG_BROADCAST = "easemob.cmdmsg";
	private static final String READ_ACK_MSG_BROADCAST = "easemob.ackmsg.";
	private static final String DELIVERY_ACK_MSG_BROADCAST = "easemob.deliverymsg.";
	private static final String CONTACT_INVITE_EVENT_BROADCAST = "easemob.contact.invite.";
	private static final String OFFLINE_MSG_BROADCAST = "easemob.offlinemsg.";

	private static final String INCOMING_VOICE_CALL_BROADCAST = "easemob.incomingvoicecall.invite";
	private static final String INCOMING_CALL_BROADCAST = "easemob.incomingcall.invite";

	/**
	 * Stays null until onInit runs, and every notify and broadcast method dereferences it.
	 */
	private FWNotifier notifier;

	private Context applicationContext;

	/**
	 * Built when the class loads, so getInstance only returns this object and the private
	 * constructor runs once.
	 */
	private static FWChatManager instance = new FWChatManager();
	private ExecutorService threadPool = null;

	public FWChatOptions chatOptions;
	private swSystemConfigure sc = swSystemConfigure.getInstance();

	boolean stopService;

	ArrayList<FWMessage> offlineMessagesList = new ArrayList<FWMessage>();
	ArrayList<FWMessage> offlineCmdMessagesList = new ArrayList<FWMessage>();

	private FWChatManager() {
		// Both executors are created here, one cached pool and one single-thread executor (the
		// msgCountThreadPool field declared near the end of the class).
		threadPool = Executors.newCachedThreadPool();
		msgCountThreadPool = Executors.newSingleThreadExecutor();
		chatOptions = new FWChatOptions();
	}

	public static synchronized FWChatManager getInstance() {
		return instance;
	}

	/**
	 * The context is captured only the first time, while the notifier is fetched again on every
	 * call. Returns this so callers can chain.
	 */
	synchronized FWChatManager onInit() {
		// initialize application context
		EMLog.d(TAG, "init chat manager");

		if (applicationContext == null) {
			applicationContext = FWChat.getInstance().getAppContext();
		}

		notifier = FWNotifier.getInstance(applicationContext);

		return this;
	}

	public FWMessage getMessage(String msgId) {
		return FWConversationManager.getInstance().getMessage(msgId);
	}

	public void addMessage(FWMessage fwMessage) {
		FWConversationManager.getInstance().addMessage(fwMessage);
	}

	void addMessage(FWMessage message, boolean countMsg) {
		FWConversationManager.getInstance().addMessage(message, countMsg);
	}

	/**
	 * The group flag comes from whether FWGroupManager already knows the id. An id that is not a
	 * loaded group, including one asked for before loadDB finishes, is opened as a single chat.
	 */
	public FWConversation getConversation(String id) {
		FWGroup group = FWGroupManager.getInstance().getGroup(id);
		if (group != null) {
			return FWConversationManager.getInstance().getConversation(id, true);
		} else {
			return FWConversationManager.getInstance().getConversation(id, false);
		}
	}

	public FWConversation getConversation(String id, boolean group) {
		return FWConversationManager.getInstance().getConversation(id, group);
	}

	public boolean deleteConversation(String conversationId) {
		return FWConversationManager.getInstance().deleteConversation(conversationId);
	}

	public void deleteAllConversation(){
		FWConversationManager.getInstance().deleteAllConversations();
	}

	public void resetAllUnreadMsgCount() {
		FWConversationManager.getInstance().resetAllUnreadMsgCount();
	}

	public boolean deleteConversation(String conversationId, boolean withHistoryMessages) {
		return FWConversationManager.getInstance().deleteConversation(conversationId, withHistoryMessages);
	}

	public boolean clearConversation(String conversationId) {
		return FWConversationManager.getInstance().clearConversation(conversationId);
	}

	public void clear() {
		FWConversationManager.getInstance().clearAllConversation();
	}
	
	public void loadAllConversations(FWCallBack callBack){

	}
	
	public void asyncLoadAllConversations(FWCallBack callBack) {

	}

	void asyncLoadAllConversations(FWCallBack callBack, int pagesize) {
		FWConversationManager.getInstance().asyncloadAllConversations(callBack, pagesize);
	}

	public void loadAllConversations() {
		// Loads with a page size of 20.
		FWConversationManager.getInstance().loadAllConversations(20);
	}

	public Hashtable<String, FWConversation> getAllConversations() {
		return FWConversationManager.getInstance().getAllConversations();
	}

	/**
	 * 获取未读消息数
	 */
	public int getUnreadMsgsCount() {

		return FWConversationManager.getInstance().getUnreadMsgsCount();
	}

	public void activityResumed() {
	}

	/**
	 * 把message加入到db
	 */
	public void saveMessage(FWMessage message) {
		FWConversationManager.getInstance().saveMessage(message);
	}

	public void saveMessage(FWMessage fwMessage, boolean unRead) {
		FWConversationManager.getInstance().saveMessage(fwMessage, unRead);
	}

	/**
	 * 初始化
	 */
	void initDB(String username) {
		// The database is set up only when FWChat already holds an application context. Otherwise
		// the call does nothing.
		Context c = FWChat.getInstance().getAppContext();
		if (c != null) {
			FWChatDbHelper.initDB(username);
		}
	}

	/** The thread of the last loadDB: the login waits for it before it adds the messages that waited on the server. */
	Thread loadDataThread;

	/**
	 * 加载数据库到内存
	 */
	void loadDB() {
		// Runs on its own thread at priority 9. Groups and conversations are cleared, then reloaded,
		// so callers right after this see empty managers until the thread finishes.
		loadDataThread = new Thread() {
			@Override
			public void run() {
				FWGroupManager.getInstance().clear();
				FWConversationManager.getInstance().clear();
                FWGroupManager.getInstance().loadAllGroups();
                FWConversationManager.getInstance().loadAllConversations();
			}
		};
		// Thread.MAX_PRIORITY is 10, so the thread runs at 9.
		loadDataThread.setPriority(Thread.MAX_PRIORITY - 1);
		loadDataThread.start();
	}

	/**
	 * The message id must be numeric, or Long.parseLong throws NumberFormatException. The flag is
	 * 0 for a single chat and 1 for a group, and P2P mode replaces it with 10000. The status call
	 * uses the ack message's own sender, not the from argument.
	 */
	public void ackMessageRead(FWMessage ackMessage, String res, String from) throws EaseMobException {
		long msgid = Long.parseLong(ackMessage.getMsgId());
		int single = 0;
		if (ackMessage.getChatType() == ChatType.GroupChat){
			single = 1;
		}

		if ( swSystemConfigure.getInstance().bP2pMode )
			single = 10000;

		swSystemConfigure.getInstance().setMsgStatus(msgid, ackMessage.getFrom(), single, 11);
	}

	public void sendGroupMessage(FWMessage message, FWCallBack callback) {

	}
	
	/**
	 * Same flag rule as the ack: 0 for single, 1 for group, and 10000 in P2P mode. P2P mode also
	 * sets send_mode to 1 on the message.
	 */
	public void sendMessage(FWMessage message, FWCallBack callback) {
		int single = 0;

		if ( message.getChatType() == ChatType.GroupChat)
			single = 1;

		if ( swSystemConfigure.getInstance().bP2pMode )
		{
			single = 10000;
			message.send_mode = 1;
		}

		try {
			// An id the caller already set is kept. Only a null id gets a fresh one.
			if (message.msgId == null) {
				message.msgId = FWMessageUtils.getUniqueMessageId();
			}
			message.status = Status.INPROGRESS;
			// The sender is always replaced with the current session user, so a caller cannot send
			// as someone else. This needs a logged-in session.
			message.from = FWSessionManager.getInstance().currentUser;
			message.sender = FWSessionManager.getInstance().currentUser.getUsername();

			long lRet = 0;
			if (message.type == Type.TXT) {
				String content = ((TextMessageBody) message.getBody()).getMessage();
				// Text goes out in one call and gets the caller's callback. The location branch
				// below passes null, so a location send never reports back to the callback.
				lRet = swSystemConfigure.getInstance().sendTextMsg(message.msgId, "", message.to.username, content, single, callback, 0, false);
			} else if (message.type == Type.FILE) {
				// File, image, video and voice return -1 when the local file is missing, after
				// calling callback.onError with -3.
				lRet = sendFileMessage(message, callback);
			} else if (message.type == Type.IMAGE) {
				lRet = sendImageMessage(message, callback);
			} else if (message.type == Type.VIDEO) {
				lRet = sendVideoMessage(message, callback);
			} else if (message.type == Type.VOICE) {
				lRet = sendVoiceMessage(message, callback);
			} else if (message.type == Type.LOCATION) {
				LocationMessageBody body = (LocationMessageBody) message.body;
				String strAddr = body.address;
				double dLatitude = body.latitude;
				double dLongitude = body.longitude;
				double dAltitude = body.altitude;

				lRet = swSystemConfigure.getInstance().sendLocationMsg(message.msgId, "", message.to.username, "im_location", strAddr, dLatitude, dLongitude,
						dAltitude, single, null, 0, false);
			}

			// A non-positive result returns at once. The message stays INPROGRESS in memory and is
			// not saved. Types with no branch here, such as CMD, keep lRet at 0 and stop here too.
			if (lRet <= 0)
				return;

			if (!message.msgId.isEmpty()) {
				// The transport's result is passed as a decimal string (lRet 42 becomes "42")
				// before the message is saved below.
				FWChatDbHelper.getInstance().updateMsgId(message, "" + lRet);
			}

			if (message.getType() != Type.CMD)
				FWConversationManager.getInstance().saveMessage(message);
		} catch (Exception e) {
			// Any exception during the send marks the message FAIL. The status ordinal is written
			// as a string, while updateMsgState writes it as an int.
			message.status = Status.FAIL;
			ContentValues values = new ContentValues();
			values.put("status", "" + message.status.ordinal());
			FWChatDbHelper.getInstance().updateMessage(message.msgId, values);

			e.printStackTrace();
		}
	}

	/**
	 * Uploads the voice file at localUrl with upload type 2 and the body's length, then returns
	 * the id from sendFile, or -1 if the file is absent.
	 */
	private long sendVoiceMessage(final FWMessage message, final FWCallBack callback) {
		long lRet = -1;

		final VoiceMessageBody fileMessageBody = (VoiceMessageBody) message.body;
		String filePath = fileMessageBody.localUrl;
		File file = null;
		if (filePath != null) {
			file = new File(filePath);
		}

		if (file != null && file.exists()) {
			final long size = file.length();
			EMLog.d("sender", "start to send file:" + filePath + " size:" + size);
			final long now_time = System.currentTimeMillis();

			int single = 0;
			if (message.getChatType() == ChatType.GroupChat) {
				single = 1;
			}

			if ( swSystemConfigure.getInstance().bP2pMode )
				single = 10000;

			lRet = sc.sendFile(message.msgId, "", message.to.username, null, single, 2, filePath,
					fileMessageBody.length, new CloudOperationCallback() {
						@Override
						public void onProgress(int progress) {
							// Progress is kept on the message itself so that a screen can read it
							// even with no callback.
							message.progress = progress;
							if (progress == 100) {
								// Timing is logged only at 100%, in seconds, using the start time
								// taken before the upload began.
								long time =PerfUtils.getTimeSpendSecond(now_time);
								EMLog.d("perf", "upload " +progress+"%"+ " file size(byte)" + size + " time(s)" + time + " speed(byte/s)" + PerfUtils.getSpeed(size, System.currentTimeMillis() - now_time));
							}

							if (callback != null) {
								callback.onProgress(progress, null);
							}
						}

						@Override
						public void onError(String error) {
							EMLog.d("sender", "upload error:" + error);
							message.status = Status.FAIL;

							updateMsgState(message);

							if (callback != null) {
								// Progress is forced to 100 before the error, so a progress
								// display can finish before the failure is shown.
								callback.onProgress(100, null);

								callback.onError(-2, error);
							}
						}

						@Override
						public void onSuccess(String arg0) {
							try {
								long spend_time = PerfUtils.getTimeSpendSecond(now_time);
								EMLog.d("perf", "uploaded file size(bytes)" + size + " time(s)" + spend_time + " speed(bytes/s)" + PerfUtils.getSpeed(size, System.currentTimeMillis() - now_time));
								EMLog.d("sender", "sent msg successfully:" + message.toString());
								// The status is set in memory first, then written by
								// updateMsgState, and only then is the caller told.
								message.status = Status.SUCCESS;

								updateMsgState(message);

								callback.onSuccess();
							} catch (Exception e) {
								e.printStackTrace();

								if (callback != null) {
									callback.onProgress(100, null);
									callback.onError(-2, e.toString());
								}
							}
						}
					}, 0, false);
		} else {
			if (callback != null) {
				callback.onError(-3, "file doesn't exist");
			}
		}

		return lRet;
	}

	/**
	 * Same flow as the voice upload, but with upload type 4 and a length of 0.
	 */
	private long sendFileMessage(final FWMessage message, final FWCallBack callback) {
		long lRet = -1;
		final FileMessageBody fileMessageBody = (FileMessageBody) message.body;
		String filePath = fileMessageBody.localUrl;
		File file = null;
		if (filePath != null) {
			file = new File(filePath);
		}

		if (file != null && file.exists()) {
			final long size = file.length();
			EMLog.d("sender", "start to send file:" + filePath + " size:" + size);
			final long now_time = System.currentTimeMillis();

			int single = 0;
			if (message.getChatType() == ChatType.GroupChat) {
				single = 1;
			}

			if ( swSystemConfigure.getInstance().bP2pMode )
				single = 10000;

			lRet = sc.sendFile(message.msgId, "", message.to.username, null, single, 4, filePath,
						0, new CloudOperationCallback() {
						@Override
						public void onProgress(int progress) {
							       message.progress = progress;
							      if (progress == 100) {
								     long time =PerfUtils.getTimeSpendSecond(now_time);
								     EMLog.d("perf", "upload " +progress+"%"+ " file size(byte)" + size 
								      + " time(s)" + time + " speed(byte/s)" 
								      + PerfUtils.getSpeed(size, System.currentTimeMillis() - now_time));
							      }
							      if (callback != null) {
								     callback.onProgress(progress, null);
							      }
						       }
							
						@Override
						public void onError(String error) {
							EMLog.d("sender", "upload error:" + error);
							message.status = Status.FAIL;

							updateMsgState(message);

							if (callback != null) {
								callback.onProgress(100, null);

								callback.onError(-2, error);
							}
						}

						@Override
						public void onSuccess(String arg0) {
							try {
								long spend_time = PerfUtils.getTimeSpendSecond(now_time);
								EMLog.d("perf", "uploaded file size(bytes)" + size
										+ " time(s)" + spend_time + " speed(bytes/s)" + PerfUtils.getSpeed(size, System.currentTimeMillis() - now_time));
								EMLog.d("sender", "sent msg successfully:" + message.toString());
								message.status = Status.SUCCESS;
								updateMsgState(message);

								callback.onSuccess();
							} catch (Exception e) {
								e.printStackTrace();

								if (callback != null) {
									callback.onProgress(100, null);
									callback.onError(-2, e.toString());
								}
							}
						}
					}, 0, false);
		} else {
			if (callback != null) {
				callback.onError(-3, "file doesn't exist");
			}
		}

		return lRet;
	}

	/**
	 * Sends an image with upload type 1. If the local image is gone it falls back to the thumbnail
	 * path from ImageUtils, and unless the original was asked for it uploads a scaled copy
	 * instead.
	 */
	private long sendImageMessage(final FWMessage fwMessage, final FWCallBack callback) {
		long lRet = -1;
		final ImageMessageBody fileMessageBody = (ImageMessageBody) fwMessage.body;
		String filePath = fileMessageBody.localUrl;
		File file = null;
		if (filePath != null) {
			file = new File(filePath);
			if (!file.exists()) {
				// The fallback runs only when a path was given, so a null localUrl goes straight
				// to the -3 "doesn't exist" error.
				filePath = ImageUtils.getThumbnailImagePath(filePath);
				file = new File(filePath);
			}
		}

		if (file != null && file.exists()) {
			boolean tempFile = false;
			if (!fileMessageBody.isSendOriginalImage()) {
				String originPath = filePath;
				filePath = com.garrevex.icsterm.chat.sdk.util.ImageUtils.getScaledImage(FWChat.getInstance().getAppContext(), filePath);
				// getScaledImage may return the same path, for example when no scaling happens.
				// Only a different path counts as a temporary copy that is deleted later.
				if (!filePath.equals(originPath)) {
					EMLog.d("sender", "send scaled image:" + filePath);
					tempFile = true;
					file = new File(filePath);
					long originSize = new File(originPath).length();
					long scaledSize = file.length();
					EMLog.d("perf", "original image size:" + originSize + " scaled image size:" + scaledSize
							+ " ratio:" + (int) (scaledSize / originSize) + "%");
				}
			}

			final boolean tempFile_ = tempFile;
			final File file_ = file;
			final long size = file.length();
			EMLog.d("sender", "start to send file:" + filePath + " size:" + size);
			final long now_time = System.currentTimeMillis();

			// Width and height are read from the file actually uploaded, so a scaled copy stores
			// the scaled size in the body.
			BitmapFactory.Options options = com.garrevex.icsterm.chat.sdk.util.ImageUtils.getBitmapOptions(filePath);
			fileMessageBody.width  = options.outWidth;
			fileMessageBody.height = options.outHeight;

			int single = 0;
			if (fwMessage.getChatType() == ChatType.GroupChat) {
				single = 1;
			}

			if ( swSystemConfigure.getInstance().bP2pMode )
				single = 10000;

			lRet = sc.sendFile(fwMessage.msgId, "", fwMessage.to.username, null, single, 1, filePath,
					0, new CloudOperationCallback() {
						@Override
						public void onProgress(int progress) {
							fwMessage.progress = progress;
							if (progress == 100) {
								// This path times in milliseconds, unlike the voice and file
								// uploads, which log seconds.
								long time = System.currentTimeMillis() - now_time;
								EMLog.d("perf", "upload " + progress + "% file size:" + size + "(bytes) time:"
										+ time + "(ms) speed:" + (int) (size / time) + "(byte/ms)");

							}
							if (callback != null) {
								callback.onProgress(progress, null);
								EMLog.d("sender", "sendfile progress:" + progress);
							}
						}

						@Override
						public void onError(String error) {
							EMLog.d("sender", "upload error:" + error);
							// The temporary scaled copy is removed on failure as well as on
							// success, so it never outlives the upload.
							if (tempFile_) {
								file_.delete();
							}
							fwMessage.status = Status.FAIL;
							updateMsgState(fwMessage);

							if (callback != null) {
								callback.onProgress(100, null);

								callback.onError(-2, error);
							}
						}

						@Override
						public void onSuccess(String arg0) {
							try {
								long time = System.currentTimeMillis() - now_time;
								EMLog.d("perf", "uploaded file size:" + size + "(bytes) time:" + time
										+ "(ms) speed:" + (int) (size / time) + "(byte/ms)");
								fwMessage.status = Status.SUCCESS;
								updateMsgState(fwMessage);

								callback.onSuccess();
							} catch (Exception e) {
								e.printStackTrace();

								if (callback != null) {
									callback.onProgress(100, null);
									callback.onError(-2, e.toString());
								}
							}
							// Deleted after the try/catch, so the copy is removed even when the
							// success handling throws.
							if (tempFile_) {
								file_.delete();
							}
						}

					}, 0, false);
		} else {
			if (callback != null) {
				callback.onError(-3, "file doesn't exist");
			}
		}

		return lRet;
	}

	/**
	 * Needs both the video at localUrl and the thumbnail at localThumb on disk. Only the video
	 * path goes to sendFile, with upload type 3 and the body's length.
	 */
	private long sendVideoMessage(final FWMessage fwMessage, final FWCallBack callback) {
		long lRet = -1;
		final VideoMessageBody fileMessageBody = (VideoMessageBody) fwMessage.body;
		String filePath = fileMessageBody.localUrl;
		String thumbPath = fileMessageBody.localThumb;

		File file = new File(filePath);
		// A missing video is checked before a missing thumbnail. Each returns -1 with error -3 and
		// its own message.
		if (filePath == null || !file.exists()) {
			if (callback != null) {
				callback.onError(-3, "video file doesn't exist");
			}
			return lRet;
		} else if (thumbPath == null || !new File(thumbPath).exists()) {
			if (callback != null) {
				callback.onError(-3, "video thumb file doesn't exist");
			}
			return lRet;
		}

		int single = 0;
		if (fwMessage.getChatType() == ChatType.GroupChat) {
			single = 1;
		}

		if ( swSystemConfigure.getInstance().bP2pMode )
			single = 10000;

		lRet = sc.sendFile(fwMessage.msgId, "", fwMessage.to.username, null, single, 3, filePath,
				fileMessageBody.length, new CloudOperationCallback() {
					// No timing is logged here, unlike the other uploads. Success sets the status,
					// stores it, then calls the caller.
					@Override
					public void onSuccess(String arg0) {
						try {
							fwMessage.status = Status.SUCCESS;
							updateMsgState(fwMessage);

							callback.onSuccess();
						} catch (Exception e) {
							e.printStackTrace();

							if (callback != null) {
								callback.onProgress(100, null);
								callback.onError(-2, e.getMessage());
							}
						}
					}

					@Override
					public void onProgress(int progress) {
						fwMessage.progress = progress;
						if (callback != null) {
							callback.onProgress(progress, null);
						}
					}

					@Override
					public void onError(String error) {
						EMLog.d("sender", "upload error:" + error);
						fwMessage.status = Status.FAIL;
						updateMsgState(fwMessage);

						if (callback != null) {
							callback.onProgress(100, null);

							callback.onError(-2, error);
						}
					}
				}, 0, false);

		return lRet;
	}

	public FWChatOptions getChatOptions() {
		return chatOptions;
	}

	/**
	 * For package name p this gives "easemob.newmsg." followed by p. Before onInit the suffix is
	 * empty, so only the bare prefix is returned.
	 */
	public String getNewMessageBroadcastAction() {
		return NEW_MSG_BROADCAST + getBroadcastSuffix();
	}

	public String getCmdMessageBroadcastAction() {
		return CMD_MSG_BROADCAST + getBroadcastSuffix();
	}

	public String getAckMessageBroadcastAction() {
		return READ_ACK_MSG_BROADCAST + getBroadcastSuffix();
	}

	public String getDeliveryAckMessageBroadcastAction() {
		return DELIVERY_ACK_MSG_BROADCAST + getBroadcastSuffix();
	}

	public String getContactInviteEventBroadcastAction() {
		return CONTACT_INVITE_EVENT_BROADCAST + getBroadcastSuffix();
	}

	public String getOfflineMessageBroadcastAction() {
		return OFFLINE_MSG_BROADCAST + getBroadcastSuffix();
	}

	public String getIncomingVoiceCallBroadcastAction() {
		return INCOMING_VOICE_CALL_BROADCAST + getBroadcastSuffix();
	}

	public String getIncomingCallBroadcastAction() {
		return INCOMING_CALL_BROADCAST + getBroadcastSuffix();
	}

	/**
	 * Returns the package name of the context captured in onInit, or "" if onInit has not run.
	 */
	private String getBroadcastSuffix() {
		if (applicationContext != null) {
			return applicationContext.getPackageName();
		}

		return "";
	}

	/**
	 * 标记消息为已听
	 */
	public void setMessageListened(FWMessage message) {
		// The in-memory flag is set first, then the listened state is written by message id.
		message.setListened(true);
		FWChatDbHelper.getInstance().updateListenState(message.getMsgId(), true);
	}

	/**
	 * 通知接收到新消息
	 */
	public void notifyMessage(FWMessage message) {
		// Only hands the message to FWNotifier. Nothing is stored here.
		notifier.notifyChatMsg(message);
	}

	public void broadcastMessage(FWMessage message) {
		notifier.sendBroadcast(message);
	}

	/**
	 * 通知有新的已读回执消息
	 */
	public void notifiyReadAckMessage(String from, String to) {
		notifier.sendReadAckMsgBroadcast(from, to);
	}

	public void notifyDeliveryAckMessage(String from, String to) {
		notifier.sendDeliveryAckMsgBroadcast(from, to);
	}

	/**
	 * Withdraw and withdraw-result broadcasts go straight through to FWNotifier with the same from
	 * and to arguments.
	 */
	public void notifyWithdrawMessage(String from, String to) { notifier.sendWithdrawMsgBroadcast(from, to); }

	public void notifyWithdrawResMessage(String from, String to) { notifier.sendWithdrawResMsgBroadcast(from, to); }

	/**
	 * Despite the general name, this calls the notifier's voice-call broadcast.
	 */
	public void notifyIncomingCall(String from, String to) {
		notifier.sendIncomingVoiceCallBroadcast(from, to);
	}

	public void addVoiceCallStateChangeListener(FWCallStateChangeListener listener) {

	}

	public void makeVoiceCall(String username) {

	}

	public void answerCall() {

	}

	public void rejectCall() {

	}

	public void endCall() {

	}

	public void makeVideoCall(String username) {
	}

	ExecutorService msgCountThreadPool;

	/**
	 * Writes only the status column, as the enum ordinal. Reordering the Status constants would
	 * change how stored rows are read.
	 */
	public void updateMsgState(FWMessage msg) {
		ContentValues values = new ContentValues();
		values.put("status", msg.status.ordinal());
		FWChatDbHelper.getInstance().updateMessage(msg.getMsgId(), values);
	}

	protected void updateMsgBody(FWMessage upMsg) {
		ContentValues values;
		values = new ContentValues();
		// Rewrites the stored body with the JSON from MessageEncoder, using its second argument as
		// true, keyed by the message id.
		values.put("msgbody", MessageEncoder.getJSONMsg(upMsg, true));
		FWChatDbHelper.getInstance().updateMessage(upMsg.getMsgId(), values);
	}
}
