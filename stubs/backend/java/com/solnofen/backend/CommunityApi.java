package com.solnofen.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 社区的接口。种子（seed/community.json）：community_classes 分类、communities 社区（admins 为管理员的 userid）、
 * community_headPictures 轮播（type 1 社区，2 主贴）、community_users 种子用户（只作发帖人；其中版主老王 9003 也在 core.json 的 users 里，可以登录）、
 * community_mainPosts 主贴（top 为置顶）、community_posts 回复（parentId -1 为回复主贴）。
 * 应用送来的另存在 community_subscriptions {userid, communityId}、community_signIns {userid, communityId, day}、
 * community_likes {userid, mainPostId 或 postId, time}、community_favorites {userid, mainPostId, time}（收藏的主贴）、
 * community_follows {userid 关注 targetUserid}、community_reports。也读别的部分的表：news、newsLikes、newsFavorites、
 * newsComments（资讯）和 ask_follows（关注的医生）。
 * 用户的经验在用户记录的 exp 里，每 100 升一级；各操作加减的经验见 EXP_*，经验不会减到 0 以下。
 */
public class CommunityApi implements Api {

	private static final int LEVEL_EXP = 100;
	private static final int EXP_SIGN_IN = 5, EXP_SUBSCRIBE = 2, EXP_LIKE = 1, EXP_POST = 2, EXP_MAIN_POST = 5;

	@Override
	public void register(Backend b) {
		b.onNew("communityQuery_communityHeadPictures", r -> r.store.list("community_headPictures"));
		b.onNew("communityQuery_communityClasses", r -> r.store.list("community_classes"));
		b.onNew("communityQuery_findUserCommunity", CommunityApi::userCommunities);
		b.onNew("communityQuery_findCommunityByClassId", r -> page(r, communities(r,
				where(r.store.list("communities"), "classId", r.params.get("classId")))));
		b.onNew("communityOperate_subscribeCommunity", r -> subscribe(r, true));
		b.onNew("communityOperate_unSubscribeCommunity", r -> subscribe(r, false));
		b.onNew("communityQuery_communityIndex", CommunityApi::index);
		b.onNew("communityQuery_communityDetail", CommunityApi::detail);
		b.onNew("communityOperate_signIn", CommunityApi::signIn);
		b.onNew("communityQuery_topMainPost", CommunityApi::topMainPosts);
		b.onNew("communityQuery_findMainPosts", r -> {
			JSONArray posts = page(r, ties(r, newest(where(r.store.list("community_mainPosts"), "communityId", community(r).get("id")))));
			// 最后一页之后答 null，社区页读作“没有更多数据”
			return posts.isEmpty() && r.params.getIntValue("firstResult") > 0 ? null : posts;
		});
		b.onNew("communityQuery_findUserConcernedMainPosts", r -> page(r, ties(r,
				concerned(r.store, r.params.getString("userid"), r.params.getIntValue("type")))));
		b.onNew("communityQuery_findMainPostById", CommunityApi::mainPost);
		b.onNew("communityQuery_findPosts", CommunityApi::posts);
		b.onNew("communityOperate_likeMainPost", r -> like(r, "mainPostId", true));
		b.onNew("communityOperate_unLikeMainPost", r -> like(r, "mainPostId", false));
		b.onNew("communityOperate_likePost", r -> like(r, "postId", true));
		b.onNew("communityOperate_unLikePost", r -> like(r, "postId", false));
		b.onNew("communityOperate_addMainPost", CommunityApi::addMainPost);
		b.onNew("communityOperate_addPost", CommunityApi::addPost);
		b.onNew("communityOperate_deleteMainPost", CommunityApi::deleteMainPost);
		b.onNew("communityOperate_deletePost", CommunityApi::deletePost);
		b.onNew("communityOperate_favoriteMainPost", r -> favorite(r, true));
		b.onNew("communityOperate_unFavoriteMainPost", r -> favorite(r, false));
		b.onNew("communityOperate_reportPost", r -> report(r, "mainPostId", mainPost(r, "mainPostId")));
		b.onNew("userInfo_reportUser", r -> report(r, "targetUserid", target(r)));
		b.onNew("userInfoQuery_findUserMainPage", CommunityApi::mainPage);
		b.onNew("userRelation_followUser", r -> follow(r, true));
		b.onNew("userRelation_unFollowUser", r -> follow(r, false));
		b.onNew("userRelation_findUserFans", r -> fans(r, "targetUserid", "userid"));
		b.onNew("userRelation_findUserFollowers", r -> fans(r, "userid", "targetUserid"));
		b.onNew("newsQuery_findLikedNews", CommunityApi::likedNews);
		b.onOld("211", r -> community(r).getJSONArray("tags"));
		b.onOld("212", r -> {
			JSONObject p = mainPost(r, "mainpostId");
			JSONObject v = pick(p, "title", "images");
			v.put("mainPostContent", p.getString("content"));
			return v;
		});
		b.onOld("811", CommunityApi::editMainPost);
		b.onOld("603", CommunityApi::collects);
	}

