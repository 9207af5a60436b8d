/*
 * A form for one person's name, birth date and sex. It creates a new record with request "246", or
 * edits an existing one with request "247" when started with a serialized YuZhenPerson under
 * "person". profileId holds -88 until such a person replaces it, and postData chooses the request
 * code from it. The birth field is filled by a date dialog, save validates name and birth, and a
 * successful reply sets RESULT_OK and finishes so the caller reloads.
 */
package com.solnofen.ask;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.solnofen.BaseActivity;
import com.solnofen.R;
import com.solnofen.entity.YuZhenPerson;
import com.solnofen.personal.DialogChangeBirth;
import com.solnofen.util.Http;
import com.solnofen.util.MyHttpResponseHandler;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加或编辑预诊人页面
 * 
 */
public class YuZhenAddActivity extends BaseActivity {
	// 姓名
	private EditText mName;
	// 生日
	private TextView mBirth;
	// 性别
	private RadioGroup mSex;

	/**
	 * The loading bar is shown while a post runs and hidden again in onResult.
	 */
	private ProgressBar mLoading;
	// 生日区域滚动选择器
	private DialogChangeBirth dialogBirth;
	// 格式化时间的容器
	private SimpleDateFormat fmt;
	// 如果是编辑预诊人信息，这个值就是咨询人id，否则就是-88
	private int profileId = -88;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yu_zhen_add);

		initView();
	}

	@SuppressLint("SimpleDateFormat")
	private void initView() {
		fmt = new SimpleDateFormat("yyyy-MM-dd");
		mName = (EditText) findViewById(R.id.yuzhen_add_name);
		mBirth = (TextView) findViewById(R.id.yuzhen_add_birth);
		mSex = (RadioGroup) findViewById(R.id.yuzhen_add_sex);
		mLoading = (ProgressBar) findViewById(R.id.yuzhen_add_pro);

		Intent intent = getIntent();
		if (intent != null) {
			YuZhenPerson person = (YuZhenPerson) intent
					.getSerializableExtra("person");
			if (person != null) {
				profileId = person.id;
				mName.setText(person.name);
				mBirth.setText(person.birth);
				RadioButton nan = (RadioButton) findViewById(R.id.yuzhen_add_nan);
				// Only sex 1 checks the male button; any other value leaves the group as the
				// layout set it.
				if (person.sex == 1) {
					nan.setChecked(true);
				}
			}
		}

		MyListener listener = new MyListener();
		mBirth.setOnClickListener(listener);
		findViewById(R.id.yuzhen_add_back).setOnClickListener(listener);
		findViewById(R.id.yuzhen_add_save).setOnClickListener(listener);
	}

	/**
	 * 向服务器提交数据
	 * 
	 * @param name
	 * @param birth
	 */
	private void postData(String name, String birth) {
		mLoading.setVisibility(View.VISIBLE);
		// Any checked button other than yuzhen_add_nan maps to 2, and so does no checked button
		// (id -1).
		int sex = mSex.getCheckedRadioButtonId() == R.id.yuzhen_add_nan ? 1 : 2;

		String requestCode = "246";
		Map<String, Object> params = new HashMap<String, Object>();
		// For example, editing person id 12 sends "247" with profileId 12, while a new entry sends
		// "246" with no profileId.
		if (profileId != -88) {
			// 如果是编辑联系人
			requestCode = "247";
			params.put("profileId", profileId);
		}
		params.put("userName", name);
		params.put("birth", birth);
		params.put("sex", sex);

		Http.post(this, requestCode, params, new MyHttpResponseHandler(this,
				requestCode, "提交失败") {

			@Override
			public void onSuccessOk(JSONObject response) throws JSONException {
				super.onSuccessOk(response);
				Toast.makeText(YuZhenAddActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
				// Callers check RESULT_OK with request code 1 before reloading their list.
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onResult() {
				super.onResult();
				mLoading.setVisibility(View.GONE);
			}
		});

	}

	private class MyListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.yuzhen_add_back:
				finish();
				break;
			case R.id.yuzhen_add_birth:
				// The dialog is created once and reused. Its callback writes the chosen text into
				// mBirth, which save reads back as the birth value.
				if (dialogBirth == null) {
					dialogBirth = new DialogChangeBirth(YuZhenAddActivity.this,
							new DialogChangeBirth.onOkClick() {

								@Override
								public void onClick(String birth) {
									mBirth.setText(birth);
								}
							});
				}
				dialogBirth.show();
				break;
			case R.id.yuzhen_add_save:
				String name = mName.getText().toString();
				String birth = mBirth.getText().toString();
				// Name is checked before birth, so only the first missing field is reported.
				if (TextUtils.isEmpty(name)) {
					Toast.makeText(YuZhenAddActivity.this, "请输入患者姓名", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(birth)) {
					Toast.makeText(YuZhenAddActivity.this, "请选择生日", Toast.LENGTH_SHORT).show();
				} else {
					postData(name, birth);
				}
				break;
			}
		}
	}
}
