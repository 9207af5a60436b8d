/*
 * Runs the introduction, comparison and comments tabs of a hospital detail screen, using views
 * already inflated in the given activity. The constructor binds the views and then requests the
 * department list. On success it adds one radio button per department, checks the first one and
 * loads that department's introduction. The tab radio group and the department radio group share
 * selectItemId, selectObjectId and page, and each change in either one reissues the request for
 * the current tab. Every request reuses one params map and writes departmentId, plus the paging
 * keys for comments, into it before posting.
 */
package com.solnofen.found;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.solnofen.R;
import com.solnofen.entity.HosComment;
import com.solnofen.entity.Name;
import com.solnofen.util.Http;
import com.solnofen.util.MyHttpResponseHandler;
import com.solnofen.util.Util;
import com.solnofen.view.FullListView;
import com.solnofen.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理详情页中介绍、点评、对照部分的辅助类，数据在{@link HospitalDetailActivity}中设置。
 */

public class HospitalDetailHelper {
	/**
	 * Source of every view found in initView, and the context passed to each request and handler.
	 */
	private HospitalDetailActivity activity;

	/**
	 * Same map object the caller passed in, not a copy, so the departmentId, firstResult and
	 * maxResults written here stay in the caller's map.
	 */
	private HashMap<String, Object> params;// 参数
	/**
	 * Read by the department listener to decide which of the three requests to repeat; it starts
	 * on the introduction tab.
	 */
	private int selectItemId = R.id.hospital_detail_radio0;// 点击的是哪个选择项
	/**
	 * Stays -1 until the department list arrives. After that it equals the checked department
	 * button's id, because each button's id is set to its department id.
	 */
	private int selectObjectId = -1;// 选中的是哪个科室

	/** 第几页 */
	private int page = 0;

	private TextView mIntroduce;
	private PullToRefreshView mUser;// 点评
	private List<HosComment> comments;// 用户
	private HospitalCommentAdapter adapter;
	private View mEvaluate;
	private RatingBar mStar;
	private TextView mGrade;
	private ProgressBar mService;
	private ProgressBar mEfficiency;
	private ProgressBar mCure;
	private TextView mServiceRate;
	private TextView mEfficiencyRate;
	private TextView mCureRate;

	/**
	 * Holds only the first department's description from the default load (type 1); it stays the
	 * empty string if that load gives no text.
	 */
	private String introduce = "";
	
	/**
	 * initView must run before getHospitalSubject, because that response handler writes into
	 * mIntroduce and fills the department group.
	 */
	public HospitalDetailHelper(HospitalDetailActivity activity,
			HashMap<String, Object> params) {
		this.activity = activity;
		this.params = params;

		initView();
		getHospitalSubject();
	}

