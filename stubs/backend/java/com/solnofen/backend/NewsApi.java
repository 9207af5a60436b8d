package com.solnofen.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 资讯的接口。种子（seed/news.json）：news（文章：id、category 1 今日推荐 2 每日一篇 3 专题、tagId、title、
 * briefContent、image、source、createtime 毫秒、content [{text}|{img}]）、newsBanners（轮播图 {id 文章, image}）、
 * newsTagGroups（订阅分类 {name, tags:[{id, name}]}）。应用送来的：newsFavorites、newsLikes（{userid, newsid, time}）、
 * newsComments，用户的订阅标签在用户记录的 newsTags，经验值在 exp。
 */
public class NewsApi implements Api {

	/** 收藏、点赞得的经验；评论只有在一篇文章下的第一条得经验 */
	private static final int FAVORITE_EXP = 2, LIKE_EXP = 1, COMMENT_EXP = 2;

	@Override
	public void register(Backend backend) {
		backend.onNew("newsQuery_recommendPage", NewsApi::recommendPage);
		backend.onNew("newsQuery_categoryNews", r -> page(r, rows(r, "news", "category", r.params.getIntValue("category")), NewsApi::brief));
		backend.onNew("newsQuery_newsInfo", NewsApi::newsInfo);
		backend.onNew("newsQuery_tagNewsPage", NewsApi::tagNewsPage);
		backend.onNew("newsQuery_allTags", NewsApi::allTags);
		backend.onNew("newsOperate_resetSubscribeTags", r -> {
			r.user().put("newsTags", r.params.getJSONArray("tagId"));
			return null;
		});
		backend.onNew("newsQuery_findNewsByTagId", r -> {
			List<JSONObject> news = rows(r, "news", "tagId", r.params.getIntValue("tagId"));
			JSONObject user = r.store.user(r.token);
			return news.isEmpty() ? null : page(r, news, a -> item(r, a, user));
		});
		backend.onNew("newsOperate_favoriteNews", r -> mark(r, "newsFavorites", true, FAVORITE_EXP));
		backend.onNew("newsOperate_unFavoriteNews", r -> mark(r, "newsFavorites", false, FAVORITE_EXP));
		backend.onNew("newsOperate_likeNews", r -> mark(r, "newsLikes", true, LIKE_EXP));
		backend.onNew("newsOperate_unLikeNews", r -> mark(r, "newsLikes", false, LIKE_EXP));
		backend.onNew("newsOperate_addNewsComment", NewsApi::addComment);
		backend.onNew("newsQuery_findNewsComments", r -> page(r, rows(r, "newsComments", "newsid", article(r).getIntValue("id")), c -> {
			JSONObject user = r.store.find("users", "userid", c.getString("userid"));
			return new JSONObject(true).fluentPut("nickName", user.get("nickName")).fluentPut("snapshot", user.get("snapshot"))
					.fluentPut("content", c.get("content")).fluentPut("createtime", c.get("createtime"));
		}));
		// 用户赞过的资讯（个人主页），新赞的在前，likeTime 为点赞时间
		backend.onNew("newsQuery_findLikedNews", r -> {
			JSONObject user = r.store.find("users", "userid", r.params.getString("userid"));
			List<JSONObject> liked = new ArrayList<JSONObject>();
			for (Object o : r.store.list("newsLikes")) {
				if (user != null && user.getString("userid").equals(((JSONObject) o).getString("userid"))) liked.add(0, (JSONObject) o);
			}
			return page(r, liked, l -> item(r, r.store.find("news", "id", l.get("newsid")), user).fluentPut("likeTime", l.get("time")));
		});
	}

	/** {top, todayRecommend, everydayNews}：今日推荐取最新三篇，每日一篇取最新的 */
	private static Object recommendPage(Request r) {
		JSONObject value = new JSONObject(true);
		value.put("top", r.store.list("newsBanners"));
		value.put("todayRecommend", briefs(rows(r, "news", "category", 1), 3));
		value.put("everydayNews", briefs(rows(r, "news", "category", 2), 1));
		return value;
	}

