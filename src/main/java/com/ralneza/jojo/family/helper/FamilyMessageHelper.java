package com.ralneza.jojo.family.helper;

import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.app.JojoConfig;
import com.ralneza.jojo.app.util.Log;
import com.ralneza.jojo.family.helper.MsgTimer.ReceiveMsgTimer;
import com.ralneza.jojo.family.helper.MsgTimer.SendMsgTimer;
import com.ralneza.jojo.family.helper.MsgTimer.WaitToSendTimer;
import com.ralneza.jojo.family.model.BaseResult;
import com.ralneza.jojo.family.model.ChatMsgDBEntity;
import com.ralneza.jojo.family.model.ChatMsgEntity;
import com.ralneza.jojo.family.model.FamilyInfoResult;
import com.ralneza.jojo.family.model.Members;
import com.ralneza.jojo.family.model.SayRequest;
import com.ralneza.jojo.family.model.UpLoadFileResult;
import com.ralneza.jojo.family.model.message_info;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Family voice chat engine. Sends recorded voices (upload, then a "say" on the push connection),
 * queues them while the connection is down, stores sent and received messages in the chatmsg
 * table, downloads received voices and sends the chat and family broadcasts.
 * All state is touched on the main thread; calls from socket, upload and timer threads are posted
 * there first.
 */
public class FamilyMessageHelper {
	// Broadcasts read by the screens (BaseActivity, FamilyFragment, FamilyChatFragment, MainToyControlActivity)
	public static final String ACTION_MSG_RECEIVED = "com.ralneza.jojotoy.newfamilymsg.received";
	public static final String ACTION_MSG_SEND_SUCCESS = "com.ralneza.jojotoy.newfamilymsg.sendsuccess";
	public static final String ACTION_MSG_SEND_FAILED = "com.ralneza.jojotoy.newfamilymsg.sendfailed";
	public static final String ACTION_APPLY_APPROVED = "com.ralneza.jojotoy.family.applyhasbeenapproved";
	public static final String ACTION_APPLY_DENIED = "com.ralneza.jojotoy.family.applyhasbeendenied";
	public static final String ACTION_FAMILY_DISSOLVED = "com.ralneza.jojotoy.family.dissolved";
	public static final String ACTION_FAMILY_KICKED = "com.ralneza.jojotoy.family.kicked";
	public static final String ACTION_USER_LOGINED = "com.ralneza.jojotoy.userlogined";
	/** ChatMsgDBEntity of a received message */
	public static final String EXTRA_MSG = "familymsg";
	/** ack (String) of a sent message */
	public static final String EXTRA_ACK = "ack";

	// Message "type" values on the wire; the notice subtypes equal the family.* broadcast suffixes.
	public static final String TYPE_SAY = "say";
	public static final String TYPE_APPLY = "apply";
	public static final String TYPE_NOTICE = "notice";
	public static final String SUBTYPE_APPROVED = "applyhasbeenapproved";
	public static final String SUBTYPE_DENIED = "applyhasbeendenied";
	public static final String SUBTYPE_DISSOLVED = "dissolved";
	public static final String SUBTYPE_KICKED = "kicked";

	// send_status values shown by V2ChatMsgViewAdapter
	public static final int SEND_STATUS_SENDING = 0;
	public static final int SEND_STATUS_SUCCESS = 1;
	public static final int SEND_STATUS_FAILED = 2;

	private static final String TAG = "TCP";
	private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	private static final String SYSTEM_SENDER = "系统消息";
	private static final String APPROVED_TEXT = "管理员已同意您的申请，欢迎加入家庭圈！";
	/** FamilyChatFragment stops the recorder 500 ms after sendMessage, so the upload waits longer. */
	private static final long UPLOAD_DELAY_MS = 1000;
	/** A sent "say" with no answer from the push server in this time restarts the connection. */
	private static final long CON_INVALID_DELAY_MS = 10 * 1000;
	private static final int MAX_KNOWN_IDS = 500;

