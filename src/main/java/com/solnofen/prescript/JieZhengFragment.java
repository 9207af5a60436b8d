/*
 * Shows the detail page of one prescription item inside FangDetailsActivity, reading
 * categoryItemId and rootCategory from that host activity. When rootCategory is 2 it fetches the
 * 228 detail, which fills jie and the three header tabs; otherwise it fetches 229, which only sets
 * the description text. The 使用心得 tab loads comments through getComment, 16 per page, and the page
 * field is shared by the pull-to-refresh listeners, the tab handler and the post flow. postComment
 * sends 813 and then reloads the list from page 0.
 */
package com.solnofen.prescript;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.solnofen.MyApplication;
import com.solnofen.R;
import com.solnofen.entity.Comment;
import com.solnofen.entity.FangJieZheng;
import com.solnofen.information.CommentAdapter;
import com.solnofen.login.LoginActivity;
import com.solnofen.util.Http;
import com.solnofen.util.MyHttpResponseHandler;
import com.solnofen.util.Util;
import com.solnofen.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用药及针灸正骨图文详情 Fragment
 */
public class JieZhengFragment extends Fragment {
	/**
	 * Cast in onActivityCreated, so this fragment only works when hosted by FangDetailsActivity;
	 * any other host throws ClassCastException there.
	 */
	private FangDetailsActivity activity;
	private PullToRefreshView refreshView; //下拉
	private LinearLayout mBottomLayout;
	private TextView mBottomText;
	private TextView mJieShao;
	private TextView mShiYong;
	private TextView mZhuanJia;
	private TextView mGouMai;
	private EditText mComment;
	private LinearLayout mCommentLayout;
	private ListView mCommentList;
	private ProgressBar mLoading;
	/**
	 * The adapter is bound to this list at creation; the other two tabs swap in the always-empty
	 * listEmpty to blank the rows without losing loaded comments.
	 */
	private ArrayList<Comment> list;//显示心得时使用
	private ArrayList<Comment> listEmpty;//显示医生点评和购买须知切换时使用
	/**
	 * Zero-based comment page; getComment sends firstResult = page * 16, e.g. page 2 asks from
	 * offset 32.
	 */
	private int page = 0;
	private CommentAdapter mAdapter;
	/**
	 * Starts as an empty entity so tab clicks and comment calls can read it before 228 answers;
	 * getJie replaces it with the parsed server entity.
	 */
	private FangJieZheng jie;
	private ImageLoader imageLoader;//Universal Image Loader 核心类

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only the root is inflated here; child views are looked up in onActivityCreated, where
		// getView() already returns this root.
		return inflater.inflate(R.layout.fragment_jie_zheng_details, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		jie = new FangJieZheng();
		activity = (FangDetailsActivity) getActivity();
		
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(activity));//为核心类设置默认参数配置
		View headview = LayoutInflater.from(getActivity()).inflate(
				R.layout.fang_headview_pink, null);// 设置单体方剂的头部
		// This progress bar belongs to the host activity's layout, not the fragment's, so hiding
		// it here affects the whole screen.
		mLoading = (ProgressBar)activity.findViewById(R.id.fang_pro_loading);//页面加载控件

		mBottomLayout = (LinearLayout)headview.findViewById(R.id.bottom_layout);
		mJieShao = (TextView) headview.findViewById(R.id.fang_xiangqing);
		mBottomText=(TextView)headview.findViewById(R.id.bottom_text);
		mShiYong = (TextView) headview.findViewById(R.id.shiyong_xinde);
		mZhuanJia = (TextView) headview.findViewById(R.id.zhuanjia_dianping);
		mZhuanJia.setSelected(true);//默认选中专家点评
		mGouMai = (TextView) headview.findViewById(R.id.goumai_xuzhi);
		
		mComment = (EditText) getView().findViewById(R.id.fang_comment_edit);//输入评论框
		mCommentLayout = (LinearLayout) getView().findViewById(R.id.fang_comment_layout);//评论控件
		mCommentList = (ListView) getView().findViewById(R.id.fang_list_view);
		refreshView = (PullToRefreshView) getView().findViewById(R.id.fang_refresh_view);

		// Header is added before setAdapter, which older ListView versions require.
		mCommentList.addHeaderView(headview);
		list = new ArrayList<Comment>();
		listEmpty = new ArrayList<Comment>();
		mAdapter = new CommentAdapter(activity, list);
		mCommentList.setAdapter(mAdapter);
		
