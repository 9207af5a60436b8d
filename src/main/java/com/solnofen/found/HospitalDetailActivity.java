/*
 * Hospital detail screen. onCreate reads the hospital id and the user's coordinates, builds the
 * shared parameter map and hands it to HospitalDetailHelper. The activity itself handles the
 * header buttons: back, the favourite toggle, photos, writing a review and suggesting a
 * correction. Favouriting requires a login. When the review screen returns RESULT_OK, the helper
 * reloads the reviews.
 */
package com.solnofen.found;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.solnofen.BaseActivity;
import com.solnofen.R;
import com.solnofen.login.LoginActivity;
import com.solnofen.util.Http;
import com.solnofen.util.MyHttpResponseHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 医院详情：科室的介绍、对照、点评由{@link HospitalDetailHelper}处理；
 * 本页处理收藏(266/267)、纠错建议(1268)、写点评和看照片。
 * extras：id（医院id）、latitude、longitude（用户位置，未定位时为 -1）。
 */
public class HospitalDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request code that onActivityResult checks to recognise the result of the review screen.
	 */
	private static final int REQUEST_COMMENT = 1;
	/** 纠错建议的选项 */
	private static final String[] SUGGESTS = { "医院名称有误", "医院地址有误", "医院电话有误" };

	private int hospitalId;
	private HospitalDetailHelper helper;
	private View mCollect;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hospital_detail);
		Intent intent = getIntent();
		// Defaults to -1 when the extra is missing. The value is sent unchecked in every request
		// below.
		hospitalId = intent.getIntExtra("id", -1);

		// 科室、介绍、对照、点评的请求共用这个参数表
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("hospitalId", hospitalId);
		// Both coordinates default to -1, the same value callers pass when the user has not been
		// located.
		params.put("latitude", intent.getDoubleExtra("latitude", -1));
		params.put("longitude", intent.getDoubleExtra("longitude", -1));

		mCollect = findViewById(R.id.hospital_detail_collect);
		mCollect.setOnClickListener(this);
		findViewById(R.id.hospital_detail_back).setOnClickListener(this);
		findViewById(R.id.hospital_detail_photo).setOnClickListener(this);
		findViewById(R.id.hospital_detail_comment).setOnClickListener(this);
		findViewById(R.id.hospital_detail_suggest).setOnClickListener(this);

		// Created after the views are wired. The reference is kept so that onActivityResult can
		// ask the helper to reload reviews.
		helper = new HospitalDetailHelper(this, params);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hospital_detail_back:
			finish();
			break;
		case R.id.hospital_detail_collect:
			// A null or empty token means the user is not logged in. The user is sent to
			// LoginActivity and no request is made.
			if (TextUtils.isEmpty(app.mUser.token)) {
				toast("登录后才可以继续哦");
				startActivity(new Intent(this, LoginActivity.class));
			} else {
				collect();
			}
			break;
		case R.id.hospital_detail_photo:
			Intent photo = new Intent(this, HospitalPhotoActivity.class);
			photo.putExtra("id", hospitalId);
			startActivity(photo);
			break;
		case R.id.hospital_detail_comment:
			Intent comment = new Intent(this, CommentActivity.class);
			comment.putExtra("id", hospitalId);
			// Started for a result so that a posted review can trigger a reload.
			startActivityForResult(comment, REQUEST_COMMENT);
			break;
		case R.id.hospital_detail_suggest:
			new AlertDialog.Builder(this).setTitle("纠错")
					.setItems(SUGGESTS, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// which is the index of the tapped row, so the submitted text is
							// always one of the SUGGESTS strings.
							suggest(SUGGESTS[which]);
						}
					}).show();
			break;
		default:
			break;
		}
	}

	/** 收藏、取消收藏医院：按钮的选中状态就是收藏状态，成功后才改变 */
	private void collect() {
		// Captured before the request so that the callback flips the state the button had at tap
		// time. For example, a selected button sends H_CANCLE_COLLECT_HOSPITAL and, on success,
		// becomes unselected.
		final boolean collected = mCollect.isSelected();
		String code = collected ? Http.RequestCode.H_CANCLE_COLLECT_HOSPITAL : Http.RequestCode.H_COLLECT_HOSPITAL;
		showPro();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("hospitalId", hospitalId);
		params.put("userid", app.mUser.userid);
		Http.post(this, code, params, new MyHttpResponseHandler(this, code, "操作失败") {
			@Override
			public void onSuccessOk(JSONObject response) throws JSONException {
				super.onSuccessOk(response);
				mCollect.setSelected(!collected);
				toast(collected ? "已取消收藏" : "收藏成功");
			}

			@Override
			public void onResult() {
				super.onResult();
				// Placed in onResult rather than onSuccessOk, so that hiding the progress
				// indicator does not depend on the request succeeding.
				hintPro();
			}
		});
	}

	/** 提交纠错建议 */
	private void suggest(String content) {
		showPro();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("hospitalId", hospitalId);
		params.put("content", content);
		Http.post(this, Http.RequestCode.H_COMMIT_SUGGEST, params, new MyHttpResponseHandler(this, Http.RequestCode.H_COMMIT_SUGGEST, "提交失败") {
			@Override
			public void onSuccessOk(JSONObject response) throws JSONException {
				super.onSuccessOk(response);
				toast("提交成功");
			}

			@Override
			public void onResult() {
				super.onResult();
				hintPro();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 发表点评成功后重新加载点评
		if (requestCode == REQUEST_COMMENT && resultCode == RESULT_OK) {
			// Only a RESULT_OK from the review request reloads. A cancelled review screen leaves
			// the current list as it was.
			helper.getComments();
		}
	}
}
