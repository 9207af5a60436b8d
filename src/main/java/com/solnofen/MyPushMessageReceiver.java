/*
 * Handles push-service callbacks by storing binding ids, turning pushed JSON messages into in-app
 * broadcasts or system notifications, and keeping unread counters. onBind saves the channel, app
 * and user ids in the "user" preferences. onMessage reads "eventType" from the message and takes
 * one of three paths: it rebroadcasts to an open chat screen, it increments a counter in the
 * "user" preferences and then calls showNotify, or it posts a notification for content. All three
 * notification helpers take sound and vibration from the "config" preferences. If the main screen
 * is not showing (MyApplication.mainIsShow), a tap opens WelcomeActivity with a "pushid" extra
 * instead of the target screen.
 */
package com.solnofen;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.solnofen.ask.AdvisoryActivity;
import com.solnofen.community.TieDetailsActivity;
import com.solnofen.community.UserAttentionListActivity;
import com.solnofen.information.ArticleActivity;
import com.solnofen.personal.MyMessageActivity;
import com.solnofen.personal.SiXiDetailActivity;
import com.solnofen.util.Util;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPushMessageReceiver extends PushMessageReceiver {
	/**
	 * These constants are also used as the notification id, the PendingIntent request code and the
	 * "pushid" extra, so each category gets one notification slot.
	 */
	private final int PUSH_MSG = 1;
	private final int PUSH_GZ = 2;
	private final int PUSH_LOGIN = 3;
	private final int PUSH_FRIEND = 4;
	private final int PUSH_JUBAO = 5;
	private final int PUSH_TIE = 15;
	private final int PUSH_INFORMATION = 16;
	/**
	 * Both intents are created on first use and then reused. The "message" extra is overwritten on
	 * every broadcast.
	 */
	private Intent intentApplyAsk;
	private Intent intentEndAsk;
	private int pushId = 100;

	@Override
	public void onBind(Context context, int errorCode, String appid,
			String userId, String channelId, String requestId) {
		// Only used for the log line; the ids are saved separately below.
		String responseString = "onBind errorCode=" + errorCode + " appid="
				+ appid + " userId=" + userId + " channelId=" + channelId
				+ " requestId=" + requestId;
		Util.e("推送绑定结果-" + responseString);
		// Each commit writes synchronously everything the editor holds so far, so after the third
		// commit all three ids are stored.
		SharedPreferences.Editor edit = context.getSharedPreferences(
				Util.PreferencesName.user.name(), Context.MODE_PRIVATE).edit();
		edit.putString(Util.PreferencesConstant.user_channelId.getKey(),
				channelId).commit();
		edit.putString(
				Util.PreferencesConstant.user_appid.getKey(), appid).commit();
		edit.putString(Util.PreferencesConstant.user_userId.getKey(),
				userId).commit();
	}

	@Override
	public void onDelTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) {
	}

	@Override
	public void onListTags(Context context, int errorCode, List<String> tags,
			String requestId) {
	}

	@Override
	public void onMessage(Context context, String message,
			String customContentString) {
		Util.e("【百度推送】透传消息 message：" + message);
		// If the JSON fails to parse or has no "eventType", the value stays -1. It then falls into
		// the final else branch, where no case matches and nothing is written or shown.
		int eventType = -1;
		JSONObject json = null;
		try {
			json = new JSONObject(message);
			if (json.has("eventType")) {
				eventType = json.getInt("eventType");
			}
		} catch (JSONException e) {
			Util.printStackTrace(e);
		}
		// When the chat screen is not showing, this event is dropped.
		if (eventType == 17) { // 17:结束追问
			MyApplication app = (MyApplication) context.getApplicationContext();
			if (app.chatIsShow) {
				if (intentEndAsk == null) {
					intentEndAsk = new Intent("apply_ask_end");
				}
				intentEndAsk.putExtra("message", message);
				context.sendBroadcast(intentEndAsk);
			}
		} else if (eventType == 14) { // 14:问医生申请回应
			MyApplication app = (MyApplication) context.getApplicationContext();
			if (app.chatIsShow) {
				if (intentApplyAsk == null) {
					intentApplyAsk = new Intent("apply_ask_response");
				}
				intentApplyAsk.putExtra("message", message);
				context.sendBroadcast(intentApplyAsk);
			} else {
				try {
					// getString throws if "doctorHuanxinId" is missing; the exception is caught
					// and no notification is posted.
					showNotifyAskResponse(context, 14, json.getString("doctorHuanxinId"));
				} catch (JSONException e) {
					Util.printStackTrace(e);
				}
			}
		} else if (eventType == 15 || eventType == 16) { // 15:社区 16:资讯
			if (json != null) {
				try {
					// Both keys are required. If either is missing, the catch below runs and
					// nothing is shown.
					String title = json.getString("title");
					String briefContent = json.getString("briefContent");
					if (eventType == 15) {
						showNotify(context, PUSH_TIE, title, briefContent, json.getInt("mainpostId"));
					} else if (eventType == 16) {
						showNotify(context, PUSH_INFORMATION, title, briefContent, json.getInt("newsid"));
					}
				} catch (JSONException e) {
					Util.printStackTrace(e);
				}
			}
		} else {
			// The counters are committed before showNotify runs because showNotify reads them back
			// from the same preferences.
			SharedPreferences preferences = context.getSharedPreferences(
					Util.PreferencesName.user.name(), Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			// Read, increment, commit: a stored value of 2 becomes 3, and the notification then
			// shows 3.
			if (eventType == 1 || eventType == 2) { // 新赞
				int zan = preferences.getInt(
						Util.PreferencesConstant.user_newPraise.getKey(), 0);
				zan++;
				editor.putInt(Util.PreferencesConstant.user_newPraise.getKey(), zan).commit();
				showNotify(context, PUSH_MSG);
			} else if (eventType == 3 || eventType == 4) { // 新回复
				int msg = preferences.getInt(
						Util.PreferencesConstant.user_newReply.getKey(), 0);
				msg++;
				editor.putInt(Util.PreferencesConstant.user_newReply.getKey(), msg).commit();
				showNotify(context, PUSH_MSG);
			} else if (eventType == 5) { // 5:关注
				int gz = preferences.getInt(
						Util.PreferencesConstant.user_newFans.getKey(), 0);
				gz++;
				editor.putInt(Util.PreferencesConstant.user_newFans.getKey(), gz).commit();
				showNotify(context, PUSH_GZ);
			} else if (eventType == 6) { // 6:好友动态
				showNotify(context, PUSH_FRIEND);
			} else if (eventType == 7) { // 7:登录
				showNotify(context, PUSH_LOGIN);
			} else if (eventType == 9 || eventType == 10) { // 9、10:举报
				int jb = preferences.getInt(
						Util.PreferencesConstant.user_newReport.getKey(), 0);
				jb++;
				editor.putInt(Util.PreferencesConstant.user_newReport.getKey(), jb).commit();
				showNotify(context, PUSH_JUBAO);
			}
		}
	}

	@Override
	public void onNotificationArrived(Context arg0, String arg1, String arg2,
			String arg3) {
	}

	@Override
	public void onNotificationClicked(Context arg0, String arg1, String arg2,
			String arg3) {
	}

	@Override
	public void onSetTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) {
	}

	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
	}

	/**
	 * The id is both the notification id and the PendingIntent request code, so repeated pushes of
	 * one category replace the earlier notification with current counts. FLAG_UPDATE_CURRENT
	 * refreshes the extras of the existing PendingIntent.
	 */
	@SuppressLint("NewApi")
	private void showNotify(Context context, int id) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(context);
		builder.setSmallIcon(R.drawable.ic_launcher).setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
				.setAutoCancel(true).setWhen(System.currentTimeMillis());
		SharedPreferences sharedPreferences = context.getSharedPreferences(Util.PreferencesName.config.name(), Context.MODE_PRIVATE);
		// Both settings default to true when never set. If both are false, no defaults are applied
		// and the notification is silent.
		boolean shengyin = sharedPreferences.getBoolean(Util.PreferencesConstant.config_sound.getKey(), true);
		boolean zhendong = sharedPreferences.getBoolean(Util.PreferencesConstant.config_vibrate.getKey(), true);
		if (shengyin && zhendong) {
			 builder.setDefaults(Notification.DEFAULT_ALL);
		} else if (shengyin) {
			 builder.setDefaults(Notification.DEFAULT_SOUND);
		} else if (zhendong) {
			 builder.setDefaults(Notification.DEFAULT_VIBRATE);
		}
		Intent intent = new Intent();
		MyApplication app = (MyApplication) context.getApplicationContext();
		// Reply and praise share one notification. For example, 2 replies and 0 praises give
		// "您的帖子有2条新回复，点击查看"; each part appears only when its count is above 0.
		if (id == PUSH_MSG) {
			SharedPreferences preferences = context.getSharedPreferences(
					Util.PreferencesName.user.name(), Context.MODE_PRIVATE);
			int msg = preferences.getInt(
					Util.PreferencesConstant.user_newReply.getKey(), 0);
			int zan = preferences.getInt(
					Util.PreferencesConstant.user_newPraise.getKey(), 0);
			String content = "您的帖子有";
			if (msg > 0) {
				content = content + msg + "条新回复，";
			}
			if (zan > 0) {
				content = content + zan + "个赞，";
			}
			content = content + "点击查看";
			builder.setContentTitle("您的帖子有新回应").setContentText(content).setTicker(content);
			// The message screen is set as the target only when it is not already showing.
			if (!app.messageIsShow) {
				intent.setClass(context, MyMessageActivity.class);
				intent.putExtra("msg", PUSH_MSG);
			}
		} else if (id == PUSH_GZ) {
			SharedPreferences preferences = context.getSharedPreferences(Util.PreferencesName.user.name(), Context.MODE_PRIVATE);
			// The fan count is read after onMessage has committed the increment.
			int gz = preferences.getInt(Util.PreferencesConstant.user_newFans.getKey(), 0);
			builder.setContentTitle("您有新粉丝哦").setContentText(gz + "个新关注，点击查看").setTicker(gz + "个新关注，点击查看");
			intent.setClass(context, UserAttentionListActivity.class);
			intent.putExtra("userid", app.mUser.userid); // 自己的粉丝列表（从欢迎页进时 WelcomeActivity 同样带上）
		} else if (id == PUSH_FRIEND) {
			builder.setContentTitle("您的好友有新动态哦").setContentText("您关注的好友发新帖啦，点击查看").setTicker("您的好友有新动态哦");
			if (!app.messageIsShow) {
				intent.setClass(context, MyMessageActivity.class);
				intent.putExtra("msg", 3);
			}
		} else if (id == PUSH_JUBAO) {
			SharedPreferences preferences = context.getSharedPreferences(Util.PreferencesName.user.name(), Context.MODE_PRIVATE);
			int jb = preferences.getInt(Util.PreferencesConstant.user_newReport.getKey(), 0);
			builder.setContentTitle("收到用户的新举报").setContentText(jb + "条新举报，请尽快处理").setTicker("收到用户的新举报");
			intent.setClass(context, SiXiDetailActivity.class);
		} else if (id == PUSH_LOGIN) {
			builder.setContentTitle("您的账号在别处登录").setContentText("您的账号在别处登录，如果不是您本人所为，请尽快修改密码").setTicker("您的账号在别处登录");
			intent.setClass(context, LoginAlertActivity.class);
		}
		// When the main screen is up, a login push also opens LoginAlertActivity immediately.
		// NEW_TASK is needed because this context is not an activity.
		if (app.mainIsShow) { // 如果主框架activity存在
			if (id == PUSH_LOGIN) {
				Intent intentl = new Intent(context, LoginAlertActivity.class);
				intentl.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intentl);
			}
		} else { // 不存在
			// This replaces any class chosen above, but keeps extras already added such as "msg"
			// or "userid", so WelcomeActivity gets both and can route on "pushid".
			intent.setClass(context, WelcomeActivity.class);
			intent.putExtra("pushid", id);
		}
		PendingIntent contentIndent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(contentIndent);
		manager.notify(id, builder.build());
	}

	/**
	 * Here pushid is the category and id is the content id from the message. Every call uses
	 * notification id 100 and request code 0, so a new notification replaces the previous one,
	 * including an ask-response notification.
	 */
	@SuppressLint("NewApi")
	private void showNotify(Context context, int pushid, String title, String briefContent, int id) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(context);
		builder.setSmallIcon(R.drawable.ic_launcher).setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
				.setAutoCancel(true).setWhen(System.currentTimeMillis());
		SharedPreferences sharedPreferences = context.getSharedPreferences(Util.PreferencesName.config.name(), Context.MODE_PRIVATE);
		boolean shengyin = sharedPreferences.getBoolean(Util.PreferencesConstant.config_sound.getKey(), true);
		boolean zhendong = sharedPreferences.getBoolean(Util.PreferencesConstant.config_vibrate.getKey(), true);
		if (shengyin && zhendong) {
			 builder.setDefaults(Notification.DEFAULT_ALL);
		} else if (shengyin) {
			 builder.setDefaults(Notification.DEFAULT_SOUND);
		} else if (zhendong) {
			 builder.setDefaults(Notification.DEFAULT_VIBRATE);
		}

		builder.setContentTitle(title).setContentText(briefContent).setTicker(title);
		MyApplication app = (MyApplication) context.getApplicationContext();
		Intent intent = new Intent();
		if (app.mainIsShow) {
			if (pushid == PUSH_TIE) {
				intent.setClass(context, TieDetailsActivity.class);
				// The post id is put in as a long extra, while ArticleActivity receives the news
				// id as an int.
				long tieId = id;
				intent.putExtra("tieId", tieId);
			} else if (pushid == PUSH_INFORMATION) {
				intent.setClass(context, ArticleActivity.class);
				intent.putExtra("recommendId", id);
			}
		} else {
			intent.setClass(context, WelcomeActivity.class);
			intent.putExtra("pushid", pushid);
			// WelcomeActivity gets both the category and the content id so it can forward to the
			// right detail screen.
			intent.putExtra("id", id);
		}
		PendingIntent contentIndent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(contentIndent);
		manager.notify(100, builder.build());
	}
	
	/**
	 * Called only from onMessage, with pushid 14. It builds the same notification setup as above
	 * with fixed text, and taps lead to AdvisoryActivity or, if the main screen is not up, to
	 * WelcomeActivity.
	 */
	@SuppressLint("NewApi")
	private void showNotifyAskResponse(Context context, int pushid, String doctorHuanxinId) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(context);
		builder.setSmallIcon(R.drawable.ic_launcher).setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
				.setAutoCancel(true).setWhen(System.currentTimeMillis());
		SharedPreferences sharedPreferences = context.getSharedPreferences(Util.PreferencesName.config.name(), Context.MODE_PRIVATE);
		boolean shengyin = sharedPreferences.getBoolean(Util.PreferencesConstant.config_sound.getKey(), true);
		boolean zhendong = sharedPreferences.getBoolean(Util.PreferencesConstant.config_vibrate.getKey(), true);
		if (shengyin && zhendong) {
			 builder.setDefaults(Notification.DEFAULT_ALL);
		} else if (shengyin) {
			 builder.setDefaults(Notification.DEFAULT_SOUND);
		} else if (zhendong) {
			 builder.setDefaults(Notification.DEFAULT_VIBRATE);
		}

		builder.setContentTitle("您的问医生申请有回应啦").setContentText("点击查看").setTicker("您的问医生申请有回应啦");
		
		MyApplication app = (MyApplication) context.getApplicationContext();
		Intent intent = new Intent();
		if (app.mainIsShow) {
			intent.setClass(context, AdvisoryActivity.class);
		} else {
			intent.setClass(context, WelcomeActivity.class);
			intent.putExtra("pushid", pushid);
		}
		PendingIntent contentIndent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(contentIndent);
		manager.notify(100, builder.build());
	}

}