	// ---------- 社区 ----------

	/** targetUserid（没有时为当前用户）订阅的社区 */
	private static Object userCommunities(Request r) throws ApiError {
		String target = r.params.getString("targetUserid");
		if (target == null || target.isEmpty()) target = r.user().getString("userid");
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject s : where(r.store.list("community_subscriptions"), "userid", target)) {
			list.add(r.store.find("communities", "id", s.get("communityId")));
		}
		return page(r, communities(r, list));
	}

	/** entity.Community：计数是字符串（界面直接显示），post_briefContent 为最新主贴的简介 */
	private static JSONArray communities(Request r, List<JSONObject> list) {
		JSONArray out = new JSONArray();
		for (JSONObject c : list) {
			JSONObject v = pick(c, "id", "name", "snapshot");
			List<JSONObject> posts = where(r.store.list("community_mainPosts"), "communityId", c.get("id"));
			v.put("mainPostCount", String.valueOf(posts.size()));
			v.put("fansCount", String.valueOf(where(r.store.list("community_subscriptions"), "communityId", c.get("id")).size()));
			v.put("post_briefContent", posts.isEmpty() ? "" : brief(newest(posts).get(0)));
			v.put("subscribed", subscription(r, r.store.user(r.token), c) != null);
			out.add(v);
		}
		return out;
	}

	private static JSONObject community(Request r) throws ApiError {
		JSONObject c = r.store.find("communities", "id", r.params.get("communityId"));
		if (c == null) throw new ApiError(2100, "社区不存在");
		return c;
	}

	private static JSONObject subscription(Request r, JSONObject user, JSONObject c) {
		return user == null ? null : first(where(r.store.list("community_subscriptions"), "userid", user.get("userid"), "communityId", c.get("id")));
	}

	private static Object subscribe(Request r, boolean on) throws ApiError {
		JSONObject me = r.user();
		JSONObject c = community(r);
		JSONObject s = subscription(r, me, c);
		if (on == (s != null)) throw new ApiError(on ? 2006 : 2007, on ? "已经订阅了该社区" : "还没有订阅该社区");
		if (on) {
			r.store.list("community_subscriptions").add(row("userid", me.get("userid"), "communityId", c.get("id")));
		} else {
			r.store.list("community_subscriptions").remove(s);
		}
		return exp(me, on ? EXP_SUBSCRIBE : -EXP_SUBSCRIBE);
	}

	/** 社区首页的头部：计数、签到、订阅、标签和当前用户的等级 */
	private static Object index(Request r) throws ApiError {
		JSONObject c = community(r);
		JSONObject me = r.store.user(r.token);
		JSONObject v = pick(c, "name", "snapshot", "tags");
		v.put("mainPostCount", where(r.store.list("community_mainPosts"), "communityId", c.get("id")).size());
		v.put("fansCount", where(r.store.list("community_subscriptions"), "communityId", c.get("id")).size());
		v.put("signed", me != null && signedToday(r, me, c) != null);
		v.put("subscribed", subscription(r, me, c) != null);
		int exp = me == null ? 0 : me.getIntValue("exp");
		v.put("totalExp", LEVEL_EXP);
		v.put("userExp", exp % LEVEL_EXP);
		v.put("userLevel", level(me));
		return v;
	}

	/** 社区简介：分类名、粉丝数、管理员和经验最高的 10 个粉丝（entity.User：userid、nickName、snapshot） */
	private static Object detail(Request r) throws ApiError {
		JSONObject c = community(r);
		JSONObject v = pick(c, "name", "snapshot", "description", "introduction", "rules");
		v.put("className", r.store.find("community_classes", "id", c.get("classId")).getString("name"));
		List<JSONObject> fans = new ArrayList<JSONObject>();
		for (JSONObject s : where(r.store.list("community_subscriptions"), "communityId", c.get("id"))) {
			fans.add(person(r.store, s.getString("userid")));
		}
		v.put("fansCount", String.valueOf(fans.size()));
		v.put("subscribed", subscription(r, r.store.user(r.token), c) != null);
		Collections.sort(fans, Comparator.comparingInt((JSONObject u) -> -u.getIntValue("exp")));
		JSONArray admins = new JSONArray(), advanceFans = new JSONArray();
		for (Object id : c.getJSONArray("admins")) {
			admins.add(pick(person(r.store, id.toString()), "userid", "nickName", "snapshot"));
		}
		for (JSONObject u : fans.subList(0, Math.min(10, fans.size()))) {
			advanceFans.add(pick(u, "userid", "nickName", "snapshot"));
		}
		v.put("admins", admins);
		v.put("advanceFans", advanceFans);
		return v;
	}

	private static String today() {
		return new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
	}

	private static JSONObject signedToday(Request r, JSONObject user, JSONObject c) {
		return first(where(r.store.list("community_signIns"), "userid", user.get("userid"), "communityId", c.get("id"), "day", today()));
	}

	/** 每个社区每天签到一次 */
	private static Object signIn(Request r) throws ApiError {
		JSONObject me = r.user();
		JSONObject c = community(r);
		if (signedToday(r, me, c) != null) throw new ApiError(2005, "今天已经签到过了");
		r.store.list("community_signIns").add(row("userid", me.get("userid"), "communityId", c.get("id"), "day", today()));
		return exp(me, EXP_SIGN_IN);
	}

	// ---------- 主贴 ----------

	private static JSONObject mainPost(Request r, String param) throws ApiError {
		JSONObject p = r.store.find("community_mainPosts", "id", r.params.get(param));
		if (p == null) throw new ApiError(2101, "帖子不存在或已被删除");
		return p;
	}

	/** 置顶的主贴：TopTie */
	private static Object topMainPosts(Request r) throws ApiError {
		JSONArray out = new JSONArray();
		for (JSONObject p : where(r.store.list("community_mainPosts"), "communityId", community(r).get("id"), "top", true)) {
			JSONObject t = pick(p, "id", "title");
			for (String flag : new String[] { "notice", "digest", "essence", "hotTopic", "newest" }) {
				t.put(flag, p.getBooleanValue(flag));
			}
			out.add(t);
		}
		return out;
	}

	/** entity.CommunityTie：发帖人、简介、回复数、赞数、当前用户是否赞过 */
	private static JSONArray ties(Request r, List<JSONObject> posts) {
		JSONObject me = r.store.user(r.token);
		JSONArray out = new JSONArray();
		for (JSONObject p : posts) {
			JSONObject t = author(r, p, "id", "userid", "title", "createtime", "images");
			t.put("essence", p.getBooleanValue("essence"));
			t.put("briefContent", brief(p));
			t.put("replyCount", where(r.store.list("community_posts"), "mainPostId", p.get("id")).size());
			t.put("likeCount", where(r.store.list("community_likes"), "mainPostId", p.get("id")).size());
			t.put("liked", me != null && !where(r.store.list("community_likes"), "userid", me.get("userid"), "mainPostId", p.get("id")).isEmpty());
			out.add(t);
		}
		return out;
	}

	/** userid 回复过（type 1）、发表过（2）、赞过（3）的主贴，新的在前 */
	private static List<JSONObject> concerned(Store store, Object userid, int type) {
		List<JSONObject> posts = new ArrayList<JSONObject>();
		for (JSONObject p : where(store.list("community_mainPosts"))) {
			String table = type == 1 ? "community_posts" : "community_likes";
			if (type == 2 ? String.valueOf(userid).equals(p.getString("userid")) : !where(store.list(table), "mainPostId", p.get("id"), "userid", userid).isEmpty()) {
				posts.add(p);
			}
		}
		return newest(posts);
	}

	/** 帖子详情的主贴 */
	private static Object mainPost(Request r) throws ApiError {
		JSONObject p = mainPost(r, "mainPostId");
		JSONObject me = r.store.user(r.token);
		JSONObject v = author(r, p, "communityId", "userid", "createtime", "title", "content", "images");
		v.put("communityName", r.store.find("communities", "id", p.get("communityId")).getString("name"));
		v.put("likeCount", where(r.store.list("community_likes"), "mainPostId", p.get("id")).size());
		v.put("replyCount", where(r.store.list("community_posts"), "mainPostId", p.get("id")).size());
		v.put("owned", me != null && me.getString("userid").equals(p.getString("userid")));
		v.put("favorited", me != null && !where(r.store.list("community_favorites"), "userid", me.get("userid"), "mainPostId", p.get("id")).isEmpty());
		return v;
	}

	private static Object addMainPost(Request r) throws ApiError {
		JSONObject me = r.user();
		JSONObject c = community(r);
		JSONObject p = row("id", r.store.nextId("community_mainPosts", "id"), "communityId", c.get("id"), "userid", me.get("userid"),
				"title", text(r, "title"), "content", text(r, "content"), "tags", array(r, "tags"),
				"images", images(r, "image", new JSONArray()), "createtime", System.currentTimeMillis());
		if (p.getString("title").isEmpty() && p.getString("content").isEmpty() && p.getJSONArray("images").isEmpty()) {
			throw new ApiError(2008, "内容不能为空");
		}
		r.store.list("community_mainPosts").add(p);
		return exp(me, EXP_MAIN_POST);
	}

	/** 旧接口 811：楼主修改标题、内容，删去 imgsToDelete 里的图片，加上新传的 images */
	private static Object editMainPost(Request r) throws ApiError {
		JSONObject p = owned(r, mainPost(r, "mainpostId"));
		JSONArray keep = new JSONArray();
		for (JSONObject img : p.getJSONArray("images").toJavaList(JSONObject.class)) {
			if (!array(r, "imgsToDelete").contains(img.getInteger("id"))) keep.add(img);
		}
		p.put("title", text(r, "title"));
		p.put("content", text(r, "content"));
		p.put("images", images(r, "images", keep));
		return null;
	}

	private static Object deleteMainPost(Request r) throws ApiError {
		JSONObject p = owned(r, mainPost(r, "mainPostId"));
		r.store.list("community_mainPosts").remove(p);
		r.store.list("community_posts").removeAll(where(r.store.list("community_posts"), "mainPostId", p.get("id")));
		return null;
	}

	private static Object favorite(Request r, boolean on) throws ApiError {
		JSONObject me = r.user();
		JSONObject p = mainPost(r, "mainPostId");
		JSONObject f = first(where(r.store.list("community_favorites"), "userid", me.get("userid"), "mainPostId", p.get("id")));
		if (on == (f != null)) throw new ApiError(on ? 2010 : 2011, on ? "已经收藏过了" : "还没有收藏");
		if (on) {
			r.store.list("community_favorites").add(row("userid", me.get("userid"), "mainPostId", p.get("id"), "time", System.currentTimeMillis()));
		} else {
			r.store.list("community_favorites").remove(f);
		}
		return null;
	}

	/**
	 * 旧接口 603 收藏夹：userid 收藏的资讯（资讯部分的 newsFavorites，type 1）和主贴（type 2），新收藏的在前：
	 * entity.Collect。personal.CollectActivity 不发 maxResults，按它的每页 7 条。
	 * 也是收藏里的搜索（217，PersonalApi 登记）：有 keyword 时只留标题或简介含它的。
	 */
	static Object collects(Request r) {
		List<JSONObject> all = new ArrayList<JSONObject>();
		for (JSONObject f : where(r.store.list("newsFavorites"), "userid", r.params.get("userid"))) {
			JSONObject a = r.store.find("news", "id", f.get("newsid"));
			all.add(row("id", a.get("id"), "type", 1, "favTime", f.get("time"), "image", a.get("image"),
					"title", a.get("title"), "briefContent", a.get("briefContent")));
		}
		for (JSONObject f : where(r.store.list("community_favorites"), "userid", r.params.get("userid"))) {
			JSONObject p = r.store.find("community_mainPosts", "id", f.get("mainPostId"));
			if (p == null) continue;
			JSONArray images = p.getJSONArray("images");
			all.add(row("id", p.get("id"), "type", 2, "favTime", f.get("time"), "image", images.isEmpty() ? "" : images.getJSONObject(0).get("url"),
					"title", p.getString("title").isEmpty() ? brief(p) : p.get("title"), "briefContent", brief(p)));
		}
		Collections.sort(all, Comparator.comparingLong((JSONObject c) -> -c.getLongValue("favTime")));
		String keyword = text(r, "keyword");
		all.removeIf(c -> !(c.getString("title") + c.getString("briefContent")).contains(keyword));
		if (!r.params.containsKey("maxResults")) r.params.put("maxResults", 7);
		return page(r, all);
	}

	// ---------- 回复 ----------

	/** entity.TieDetails：楼层从 1 起，parent 为被回复的那条 */
	private static Object posts(Request r) throws ApiError {
		JSONObject p = mainPost(r, "mainPostId");
		JSONObject me = r.store.user(r.token);
		JSONArray out = new JSONArray();
		for (JSONObject post : where(r.store.list("community_posts"), "mainPostId", p.get("id"))) {
			JSONObject v = author(r, post, "id", "userid", "content", "images", "createtime", "floor");
			v.put("owned", me != null && me.getString("userid").equals(post.getString("userid")));
			v.put("mainPostOwner", p.getString("userid").equals(post.getString("userid")));
			v.put("replyCount", where(r.store.list("community_posts"), "parentId", post.get("id")).size());
			v.put("likeCount", where(r.store.list("community_likes"), "postId", post.get("id")).size());
			v.put("liked", me != null && !where(r.store.list("community_likes"), "userid", me.get("userid"), "postId", post.get("id")).isEmpty());
			JSONObject parent = r.store.find("community_posts", "id", post.get("parentId"));
			if (parent != null) v.put("parent", author(r, parent, "content", "createtime", "floor"));
			out.add(v);
		}
		return page(r, out);
	}

	/** 回复主贴（parentId -1）或其中一条回复 */
	private static Object addPost(Request r) throws ApiError {
		JSONObject me = r.user();
		JSONObject p = mainPost(r, "mainPostId");
		List<JSONObject> posts = where(r.store.list("community_posts"), "mainPostId", p.get("id"));
		int parentId = r.params.containsKey("parentId") ? r.params.getIntValue("parentId") : -1;
		if (parentId != -1 && first(where(posts, "id", parentId)) == null) throw new ApiError(2102, "回复不存在或已被删除");
		int floor = 0;
		for (JSONObject post : posts) floor = Math.max(floor, post.getIntValue("floor"));
		JSONObject post = row("id", r.store.nextId("community_posts", "id"), "mainPostId", p.get("id"), "userid", me.get("userid"),
				"parentId", parentId, "content", text(r, "content"), "images", images(r, "image", new JSONArray()),
				"createtime", System.currentTimeMillis(), "floor", floor + 1);
		if (post.getString("content").isEmpty() && post.getJSONArray("images").isEmpty()) throw new ApiError(2008, "内容不能为空");
		r.store.list("community_posts").add(post);
		return exp(me, EXP_POST);
	}

	private static Object deletePost(Request r) throws ApiError {
		JSONObject post = r.store.find("community_posts", "id", r.params.get("postId"));
		if (post == null) throw new ApiError(2102, "回复不存在或已被删除");
		r.store.list("community_posts").remove(owned(r, post));
		return null;
	}

	/** 赞、取消赞主贴（mainPostId）或回复（postId）；重复赞为 2022，没赞过取消为 2001 */
	private static Object like(Request r, String field, boolean on) throws ApiError {
		JSONObject me = r.user();
		JSONObject target = field.equals("postId") ? r.store.find("community_posts", "id", r.params.get(field)) : mainPost(r, field);
		if (target == null) throw new ApiError(2102, "回复不存在或已被删除");
		JSONObject like = first(where(r.store.list("community_likes"), "userid", me.get("userid"), field, target.get("id")));
		if (on && like != null) throw new ApiError(2022, "已经赞过了");
		if (!on && like == null) throw new ApiError(2001, "还没有赞过");
		if (on) {
			r.store.list("community_likes").add(row("userid", me.get("userid"), field, target.get("id"), "time", System.currentTimeMillis()));
		} else {
			r.store.list("community_likes").remove(like);
		}
		return exp(me, on ? EXP_LIKE : -EXP_LIKE);
	}

	/** 举报帖子或用户：reportDetailType 1-5，5（其它）要写原因 */
	private static Object report(Request r, String field, JSONObject target) throws ApiError {
		JSONObject me = r.user();
		int type = r.params.getIntValue("reportDetailType");
		if (type < 1 || type > 5) throw new ApiError(2103, "举报类型不对");
		if (type == 5 && text(r, "description").trim().isEmpty()) throw new ApiError(2104, "请填写举报原因");
		r.store.list("community_reports").add(row("userid", me.get("userid"), field, target.get(field.equals("mainPostId") ? "id" : "userid"),
				"reportDetailType", type, "description", text(r, "description"), "createtime", System.currentTimeMillis()));
		return null;
	}

	// ---------- 用户 ----------

	/** 用户：注册的（users）或种子里的（community_users） */
	private static JSONObject person(Store store, String userid) {
		JSONObject u = store.find("users", "userid", userid);
		return u != null ? u : store.find("community_users", "userid", userid);
	}

	private static JSONObject target(Request r) throws ApiError {
		JSONObject u = person(r.store, r.params.getString("targetUserid"));
		if (u == null) throw new ApiError(2105, "用户不存在");
		return u;
	}

	private static int level(JSONObject user) {
		return user == null ? 1 : user.getIntValue("exp") / LEVEL_EXP + 1;
	}

	/** 用户主页：关注、粉丝、发帖等计数 */
	private static Object mainPage(Request r) throws ApiError {
		JSONObject u = target(r);
		Object id = u.get("userid");
		JSONObject me = r.store.user(r.token);
		JSONObject v = pick(u, "snapshot", "nickName");
		v.put("followed", me != null && !where(r.store.list("community_follows"), "userid", me.get("userid"), "targetUserid", id).isEmpty());
		v.put("level", level(u));
		v.put("signature", u.getString("signature") == null ? "" : u.getString("signature"));
		v.put("communitiesCount", where(r.store.list("community_subscriptions"), "userid", id).size());
		v.put("friendsCount", where(r.store.list("community_follows"), "userid", id).size());
		v.put("followersCount", where(r.store.list("community_follows"), "targetUserid", id).size());
		v.put("followDoctorCount", where(r.store.list("ask_follows"), "userid", id).size());
		v.put("mainpostCount", concerned(r.store, id, 2).size());
		v.put("postCount", concerned(r.store, id, 1).size());
		v.put("likedPostCount", concerned(r.store, id, 3).size());
		v.put("likedNewsCount", where(r.store.list("newsLikes"), "userid", id).size());
		return v;
	}

	private static Object follow(Request r, boolean on) throws ApiError {
		JSONObject me = r.user();
		JSONObject u = target(r);
		if (me.get("userid").equals(u.get("userid"))) throw new ApiError(2106, "你不能关注自己哦");
		JSONObject f = first(where(r.store.list("community_follows"), "userid", me.get("userid"), "targetUserid", u.get("userid")));
		if (on == (f != null)) throw new ApiError(on ? 2107 : 2108, on ? "已经关注了" : "还没有关注");
		if (on) {
			r.store.list("community_follows").add(row("userid", me.get("userid"), "targetUserid", u.get("userid")));
		} else {
			r.store.list("community_follows").remove(f);
		}
		return null;
	}

	/** userid 的粉丝（关注他的人）或关注的人：entity.Fans */
	private static Object fans(Request r, String mine, String theirs) {
		JSONArray out = new JSONArray();
		for (JSONObject f : where(r.store.list("community_follows"), mine, r.params.get("userid"))) {
			JSONObject u = person(r.store, f.getString(theirs));
			JSONObject v = pick(u, "nickName", "snapshot", "location");
			v.put("userId", u.get("userid"));
			v.put("followersCount", where(r.store.list("community_follows"), "targetUserid", u.get("userid")).size());
			v.put("mainpostCount", where(r.store.list("community_mainPosts"), "userid", u.get("userid")).size());
			v.put("level", level(u));
			out.add(v);
		}
		return page(r, out);
	}

	/** userid 赞过的资讯（资讯部分的 news、newsLikes、newsComments 表），新赞的在前：entity.Subscribe */
	private static Object likedNews(Request r) {
		JSONObject me = r.store.user(r.token);
		JSONArray out = new JSONArray();
		for (JSONObject like : where(r.store.list("newsLikes"), "userid", r.params.get("userid"))) {
			JSONObject a = r.store.find("news", "id", like.get("newsid"));
			JSONObject v = pick(a, "id", "title", "source", "briefContent", "image");
			v.put("liked", me != null && !where(r.store.list("newsLikes"), "userid", me.get("userid"), "newsid", a.get("id")).isEmpty());
			v.put("likeTime", like.get("time"));
			v.put("replyCount", String.valueOf(where(r.store.list("newsComments"), "newsid", a.get("id")).size()));
			v.put("likeCount", String.valueOf(where(r.store.list("newsLikes"), "newsid", a.get("id")).size()));
			out.add(0, v);
		}
		return page(r, out);
	}

	// ---------- 工具 ----------

	/** 加（delta > 0）或减经验，应答 {actualAddedExp} 或 {actualSubedExp}：实际加减的数 */
	private static JSONObject exp(JSONObject user, int delta) {
		int before = user.getIntValue("exp");
		int after = Math.max(0, before + delta);
		user.put("exp", after);
		return row(delta >= 0 ? "actualAddedExp" : "actualSubedExp", Math.abs(after - before));
	}

	/** 帖子或回复的字段，加上发帖人的 nickName、snapshot */
	private static JSONObject author(Request r, JSONObject post, String... fields) {
		JSONObject v = pick(post, fields);
		JSONObject u = person(r.store, post.getString("userid"));
		v.put("nickName", u == null ? "" : u.getString("nickName"));
		v.put("snapshot", u == null ? "" : u.getString("snapshot"));
		return v;
	}

	/** 正文的前 50 个字 */
	private static String brief(JSONObject post) {
		String content = post.getString("content") == null ? "" : post.getString("content");
		return content.length() > 50 ? content.substring(0, 50) : content;
	}

	/** 上传到七牛的 key（参数 param 的数组）成为图片 {id, url}，接在 images 后面 */
	private static JSONArray images(Request r, String param, JSONArray images) {
		int id = 0;
		for (int i = 0; i < images.size(); i++) id = Math.max(id, images.getJSONObject(i).getIntValue("id"));
		for (Object key : array(r, param)) {
			images.add(row("id", ++id, "url", Store.uploadUrl(key.toString())));
		}
		return images;
	}

	private static JSONArray array(Request r, String param) {
		JSONArray a = r.params.getJSONArray(param);
		return a == null ? new JSONArray() : a;
	}

	private static String text(Request r, String param) {
		String s = r.params.getString(param);
		return s == null ? "" : s;
	}

	/** 只有作者本人可以改、删 */
	private static JSONObject owned(Request r, JSONObject post) throws ApiError {
		if (!r.user().getString("userid").equals(post.getString("userid"))) throw new ApiError(2109, "只能修改、删除自己的帖子");
		return post;
	}

	private static JSONObject row(Object... pairs) {
		JSONObject row = new JSONObject(true);
		for (int i = 0; i < pairs.length; i += 2) {
			row.put((String) pairs[i], pairs[i + 1]);
		}
		return row;
	}

	private static JSONObject pick(JSONObject from, String... fields) {
		JSONObject v = new JSONObject(true);
		for (String f : fields) {
			v.put(f, from.get(f));
		}
		return v;
	}

	/** 表中各字段都等于给定值（按字符串比较）的行 */
	private static List<JSONObject> where(List<?> table, Object... pairs) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Object o : table) {
			JSONObject row = (JSONObject) o;
			boolean match = true;
			for (int i = 0; i < pairs.length && match; i += 2) {
				Object v = row.get((String) pairs[i]);
				match = v != null && v.toString().equals(String.valueOf(pairs[i + 1]));
			}
			if (match) rows.add(row);
		}
		return rows;
	}

	private static JSONObject first(List<JSONObject> rows) {
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** 新的（createtime 大的）在前 */
	private static List<JSONObject> newest(List<JSONObject> rows) {
		List<JSONObject> sorted = new ArrayList<JSONObject>(rows);
		Collections.sort(sorted, Comparator.comparingLong((JSONObject p) -> -p.getLongValue("createtime")));
		return sorted;
	}

	/** firstResult 起的 maxResults 条（两者可为数字或字符串） */
	private static JSONArray page(Request r, List<?> rows) {
		int from = Math.min(r.params.getIntValue("firstResult"), rows.size());
		int to = Math.min(from + r.params.getIntValue("maxResults"), rows.size());
		return new JSONArray(new ArrayList<Object>(rows.subList(from, to)));
	}
}
