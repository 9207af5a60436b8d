package com.solnofen.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * 药方的接口（旧接口）。种子表：prescript_categories 分类树 {id, parentId, name, snapshot}（parentId 0 为
 * 首页的分类：1 功能、2 用药、3 节气），prescript_prescriptions 方子 {id, categoryItemId, content,
 * expertComment, notice, author}，prescript_intro_pages 分类的介绍页 {id, categoryItemId, content,
 * expertComment, notice}，prescript_hot / prescript_hot_search 首页热门和热搜 {id 方子, title, description,
 * snapshot}。应用送来的：prescript_comments {prescriptionId…}、prescript_intro_comments {introPageId…}
 * （nickName、snapshot、content、createtime、userid），prescript_uploads 上传待审的方子。
 */
public class PrescriptApi implements Api {

	@Override
	public void register(Backend backend) {
		backend.onOld("223", r -> children(r, 0));
		backend.onOld("224", r -> children(r, r.params.getIntValue("parentId")));
		backend.onOld("225", r -> hot(r, "prescript_hot"));
		backend.onOld("226", r -> hot(r, "prescript_hot_search"));
		backend.onOld("227", PrescriptApi::strip);
		backend.onOld("228", PrescriptApi::introPage);
		backend.onOld("229", PrescriptApi::introPage);
		backend.onOld("230", PrescriptApi::prescription);
		backend.onOld("231", PrescriptApi::page);
		backend.onOld("234", r -> comments(r, "prescript_comments", "prescriptionId"));
		backend.onOld("235", r -> comments(r, "prescript_intro_comments", "introPageId"));
		backend.onOld("812", r -> comment(r, "prescript_comments", "prescriptionId", "prescript_prescriptions"));
		backend.onOld("813", r -> comment(r, "prescript_intro_comments", "introPageId", "prescript_intro_pages"));
		backend.onOld("1201", PrescriptApi::upload);
	}

	/** 223、224：parentId 下的分类 {id, name, snapshot}，有 firstResult、maxResults 时分页 */
	private static Object children(Request r, int parentId) {
		JSONArray all = new JSONArray();
		for (Object o : r.store.list("prescript_categories")) {
			JSONObject c = (JSONObject) o;
			if (c.getIntValue("parentId") == parentId) {
				JSONObject item = new JSONObject(true);
				item.put("id", c.get("id"));
				item.put("name", c.get("name"));
				item.put("snapshot", c.get("snapshot"));
				all.add(item);
			}
		}
		return slice(all, r.params);
	}

	private static JSONArray slice(JSONArray all, JSONObject params) {
		if (!params.containsKey("maxResults")) return all;
		int from = Math.min(all.size(), params.getIntValue("firstResult"));
		return new JSONArray(all.subList(from, Math.min(all.size(), from + params.getIntValue("maxResults"))));
	}

	/** 225、226：HotMessage {id, title, description, snapshot, categoryItemId, categoryItemName, rootCategory} */
	private static Object hot(Request r, String table) {
		JSONArray list = new JSONArray();
		for (Object o : r.store.list(table)) {
			JSONObject item = ((JSONObject) o).clone();
			JSONObject fang = r.store.find("prescript_prescriptions", "id", item.get("id"));
			JSONObject category = r.store.find("prescript_categories", "id", fang.get("categoryItemId"));
			item.put("categoryItemId", category.get("id"));
			item.put("categoryItemName", category.get("name"));
			item.put("rootCategory", root(r.store, category));
			list.add(item);
		}
		return list;
	}

	/** 分类所在的首页分类的 id（1 功能、2 用药、3 节气） */
	private static int root(Store store, JSONObject category) {
		while (category.getIntValue("parentId") != 0) {
			category = store.find("prescript_categories", "id", category.get("parentId"));
		}
		return category.getIntValue("id");
	}

	/** 分类下的方子，按 id 排 */
	private static JSONArray inCategory(Store store, Object categoryItemId) {
		JSONArray list = new JSONArray();
		for (Object o : store.list("prescript_prescriptions")) {
			if (String.valueOf(categoryItemId).equals(((JSONObject) o).getString("categoryItemId"))) list.add(o);
		}
		list.sort((a, b) -> ((JSONObject) a).getIntValue("id") - ((JSONObject) b).getIntValue("id"));
		return list;
	}

	private static JSONObject record(JSONObject fang, int index) {
		JSONObject record = new JSONObject(true);
		record.put("id", fang.get("id"));
		record.put("index", index);
		return record;
	}

	/** 227：分类的全部方子 {id, index}，应用把这里的 index 显示为 index + 1，所以从 0 数 */
	private static Object strip(Request r) {
		JSONArray fangs = inCategory(r.store, r.params.get("categoryItemId"));
		JSONArray list = new JSONArray();
		for (int i = 0; i < fangs.size(); i++) {
			list.add(record(fangs.getJSONObject(i), i));
		}
		return list;
	}