	private void initView() {
		mIntroduce = (TextView) activity
				.findViewById(R.id.hospital_detail_text);
		mUser = (PullToRefreshView) activity
				.findViewById(R.id.hospital_detail_PullToRefresh);
		mEvaluate = activity.findViewById(R.id.hospital_detail_evaluateLayout);
		mStar = (RatingBar) activity
				.findViewById(R.id.hospital_detail_evaluate_zhpf_star);
		mGrade = (TextView) activity
				.findViewById(R.id.hospital_detail_evaluate_zhpf_level);
		mService = (ProgressBar) activity
				.findViewById(R.id.hospital_detail_evaluate_fwtd_pro);
		mEfficiency = (ProgressBar) activity
				.findViewById(R.id.hospital_detail_evaluate_pdsj_pro);
		mCure = (ProgressBar) activity
				.findViewById(R.id.hospital_detail_evaluate_ylsp_pro);

		// With a maximum of 100, a raw score from the comparison response maps straight to a fill
		// fraction; for example, a score of 80 fills 80% of the bar or stars.
		mStar.setMax(100);
		mService.setMax(100);
		mEfficiency.setMax(100);
		mCure.setMax(100);

		mServiceRate = (TextView) activity
				.findViewById(R.id.hospital_detail_evaluate_fwtd_level);
		mEfficiencyRate = (TextView) activity
				.findViewById(R.id.hospital_detail_evaluate_pdsj_level);
		mCureRate = (TextView) activity
				.findViewById(R.id.hospital_detail_evaluate_ylsp_level);

		// The adapter is built on this list, and getComments later changes it in place and passes
		// it back through refresh.
		comments = new ArrayList<HosComment>();
		adapter = new HospitalCommentAdapter(activity, comments);
		FullListView mListView = (FullListView) activity
				.findViewById(R.id.hospital_detail_userList);
		mListView.setAdapter(adapter);

		RadioGroup group = (RadioGroup) activity
				.findViewById(R.id.hospital_detail_radiogroup);
		// Switching tabs shows exactly one of the three panels and reloads that panel for the
		// current department.
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
				selectItemId = checkedId;
				if (checkedId == R.id.hospital_detail_radio0) {// 介绍
					mEvaluate.setVisibility(View.GONE);
					mUser.setVisibility(View.GONE);
					mIntroduce.setVisibility(View.VISIBLE);
					// Type 2 displays the text without overwriting the stored introduce value.
					getSubjectIntroduce(2);
				} else if (checkedId == R.id.hospital_detail_radio1) {// 对照
					mEvaluate.setVisibility(View.VISIBLE);
					mUser.setVisibility(View.GONE);
					mIntroduce.setVisibility(View.GONE);
					getSubjectEvaluate();
				} else if (checkedId == R.id.hospital_detail_radio2) {// 点评
					mEvaluate.setVisibility(View.GONE);
					mUser.setVisibility(View.VISIBLE);
					mIntroduce.setVisibility(View.GONE);
					// Resetting to page 0 makes the comment response replace the list instead of
					// appending to it.
					page = 0;
					getComments();
				}
			}
		});

		mUser.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				page = 0;
				getComments();
			}
		});
		mUser.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// Moves to the next page of 10 comments; if the request fails, onResult undoes
				// this step.
				page++;
				getComments();
			}
		});
		// 解决scrollView嵌套listView滑动不流畅的问题
		mUser.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Stops the enclosing scrollable parent from taking over gestures inside the
				// comment list. Returning false still lets the view handle the event itself.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
	}

	/**
	 * 获得该医院的介绍科室
	 */
	private void getHospitalSubject() {
		Http.post(activity, "257", params, new MyHttpResponseHandler(activity,
				"257") {
			@Override
			public void onSuccessOk(JSONObject jsonObject) throws JSONException {
				super.onSuccessOk(jsonObject);
				String entity_str = jsonObject.getString("entity");
				// A JSON null entity reads back as the text "null", so that text is treated the
				// same as an empty entity.
				if (!TextUtils.isEmpty(entity_str)
						&& !"null".equals(entity_str)) {
					List<Name> subjects = JSON.parseArray(
							entity_str, Name.class);
					int subjectsLength = subjects.size();
					if (subjectsLength > 0) {
						// The first department becomes the default, and loading with type 1 stores
						// its description in introduce.
						selectObjectId = subjects.get(0).id;
						getSubjectIntroduce(1);

						RadioGroup.LayoutParams params;
						// Fewer than five departments wrap their text; five or more get zero width
						// with weight 1 and share the row evenly. For example, six departments
						// each take one sixth of the row.
						if (subjectsLength < 5) {
							params = new RadioGroup.LayoutParams(
									RadioGroup.LayoutParams.WRAP_CONTENT,
									RadioGroup.LayoutParams.WRAP_CONTENT);
						} else {
							params = new RadioGroup.LayoutParams(0,
									RadioGroup.LayoutParams.WRAP_CONTENT, 1);
						}
						// One LayoutParams object with these pixel margins is shared by every
						// button.
						params.setMargins(10, 8, 10, 8);

						RadioGroup group3 = (RadioGroup) activity
								.findViewById(R.id.hospital_detail_objectLayout);

						RadioButton button;
						LayoutInflater inflater = LayoutInflater
								.from(activity);
						for (int i = 0; i < subjectsLength; i++) {
							button = (RadioButton) inflater.inflate(
									R.layout.text_white_pink_round, null);
							// Using the department id as the view id is what lets the listener use
							// checkedId directly as the department id.
							button.setId(subjects.get(i).id);
							button.setText(subjects.get(i).name);
							button.setLayoutParams(params);
							group3.addView(button);
						}
						((RadioButton) group3.getChildAt(0)).setChecked(true);
						group3.setVisibility(View.VISIBLE);
						group3.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(RadioGroup group,
									int checkedId) {
								selectObjectId = checkedId;
								// Resets paging so a comments reload for the new department starts
								// from the first page.
								page = 0;
								if (selectItemId == R.id.hospital_detail_radio0) {// 介绍
									getSubjectIntroduce(2);
								} else if (selectItemId == R.id.hospital_detail_radio1) {// 对照
									getSubjectEvaluate();
								} else if (selectItemId == R.id.hospital_detail_radio2) {// 点评
									getComments();
								}
							}
						});
					}
				}
			}
		});
	}

	/**
	 * 获得科室介绍
	 * 
	 * @param type
	 *            1=默认，2点击
	 */
	private void getSubjectIntroduce(final int type) {
		// If no department has loaded yet, -1 is sent.
		params.put("departmentId", selectObjectId);
		Http.post(activity, "258", params, new MyHttpResponseHandler(activity,
				"258") {
			@Override
			public void onSuccessOk(JSONObject jsonObject) throws JSONException {
				super.onSuccessOk(jsonObject);
				String entity_str = jsonObject.getString("entity");
				if (!TextUtils.isEmpty(entity_str)
						&& !"null".equals(entity_str)) {
					// The entity is read again as an object once its text form has passed the
					// empty and null check.
					JSONObject data = jsonObject.getJSONObject("entity");
					entity_str = data.getString("description");
					if (!TextUtils.isEmpty(entity_str)
							&& !"null".equals(entity_str)) {
						if (type == 1) {
							introduce = entity_str;
						}
						mIntroduce.setText(entity_str);
					} else {
						mIntroduce.setText("暂无介绍");
					}
				} else {
					mIntroduce.setText("暂无介绍");
				}
			}
		});
	}

	/**
	 * 获得点评
	 */
	void getComments() {
		// Paging is fixed at 10 per page; for example, page 2 sends firstResult 20 and asks for
		// rows 20 to 29.
		params.put("departmentId", selectObjectId);
		params.put("firstResult", page * 10);
		params.put("maxResults", 10);
		Http.post(activity, "256", params, new MyHttpResponseHandler(activity,
				"256") {
			// Set only in onSuccessOk; onResult reads it to decide whether the page step should be
			// undone.
			private boolean succeeded = false;
			@Override
			public void onSuccessOk(JSONObject jsonObject) throws JSONException {
				succeeded = true;
				String data = jsonObject.getString("entity");
				if (!TextUtils.isEmpty(data) && !"null".equals(data)) {
					List<HosComment> comment = JSON
							.parseArray(data, HosComment.class);
					// Page 0 replaces the list, and later pages append to it.
					if (page == 0) {
						comments.clear();
					}
					comments.addAll(comment);
					adapter.refresh(comments);
				} else if (page == 0) {
					comments.clear();
					adapter.refresh(comments);
				}
			}

			@Override
			public void onResult() {
				// Without a successful response, a footer load's page++ is undone so the next pull
				// asks for the same page again. Both refresh indicators are then stopped, with the
				// header stamped with the current time.
				if (!succeeded && page > 0) page--;
				mUser.onHeaderRefreshComplete(Util
						.millisecond2String(System.currentTimeMillis()));
				mUser.onFooterRefreshComplete();
			}
		});
	}

	/**
	 * Loads the comparison scores for the selected department.
	 */
	private void getSubjectEvaluate() {
		params.put("departmentId", selectObjectId);

		Http.post(activity, "259", params, new MyHttpResponseHandler(activity,
				"259") {
			@Override
			public void onSuccessOk(JSONObject jsonObject) throws JSONException {
				String entity = jsonObject.getJSONObject("entity").getString(
						"list");
				// Scores are shown only when the entity's list field is present and not null.
				if (!TextUtils.isEmpty(entity) && !"null".equals(entity)) {
					JSONObject data = jsonObject.getJSONObject("entity");
					// The overall score appears both as text and as star progress out of 100.
					int score = data.getInt("sumScore");
					mGrade.setText(score + "分");
					mStar.setProgress(score);

					mService.setProgress(data.getInt("serviceScore"));
					mEfficiency.setProgress(data.getInt("efficiencyScore"));
					mCure.setProgress(data.getInt("cureScore"));

					// Rates arrive as fractions and are truncated to whole percents; for example,
					// 0.857 becomes 85.
					mServiceRate.setText("高于同行"
							+ (int) (data.getDouble("serviceScoreRate") * 100)
							+ "%");
					mEfficiencyRate.setText("高于同行"
							+ (int) (data.getDouble("efficiencyScoreRate") * 100)
							+ "%");
					mCureRate.setText("高于同行"
							+ (int) (data.getDouble("cureScoreRate") * 100) + "%");
				} else {
					// On an empty result or a failure, the score text becomes a failure message
					// and all bars reset to 0. The three rate texts keep their previous values.
					mGrade.setText("获取失败");
					mStar.setProgress(0);
					mService.setProgress(0);
					mEfficiency.setProgress(0);
					mCure.setProgress(0);
				}
			}

			@Override
			public void onFail(int statusCode) {
				mGrade.setText("获取失败");
				mStar.setProgress(0);
				mService.setProgress(0);
				mEfficiency.setProgress(0);
				mCure.setProgress(0);
			}
		});
	}

	/**
	 * Returns the default department's description, or the empty string until that response
	 * arrives or if it had none.
	 */
	public String getIntroduce() {
		return introduce;
	}

}
