/*
 * Shows the comments on one doctor, whose id arrives as the intent extra "doctorId", in a
 * pull-to-refresh list. Each request posts that id with a page offset of 15 items. The handler
 * then fills the rating, praise rate and total count, and replaces or extends the comment list.
 * Refresh resets to page 0 and replaces the list; load-more advances the page and appends, and a
 * failed load-more steps the page back.
 */
package com.solnofen.diagnose;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.solnofen.BaseActivity;
import com.solnofen.R;
import com.solnofen.entity.HosComment;
import com.solnofen.found.HospitalCommentAdapter;
import com.solnofen.util.HttpInterface;
import com.solnofen.util.HttpResponseHandler;
import com.solnofen.util.Util;
import com.solnofen.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户阅读对某个医生的评论
 */
public class DoctorCommentActivity extends BaseActivity {
	private HashMap<String, Object> params;
	private XListView mList;
	private TextView mAll;
	private HospitalCommentAdapter adapter;
	private ArrayList<HosComment> comments;
	private long lastRefreshTime;
	/**
	 * Zero-based page of 15 comments; getData turns it into the request offset.
	 */
	private int page;
	/**
	 * Tells the result handler whether the last request was a load-more, which decides the page
	 * rollback and the refresh-time update.
	 */
	private boolean isLoadMore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_comment);
		showPro();
		Intent intent = getIntent();
		if (null == intent) {
			toast("获取信息失败");
			hintPro();
		} else {
			String doctorId = intent.getStringExtra("doctorId");
			// Without a doctor id the list is never set up and no request is sent; only the back
			// button still works.
			if (TextUtils.isEmpty(doctorId)) {
				toast("获取信息失败");
				hintPro();
			} else {
				params = new HashMap<String, Object>();
				params.put("doctorId", doctorId);
				initView();
				lastRefreshTime = System.currentTimeMillis();
				getData();
			}
		}

		findViewById(R.id.doctor_comment_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initView() {
		mList = (XListView) findViewById(R.id.doctor_comment_list);
		comments = new ArrayList<HosComment>();
		adapter = new HospitalCommentAdapter(this, comments);
		mList.setAdapter(adapter);
		mList.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Shows the time of the previous refresh before fetching again.
				mList.setRefreshTime(Util.millisecond2String(lastRefreshTime));

				isLoadMore = false;
				page = 0;
				getData();
			}

			@Override
			public void onLoadMore() {
				isLoadMore = true;
				page++;
				getData();
			}
		});
	}

	private void getData() {
		// The offset is page times 15; for example, page 2 asks for items starting at 30.
		params.put("firstResult", page * 15);
		params.put("maxResults", 15);
		HttpInterface.post(this, HttpInterface.RequestMethod.treatQuery_findDoctorComment, params,
				new HttpResponseHandler(this, HttpInterface.RequestMethod.treatQuery_findDoctorComment.toString()) {
					// Set only when onSuccessOk runs, so onResult can tell whether this request
					// succeeded.
					private boolean succeeded = false;
					@Override
					public void onSuccessOk(JSONObject response) throws JSONException {
						super.onSuccessOk(response);
						succeeded = true;
						JSONObject json = response.getJSONObject("value");
						if (null != json) {
							TextView mGood = (TextView) findViewById(R.id.doctor_comment_good);
							mAll = (TextView) findViewById(R.id.doctor_comment_all);
							// Missing summary fields only print a stack trace; the comment list
							// below is still processed.
							try {
								RatingBar mClinicGradeStar = (RatingBar) findViewById(R.id.clinic_grade_star);
								mClinicGradeStar.setRating((float) json.getDouble("sumSorce"));
								// percent is a fraction; for example, 0.5 becomes 50.0% in the
								// highlight colour.
								Spanned good = Html.fromHtml("好评率：<font color=\"#F76B88\">" + json.getDouble("percent") * 100 + "%</font>");
								mGood.setText(good);
								Spanned all = Html.fromHtml("共<font color=\"#F76B88\">" + json.getInt("sumCount") + "</font>条用户评价");
								mAll.setText(all);
							}
							catch (JSONException e) {
								e.printStackTrace();
							}
							String entity = json.getString("comments");
							// org.json returns the text "null" for a JSON null, so both an empty
							// value and null mean there are no comments to show.
							if (!TextUtils.isEmpty(entity) && !"null".equals(entity)) {
								List<HosComment> list = JSON.parseArray(entity, HosComment.class);
								// A first-page response replaces the list; later pages append to
								// it.
								if (page == 0) {
									comments.clear();
								}
								if (null != list) {
									comments.addAll(list);
								}
								adapter.refresh(comments);

								// A full page of 15 suggests more may exist, so load-more stays
								// on; a shorter page turns it off.
								if (list.size() >= 15) {
									mList.setPullLoadEnable(true);
								} else {
									mList.setPullLoadEnable(false);
								}
							}
						}
					}

					@Override
					public void onResult() {
						super.onResult();
						// Undoes the page step made by onLoadMore, so the next load-more asks for
						// the same page again.
						if (!succeeded && isLoadMore && page > 0) page--;
						hintPro();
						mList.stopRefresh();
						mList.stopLoadMore();
						// Load-more results leave the refresh time unchanged; every other result
						// stamps it for the next pull.
						if (!isLoadMore) {
							lastRefreshTime = System.currentTimeMillis();
						}
					}
				});
	}
}