	private static FamilyMessageHelper _instance;

	private final Handler handler = new Handler(Looper.getMainLooper());

	/** One outgoing message from sendMessage/reSendMessage until it succeeds or fails. */
	private static class Outgoing {
		ChatMsgDBEntity msg;
		boolean uploaded;
		boolean sent;
		Runnable uploadRunnable;
		WaitToSendTimer waitTimer;
		SendMsgTimer sendTimer;
	}

	/** One received message waiting (for its voice) to be broadcast, in arrival order. */
	private static class Incoming {
		ChatMsgDBEntity msg;
		ReceiveMsgTimer timer;
		boolean ready;
	}

	/** by ack */
	private final Map<String, Outgoing> outgoing = new LinkedHashMap<String, Outgoing>();
	private final List<Incoming> incoming = new ArrayList<Incoming>();
	private final List<ReceiveMsgTimer> reDownloads = new ArrayList<ReceiveMsgTimer>();
	/** ids already received in this process (the unread list and the push may both bring one) */
	private final LinkedHashSet<String> knownIds = new LinkedHashSet<String>();

	private final Runnable conInvalidRunnable = new Runnable() {
		@Override
		public void run() {
			FamilyConnectHelper con = FamilyConnectHelper.getInstance();
			if (con.getConnectStatus() == FamilyConnectHelper.FamilyConnectStatus.Connected) {
				Log.d(TAG, "no answer from push server, reconnect");
				con.stopFamilyConnect();
				con.startFamilyConnect();
			}
		}
	};

	private FamilyMessageHelper() {
	}

	public static synchronized FamilyMessageHelper getInstance() {
		if (_instance == null) {
			_instance = new FamilyMessageHelper();
		}
		return _instance;
	}

	/**
	 * Folder of recorded and downloaded voices, without a trailing "/". Created when missing.
	 */
	public String getVoiceCachePath() {
		String path = Environment.getExternalStorageDirectory().getPath() + "/ralneza/jojotoy/voice";
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return path;
	}

	// ---------------------------------------------------------------- sending

	/**
	 * Stores a new outgoing voice message (status sending) and starts sending it.
	 * @param voicePath recorded file
	 * @param voiceLen length in seconds
	 * @return the stored row, for the chat list
	 */
	public ChatMsgDBEntity sendMessage(String voicePath, int voiceLen) {
		ChatMsgDBEntity msg = new ChatMsgDBEntity();
		msg.setAck(UUID.randomUUID().toString());
		msg.setComMsgType(ChatMsgDBEntity.MSGTYP_TO);
		msg.setType(TYPE_SAY);
		msg.setSender_id(currentMemberId());
		msg.setSender_name(currentMemberName());
		msg.setVoice_local(voicePath);
		msg.setVoice_len(voiceLen);
		msg.setSend_time(now());
		msg.setReaded(true);
		msg.setSend_status(SEND_STATUS_SENDING);
		msg.setUser(UserLoginHelper.getInstance().getCurrentUser());
		msg.setFamilyID(currentFamilyId());
		FamilyChatDBHelper.getInstance().InsertMessage(msg);
		startSend(msg, UPLOAD_DELAY_MS);
		return msg;
	}

	/**
	 * Sends a failed message again, with the same ack. Its voice is uploaded again only if it has
	 * no url yet.
	 */
	public void reSendMessage(final ChatMsgDBEntity msg) {
		if (msg == null || msg.getAck() == null) {
			return;
		}
		// set at once: the adapter redraws right after this call
		msg.setSend_status(SEND_STATUS_SENDING);
		runOnMain(new Runnable() {
			@Override
			public void run() {
				if (outgoing.containsKey(msg.getAck())) {
					return;
				}
				FamilyChatDBHelper.getInstance().UpdateSendStatus(msg.getAck(), SEND_STATUS_SENDING);
				startSend(msg, 0);
			}
		});
	}

