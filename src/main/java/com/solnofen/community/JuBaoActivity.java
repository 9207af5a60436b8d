/*
 * Collects a report reason from a radio group and posts it against either a post or a user,
 * depending on which id the launching intent carries. The group shows the free-text field only for
 * the last option, where a reason is required. Submitting maps the checked button to a type from 1
 * to 5 and calls commit, which picks the request from the ids, shows progress, and closes the
 * screen once the report succeeds.
 */
package com.solnofen.community;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.solnofen.BaseActivity;
import com.solnofen.R;
import com.solnofen.util.HttpInterface;
import com.solnofen.util.HttpInterface.RequestMethod;
import com.solnofen.util.HttpResponseHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JuBaoActivity  extends BaseActivity {
	
	private RadioGroup group;
	private EditText mQita;
	
	private String userid = null;
	private String mainpostId = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ju_bao);
		
		initView();
		
		Intent intent = getIntent();
		// When the intent or an extra is missing, the matching id stays null.
		if (intent != null) {
			userid = intent.getStringExtra("userid");
			mainpostId = intent.getStringExtra("mainpostId");
		}
	}
	
	private void initView() {
		mQita = (EditText) findViewById(R.id.jubao_edit);
		group = (RadioGroup) findViewById(R.id.jubao_radiogroup);
		group.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.jubao_radio4) {
					mQita.setVisibility(View.VISIBLE);
				} else {
					mQita.setVisibility(View.GONE);
				}
			}
		});
		
		MyListener listener = new MyListener();
		findViewById(R.id.jubao_back).setOnClickListener(listener);
		findViewById(R.id.jubao_commit).setOnClickListener(listener);
	}
	
	private class MyListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			
			if (v.getId() == R.id.jubao_back) {
				finish();
			} else if (v.getId() == R.id.jubao_commit) {
				
//			失信或盗用  1
				int reportDetailType = 1;
//			制造垃圾信息 2
//			条黄相关信息 3
//			条商业广告 4
//			其它 5
				switch (group.getCheckedRadioButtonId()) {
				case R.id.jubao_radio0:
					reportDetailType = 1;
					break;
				case R.id.jubao_radio1:
					reportDetailType = 2;
					break;
				case R.id.jubao_radio2:
					reportDetailType = 3;
					break;
				case R.id.jubao_radio3:
					reportDetailType = 4;
					break;
				case R.id.jubao_radio4:
					reportDetailType = 5;
					break;
				}
				
				// 其它的时候需要输入理由
				if (group.getCheckedRadioButtonId() == R.id.jubao_radio4) {
					String string = mQita.getText().toString();
					// Only the trimmed text must be non-empty, but the untrimmed text is sent:
					// input "  spam " is sent with its spaces.
					if (TextUtils.isEmpty(string.trim())) {
						toast("您还没填写原因呢");
					} else {
						commit(reportDetailType, string);
					}
				} else {
					commit(reportDetailType, null);
				}
			}
		}
		
		
	}
	
	private void commit(int reportDetailType, String descript) {
		showPro();
		RequestMethod requestCode = null;
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("userid", app.mUser.userid);
		param.put("reportDetailType", reportDetailType);
		// A description is sent only for type 5; other types never carry one.
		if (reportDetailType == 5) {
			param.put("description", descript);
		}
		// When both ids are present the post is reported and the user id is not sent.
		if (mainpostId != null) {
			param.put("mainPostId", mainpostId);
			requestCode = RequestMethod.communityOperate_reportPost;
		} else if(userid != null) {
			param.put("targetUserid", userid);
			requestCode = RequestMethod.userInfo_reportUser;
		}
		
		HttpInterface.post(this, requestCode, param, new HttpResponseHandler(this, requestCode.toString(), "举报失败") {
			
			@Override
			public void onSuccessOk(JSONObject result) throws JSONException {
				super.onSuccessOk(result);
				
				toast("感谢您的举报，我们会尽快处理");
				// finish runs after the toast, and the handler's onResult still hides the progress
				// indicator.
				finish();
			}
			
			@Override
			public void onResult() {
				super.onResult();
				hintPro();
			}
		});
	}
}
