/*
 * Lists the comments for one news item in a paged, pull-to-refresh list and lets a logged-in user
 * post a new comment. The news id comes from the "newid" extra, and the default of -100 stops any
 * loading. getData asks for 10 comments starting at offset page*10. Refresh resets page to 0 and
 * load-more increments it, and the response handler rolls that increment back when no success
 * arrived. postComment sends the text, shows the experience feedback, then reloads from page 0.
 * Both requests reuse the params map and clear it first, so keys from one request don't leak into
 * the other.
 */
package com.solnofen.information;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.solnofen.BaseActivity;
import com.solnofen.R;
import com.solnofen.entity.Comment;
import com.solnofen.login.LoginActivity;
import com.solnofen.util.HttpInterface;
import com.solnofen.util.HttpResponseHandler;
import com.solnofen.util.Util;
import com.solnofen.view.ToastIntegral;
import com.solnofen.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends BaseActivity{

	private EditText mComment;
	private TextView mCommit;
	private Button mBack;
	private XListView mListView;
	private CommentAdapter mAdapter;
	/**
	 * This is a zero-based page index; the request offset is page*10, so page 2 starts at comment
	 * 20.
	 */
	private int page=0;
	private ArrayList<Comment> list;
	private Map<String, Object> params;
	private int newid;
	private ToastIntegral integral;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_write_comment);
		
		initViews();
		initData();
	}

	private void initViews() {
		
		mListView = (XListView) findViewById(R.id.comment_list);
		mCommit = (TextView) findViewById(R.id.comment_commit);
		mComment = (EditText) findViewById(R.id.comment_edit);
		mBack = (Button) findViewById(R.id.comment_back);
		
		mCommit.setOnClickListener(new MyListener());
		mBack.setOnClickListener(new MyListener());
		mListView.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				page=0;
				getData();
			}
			
			@Override
			public void onLoadMore() {
				page++;
				getData();
			}
		});
	}

	private void initData() {
		integral = new ToastIntegral(this);
		params = new HashMap<String, Object>();
		list = new ArrayList<Comment>();
		mAdapter = new CommentAdapter(this, list);
		mListView.setAdapter(mAdapter);
		
		// -100 is the default returned when the extra is absent and serves as the "no id" marker.
		newid = getIntent().getIntExtra("newid",-100);
		if(newid == -100){
			toast("获取数据失败");
		
		}else{
			getData();
		}
	}
	
	private void getData(){
		params.clear();
		params.put("newsid", newid);
		params.put("userid", app.mUser.userid);
		params.put("firstResult", page*10);
		params.put("maxResults", 10);
		HttpInterface.post(this, HttpInterface.RequestMethod.newsQuery_findNewsComments, params, new HttpResponseHandler(this, HttpInterface.RequestMethod.newsQuery_findNewsComments.toString()) {
			// This flag is set only at the end of onSuccessOk, so onResult can tell whether this
			// load failed.
			private boolean loaded = false;
			@Override
			public void onSuccessOk(JSONObject response) throws JSONException {
				super.onSuccessOk(response);
				List<Comment> coms = JSON.parseArray(response.getString("value"), Comment.class);
				// Page 0 replaces the whole list, while later pages append to it.
				if(page==0){
					list.clear();
				}
				if(coms != null){
					list.addAll(coms);
				}
				// A full page of 10 suggests there may be more, so load-more stays enabled; 7
				// results or a null list turn it off.
				if(coms != null && coms.size() >=10){
					mListView.setPullLoadEnable(true);
				}else{
					mListView.setPullLoadEnable(false);
				}
				mAdapter.refresh(list);
				loaded = true;
			}

			@Override
			public void onResult() {
				super.onResult();
				// This undoes the page++ from onLoadMore after a failed load, so the next
				// load-more retries the same offset; for example, a failed page 2 goes back to 1.
				if(!loaded && page>0)
					page--;
				mListView.stopRefresh();
				mListView.stopLoadMore();
				mListView.setRefreshTime(Util.millisecond2String(System.currentTimeMillis()));			}
		});
	}
	

	public void postComment(String content){
		showPro();
		params.clear();
		// The newsid key is sent here as a string, while getData sends it as an int.
		params.put("newsid", String.valueOf(newid));
		params.put("userid", app.mUser.userid);
		params.put("content", content);
		HttpInterface.post(this, HttpInterface.RequestMethod.newsOperate_addNewsComment, params, new HttpResponseHandler(this, HttpInterface.RequestMethod.newsOperate_addNewsComment.toString(), "操作失败") {
			@Override
			public void onSuccessOk(JSONObject response) throws JSONException {
				super.onSuccessOk(response);
				// When actualAddedExp is 0, showIntegral gets a fixed label and flag 1; otherwise
				// it gets the amount as text and flag 0.
				int actualAddedExp = response.getJSONObject("value").getInt("actualAddedExp");
				if(0 == actualAddedExp){
					integral.showIntegral("评论资讯", 1);
				}else{
					integral.showIntegral(String.valueOf(actualAddedExp), 0);
				}
				// Reloading from the first page makes the new comment appear, and the edit box is
				// emptied afterwards.
				page=0;
				getData();
				mComment.setText("");
			}
			
			@Override
			public void onResult() {
				super.onResult();
				// This closes the progress indicator opened by showPro at the start of
				// postComment.
				hintPro();
			}
		});
	};
	
	private class MyListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.comment_back:
				finish();
				break;
			case R.id.comment_commit:
				// An empty token opens LoginActivity, and the break skips posting.
				if(TextUtils.isEmpty(app.mUser.token)){
					startActivity(new Intent(CommentActivity.this,LoginActivity.class));
					toast("登录后才可以继续哦");
					break;
				}
				String comment = mComment.getText().toString();
				// TextUtils.isEmpty checks only length, so text made only of spaces is still
				// posted.
				if(TextUtils.isEmpty(comment)){
					toast("要先填写评论哦");
				}else{
					postComment(comment);
				}
				break;
			}
		}
		
	}

}
