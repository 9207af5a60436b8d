/*
 * Shows one community's page: a header with its name, counts, sign-in, subscription, tags, level
 * bar and pinned posts, above a paged list of main posts, with a bottom bar for replying to a post
 * with text, emoji and pictures. onCreate first draws the JSON last cached in SharedPreferences
 * under "206_", "210_" and "208_" plus the community id, then requests fresh data;
 * initCommunityInfo and initZhiDing write the response back after a successful parse, and
 * initTieData does so on page 0. Most requests clear and refill the one shared params map before
 * posting. A reply with pictures runs a chain: getToken fetches an upload token for one image,
 * Upload sends its PNG bytes to Qiniu, mHandler steps index on to the next image, and once every
 * key has come back commit posts the reply with those keys.
 */
package com.solnofen.community;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.solnofen.BaseActivity;
import com.solnofen.MyApplication;
import com.solnofen.R;
import com.solnofen.entity.CommunityTie;
import com.solnofen.entity.Image;
import com.solnofen.login.LoginActivity;
import com.solnofen.util.HttpInterface;
import com.solnofen.util.HttpInterface.RequestMethod;
import com.solnofen.util.HttpResponseHandler;
import com.solnofen.util.Util;
import com.solnofen.util.Util.PreferencesName;
import com.solnofen.view.ColumnHorizontalScrollView;
import com.solnofen.view.DialogPhotoConfirm;
import com.solnofen.view.PullToRefreshView;
import com.solnofen.view.PullToRefreshView.OnFooterRefreshListener;
import com.solnofen.view.PullToRefreshView.OnHeaderRefreshListener;
import com.solnofen.view.RoundImageView;
import com.solnofen.view.ToastIntegral;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 社区详情
 */
public class CommunityDetailActivity extends BaseActivity {
	/**
	 * Sign-in row in the header; it is disabled once the server reports the user has signed in, so
	 * it can't be tapped twice.
	 */
	private LinearLayout community_sign;
	private TextView community_signin_btn;
	// 置顶
	private LinearLayout zhiding_group;
	// 头像和标题
	private ImageView community_title_img;
	private TextView community_title_name;
	private TextView community_liuyan_text;
	private TextView community_liulan_text;
	// 讨论主题
	private ListView mListView;
	private MyAdapter mAdapter;
	private List<CommunityTie> list;
	// 标签
	private View headView;
	private TextView head_check;
	private ImageView head_nomal;
	private LinearLayout community_tag;
	private ImageView shade_left, shade_right;// 标签阴影
	private LinearLayout mTagLayout;// 标签容器
	private ColumnHorizontalScrollView scrollView;
	private RelativeLayout scroll_layout;
	private View line;
	// TOP
	private TextView near_btn, last_btn, hot_btn;
	private RelativeLayout top_layout;
	// bottom
	private EditText bottom_edit;
	private RelativeLayout bottom_layout;// 整个底部
	private Button send_btn, picture_btn;// 发送按钮、图片按钮
	private GridView face_layout;// 表情图标
	private CheckBox tie_bq, tie_picture;
	private LinearLayout picture_group;
	private LinearLayout picture_layout;
	private View bottom_line;
	private View line_layout;
	// 说说上传图片
	private List<Image> images;
	private List<Bitmap> imgs;
	private List<String> paths;
	private Image ima;
	private List<String> keys;// 上传到七牛的key
	private ToastIntegral integral;

	private String communityId;
	private TextView mTitle;
	private PullToRefreshView mRefreshView;
	private Button title_write;
	private TextView mLevel;
	private ProgressBar mLevelBar;
	private Button title_more;
	private SharedPreferences preferences;

	/**
	 * Mirrors the server's subscription flag; set from the community info and set to true after a
	 * successful subscribe.
	 */
	private boolean subscribe = false;
	private LayoutInflater inflater;
	/**
	 * Shared request map, created in initList. signed, getData, getTopMainPost, getTieData,
	 * likeMainPost, unLikeMainPost, getDataSure and commit all clear it before filling it, so it
	 * never carries keys from an earlier request.
	 */
	private Map<String, Object> params;

	/**
	 * Screen width in pixels, read in initHeadView and passed to the tag scroller in
	 * initTabColumn.
	 */
	private int mScreenWidth = 0;
	/**
	 * Zero-based page of the post list; getTieData sends page * 10 as firstResult, and initTieData
	 * replaces the list only when it is 0.
	 */
	private int page = 0;

	/**
	 * Drives the picture-upload chain. Message 0 is sent by getToken right after it starts an
	 * upload, so the next image's token is requested without waiting for that upload to finish.
	 * Message 1 is sent by Upload once the collected keys cover every image.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// When index reaches images.size() no further token is requested; commit is then
				// reached only through message 1 from Upload.
				index++;
				if (index < images.size()) {
					getToken(index);
				}
				break;
			case 1:
				commit();
				break;
			}
		}
	};
	private InputMethodManager imm;
	/**
	 * Trimmed reply text captured when send is pressed; commit posts it as content.
	 */
	private String message;
	/**
	 * Millisecond time used to build each picked picture's upload path.
	 */
	private Long curTime;
	/**
	 * Id of the post being replied to, set when a row's reply count is tapped; commit sends it as
	 * mainPostId.
	 */
	private int tieId;
	/**
	 * Position in images of the image whose token is being requested.
	 */
	private int index;
	
