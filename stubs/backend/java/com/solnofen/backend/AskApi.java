package com.solnofen.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 问医生的接口。表 ask_consultations 是用户的问诊，一条的字段为 entity.Advisory 的
 * （msgId、doctorHuanxinId、doctorName、userName、sex、userAge、deptName、picture、score、endTime、accept），
 * 加上提问用户的 userid、医生的 doctorId、提问 question 和结束原因 endReason；endTime 有值的是已结束的，
 * score 为 -1 的还没评价。ask_profiles 是预诊人（245–247），ask_persons 是预约人（248–250），
 * ask_follows 是用户关注的医生；医生（ask_doctors，askDepts 为他接诊的咨询分类 0..7）和专长来自种子。
 * 这里没有医生一方：问诊一提交就分给接诊该分类的第一位医生，并当作已接受；告诉应用的推送
 * （eventType 14、17）没有推送服务器可发，由测试自己投递。
 */
public class AskApi implements Api {

	@Override
	public void register(Backend backend) {
		backend.onOld("2001", r -> apply(r, null));
		backend.onOld("2024", r -> apply(r, r.store.find("ask_doctors", "doctorId", r.params.getString("doctorId"))));
		backend.onOld("2021", r -> {
			JSONArray open = consultations(r, false);
			return open.isEmpty() ? null : open.get(open.size() - 1);
		});
		backend.onOld("2022", r -> consultations(r, true));
		backend.onOld("2023", AskApi::end);
		backend.onOld("245", r -> mine(r, "ask_profiles"));
		backend.onOld("246", r -> profile(r, new JSONObject(true)));
		backend.onOld("247", r -> profile(r, own(r, "ask_profiles", "id")));
		backend.onOld("248", r -> mine(r, "ask_persons"));
		backend.onOld("249", r -> person(r, new JSONObject(true)));
		backend.onOld("250", AskApi::savePerson);
		backend.onOld("239", AskApi::doctors);
		backend.onOld("242", r -> r.store.list("ask_specialities"));
		backend.onNew("userRelation_findUserFollowDoctors", AskApi::followed);
		backend.onNew("treatQuery_doctorInfo", AskApi::doctorInfo);
		backend.onNew("userRelation_followDoctor", r -> follow(r, true));
		backend.onNew("userRelation_unFollowDoctor", r -> follow(r, false));
	}

	/** 当前用户的问诊：ended 为 true 时是已结束的（2022 问诊记录），否则是进行中的 */
	private static JSONArray consultations(Request r, boolean ended) throws ApiError {
		String userid = r.user().getString("userid");
		JSONArray list = new JSONArray();
		for (Object o : r.store.list("ask_consultations")) {
			JSONObject c = (JSONObject) o;
			if (userid.equals(c.getString("userid")) && (c.getString("endTime") != null) == ended) {
				list.add(c);
			}
		}
		return list;
	}

