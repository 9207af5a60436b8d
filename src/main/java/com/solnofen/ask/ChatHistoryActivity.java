/*
 * Shows the stored record of a conversation with a doctor in the same MyChatAdapter used by the
 * live chat, looked up by the doctorId extra. The intent also supplies a title, an optional notice
 * and a score, and the evaluate button appears only when no score was passed.
 */
package com.solnofen.ask;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.solnofen.BaseActivity;
import com.solnofen.R;

/**聊天记录页面**/
public class ChatHistoryActivity extends BaseActivity {
	
	private ListView mListView;					//聊天列表
	private View mEvaluate;						//评价按钮
	private MyChatAdapter adapter;
	private ImageLoader imageLoader;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_history);
		//先找到视图，initData中会用到
		initViews();
		// initData uses mEvaluate and mListView, so initViews must run before it.
		initData();
	}
	private void initData() {
		imageLoader=ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));//图片工具初始化
		
		Intent intent=getIntent();
		if(intent!=null){
			String doctorId=intent.getStringExtra("doctorId");
			String doctorName=intent.getStringExtra("name");
			String info=intent.getStringExtra("info");
			// A missing score defaults to -1, and that value alone reveals the evaluate button.
			int score=intent.getIntExtra("score",-1);
			if(!TextUtils.isEmpty(info)){
				TextView mInfo=(TextView) findViewById(R.id.chat_history_alert);
				mInfo.setText(info);
				mInfo.setVisibility(View.VISIBLE);
			}
			TextView mName=(TextView) findViewById(R.id.chat_history_name);
			if(!TextUtils.isEmpty(doctorName)){
				mName.setText(doctorName);
			}else{
				// Falls back to a fixed title when no name is given.
				mName.setText("医生");
			}
			if(score==-1){
				mEvaluate.setVisibility(View.VISIBLE);
			}
			// app is not declared in this class, so it comes from BaseActivity. The adapter is
			// only built when an intent exists; otherwise the list has no adapter.
			adapter=new MyChatAdapter(this,app.chatMessages.get(doctorId),null,app.mUser.snapshot,imageLoader);
			mListView.setAdapter(adapter);
		}
	}
	private void initViews() {
		mEvaluate=findViewById(R.id.chat_history_evaluate);
		mListView=(ListView) findViewById(R.id.chat_list);
		
		MyListener listener=new MyListener();
		mEvaluate.setOnClickListener(listener);
		findViewById(R.id.chat_history_back).setOnClickListener(listener);
	}
	/**监听器**/
	private class MyListener implements View.OnClickListener{//normal click listener
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.chat_history_back://退出聊天界面
				finish();
				break;
			default:
				break;
			}
		}
	}//end of class listener
	
}
