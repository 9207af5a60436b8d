/*
 * Runs the patient's side of a consultation chat: it opens either a new request or an existing
 * conversation, and sends text, voice and image messages through the chat SDK. Chat history lives
 * in the shared app.chatMessages map, keyed by lowercase chat ID, and the adapter shows those same
 * lists. A first text is held under the defultDotor key until the server request succeeds and a
 * broadcast names the answering doctor; the record then moves into that doctor's list. Ending, the
 * doctor's acceptance and incoming messages all arrive as broadcasts or HTTP callbacks that toggle
 * the input bar, the end button and the evaluate button.
 */
package com.solnofen.ask;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.easemob.util.VoiceRecorder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.solnofen.BaseActivity;
import com.solnofen.MyApplication;
import com.solnofen.R;
import com.solnofen.entity.ChatRecords;
import com.solnofen.util.Http;
import com.solnofen.util.MyHttpResponseHandler;
import com.solnofen.util.Util;
import com.solnofen.view.DialogChatConfirm;
import com.solnofen.view.DialogChatEnd;
import com.solnofen.view.DialogPhotoConfirm;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One activity instance owns the recipient ID, the receiver, the recorder and the wake lock, and
 * onDestroy releases what onCreate set up.
 */
public class MyChatActivity extends BaseActivity {

	private MyApplication app;
	/**
	 * Stays empty until a chat partner is known; an empty value makes the send button open the
	 * request dialog instead of sending.
	 */
	private String toChatUsername = "";
	private MyChatAdapter adapter;
	/**
	 * Holds the server's doctor ID, sent as pushId when ending and as doctorId in the
	 * special-doctor request; it differs from the chat ID in toChatUsername.
	 */
	private String doctorId = "";
	/**
	 * Map key under which the pending request message is held before a doctor accepts; it is also
	 * compared with toChatUsername to block voice sending and to make the end button just close.
	 */
	private final String defultDotor = "muser-93869767dd8a4dbf90af675e502ed180";
	private ListView mListView;
	/**
	 * 图片缓存的文件夹
	 */
	private String environmentPath;
	private ImageLoader imageLoader;
	private TextView mTitle;
	private View mBottonInput, mEnd, mEvaluate;
	private EditText mEdit;
	private CheckBox mVoiceOrKey;
	private Button mVoice;
	private ImageView bottom_send;
	private ImageView mVoiceAnim;
	private DialogChatConfirm dialogFirstConfirm, dialogVoiceConfirm,
			dialogPicConfirm;
	private DialogChatEnd dialogChatEnd;
	private NewMessageBroadcastReceiver msgReceiver;