	/** 文章详情；收藏、点赞状态按参数 userid */
	private static Object newsInfo(Request r) throws ApiError {
		JSONObject a = article(r);
		String userid = r.params.getString("userid");
		JSONObject tag = tag(r, a.getIntValue("tagId"));
		JSONObject value = new JSONObject(true);
		for (String key : new String[] { "title", "briefContent", "source", "content" }) {
			value.put(key, a.get(key));
		}
		value.put("createtime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(a.getLongValue("createtime"))));
		value.put("favorited", marked(r, "newsFavorites", userid, a) != null);
		value.put("liked", marked(r, "newsLikes", userid, a) != null);
		value.put("shareUrl", "http://www.backend.example/news/" + a.getIntValue("id") + ".html");
		value.put("tagname", tag == null ? "" : tag.getString("name"));
		return value;
	}

	/** 用户订阅的每个有文章的标签一行 {tag, news（最新三篇）}；没有时 null（应用显示“添加订阅”） */
	private static Object tagNewsPage(Request r) {
		JSONObject user = r.store.find("users", "userid", r.params.getString("userid"));
		JSONArray rows = new JSONArray();
		JSONArray tags = user == null ? null : user.getJSONArray("newsTags");
		for (int i = 0; tags != null && i < tags.size(); i++) {
			JSONObject tag = tag(r, tags.getIntValue(i));
			List<JSONObject> news = rows(r, "news", "tagId", tags.getIntValue(i));
			if (tag != null && !news.isEmpty()) {
				JSONObject row = new JSONObject(true);
				row.put("tag", tagOf(tag, true));
				row.put("news", briefs(news, 3));
				rows.add(row);
			}
		}
		return rows.isEmpty() ? null : rows;
	}

	/** 全部分类和标签，标签带这个用户是否已订阅 */
	private static Object allTags(Request r) {
		JSONObject user = r.store.find("users", "userid", r.params.getString("userid"));
		JSONArray mine = user == null || user.getJSONArray("newsTags") == null ? new JSONArray() : user.getJSONArray("newsTags");
		JSONArray groups = new JSONArray();
		for (Object g : r.store.list("newsTagGroups")) {
			JSONObject group = new JSONObject(true);
			group.put("classification", new JSONObject().fluentPut("name", ((JSONObject) g).getString("name")));
			JSONArray tags = new JSONArray();
			for (Object t : ((JSONObject) g).getJSONArray("tags")) {
				tags.add(tagOf((JSONObject) t, mine.contains(((JSONObject) t).getIntValue("id"))));
			}
			group.put("tags", tags);
			groups.add(group);
		}
		return groups;
	}

	/** 收藏/点赞（on）或取消：加或减经验，应答 actualAddedExp / actualSubedExp（状态没变时为 0） */
	private static Object mark(Request r, String table, boolean on, int exp) throws ApiError {
		JSONObject user = r.user();
		JSONObject a = article(r);
		JSONObject row = marked(r, table, user.getString("userid"), a);
		int changed = 0;
		if (on && row == null) {
			r.store.list(table).add(new JSONObject(true).fluentPut("userid", user.getString("userid"))
					.fluentPut("newsid", a.getIntValue("id")).fluentPut("time", System.currentTimeMillis()));
			changed = exp;
		} else if (!on && row != null) {
			r.store.list(table).remove(row);
			changed = exp;
		}
		user.put("exp", user.getIntValue("exp") + (on ? changed : -changed));
		return new JSONObject().fluentPut(on ? "actualAddedExp" : "actualSubedExp", changed);
	}

	/** 评论 {id, newsid, userid, content, createtime}，新的在前；应答列表时带上评论人现在的昵称和头像 */
	private static Object addComment(Request r) throws ApiError {
		JSONObject user = r.user();
		JSONObject a = article(r);
		String content = r.params.getString("content");
		if (content == null || content.trim().isEmpty()) {
			throw new ApiError(1001, "评论内容不能为空");
		}
		JSONArray comments = r.store.list("newsComments");
		boolean first = true;
		for (JSONObject c : rows(r, "newsComments", "newsid", a.getIntValue("id"))) {
			first &= !user.getString("userid").equals(c.getString("userid"));
		}
		JSONObject c = new JSONObject(true);
		c.put("id", r.store.nextId("newsComments", "id"));
		c.put("newsid", a.getIntValue("id"));
		c.put("userid", user.getString("userid"));
		c.put("content", content);
		c.put("createtime", System.currentTimeMillis());
		comments.add(0, c);
		int exp = first ? COMMENT_EXP : 0;
		user.put("exp", user.getIntValue("exp") + exp);
		return new JSONObject().fluentPut("actualAddedExp", exp);
	}

	/** 参数 newsid（字符串或数字）对应的文章，没有时 2001 */
	private static JSONObject article(Request r) throws ApiError {
		JSONObject a = r.store.find("news", "id", r.params.getIntValue("newsid"));
		if (a == null) {
			throw new ApiError(2001, "该资讯不存在");
		}
		return a;
	}

	private static JSONObject marked(Request r, String table, String userid, JSONObject a) {
		for (JSONObject row : rows(r, table, "newsid", a.getIntValue("id"))) {
			if (row.getString("userid").equals(userid)) return row;
		}
		return null;
	}

	/** 表里 field 等于 value 的记录；文章按时间新的在前 */
	private static List<JSONObject> rows(Request r, String table, String field, int value) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Object o : r.store.list(table)) {
			if (((JSONObject) o).getIntValue(field) == value) rows.add((JSONObject) o);
		}
		if ("news".equals(table)) rows.sort((x, y) -> Long.compare(y.getLongValue("createtime"), x.getLongValue("createtime")));
		return rows;
	}

	/** 分页：参数 firstResult、maxResults，每条经 map 变成应答的样子 */
	private static JSONArray page(Request r, List<JSONObject> rows, java.util.function.Function<JSONObject, Object> map) {
		JSONArray page = new JSONArray();
		int first = r.params.getIntValue("firstResult");
		for (int i = first; i < rows.size() && i < first + r.params.getIntValue("maxResults"); i++) {
			page.add(map.apply(rows.get(i)));
		}
		return page;
	}

	/** 列表里的一篇 {id, title, briefContent, image} */
	private static JSONObject brief(JSONObject a) {
		return new JSONObject(true).fluentPut("id", a.get("id")).fluentPut("title", a.get("title"))
				.fluentPut("briefContent", a.get("briefContent")).fluentPut("image", a.get("image"));
	}

	private static JSONArray briefs(List<JSONObject> news, int max) {
		JSONArray list = new JSONArray();
		for (int i = 0; i < news.size() && i < max; i++) {
			list.add(brief(news.get(i)));
		}
		return list;
	}

	/** 标签下的一条 {id, title, source, image, liked, likeTime（列表显示的时间：发布时间）, replyCount, likeCount} */
	private static JSONObject item(Request r, JSONObject a, JSONObject user) {
		int id = a.getIntValue("id");
		JSONObject item = new JSONObject(true);
		for (String key : new String[] { "id", "title", "source", "image" }) {
			item.put(key, a.get(key));
		}
		item.put("liked", user != null && marked(r, "newsLikes", user.getString("userid"), a) != null);
		item.put("likeTime", a.getLongValue("createtime"));
		item.put("replyCount", String.valueOf(rows(r, "newsComments", "newsid", id).size()));
		item.put("likeCount", String.valueOf(rows(r, "newsLikes", "newsid", id).size()));
		return item;
	}

	/** 种子里的标签 {id, name}，没有时 null */
	private static JSONObject tag(Request r, int id) {
		for (Object g : r.store.list("newsTagGroups")) {
			for (Object t : ((JSONObject) g).getJSONArray("tags")) {
				if (((JSONObject) t).getIntValue("id") == id) return (JSONObject) t;
			}
		}
		return null;
	}

	private static JSONObject tagOf(JSONObject tag, boolean subscribed) {
		return new JSONObject(true).fluentPut("id", tag.get("id")).fluentPut("name", tag.get("name")).fluentPut("subscribed", subscribed);
	}
}
