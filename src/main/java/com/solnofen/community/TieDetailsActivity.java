/*
 * Detail screen for one community thread: the main post is bound into a ListView header and the
 * replies fill the list below it, ten per page. onResume and pull-down both reset page to 0 and
 * reload the main post and the first page; pull-up increments page and appends. getPosts rolls
 * page back when a later page comes back empty or the request fails. The composer posts either to
 * the thread or to one reply, depending on parentId, which DetailsAdapter sets through
 * commentReply. Replying and favouriting check for a login token first.
 */
package com.solnofen.community;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.solnofen.BaseActivity;
import com.solnofen.R;
import com.solnofen.entity.Image;
import com.solnofen.entity.TieDetails;
import com.solnofen.login.LoginActivity;
import com.solnofen.util.HttpInterface;
import com.solnofen.util.HttpInterface.RequestMethod;
import com.solnofen.util.HttpResponseHandler;
import com.solnofen.util.Util;
import com.solnofen.view.DialogConfirm;
import com.solnofen.view.PullToRefreshView;
import com.solnofen.view.PullToRefreshView.OnFooterRefreshListener;
import com.solnofen.view.PullToRefreshView.OnHeaderRefreshListener;
import com.solnofen.view.ToastIntegral;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帖子详情：主贴、回复列表（每页 10 条），回复主贴或某条回复，删除自己的回复，
 * 收藏、举报，楼主可修改、删除主贴
 */
public class TieDetailsActivity extends BaseActivity {

	/**
	 * Read from the tieId extra with -1 as the default, and sent to the server cast to int.
	 */
	private long tieId;				// 主贴id
	/**
	 * Filled from the main-post response, so it stays null until that arrives and an edit started
	 * earlier passes null.
	 */
	private String communityId;		// 主贴所在社区，修改主贴时用
	/**
	 * Reset to -1 after a successful send and when the reply-to-thread button is pressed.
	 */
	private int parentId = -1;		// 被回复的回复id，-1 为回复主贴
	/**
	 * Zero-based index of the last requested reply page.
	 */
	private int page = 0;

	private PullToRefreshView mRefreshView;
	private ListView mListView;
	private DetailsAdapter mAdapter;
	private List<TieDetails> list;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private ToastIntegral integral;
	private InputMethodManager imm;
	private LayoutInflater inflater;

