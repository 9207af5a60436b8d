/*
 * Edits the user's signature, prefilled from the intent's text extra, shows how many of 30
 * characters remain, and saves it through the updateSignature endpoint. A text watcher keeps
 * sign_text equal to the field's content, and the save button posts that value. On success the
 * in-memory user is updated and the screen closes.
 */
package com.solnofen.personal;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solnofen.BaseActivity;
import com.solnofen.R;
import com.solnofen.util.HttpInterface;
import com.solnofen.util.HttpResponseHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EditSignActivity extends BaseActivity {
	private EditText mEdit;
	private TextView countText;
	/**
	 * Mirrors the edit field after every change, so save sends the latest text.
	 */
	private String sign_text = "";
		private Button save_btn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_sign);
		Bundle bundle = getIntent().getExtras();
		sign_text = bundle.getString("text");
		initViews();
	}
	
private void initViews(){
	findViewById(R.id.write_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	save_btn = (Button) findViewById(R.id.save_btn);
	mEdit = (EditText) findViewById(R.id.write_edit);
	countText = (TextView) findViewById(R.id.text_counts);
	mEdit.setText(sign_text);
	// The remaining count is 30 minus the length, e.g. a 12-character signature shows 18.
	int count = 30-sign_text.length();
	countText.setText(count+"");
	mEdit.addTextChangedListener(new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			sign_text = s.toString();
			int count = 30-sign_text.length();
			countText.setText(count+"");
		}
	});
		//保存的点击事件
	save_btn.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// No length or emptiness check is made here, so an empty signature is sent as it is.
			postData(sign_text);
		}
	});
}

public void postData(final String sign){
	showPro();
	Map<String, Object> params = new HashMap<String, Object>();
	params.put("userid", app.mUser.userid);
	params.put("signature", sign);
	HttpInterface.post(this, HttpInterface.RequestMethod.userInfo_updateSignature, params, new HttpResponseHandler(this,HttpInterface.RequestMethod.userInfo_updateSignature.toString(),"修改失败"){
		@Override
		public void onSuccessOk(JSONObject response) throws JSONException {
			// Only the in-memory user is updated; nothing is written to preferences here.
			EditSignActivity.this.app.mUser.signature = sign;
			EditSignActivity.this.toast("修改成功");
			EditSignActivity.this.finish();
		}
		
		@Override
		public void onResult() {
			super.onResult();
			EditSignActivity.this.hintPro();
		}
	});
}
}
