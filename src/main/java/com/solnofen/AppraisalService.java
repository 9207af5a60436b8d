/*
 * Keeps the daily health appraisal results in step with the server through a short-lived started
 * service. Each start uploads every date whose flag in the healthAppraisal preferences is false.
 * When isGet is non-zero, it may also pull today's records into the local database. A counter of
 * open requests ties the asynchronous callbacks to the service's lifetime: each post increments
 * it, each onResult decrements it, and the service stops itself once it reaches zero, which
 * happens straight away when nothing was sent.
 */
package com.solnofen;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solnofen.db.DaoHealthTest;
import com.solnofen.healthtest.HealthTest;
import com.solnofen.util.Http;
import com.solnofen.util.MyHttpResponseHandler;
import com.solnofen.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 健康测评同步服务
 * isGet：0 保存测评后，1 登录后，2 应用启动时
 * 已登录时：上传 healthAppraisal 中标记为 false（未上传）的日期的测评(1001)，成功后标记为 true；
 * isGet 不为 0 时再获取今天的测评记录(1003)存入本地，并发送广播 get_test_data_finish。
 * 未登录时什么也不做，未上传的日期留到登录后再上传。
 */
public class AppraisalService extends Service {

	/**
	 * Local appraisal rows, read and replaced per date string.
	 */
	private DaoHealthTest dao;
	/**
	 * Maps each yyyy-MM-dd date to whether its local results reached the server; false marks a
	 * pending upload.
	 */
	private SharedPreferences preferences;
	/**
	 * Produces the yyyy-MM-dd strings used both as preference keys and as the time parameter sent
	 * to the server.
	 */
	private SimpleDateFormat smf;
	/** 未结束的请求数，为 0 时停止服务 */
	private int requests = 0;

	@Override
	@SuppressLint("SimpleDateFormat")
	public void onCreate() {
		super.onCreate();
		dao = new DaoHealthTest(this);
		preferences = getSharedPreferences(Util.PreferencesName.healthAppraisal.name(), Context.MODE_PRIVATE);
		smf = new SimpleDateFormat("yyyy-MM-dd");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent is treated like isGet 0, so the service uploads and fetches nothing.
		int isGet = intent == null ? 0 : intent.getIntExtra("isGet", 0);
		// Login is judged only by a non-empty token on the global user; without one no request is
		// made and the service stops at once.
		String token = ((MyApplication) getApplicationContext()).mUser.token;
		if (!TextUtils.isEmpty(token)) {
			upload();
			String today = smf.format(new Date());
			// 今天的测评还未上传时，本地的数据较新，不用服务器的覆盖
			if (isGet != 0 && preferences.getBoolean(today, true)) {
				getRecords(today);
			}
		}
		// If nothing was pending and no fetch started, no callback will ever call finishRequest,
		// so the service has to stop here.
		if (requests == 0) stopSelf();
		return START_NOT_STICKY;
	}

	/** 上传所有未上传日期的测评 */
	private void upload() {
		// Every stored key is visited, but only values equal to Boolean.FALSE count as pending;
		// true flags and non-boolean values are skipped.
		for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
			if (!Boolean.FALSE.equals(entry.getValue())) continue;
			final String date = entry.getKey();
			List<HealthTest> tests = dao.getByTime(date);
			// A date with no local rows keeps its false flag and is looked at again on the next
			// start.
			if (tests == null) continue;
			// 与数据库的列相同：itemid 与 value
			List<Map<String, Object>> records = new ArrayList<Map<String, Object>>();
			for (HealthTest test : tests) {
				Map<String, Object> record = new HashMap<String, Object>();
				record.put("itemid", test.id);
				record.put("value", test.getValue());
				records.add(record);
			}
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("time", date);
			params.put("records", records);
			// Counted before the post is issued and matched by the decrement in this request's
			// onResult.
			requests++;
			Http.post(this, Http.RequestCode.C_TEST_RECORDS, params,
					new MyHttpResponseHandler(this, Http.RequestCode.C_TEST_RECORDS) {
				@Override
				public void onSuccessOk(org.json.JSONObject response) throws org.json.JSONException {
					super.onSuccessOk(response);
					// The date is flagged as uploaded only on success; otherwise it stays false
					// and is retried on a later start.
					preferences.edit().putBoolean(date, true).commit();
				}

				@Override
				public void onResult() {
					super.onResult();
					// Each request's onResult releases its count through finishRequest.
					finishRequest();
				}
			});
		}
	}

	/** 获取某天的测评记录，存入本地 */
	private void getRecords(final String date) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("time", date);
		requests++;
		Http.post(this, Http.RequestCode.C_GET_RECORDS, params,
				new MyHttpResponseHandler(this, Http.RequestCode.C_GET_RECORDS) {
			@Override
			public void onSuccessOk(org.json.JSONObject response) throws org.json.JSONException {
				super.onSuccessOk(response);
				String entity = response.optString("entity");
				// An empty body or the literal text null means there is nothing to store, and the
				// local rows for that day are left untouched.
				if (TextUtils.isEmpty(entity) || "null".equals(entity)) return;
				JSONArray array = JSON.parseArray(entity);
				List<HealthTest> list = new ArrayList<HealthTest>();
				for (int i = 0; i < array.size(); i++) {
					JSONObject record = array.getJSONObject(i);
					list.add(new HealthTest(record.getIntValue("itemid"), record.getString("value")));
				}
				// An empty array also keeps the local rows, so a download never wipes a day.
				if (list.isEmpty()) return;
				// Deleting before inserting replaces the day's rows instead of duplicating them;
				// the date is then marked as in sync.
				dao.deleteByTime(date);
				dao.insertSome(list);
				preferences.edit().putBoolean(date, true).commit();
				// 通知测评页面重新读取数据
				sendBroadcast(new Intent("get_test_data_finish"));
			}

			@Override
			public void onResult() {
				super.onResult();
				finishRequest();
			}
		});
	}

	/**
	 * Runs once per finished request; whichever request finishes last stops the service.
	 */
	private void finishRequest() {
		requests--;
		if (requests == 0) stopSelf();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
