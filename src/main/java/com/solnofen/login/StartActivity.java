/*
 * Shows a swipeable guide before login, with page dots and captions for each page, plus links to
 * log in, to register, and one labelled login_suibian. openGuide sets up the scroll layout so that
 * a page change moves the highlighted dot (setcurrentPoint) and rewrites the captions
 * (textStatus). mHandler drives the same two calls on a four-second auto-advance while the
 * activity is resumed. currentItem is the shared record of the page shown. The screen closes
 * through the "login_finish" broadcast: login_suibian and the back key both send it, and the
 * activity's own receiver answers it by finishing.
 */
package com.solnofen.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.solnofen.R;
import com.solnofen.view.MyScrollLayout;

public class StartActivity extends Activity{
	
	private Button login_btn;
	
	private TextView login_title;
	private TextView login_message1;
	private TextView login_message2;
	private TextView login_suibian;
	private TextView login_liji;
	
	private LinearLayout pointLLayout;// 状态图片的存放器
	private MyScrollLayout mScrollLayout;
	/**
	 * One dot per child of pointLLayout. A disabled dot marks the current page, and every other
	 * dot stays enabled.
	 */
	private ImageView[] imgs;
	private int count;
	private int currentItem;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so the two calls must stay paired.
	 */
	private LoginReceiver receiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_start);
		openGuide();
		initLogin();
		receiver = new LoginReceiver();
		// The filter matches only the "login_finish" action, which this activity also sends
		// itself.
		registerReceiver(receiver, new IntentFilter("login_finish"));
	}
	
	private void initLogin(){
		login_btn = (Button) findViewById(R.id.login_btn);
		login_title = (TextView) findViewById(R.id.login_title);
		login_message1 = (TextView) findViewById(R.id.login_message1);
		login_message2 = (TextView) findViewById(R.id.login_message2);
		login_suibian = (TextView) findViewById(R.id.login_suibian);
		login_liji = (TextView) findViewById(R.id.login_liji);
		
		login_btn.setOnClickListener(new MyListener());
		login_suibian.setOnClickListener(new MyListener());
		login_liji.setOnClickListener(new MyListener());
	}
	
	private class MyListener implements View.OnClickListener {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.login_btn:
						Intent intent = new Intent(StartActivity.this, LoginActivity.class);
						StartActivity.this.startActivity(intent);
						break;
					case R.id.login_suibian:	
						// Does not finish directly. The broadcast reaches LoginReceiver, which
						// then calls finish.
						sendBroadcast(new Intent("login_finish"));
						break;
					case R.id.login_liji:
						Intent intent3 = new Intent(StartActivity.this, RegisterActivity.class);
						StartActivity.this.startActivity(intent3);
						break;
				}
			}
		};
		
		/**
		 * Positions 0 to 2 show the title, set both messages to size 14 and load that page's
		 * strings. Position 3 hides the title and enlarges the messages to 16. Any other position
		 * leaves the captions unchanged.
		 */
		private void textStatus(int position){
			if(position == 0){
				
				login_title.setVisibility(View.VISIBLE);
				login_message1.setTextSize(14);
				login_message2.setTextSize(14);
				
				login_title.setText(getResources().getString(R.string.login_title1));
				login_message1.setText(getResources().getString(R.string.login_message1_1));
				login_message2.setText(getResources().getString(R.string.login_message2_1));
			}else if(position == 1){
				login_title.setVisibility(View.VISIBLE);
				login_message1.setTextSize(14);
				login_message2.setTextSize(14);
				
				login_title.setText(getResources().getString(R.string.login_title2));
				login_message1.setText(getResources().getString(R.string.login_message1_2));
				login_message2.setText(getResources().getString(R.string.login_message2_2));
				
			}else if(position == 2){
				login_title.setVisibility(View.VISIBLE);
				login_message1.setTextSize(14);
				login_message2.setTextSize(14);
				login_title.setText(getResources().getString(R.string.login_title3));
				login_message1.setText(getResources().getString(R.string.login_message1_3));
				login_message2.setText(getResources().getString(R.string.login_message2_3));
			}else if(position == 3){
				login_title.setVisibility(View.GONE);
				login_message1.setTextSize(16);
				login_message2.setTextSize(16);
				
				login_message1.setText(getResources().getString(R.string.login_message1_4));
				login_message2.setText(getResources().getString(R.string.login_message2_4));
			}
		}
	
	/**
	 * 打开引导
	 */
	private void openGuide() {

		mScrollLayout = (MyScrollLayout) findViewById(R.id.ScrollLayout);
		mScrollLayout.setVisibility(View.VISIBLE);

		pointLLayout = (LinearLayout) findViewById(R.id.llayout);
		pointLLayout.setVisibility(View.VISIBLE);
		// Needs at least one dot child, because imgs[0] is disabled right after the loop.
		count = pointLLayout.getChildCount();
		// 设置参数
		imgs = new ImageView[count];
		for (int i = 0; i < count; i++) {
			imgs[i] = (ImageView) pointLLayout.getChildAt(i);
			imgs[i].setEnabled(true);
			// 设置tag是为了选中当前的point
			imgs[i].setTag(i);
		}
		currentItem = 0;
		imgs[currentItem].setEnabled(false);

		mScrollLayout
				.SetOnViewChangeListener(new MyScrollLayout.OnViewChangeListener() {

					@Override
					public void OnViewChange(int viewIndex) {
						// Swipes reported by the scroll layout update the dot and captions the
						// same way the auto-advance does.
						setcurrentPoint(viewIndex);
						textStatus(viewIndex);
					}
				});
	}
	
	/**
	 * 当前页状态
	 * 
	 * @param position
	 */
	private void setcurrentPoint(int position) {
		// Ignores indices outside the dot range and repeats of the current page. For example, with
		// currentItem 1, a call with position 1 changes nothing.
		if (position < 0 || position > count - 1 || currentItem == position) {
			return;
		}
		imgs[currentItem].setEnabled(true);
		imgs[position].setEnabled(false);
		currentItem = position;
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				int totalcount = mScrollLayout.getChildCount();
				int cItem = currentItem;
				// Wraps around after the last child of the scroll layout. With 4 children and
				// currentItem 3, the next page is 0.
				cItem = cItem + 1 == totalcount ? 0 : cItem + 1;
				mScrollLayout.snapToScreen(cItem);
				setcurrentPoint(cItem);
				textStatus(cItem);
				// Re-posts itself, so the cycle keeps running until removeMessages(1) is called.
				sendEmptyMessageDelayed(1, 4000);
				break;
			}
		};
	};
	
	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
		// Starting the chain here and removing it in onPause keeps exactly one chain. Without the
		// removal, every resume would add another four-second loop.
		mHandler.sendEmptyMessageDelayed(1, 4000);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		mHandler.removeMessages(1);
	}
	
	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
		mHandler.removeMessages(1);
	}
	
	@Override
	public void onBackPressed() {
		// Skips super. The broadcast makes the receiver call finish instead.
		sendBroadcast(new Intent("login_finish"));
	}
	
	private class LoginReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if("login_finish".equals(intent.getAction())){
				finish();
			}
		}
	}
}
