/*
 * Runs a one-to-one chat screen with one peer, whose chat id comes lower-cased from the launching
 * intent. It sends text, voice and image messages through EMChatManager and shows the per-peer
 * record list kept on the application object. When launched with an intent, the input bar stays
 * hidden until the server request in requestDoctor succeeds. Voice flows from the press-to-speak
 * listener through VoiceRecorder to sendVoice, and images flow from pickPhoto through
 * onActivityResult to showSelectPic; both wait on a confirmation dialog before sendMessage appends
 * the record and sends it. A broadcast receiver, registered in initViews and unregistered in
 * onDestroy, refreshes the list when the current peer sends a message.
 */
package com.solnofen.ask;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import com.solnofen.MyApplication;
import com.solnofen.R;
import com.solnofen.entity.ChatRecords;
import com.solnofen.util.Http;
import com.solnofen.util.MyHttpResponseHandler;
import com.solnofen.util.Util;
import com.solnofen.view.DialogChatConfirm;
import com.solnofen.view.DialogPhotoConfirm;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天页面
 *
 */
public class ChatActivity extends Activity{
	
	private ListView mListView;							//消息列表
	private EditText mEdit;								//文字输入编辑框
	private CheckBox mVoiceOrKey;						//切换语音按钮
	private Button mVoice;								//语音按钮
	private View mBottonInput;							//底部输入布局
	private ImageView bottom_send;						//发送按钮
	private ImageView mVoiceAnim;						//录音动画显示的imageview
	
	/**
	 * Request codes handed to startActivityForResult in pickPhoto and matched again in
	 * onActivityResult.
	 */
	private final int REQUEST_PHOTO=1;					//拍照请求
	private final int REQUEST_PICTURE=2;				//图片获取请求
	/**
	 * Set just before the camera is launched and read back when REQUEST_PHOTO returns, so it must
	 * outlive the camera activity.
	 */
	private String cameraPath;							//拍照图片地址
	/**
	 * Shared between onActivityResult and the image dialog's click handler, which reads it at
	 * click time, so the dialog always sends the path chosen most recently.
	 */
	private String sendPath;							//最终发送图片地址
	
	private MyChatAdapter adapter;
	private ImageLoader imageLoader;
	private MyApplication app;
	private NewMessageBroadcastReceiver msgReceiver;	//消息接收器
	
	private String environmentPath;						//当前环境路径地址
	private String toChatUsername = "";					//聊天对方环信id
	/**
	 * Kept as a field rather than a local because the voice dialog's callback is created once and
	 * reads this field when clicked, so a reused dialog sends the latest recording.
	 */
	private EMMessage voiceMessage;						//发送语音消息
	/**
	 * Both dialogs are created lazily on first use and then reused, with only their content
	 * swapped by setBitmap or setVoice.
	 */
	private DialogChatConfirm dialogPicConfirm;			//发送图片时点击对话
	private DialogChatConfirm dialogVoiceConfirm;		//发送语音时点击对话
	