	// 主贴
	private ImageView mIcon;
	private TextView mName, mTime, mTitle, mContent, mFrom, mZan, mDiscuss;
	private LinearLayout mImgLayout;
	private View mManage;
	private View mCollect;
	private EditText mEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tie_details);
		tieId = getIntent().getLongExtra("tieId", -1);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inflater = LayoutInflater.from(this);
		integral = new ToastIntegral(this);
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.image_default)
				.showImageOnFail(R.drawable.image_default).cacheInMemory(true)
				.build();
		initViews();
	}

	private void initViews() {
		// Inflated without a parent because addHeaderView attaches it; it then scrolls together
		// with the replies.
		View headView = inflater.inflate(R.layout.activity_tie_details_header, null);
		mIcon = (ImageView) headView.findViewById(R.id.tie_details_usericon);
		mName = (TextView) headView.findViewById(R.id.tie_details_username);
		mTime = (TextView) headView.findViewById(R.id.tie_details_time);
		mTitle = (TextView) headView.findViewById(R.id.tie_details_tieTitle);
		mContent = (TextView) headView.findViewById(R.id.tie_details_tieContent);
		mImgLayout = (LinearLayout) headView.findViewById(R.id.tie_details_imgLayout);
		mFrom = (TextView) headView.findViewById(R.id.tie_details_article_from);
		mZan = (TextView) headView.findViewById(R.id.tie_details_zan);
		mDiscuss = (TextView) headView.findViewById(R.id.tie_details_discuss_count);
		mManage = headView.findViewById(R.id.tie_details_manage);
		// Unlike the header fields above, the favourite button and the composer belong to the
		// activity layout.
		mCollect = findViewById(R.id.tie_details_collect);
		mEdit = (EditText) findViewById(R.id.bottom_edit);

		MyListener listener = new MyListener();
		findViewById(R.id.tie_details_back).setOnClickListener(listener);
		findViewById(R.id.send_btn).setOnClickListener(listener);
		mCollect.setOnClickListener(listener);
		mManage.setOnClickListener(listener);
		headView.findViewById(R.id.tie_details_pinglun).setOnClickListener(listener);
		headView.findViewById(R.id.tie_details_jubao).setOnClickListener(listener);

		list = new ArrayList<TieDetails>();
		mListView = (ListView) findViewById(R.id.tie_details_huifuList);
		mListView.addHeaderView(headView);
		// The adapter holds the same list instance that getPosts clears and fills, so
		// notifyDataSetChanged is enough to show a new page.
		mAdapter = new DetailsAdapter(this, list, imageLoader, options);
		mListView.setAdapter(mAdapter);

		mRefreshView = (PullToRefreshView) findViewById(R.id.tie_details_PullToRefresh);
		mRefreshView.setOnHeaderRefreshListener(new OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// Pull-down reloads from the top: page 0 makes getPosts replace the list instead
				// of appending to it.
				page = 0;
				getMainPost();
				getPosts();
			}
		});
		mRefreshView.setOnFooterRefreshListener(new OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// Advanced before the request; getPosts takes this back if the page is empty or
				// the request fails.
				page++;
				getPosts();
			}
		});
	}

	/** 获取主贴 */
	private void getMainPost() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("mainPostId", (int) tieId);
		params.put("userid", app.mUser.userid);
		HttpInterface.post(this, RequestMethod.communityQuery_findMainPostById, params,
				new HttpResponseHandler(this, RequestMethod.communityQuery_findMainPostById.toString(), "获取数据失败") {
			@Override
			public void onSuccessOk(JSONObject response) throws JSONException {
				super.onSuccessOk(response);
				String value = response.getString("value");
				// A missing value or the literal null leaves the header as it was.
				if (TextUtils.isEmpty(value) || "null".equals(value)) return;
				initMainPost(JSON.parseObject(value));
			}
		});
	}

	private void initMainPost(com.alibaba.fastjson.JSONObject tie) {
		// Kept for the edit intent built in manage.
		communityId = tie.getString("communityId");
		mName.setText(tie.getString("nickName"));
		String snapshot = tie.getString("snapshot");
		if (!TextUtils.isEmpty(snapshot)) {
			imageLoader.displayImage(snapshot, mIcon);
		} else {
			mIcon.setImageResource(R.drawable.usericon_defult);
		}
		mTime.setText(Util.millisecond2String(tie.getLongValue("createtime")));
		String title = tie.getString("title");
		mTitle.setText(title);
		mTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
		// Null content becomes an empty string before the expression conversion.
		mContent.setText(Util.getExpressionString(this, tie.getString("content") == null ? "" : tie.getString("content")));
		mFrom.setText("来自" + tie.getString("communityName"));
		mZan.setText(tie.getIntValue("likeCount") + "");
		mDiscuss.setText(tie.getIntValue("replyCount") + "");
		// 只有楼主可以管理主贴
		mManage.setVisibility(tie.getBooleanValue("owned") ? View.VISIBLE : View.GONE);
		mCollect.setSelected(tie.getBooleanValue("favorited"));
		// Cleared first so that a reload after onResume or a pull-down does not add a second copy
		// of the images.
		mImgLayout.removeAllViews();
		String images = tie.getString("images");
		if (!TextUtils.isEmpty(images)) {
			// Each image gets its own ImageView from community_tiedetails_img and is loaded with
			// the fallback options, so an empty or failed URL shows image_default.
			for (Image img : JSON.parseArray(images, Image.class)) {
				ImageView iv = (ImageView) inflater.inflate(R.layout.community_tiedetails_img, null);
				imageLoader.displayImage(img.url, iv, options);
				mImgLayout.addView(iv);
			}
		}
	}

	/** 获取回复列表 */
	private void getPosts() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("mainPostId", (int) tieId);
		params.put("userid", app.mUser.userid);
		// Offset paging: for example, page 2 asks for firstResult 20 and maxResults 10, which are
		// replies 20 to 29.
		params.put("firstResult", page * 10);
		params.put("maxResults", 10);
		HttpInterface.post(this, RequestMethod.communityQuery_findPosts, params,
				new HttpResponseHandler(this, RequestMethod.communityQuery_findPosts.toString()) {
			// One flag per request; it records whether onSuccessOk ran, so onResult can tell a
			// failed request from a successful one.
			private boolean loaded = false;
			@Override
			public void onSuccessOk(JSONObject response) throws JSONException {
				super.onSuccessOk(response);
				String value = response.getString("value");
				List<TieDetails> array = null;
				if (!TextUtils.isEmpty(value) && !"null".equals(value)) {
					array = JSON.parseArray(value, TieDetails.class);
				}
				// 第 0 页替换列表，之后的页追加
				if (page == 0) list.clear();
				// Example: if page 3 comes back empty, page drops to 2 and a toast appears, so the
				// next pull-up asks for page 3 again; an empty page 0 just leaves the list empty.
				if (array != null && !array.isEmpty()) {
					list.addAll(array);
				} else if (page != 0) {
					page--;
					toast("没有更多数据");
				}
				mAdapter.notifyDataSetChanged();
				loaded = true;
			}

			@Override
			public void onResult() {
				super.onResult();
				// If onSuccessOk never ran, the failed page is rolled back here instead; page 0 is
				// never decremented.
				if (!loaded && page > 0) page--;
				// Both refresh indicators are completed whichever gesture started the load, and
				// loads from onResume end here too.
				mRefreshView.onHeaderRefreshComplete(Util.millisecond2String(System.currentTimeMillis()));
				mRefreshView.onFooterRefreshComplete();
			}
		});
	}

	/**
	 * 回复某条回复（DetailsAdapter 的评论按钮）
	 * @param nickName	被回复的用户昵称
	 * @param postId	被回复的回复id
	 */
	public void commentReply(String nickName, int postId) {
		// Kept until the next successful send, or until the reply-to-thread button resets it to
		// -1.
		parentId = postId;
		mEdit.setHint("回复" + nickName + "：");
		mEdit.requestFocus();
		imm.showSoftInput(mEdit, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * 删除自己的回复（DetailsAdapter 的删除按钮）
	 * @param postId	回复id
	 * @param position	列表中的位置
	 */
	public void delete(final String postId, final int position) {
		new DialogConfirm(this, new DialogConfirm.onConfirmClick() {
			@Override
			public void onClick(String text) {
				showPro();
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("postId", postId);
				params.put("userid", app.mUser.userid);
				HttpInterface.post(TieDetailsActivity.this, RequestMethod.communityOperate_deletePost, params,
						new HttpResponseHandler(TieDetailsActivity.this, RequestMethod.communityOperate_deletePost.toString(), "删除失败") {
					@Override
					public void onSuccessOk(JSONObject response) throws JSONException {
						super.onSuccessOk(response);
						// position indexes list; the bound check skips the removal when the list
						// has shrunk, for example after a reload, while the request was open.
						if (position < list.size()) list.remove(position);
						mAdapter.notifyDataSetChanged();
						toast("删除成功");
					}

					@Override
					public void onResult() {
						super.onResult();
						hintPro();
					}
				});
			}
		}, "确定删除这条回复吗？").show();
	}

	/** 发送回复 */
	private void commit() {
		// Trimmed, so input of only whitespace counts as empty.
		String message = mEdit.getText().toString().trim();
		if (TextUtils.isEmpty(message)) {
			toast("您还什么都没写呐");
			return;
		}
		showPro();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userid", app.mUser.userid);
		params.put("mainPostId", (int) tieId);
		params.put("parentId", parentId);
		params.put("content", message);
		// An empty image list is always sent, so replies from here carry text only.
		params.put("image", JSONArray.toJSON(new ArrayList<String>()));
		HttpInterface.post(this, RequestMethod.communityOperate_addPost, params,
				new HttpResponseHandler(this, RequestMethod.communityOperate_addPost.toString(), "回帖失败") {
			@Override
			public void onSuccessOk(JSONObject response) throws JSONException {
				super.onSuccessOk(response);
				// After a successful send the composer goes back to replying to the thread, and
				// the first page is reloaded so the new reply appears.
				mEdit.setText("");
				mEdit.setHint("");
				parentId = -1;
				imm.hideSoftInputFromWindow(mEdit.getWindowToken(), 0);
				page = 0;
				getPosts();
				// getJSONObject and getInt throw JSONException when value or actualAddedExp is
				// missing. Zero experience shows the 回复帖子 label with flag 1; any other amount is
				// shown as text with flag 0.
				int actualAddedExp = response.getJSONObject("value").getInt("actualAddedExp");
				if (actualAddedExp == 0) {
					integral.showIntegral("回复帖子", 1);
				} else {
					integral.showIntegral(String.valueOf(actualAddedExp), 0);
				}
			}

			@Override
			public void onResult() {
				super.onResult();
				hintPro();
			}
		});
	}

	/** 收藏、取消收藏主贴 */
	private void collect() {
		// The button's selected state is the local record of whether the thread is favourited. It
		// chooses the request, and it is flipped only after the request succeeds.
		final boolean favorited = mCollect.isSelected();
		final RequestMethod method = favorited ? RequestMethod.communityOperate_unFavoriteMainPost
				: RequestMethod.communityOperate_favoriteMainPost;
		showPro();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("mainPostId", (int) tieId);
		params.put("userid", app.mUser.userid);
		HttpInterface.post(this, method, params, new HttpResponseHandler(this, method.toString(), "操作失败") {
			@Override
			public void onSuccessOk(JSONObject response) throws JSONException {
				super.onSuccessOk(response);
				mCollect.setSelected(!favorited);
				toast(favorited ? "已取消收藏" : "收藏成功");
			}

			@Override
			public void onResult() {
				super.onResult();
				hintPro();
			}
		});
	}

	/** 删除主贴 */
	private void deleteMainPost() {
		showPro();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("mainPostId", (int) tieId);
		params.put("userid", app.mUser.userid);
		HttpInterface.post(this, RequestMethod.communityOperate_deleteMainPost, params,
				new HttpResponseHandler(this, RequestMethod.communityOperate_deleteMainPost.toString(), "删除失败") {
			@Override
			public void onSuccessOk(JSONObject response) throws JSONException {
				super.onSuccessOk(response);
				toast("删除成功");
				// The screen closes once the thread is deleted, since there is nothing left to
				// show.
				finish();
			}

			@Override
			public void onResult() {
				super.onResult();
				hintPro();
			}
		});
	}

	/** 楼主管理：修改或删除主贴 */
	private void manage() {
		new AlertDialog.Builder(this).setItems(new String[] { "修改", "删除" },
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					// The edit screen gets the thread id as a string, together with the
					// communityId saved from the main post.
					Intent intent = new Intent(TieDetailsActivity.this, WriteTZActivity.class);
					intent.putExtra("communityId", communityId);
					intent.putExtra("tieId", String.valueOf(tieId));
					startActivity(intent);
				} else {
					new DialogConfirm(TieDetailsActivity.this, new DialogConfirm.onConfirmClick() {
						@Override
						public void onClick(String text) {
							deleteMainPost();
						}
					}, "确定删除这个帖子吗？").show();
				}
			}
		}).show();
	}

	/** 未登录时转到登录页 */
	private boolean checkLogin() {
		// Login is judged by a non-empty token. Without one, the user is sent to LoginActivity and
		// the action does not run; it is not resumed after login.
		if (TextUtils.isEmpty(app.mUser.token)) {
			toast("登录后才可以继续哦");
			startActivity(new Intent(this, LoginActivity.class));
			return false;
		}
		return true;
	}

	private class MyListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tie_details_back:
				finish();
				break;
			case R.id.tie_details_pinglun:	// 回复主贴
				parentId = -1;
				mEdit.setHint("");
				mEdit.requestFocus();
				imm.showSoftInput(mEdit, InputMethodManager.SHOW_IMPLICIT);
				break;
			case R.id.send_btn:
				if (checkLogin()) commit();
				break;
			case R.id.tie_details_collect:
				if (checkLogin()) collect();
				break;
			case R.id.tie_details_jubao: {
				Intent intent = new Intent(TieDetailsActivity.this, JuBaoActivity.class);
				// Reporting is reached without a login check, and the id is passed as a string
				// under mainpostId.
				intent.putExtra("mainpostId", String.valueOf(tieId));
				startActivity(intent);
				break;
			}
			case R.id.tie_details_manage:
				manage();
				break;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 每次回到页面（包括修改主贴后）重新读取主贴和第一页回复
		page = 0;
		// This also runs on first start, which is why onCreate does not load anything itself.
		getMainPost();
		getPosts();
	}
}