	/**
	 * The VoiceRecorder posts messages whose what field picks a frame, so msg.what must stay
	 * within micImages' 14 entries (0 to 13).
	 */
	@SuppressLint("HandlerLeak")
	private Handler micImageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 切换msg切换图片
			mVoiceAnim.setImageDrawable(micImages[msg.what]);
		}
	};
	private Drawable[] micImages;
	private VoiceRecorder voiceRecorder;
	private PowerManager.WakeLock wakeLock;

	/**
	 * initViews must run before initData, because initView (called from initData) writes to
	 * mTitle, mEnd, mBottonInput and mListView.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_chat);
		initViews();
		initData();
		app.chatIsShow = true;
	}

	/**
	 * 数据初始化
	 */
	private void initData() {
		// Assigned first, because initView and every later step read app.mUser and
		// app.chatMessages.
		app = (MyApplication) getApplicationContext();
		// Per-user cache folder; pickPhoto writes camera captures here by appending a timestamped
		// file name.
		environmentPath = Util.getCachePath("chat", app.mUser.userName);
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(MyChatActivity.this));
		initView();
		// 注册个电源
		wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
				.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "demo");
		startService(new Intent(MyChatActivity.this, ChatService.class));
		initReceiver();
		// The recorder reports the input level through micImageHandler, which swaps the microphone
		// image.
		voiceRecorder = new VoiceRecorder(micImageHandler);
		Resources resources = getResources();
		// Repeating drawables maps level indexes to four images: 0 gives anim_1, 1 to 4 give
		// anim_2, 5 to 9 give anim_3, and 10 to 13 give anim_4.
		micImages = new Drawable[] {
				resources.getDrawable(R.drawable.chat_voice_anim_1),
				resources.getDrawable(R.drawable.chat_voice_anim_2),
				resources.getDrawable(R.drawable.chat_voice_anim_2),
				resources.getDrawable(R.drawable.chat_voice_anim_2),
				resources.getDrawable(R.drawable.chat_voice_anim_2),
				resources.getDrawable(R.drawable.chat_voice_anim_3),
				resources.getDrawable(R.drawable.chat_voice_anim_3),
				resources.getDrawable(R.drawable.chat_voice_anim_3),
				resources.getDrawable(R.drawable.chat_voice_anim_3),
				resources.getDrawable(R.drawable.chat_voice_anim_3),
				resources.getDrawable(R.drawable.chat_voice_anim_4),
				resources.getDrawable(R.drawable.chat_voice_anim_4),
				resources.getDrawable(R.drawable.chat_voice_anim_4),
				resources.getDrawable(R.drawable.chat_voice_anim_4), };
	}

	/**
	 * Decides which conversation to show from the intent extras. With no huanxinId the adapter
	 * starts empty and toChatUsername stays empty, so the first send becomes a request. With a
	 * doctorId it is a direct request to a chosen doctor. Otherwise it opens the stored list for
	 * that ID, with input enabled only if the consultation was accepted.
	 */
	private void initView() {
		Intent intent = getIntent();
		if (intent == null) {
			adapter = new MyChatAdapter(MyChatActivity.this, null, null,
					app.mUser.snapshot, imageLoader);
		} else {
			String info = intent.getStringExtra("info");
			String deptName = intent.getStringExtra("deptName");
			if (!TextUtils.isEmpty(deptName)) {
				// Joins info and the department name with a full-width space for the top alert.
				info += "　" + deptName;
			}
			if (!TextUtils.isEmpty(info)) {
				TextView text = (TextView) findViewById(R.id.top_alert);
				text.setText(info);
				text.setVisibility(View.VISIBLE);
			}
			String huanxinId = intent.getStringExtra("huanxinId");
			if (TextUtils.isEmpty(huanxinId)) {
				adapter = new MyChatAdapter(MyChatActivity.this, null, null,
						app.mUser.snapshot, imageLoader);
			} else {
				String doctorName = intent.getStringExtra("doctorName");
				if (!TextUtils.isEmpty(doctorName)) {
					mTitle.setText(doctorName);
				}
				String doctorId = intent.getStringExtra("doctorId");
				if (!TextUtils.isEmpty(doctorId)) {
					// The recipient is known, but isSpecialDoctor still routes text through
					// showFirstDialog, so messages go out as a request with code 2024.
					isSpecialDoctor = true;
					adapter = new MyChatAdapter(MyChatActivity.this, null, null,
							app.mUser.snapshot, imageLoader);
					this.doctorId = doctorId;
					toChatUsername = huanxinId;
				} else {
					// 保证环信id小写
					huanxinId = huanxinId.toLowerCase();
					// 发消息时往这个列表里加（应用重启后或推送没到时还没有这个列表）
					if (app.chatMessages.get(huanxinId) == null) {
						app.chatMessages.put(huanxinId, new ArrayList<ChatRecords>());
					}
					// The adapter gets the same list object that is stored in the map, so records
					// added to the map later appear on refresh.
					adapter = new MyChatAdapter(MyChatActivity.this,
							app.chatMessages.get(huanxinId), null,
							app.mUser.snapshot, imageLoader);
					if (intent.getBooleanExtra("accept", false)) { // 已接受咨询请求
						toChatUsername = huanxinId.toLowerCase();
						mEnd.setVisibility(View.VISIBLE);
					} else {
						mBottonInput.setVisibility(View.GONE);
					}
				}
			}
		}
		mListView.setAdapter(adapter);
	}

	/**
	 * view初始化
	 */
	private void initViews() {
		mTitle = (TextView) findViewById(R.id.chat_title_name);
		mBottonInput = findViewById(R.id.chat_bottom_layout);
		mEnd = findViewById(R.id.chat_title_end);
		mEvaluate = findViewById(R.id.chat_bottom_evaluate);
		mListView = (ListView) findViewById(R.id.chat_list);
		mEdit = (EditText) findViewById(R.id.chat_bottom_edit);
		mVoiceOrKey = (CheckBox) findViewById(R.id.chat_bottom_keyorvoice);
		mVoice = (Button) findViewById(R.id.chat_bottom_voice);
		bottom_send = (ImageView) findViewById(R.id.chat_msg_send);
		mVoiceAnim = (ImageView) findViewById(R.id.chat_voice_anim);

		MyListener listener = new MyListener();
		bottom_send.setOnClickListener(listener);
		mEnd.setOnClickListener(listener);
		mEvaluate.setOnClickListener(listener);
		findViewById(R.id.chat_title_back).setOnClickListener(listener);
		findViewById(R.id.chat_bottom_photo).setOnClickListener(listener);
		mVoice.setOnTouchListener(new PressToSpeakListener());

		// Checked shows the hold-to-talk button, unchecked shows the text field; only one of the
		// two is visible at a time.
		mVoiceOrKey.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (arg1) {
					mEdit.setVisibility(View.GONE);
					mVoice.setVisibility(View.VISIBLE);
				} else {
					mVoice.setVisibility(View.GONE);
					mEdit.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * One receiver handles three broadcasts: new SDK messages, apply_ask_response (a doctor
	 * accepted) and apply_ask_end (the consultation ended). onDestroy unregisters it.
	 */
	private void initReceiver() {
		// 注册一个接收消息的BroadcastReceiver
		msgReceiver = new NewMessageBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance()
				.getNewMessageBroadcastAction());
		intentFilter.addAction("apply_ask_response");
		intentFilter.addAction("apply_ask_end");
		intentFilter.setPriority(3);
		registerReceiver(msgReceiver, intentFilter);
		// Called only after the receiver is registered, so the receiver already exists when the
		// SDK is marked ready.
		EMChat.getInstance().setAppInited();
	}

	/**
	 * The confirm dialog is built once and its callback reads this field, not the text parameter;
	 * this way a reused dialog sends the latest text instead of the text from the first call.
	 */
	private String firstText;

	/***
	 * 首次弹框
	 */
	private void showFirstDialog(final String text) {
		firstText = text;
		if (dialogFirstConfirm == null) {
			dialogFirstConfirm = new DialogChatConfirm(this,
					new DialogChatConfirm.onConfirmClick() {

						@Override
						public void onClick() {
							EMMessage message = EMMessage
									.createSendMessage(EMMessage.Type.TXT);
							TextMessageBody txtBody = new TextMessageBody(firstText);
							message.addBody(txtBody);
							List<ChatRecords> list = new ArrayList<ChatRecords>();
							list.add(new ChatRecords(message, null));
							app.chatMessages.put(defultDotor, list);
							adapter.refresh(app.chatMessages
									.get(defultDotor));
							mEdit.setText("");
							requestDoctor(firstText);
							mBottonInput.setVisibility(View.GONE);
						}
					}, text);
		}
		dialogFirstConfirm.show();
		// setText runs on every call so that a reused dialog shows the current text, not the text
		// it was created with.
		dialogFirstConfirm.setText(text);
	}

	/***
	 * 结束聊天
	 */
	private void endChat(int msgId) {
		showPro();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", app.mUser.huanxinId);
		params.put("doctorId", toChatUsername);
		params.put("messageId", msgId);
		params.put("pushId", doctorId);
		params.put("dealFlag", 0); // app自行结束，0
		Http.post(MyChatActivity.this, "2023", params,
				new MyHttpResponseHandler(MyChatActivity.this, "2023") {
					@Override
					public void onSuccessOk(org.json.JSONObject response)
							throws JSONException {
						super.onSuccessOk(response);
						mBottonInput.setVisibility(View.GONE);
						mEvaluate.setVisibility(View.VISIBLE);
						mEnd.setVisibility(View.GONE);
						// The alerts attach to the last record so they display after the final
						// message.
						List<ChatRecords> list = app.chatMessages
								.get(toChatUsername);
						if (list != null && !list.isEmpty()) {
							ChatRecords records = list.get(list.size() - 1);
							if (records.alerts == null) {
								records.alerts = new ArrayList<String>();
							}
							records.alerts
									.add("此诊疗仅为医生建议，具体诊疗请到医院就诊");
							records.alerts.add("评价一下医生的诊疗吧");
						} else {
							list = new ArrayList<ChatRecords>();
							List<String> alerts = new ArrayList<String>();
							alerts.add("此诊疗仅为医生建议，具体诊疗请到医院就诊");
							alerts.add("评价一下医生的诊疗吧");
							list.add(new ChatRecords(null, alerts));
						}
						adapter.refresh(list);
					};

					@Override
					public void onResult() {
						super.onResult();
						hintPro();
					}
				});
	}

	/**
	 * 发送首条消息后请求医生
	 */
	private void requestDoctor(final String text) {
		Intent intent = getIntent();
		if (intent != null) {
			String deptName = intent.getStringExtra("deptName");
			int deptid = intent.getIntExtra("deptid", 0);
			int id = intent.getIntExtra("id", -1);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("deptid", deptid);
			params.put("deptName", deptName);
			params.put("userId", id);
			params.put("msgId", text);
			String code = "2001";
			if (isSpecialDoctor) {
				code = "2024";
				params.put("doctorId", doctorId);
				params.put("doctorHuanxinId", toChatUsername);
			}
			Http.post(MyChatActivity.this, code, params,
					new MyHttpResponseHandler(MyChatActivity.this, code) {
						@Override
						public void onSuccessOk(org.json.JSONObject response)
								throws JSONException {
							super.onSuccessOk(response);
							JSONObject object = response
									.getJSONObject("entity");
							List<ChatRecords> defaultList = app.chatMessages
									.get(defultDotor);
							// Both callbacks return early if the pending list is gone or empty;
							// sendFirstMessageToDoctor clears it once a doctor has accepted.
							if (defaultList == null || defaultList.isEmpty()) {
								return;
							}
							ChatRecords records = defaultList.get(0);
							// Marks the pending message as sent. The message has not gone through
							// the SDK yet; that happens in sendFirstMessageToDoctor.
							records.message.status = EMMessage.Status.SUCCESS;
							// Replaces any alerts, so a repeated request shows only the latest
							// outcome.
							records.alerts = new ArrayList<String>();
							// A returnCode of 0 shows the waiting text (a shorter one for a chosen
							// doctor); any other value shows the server's returnMsg.
							if (object.getInt("returnCode") == 0) {
								if (isSpecialDoctor) {
									records.alerts.add("申请已发送给医生，请稍等");
								} else {
									records.alerts.add("已提交申请，正在为您寻找医生");
									records.alerts
											.add("15分钟内会有专业医生为您解答，请耐心等待");
								}
							} else {
								records.alerts.add(object
										.getString("returnMsg"));
							}
							adapter.refresh(app.chatMessages
									.get(defultDotor));
						};

						@Override
						public void onFail(int errorcode) {
							super.onFail(errorcode);
							List<ChatRecords> defaultList = app.chatMessages
									.get(defultDotor);
							if (defaultList == null || defaultList.isEmpty()) {
								return;
							}
							ChatRecords records = defaultList.get(0);
							records.message.status = EMMessage.Status.SUCCESS;
							records.alerts = new ArrayList<String>();
							records.alerts.add("申请失败，请稍后再试");
							adapter.refresh(app.chatMessages
									.get(defultDotor));
						};
					});
		}
	}

	/**
	 * Set only by initView when the intent has a doctorId. It selects request code 2024, sends
	 * every text through showFirstDialog, and picks the acceptance wording.
	 */
	private boolean isSpecialDoctor;

	/***
	 * 医生接受申请后发送首条消息
	 * 
	 * @param record
	 * @param doctorName
	 * @param isDoctor
	 */
	private void sendFirstMessageToDoctor(ChatRecords record,
			String doctorName, boolean isDoctor) {
		record.message.setReceipt(toChatUsername);
		if (isSpecialDoctor) {
			record.alerts.add("医生" + doctorName + "接受了您的咨询申请");
		} else if (isDoctor) {
			record.alerts.add("医生" + doctorName + "接受了您的咨询申请");
		} else {
			// When isDoctor is false, the wording says customer service is answering.
			record.alerts.add("抱歉医生都很忙\n客服" + doctorName + "为您解答");
		}
		app.chatMessages.get(toChatUsername).add(record);
		adapter.refresh(app.chatMessages.get(toChatUsername));
		// Clearing the pending list keeps the record from appearing twice, and makes any late
		// requestDoctor callback return early.
		app.chatMessages.get(defultDotor).clear();
		EMChatManager.getInstance().sendMessage(record.message, new EMCallBack() {
			@Override
			public void onSuccess() {
				Util.e("sendFirstMessageToDoctor：onSuccess");
			}

			@Override
			public void onProgress(int arg0, String arg1) {
			}

			@Override
			public void onError(int arg0, String arg1) {
				Util.e("sendFirstMessageToDoctor：onError");
			}
		});
	}

	/**
	 * Kept in a field because the voice dialog is built once and its callback must send the newest
	 * recording, not the one captured at creation.
	 */
	private EMMessage voiceMessage;

	/***
	 * 语音弹框
	 */
	private void sendVoice(File voiceFile, int length) {
		voiceMessage = EMMessage.createSendMessage(EMMessage.Type.VOICE);
		voiceMessage.setReceipt(toChatUsername);
		VoiceMessageBody body = new VoiceMessageBody(voiceFile, length);
		voiceMessage.addBody(body);
		if (dialogVoiceConfirm == null) {
			dialogVoiceConfirm = new DialogChatConfirm(this,
					new DialogChatConfirm.onConfirmClick() {
						@Override
						public void onClick() {
							sendMessage(voiceMessage);
						}
					}, voiceMessage);
		} else {
			dialogVoiceConfirm.setVoice(voiceMessage);
		}
		dialogVoiceConfirm.show();
	}

	/***
	 * 发送聊天消息
	 * 
	 * @param message
	 */
	private void sendMessage(EMMessage message) {
		app.chatMessages.get(toChatUsername).add(
				new ChatRecords(message));
		adapter.refresh(app.chatMessages.get(toChatUsername));
		mListView.setSelection(mListView.getCount() - 1);
		// 聊天过程
		EMChatManager.getInstance().sendMessage(message,
				new EMCallBack() {
					@Override
					public void onSuccess() {
						Util.e("聊天消息发送成功onSuccess");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								adapter.refresh(app.chatMessages
										.get(toChatUsername));
							}
						});
					}

					@Override
					public void onProgress(int arg0, String arg1) {
					}

					@Override
					public void onError(int arg0, String arg1) {
						Util.e("聊天消息发送失败onError：arg0：" + arg0 + ", arg1：" + arg1);
					}
				});
	}

	/**
	 * Path of the image waiting for confirmation. onActivityResult sets it, and the confirm
	 * callback reads it at click time.
	 */
	private String sendPath;
	/**
	 * Chosen before the camera starts, because the capture is written to this file rather than
	 * returned in the result intent.
	 */
	private String cameraPath;

	/**
	 * 发送图片
	 */
	private final int REQUEST_PHOTO = 1;
	private final int REQUEST_PICTURE = 2;

	/***
	 * 选择发送图片
	 */
	private void pickPhoto() {
		DialogPhotoConfirm dialog = new DialogPhotoConfirm(this)
				.setOnConfirm(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							dialog.dismiss();
							Intent intent = null;
							if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
								intent = new Intent(
										Intent.ACTION_GET_CONTENT);
								intent.setType("image/*");
							} else {
								intent = new Intent(
										Intent.ACTION_PICK,
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							}
							startActivityForResult(intent, REQUEST_PICTURE);
							break;
						case 1:
							dialog.dismiss();
							Intent i = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// The current millisecond time gives each capture its own file name,
							// for example environmentPath + "1700000000000.png".
							cameraPath = environmentPath
									+ System.currentTimeMillis() + ".png";
							i.putExtra(MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(new File(cameraPath)));
							startActivityForResult(i, REQUEST_PHOTO);
							break;
						default:
							break;
						}
					}
				});
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_PHOTO) {
			sendPath = cameraPath;
			showSelectPic();
		} else if (requestCode == REQUEST_PICTURE && data != null) {
			Uri uri = data.getData();
			if (uri != null) {
				Cursor cursor = getContentResolver().query(uri, null, null,
						null, null);
				if (cursor != null) {
					int columnIndex = cursor
							.getColumnIndex(MediaStore.Images.Media.DATA);
					String picturePath = null;
					if (cursor.moveToFirst() && columnIndex >= 0) {
						picturePath = cursor.getString(columnIndex);
					}
					cursor.close();
					if (!TextUtils.isEmpty(picturePath)) {
						sendPath = picturePath;
						showSelectPic();
					}
				} else {
					File file = new File(uri.getPath());
					if (file.exists()) {
						sendPath = file.getAbsolutePath();
						showSelectPic();
					}
				}
			}
		}
	}

	/***
	 * 图片选择确认
	 */
	private void showSelectPic() {
		if (!TextUtils.isEmpty(sendPath)) {
			Util.e("图片地址：" + sendPath);
			Bitmap bitmap = BitmapFactory.decodeFile(sendPath);
			if (bitmap != null) {
				if (dialogPicConfirm == null) {
					dialogPicConfirm = new DialogChatConfirm(MyChatActivity.this,
							new DialogChatConfirm.onConfirmClick() {
								@Override
								public void onClick() {
									Util.e("发送图片地址：" + sendPath);
									EMMessage message = EMMessage
											.createSendMessage(EMMessage.Type.IMAGE);
									message.setReceipt(toChatUsername);
									ImageMessageBody body = new ImageMessageBody(
											new File(sendPath));
									message.addBody(body);
									sendMessage(message);
								}
							}, bitmap);
				} else {
					dialogPicConfirm.setBitmap(bitmap);
				}
				dialogPicConfirm.show();
			}
		} else {
			Toast.makeText(MyChatActivity.this, "图片不存在", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Routes the back, end, photo, send and evaluate clicks.
	 */
	private class MyListener implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
			case R.id.chat_title_back:
				finish();
				break;
			case R.id.chat_title_end:// 结束咨询
				// When the recipient is still the pending-request key, there is no real
				// consultation to end on the server, so the screen just closes.
				if (defultDotor.equals(toChatUsername)) {
					finish();
					return;
				}
				if (dialogChatEnd == null) {
					dialogChatEnd = new DialogChatEnd(MyChatActivity.this,
							new DialogChatEnd.onConfirmClick() {

								@Override
								public void onClick(int msgId) {
									endChat(msgId);
								}
							});
				}
				dialogChatEnd.show();
				break;
			case R.id.chat_bottom_photo: // 选取图片
				pickPhoto();
				break;
			case R.id.chat_msg_send:// 文本消息
				String text = mEdit.getText().toString();
				if (!TextUtils.isEmpty(text.trim())) {
					// With no recipient yet, or with a chosen doctor, the text goes out as a
					// request through the confirm dialog; otherwise it is sent straight to the
					// chat and the field is cleared.
					if (TextUtils.isEmpty(toChatUsername)) { // 第一次发消息请求医生
						showFirstDialog(text);
					} else {
						if (isSpecialDoctor) {
							showFirstDialog(text);
						} else {
							Util.e("发送文本消息");
							EMMessage message = EMMessage
									.createSendMessage(EMMessage.Type.TXT);
							TextMessageBody txtBody = new TextMessageBody(text);
							message.addBody(txtBody);
							message.setReceipt(toChatUsername);
							sendMessage(message);
							mEdit.setText("");
						}
					}
				}
				break;
			case R.id.chat_bottom_evaluate: // 评价
				startActivity(new Intent(MyChatActivity.this,
						EvaluateActivity.class));
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (wakeLock.isHeld())
			wakeLock.release();
		if (VoicePlayClickListener.isPlaying
				&& VoicePlayClickListener.currentPlayListener != null) {
			// 停止语音播放
			VoicePlayClickListener.currentPlayListener.stopPlayVoice();
		}
		try {
			// 停止录音
			if (voiceRecorder.isRecording()) {
				voiceRecorder.discardRecording();
				mVoiceAnim.setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {
			Util.printStackTrace(e);
		}
	}

	/**
	 * The response branch expects the pending request record at index 0 of the defultDotor list.
	 * It lowercases the doctor's chat ID, makes sure a list exists for it, and moves the record
	 * there before re-enabling input. The end branch acts only when the ended ID matches the
	 * current recipient. Any other action is a new SDK message, which only refreshes and scrolls;
	 * nothing is added to the list here.
	 */
	private class NewMessageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("apply_ask_response".equals(intent.getAction())) {
				// 收到申请回应广播后修改申请
				String message = intent.getStringExtra("message");
				com.alibaba.fastjson.JSONObject jsonObject = JSON
						.parseObject(message);
				toChatUsername = jsonObject.getString("doctorHuanxinId")
						.toLowerCase();
				String doctorName = jsonObject.getString("doctorName");
				if (!TextUtils.isEmpty(doctorName)) {
					mTitle.setText(doctorName);
				}
				doctorId = jsonObject.getString("doctorId");
				List<ChatRecords> list = app.chatMessages
						.get(toChatUsername);
				if (list == null) {
					app.chatMessages.put(toChatUsername,
							new ArrayList<ChatRecords>());
				}
				sendFirstMessageToDoctor(
						app.chatMessages.get(defultDotor).get(0), doctorName,
						jsonObject.getBooleanValue("isDoctor"));
				mBottonInput.setVisibility(View.VISIBLE);
				mEnd.setVisibility(View.VISIBLE);
			} else if ("apply_ask_end".equals(intent.getAction())) {
				String message = intent.getStringExtra("message");
				if (!TextUtils.isEmpty(message)) {
					String huanxinId = JSON.parseObject(message).getString(
							"huanxinId");
					// Ignores end broadcasts for other consultations, so another chat's end cannot
					// disable this screen's input.
					if (toChatUsername.equals(huanxinId)) {
						mBottonInput.setVisibility(View.GONE);
						mEvaluate.setVisibility(View.VISIBLE);
						mEnd.setVisibility(View.GONE);
						List<ChatRecords> list = app.chatMessages
								.get(toChatUsername);
						if (list != null && !list.isEmpty()) {
							ChatRecords records = list.get(list.size() - 1);
							if (records.alerts == null) {
								records.alerts = new ArrayList<String>();
							}
							records.alerts
									.add("此诊疗仅为医生建议，具体诊疗请到医院就诊");
							records.alerts.add("评价一下医生的诊疗吧");
						} else {
							list = new ArrayList<ChatRecords>();
							List<String> alerts = new ArrayList<String>();
							alerts.add("此诊疗仅为医生建议，具体诊疗请到医院就诊");
							alerts.add("评价一下医生的诊疗吧");
							list.add(new ChatRecords(null, alerts));
						}
						adapter.refresh(list);
					}
				}
			} else {
				String msgid = intent.getStringExtra("msgid");
				// Lowercased to match toChatUsername, which is always stored in lowercase after an
				// acceptance.
				String msgfrom = intent.getStringExtra("from").toLowerCase();
				String str = "【环信】activity收到新消息！ id:" + msgid + " from:" + msgfrom;
				Util.e(str);
				if (msgfrom.equals(toChatUsername)) {
					adapter.refresh(app.chatMessages
							.get(toChatUsername));
					mListView.setSelection(mListView.getCount() - 1);
				}
			}
		}
	}

	/**
	 * Press-and-hold recording. DOWN starts recording, and on failure undoes the wake lock, the
	 * recording and the animation. UP stops recording and offers to send. Any other action, such
	 * as a cancel, discards the recording. Returning false leaves the event to the button's own
	 * handling.
	 */
	private class PressToSpeakListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				try {
					wakeLock.acquire();
					if (VoicePlayClickListener.isPlaying)
						VoicePlayClickListener.currentPlayListener
								.stopPlayVoice();
					voiceRecorder.startRecording(null, toChatUsername,
							getApplicationContext());
					mVoiceAnim.setVisibility(View.VISIBLE);
					Util.e("startRecording");
				} catch (Exception e) {
					Util.printStackTrace(e);
					Util.e("Exception");
					if (wakeLock.isHeld())
						wakeLock.release();
					if (voiceRecorder != null)
						voiceRecorder.discardRecording();
					mVoiceAnim.setVisibility(View.INVISIBLE);
					Toast.makeText(MyChatActivity.this, "录音失败，请再试一次", Toast.LENGTH_SHORT).show();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_UP:
				mVoiceAnim.setVisibility(View.INVISIBLE);
				if (wakeLock.isHeld())
					wakeLock.release();
				try {
					// 停止录音
					int length = voiceRecorder.stopRecoding();
					// A positive length with an existing file opens the send dialog, except while
					// the recipient is the pending-request key. A result of -1011 shows the
					// permission toast, and any other non-positive result is reported as too
					// short.
					if (length > 0) {
						File file = new File(voiceRecorder.getVoiceFilePath());
						if (file.exists()) {
							if (!defultDotor.equals(toChatUsername)) {
								sendVoice(file, length);
							}
						} else {
							Toast.makeText(getApplicationContext(),
									"录音失败，找不到录音文件", 0).show();
						}
					} else if (length == -1011) {
						Toast.makeText(getApplicationContext(), "录音权限被禁止，请先开启",
								0).show();
					} else {
						Toast.makeText(getApplicationContext(), "您说的太短啦", Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
					Util.printStackTrace(e);
				}
				break;
			default:
				mVoiceAnim.setVisibility(View.INVISIBLE);
				if (voiceRecorder != null)
					voiceRecorder.discardRecording();
				break;
			}
			return false;
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(msgReceiver);
		app.chatIsShow = false;
		super.onDestroy();
	}
}