	private boolean isAccept;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView adds content, so this call comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_chat);
		// initData builds the adapter that initViews attaches to the list, so the order of these
		// two calls matters.
		initData();
		initViews();
	}
	
	private void initData(){
		app=(MyApplication) getApplicationContext();
		// Per-user cache directory; pickPhoto uses it as the prefix for camera file names.
		environmentPath=Util.getCachePath("chat",app.mUser.userName);
		mBottonInput=findViewById(R.id.chat_bottom_layout);
		imageLoader=ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));//图片工具初始化
		Intent intent=getIntent();
		if(intent !=null){
			toChatUsername=intent.getStringExtra("huanxinId");
			if(!TextUtils.isEmpty(toChatUsername)){
				// Lower-casing here means every later map lookup, the send target and the
				// comparison with a broadcast's sender all use the lower-cased form.
				toChatUsername=toChatUsername.toLowerCase();//小写化
			}
			String name=intent.getStringExtra("name");
			if(!TextUtils.isEmpty(name)){
				TextView mTitle=(TextView) findViewById(R.id.chat_title_name);
				mTitle.setText(name);
			}
			String info=intent.getStringExtra("info");
			if(!TextUtils.isEmpty(info)){
				TextView text=(TextView) findViewById(R.id.top_alert);
				text.setText(info);
				text.setVisibility(View.VISIBLE);
			}
			
			String doctorId=intent.getStringExtra("doctorId");			
			String deptName=intent.getStringExtra("deptName");
			// Missing extras fall back to 0 and -1 and are passed unchanged into the server
			// request.
			int deptid=intent.getIntExtra("deptid", 0);
			int id=intent.getIntExtra("id", -1);
			requestDoctor(doctorId,deptName,deptid,id);
			// Stays hidden until requestDoctor's success callback shows it, so a failed request
			// leaves the user unable to type, record or pick photos.
			mBottonInput.setVisibility(View.INVISIBLE);
		}
		// Wraps the list stored under the peer id; sendMessage appends to that same list and then
		// asks the adapter to refresh.
		adapter=new MyChatAdapter(this,app.chatMessages.get(toChatUsername),null,app.mUser.snapshot,imageLoader);
		//录音相关
		wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "demo");
		// The recorder posts frame indexes to micImageHandler while recording, which drives the
		// animation below.
		voiceRecorder = new VoiceRecorder(micImageHandler);
		
		Resources resources=getResources();
		// Fourteen entries with repeated frames, indexed by the handler's msg.what: 0 shows frame
		// 1, 1–4 frame 2, 5–9 frame 3 and 10–13 frame 4. Any index the recorder sends must stay
		// within 0–13.
		micImages = new Drawable[] { resources.getDrawable(R.drawable.chat_voice_anim_1),
				resources.getDrawable(R.drawable.chat_voice_anim_2), resources.getDrawable(R.drawable.chat_voice_anim_2),
				resources.getDrawable(R.drawable.chat_voice_anim_2), resources.getDrawable(R.drawable.chat_voice_anim_2),
				resources.getDrawable(R.drawable.chat_voice_anim_3), resources.getDrawable(R.drawable.chat_voice_anim_3),
				resources.getDrawable(R.drawable.chat_voice_anim_3), resources.getDrawable(R.drawable.chat_voice_anim_3),
				resources.getDrawable(R.drawable.chat_voice_anim_3), resources.getDrawable(R.drawable.chat_voice_anim_4),
				resources.getDrawable(R.drawable.chat_voice_anim_4), resources.getDrawable(R.drawable.chat_voice_anim_4),
				resources.getDrawable(R.drawable.chat_voice_anim_4)};
	}
	
	private void initViews(){
		mListView=(ListView) findViewById(R.id.chat_list);
		mListView.setAdapter(adapter);
		
		mEdit=(EditText) findViewById(R.id.chat_bottom_edit);
		mVoiceOrKey=(CheckBox) findViewById(R.id.chat_bottom_keyorvoice);
		mVoice=(Button) findViewById(R.id.chat_bottom_voice);
		bottom_send=(ImageView) findViewById(R.id.chat_msg_send);
		mVoiceAnim=(ImageView) findViewById(R.id.chat_voice_anim);
		//监听器
		MyListener listener=new MyListener();
		bottom_send.setOnClickListener(listener);
		findViewById(R.id.chat_title_back).setOnClickListener(listener);
		findViewById(R.id.chat_bottom_photo).setOnClickListener(listener);
		
		mVoice.setOnTouchListener(new PressToSpeakListener());
		// Checked shows the hold-to-talk button and hides the text box; unchecked does the
		// reverse.
		mVoiceOrKey.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){//语音
					mEdit.setVisibility(View.GONE);
					mVoice.setVisibility(View.VISIBLE);
				}else{//键盘
					mVoice.setVisibility(View.GONE);
					mEdit.setVisibility(View.VISIBLE);
				}
			}
		});
		// Registration here is paired with unregisterReceiver in onDestroy.
		initReceiver();
	}
	
	private void requestDoctor(String doctorId,String deptName,int deptid,int id){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("deptid", deptid);
		params.put("deptName", deptName);
		params.put("userId", id);
		params.put("doctorHuanxinId", toChatUsername);
		params.put("doctorId", doctorId);
		Http.post(this, "2024", params, new MyHttpResponseHandler(this,"2024") {
			@Override
			public void onSuccessOk(JSONObject response) throws JSONException {
				// The base handler runs first; the input bar is then revealed only on a successful
				// response.
				super.onSuccessOk(response);
				mBottonInput.setVisibility(View.VISIBLE);
			}
		});
	}
	
	/**
	 * 注册消息接收器
	 */
	private void initReceiver(){
		msgReceiver = new NewMessageBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance()
				.getNewMessageBroadcastAction());
		// Priority orders this receiver against other receivers for the same new-message action.
		intentFilter.setPriority(3);
		registerReceiver(msgReceiver, intentFilter);
		//标记app初始化
		EMChat.getInstance().setAppInited();
	}

	/**按住说话监听器**/
	private class PressToSpeakListener implements View.OnTouchListener{
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
				// On press, the code holds the screen awake, stops any voice playback and starts
				// recording. If any step throws, it releases the wake lock, discards the partial
				// recording and hides the animation.
				case MotionEvent.ACTION_DOWN:
					try {
						wakeLock.acquire();
						if(VoicePlayClickListener.isPlaying)
							VoicePlayClickListener.currentPlayListener.stopPlayVoice();
						voiceRecorder.startRecording(null, toChatUsername, getApplicationContext());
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
						Toast.makeText(ChatActivity.this, "录音失败，请再试一次", Toast.LENGTH_SHORT).show();
					}
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				// On release, the code stops recording and branches on the returned length. A
				// positive value sends the file only if it exists, the special code gets its own
				// toast, and every other value counts as too short.
				case MotionEvent.ACTION_UP:
					mVoiceAnim.setVisibility(View.INVISIBLE);
					if (wakeLock.isHeld())
						wakeLock.release();
					try {
						// stop recording
						int length=voiceRecorder.stopRecoding();
						if (length > 0) {
							File file=new File(voiceRecorder.getVoiceFilePath());
							if (file.exists()){
								sendVoice(file,length);
							}else{
								Toast.makeText(getApplicationContext(), "录音失败，找不到录音文件", Toast.LENGTH_SHORT).show();
							}
						} else if(length == -1011){//录音权限被禁止
							Toast.makeText(getApplicationContext(), "录音权限被禁止，请先开启", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getApplicationContext(), "您说的太短啦", Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						Util.printStackTrace(e);
					}
					break;
				// Other actions, such as a cancelled gesture, discard the recording without
				// sending.
				default:
					mVoiceAnim.setVisibility(View.INVISIBLE);
					if (voiceRecorder != null)
						voiceRecorder.discardRecording();
					break;
			}
			// Returning false leaves the event unconsumed, so the button's own touch handling
			// still runs.
			return false;
		}
	}
	
	private PowerManager.WakeLock wakeLock;
	private VoiceRecorder voiceRecorder;
	/**
	 * Created as a field initializer on the main thread, so frame updates from the recorder are
	 * applied to the view on that thread.
	 */
	@SuppressLint("HandlerLeak") private Handler micImageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mVoiceAnim.setImageDrawable(micImages[msg.what]);
		}
	};
	private Drawable[] micImages;
	
	/**
	 * 发送语音
	 * @param file
	 * @param length
	 */
	private void sendVoice(File file,int length) {
		// A new message is built for each recording and stored in the field the reused dialog
		// reads.
		voiceMessage = EMMessage.createSendMessage(EMMessage.Type.VOICE);
	    voiceMessage.setReceipt(toChatUsername);
		VoiceMessageBody body = new VoiceMessageBody(file, length);
		voiceMessage.addBody(body);
		if(dialogVoiceConfirm==null){
			dialogVoiceConfirm=new DialogChatConfirm(this, new DialogChatConfirm.onConfirmClick() {
				@Override
				public void onClick() {
					sendMessage(voiceMessage);
				}
			}, voiceMessage);
		}else{
			dialogVoiceConfirm.setVoice(voiceMessage);
		}
		dialogVoiceConfirm.show();
	}
	
	/**
	 * 发送消息
	 * @param message
	 */
	private void sendMessage(EMMessage message) {
		// The record is appended and shown before the network send, so it appears immediately.
		// onSuccess only refreshes it, and onError just logs, leaving the record in the list.
		app.chatMessages.get(toChatUsername).add(new ChatRecords(message));
		adapter.refresh(app.chatMessages.get(toChatUsername));
		// Scrolls to the last row so the new message is visible.
		mListView.setSelection(mListView.getCount()-1);
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
				Util.e("聊天消息发送成功onSuccess");
				adapter.refresh(app.chatMessages.get(toChatUsername));
			}
			@Override
			public void onProgress(int arg0, String arg1) {
				
			}
			@Override
			public void onError(int arg0, String arg1) {
				Util.e("聊天消息发送失败onError：arg0："+arg0+", arg1："+arg1);
			}
		});
	}
	
	/**
	 * 发送图片
	 */
	private void pickPhoto() {
		DialogPhotoConfirm dialog = new DialogPhotoConfirm(this).setOnConfirm(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Index 0 opens the gallery and index 1 opens the camera; any other value closes
				// nothing and starts nothing.
				switch (which) {
				case 0://本地相册
					dialog.dismiss();
					Intent intent = null;
					// Below KitKat a generic image GET_CONTENT intent is used; newer versions pick
					// straight from the external media store.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
						intent = new Intent(Intent.ACTION_GET_CONTENT);
						intent.setType("image/*");
					} else {
						intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					}
					startActivityForResult(intent, REQUEST_PICTURE);
					break;
				case 1://拍照
					dialog.dismiss();
					Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// File name is the cache prefix plus the current millis, so a capture at
					// millis 1234 writes to environmentPath + "1234.png".
					cameraPath = environmentPath+System.currentTimeMillis()+".png";
					i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraPath)));
					startActivityForResult(i, REQUEST_PHOTO);
					break;
				}
			}
		});
		dialog.show();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen releases the wake lock, stops playback and discards an unfinished
		// recording, so none of them keeps running in the background.
		if (wakeLock.isHeld())
			wakeLock.release();
		if (VoicePlayClickListener.isPlaying && VoicePlayClickListener.currentPlayListener != null) {
			// 停止语音播放
			VoicePlayClickListener.currentPlayListener.stopPlayVoice();
		}
		try {
			if (voiceRecorder.isRecording()) {
				// 停止录音
				voiceRecorder.discardRecording();
				mVoiceAnim.setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {
			Util.printStackTrace(e);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked here. A cancelled capture still reaches showSelectPic, where
		// decodeFile returns null for a missing file and no dialog appears.
		if(requestCode==REQUEST_PHOTO){//照相处理
			sendPath=cameraPath;
			showSelectPic();
		}else if(requestCode==REQUEST_PICTURE && data!=null){//本地图片处理
			Uri uri=data.getData();
			if(uri!=null){
				//尝试从多媒体获得图片路径
				Cursor cursor = getContentResolver().query(uri, null, null, null, null);
				if(cursor!=null){
					String picturePath = null;
					if(cursor.moveToFirst()){
						int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
						if(columnIndex>=0)
							picturePath = cursor.getString(columnIndex);
					}
					cursor.close(); 
					if(!TextUtils.isEmpty(picturePath)){
						sendPath=picturePath;
						showSelectPic();
					}
				}else{
					// With no cursor from the resolver, the uri's path itself is tried as a file
					// path.
					File file=new File(uri.getPath());
					if(file.exists()){
						sendPath=file.getAbsolutePath();
						showSelectPic();
					}
				}
			}
		}
	}
	
	/**
	 * 显示发送图片对话框
	 */
	private void showSelectPic(){
		if(!TextUtils.isEmpty(sendPath)){
			Util.e("图片地址："+sendPath);
			// The full-size bitmap is decoded for the preview; a file that cannot be decoded gives
			// null and the method does nothing further.
			Bitmap bitmap=BitmapFactory.decodeFile(sendPath);
			if(bitmap!=null){
				if(dialogPicConfirm==null){
					// The path is read from sendPath when the user confirms, not when the dialog
					// is built.
					dialogPicConfirm=new DialogChatConfirm(this, new DialogChatConfirm.onConfirmClick() {
						@Override
						public void onClick() {
							Util.e("发送图片地址："+sendPath);
							EMMessage message = EMMessage.createSendMessage(EMMessage.Type.IMAGE);
							message.setReceipt(toChatUsername);
							//设置消息body
							ImageMessageBody body = new ImageMessageBody(new File(sendPath));
							message.addBody(body);
							sendMessage(message);
						}
					}, bitmap);
				}else{
					dialogPicConfirm.setBitmap(bitmap);
				}
				dialogPicConfirm.show();
			}
		}else{
			Toast.makeText( this , "图片不存在", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Matches the registration in initReceiver; the receiver stays active until the activity
		// is destroyed.
		unregisterReceiver(msgReceiver);
		super.onDestroy();
	}
	
	/**新消息广播**/
	private class NewMessageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 消息id
			String msgId = intent.getStringExtra("msgid");
			String msgFrom=intent.getStringExtra("from");
			int msgType=intent.getIntExtra("type", 0);
			String text="收到新消息！ id:"+msgId+" from:"+msgFrom+" type:"+msgType;
			Util.e(text);
			// Only messages from the current peer trigger a redraw. The receiver re-reads the
			// shared list instead of adding the message itself.
			if(msgFrom.equals(toChatUsername)){
				adapter.refresh(app.chatMessages.get(toChatUsername));
				mListView.setSelection(mListView.getCount()-1);
			}
		}
	}
	
	/**监听器**/
	private class MyListener implements View.OnClickListener{//normal click listener
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.chat_title_back://退出聊天界面
				finish();
				break;
			case R.id.chat_bottom_photo://图片按钮
				// Without a peer id the photo button does nothing.
				if(!TextUtils.isEmpty(toChatUsername)){
					pickPhoto();
				}
				break;
			case R.id.chat_msg_send://发送文字消息按钮
				String msg=mEdit.getText().toString();
				// Whitespace-only text is rejected, but accepted text is sent untrimmed. The box
				// is cleared before sendMessage runs.
				if(!TextUtils.isEmpty(msg.trim()) && !TextUtils.isEmpty(toChatUsername)){
					Util.e("发送文本消息");
					EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
					TextMessageBody txtBody=new TextMessageBody(msg);
					message.addBody(txtBody);
					message.setReceipt(toChatUsername);
					mEdit.setText("");
					sendMessage(message);
				}
				break;
			default:
				break;
			}
		}
	}//end of class listener

}