	/** Push server answered 200 to a message (or to a keeplive, whose ack is unknown here). */
	public void MessageSended(final String ack) {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				Outgoing out = ack == null ? null : outgoing.remove(ack);
				if (out == null) {
					return;
				}
				stopTimers(out);
				out.msg.setSend_status(SEND_STATUS_SUCCESS);
				FamilyChatDBHelper.getInstance().UpdateSendStatus(ack, SEND_STATUS_SUCCESS);
				Intent intent = new Intent(ACTION_MSG_SEND_SUCCESS);
				intent.putExtra(EXTRA_ACK, ack);
				broadcast(intent);
			}
		});
	}

	/** Upload failed, push server refused, socket write failed or a timer ran out. */
	public void MessageSendFailed(final String ack) {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				Outgoing out = ack == null ? null : outgoing.remove(ack);
				if (out == null) {
					return;
				}
				Log.d(TAG, "message send failed, ack: " + ack);
				stopTimers(out);
				out.msg.setSend_status(SEND_STATUS_FAILED);
				FamilyChatDBHelper.getInstance().UpdateSendStatus(ack, SEND_STATUS_FAILED);
				Intent intent = new Intent(ACTION_MSG_SEND_FAILED);
				intent.putExtra(EXTRA_ACK, ack);
				broadcast(intent);
			}
		});
	}

	/** The push server said something: the connection is alive. */
	public void disableConInvalidRunnable() {
		handler.removeCallbacks(conInvalidRunnable);
	}

	/** Push login succeeded: send the uploaded messages that were waiting for the connection. */
	public void sendWaitingMessages() {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				for (Outgoing out : new ArrayList<Outgoing>(outgoing.values())) {
					if (out.uploaded && !out.sent) {
						trySend(out, true);
					}
				}
			}
		});
	}

	/** Account logged in elsewhere (492): pending sends fail, the screens show the re-login dialog. */
	public void userLogined() {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				for (String ack : new ArrayList<String>(outgoing.keySet())) {
					MessageSendFailed(ack);
				}
				broadcast(new Intent(ACTION_USER_LOGINED));
			}
		});
	}

	/**
	 * Registers the message and starts its 30 s wait (upload plus connection). Main thread only.
	 */
	private void startSend(final ChatMsgDBEntity msg, long uploadDelay) {
		final Outgoing out = new Outgoing();
		out.msg = msg;
		outgoing.put(msg.getAck(), out);
		out.waitTimer = new WaitToSendTimer();
		out.waitTimer.setMessage(msg);
		out.waitTimer.startTimer();
		if (msg.getVoice() != null && !msg.getVoice().equals("")) {
			out.uploaded = true;
			trySend(out, false);
			return;
		}
		out.uploadRunnable = new Runnable() {
			@Override
			public void run() {
				out.uploadRunnable = null;
				upload(out);
			}
		};
		handler.postDelayed(out.uploadRunnable, uploadDelay);
	}

	private void upload(final Outgoing out) {
		final String ack = out.msg.getAck();
		String path = out.msg.getVoice_local();
		if (path == null || !new File(path).isFile()) {
			Log.d(TAG, "voice file missing: " + path);
			MessageSendFailed(ack);
			return;
		}
		int len = toInt(out.msg.getVoice_len());
		// The callback comes on the upload thread.
		FamilyHelper.getInstance().fileUpLoad(path, len, new FamilyHelper.IBaseCallBack<UpLoadFileResult>() {
			@Override
			public void onSuccess(final BaseResult<UpLoadFileResult> result) {
				runOnMain(new Runnable() {
					@Override
					public void run() {
						String url = result.getData() == null ? null : result.getData().getUrl();
						if (outgoing.get(ack) != out) {
							return;
						}
						if (url == null || url.equals("")) {
							MessageSendFailed(ack);
							return;
						}
						out.msg.setVoice(url);
						FamilyChatDBHelper.getInstance().UpdateVoice_url(ack, url);
						out.uploaded = true;
						trySend(out, false);
					}
				});
			}

			@Override
			public void onFailure(int errorCode) {
				Log.d(TAG, "voice upload failed: " + errorCode);
				MessageSendFailed(ack);
			}
		}, this);
	}

	/**
	 * Sends the "say" when connected; otherwise it waits for sendWaitingMessages or its timer.
	 * @param loggedIn called from sendWaitingMessages: the push login has just succeeded, though
	 *                 FamilyConnectHelper may not have marked itself Connected yet
	 */
	private void trySend(Outgoing out, boolean loggedIn) {
		FamilyConnectHelper con = FamilyConnectHelper.getInstance();
		if (!loggedIn && !con.isConnected()) {
			if (con.getConnectStatus() == FamilyConnectHelper.FamilyConnectStatus.Disconnected
					&& UserLoginHelper.getInstance().isLogined()) {
				con.startFamilyConnect();
			}
			return;
		}
		SayRequest<message_info> say = new SayRequest<message_info>();
		say.setAction(FamilyConnectHelper.Action_Say);
		say.setClient("ralneza");
		say.setToken(UserLoginHelper.getInstance().getUserToken());
		say.setack(out.msg.getAck());
		say.setData(new message_info(out.msg.getVoice(), toInt(out.msg.getVoice_len()), null));
		try {
			con.sendMessage(say);
		} catch (Exception e) {
			// the connection went away meanwhile
			Log.e(TAG, "say failed", e);
			return;
		}
		out.sent = true;
		if (out.waitTimer != null) {
			out.waitTimer.stopTimer();
			out.waitTimer = null;
		}
		out.sendTimer = new SendMsgTimer();
		out.sendTimer.setMessage(out.msg);
		out.sendTimer.startTimer();
		handler.removeCallbacks(conInvalidRunnable);
		handler.postDelayed(conInvalidRunnable, CON_INVALID_DELAY_MS);
	}

	private void stopTimers(Outgoing out) {
		if (out.uploadRunnable != null) {
			handler.removeCallbacks(out.uploadRunnable);
			out.uploadRunnable = null;
		}
		if (out.waitTimer != null) {
			out.waitTimer.stopTimer();
			out.waitTimer = null;
		}
		if (out.sendTimer != null) {
			out.sendTimer.stopTimer();
			out.sendTimer = null;
		}
	}

	// ---------------------------------------------------------------- receiving

	/**
	 * A message from the unread list or the push server. Chat rows are stored at once and counted
	 * as unread; they are broadcast in arrival order, a voice message once its file is downloaded
	 * (or the download failed or timed out). Family notices become broadcasts.
	 */
	public void receiveMessage(final ChatMsgEntity message) {
		if (message == null) {
			return;
		}
		runOnMain(new Runnable() {
			@Override
			public void run() {
				handleReceived(message);
			}
		});
	}

	private void handleReceived(ChatMsgEntity message) {
		ChatMsgDBEntity msg = toDBEntity(message);
		if (msg.getId() == null) {
			msg.setId(msg.getAck() != null ? msg.getAck() : UUID.randomUUID().toString());
		}
		if (knownIds.contains(msg.getId())) {
			return;
		}
		knownIds.add(msg.getId());
		if (knownIds.size() > MAX_KNOWN_IDS) {
			Iterator<String> it = knownIds.iterator();
			it.next();
			it.remove();
		}
		msg.setSend_time(normalizeTime(msg.getSend_time()));
		msg.setUser(UserLoginHelper.getInstance().getCurrentUser());
		msg.setFamilyID(currentFamilyId());
		msg.setReaded(false);
		msg.setSend_status(SEND_STATUS_SUCCESS);

		String type = msg.getType();
		String subtype = msg.getSubtype();
		boolean hasVoice = msg.getVoice() != null && !msg.getVoice().equals("");
		boolean hasText = msg.getText() != null && !msg.getText().equals("");
		if (TYPE_NOTICE.equals(type)) {
			if (SUBTYPE_APPROVED.equals(subtype)) {
				JojoConfig.getInstance().setIsFamilyJoined("true");
				if (!hasText) {
					msg.setText(APPROVED_TEXT);
				}
				if (msg.getSender_name() == null) {
					msg.setSender_name(SYSTEM_SENDER);
				}
				msg.setComMsgType(ChatMsgDBEntity.MSGTYP_SYSTEM_AGREED);
				storeRow(msg, false);
				broadcast(new Intent(ACTION_APPLY_APPROVED));
			} else if (SUBTYPE_DENIED.equals(subtype)) {
				broadcast(new Intent(ACTION_APPLY_DENIED));
			} else if (SUBTYPE_DISSOLVED.equals(subtype)) {
				broadcast(new Intent(ACTION_FAMILY_DISSOLVED));
			} else if (SUBTYPE_KICKED.equals(subtype)) {
				broadcast(new Intent(ACTION_FAMILY_KICKED));
			} else {
				storeNotice(msg);
			}
		} else if (TYPE_APPLY.equals(type)
				|| (!hasVoice && msg.getApply_id() != null && !msg.getApply_id().equals(""))) {
			msg.setComMsgType(ChatMsgDBEntity.MSGTYP_SYSTEM_CONFIRM);
			storeRow(msg, false);
		} else if (hasVoice) {
			msg.setComMsgType(ChatMsgDBEntity.MSGTYP_COME);
			if (msg.getSender_id() == null) {
				msg.setSender_id("");
			}
			// the adapter plays this path, or the url while it is missing
			msg.setVoice_local(getVoiceCachePath() + "/" + msg.getId() + ".amr");
			storeRow(msg, true);
		} else if (hasText) {
			storeNotice(msg);
		} else {
			Log.d(TAG, "message ignored, type: " + type + " subtype: " + subtype);
		}
	}

	private void storeNotice(ChatMsgDBEntity msg) {
		if (msg.getSender_name() == null) {
			msg.setSender_name(SYSTEM_SENDER);
		}
		msg.setComMsgType(ChatMsgDBEntity.MSGTYP_SYSTEM_NOTCE);
		storeRow(msg, false);
	}

	/** Inserts the row, counts it as unread and queues its broadcast (after the voice download). */
	private void storeRow(ChatMsgDBEntity msg, boolean download) {
		FamilyChatDBHelper.getInstance().InsertMessage(msg);
		JojoConfig.getInstance().increaseUnreadMsgCount(1);
		Incoming in = new Incoming();
		in.msg = msg;
		incoming.add(in);
		if (download) {
			in.timer = new ReceiveMsgTimer();
			in.timer.setMessage(msg);
			in.timer.start();
		} else {
			in.ready = true;
			flushIncoming();
		}
	}

	private void flushIncoming() {
		while (!incoming.isEmpty() && incoming.get(0).ready) {
			Incoming in = incoming.remove(0);
			Intent intent = new Intent(ACTION_MSG_RECEIVED);
			intent.putExtra(EXTRA_MSG, in.msg);
			broadcast(intent);
		}
	}

	/**
	 * Downloads a received voice again (its file is missing) and records its local path.
	 */
	public void reDownLoadMessage(final ChatMsgDBEntity msg) {
		if (msg == null || msg.getId() == null || msg.getVoice() == null || msg.getVoice().equals("")) {
			return;
		}
		runOnMain(new Runnable() {
			@Override
			public void run() {
				for (ReceiveMsgTimer t : reDownloads) {
					if (msg.getId().equals(t.getMessage().getId())) {
						return;
					}
				}
				for (Incoming in : incoming) {
					if (in.timer != null && msg.getId().equals(in.msg.getId())) {
						return;
					}
				}
				ReceiveMsgTimer timer = new ReceiveMsgTimer();
				timer.setMessage(msg);
				reDownloads.add(timer);
				timer.start();
			}
		});
	}

	/**
	 * A voice download ended (done, failed or timed out); reported at most twice per timer, the
	 * second report is ignored.
	 */
	public void messageDownloaded(final ReceiveMsgTimer timer) {
		if (timer == null) {
			return;
		}
		timer.stop();
		runOnMain(new Runnable() {
			@Override
			public void run() {
				for (Incoming in : incoming) {
					if (in.timer == timer) {
						in.ready = true;
						flushIncoming();
						return;
					}
				}
				if (reDownloads.remove(timer)) {
					ChatMsgDBEntity msg = timer.getMessage();
					String path = getVoiceCachePath() + "/" + msg.getId() + ".amr";
					if (new File(path).isFile()) {
						msg.setVoice_local(path);
						FamilyChatDBHelper.getInstance().UpdateVoice_local(msg.getAck(), path);
					}
				}
			}
		});
	}

	// ---------------------------------------------------------------- helpers

	/** Wire message to a row; tolerates a voice_len that is not a number. */
	private ChatMsgDBEntity toDBEntity(ChatMsgEntity message) {
		ChatMsgDBEntity msg = new ChatMsgDBEntity();
		try {
			msg.fromChatMsgEntity(message);
		} catch (NumberFormatException e) {
			// fromChatMsgEntity stopped at voice_len: copy the rest here
			message_info info = message.getMessage_info();
			msg.setText(info.getText());
			msg.setVoice(info.getVoice());
			msg.setVoice_len(toInt(info.getVoice_len()));
			if (message.getSender_info() != null) {
				msg.setSender_id(message.getSender_info().getSender_id());
				msg.setSender_name(message.getSender_info().getSender_name());
			}
			msg.setSubtype(message.getSubtype());
			msg.setId(message.getId());
			msg.setSend_time(message.getSend_time());
			msg.setType(message.getType());
		}
		return msg;
	}

	private String currentFamilyId() {
		FamilyInfoResult info = FamilyHelper.getInstance().getFamilyInfo();
		return info == null ? null : info.getId();
	}

	/** The caller's member id: set by FamilyHelper.familyInfo, else read from the cached family. */
	private String currentMemberId() {
		String id = FamilyHelper.getInstance().getCurrentUserId();
		if (id == null) {
			FamilyInfoResult info = FamilyHelper.getInstance().getFamilyInfo();
			if (info != null) {
				id = info.getUserId();
			}
		}
		return id;
	}

	/** The caller's family role, never null (the adapter compares it). */
	private String currentMemberName() {
		String name = FamilyHelper.getInstance().getCurrentUserName();
		if (name != null && !name.equals("")) {
			return name;
		}
		FamilyInfoResult info = FamilyHelper.getInstance().getFamilyInfo();
		String id = currentMemberId();
		if (info != null && info.getMembers() != null && id != null) {
			for (Members m : info.getMembers()) {
				if (id.equals(m.getUserId()) && m.getFamilyRole() != null) {
					return m.getFamilyRole();
				}
			}
		}
		return "";
	}

	private static String now() {
		return new SimpleDateFormat(TIME_FORMAT).format(new Date());
	}

	/** The chat screen parses send_time as "yyyy-MM-dd HH:mm:ss"; epoch seconds or ms are converted. */
	private static String normalizeTime(String time) {
		if (time == null || time.trim().equals("")) {
			return now();
		}
		String t = time.trim();
		if (t.matches("\\d{9,13}")) {
			long v = Long.parseLong(t);
			if (t.length() <= 10) {
				v *= 1000;
			}
			return new SimpleDateFormat(TIME_FORMAT).format(new Date(v));
		}
		return t;
	}

	private static int toInt(String s) {
		if (s == null) {
			return 0;
		}
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			try {
				return (int) Double.parseDouble(s.trim());
			} catch (NumberFormatException e2) {
				return 0;
			}
		}
	}

	private void broadcast(Intent intent) {
		if (JojoApplication.currentApplication != null) {
			JojoApplication.currentApplication.sendBroadcast(intent);
		}
	}

	private void runOnMain(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			handler.post(r);
		}
	}
}
