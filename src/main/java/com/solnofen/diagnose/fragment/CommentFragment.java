/*
 * Shows the paged user reviews of one doctor or one clinic, with a header giving the average
 * rating, the share of good reviews and the total review count. setArguments, setDoctorId or
 * setClinicId choose the target by setting type to 0 for a doctor or 1 for a clinic, then request
 * data; onActivityCreated also requests if a type is already set. getData picks the request by
 * type, and both response handlers pass the server's value string to initCommentListView. That
 * method fills the header and appends comments to the shared list, 15 rows per page;
 * pull-to-refresh clears the list and load-more advances the page.
 */
package com.solnofen.diagnose.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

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

public class CommentFragment extends Fragment {

	private BaseActivity mActivity;
	private XListView mList;
	private long lastRefreshTimeMillis;
	private List<HosComment> comments;
	private HospitalCommentAdapter adapter;
	/**
	 * Header view whose rating and count fields initCommentListView fills on each successful
	 * response.
	 */
	private View topView;

	private TextView mAll;
	private int page = 0;
	private String doctorId = null;
	/**
	 * Only sent when type is 1.
	 */
	private int clinicId = 0;
	private int type = -1; // 0,doctor; 1,clinic

	private boolean isLoadMore = false;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		// Without a target nothing is requested, so getData's error toast does not appear on
		// creation.
		if (type != -1) {
			getData();
		}
	}

	/**
	 * 初始化ui
	 */
	private void initView() {
		View mView = getView();
		topView = LayoutInflater.from(getActivity()).inflate(R.layout.top_comment_list, null);

		mList = (XListView) mView.findViewById(R.id.doctor_comment_list);
		comments = new ArrayList<HosComment>();
		adapter = new HospitalCommentAdapter(getActivity(), comments);
		mList.setAdapter(adapter);
		// The rating summary sits above the comments as a list header.
		mList.addHeaderView(topView);
		mList.setPullLoadEnable(false);

		mList.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				mList.setRefreshTime(Util.millisecond2String(lastRefreshTimeMillis)); // 时间显示
				isLoadMore = false;
				// The list is emptied before the request because initCommentListView only appends.
				comments.clear();
				adapter.notifyDataSetChanged();
				page = 0;
				getData();
			}

			@Override
			public void onLoadMore() {
				isLoadMore = true;
				// The page advances first; onResult steps it back when this load-more fails.
				page++;
				getData();
			}
		});
	}

	/**
	 * Requests right away, so the fragment must already be attached: getData calls
	 * mActivity.showPro() and its callbacks use mList from initView.
	 */
	public void setDoctorId(String id) {
		this.doctorId = id;
		type = 0;
		getData();
	}

	/**
	 * Same precondition as setDoctorId, for a clinic target.
	 */
	public void setClinicId(int id) {
		this.clinicId = id;
		type = 1;
		getData();
	}

	/**
	 * 查询评论数据
	 */
	private void getData() {
		Util.e("yih", "doctorId dsta = " + doctorId);
		// Progress is shown for every request here, including load-more.
		mActivity.showPro();
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Offset paging, e.g. page 2 asks for rows starting at 30.
		params.put("firstResult", page * 15);
		params.put("maxResults", 15);
		if (type == 0) {
			params.put("doctorId", doctorId);
			HttpInterface.post(getActivity(), HttpInterface.RequestMethod.treatQuery_findDoctorComment, params,
					new HttpResponseHandler(getActivity(), HttpInterface.RequestMethod.treatQuery_findDoctorComment.toString()) {
						private boolean succeeded = false;
						@Override
						public void onSuccessOk(JSONObject response) throws JSONException {
							super.onSuccessOk(response);
							succeeded = true;
							String value = response.getString("value");
							initCommentListView(value);
						}

						@Override
						public void onResult() {
							super.onResult();
							// A failed load-more steps the page back, so the next pull repeats the
							// same offset.
							if (!succeeded && isLoadMore && page > 0) page--;
							mList.stopRefresh();
							mList.stopLoadMore();
							if (!isLoadMore) {
								lastRefreshTimeMillis = System.currentTimeMillis(); // 时间显示
							}
							mActivity.hintPro();
						}

					});
		} else if (type == 1) {
			params.put("clinicId", clinicId);
			HttpInterface.post(getActivity(), HttpInterface.RequestMethod.treatQuery_findClinicComment, params,
					new HttpResponseHandler(getActivity(), HttpInterface.RequestMethod.treatQuery_findClinicComment.toString()) {
						private boolean succeeded = false;
						@Override
						public void onSuccessOk(JSONObject response) throws JSONException {
							super.onSuccessOk(response);
							succeeded = true;
							String value = response.getString("value");
							initCommentListView(value);
						}

						@Override
						public void onFail(int errorcode) {
							super.onFail(errorcode);
							// A failed clinic request turns off load-more.
							mList.setPullLoadEnable(false);
						}

						@Override
						public void onResult() {
							super.onResult();
							if (!succeeded && isLoadMore && page > 0) page--;
							mList.stopRefresh();
							mList.stopLoadMore();
							if (!isLoadMore) {
								lastRefreshTimeMillis = System.currentTimeMillis(); // 时间显示
							}

							mActivity.hintPro();
						}
					});
		} else {
			// Reached while type is still -1, when no doctor or clinic target was set.
			toast("操作错误");
		}

	}

	private void toast(String msg) {
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();

	}

	/**
	 * value is empty, the literal text null, or a JSON object holding sumSorce, sumCount, percent
	 * and a comments array.
	 */
	private void initCommentListView(String value) {
		if (TextUtils.isEmpty(value) || value.equals("null")) {
			// With nothing to show, load-more is turned off and the list stays as it is.
			mList.setPullLoadEnable(false);
		} else {
			String entity = null;
			com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(value);
			if (jsonObject != null) {
				try {

					// A missing or malformed header field throws before entity is read, so the
					// comments from this response are not added either.
					float sumSorce = Float.parseFloat(jsonObject.getString("sumSorce"));
					String sumCount = jsonObject.getString("sumCount");
					Double percent = jsonObject.getDouble("percent");
					// 评分
					RatingBar mClinicGradeStar = (RatingBar) topView.findViewById(R.id.clinic_grade_star);
					mClinicGradeStar.setRating(sumSorce);
					// 好评率
					TextView mGood = (TextView) topView.findViewById(R.id.doctor_comment_good);
					mAll = (TextView) topView.findViewById(R.id.doctor_comment_all);

					// percent is scaled by 100 for display, e.g. 0.5 prints as 50.0%.
					Spanned good = Html
							.fromHtml("好评率：" + "<font color=\"#F76B88\">" + percent * 100 + "%" + "</font>");
					mGood.setText(good);

					Spanned all = Html.fromHtml("共" + "<font color=\"#F76B88\">" + sumCount + "</font>" + "条用户评价");
					mAll.setText(all);

					// 评论列表
					entity = jsonObject.getString("comments");

				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (!TextUtils.isEmpty(entity)) {
				List<HosComment> list = JSON.parseArray(entity, HosComment.class);

				if (list != null) {
					// Comments are only appended; clearing happens in onRefresh.
					comments.addAll(list);
				}
				adapter.refresh(comments);

				// A full page of 15 enables load-more; fewer turns it off and, during load-more,
				// tells the user nothing more is left.
				if (list != null && list.size() >= 15) {
					mList.setPullLoadEnable(true);
				} else {
					mList.setPullLoadEnable(false);
					if (isLoadMore)
						toast("没有更多数据了~~");
				}
			}
		}

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (BaseActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_comment, container, false);
		if (container != null) {
			container.removeView(v);
		}
		return v;
	}

	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);

		// A non-empty doctorId selects the doctor target; getData runs right away only when the
		// fragment is already attached.
		String dId = args.getString("doctorId");
		if (!TextUtils.isEmpty(dId)) {
			type = 0;
			this.doctorId = dId;
			if (mActivity != null) {
				getData();
			}
		}
		// 未传诊所id时默认为-1
		int cId = args.getInt("clinicId", -1);
		// When both keys are present the clinic id is applied last, so type ends as 1, and an
		// attached fragment sends one request per key.
		if (cId != -1) {
			type = 1;
			this.clinicId = cId;
			if (mActivity != null) {
				getData();
			}
		}
	}

}
