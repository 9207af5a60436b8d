/*
 * Collects a name, phone and ID number and posts them to the server. When started with a profileId
 * extra, the request also carries that id and the name field is prefilled. The ok button checks
 * the fields in order and shows a toast for the first failure. Once all checks pass, postData
 * shows the spinner and sends the request. On success the screen toasts, sets RESULT_OK and
 * closes, and onResult hides the spinner.
 */
package com.solnofen.ask;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.solnofen.BaseActivity;
import com.solnofen.R;
import com.solnofen.util.Http;
import com.solnofen.util.MyHttpResponseHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class YuYueAddActivity extends BaseActivity {
    private ProgressBar mLoading;
    private EditText mName;
    private EditText mPhone;
    private EditText mIdnumber;
    /**
     * -88 means no profile was passed; it must match the default in getIntExtra and the checks in
     * onCreate and postData.
     */
    private int profileId = -88;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yu_yue_add);
        // Must run before the extras are read, since mName has to be found before it can be
        // prefilled.
        initView();
        Intent i = getIntent();
        if (i != null) {
            profileId = i.getIntExtra("profileId", -88);
            if (profileId != -88) {
                // Only the name is prefilled; phone and ID number start empty.
                String name = i.getStringExtra("name");
                mName.setText(name);
            }
        }
    }

    private void initView() {
        mLoading = (ProgressBar) findViewById(R.id.yuyue_add_pro);
        mName = (EditText) findViewById(R.id.yuyue_add_name);
        mPhone = (EditText) findViewById(R.id.yuyue_add_phone);
        mIdnumber = (EditText) findViewById(R.id.yuyue_add_idnumber);
        Mylistener listener = new Mylistener();
        findViewById(R.id.yuyue_add_back).setOnClickListener(listener);
        findViewById(R.id.yuyue_add_ok).setOnClickListener(listener);
    }

    private class Mylistener implements View.OnClickListener {
        @Override
        public void onClick(View arg0) {
            switch (arg0.getId()) {
                case R.id.yuyue_add_back:
                    finish();
                    break;
                case R.id.yuyue_add_ok:
                    // Checks run in this order and each failure ends the click with a toast,
                    // leaving the form open for correction.
                    String name = mName.getText().toString();
                    String phone = mPhone.getText().toString();
                    String idnumber = mIdnumber.getText().toString();
                    if (TextUtils.isEmpty(name)) {
                        Toast.makeText(YuYueAddActivity.this, "请输入患者姓名", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    if (TextUtils.isEmpty(phone)) {
                        Toast.makeText(YuYueAddActivity.this, "请输入联系电话", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // Only length is checked, so any 11 or more characters pass; "12345678901"
                    // passes while a 10-character entry is rejected.
                    if (phone.length() < 11) {
                        Toast.makeText(YuYueAddActivity.this, "请输入完整手机号", Toast.LENGTH_SHORT)
                                .show();
                        break;
                    }
                    if (TextUtils.isEmpty(idnumber)) {
                        Toast.makeText(YuYueAddActivity.this, "请输入患者身份证号", Toast.LENGTH_SHORT)
                                .show();
                        break;
                    }
                    // Expects 18 digits: six digits not starting with 0, a four-digit year not
                    // starting with 0, a month from 01 to 12, a two-digit day up to 31, then three
                    // more digits and a final digit or X (either case). Any other trailing letter does
                    // not match.
                    String reg = "^[1-9]\\d{5}[1-9]\\d{3}((0[1-9])|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}[\\dXx]$";
                    // String.matches must match the whole input, so leading or trailing spaces
                    // make the ID number fail.
                    if (!idnumber.matches(reg)) {
                        Toast.makeText(YuYueAddActivity.this, "请输入正确的身份证号", Toast.LENGTH_SHORT)
                                .show();
                        break;
                    }
                    postData(name, phone, idnumber);
                    break;
            }
        }
    }

    public void postData(String name, String phone, String idnumber) {
        mLoading.setVisibility(View.VISIBLE);
        Map<String, Object> params = new HashMap<String, Object>();
        // Without a profile the request goes to one endpoint key; with one it goes to another and
        // includes profileId.
        String url = "249";
        if (profileId != -88) {
            params.put("profileId", profileId);
            url = "250";
        }
        params.put("userName", name);
        params.put("phone", phone);
        params.put("idNumber", idnumber);
        // The anonymous handler overrides two callbacks and calls the parent version first in
        // each.
        Http.post(YuYueAddActivity.this, url, params, new MyHttpResponseHandler(this, url, "提交失败") {
            @Override
            public void onSuccessOk(JSONObject json) throws JSONException {
                super.onSuccessOk(json);
                Toast.makeText(YuYueAddActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                // RESULT_OK is set before finishing so a caller waiting for a result sees the
                // success.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onResult() {
                super.onResult();
                // Hides the spinner that postData showed at the start of the request.
                mLoading.setVisibility(View.GONE);
            }

        });
    }
}
