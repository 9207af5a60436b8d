package com.solnofen.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * 个人中心的接口：都针对 token 的用户。资料存在用户记录里（nickName、snapshot、signature、birth、
 * location、states：所选状态的 id、pushPreferences：推送设置 类型 → 开关、exp：经验，由社区、资讯的操作加减）。
 * 种子 personal_states 是可选的状态 {id, name, conflicts（与之冲突的状态 id，以逗号分隔，双向都写）}。
 * 订单计数来自下单部分的 orders 表（orderStatus 见 DiagnoseApi 和 OrderListItem）。
 */
public class PersonalApi implements Api {

	/** 与社区（CommunityApi）的等级规则相同：每 100 经验升一级 */
	private static final int LEVEL_EXP = 100;

	@Override
	public void register(Backend b) {
		b.onNew("treatOperate_userOrderIndex", PersonalApi::orderIndex);
		b.onNew("userInfo_userInfo", PersonalApi::userInfo);
		b.onNew("userInfo_updateNickname", r -> {
			String nick = r.params.getString("nickName");
			if (nick == null || nick.trim().isEmpty()) throw new ApiError(1401, "昵称不能为空");
			return put(r, "nickName", nick.trim());
		});
		b.onNew("userInfo_updateSignature", r -> put(r, "signature", r.params.getString("signature")));
		b.onNew("userInfo_updateBirth", r -> put(r, "birth", r.params.getString("birth")));
		b.onNew("userInfo_updateLocation", r -> put(r, "location", r.params.getString("location")));
		b.onNew("userInfo_updateSnapshot", PersonalApi::snapshot);
		b.onNew("userInfo_userStates", PersonalApi::states);
		b.onNew("userInfo_updateState", PersonalApi::updateStates);
		b.onNew("userInfo_levelInfo", r -> {
			int exp = r.user().getIntValue("exp");
			int level = exp / LEVEL_EXP + 1;
			return new JSONObject(true).fluentPut("level", level).fluentPut("exp", exp).fluentPut("expToUp", level * LEVEL_EXP - exp);
		});
		// 旧接口 111：推送设置，preferenceType "1".."9"（见 NotificationActivity），option 开或关
		b.onOld("111", r -> {
			int type = r.params.getIntValue("preferenceType");
			if (type < 1 || type > 9 || !r.params.containsKey("option")) throw new ApiError(1402, "设置项有误");
			JSONObject user = r.user();
			JSONObject prefs = user.getJSONObject("pushPreferences");
			if (prefs == null) user.put("pushPreferences", prefs = new JSONObject(true));
			prefs.put(String.valueOf(type), r.params.getBooleanValue("option"));
			return null;
		});
	}

	private static Object put(Request r, String field, String value) throws ApiError {
		r.user().put(field, value == null ? "" : value);
		return null;
	}

	/** 未付款（含付款中、付款失败）、已付款待就诊、已完成未评价的订单数，订单总数，已完成（有病历）的订单数 */
	private static Object orderIndex(Request r) throws ApiError {
		String userid = r.user().getString("userid");
		int pay = 0, treat = 0, comment = 0, total = 0, cases = 0;
		for (int i = 0; i < r.store.list("orders").size(); i++) {
			JSONObject o = r.store.list("orders").getJSONObject(i);
			if (!userid.equals(o.getString("userid"))) continue;
			int status = o.getIntValue("orderStatus");
			total++;
			if (status == 1 || status == 2 || status == 5) pay++;
			if (status == 3) treat++;
			if (status == 6) {
				cases++;
				if (!o.getBooleanValue("commented")) comment++;
			}
		}
		JSONObject v = new JSONObject(true);
		v.put("payWaitting", pay);
		v.put("treatWaitting", treat);
		v.put("commentWaitting", comment);
		v.put("totalOrder", total);
		v.put("totalCase", cases);
		return v;
	}

	/** 资料页：账号、生日、地区、签名（没有时为空串）和所选状态的名称 */
	private static Object userInfo(Request r) throws ApiError {
		JSONObject user = r.user();
		JSONObject v = new JSONObject(true);
		for (String key : new String[] { "userName", "birth", "location", "signature" }) {
			v.put(key, user.getString(key) == null ? "" : user.getString(key));
		}
		JSONArray names = new JSONArray();
		for (Object s : r.store.list("personal_states")) {
			if (owned(user, (JSONObject) s)) names.add(((JSONObject) s).getString("name"));
		}
		v.put("userState", names);
		return v;
	}

	private static boolean owned(JSONObject user, JSONObject state) {
		JSONArray ids = user.getJSONArray("states");
		return ids != null && ids.contains(state.getIntValue("id"));
	}

	/** 全部状态 {id, name, owned, conflicts} */
	private static Object states(Request r) throws ApiError {
		JSONObject user = r.user();
		JSONArray out = new JSONArray();
		for (Object o : r.store.list("personal_states")) {
			JSONObject s = (JSONObject) ((JSONObject) o).clone();
			s.put("owned", owned(user, s));
			out.add(s);
		}
		return out;
	}

	/** 存下所选状态的 id：每个都得存在，两两不冲突 */
	private static Object updateStates(Request r) throws ApiError {
		JSONObject user = r.user();
		JSONArray ids = r.params.getJSONArray("userState");
		if (ids == null) ids = new JSONArray();
		List<String> chosen = ids.toJavaList(String.class);
		for (String id : chosen) {
			JSONObject s = r.store.find("personal_states", "id", id);
			if (s == null) throw new ApiError(1403, "没有这个状态");
			for (String c : s.getString("conflicts").split(",")) {
				if (chosen.contains(c)) throw new ApiError(1404, "所选状态相互冲突");
			}
		}
		user.put("states", ids);
		return null;
	}

	/** 头像：key 须是已上传到七牛替身的文件；value 为 {snapshot：能显示的地址} */
	private static Object snapshot(Request r) throws ApiError {
		String key = r.params.getString("snapshot");
		if (key == null || !r.store.uploads.containsKey(key)) throw new ApiError(1405, "头像文件不存在");
		JSONObject user = r.user();
		user.put("snapshot", Store.uploadUrl(key));
		return new JSONObject().fluentPut("snapshot", user.getString("snapshot"));
	}
}
