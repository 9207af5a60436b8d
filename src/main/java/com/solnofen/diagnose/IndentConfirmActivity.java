/*
 * Last step before paying for an appointment. It shows the chosen slot and the price passed in the
 * intent, lists the user's reserve profiles, and lets one be picked, added, edited or deleted.
 * Every request shows the progress dialog and goes through ProHandler, which hides it when the
 * request ends. Each profile change is followed by a fresh getProfiles, so the list is rebuilt
 * from the server. Next either places an order for the selected profile or, once an orderid
 * exists, asks the server to pay that order again; both paths end in toPay, which opens
 * PayActivity.
 */
package com.solnofen.diagnose;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.solnofen.BaseActivity;
import com.solnofen.MyApplication;
import com.solnofen.PayActivity;
import com.solnofen.R;
import com.solnofen.entity.YuYueRen;
import com.solnofen.util.HttpInterface;
import com.solnofen.util.HttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单确认：选好预约时段后显示预约信息，选择就诊人（可添加、修改、删除），
 * 提交订单后进入支付。
 */
public class IndentConfirmActivity extends BaseActivity {

	/** 就诊人（预约信息），id 为服务器上的编号 */
	public static class ReserveProfile extends YuYueRen {
		/**
		 * Server-side profile id, sent as profileId when modifying, deleting and ordering.
		 */
		public int id;
	}