	/**
	 * 2001 向医生池提问（doctor 为 null：分给接诊 deptid 的第一位医生）、2024 向指定医生提问。
	 * 应答 {returnCode, returnMsg}：还有进行中的问诊、没有医生时 returnCode 不为 0。
	 */
	private static Object apply(Request r, JSONObject doctor) throws ApiError {
		JSONObject user = r.user();
		JSONObject answer = new JSONObject(true);
		int deptid = r.params.getIntValue("deptid");
		for (int i = 0; doctor == null && i < r.store.list("ask_doctors").size(); i++) {
			JSONObject d = r.store.list("ask_doctors").getJSONObject(i);
			if (d.getJSONArray("askDepts").contains(deptid)) doctor = d;
		}
		if (!consultations(r, false).isEmpty()) {
			answer.put("returnCode", 1);
			answer.put("returnMsg", "您还有未结束的咨询");
		} else if (doctor == null) {
			answer.put("returnCode", 2);
			answer.put("returnMsg", "暂时没有医生接诊，请稍后再试");
		} else {
			JSONObject c = new JSONObject(true);
			c.put("msgId", String.valueOf(r.store.nextId("ask_consultations", "msgId")));
			c.put("userid", user.getString("userid"));
			c.put("doctorId", doctor.getString("doctorId"));
			c.put("doctorHuanxinId", doctor.getString("huanxinId"));
			c.put("doctorName", doctor.getString("name"));
			c.put("picture", doctor.getString("snapshot"));
			JSONObject p = r.store.find("ask_profiles", "id", r.params.getIntValue("userId"));
			if (p == null || !user.getString("userid").equals(p.getString("userid"))) {
				c.put("userName", user.getString("nickName"));
			} else {
				c.put("userName", p.getString("name"));
				c.put("sex", p.getIntValue("sex") == 1 ? "男" : "女");
				c.put("userAge", String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(p.getString("birth").split("-")[0])));
			}
			c.put("deptName", r.params.getString("deptName"));
			c.put("question", r.params.getString("msgId"));
			c.put("score", -1);
			c.put("accept", true);
			c.put("endTime", null);
			r.store.list("ask_consultations").add(c);
			answer.put("returnCode", 0);
			answer.put("returnMsg", "");
		}
		return answer;
	}

	/** 2023 结束与 doctorId（医生的环信 id）的进行中的问诊，记下结束时间和原因 messageId */
	private static Object end(Request r) throws ApiError {
		for (Object o : consultations(r, false)) {
			JSONObject c = (JSONObject) o;
			if (c.getString("doctorHuanxinId").equalsIgnoreCase(r.params.getString("doctorId"))) {
				c.put("endTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
				c.put("endReason", r.params.getIntValue("messageId"));
				return null;
			}
		}
		throw new ApiError(1, "没有进行中的咨询");
	}

	/** 表 table 里当前用户的记录 */
	private static JSONArray mine(Request r, String table) throws ApiError {
		String userid = r.user().getString("userid");
		JSONArray list = new JSONArray();
		for (Object o : r.store.list(table)) {
			if (userid.equals(((JSONObject) o).getString("userid"))) list.add(o);
		}
		return list;
	}

	/** 表 table 里 field 等于参数 profileId 的当前用户的记录，没有时为 null */
	private static JSONObject own(Request r, String table, String field) throws ApiError {
		for (Object o : mine(r, table)) {
			if (((JSONObject) o).getIntValue(field) == r.params.getIntValue("profileId")) return (JSONObject) o;
		}
		return null;
	}

	/** 246 添加、247 修改预诊人 {id, name, sex, birth} */
	private static Object profile(Request r, JSONObject p) throws ApiError {
		if (p == null) throw new ApiError(1, "预诊人不存在");
		if (!p.containsKey("id")) {
			p.put("id", r.store.nextId("ask_profiles", "id"));
			p.put("userid", r.user().getString("userid"));
			r.store.list("ask_profiles").add(p);
		}
		p.put("name", r.params.getString("userName"));
		p.put("sex", r.params.getIntValue("sex"));
		p.put("birth", r.params.getString("birth"));
		return null;
	}

	/** 249 添加预约人 {userName, phone, idNumber} */
	private static Object person(Request r, JSONObject p) throws ApiError {
		if (!p.containsKey("userid")) {
			p.put("userid", r.user().getString("userid"));
			r.store.list("ask_persons").add(p);
		}
		for (String key : new String[] { "userName", "phone", "idNumber" }) {
			p.put(key, r.params.getString(key));
		}
		return null;
	}

	/** 250 保存预诊人 profileId 的预约人：已有的改，没有的添 */
	private static Object savePerson(Request r) throws ApiError {
		JSONObject p = own(r, "ask_persons", "profileId");
		if (p == null) {
			p = new JSONObject(true);
			p.put("profileId", r.params.getIntValue("profileId"));
		}
		return person(r, p);
	}

	/** 239 医生列表：locationId、departmentId、specialityId 为 0 或 -1 时不限 */
	private static Object doctors(Request r) {
		JSONArray list = new JSONArray();
		for (Object o : r.store.list("ask_doctors")) {
			JSONObject d = (JSONObject) o;
			if (matches(r, "locationId", d.getIntValue("locationId")) && matches(r, "departmentId", d.getIntValue("departmentId"))
					&& (r.params.getIntValue("specialityId") <= 0 || d.getJSONArray("specialityIds").contains(r.params.getIntValue("specialityId")))) {
				JSONObject row = doctor(d);
				row.put("specialityName", d.getString("specialitys"));
				list.add(row);
			}
		}
		return list;
	}

	private static boolean matches(Request r, String key, int value) {
		return r.params.getIntValue(key) <= 0 || r.params.getIntValue(key) == value;
	}

	/** 列表里一位医生的字段（entity.Doctor） */
	private static JSONObject doctor(JSONObject d) {
		JSONObject row = new JSONObject(true);
		for (String key : new String[] { "id", "doctorId", "name", "titleName", "hospital", "departmentName", "snapshot", "specialitys",
				"canOrder" }) {
			row.put(key, d.get(key));
		}
		return row;
	}

	/** 用户 params.userid 关注的医生，按 firstResult、maxResults 分页 */
	private static Object followed(Request r) {
		JSONArray list = new JSONArray();
		int first = r.params.getIntValue("firstResult");
		for (Object o : r.store.list("ask_follows")) {
			JSONObject f = (JSONObject) o;
			if (f.getString("userid").equals(r.params.getString("userid")) && first-- <= 0 && list.size() < r.params.getIntValue("maxResults")) {
				list.add(doctor(findDoctor(r, f.getString("doctorId"))));
			}
		}
		return list;
	}

	/** 医生主页（entity.DoctorDetial）；带 userid 时 follow 为该用户是否已关注 */
	private static Object doctorInfo(Request r) throws ApiError {
		JSONObject d = findDoctor(r, r.params.getString("doctorId"));
		if (d == null) throw new ApiError(1, "医生不存在");
		JSONObject value = doctor(d);
		for (String key : new String[] { "threeAce", "experience", "description" }) {
			value.put(key, d.get(key));
		}
		int fans = 0;
		for (Object o : r.store.list("ask_follows")) {
			if (d.getString("doctorId").equals(((JSONObject) o).getString("doctorId"))) fans++;
		}
		value.put("fansCount", fans);
		value.put("follow", following(r, r.params.getString("userid"), d.getString("doctorId")) != null);
		return value;
	}

	/** 医生：问医生的（ask_doctors），或诊所预约的（diagnose_doctors，医生主页也从那里打开；科室、职称按 id 查名字） */
	private static JSONObject findDoctor(Request r, String doctorId) {
		JSONObject d = r.store.find("ask_doctors", "doctorId", doctorId);
		JSONObject other = r.store.find("diagnose_doctors", "doctorId", doctorId);
		if (d != null || other == null) return d;
		d = other.clone();
		for (String key : new String[] { "department", "title" }) {
			for (Object o : r.store.list(key + "s")) {
				JSONObject data = ((JSONObject) o).getJSONObject("data");
				if (data.getIntValue("id") == other.getIntValue(key + "Id")) d.put(key + "Name", data.getString("name"));
			}
		}
		return d;
	}

	private static JSONObject following(Request r, String userid, String doctorId) {
		for (Object o : r.store.list("ask_follows")) {
			JSONObject f = (JSONObject) o;
			if (f.getString("userid").equals(userid) && f.getString("doctorId").equals(doctorId)) return f;
		}
		return null;
	}

	/** 登录用户关注（2002 已关注）或取消关注（2001 没关注）医生 */
	private static Object follow(Request r, boolean on) throws ApiError {
		String userid = r.user().getString("userid");
		String doctorId = r.params.getString("doctorId");
		if (findDoctor(r, doctorId) == null) throw new ApiError(1, "医生不存在");
		JSONObject f = following(r, userid, doctorId);
		if (on && f != null) throw new ApiError(2002, "已经关注了");
		if (!on && f == null) throw new ApiError(2001, "还没有关注");
		if (on) {
			f = new JSONObject(true);
			f.put("userid", userid);
			f.put("doctorId", doctorId);
			r.store.list("ask_follows").add(f);
		} else {
			r.store.list("ask_follows").remove(f);
		}
		return null;
	}
}
