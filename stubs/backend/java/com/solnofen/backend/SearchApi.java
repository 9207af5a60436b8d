package com.solnofen.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索（旧接口 232）：参数 keyword、typeCode（1 帖子、2 社区、3 资讯、4 方子、5 知识库）、firstResult、maxResults
 * （后两个是字符串）。从各部分的表里找：community_mainPosts 和 communities（社区的）、news（资讯的）、
 * prescript_prescriptions 和 prescript_categories（药方的）、search_knowledge（知识库，seed/search.json）。
 * 关键字出现在标题、简介、正文或分类名里的算搜到，没有关键字时全部都算；这一页一条也没有时 entity 为 null
 * （应用提示“没有更多数据”）。
 */
public class SearchApi implements Api {

	@Override
	public void register(Backend backend) {
		backend.onOld("232", SearchApi::search);
	}

	private static Object search(Request r) {
		String keyword = r.params.getString("keyword");
		JSONObject me = r.store.user(r.token);
		List<JSONObject> found = new ArrayList<JSONObject>();
		switch (r.params.getIntValue("typeCode")) {
		case 1: // entity.CommunityTie，新的在前
			for (JSONObject p : newest(hits(r, "community_mainPosts", keyword, "title", "content"))) {
				JSONObject u = r.store.find("users", "userid", p.get("userid"));
				if (u == null) u = r.store.find("community_users", "userid", p.get("userid"));
				JSONObject t = pick(p, "id", "userid", "title", "createtime", "images");
				t.put("nickName", u == null ? "" : u.get("nickName"));
				t.put("snapshot", u == null ? "" : u.get("snapshot"));
				t.put("briefContent", brief(p));
				t.put("replyCount", count(r, "community_posts", "mainPostId", p.get("id"), null));
				t.put("likeCount", count(r, "community_likes", "mainPostId", p.get("id"), null));
				t.put("liked", me != null && count(r, "community_likes", "mainPostId", p.get("id"), me.get("userid")) > 0);
				found.add(t);
			}
			break;
		case 2: // entity.Community：计数是字符串，post_briefContent 为最新主贴的简介
			for (JSONObject c : hits(r, "communities", keyword, "name", "description", "introduction")) {
				JSONObject v = pick(c, "id", "name", "snapshot");
				List<JSONObject> posts = newest(hits(r, "community_mainPosts", null));
				posts.removeIf(p -> !String.valueOf(c.get("id")).equals(p.getString("communityId")));
				v.put("mainPostCount", String.valueOf(posts.size()));
				v.put("fansCount", String.valueOf(count(r, "community_subscriptions", "communityId", c.get("id"), null)));
				v.put("post_briefContent", posts.isEmpty() ? "" : brief(posts.get(0)));
				v.put("subscribed", me != null && count(r, "community_subscriptions", "communityId", c.get("id"), me.get("userid")) > 0);
				found.add(v);
			}
			break;
		case 3: // entity.Information，新的在前
			for (JSONObject a : newest(hits(r, "news", keyword, "title", "briefContent"))) {
				found.add(pick(a, "id", "title", "briefContent", "image"));
			}
			break;
		case 4: // entity.SearchFangZi：id 是字符串；items 为方子所在的分类，点开药方浏览（和药方首页的热门一样）
			for (JSONObject f : hits(r, "prescript_prescriptions", null)) {
				JSONObject category = r.store.find("prescript_categories", "id", f.get("categoryItemId"));
				String content = f.getString("content");
				if (!matches(keyword, content, f.getString("expertComment"), category.getString("name"))) continue;
				JSONObject root = category;
				while (root.getIntValue("parentId") != 0) root = r.store.find("prescript_categories", "id", root.get("parentId"));
				JSONObject v = new JSONObject(true);
				v.put("id", f.getString("id"));
				v.put("title", content.contains("：") ? content.substring(0, content.indexOf("：")) : content);
				v.put("description", f.get("expertComment"));
				v.put("items", new JSONArray().fluentAdd(new JSONObject(true).fluentPut("id", category.get("id"))
						.fluentPut("name", category.get("name")).fluentPut("rootCategory", root.get("id"))));
				v.put("categoryItemName", category.get("name"));
				found.add(v);
			}
			break;
		case 5: // entity.HotMessage
			found.addAll(hits(r, "search_knowledge", keyword, "title", "description", "categoryItemName"));
			break;
		}
		int from = Math.min(found.size(), r.params.getIntValue("firstResult"));
		List<JSONObject> page = found.subList(from, Math.min(found.size(), from + r.params.getIntValue("maxResults")));
		return page.isEmpty() ? null : new JSONArray(new ArrayList<Object>(page));
	}

	/** 表里 fields 之一含关键字的记录（关键字为空时全部） */
	private static List<JSONObject> hits(Request r, String table, String keyword, String... fields) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Object o : r.store.list(table)) {
			JSONObject row = (JSONObject) o;
			String[] values = new String[fields.length];
			for (int i = 0; i < fields.length; i++) values[i] = row.getString(fields[i]);
			if (matches(keyword, values)) rows.add(row);
		}
		return rows;
	}

	private static boolean matches(String keyword, String... values) {
		if (keyword == null || keyword.trim().isEmpty()) return true;
		for (String v : values) {
			if (v != null && v.toLowerCase().contains(keyword.trim().toLowerCase())) return true;
		}
		return false;
	}

	/** 表里 field 等于 value（userid 不为 null 时还要是这个用户的）的条数 */
	private static int count(Request r, String table, String field, Object value, Object userid) {
		int n = 0;
		for (Object o : r.store.list(table)) {
			JSONObject row = (JSONObject) o;
			if (String.valueOf(value).equals(row.getString(field)) && (userid == null || userid.toString().equals(row.getString("userid")))) n++;
		}
		return n;
	}

	private static List<JSONObject> newest(List<JSONObject> rows) {
		rows.sort((x, y) -> Long.compare(y.getLongValue("createtime"), x.getLongValue("createtime")));
		return rows;
	}

	private static JSONObject pick(JSONObject from, String... fields) {
		JSONObject v = new JSONObject(true);
		for (String f : fields) v.put(f, from.get(f));
		return v;
	}

	/** 正文的前 50 个字 */
	private static String brief(JSONObject post) {
		String content = post.getString("content") == null ? "" : post.getString("content");
		return content.length() > 50 ? content.substring(0, 50) : content;
	}
}
