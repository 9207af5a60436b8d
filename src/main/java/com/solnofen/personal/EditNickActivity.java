/*
 * Lets the user edit their nickname, prefilled from the intent's info extra, and saves it through
 * the updateNickname endpoint. The commit button trims the input, rejects an empty name and closes
 * without a request when the name is unchanged; otherwise it calls postData. On success the new
 * name is written to the in-memory user and to the user preferences file before the screen closes.
 */
package com.solnofen.personal;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.solnofen.BaseActivity;
import com.solnofen.R;
import com.solnofen.util.HttpInterface;
import com.solnofen.util.HttpResponseHandler;
import com.solnofen.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EditNickActivity extends BaseActivity {
	
	private EditText mEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_nick);
		Intent intent = getIntent();
		if(intent != null){
			String info = intent.getStringExtra("info");
			initView(info);
		}
	}
	
	/**
	 * 初始化View
	 * @param info
	 */
	private void initView(String info){
		findViewById(R.id.my_edit_back).setOnClickListener(new MyOnClickListener());
		findViewById(R.id.my_edit_commit).setOnClickListener(new MyOnClickListener());
		findViewById(R.id.my_edit_delete).setOnClickListener(new MyOnClickListener());
		
		mEdit = (EditText) findViewById(R.id.my_edit_edit);
		// A missing extra becomes an empty field rather than passing null to setText.
		if(info == null){
			info = "";
		}
		mEdit.setText(info);
	}
	
	public void postData(final String nick){
		showPro();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userid", app.mUser.userid);
		params.put("nickName", nick);
		HttpInterface.post(this, HttpInterface.RequestMethod.userInfo_updateNickname, params, new HttpResponseHandler(this,HttpInterface.RequestMethod.userInfo_updateNickname.toString(),"修改失败"){
			@Override
			public void onSuccessOk(JSONObject response) throws JSONException {
				super.onSuccessOk(response);
				// The in-memory user and the stored preference are both set, so the two hold the
				// same new name.
				EditNickActivity.this.app.mUser.nickName = nick;
				SharedPreferences preferences = EditNickActivity.this.getSharedPreferences(Util.PreferencesName.user.name(), MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				// commit writes synchronously, so the value is stored before the screen finishes.
				editor.putString(Util.PreferencesConstant.user_nickname.getKey(), nick).commit();
				EditNickActivity.this.toast("修改成功");
				EditNickActivity.this.finish();
			}
			
			@Override
			public void onResult() {
				super.onResult();
				EditNickActivity.this.hintPro();
			}
		});
	}
	
	private class MyOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.my_edit_back:
				finish();
				break;
			case R.id.my_edit_delete:
				mEdit.setText("");
				break;
			case R.id.my_edit_commit:
				// Because of the trim, input made only of spaces counts as empty and is refused.
				String nick = mEdit.getText().toString().trim();
				if(TextUtils.isEmpty(nick)){
					Toast.makeText(EditNickActivity.this, "请先输入昵称哦", Toast.LENGTH_SHORT).show();
					return;
				}
				// Comparing with the current name skips the request when nothing changed.
				if(nick.equals(app.mUser.nickName))
					finish();
				else
					postData(nick);
				break;
				

			default:
				break;
			}
		}
	}

}
