package com.solnofen.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * 找医院的接口（旧接口）：医院分类 252、筛选 253（科室）、城市 1251、医院列表 1266、医院的科室 257、
 * 科室介绍 258、科室评分对照 259、点评 256 和发表点评 1255、照片 264、收藏 266/267、纠错 1268。
 * 医院、分类、介绍、照片来自种子 found.json（found_ 开头的键），城市和科室用 core.json 的 cities、departments；
 * 点评（种子里的和应用发来的）在 found_comments 里，评分由它们算出。坐标 → 城市（1267）在 DiagnoseApi。
 * 评分：点评存 0–100 分；列表和点评的 sumScore 是应用 RatingBar 的星数（0–5），所以除以 20。
 */
public class FoundApi implements Api {

	@Override
	public void register(Backend backend) {
		backend.onOld("252", r -> r.store.list("found_categories"));
		backend.onOld("253", r -> r.store.list("departments"));
		backend.onOld("1251", r -> r.store.list("cities"));
		backend.onOld("1266", FoundApi::hospitals);
		backend.onOld("257", r -> {
			JSONArray names = new JSONArray();
			for (Object id : hospital(r).getJSONArray("departments")) {
				names.add(department(r.store, (Integer) id));
			}
			return names;
		});
		backend.onOld("258", r -> {
			List<JSONObject> intros = rows(r.store, "found_intros", r.params.getIntValue("hospitalId"), r.params.getIntValue("departmentId"));
			return intros.isEmpty() ? null : new JSONObject().fluentPut("description", intros.get(0).getString("description"));
		});
		backend.onOld("259", FoundApi::evaluate);
		backend.onOld("256", r -> {
			List<JSONObject> all = rows(r.store, "found_comments", r.params.getIntValue("hospitalId"), r.params.getIntValue("departmentId"));
			all.sort(Comparator.comparingLong((JSONObject c) -> c.getLongValue("createtime")).reversed());
			JSONArray page = new JSONArray();
			for (int i = r.params.getIntValue("firstResult"); i < all.size() && page.size() < r.params.getIntValue("maxResults"); i++) {
				JSONObject c = all.get(i);
				JSONObject item = new JSONObject(true);
				item.put("nickName", c.getString("nickName"));
				item.put("createtime", c.getLongValue("createtime"));
				item.put("content", c.getString("content"));
				item.put("sumScore", c.getFloatValue("sumScore") / 20);
				page.add(item);
			}
			return page;
		});
		backend.onOld("1255", FoundApi::comment);
		backend.onOld("264", r -> {
			JSONArray photos = new JSONArray();
			int category = r.params.getIntValue("category");
			for (JSONObject p : rows(r.store, "found_photos", hospital(r).getIntValue("id"), null)) {
				if (category == 1 || p.getIntValue("category") == category) {
					photos.add(new JSONObject().fluentPut("url", p.getString("url")));
				}
			}
			return photos.isEmpty() ? null : photos;
		});
		backend.onOld("266", r -> collect(r, true));
		backend.onOld("267", r -> collect(r, false));
		backend.onOld("1268", r -> {
			JSONObject user = r.store.user(r.token);
			r.store.list("found_suggests").add(new JSONObject(true).fluentPut("hospitalId", hospital(r).getIntValue("id"))
					.fluentPut("content", r.params.getString("content")).fluentPut("userid", user == null ? null : user.getString("userid"))
					.fluentPut("createtime", System.currentTimeMillis()));
			return null;
		});
	}

	/** params 的 hospitalId 对应的医院；没有时为 2001 */
	private static JSONObject hospital(Request r) throws ApiError {
		JSONObject hospital = r.store.find("found_hospitals", "id", r.params.getInteger("hospitalId"));
		if (hospital == null) {
			throw new ApiError(2001, "医院不存在");
		}
		return hospital;
	}

