package com.solnofen.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.Instant;
import java.time.YearMonth;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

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
		registerOrders(b);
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
			JSONObject s = ((JSONObject) o).clone();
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

	// ---------- 订单、账户、红包、收藏、消息（我的订单、我的账户、我的红包、我的收藏、消息页）----------

	/** 订单列表的一项（OrderListItem）；详情（OrderDetialItem）再加 ORDER_DETAIL */
	private static final String[] ORDER_ITEM = { "id", "clinicId", "clinicName", "doctorId", "doctorName", "titleName", "orderType",
			"orderStatus", "amount", "createtime", "estimatedTime" };
	private static final String[] ORDER_DETAIL = { "patinetName", "idNumber", "phone", "doctorHospital", "clinicAddress" };

	/**
	 * 订单在下单部分的 orders 表（DiagnoseApi 写的线下门诊订单，种子 seed/orders.json 是应用建不出来的已完成、退款、
	 * 线上咨询和体检的订单）。我的订单的页签 orderStatus 1..4 各含几种状态，见 tab；-1 为全部。
	 * 取消：未付款的（1、2、5）成为 7 已回收（时段放出），已付款的（3）成为 8 退款中；删除只删结束了的（4、5、6、7）。
	 * 评价：已完成（6）的订单评一次，记入 diagnose_comments（医生、诊所的评价），订单记下 commented。
	 * 收支明细由订单算出：付过款的一条支出，已退款的再一条退款；余额在用户记录的 balance。
	 * 红包在种子 orders_redPackets {id, userId, phone, amount（元）, createTime, dueDate}，只给没过期的。
	 * 消息（旧接口 219、220、221、237）由社区部分的表算出；升级记录 personal_levelUps 在查看时按经验补上。
	 */
	private static void registerOrders(Backend b) {
		b.onNew("treatOperate_findOrders", r -> {
			int status = r.params.getIntValue("orderStatus"), type = r.params.getIntValue("orderType");
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject o : myOrders(r)) {
				if ((status == -1 || status == tab(o.getIntValue("orderStatus"))) && (type == 0 || type == o.getIntValue("orderType"))) {
					list.add(pick(o, ORDER_ITEM));
				}
			}
			return list.isEmpty() ? null : page(r, list);
		});
		b.onNew("treatOperate_findOrderById", r -> {
			JSONObject o = myOrder(r, r.params.getString("orderid"));
			return pick(o, ORDER_ITEM).fluentPutAll(pick(o, ORDER_DETAIL));
		});
		b.onNew("treatOperate_cancelOrder", r -> {
			JSONObject o = myOrder(r, r.params.getString("orderid"));
			int status = o.getIntValue("orderStatus");
			if (tab(status) != 1 && status != 3) throw new ApiError(3008, "订单已不能取消");
			o.put("orderStatus", status == 3 ? 8 : 7);
			return null;
		});
		b.onNew("treatOperate_deleteOrder", r -> {
			JSONObject o = myOrder(r, r.params.getString("orderid"));
			int status = o.getIntValue("orderStatus");
			if (status != 4 && status != 5 && status != 6 && status != 7) throw new ApiError(3009, "订单还没有结束，不能删除");
			r.store.list("orders").remove(o);
			return null;
		});
		b.onNew("treatOperate_addDoctorAndClinicComment", PersonalApi::comment);
		b.onNew("userAccount_userAccount", r -> {
			int total = 0, month = 0;
			for (JSONObject t : transactions(r)) {
				if (t.getIntValue("flag") > 0) continue;
				total += t.getIntValue("amount");
				if (YearMonth.from(Instant.ofEpochMilli(t.getLongValue("createTime")).atZone(ZoneId.systemDefault())).equals(YearMonth.now())) {
					month += t.getIntValue("amount");
				}
			}
			return new JSONObject(true).fluentPut("balance", r.user().getIntValue("balance")).fluentPut("totalMoney", total)
					.fluentPut("monthMoney", month);
		});
		b.onNew("userAccount_findUserTransactions", r -> page(r, transactions(r)));
		b.onOld("2039", r -> {
			String userid = r.user().getString("userid");
			JSONArray list = new JSONArray();
			for (JSONObject p : r.store.list("orders_redPackets").toJavaList(JSONObject.class)) {
				if (userid.equals(p.getString("userId")) && p.getLongValue("dueDate") > System.currentTimeMillis()) list.add(p);
			}
			return list;
		});
		// 收藏里搜索：与收藏夹（603，社区部分）同样的列表，只留标题或简介含 keyword 的
		b.onOld("217", CommunityApi::collects);
		// 取消收藏：resources [{id, type 1 资讯 | 2 主贴}]
		b.onOld("607", r -> {
			String userid = r.user().getString("userid");
			JSONArray resources = r.params.getJSONArray("resources");
			if (resources == null || resources.isEmpty()) throw new ApiError(1001, "没有要取消的收藏");
			for (JSONObject res : resources.toJavaList(JSONObject.class)) {
				boolean news = res.getIntValue("type") == 1;
				r.store.list(news ? "newsFavorites" : "community_favorites").removeIf(f -> userid.equals(((JSONObject) f).getString("userid"))
						&& res.getString("id").equals(((JSONObject) f).getString(news ? "newsid" : "mainPostId")));
			}
			return null;
		});
		b.onOld("219", PersonalApi::replies);
		b.onOld("220", PersonalApi::dynamic);
		b.onOld("221", PersonalApi::levelUps);
		b.onOld("237", PersonalApi::reports);
	}

	/** 订单状态所在的页签：1 未付款（未付款、付款中、付款失败），2 待完成（已付款），3 已完成，4 已退款（含退款中）；已回收的只在全部里 */
	private static int tab(int status) {
		return status == 1 || status == 2 || status == 5 ? 1 : status == 3 ? 2 : status == 6 ? 3 : status == 4 || status == 8 ? 4 : 0;
	}

	/** 当前用户的订单，新下的在前 */
	private static List<JSONObject> myOrders(Request r) throws ApiError {
		String userid = r.user().getString("userid");
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject o : r.store.list("orders").toJavaList(JSONObject.class)) {
			if (userid.equals(o.getString("userid"))) list.add(o);
		}
		list.sort(Comparator.comparingLong(o -> -o.getLongValue("createtime")));
		return list;
	}

	private static JSONObject myOrder(Request r, String orderid) throws ApiError {
		JSONObject o = r.store.find("orders", "id", orderid);
		if (o == null || !r.user().getString("userid").equals(o.getString("userid"))) throw new ApiError(3001, "订单不存在");
		return o;
	}

	/** 评价订单的医生和诊所（线上咨询没有诊所，体检没有医生）：两个星级、两段评论都要有 */
	private static Object comment(Request r) throws ApiError {
		JSONObject o = myOrder(r, r.params.getString("treatmentPlanRecordId"));
		if (o.getIntValue("orderStatus") != 6) throw new ApiError(3010, "只能评价已完成的订单");
		if (o.getBooleanValue("commented")) throw new ApiError(3011, "这个订单已经评价过了");
		for (String who : new String[] { "doctor", "clinic" }) {
			String content = r.params.getString(who + "Content");
			if (r.params.getFloatValue(who + "Score") <= 0 || content == null || content.trim().isEmpty()) {
				throw new ApiError(1001, "请填写完整的评价");
			}
		}
		for (String who : new String[] { "doctor", "clinic" }) {
			Object target = o.get(who + "Id");
			if (target == null || "0".equals(target.toString())) continue;
			r.store.list("diagnose_comments").add(new JSONObject(true).fluentPut(who + "Id", target).fluentPut("nickName", r.user().get("nickName"))
					.fluentPut("content", r.params.getString(who + "Content").trim()).fluentPut("sumScore", r.params.getFloatValue(who + "Score"))
					.fluentPut("createtime", System.currentTimeMillis()));
		}
		o.put("commented", true);
		return null;
	}

	/** 收支明细（AccountListItem），新的在前：transactionType 0 体检、1 线下门诊、2 退款、3 线上咨询，支出 flag -1 */
	private static List<JSONObject> transactions(Request r) throws ApiError {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject o : myOrders(r)) {
			int status = o.getIntValue("orderStatus"), type = o.getIntValue("orderType");
			if (status == 4) list.add(transaction(o, 2, 1));
			if (status == 3 || status == 4 || status == 6 || status == 8) list.add(transaction(o, type == 1 ? 1 : type == 2 ? 3 : 0, -1));
		}
		return list;
	}

	private static JSONObject transaction(JSONObject order, int type, int flag) {
		return new JSONObject(true).fluentPut("id", order.get("id")).fluentPut("createTime", order.get("createtime"))
				.fluentPut("description", type == 2 ? "退款" : "订单支付").fluentPut("transactionType", type)
				.fluentPut("amount", order.get("amount")).fluentPut("flag", flag);
	}

	/** 219 回复我的：别人赞了我的回复（1）、主贴（2），回复了我的主贴（3）、回复（4），新的在前（MsgReplay） */
	private static Object replies(Request r) throws ApiError {
		String me = r.user().getString("userid");
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject like : r.store.list("community_likes").toJavaList(JSONObject.class)) {
			boolean post = like.containsKey("postId");
			JSONObject target = post ? r.store.find("community_posts", "id", like.get("postId")) : r.store.find("community_mainPosts", "id", like.get("mainPostId"));
			if (target != null && me.equals(target.getString("userid")) && !me.equals(like.getString("userid"))) {
				list.add(message(r, post ? 1 : 2, target, null, like));
			}
		}
		for (JSONObject reply : r.store.list("community_posts").toJavaList(JSONObject.class)) {
			boolean main = reply.getIntValue("parentId") == -1;
			JSONObject target = main ? r.store.find("community_mainPosts", "id", reply.get("mainPostId")) : r.store.find("community_posts", "id", reply.get("parentId"));
			if (target != null && me.equals(target.getString("userid")) && !me.equals(reply.getString("userid"))) {
				list.add(message(r, main ? 3 : 4, target, reply.getString("content"), reply));
			}
		}
		list.removeIf(m -> m == null);
		list.sort(Comparator.comparingLong(m -> -m.getLongValue("time")));
		return page(r, list);
	}

	/** 一条回复我的：target 是被赞、被回复的主贴或回复，from 是那个赞或回复；主贴已删时为 null */
	private static JSONObject message(Request r, int type, JSONObject target, String content, JSONObject from) {
		boolean main = !target.containsKey("mainPostId");
		JSONObject post = main ? target : r.store.find("community_mainPosts", "id", target.get("mainPostId"));
		if (post == null) return null;
		JSONObject v = new JSONObject(true);
		v.put("mainpostId", post.get("id"));
		v.put("type", type);
		v.put("content", content);
		String title = post.getString("title");
		v.put("description", main && title != null && !title.isEmpty() ? title : target.getString("content"));
		v.put("source", r.store.find("communities", "id", post.get("communityId")).getString("name"));
		v.put("time", from.getLongValue(from.containsKey("time") ? "time" : "createtime"));
		v.put("sourceUser", pick(person(r, from.getString("userid")), "userid", "nickName", "snapshot"));
		return v;
	}

	/** 注册的用户或社区种子里的用户 */
	private static JSONObject person(Request r, String userid) {
		JSONObject u = r.store.find("users", "userid", userid);
		return u != null ? u : r.store.find("community_users", "userid", userid);
	}

	/** 220 动态：我关注的人发的主贴，新的在前（MsgReplay：owner 的 id 键是 userId） */
	private static Object dynamic(Request r) throws ApiError {
		JSONObject me = r.user();
		Set<String> followed = new HashSet<String>();
		for (JSONObject f : r.store.list("community_follows").toJavaList(JSONObject.class)) {
			if (me.getString("userid").equals(f.getString("userid"))) followed.add(f.getString("targetUserid"));
		}
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject p : r.store.list("community_mainPosts").toJavaList(JSONObject.class)) {
			if (!followed.contains(p.getString("userid"))) continue;
			JSONObject owner = person(r, p.getString("userid"));
			JSONObject v = pick(p, "id", "title", "images");
			v.put("owner", new JSONObject(true).fluentPut("userId", owner.get("userid")).fluentPut("nickName", owner.get("nickName"))
					.fluentPut("snapshot", owner.get("snapshot")));
			String content = p.getString("content") == null ? "" : p.getString("content");
			v.put("briefContent", content.length() > 50 ? content.substring(0, 50) : content);
			v.put("time", p.get("createtime"));
			int likes = 0, replies = 0;
			boolean liked = false;
			for (JSONObject like : r.store.list("community_likes").toJavaList(JSONObject.class)) {
				if (p.getString("id").equals(like.getString("mainPostId"))) {
					likes++;
					liked |= me.getString("userid").equals(like.getString("userid"));
				}
			}
			for (JSONObject post : r.store.list("community_posts").toJavaList(JSONObject.class)) {
				if (p.getString("id").equals(post.getString("mainPostId"))) replies++;
			}
			v.put("replyCount", String.valueOf(replies));
			v.put("likeCount", String.valueOf(likes));
			v.put("liked", liked);
			list.add(v);
		}
		list.sort(Comparator.comparingLong(v -> -v.getLongValue("time")));
		return page(r, list);
	}

	/** 221 等级卫士：升级记录（type 8），新的在前；经验已够而没有记录的等级在这里补记 */
	private static Object levelUps(Request r) throws ApiError {
		JSONObject user = r.user();
		List<JSONObject> mine = new ArrayList<JSONObject>();
		int reached = 1;
		for (JSONObject up : r.store.list("personal_levelUps").toJavaList(JSONObject.class)) {
			if (!user.getString("userid").equals(up.getString("userid"))) continue;
			mine.add(up);
			reached = Math.max(reached, up.getIntValue("levelTo"));
		}
		for (int level = reached + 1; level <= user.getIntValue("exp") / LEVEL_EXP + 1; level++) {
			JSONObject up = new JSONObject(true).fluentPut("userid", user.get("userid")).fluentPut("type", 8).fluentPut("levelTo", level)
					.fluentPut("exp", user.getIntValue("exp")).fluentPut("time", System.currentTimeMillis());
			r.store.list("personal_levelUps").add(up);
			mine.add(up);
		}
		mine.sort(Comparator.comparingLong((JSONObject up) -> -up.getLongValue("time")).thenComparingInt(up -> -up.getIntValue("levelTo")));
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject up : mine) out.add(pick(up, "type", "levelTo", "exp", "time"));
		return page(r, out);
	}

	/** 237 小伊秘书：给管理员的举报，新的在前：所管社区里的帖子（type 1），和用户（type 2，给每个管理员） */
	private static Object reports(Request r) throws ApiError {
		String me = r.user().getString("userid");
		boolean admin = false;
		for (JSONObject c : r.store.list("communities").toJavaList(JSONObject.class)) {
			admin |= c.getJSONArray("admins").contains(me);
		}
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject report : r.store.list("community_reports").toJavaList(JSONObject.class)) {
			JSONObject v = new JSONObject(true);
			v.put("time", report.get("createtime"));
			v.put("detailType", report.get("reportDetailType"));
			v.put("description", report.get("description"));
			v.put("sourceUserName", person(r, report.getString("userid")).get("nickName"));
			if (report.containsKey("mainPostId")) {
				JSONObject p = r.store.find("community_mainPosts", "id", report.get("mainPostId"));
				JSONObject c = p == null ? null : r.store.find("communities", "id", p.get("communityId"));
				if (c == null || !c.getJSONArray("admins").contains(me)) continue;
				v.put("type", 1);
				v.put("mainpostId", p.get("id"));
				v.put("communityName", c.get("name"));
				v.put("mainpostTitle", p.get("title"));
			} else {
				JSONObject target = person(r, report.getString("targetUserid"));
				if (!admin || target == null) continue;
				v.put("type", 2);
				v.put("targetUserId", target.get("userid"));
				v.put("targetUserName", target.get("nickName"));
			}
			list.add(v);
		}
		list.sort(Comparator.comparingLong(v -> -v.getLongValue("time")));
		return page(r, list);
	}

	private static JSONObject pick(JSONObject from, String... fields) {
		JSONObject v = new JSONObject(true);
		for (String f : fields) v.put(f, from.get(f));
		return v;
	}

	/** firstResult 起的 maxResults 条（数字或字符串；没有 maxResults 时到末尾） */
	private static JSONArray page(Request r, List<JSONObject> rows) {
		int from = Math.min(r.params.getIntValue("firstResult"), rows.size());
		int max = r.params.containsKey("maxResults") ? r.params.getIntValue("maxResults") : rows.size();
		return new JSONArray(new ArrayList<Object>(rows.subList(from, Math.min(rows.size(), from + max))));
	}
}