	private ProfileAdapter adapter;
	// 当前被选中的就诊人
	private int seletedtPosition = 0;
	private String userid;
	/**
	 * Read from the price extra (default 0) and passed unchanged to PayActivity; it is displayed
	 * divided by 100, so 2550 shows as ￥25.5.
	 */
	private int price;
	/** 预约时段的 id */
	private int treatmentPlanDetailId;
	/** 已提交的订单号，再次点下一步时继续支付这个订单 */
	private String orderid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_indent_confirm);
		userid = ((MyApplication) getApplicationContext()).mUser.userid;
		Intent intent = getIntent();
		price = intent.getIntExtra("price", 0);
		// Defaults to -1 when the extra is missing and is sent as it is when ordering.
		treatmentPlanDetailId = intent.getIntExtra("treatmentPlanDetailId", -1);
		((TextView) findViewById(R.id.indent_confirm_detail)).setText("医生：" + intent.getStringExtra("doctorName")
				+ "\n科室：" + intent.getStringExtra("doctorDepartment")
				+ "\n地点：" + intent.getStringExtra("doctorPosition")
				+ "\n时间：" + intent.getStringExtra("confirmTime"));
		((TextView) findViewById(R.id.indent_confirm_price)).setText("￥" + price / 100f);
		initView();
		// Profiles load right away; until the response arrives the list is empty, and Next reports
		// that no profile exists.
		getProfiles();
	}

	private void initView() {
		ListView mList = (ListView) findViewById(R.id.indent_confirm_list);
		adapter = new ProfileAdapter();
		mList.setAdapter(adapter);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position comes straight from the ListView, which has no header here, so it
				// matches the adapter index.
				seletedtPosition = position;
				adapter.notifyDataSetChanged();
			}
		});
		// 长按就诊人：修改或删除
		mList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Captured before the dialog opens, so edit and delete act on the row that was
				// long-pressed.
				final ReserveProfile profile = adapter.getItem(position);
				new AlertDialog.Builder(IndentConfirmActivity.this)
						.setItems(new String[] { "修改", "删除" }, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (which == 0) {
									showProfileDialog(profile);
								} else {
									deleteProfile(profile);
								}
							}
						}).show();
				// Returning true consumes the long press, so no normal click and selection change
				// follow it.
				return true;
			}
		});
		MyListener listener = new MyListener();
		findViewById(R.id.indent_confirm_back).setOnClickListener(listener);
		findViewById(R.id.indent_confirm_addBtn).setOnClickListener(listener);
		findViewById(R.id.indent_confirm_next).setOnClickListener(listener);
	}

	/**
	 * 获取就诊人列表
	 */
	private void getProfiles() {
		showPro();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userid", userid);
		HttpInterface.post(this, HttpInterface.RequestMethod.treatOperate_findReserveProfiles, params,
				new ProHandler(HttpInterface.RequestMethod.treatOperate_findReserveProfiles, null) {
					@Override
					public void onSuccessOk(JSONObject response) throws JSONException {
						super.onSuccessOk(response);
						String value = response.getString("value");
						// No profiles, or the literal null, clears the list through refresh(null).
						if (TextUtils.isEmpty(value) || "null".equals(value)) {
							adapter.refresh(null);
						} else {
							adapter.refresh(JSON.parseArray(value, ReserveProfile.class));
						}
					}
				});
	}

	/**
	 * 添加（profile 为 null）或修改就诊人的输入框
	 */
	private void showProfileDialog(final ReserveProfile profile) {
		final View form = LayoutInflater.from(this).inflate(R.layout.dialog_reserve_profile, null);
		final EditText mName = (EditText) form.findViewById(R.id.reserve_profile_name);
		final EditText mPhone = (EditText) form.findViewById(R.id.reserve_profile_phone);
		final EditText mIdnumber = (EditText) form.findViewById(R.id.reserve_profile_idnumber);
		if (profile != null) {
			mName.setText(profile.userName);
			mPhone.setText(profile.phone);
			mIdnumber.setText(profile.idNumber);
		}
		// The positive button exists only after show(). Replacing its OnClickListener below
		// removes the automatic dismiss, so the dialog closes only when the checks pass.
		final AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle(profile == null ? "添加就诊人" : "修改就诊人").setView(form)
				.setPositiveButton("确定", null).setNegativeButton("取消", null).show();
		// 输入有误时不关闭对话框
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checks run in order and stop at the first failure: an empty name, then a
				// phone shorter than 11 characters (longer is accepted), then an 18-character ID
				// pattern whose last character is a digit or X.
				String name = mName.getText().toString();
				String phone = mPhone.getText().toString();
				String idnumber = mIdnumber.getText().toString();
				// 与添加预约人页面相同的检查
				if (TextUtils.isEmpty(name)) {
					toast("请输入患者姓名");
				} else if (phone.length() < 11) {
					toast("请输入完整手机号");
				} else if (!idnumber.matches("^[1-9]\\d{5}[1-9]\\d{3}((0[1-9])|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}[\\dXx]$")) {
					toast("请输入正确的身份证号");
				} else {
					// The input dialog closes before saving, so if the save fails the typed values
					// are not kept.
					dialog.dismiss();
					saveProfile(profile, name, phone, idnumber);
				}
			}
		});
	}

	/**
	 * 提交就诊人：profile 为 null 时添加，否则修改
	 */
	private void saveProfile(ReserveProfile profile, String name, String phone, String idnumber) {
		showPro();
		// Defaults to adding; a non-null profile switches to modify and adds its profileId, while
		// the other fields are the same for both.
		HttpInterface.RequestMethod method = HttpInterface.RequestMethod.treatOperate_addReserveProfile;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userid", userid);
		if (profile != null) {
			method = HttpInterface.RequestMethod.treatOperate_modifyReserveProfile;
			params.put("profileId", profile.id);
		}
		params.put("userName", name);
		params.put("phone", phone);
		params.put("idNumber", idnumber);
		HttpInterface.post(this, method, params, new ProHandler(method, "提交失败") {
			@Override
			public void onSuccessOk(JSONObject response) throws JSONException {
				super.onSuccessOk(response);
				// The list is reloaded from the server instead of being patched locally, so a new
				// entry gets its server id.
				getProfiles();
			}
		});
	}

	/**
	 * 删除就诊人
	 */
	private void deleteProfile(ReserveProfile profile) {
		showPro();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userid", userid);
		params.put("profileId", profile.id);
		HttpInterface.post(this, HttpInterface.RequestMethod.treatOperate_deleteReserveProfile, params,
				new ProHandler(HttpInterface.RequestMethod.treatOperate_deleteReserveProfile, "删除失败") {
					@Override
					public void onSuccessOk(JSONObject response) throws JSONException {
						super.onSuccessOk(response);
						getProfiles();
					}
				});
	}

	/**
	 * 提交订单，成功后去支付
	 */
	private void orderTreatmentPlan(ReserveProfile profile) {
		showPro();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userid", userid);
		params.put("treatmentPlanDetailId", treatmentPlanDetailId);
		params.put("profileId", profile.id);
		HttpInterface.post(this, HttpInterface.RequestMethod.treatOperate_orderTreatmentPlan, params,
				new ProHandler(HttpInterface.RequestMethod.treatOperate_orderTreatmentPlan, "下单失败") {
					@Override
					public void onSuccessOk(JSONObject response) throws JSONException {
						super.onSuccessOk(response);
						// Remembered so that a later Next press pays this order instead of
						// creating another one; getJSONObject and getString throw JSONException if
						// value or orderid is missing.
						orderid = response.getJSONObject("value").getString("orderid");
						toPay();
					}
				});
	}

	/**
	 * 继续支付已提交的订单
	 */
	private void payOrder() {
		showPro();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userid", userid);
		params.put("orderid", orderid);
		// Reached only when orderid is already set; the server is asked to pay that order, and
		// PayActivity then opens again.
		HttpInterface.post(this, HttpInterface.RequestMethod.treatOperate_payOrder, params,
				new ProHandler(HttpInterface.RequestMethod.treatOperate_payOrder, "操作失败") {
					@Override
					public void onSuccessOk(JSONObject response) throws JSONException {
						super.onSuccessOk(response);
						toPay();
					}
				});
	}

	private void toPay() {
		// 支付结果页返回到线下门诊
		MyApplication.pay_road = 1;
		Intent intent = new Intent(this, PayActivity.class);
		intent.putExtra("orderid", orderid);
		intent.putExtra("price", price);
		intent.putExtra("orderType", "线下门诊");
		startActivity(intent);
	}

	/** 带进度框的请求的回调：请求结束时关闭进度框 */
	private class ProHandler extends HttpResponseHandler {
		ProHandler(HttpInterface.RequestMethod method, String failMessage) {
			super(IndentConfirmActivity.this, method.toString(), failMessage);
		}

		@Override
		public void onResult() {
			super.onResult();
			// hintPro does nothing when no dialog is showing, so when requests overlap the second
			// call does nothing.
			hintPro();
		}
	}

	private class MyListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.indent_confirm_back:
				finish();
				break;
			case R.id.indent_confirm_addBtn:
				showProfileDialog(null);
				break;
			case R.id.indent_confirm_next:
				// Once an order exists, the selected profile is ignored and the existing order is
				// paid.
				if (orderid != null) {
					payOrder();
					break;
				}
				// getItem returns null for an empty list, which is how a missing profile is
				// detected.
				ReserveProfile profile = adapter.getItem(seletedtPosition);
				if (profile == null) {
					toast("请先添加就诊人");
				} else {
					orderTreatmentPlan(profile);
				}
				break;
			}
		}
	}

	private class ProfileAdapter extends BaseAdapter {
		/**
		 * Starts empty so that getCount works before the first response arrives.
		 */
		private List<ReserveProfile> data = new ArrayList<ReserveProfile>();
		private Drawable duihao;

		public ProfileAdapter() {
			duihao = getResources().getDrawable(R.drawable.duihao_green);
			// setCompoundDrawables needs explicit bounds, so they are set once here to the
			// drawable's minimum size.
			duihao.setBounds(0, 0, duihao.getMinimumWidth(), duihao.getMinimumHeight());
		}

		public void refresh(List<ReserveProfile> data) {
			this.data = data == null ? new ArrayList<ReserveProfile>() : data;
			// 删除后选中的位置可能已超出列表
			if (seletedtPosition >= this.data.size()) {
				// Example: with three profiles and the third selected, deleting any one leaves a
				// size of 2, so index 2 falls back to 0. An index still in range is kept, even if
				// it now points at a different profile.
				seletedtPosition = 0;
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public ReserveProfile getItem(int position) {
			return position < data.size() ? data.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// Uses the server profile id rather than the position.
			return data.get(position).id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView mText;
			if (convertView == null) {
				mText = (TextView) getLayoutInflater().inflate(R.layout.item_text_duihao2, parent, false);
			} else {
				mText = (TextView) convertView;
			}
			ReserveProfile profile = data.get(position);
			mText.setText("姓名：" + profile.userName + "\n电话：" + profile.phone + "\n身份证：" + profile.idNumber);
			// Only the selected row gets the check mark on the right; every other row clears it,
			// because rows are recycled.
			if (position == seletedtPosition) {
				mText.setCompoundDrawables(null, null, duihao, null);
			} else {
				mText.setCompoundDrawables(null, null, null, null);
			}
			return mText;
		}
	}
}