		//设置Listener
		MyListener listener=new MyListener();
		mZhuanJia.setOnClickListener(listener);
		mShiYong.setOnClickListener(listener);
		mGouMai.setOnClickListener(listener);
		
		//点击“发布”
		getView().findViewById(R.id.fang_comment_commit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 获取输入的评论文字，判断是否为空？
				String token = ((MyApplication)activity.getApplicationContext()).mUser.token;
				if(TextUtils.isEmpty(token)){//没有登录
					startActivity(new Intent(activity, LoginActivity.class));
					Toast.makeText(activity, "登录后才可以继续哦", Toast.LENGTH_SHORT).show();
				}else{
					String content = mComment.getText().toString().trim();
					// Content was trimmed, so input of only spaces is rejected here too.
					if ("".equals(content)) {
						Toast.makeText(activity, "要先填写评论哦", Toast.LENGTH_SHORT).show();
					} else {
						postComment(content);
					}
				}
			}
		});
		
		refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// Resetting to page 0 makes getComment clear the list before adding results.
				page = 0;
				getComment();
			}
		});
		refreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// Advanced before the request; getComment's failure handler steps it back so the
				// next pull retries the same page.
				page++;
				getComment();
			}
		});

		//传过来的参数 rootCategory==2是用药 否则是针灸正骨
		if(activity.rootCategory==2){
			mBottomLayout.setVisibility(View.VISIBLE);
			getJie();
		}else{
			getZheng();
		}
	}

	//获取针灸正骨图文详情
	private void getZheng(){
		mLoading.setVisibility(View.VISIBLE);
		Map<String, Object> params = new HashMap<String, Object>();
		// Both detail requests send the host's categoryItemId as a string.
		params.put("categoryItemId", String.valueOf(activity.categoryItemId));
		Http.post(activity, "229", params, new JsonHttpResponseHandler("utf-8"){
			@Override
			public void onSuccess(int statusCode, Header[] headers,	JSONObject jsonObject) {
				super.onSuccess(statusCode, headers, jsonObject);
				Util.e("229：" + jsonObject.toString());
				mLoading.setVisibility(View.GONE);
				try {
					int errorcode=jsonObject.getInt("errorcode");
					if(errorcode==0){
						String entity=jsonObject.getString("entity");
						// A JSON null entity gives the string "null", which passes this check;
						// getJSONObject below then throws and the catch leaves the text unchanged.
						if(TextUtils.isEmpty(entity)){//没有详情
							return;
						}
						String content=jsonObject.getJSONObject("entity").getString("content");
						// Covers content that is missing or serialized as the literal "null",
						// showing 暂无 instead.
						if(TextUtils.isEmpty(content)||"null".equals(content)){//string是json null是Java null
							mJieShao.setText("暂无");
						}else{
							mJieShao.setText(content);
						}
					}
				} catch (JSONException e) {
					Util.printStackTrace(e);
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Util.e("229：onFailure");
				mLoading.setVisibility(View.GONE);
			}
		});
	}
	
	//获取用药图文详情
	private void getJie() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("categoryItemId", String.valueOf(activity.categoryItemId));
		Http.post(activity, "228",params, new JsonHttpResponseHandler("utf-8"){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
				super.onSuccess(statusCode, headers, jsonObject);
				Util.e("228：" + jsonObject.toString());
				mLoading.setVisibility(View.GONE);
				try {
					int errorcode = jsonObject.getInt("errorcode");
					if (errorcode==0){
						String entity=jsonObject.getString("entity");
						if(TextUtils.isEmpty(entity)||"null".equals(entity)){
							return;
						}
						// fastjson maps the entity onto FangJieZheng; its id becomes the
						// introPageId for later comment reads and posts.
						jie=JSON.parseObject(entity,FangJieZheng.class);
						//判断jie是否有值
						if(jie!=null){
							mJieShao.setText(jie.getContent());
							mBottomText.setText(jie.getExpertComment());
							mBottomText.setVisibility(View.VISIBLE);
							// The server reply count is shown in the tab label, e.g. 使用心得(3).
							mShiYong.setText("使用心得("+jie.getReplyCount()+")");//返回评论数
						}
					}
				} catch (JSONException e) {
					Util.printStackTrace(e);
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Util.e("228：onFailure");
				mLoading.setVisibility(View.GONE);
			}
		});
	}

	//获取评论列表
	public void getComment() {
		Map<String, Object> params = new HashMap<String, Object>();
		// With no entity the request goes out without introPageId.
		if (jie!= null) {
			params.put("introPageId", String.valueOf(jie.id));
		}
		params.put("firstResult", String.valueOf(page * 16));
		params.put("maxResults", "16");
		Http.post(activity, "235", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Bytes are decoded with the platform default charset, unlike the UTF-8 handlers
				// used for 228 and 229.
				String body = new String(responseBody);
				Util.e("获取评论列表："+body);
				try {
					JSONObject jsonObject = new JSONObject(body);
					if(jsonObject.getInt("errorcode") == 0) {
						String records = jsonObject.getString("entity");
						// An empty, "null" or "[]" entity leaves the current rows untouched, even
						// on page 0, and page is not rolled back.
						if(records != null && !records.equals("") && !records.equals("null") && !records.equals("[]")){
							List<Comment> coms = JSON.parseArray(records,Comment.class);
							// Page 0 replaces the rows; later pages append, e.g. page 1 adds rows
							// 16 to 31 after the first 16.
							if (page == 0) {
								list.clear();
							}
							list.addAll(coms);
							mAdapter.refresh(list);
						}
					}
				} catch (JSONException  e) {
					Util.printStackTrace(e);
				}
				// Both header and footer indicators are completed, since either pull may have
				// started this request.
				refreshView.onFooterRefreshComplete();
				refreshView.onHeaderRefreshComplete(Util.millisecond2String(System.currentTimeMillis(), "HH:mm"));
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Util.e("234返回失败onFailure");
				// Undoes the footer increment so the failed page is requested again next time.
				if (page > 0) {
					page--;
				}
				refreshView.onFooterRefreshComplete();
				refreshView.onHeaderRefreshComplete(Util.millisecond2String(System.currentTimeMillis(), "HH:mm"));
			}
		});
	}

	//提交评论
	public void postComment(String content) {
		// Hidden again in onResult of the 813 handler.
		mLoading.setVisibility(View.VISIBLE);
		Map<String, Object> params = new HashMap<String, Object>();
		if (jie != null) {
			params.put("introPageId", String.valueOf(jie.id));
		}
		params.put("content", content);
		Http.post(activity, "813", params, new MyHttpResponseHandler(activity, "813", "操作失败") {
			@Override
			public void onSuccessOk(JSONObject response) throws JSONException {
				super.onSuccessOk(response);
				Toast.makeText(activity, "发布成功", Toast.LENGTH_SHORT).show();
				// Reloading from page 0 puts the new comment into a fresh first page.
				page = 0;
				getComment();
				if(jie!=null){
					// replyCount is held as a string, so it is parsed, incremented and stored
					// back, e.g. "3" becomes "4"; a null or non-numeric value makes
					// Integer.parseInt throw NumberFormatException.
					jie.setReplyCount(String.valueOf(Integer.parseInt(jie.getReplyCount())+1));
					mShiYong.setText("使用心得("+jie.getReplyCount()+")");
				}
				mComment.setText("");
			}
			@Override
			public void onResult() {
				super.onResult();
				mLoading.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * Handles the three header tabs: the clicked tab is selected, the other two are deselected,
	 * and the bottom text, comment input and pull lock are switched to match.
	 */
	private class MyListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			v.setSelected(true);
			switch (v.getId()) {
			//专家点评
			case R.id.zhuanjia_dianping:
				mShiYong.setSelected(false);
				mGouMai.setSelected(false);
				// Reads the current jie, so before 228 answers this shows the empty placeholder
				// entity's value.
				mBottomText.setText(jie.getExpertComment());
				mBottomText.setVisibility(View.VISIBLE);
				mCommentLayout.setVisibility(View.GONE);
				mAdapter.refresh(listEmpty);
				refreshView.setLock(true);//禁用PullToRefreshView
				break;
			//使用心得
			case R.id.shiyong_xinde:
				mZhuanJia.setSelected(false);
				mGouMai.setSelected(false);
				mBottomText.setVisibility(View.GONE);
				mCommentLayout.setVisibility(View.VISIBLE);
				refreshView.setLock(false);
				// Each switch to this tab reloads the comments from the first page.
				page = 0;
				getComment();
				break;
			//购买须知
			case R.id.goumai_xuzhi:
				mShiYong.setSelected(false);
				mZhuanJia.setSelected(false);
				mBottomText.setText(jie.getNotice());
				mBottomText.setVisibility(View.VISIBLE);
				mCommentLayout.setVisibility(View.GONE);
				mAdapter.refresh(listEmpty);
				refreshView.setLock(true);//禁用PullToRefreshView
				break;
			default:
				break;
			}
		}
	}
}
