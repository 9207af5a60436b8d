package com.solnofen.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * 健康自测的接口（旧接口，由 AppraisalService 调用）：每个用户每天的测评记录存在表 healthRecords
 * {userid, time（yyyy-MM-dd）, records:[{itemid, value}]} 里。
 * 1001 {time, records} 存下这一天的记录（同一天再传则替换）；1003 {time} 答这一天的 records，没有时为空数组。
 */
public class HealthApi implements Api {

	@Override
	public void register(Backend backend) {
		backend.onOld("1001", r -> {
			day(r, true).put("records", r.params.getJSONArray("records"));
			return null;
		});
		backend.onOld("1003", r -> {
			JSONObject day = day(r, false);
			return day == null ? new JSONArray() : day.getJSONArray("records");
		});
	}

	/** 登录用户在 params.time 那天的记录行；没有时 create 则新建，否则为 null */
	private static JSONObject day(Request r, boolean create) throws ApiError {
		String userid = r.user().getString("userid");
		String time = r.params.getString("time");
		if (time == null || time.isEmpty()) {
			throw new ApiError(1, "缺少日期");
		}
		JSONArray days = r.store.list("healthRecords");
		for (int i = 0; i < days.size(); i++) {
			JSONObject day = days.getJSONObject(i);
			if (userid.equals(day.getString("userid")) && time.equals(day.getString("time"))) return day;
		}
		if (!create) return null;
		JSONObject day = new JSONObject(true);
		day.put("userid", userid);
		day.put("time", time);
		day.put("records", new JSONArray());
		days.add(day);
		return day;
	}
}
