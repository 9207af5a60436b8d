package com.solnofen.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 替身后端的数据，全在内存里：启动时读入 seed/ 下的种子文件（应用自己建不出来的数据：参考数据、
 * 医生、诊所…），之后加上应用送来的（users 等）。每个顶层键是一张表（JSON 数组）或一个设置。
 * 接口由 Backend 逐个调用（对 Store 加锁），所以这里不再加锁。
 */
public class Store {

	/** 应答里图片、文件地址的前缀：指向替身自己 */
	public static final String FILES = "http://www.backend.example/files/";
	/** appStart 的 userErrorCode 和接口的 errorCode：token 未知或已失效 */
	public static final int TOKEN_INVALID = 1008;
	/** appStart 的 userErrorCode：账号已被封禁 */
	public static final int BANNED = 1007;

	public final JSONObject data;
	/** 七牛上传的文件：key → 内容，由 /files/uploads/<key> 取回 */
	final Map<String, byte[]> uploads = new ConcurrentHashMap<String, byte[]>();
	private final SecureRandom random = new SecureRandom();

	/** 读入 seed 目录下每个区域的种子文件（core.json、community.json…），顶层键合在一起 */
	Store(File seedDir) throws IOException {
		data = new JSONObject();
		File[] files = seedDir.listFiles();
		java.util.Arrays.sort(files);
		for (File f : files) {
			data.putAll(JSON.parseObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)));
		}
	}

	/** 名为 name 的表，没有时新建一张空表 */
	public JSONArray list(String name) {
		JSONArray list = data.getJSONArray(name);
		if (list == null) {
			list = new JSONArray();
			data.put(name, list);
		}
		return list;
	}

	/** 表 name 中 field 等于 value 的第一条，没有时为 null */
	public JSONObject find(String name, String field, Object value) {
		if (value == null) return null;
		for (int i = 0; i < list(name).size(); i++) {
			JSONObject row = list(name).getJSONObject(i);
			if (value.toString().equals(row.getString(field))) return row;
		}
		return null;
	}

	/** 表 name 中 field 的最大值加一（新记录的编号） */
	public int nextId(String name, String field) {
		int max = 0;
		for (int i = 0; i < list(name).size(); i++) {
			max = Math.max(max, list(name).getJSONObject(i).getIntValue(field));
		}
		return max + 1;
	}

	/** token 所属的用户，没有时为 null */
	public JSONObject user(String token) {
		return find("users", "token", token);
	}

	/** 给用户发一个新 token（旧的随之失效） */
	public String newToken(JSONObject user) {
		String token = randomHex(16);
		user.put("token", token);
		return token;
	}

	public String randomHex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) sb.append(String.format("%02x", x));
		return sb.toString();
	}

	/** 七牛上传的 key 对应的地址 */
	public static String uploadUrl(String key) {
		return FILES + "uploads/" + key;
	}
}