	/** 231：prescriptionId 之前（positive）或之后的 pageSize 个 {id, index}（index 从 1 数），按显示的顺序 */
	private static Object page(Request r) {
		JSONArray fangs = inCategory(r.store, r.params.get("categoryItemId"));
		int at = -1;
		for (int i = 0; i < fangs.size(); i++) {
			if (fangs.getJSONObject(i).getString("id").equals(r.params.getString("prescriptionId"))) at = i;
		}
		JSONArray list = new JSONArray();
		if (at < 0) return list;
		int size = r.params.getIntValue("pageSize");
		int from = r.params.getBooleanValue("positive") ? Math.max(0, at - size) : at + 1;
		int to = r.params.getBooleanValue("positive") ? at : Math.min(fangs.size(), at + 1 + size);
		for (int i = from; i < to; i++) {
			list.add(record(fangs.getJSONObject(i), i + 1));
		}
		return list;
	}

	/** 230：方子 {id, index（在分类里从 1 数）, content, expertComment, notice, replyCount, author} */
	private static Object prescription(Request r) throws ApiError {
		JSONObject fang = r.store.find("prescript_prescriptions", "id", r.params.get("id"));
		if (fang == null) throw new ApiError(1004, "方子不存在");
		JSONObject value = fang.clone();
		value.put("index", inCategory(r.store, fang.get("categoryItemId")).indexOf(fang) + 1);
		value.put("replyCount", count(r.store, "prescript_comments", "prescriptionId", fang.get("id")));
		return value;
	}

	/** 228、229：分类的介绍页 {id, content, expertComment, notice, replyCount} */
	private static Object introPage(Request r) throws ApiError {
		JSONObject page = r.store.find("prescript_intro_pages", "categoryItemId", r.params.get("categoryItemId"));
		if (page == null) throw new ApiError(1004, "暂无介绍");
		JSONObject value = page.clone();
		value.put("replyCount", count(r.store, "prescript_intro_comments", "introPageId", page.get("id")));
		return value;
	}

	private static int count(Store store, String table, String field, Object id) {
		int n = 0;
		for (Object o : store.list(table)) {
			if (String.valueOf(id).equals(((JSONObject) o).getString(field))) n++;
		}
		return n;
	}

	/** 234、235：评论 {nickName, snapshot, content, createtime}，新的在前，按 firstResult、maxResults 分页 */
	private static Object comments(Request r, String table, String field) {
		JSONArray list = new JSONArray();
		for (Object o : r.store.list(table)) {
			if (String.valueOf(r.params.get(field)).equals(((JSONObject) o).getString(field))) list.add(0, o);
		}
		return slice(list, r.params);
	}

	/** 812、813：登录用户发评论 {field, content} */
	private static Object comment(Request r, String table, String field, String target) throws ApiError {
		JSONObject user = r.user();
		String content = r.params.getString("content");
		if (content == null || content.trim().isEmpty()) throw new ApiError(1001, "评论不能为空");
		if (r.store.find(target, "id", r.params.get(field)) == null) throw new ApiError(1004, "评论的对象不存在");
		JSONObject comment = new JSONObject(true);
		comment.put(field, r.params.getIntValue(field));
		comment.put("userid", user.getString("userid"));
		comment.put("nickName", user.getString("nickName"));
		comment.put("snapshot", user.getString("snapshot"));
		comment.put("content", content);
		comment.put("createtime", System.currentTimeMillis());
		r.store.list(table).add(comment);
		return null;
	}

	/** 1201：上传民间方子（待审核）{typeCode 1..5, indication, content, instruction, effect, images 七牛 key} */
	private static Object upload(Request r) throws ApiError {
		for (String field : new String[] { "indication", "content", "instruction", "effect" }) {
			String value = r.params.getString(field);
			if (value == null || value.trim().isEmpty()) throw new ApiError(1001, "方子的内容不完整");
		}
		int typeCode = r.params.getIntValue("typeCode");
		if (typeCode < 1 || typeCode > 5) throw new ApiError(1001, "来源类型不对");
		JSONArray images = new JSONArray();
		for (Object key : r.params.getJSONArray("images") == null ? new JSONArray() : r.params.getJSONArray("images")) {
			if (!r.store.uploads.containsKey(String.valueOf(key))) throw new ApiError(1002, "图片没有上传：" + key);
			images.add(Store.uploadUrl(String.valueOf(key)));
		}
		JSONObject user = r.store.user(r.token);
		JSONObject upload = r.params.clone();
		upload.put("id", r.store.nextId("prescript_uploads", "id"));
		upload.put("images", images);
		upload.put("userid", user == null ? null : user.getString("userid"));
		upload.put("createtime", System.currentTimeMillis());
		r.store.list("prescript_uploads").add(upload);
		return null;
	}
}