	/** departments 表（HospitalSelect 形）里 id 的科室，为 Name {id, name} */
	private static JSONObject department(Store store, int id) {
		for (Object d : store.list("departments")) {
			JSONObject data = ((JSONObject) d).getJSONObject("data");
			if (data.getIntValue("id") == id) return data;
		}
		return null;
	}

	/** 表中属于这家医院（和这个科室，departmentId 为 null 时不限）的行 */
	private static List<JSONObject> rows(Store store, String table, int hospitalId, Integer departmentId) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Object o : store.list(table)) {
			JSONObject row = (JSONObject) o;
			if (row.getIntValue("hospitalId") == hospitalId && (departmentId == null || row.getIntValue("departmentId") == departmentId)) {
				rows.add(row);
			}
		}
		return rows;
	}

	/** 医院列表：按城市（市或省）、分类、科室筛选；selectType 1 推荐（种子顺序）、2 附近（radius 公里内，由近到远）、3 热门（点评多的在前）、4 评分 */
	private static Object hospitals(Request r) {
		JSONObject p = r.params;
		int selectType = p.getIntValue("selectType");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (Object o : r.store.list("found_hospitals")) {
			JSONObject h = (JSONObject) o;
			if (p.containsKey("locationId") && !inCity(r.store, h.getIntValue("city"), p.getIntValue("locationId"))
					|| p.containsKey("categoryItemId") && !h.getJSONArray("categories").contains(p.getIntValue("categoryItemId"))
					|| p.containsKey("filterItemId") && !h.getJSONArray("departments").contains(p.getIntValue("filterItemId"))) {
				continue;
			}
			List<JSONObject> comments = rows(r.store, "found_comments", h.getIntValue("id"), null);
			float sum = 0;
			int scored = 0;
			for (JSONObject c : comments) {
				if (c.getBooleanValue("fromPatient")) {
					sum += c.getFloatValue("sumScore");
					scored++;
				}
			}
			JSONObject item = new JSONObject(true);
			item.put("id", h.getIntValue("id"));
			item.put("name", h.getString("name"));
			item.put("snapshot", Store.FILES + "image.png");
			item.put("address", h.getString("address"));
			item.put("sumScore", scored == 0 ? 0 : sum / scored / 20);
			item.put("hot", comments.size());
			if (selectType == 2) {
				double km = distance(p.getDoubleValue("latitude"), p.getDoubleValue("longitude"), h.getDoubleValue("latitude"), h.getDoubleValue("longitude"));
				if (km > p.getIntValue("radius")) continue;
				item.put("distance", String.format(java.util.Locale.ROOT, "%.1f", km));
				item.put("km", km);
			}
			found.add(item);
		}
		if (selectType == 2) found.sort(Comparator.comparingDouble(h -> h.getDoubleValue("km")));
		if (selectType == 3) found.sort(Comparator.comparingInt((JSONObject h) -> h.getIntValue("hot")).reversed());
		if (selectType == 4) found.sort(Comparator.comparingDouble((JSONObject h) -> h.getFloatValue("sumScore")).reversed());
		int size = p.getIntValue("pageSize");
		JSONArray page = new JSONArray();
		for (int i = (p.getIntValue("pageIndex") - 1) * size; i >= 0 && i < found.size() && page.size() < size; i++) {
			found.get(i).remove("hot");
			found.get(i).remove("km");
			page.add(found.get(i));
		}
		return new JSONObject().fluentPut("list", page.isEmpty() ? null : page);
	}

	/** 城市 city 是 id 这个市，或在 id 这个省里 */
	private static boolean inCity(Store store, int city, int id) {
		if (city == id) return true;
		for (Object o : store.list("cities")) {
			JSONObject province = (JSONObject) o;
			if (province.getJSONObject("data").getIntValue("id") == id && province.getJSONArray("children") != null) {
				for (Object c : province.getJSONArray("children")) {
					if (((JSONObject) c).getJSONObject("data").getIntValue("id") == city) return true;
				}
			}
		}
		return false;
	}

	/** 两点间的球面距离，公里 */
	private static double distance(double lat1, double lng1, double lat2, double lng2) {
		double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
		return 6371 * 2 * Math.asin(Math.sqrt(a));
	}

	private static final String[] SCORES = { "serviceScore", "efficiencyScore", "cureScore", "sumScore" };

	/** 一家医院一个科室的平均分（患者点评），没有评分时为 null */
	private static double[] averages(Store store, int hospitalId, int departmentId) {
		double[] avg = new double[SCORES.length];
		int n = 0;
		for (JSONObject c : rows(store, "found_comments", hospitalId, departmentId)) {
			if (!c.getBooleanValue("fromPatient")) continue;
			for (int i = 0; i < SCORES.length; i++) avg[i] += c.getDoubleValue(SCORES[i]);
			n++;
		}
		if (n == 0) return null;
		for (int i = 0; i < SCORES.length; i++) avg[i] /= n;
		return avg;
	}

	/** 科室评分对照：这个科室的平均分，和“高于同行”（同科室别的医院里分数比它低的比例） */
	private static Object evaluate(Request r) {
		int hospitalId = r.params.getIntValue("hospitalId");
		int departmentId = r.params.getIntValue("departmentId");
		double[] mine = averages(r.store, hospitalId, departmentId);
		JSONObject entity = new JSONObject(true);
		entity.put("list", mine == null ? null : rows(r.store, "found_comments", hospitalId, departmentId));
		if (mine == null) return entity;
		int peers = 0;
		int[] lower = new int[3];
		for (Object o : r.store.list("found_hospitals")) {
			int id = ((JSONObject) o).getIntValue("id");
			double[] other = id == hospitalId ? null : averages(r.store, id, departmentId);
			if (other == null) continue;
			peers++;
			for (int i = 0; i < 3; i++) if (other[i] < mine[i]) lower[i]++;
		}
		for (int i = 0; i < SCORES.length; i++) entity.put(SCORES[i], (int) Math.round(mine[i]));
		for (int i = 0; i < 3; i++) entity.put(SCORES[i] + "Rate", peers == 0 ? 0 : (double) lower[i] / peers);
		return entity;
	}

	/** 发表点评：患者点评带科室和 0–100 的评分，要登录；非患者点评不带评分，可不登录；images 为七牛的 key */
	private static Object comment(Request r) throws ApiError {
		JSONObject p = r.params;
		boolean fromPatient = p.getBooleanValue("fromPatient");
		JSONObject user = fromPatient ? r.user() : r.store.user(r.token);
		String content = p.getString("content");
		if (content == null || content.trim().length() < 10) {
			throw new ApiError(2002, "评论至少要10字哦");
		}
		JSONObject c = new JSONObject(true);
		c.put("hospitalId", hospital(r).getIntValue("id"));
		c.put("departmentId", p.getIntValue("departmentId"));
		c.put("nickName", user == null ? "" : user.getString("nickName"));
		c.put("createtime", System.currentTimeMillis());
		c.put("content", content);
		c.put("fromPatient", fromPatient);
		if (fromPatient) {
			for (String score : SCORES) c.put(score, p.getDoubleValue(score));
		}
		JSONArray images = new JSONArray();
		if (p.getJSONArray("images") != null) {
			for (Object key : p.getJSONArray("images")) images.add(Store.uploadUrl(String.valueOf(key)));
		}
		c.put("images", images);
		r.store.list("found_comments").add(c);
		return null;
	}

	/** 收藏（add）或取消收藏医院，要登录 */
	private static Object collect(Request r, boolean add) throws ApiError {
		String userid = r.user().getString("userid");
		int hospitalId = hospital(r).getIntValue("id");
		JSONArray collects = r.store.list("found_collects");
		collects.removeIf(o -> ((JSONObject) o).getString("userid").equals(userid) && ((JSONObject) o).getIntValue("hospitalId") == hospitalId);
		if (add) collects.add(new JSONObject(true).fluentPut("userid", userid).fluentPut("hospitalId", hospitalId));
		return null;
	}
}
