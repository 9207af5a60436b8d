package com.solnofen.backend;

import com.alibaba.fastjson.JSONObject;

/**
 * 核心接口：启动时的版本和账号检查、参考数据（城市、科室、医师职称）、注册、登录、退出、
 * 七牛上传凭证，以及设置页的版本检查（旧接口 115）。
 */
public class CoreApi implements Api {

	@Override
	public void register(Backend backend) {
		backend.onNew("appStart_userAppStart", CoreApi::appStart);
		// value 是 JSON 数组的字符串：MainActivity 把它原样存进 publicData，读的地方再解析成 List<HospitalSelect>
		backend.onNew("commonQuery_findClinicLocation", r -> r.store.list("cities").toJSONString());
		backend.onNew("commonQuery_findClinicDepts", r -> r.store.list("departments").toJSONString());
		backend.onNew("commonQuery_findDoctorTitle", r -> r.store.list("titles").toJSONString());
		backend.onNew("userRegister_register", CoreApi::signUp);
		backend.onNew("login_loginWithPush", CoreApi::login);
		backend.onNew("userLogout_logout", CoreApi::logout);
		backend.onNew("commonQuery_uploadToken", r -> {
			JSONObject value = new JSONObject();
			value.put("uploadToken", Backend.uploadToken(r.params.getString("key")));
			return value;
		});
		backend.onOld("902", r -> Backend.uploadToken(r.params.getString("key")));
		backend.onOld("115", CoreApi::newVersion);
	}

	/** {updatable, url（有新版本时）, userErrorCode（0、1008 token 失效、1007 已封禁）, dataVersion} */
	private static Object appStart(Request r) {
		JSONObject value = new JSONObject(true);
		JSONObject update = newVersion(r);
		value.put("updatable", update != null);
		if (update != null) {
			value.put("url", update.getString("url"));
		}
		int userErrorCode = 0;
		if (r.token != null && !r.token.isEmpty()) {
			JSONObject user = r.store.user(r.token);
			userErrorCode = user == null ? Store.TOKEN_INVALID : user.getBooleanValue("banned") ? Store.BANNED : 0;
		}
		value.put("userErrorCode", userErrorCode);
		value.put("dataVersion", r.store.data.getIntValue("dataVersion"));
		return value;
	}

	/** 客户端版本比种子里的 latest 旧时为 {version, url}，否则为 null */
	private static JSONObject newVersion(Request r) {
		JSONObject latest = r.store.data.getJSONObject("version");
		String[] mine = String.valueOf(r.version).split("\\.");
		String[] theirs = latest.getString("version").split("\\.");
		for (int i = 0; i < theirs.length; i++) {
			int a = i < mine.length && mine[i].matches("\\d+") ? Integer.parseInt(mine[i]) : 0;
			int b = Integer.parseInt(theirs[i]);
			if (a != b) {
				return a < b ? latest : null;
			}
		}
		return null;
	}

	private static Object signUp(Request r) throws ApiError {
		String name = r.params.getString("userName");
		String passWord = r.params.getString("passWord");
		if (name == null || name.trim().isEmpty() || passWord == null || passWord.isEmpty()) {
			throw new ApiError(1001, "用户名和密码不能为空");
		}
		if (r.store.find("users", "userName", name) != null) {
			throw new ApiError(1002, "该用户名已被注册");
		}
		JSONObject user = new JSONObject(true);
		user.put("userid", String.valueOf(r.store.nextId("users", "userid")));
		user.put("userName", name);
		user.put("passWord", passWord);
		user.put("nickName", name);
		user.put("snapshot", Store.FILES + "avatar.png");
		user.put("bindStatus", 0);
		// 注册时同时开通环信账号（问医生的聊天用），登录应答带回 huanxinId、huanxinPwd
		user.put("huanxinId", "user" + user.getString("userid"));
		user.put("huanxinPwd", r.store.randomHex(8));
		r.store.list("users").add(user);
		return null;
	}

	/** 验密码，发新 token，记下推送的 id；value 为用户（不含密码） */
	private static Object login(Request r) throws ApiError {
		JSONObject user = r.store.find("users", "userName", r.params.getString("userName"));
		if (user == null || !user.getString("passWord").equals(r.params.getString("passWord"))) {
			throw new ApiError(1003, "用户名或密码错误");
		}
		r.store.newToken(user);
		for (String key : new String[] { "pushChannelId", "pushUserId", "pushAppId" }) {
			if (r.params.containsKey(key)) {
				user.put(key, r.params.getString(key));
			}
		}
		JSONObject value = user.clone();
		value.remove("passWord");
		return value;
	}

	/** 让 token 失效；token 本已无效时也算退出成功 */
	private static Object logout(Request r) {
		JSONObject user = r.store.user(r.token);
		if (user != null) {
			user.remove("token");
		}
		return null;
	}
}