	/**
	 * Builds the views, draws cached data at once, then asks the server for community info and
	 * pinned posts; the post list itself is loaded from onResume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community_detail);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inflater = LayoutInflater.from(this);
		integral = new ToastIntegral(this);
		preferences = getSharedPreferences(
				PreferencesName.cacheCommunity.name(), Context.MODE_PRIVATE);
		// initHeadView must run before initViews, because initList adds headView to the ListView;
		// initList also creates params, which getData needs.
		initHeadView();
		initViews();
		initBottom();
		Bundle extras = getIntent().getExtras();
		if (extras.containsKey("communityId")) {
			// The id arrives as a long and is kept as a string; getData and getTieData parse it
			// back with Integer.parseInt.
			communityId = extras.getLong("communityId") + "";
			// An empty default makes each init method below skip drawing when nothing is cached
			// yet.
			String cache206 = preferences.getString("206_" + communityId, "");
			String cache210 = preferences.getString("210_" + communityId, "");
			String cache208 = preferences.getString("208_" + communityId, "");
			// All three share one try, so an exception while drawing one cached response stops the
			// ones after it.
			try {
				initCommunityInfo(cache206);
				initZhiDing(cache210);
				initTieData(RequestMethod.communityQuery_findMainPosts.toString(),cache208);
			} catch (Exception e) {
				Util.printStackTrace(e);
			}
		}
		getData();
		getTopMainPost();
	}

	

	/**
	 * 初始化底部编辑框
	 */
	private void initBottom() {
		images = new ArrayList<Image>();
		imgs = new ArrayList<Bitmap>();
		paths = new ArrayList<String>();
		keys = new ArrayList<String>();
		
		line_layout = findViewById(R.id.line_bottom);
		bottom_line = findViewById(R.id.bottom_line);
		bottom_layout = (RelativeLayout) findViewById(R.id.bottom_layout);
		bottom_edit = (EditText) findViewById(R.id.bottom_edit);
		send_btn = (Button) findViewById(R.id.send_btn);
		tie_bq = (CheckBox) findViewById(R.id.tie_bq);
		tie_picture = (CheckBox) findViewById(R.id.tie_picture);
		picture_layout = (LinearLayout) findViewById(R.id.picture_layout);
		picture_btn = (Button) findViewById(R.id.picture_btn);
		picture_group = (LinearLayout) findViewById(R.id.picture_group);
		
		send_btn.setOnClickListener(new MyListener());
		picture_btn.setOnClickListener(new MyListener());
		tie_bq.setOnCheckedChangeListener(new MyCheckLitener());
		tie_picture.setOnCheckedChangeListener(new MyCheckLitener());
		bottom_edit.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				tie_bq.setChecked(false);
				tie_picture.setChecked(false);
				imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
				return true;
			}
		});
		// Asks the parent not to intercept this touch, so scrolling the list doesn't take gestures
		// meant for the edit box; returning false leaves normal EditText handling in place.
		bottom_edit.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
	}
	/**
	 * Opens the reply bar, focuses the edit box and forces the soft keyboard up; called when a
	 * row's reply count is tapped.
	 */
	private void bottomVisible() {
		bottom_layout.setVisibility(View.VISIBLE);// 设置底部可见
		line_layout.setVisibility(View.VISIBLE);// 讨论按钮下的横线可见
		bottom_edit.setFocusable(true);
		bottom_edit.setFocusableInTouchMode(true);
		bottom_edit.requestFocus();
		imm.showSoftInput(bottom_edit, InputMethodManager.SHOW_FORCED);
	}
	/**
	 * Hides the reply bar and keyboard; used when the list scrolls and after a reply is posted.
	 */
	private void bottomGone(){
		bottom_layout.setVisibility(View.GONE);
		line_layout.setVisibility(View.GONE);
		imm.hideSoftInputFromWindow(bottom_edit.getWindowToken(), 0);
	}

	/**
	 * 获取社区基本信息
	 */
	private void getData() {
		params.clear();
		params.put("communityId", Integer.parseInt(communityId));
		params.put("userid", app.mUser.userid);
		HttpInterface.post(this,RequestMethod.communityQuery_communityIndex, params,
				new HttpResponseHandler(this,
						RequestMethod.communityQuery_communityIndex.toString()) {
					@Override
					public void onSuccessOk(JSONObject response)
							throws JSONException {
						super.onSuccessOk(response);
						String content = response.toString();
						if (!TextUtils.isEmpty(content)) {
							try {
								initCommunityInfo(content);
							} catch (Exception e) {
								Util.printStackTrace(e);
							}
						}
					}

					@Override
					public void onResult() {
						super.onResult();
					}
				});
	}

	/**
	 * Accepts only an errorCode of 0 and a value that is neither empty nor the text "null";
	 * anything else leaves the header as it was. The cache write comes last, so a response that
	 * throws part way is never cached.
	 */
	private void initCommunityInfo(String content) throws Exception {
		if (!TextUtils.isEmpty(content)) {
			com.alibaba.fastjson.JSONObject json = com.alibaba.fastjson.JSONObject
					.parseObject(content);
			if (json.getIntValue("errorCode") == 0) {
				String value = json.getString("value");
				if (!TextUtils.isEmpty(value) && !value.equals("null")) {
					com.alibaba.fastjson.JSONObject entity = json
							.getJSONObject("value");
					// 标题
					community_title_name.setText(entity.getString("name"));
					community_liuyan_text.setText(entity
							.getString("mainPostCount"));
					community_liulan_text
							.setText(entity.getString("fansCount"));
					mTitle.setText(entity.getString("name"));
					// 图片
					app.downloadImg(entity.getString("snapshot"),
							community_title_img, R.drawable.image_default, true);
					// 签到
					Boolean sign = entity.getBoolean("signed");
					if (sign) {
						community_signin_btn.setText("已签到");
						community_sign.setEnabled(false);
					} else {
						community_signin_btn.setText("签到");
						community_sign.setEnabled(true);
					}

					// 订阅状态
					subscribe = entity.getBoolean("subscribed");
					if (subscribe) {
						head_nomal.setVisibility(View.VISIBLE);
						head_check.setVisibility(View.GONE);
					} else {
						head_check.setVisibility(View.VISIBLE);
						head_nomal.setVisibility(View.GONE);
					}

					// 标签
					JSONArray jsonArray = entity.getJSONArray("tags");
					if (jsonArray != null && !jsonArray.isEmpty()) {
						List<String> tags = new ArrayList<String>();
						for (int i = 0; i < jsonArray.size(); i++) {
							tags.add(jsonArray.getJSONObject(i)
									.getString("name"));
						}
						initTabColumn(tags);
					}
					// The bar runs from 0 to totalExp and is filled to userExp.
					mLevelBar.setMax(entity.getIntValue("totalExp"));
					mLevelBar.setProgress(entity.getIntValue("userExp"));
					// Each band covers four levels, so level 7 picks level5to8, level 16 picks
					// level13to16 and anything from 21 up picks level20up.
					int level = entity.getIntValue("userLevel");
					if (level <= 4) {
						mLevel.setBackgroundResource(R.drawable.level1to4);
					} else if (level <= 8) {
						mLevel.setBackgroundResource(R.drawable.level5to8);
					} else if (level <= 12) {
						mLevel.setBackgroundResource(R.drawable.level9to12);
					} else if (level <= 16) {
						mLevel.setBackgroundResource(R.drawable.level13to16);
					} else if (level <= 20) {
						mLevel.setBackgroundResource(R.drawable.level17to20);
					} else {
						mLevel.setBackgroundResource(R.drawable.level20up);
					}
					mLevel.setText(String.valueOf(level));
					preferences.edit().putString("206_" + communityId, content)
							.commit();
				}
			}
		}
	}

	// 获取置顶
	private void getTopMainPost() {
		params.clear();
		params.put("communityId", communityId);
		HttpInterface.post(this, RequestMethod.communityQuery_topMainPost,
				params,
				new HttpResponseHandler(this,
						RequestMethod.communityQuery_topMainPost.toString()) {
					@Override
					public void onSuccessJSON(JSONObject response)
							throws JSONException {
						String value = response.getString("value");
						if (!TextUtils.isEmpty(value) && !"null".equals(value)
								&& !"[]".equals(value)) {
							try {
								initZhiDing(value);
							} catch (Exception e) {
								Util.printStackTrace(e);
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						Util.e("topMainPost_获取置顶帖失败");
					}
				});
	}

	/**
	 * Parses a JSON array of pinned posts, draws it and caches it; an empty, "null" or "[]" value
	 * (such as an empty cache) hides the pinned area instead.
	 */
	private void initZhiDing(String value) throws Exception {
		if (!TextUtils.isEmpty(value) && !"null".equals(value)
				&& !"[]".equals(value)) {
			List<TopTie> ties = JSON.parseArray(value, TopTie.class);
			addZhiding(ties);// 添加置顶内容
			preferences.edit().putString("210_" + communityId, value).commit();
		} else {
			zhiding_group.setVisibility(View.GONE);
		}
	}

	// 添加置顶内容
	private void addZhiding(final List<TopTie> ties) {
		zhiding_group.removeAllViews();
		for (int i = 0; i < ties.size(); i++) {
			final TopTie topTie = ties.get(i);
			View zhiding = inflater.inflate(R.layout.layout_zhiding, null);
			if (topTie.notice) {
				zhiding.findViewById(R.id.zhiding_gonggao).setVisibility(
						View.VISIBLE);
			}
			if (topTie.essence) {
				zhiding.findViewById(R.id.zhiding_jing).setVisibility(
						View.VISIBLE);
			}
			if (topTie.hotTopic) {
				zhiding.findViewById(R.id.zhiding_re)
						.setVisibility(View.VISIBLE);
			}
			if (topTie.newest) {
				zhiding.findViewById(R.id.zhiding_xin).setVisibility(
						View.VISIBLE);
			}
			TextView title = (TextView) zhiding.findViewById(R.id.title_jing);
			title.setText(topTie.title);
			zhiding_group.addView(zhiding);
			if (i != ties.size() - 1) {
				View line_layout = inflater.inflate(R.layout.zhiding_line, null);
				zhiding_group.addView(line_layout);
			}
			zhiding.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(CommunityDetailActivity.this,
							TieDetailsActivity.class);
					intent.putExtra("tieId", topTie.id);
					startActivity(intent);
				}
			});
		}
		zhiding_group.setVisibility(View.VISIBLE);
	}

	/**
	 * 签到
	 */
	private void signed() {
		showPro();
		params.clear();
		params.put("communityId", communityId);
		params.put("userid", app.mUser.userid);
		HttpInterface.post(this,RequestMethod.communityOperate_signIn, params,
				new HttpResponseHandler(this,
						RequestMethod.communityOperate_signIn.toString(),
						"操作成功") {
					@Override
					public void onSuccessOk(JSONObject response)
							throws JSONException {
						super.onSuccessOk(response);
						int actualAddedExp = response.getJSONObject("value")
								.getInt("actualAddedExp");
						if (actualAddedExp == 0) {
							integral.showIntegral("社区签到", 1);
						} else {
							integral.showIntegral(String.valueOf(actualAddedExp),
									0);
						}
						community_sign.setEnabled(false);
						community_signin_btn.setText("已签到");
					}

					@Override
					public void onResult() {
						super.onResult();
						hintPro();
					}
				});
	}

	/**
	 * 初始化标签等
	 */
	private void initHeadView() {
		headView = inflater.inflate(R.layout.community_detail_view, null);
		head_check = (TextView) headView.findViewById(R.id.head_check);
		head_nomal = (ImageView) headView.findViewById(R.id.head_nomal);
		headView.findViewById(R.id.introduct_layout).setOnClickListener(
				new MyListener());
		scroll_layout = (RelativeLayout) headView
				.findViewById(R.id.scroll_layout);
		scrollView = (ColumnHorizontalScrollView) headView
				.findViewById(R.id.columnHorizontalScrollView);
		mTagLayout = (LinearLayout) headView.findViewById(R.id.community_detail_radioGroup_content);
		shade_left = (ImageView) headView.findViewById(R.id.shade_left);
		shade_right = (ImageView) headView.findViewById(R.id.shade_right);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Screen width is read here, before any tags exist, because initTabColumn needs it for the
		// scroller.
		mScreenWidth = dm.widthPixels;

		community_tag = (LinearLayout) headView.findViewById(R.id.community_tag);
		community_sign = (LinearLayout) headView
				.findViewById(R.id.community_sign);
		community_signin_btn = (TextView) headView
				.findViewById(R.id.community_signin_btn);
		zhiding_group = (LinearLayout) headView
				.findViewById(R.id.zhiding_group);
		community_title_name = (TextView) headView.findViewById(R.id.title_name);
		community_liuyan_text = (TextView) headView
				.findViewById(R.id.detail_liuyan_text);
		community_liulan_text = (TextView) headView
				.findViewById(R.id.detail_liulan_text);
		community_title_img = (ImageView) headView.findViewById(R.id.title_img);
		line = headView.findViewById(R.id.line1);

		scroll_layout.setVisibility(View.GONE);
		line.setVisibility(View.GONE);
		head_check.setOnClickListener(new MyListener());
		community_tag.setOnClickListener(new MyListener());
		community_sign.setOnClickListener(new MyListener());
		mLevelBar = (ProgressBar) headView
				.findViewById(R.id.community_level_bar);
		mLevel = (TextView) headView.findViewById(R.id.community_level);
	}

	/*
	 * 初始化tab
	 */
	private void initTabColumn(List<String> tags) {
		mTagLayout.removeAllViews();
		int count = tags.size();
		scrollView.setParam(this, mScreenWidth, mTagLayout, shade_left,
				shade_right, null, null);
		for (int i = 0; i < count; i++) {
			TextView columnTextView = new TextView(this);
			columnTextView.setTextColor(Color.parseColor("#f0a47f"));
			View v = new View(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(1,
					LinearLayout.LayoutParams.MATCH_PARENT);
			lp.setMargins(16, 16, 16, 16);
			v.setBackgroundColor(Color.parseColor("#f0a47f"));
			columnTextView.setText(tags.get(i));
			mTagLayout.addView(columnTextView);
			mTagLayout.addView(v, lp);
		}
	}

	/**
	 * 初始化页面控件
	 */
	private void initViews() {
		mTitle = (TextView) findViewById(R.id.title_text);
		mRefreshView = (PullToRefreshView) findViewById(R.id.community_detail_PullToRefresh);
		title_write = (Button) findViewById(R.id.title_write);
		last_btn = (TextView) findViewById(R.id.top_btn_last);
		near_btn = (TextView) findViewById(R.id.top_btn_near);
		hot_btn = (TextView) findViewById(R.id.top_btn_hot);
		near_btn.setSelected(false);
		last_btn.setSelected(true);
		hot_btn.setSelected(true);
		top_layout = (RelativeLayout) findViewById(R.id.layout_top);
		face_layout = (GridView) findViewById(R.id.face_layout);
		face_layout.setAdapter(new FaceAdapter(this));
		title_more = (Button) findViewById(R.id.title_more);

		MyListener listener = new MyListener();
		last_btn.setOnClickListener(listener);
		near_btn.setOnClickListener(listener);
		hot_btn.setOnClickListener(listener);
		title_more.setOnClickListener(listener);
		title_write.setOnClickListener(listener);
		findViewById(R.id.community_detail_back).setOnClickListener(listener);
		initList();
		// 表情图标点击
		face_layout.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
						(int) id);
				ImageSpan imageSpan = new ImageSpan(CommunityDetailActivity.this,bitmap);
				// The position is zero-padded to three digits after "#f", so the code is always
				// five characters long and the span from 0 to 5 covers it: position 7 gives
				// "#f007", 42 gives "#f042", 123 gives "#f123".
				String str;
				if (position < 10) {
					str = "#f00" + position;
				} else if (position < 100) {
					str = "#f0" + position;
				} else {
					str = "#f" + position;
				}
				SpannableString spannableString = new SpannableString(str);
				spannableString.setSpan(imageSpan, 0, 5,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				int index = bottom_edit.getSelectionStart();// 获取光标所在位置
				Editable editable = bottom_edit.getText();// 获取EditText的文字
				editable.insert(index, spannableString);// 将表情插入光标所在位置
			}
		});
	}

	/**
	 * 初始化列表、绑定事件
	 */
	private void initList() {
		params = new HashMap<String, Object>();
		list = new ArrayList<CommunityTie>();
		mListView = (ListView) findViewById(R.id.community_detail_list);
		mListView.addHeaderView(headView);
		mAdapter = new MyAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new MyItemListener());
		// 下拉刷新、上啦加载
		mRefreshView
				.setOnHeaderRefreshListener(new OnHeaderRefreshListener() {
					@Override
					public void onHeaderRefresh(PullToRefreshView view) {
						page = 0;
						getData();
						getTieData();
						getTopMainPost();
					}
				});
		mRefreshView
				.setOnFooterRefreshListener(new OnFooterRefreshListener() {

					@Override
					public void onFooterRefresh(PullToRefreshView view) {
						page++;
						getTieData();
					}
				});
		// 滑动事件
		mListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 滑动时收起键盘
				if(bottom_layout.getVisibility() == View.VISIBLE){
					bottomGone();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/**
	 * Loads one page of ten posts, so page 2 asks for firstResult 20 and maxResults 10.
	 */
	private void getTieData() {
		params.clear();
		params.put("userid", app.mUser.userid);
		params.put("communityId", Integer.parseInt(communityId));
		params.put("firstResult", page * 10);
		params.put("maxResults", 10);
		HttpInterface.post(this,RequestMethod.communityQuery_findMainPosts, params,
				new HttpResponseHandler(this,
						RequestMethod.communityQuery_findMainPosts.toString()) {
					// Set only when parsing did not throw and errorCode is 0, so onResult can tell
					// a failed load from a good one.
					private boolean loaded = false;
					@Override
					public void onSuccessJSON(JSONObject response)
							throws JSONException {
						try {
							initTieData(RequestMethod.communityQuery_findMainPosts.toString(),response.toString());
							loaded = response.optInt("errorCode") == 0;
						} catch (Exception e) {
							Util.printStackTrace(e);
						}
					}

					@Override
					public void onResult() {
						super.onResult();
						// A failed load of a later page steps page back, so the next pull-up asks
						// for the same page again. An empty but successful page keeps page
						// advanced.
						if (!loaded && page > 0) {
							page--;
						}
						// Both refresh indicators are closed whichever one started the load.
						mRefreshView.onHeaderRefreshComplete(Util.millisecond2String(System.currentTimeMillis()));
						mRefreshView.onFooterRefreshComplete();
					}
				});
	}

	/**
	 * Shared by the cache path in onCreate and by getTieData. It reads the current page field
	 * rather than the page the request was made with: on page 0 the list is replaced and the raw
	 * text is cached, on later pages rows are appended. A later page with no value shows the "no
	 * more data" toast.
	 */
	private void initTieData(String requestCode,String decrypt) throws Exception {
		if (!TextUtils.isEmpty(decrypt)) {
			Util.e(requestCode+"："+decrypt);
			com.alibaba.fastjson.JSONObject response = JSON.parseObject(decrypt);
			if (response.getIntValue("errorCode") == 0) {
				String entity = response.getString("value");
				if (!TextUtils.isEmpty(entity) && !"null".equals(entity)) {
					List<CommunityTie> array = JSON.parseArray(entity,
							CommunityTie.class);
					for (CommunityTie tieDetails : array) {
						Util.e(tieDetails.toString());
					}
					if (page == 0) {
						if (list != null) {
							list.clear();
						}
						preferences.edit().putString("208_" + communityId, decrypt).commit();
					}
					list.addAll(array);
					mAdapter.notifyDataSetChanged();
				} else if (page != 0) {
					toast("没有更多数据");
				}
			}
		}
	}

	/**
	 * Binds main posts to list rows. getItemId returns the post id, which MyItemListener passes on
	 * as tieId.
	 */
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return list.get(position).id;
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			// Rows are recycled through a ViewHolder, so every field, visibility and listener is
			// set again on each bind to avoid showing a previous post's state.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.community_detail_item,
						parent, false);
				holder.item_icon = (RoundImageView) convertView
						.findViewById(R.id.item_icon);
				holder.item_name = (TextView) convertView
						.findViewById(R.id.item_name);
				holder.item_title = (TextView) convertView
						.findViewById(R.id.item_title);
				holder.item_message = (TextView) convertView
						.findViewById(R.id.item_message);
				holder.item_jing = (ImageView) convertView
						.findViewById(R.id.item_jing);
				holder.item_imgs = (GridView) convertView
						.findViewById(R.id.item_imgs);
				holder.item_time = (TextView) convertView
						.findViewById(R.id.item_time);
				holder.item_discuss = (TextView) convertView
						.findViewById(R.id.discuss_count);
				holder.item_zan = (TextView) convertView
						.findViewById(R.id.zan_count);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final CommunityTie tie = list.get(position);
			// 图标
			app.downloadImg(tie.snapshot, holder.item_icon,
					R.drawable.usericon_defult, true);
			// 名字
			holder.item_name.setText(tie.nickName);
			// 标题
			if (tie.essence) {
				holder.item_jing.setVisibility(View.VISIBLE);
			} else {
				holder.item_jing.setVisibility(View.GONE);
			}

			if (TextUtils.isEmpty(tie.getTitle())) {
				holder.item_title.setVisibility(View.GONE);
			} else {
				holder.item_title.setText(tie.getTitle());
				holder.item_title.setVisibility(View.VISIBLE);
			}
			// 内容
			if (TextUtils.isEmpty(tie.getBriefContent())) {
				holder.item_message.setVisibility(View.GONE);
			} else {
				SpannableString spannableString = Util.getExpressionString(
						CommunityDetailActivity.this, tie.getBriefContent());
				holder.item_message.setText(spannableString);
				// Counts characters of the expression string, so any brief content of 20 or more
				// characters gets "..." appended.
				if (spannableString.length() >= 20) {// 大于两行添加省略号
					holder.item_message.append("...");
				}
				holder.item_message.setVisibility(View.VISIBLE);
			}
			// 时间
			holder.item_time.setText(Util.millisecond2String(tie.createtime));
			// 评论数
			holder.item_discuss.setText(tie.replyCount + "");
			// 喜欢数
			holder.item_zan.setText(tie.likeCount + "");
			// 是否喜欢
			holder.item_zan.setSelected(tie.liked);
			// 图片
			if (tie.images != null && !tie.images.isEmpty()) {
				holder.item_imgs.setAdapter(new ImagesAdapter(tie.images,
						inflater));
				holder.item_imgs.setVisibility(View.VISIBLE);
			} else {
				holder.item_imgs.setVisibility(View.GONE);
			}

			holder.item_icon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(CommunityDetailActivity.this,
							HomePageActivity.class);
					intent.putExtra("userId", tie.userid);
					startActivity(intent);
				}
			});
			// 回复
			holder.item_discuss.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Records which post the reply is for, then opens the reply bar; commit later
					// reads tieId.
					tieId = list.get(position).id;
					bottomVisible();
				}
			});
			// 喜欢
			final ViewHolder finalHolder = holder;
			// The like toggle reads the view's selected state, which was just set from tie.liked,
			// to choose between like and unlike.
			holder.item_zan.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (finalHolder.item_zan.isSelected()) {
						unLikeMainPost(tie);
					} else {
						likeMainPost(tie);
					}
				}
			});

			// 禁止gridview获取焦点
			holder.item_imgs.setFocusable(false);
			return convertView;
		}

		// 喜欢
		private void likeMainPost(final CommunityTie tie) {
			params.clear();
			params.put("mainPostId", tie.id);
			params.put("userid", app.mUser.userid);
			HttpInterface
					.post(CommunityDetailActivity.this,RequestMethod.communityOperate_likeMainPost, params,
							new HttpResponseHandler(
									CommunityDetailActivity.this,
									RequestMethod.communityOperate_likeMainPost
											.toString(), "操作失败") {
								@Override
								public void onSuccessOk(JSONObject response)
										throws JSONException {
									super.onSuccessOk(response);
									int actualAddedExp = response.getJSONObject(
											"value").getInt("actualAddedExp");
									integral.showIntegral(1, actualAddedExp);
									tie.liked = true;
									tie.likeCount++;
									notifyDataSetChanged();
								}

								@Override
								public void onResult() {
									super.onResult();
								}
							});
		}

		// 取消喜欢
		private void unLikeMainPost(final CommunityTie tie) {
			params.clear();
			params.put("mainPostId", tie.id);
			params.put("userid", app.mUser.userid);
			HttpInterface
					.post(CommunityDetailActivity.this,
							RequestMethod.communityOperate_unLikeMainPost, params,
							new HttpResponseHandler(
									CommunityDetailActivity.this,
									RequestMethod.communityOperate_unLikeMainPost
											.toString(), "操作失败") {
								@Override
								public void onSuccessOk(JSONObject response)
										throws JSONException {
									super.onSuccessOk(response);
									int actualAddedExp = response.getJSONObject(
											"value").getInt("actualSubedExp");
									integral.showIntegral(0, actualAddedExp);
									tie.liked = false;
									tie.likeCount--;
									notifyDataSetChanged();
								}

								@Override
								public void onResult() {
									super.onResult();
								}
							});
		}

		private class ViewHolder {
			RoundImageView item_icon;
			TextView item_name, item_message, item_discuss, item_zan,
					item_title;
			ImageView item_jing;
			GridView item_imgs;
			TextView item_time;
		}
	}

	/**
	 * Thumbnail grid for one post; it shows at most three images, so a post with 5 images gets 3
	 * cells.
	 */
	private class ImagesAdapter extends BaseAdapter {
		private List<Image> imgs;
		private LayoutInflater inflater;

		public ImagesAdapter(List<Image> imgs, LayoutInflater inflater) {
			this.imgs = imgs;
			this.inflater = inflater;
		}

		@Override
		public int getCount() {
			return imgs.size() <= 3 ? imgs.size() : 3;
		}

		@Override
		public Object getItem(int position) {
			return imgs.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions serve as ids, since only the image at each position is needed.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView mImg;
			if (convertView == null) {
				mImg = (ImageView) inflater.inflate(R.layout.item_community_img,
						parent, false);
			} else {
				mImg = (ImageView) convertView;
			}
			app.downloadImg(imgs.get(position).url, mImg,
					R.drawable.image_default, true);
			return mImg;
		}
	}

	/**
	 * 订阅社区
	 */
	private void getDataSure() {
		showPro();
		params.clear();
		params.put("communityId", communityId);
		params.put("userid", app.mUser.userid);
		HttpInterface.post(this,
				RequestMethod.communityOperate_subscribeCommunity, params,
				new HttpResponseHandler(this,
						RequestMethod.communityOperate_subscribeCommunity
								.toString(), "操作成功") {
					@Override
					public void onSuccessOk(JSONObject response)
							throws JSONException {
						
						super.onSuccessOk(response);
						int actualAddedExp = response.getJSONObject("value")
								.getInt("actualAddedExp");
						if (actualAddedExp == 0) {
							integral.showIntegral("订阅社区", 1);
						} else {
							integral.showIntegral(String.valueOf(actualAddedExp),
									0);
						}
						head_nomal.setVisibility(View.VISIBLE);
						head_check.setVisibility(View.GONE);
						subscribe = true;
					}

					@Override
					public void onResult() {
						super.onResult();
						hintPro();
					}
				});
	}

	/**
	 * One click handler for the title bar, sort buttons, header rows and reply bar, choosing by
	 * view id. Actions that need an account check for a user token and open LoginActivity when it
	 * is empty.
	 */
	private class MyListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_write:
				if(!TextUtils.isEmpty(app.mUser.token)){
					Intent in = new Intent(CommunityDetailActivity.this, WriteTZActivity.class);
					in.putExtra("communityId", communityId);
					startActivity(in);
				}else{
					startActivity(new Intent(CommunityDetailActivity.this,LoginActivity.class));
					Toast.makeText(CommunityDetailActivity.this, "登录后才可以继续哦", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.top_btn_near:
				near_btn.setSelected(false);
				last_btn.setSelected(true);
				hot_btn.setSelected(true);
				break;
			case R.id.top_btn_last:
				near_btn.setSelected(true);
				last_btn.setSelected(false);
				hot_btn.setSelected(true);
				break;
			case R.id.top_btn_hot:
				near_btn.setSelected(true);
				last_btn.setSelected(true);
				hot_btn.setSelected(false);
				break;
			case R.id.community_detail_back:
				finish();
				break;
			case R.id.title_more:
				Animation animationDown = AnimationUtils.loadAnimation(
						CommunityDetailActivity.this, R.anim.todown);
				Animation animationUp = AnimationUtils.loadAnimation(
						CommunityDetailActivity.this, R.anim.toup);
				// The bar's selected state records whether the top layout is open; each tap flips
				// it and plays the down or up animation.
				if (title_more.isSelected()) {
					title_more.setSelected(false);
					top_layout.setVisibility(View.GONE);
					top_layout.startAnimation(animationDown);
				} else {
					title_more.setSelected(true);
					top_layout.setVisibility(View.VISIBLE);
					top_layout.startAnimation(animationUp);
				}
				break;
			case R.id.send_btn:
				message = bottom_edit.getText().toString().trim();
				// images is rebuilt from imgs and paths by index, which only works while the two
				// lists stay the same length and in the same order.
				images.clear();
				for (int i = 0; i < imgs.size(); i++) {
					Image image = new Image(imgs.get(i), paths.get(i));
					images.add(image);
				}
				// Nothing typed and no pictures stops here. Pictures start the token and upload
				// chain, and text alone is posted at once.
				if (TextUtils.isEmpty(message) && images.isEmpty()) {
					Toast.makeText(CommunityDetailActivity.this, "您还什么都没写呐",
							Toast.LENGTH_SHORT).show();
				} else if (images.size() > 0) {
					// Starts the token-and-upload chain from the first image, with no keys
					// collected yet.
					index = 0;
					keys.clear();
					getToken(index);
				} else {
					commit();
				}
				break;
			case R.id.picture_btn:
				pickPhoto();
				break;
			case R.id.introduct_layout:
				Intent intent = new Intent(CommunityDetailActivity.this,
						IntroductionActivity.class);
				intent.putExtra("communityId", communityId);
				startActivity(intent);
				break;
			case R.id.head_check: {
				// Uses a local MyApplication reference for the token check before subscribing.
				MyApplication app = (MyApplication) getApplicationContext();
				if (TextUtils.isEmpty(app.mUser.token)) {
					Intent i = new Intent(CommunityDetailActivity.this,
							LoginActivity.class);
					startActivity(i);
					toast("登录后才能操作哦");

				} else {
					getDataSure();
				}
				break;
			}
			case R.id.community_sign:// 签到
				if(TextUtils.isEmpty(app.mUser.token)){
					toast("登录后才可以继续哦");
					startActivity(new Intent(CommunityDetailActivity.this, LoginActivity.class));
				}else{
					signed();
				}
				break;
			case R.id.community_tag:// 标签

				// The tag button's selected state records whether the tag scroller and its line
				// are shown.
				if (v.isSelected()) {
					v.setSelected(false);
					scroll_layout.setVisibility(View.GONE);
					line.setVisibility(View.GONE);
				} else {
					v.setSelected(true);
					scroll_layout.setVisibility(View.VISIBLE);
					line.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	}

	/**
	 * 选择图片
	 */
	private void pickPhoto() {
		DialogPhotoConfirm dialog = new DialogPhotoConfirm(this);
		dialog.setOnConfirm(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					dialog.dismiss();
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.addCategory(Intent.CATEGORY_OPENABLE);
					intent.setType("image/*");
					intent.putExtra("return-data", true);
					startActivityForResult(intent, 1);
					break;
				case 1:
					dialog.dismiss();
					Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					startActivityForResult(i, 2);
					break;
				}
			}
		});
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 1) {// 相册
				ContentResolver resolver = getContentResolver();
				Uri uri = data.getData();
				try {
					Bitmap bitmap = MediaStore.Images.Media.getBitmap(resolver,
							uri);
					addGroup(bitmap);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (requestCode == 2 && data != null) {// 拍照
				Bitmap bitmap = (Bitmap) (data.getExtras().get("data"));
				addGroup(bitmap);
			}

		}
	}

	/**
	 * 给组中添加新ImageView
	 */
	private void addGroup(Bitmap bitmap) {
		curTime = System.currentTimeMillis();
		String path = new StringBuilder("user/").append(app.mUser.userid)
				.append("/mainpost/").append(curTime).append(".png").toString();
		final View view = inflater.inflate(R.layout.picture_img, null);
		ImageView img = (ImageView) view.findViewById(R.id.view_picture);
		img.setImageBitmap(bitmap);
		Image image = new Image(bitmap, path);
		img.setTag(image);
		picture_group.addView(view);
		imgs.add(bitmap);
		paths.add(path);

		img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				picture_group.removeView(view);
				Image image = (Image) v.getTag();
				imgs.remove(image.bitmap);
				paths.remove(image.path);
			}
		});
	}

	/**
	 * Position 0 is the header view, so only positions above it open a post; id is the post id
	 * from MyAdapter.getItemId.
	 */
	private class MyItemListener implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (position > 0) {
				Intent intent = new Intent(CommunityDetailActivity.this,
						TieDetailsActivity.class);
				intent.putExtra("tieId", id);
				startActivity(intent);
			}
		}
	}

	/**
	 * Makes the emoji and picture checkboxes act as exclusive panel tabs. Checking one shows its
	 * panel, hides and unchecks the other, and stops it from being clicked again; unchecking it,
	 * which happens when the other is checked, makes it clickable again. Any change hides the
	 * keyboard.
	 */
	private class MyCheckLitener implements OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			imm.hideSoftInputFromWindow(bottom_edit.getWindowToken(), 0);
			switch (buttonView.getId()) {
			case R.id.tie_bq:
				if (isChecked) {
					face_layout.setVisibility(View.VISIBLE);
					picture_layout.setVisibility(View.GONE);
					tie_picture.setChecked(false);
					tie_bq.setClickable(false);
				} else {
					bottom_line.setVisibility(View.GONE);
					face_layout.setVisibility(View.GONE);
					tie_bq.setClickable(true);
				}
				break;
			case R.id.tie_picture:
				if (isChecked) {
					picture_layout.setVisibility(View.VISIBLE);
					face_layout.setVisibility(View.GONE);
					tie_bq.setChecked(false);
					tie_picture.setClickable(false);
				} else {
					bottom_line.setVisibility(View.GONE);
					picture_layout.setVisibility(View.GONE);
					tie_picture.setClickable(true);
				}
				break;
			}
		}

	}
	/**
	 * Requests a Qiniu upload token for images[index] with its own local map, so the shared params
	 * map is left alone. On success it starts the upload and at once sends message 0 to move to
	 * the next image. An index past the end does nothing.
	 */
	private void getToken(int index) {
		showPro();
		if (images.size() > index) {
			// The current image is kept in ima for the success callback to hand to Upload.
			ima = images.get(index);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("key", ima.path);
			params.put("userid", app.mUser.userid);
			HttpInterface.post(this,
					RequestMethod.commonQuery_uploadToken, params,
					new HttpResponseHandler(this,
							RequestMethod.commonQuery_uploadToken.toString(),"操作失败") {
						@Override
						public void onSuccessOk(JSONObject response)
								throws JSONException {
							super.onSuccessOk(response);
							if (response == null) {
								Util.e("获取上传头像到七牛空间需要的token返回：response == null");
							} else {
								Util.e("获取上传头像到七牛空间需要的token返回："
										+ response.toString());
								try {
									if (response.getInt("errorCode") == 0) {
										JSONObject value = response
												.getJSONObject("value");
										Upload(value.getString("uploadToken"),
												ima);
										mHandler.sendEmptyMessage(0);
									} else {
										hintPro();
										toast("操作失败");
									}
								} catch (JSONException e) {
									Util.printStackTrace(e);
									hintPro();
									toast("操作失败，请稍后再试");
								}
							}
						}
						@Override
						public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
							super.onFailure(statusCode, headers, responseString, throwable);
							hintPro();
							toast("操作失败，请稍后再试");
						}
					});
		}
	}

	/**
	 * 上传图片到七牛
	 */
	private void Upload(String token, Image image) {
		showPro();
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		image.bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
		final byte[] bytes = os.toByteArray();
		final String key = image.path;
		UploadManager uploadManager = new UploadManager();
		uploadManager.put(bytes, key, token, new UpCompletionHandler() {
			@Override
			public void complete(String key, ResponseInfo responseInfo,
					JSONObject responseBody) {
				Util.e("qiniu", "key:" + key);
				Util.e("qiniu", "info:" + responseInfo.toString());
				// Only status 200 records the key. When keys covers every image commit is
				// triggered: with 3 images the third successful completion sends message 1. Any
				// failed upload leaves keys short, so the reply is never posted.
				if (responseInfo.statusCode == 200) {
					keys.add(key);
					if (keys.size() >= images.size()) {
						mHandler.sendEmptyMessage(1);
					}
				} else {
					 Util.e("上传图片失败", responseInfo.statusCode + "");
					 hintPro();
					 toast("评论失败");
				}
			}
		}, null);
	}

	/**
	 * 回复帖子
	 */
	private void commit() {
		showPro();
		params.clear();
		params.put("userid", app.mUser.userid);
		params.put("mainPostId", tieId);
		params.put("parentId", -1);
		params.put("content", message);
		params.put("image", JSONArray.toJSON(keys));
		HttpInterface.post(this, RequestMethod.communityOperate_addPost, params,
				new HttpResponseHandler(this,
						RequestMethod.communityOperate_addPost.toString(),
						"回帖失败") {
					@Override
					public void onSuccessOk(JSONObject response)
							throws JSONException {
						super.onSuccessOk(response);
						tie_picture.setChecked(false);
						tie_bq.setChecked(false);
						imm.hideSoftInputFromWindow(
								bottom_edit.getWindowToken(), 0);
						bottom_edit.setText("");
						bottom_edit.setHint("");
						index = 0;
						images.clear();
						imgs.clear();
						paths.clear();
						keys.clear();
						picture_group.removeAllViews();
						page = 0;
						getTieData();
						bottomGone();
						int actualAddedExp = response
								.getJSONObject("value").getInt(
										"actualAddedExp");
						if (actualAddedExp == 0) {
							integral.showIntegral("回复帖子", 1);
						} else {
							integral.showIntegral(
									String.valueOf(actualAddedExp), 0);
						}
					}

					@Override
					public void onResult() {
						super.onResult();
						hintPro();
					}
				});
	}

	@Override
	protected void onResume() {
		// onCreate never requests the post list itself. This call, made on every resume including
		// the first one after creation, is what loads posts after the cached copy is shown. It
		// reloads the first page.
		super.onResume();
		page = 0;
		getTieData();
	}

}
