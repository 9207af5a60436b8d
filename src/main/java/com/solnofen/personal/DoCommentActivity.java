/*
 * Collects a star rating and a written comment for both a doctor and a clinic, then posts them in
 * one request to the addDoctorAndClinicComment endpoint. onCreate seeds a shared parameter map
 * from the logged-in user and from the launching intent's doctor, clinic and order ids. submit
 * validates the inputs, adds the scores and texts to that same map and sends it. The response
 * handler toasts the outcome, closes the screen on success and hides the progress indicator.
 */
package com.solnofen.personal;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.solnofen.BaseActivity;
import com.solnofen.MyApplication;
import com.solnofen.R;
import com.solnofen.util.HttpInterface;
import com.solnofen.util.HttpResponseHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评价
 *
 */
public class DoCommentActivity extends BaseActivity {

	private RatingBar clinic_grade_star,doctor_grade_star;
	private EditText clinic_comment,doctor_comment;
	private TextView clinic_comment_num,doctor_comment_num;
	/**
	 * Created in onCreate only when an intent exists; submit adds its four keys to it, so repeated
	 * submits overwrite the same entries.
	 */
	private Map<String, Object> params;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_do_comment);
		Intent intent = getIntent();
		if(intent != null){
			params = new HashMap<String, Object>();
			String userid = ((MyApplication) getApplicationContext()).mUser.userid;
			params.put("userid", userid);
			params.put("doctorId", intent.getStringExtra("doctorId"));		//医生id
			// clinicId is sent as an int and falls back to 0 when the extra is absent, while the
			// other ids are strings.
			params.put("clinicId", intent.getIntExtra("clinicId", 0));		//诊所id
			// The order id extra is sent under the treatment plan record key.
			params.put("treatmentPlanRecordId", intent.getStringExtra("orderid"));
			initView();
		}
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		
	}
	
	/**
	 * 初始化View
	 */
	private void initView(){
		// Each comment box gets its own watcher because each one updates a different counter
		// label.
		MyEditChangedListener1 myEditChangedListener1 = new MyEditChangedListener1();
		MyEditChangedListener2 myEditChangedListener2 = new MyEditChangedListener2();
		clinic_comment_num = (TextView) findViewById(R.id.clinic_comment_num);
		doctor_comment_num = (TextView) findViewById(R.id.doctor_comment_num);
		clinic_grade_star = (RatingBar) findViewById(R.id.clinic_grade_star);
		doctor_grade_star = (RatingBar) findViewById(R.id.doctor_grade_star);
		
		clinic_comment = (EditText) findViewById(R.id.clinic_comment);
		doctor_comment = (EditText) findViewById(R.id.doctor_comment);
		clinic_comment.addTextChangedListener(myEditChangedListener1);
		doctor_comment.addTextChangedListener(myEditChangedListener2);
		Button bt_submit = (Button) findViewById(R.id.bt_submit);
		bt_submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		
		Button btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void submit(){
		float clinicScore = clinic_grade_star.getRating();
		float doctorScore = doctor_grade_star.getRating();
		// Checks run doctor first, then clinic, and stop at the first missing piece, so only one
		// prompt is shown; a rating of 0 means no star was picked.
		if(doctorScore == 0){
			toast("请评价医生星级哦");
			return;
		}
		if(doctor_comment.getText().length() == 0){
			toast("您还没有填写对医生的评论哦");
			return;
		}
		if(clinicScore == 0){
			toast("请评价诊所星级哦");
			return;
		}
		if(clinic_comment.getText().length() == 0){
			toast("您还没有填写对诊所的评论哦");
			return;
		}
		// Progress is shown only after validation passes, so the early returns above never leave
		// it on screen.
		showPro();
		String clinicContent = clinic_comment.getText().toString();
		String doctorContent = doctor_comment.getText().toString();
		// Scores are sent as the raw float ratings read from the bars.
		params.put("clinicScore", clinicScore);
		params.put("doctorScore", doctorScore);
		params.put("clinicContent", clinicContent);
		params.put("doctorContent", doctorContent);
		
		HttpInterface.post(this, HttpInterface.RequestMethod.treatOperate_addDoctorAndClinicComment, params, 
				new HttpResponseHandler(this,HttpInterface.RequestMethod.treatOperate_addDoctorAndClinicComment.toString(),"操作失败"){
			@Override
			public void onSuccessOk(JSONObject response) throws JSONException{
				super.onSuccessOk(response);
				DoCommentActivity.this.toast("评价成功");
				DoCommentActivity.this.finish();
			}
			
			@Override
			public void onFail(int errorcode) {
				super.onFail(errorcode);
				DoCommentActivity.this.toast("评价失败");
			}
			
			@Override
			public void onResult() {
				// Hiding the progress here keeps that step out of both the success and the failure
				// branches.
				super.onResult();
				DoCommentActivity.this.hintPro();
			}
		});
		
	}
	
	/**
	 * 诊所文字改变
	 *
	 */
	private class MyEditChangedListener1 implements TextWatcher{
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
		@Override
		public void afterTextChanged(Editable s) {
			// Shows the current length against 200, e.g. 37 characters gives 37/200; the length is
			// read from the field rather than from s.
			clinic_comment_num.setText(clinic_comment.getText().length()+"/200");
		}
	}
	
	/**
	 * 医生文字改变
	 *
	 */
	private class MyEditChangedListener2 implements TextWatcher{
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
		@Override
		public void afterTextChanged(Editable s) {
			// Same counter as for the clinic box, applied to the doctor comment.
			doctor_comment_num.setText(doctor_comment.getText().length()+"/200");
		}
	}
}
