package com.solnofen.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

/**
 * 线下门诊、预约和支付的接口。种子 seed/diagnose.json：
 * <ul>
 * <li>diagnose_clinics：诊所，locationId 为 cities 里的城市 id；</li>
 * <li>diagnose_doctors：医生，departmentId、titleId 为 departments、titles 里的 id；</li>
 * <li>diagnose_plans：出诊安排 {id, doctorId, clinicId, day（距今天的天数，日期在请求时算）, price（分）, packageInfo,
 * slots: [{id, starttime "09:00", state（缺省 1 可约）}]}；</li>
 * <li>diagnose_comments：对医生（doctorId）或诊所（clinicId）的评价 {nickName, content, sumScore 0~5, day 或 createtime}；</li>
 * <li>diagnose_cityCoordinates：城市 id → [纬度, 经度]，旧接口 1267 由坐标找最近的城市。</li>
 * </ul>
 * 应用建的：diagnose_profiles（就诊人 {id, userid, userName, phone, idNumber}）和 orders（订单，见 order）。
 * 一个时段有未退款、未回收（orderStatus 不是 4、7）的订单时就不能再约。
 */
public class DiagnoseApi implements Api {

	@Override
	public void register(Backend b) {
		b.onOld("1267", DiagnoseApi::city);
		b.onOld("2034", DiagnoseApi::doctors);
		b.onNew("treatQuery_findDoctorAndClinics", DiagnoseApi::doctors);
		// 旧接口 2027 的排序：1 推荐 2 距离 3 热门；新接口 selectType：3 推荐 2 附近 4 热门 1 评分
		b.onOld("2027", r -> clinics(r, id(r, "city"), id(r, "deptId"), r.params.getIntValue("queryType") == 3 ? 4 : 3));
		b.onNew("treatQuery_findClinics", r -> clinics(r, id(r, "locationId"), id(r, "departmentId"), r.params.getIntValue("selectType")));
		b.onNew("treatQuery_findClinicTreatmentTime", DiagnoseApi::treatmentTime);
		b.onNew("treatQuery_findClinicTreatmentPlans", DiagnoseApi::clinicPlans);
		b.onNew("treatQuery_findDoctorTreatmentPlans", DiagnoseApi::doctorPlans);
		b.onNew("treatQuery_clinicInfo", DiagnoseApi::clinicInfo);
		b.onNew("treatQuery_findDoctorComment", r -> comments(r, "doctorId"));
		b.onNew("treatQuery_findClinicComment", r -> comments(r, "clinicId"));
		b.onNew("treatOperate_findReserveProfiles", DiagnoseApi::profiles);
		b.onNew("treatOperate_addReserveProfile", r -> saveProfile(r, new JSONObject(true)));
		b.onNew("treatOperate_modifyReserveProfile", r -> saveProfile(r, profile(r)));
		b.onNew("treatOperate_deleteReserveProfile", r -> {
			r.store.list("diagnose_profiles").remove(profile(r));
			return null;
		});
		b.onNew("treatOperate_orderTreatmentPlan", DiagnoseApi::order);
		// 继续支付已下的订单：只核对它还能付款
		b.onNew("treatOperate_payOrder", r -> {
			payable(order(r, r.params.getString("orderid")));
			return null;
		});
		b.onNew("pay_payOrder", DiagnoseApi::payOrder);
		b.onNew("pay_clientCallback", DiagnoseApi::payCallback);
	}

	/** 筛选 id，没传时为 -1（不限） */
	private static int id(Request r, String key) {
		return r.params.containsKey(key) ? r.params.getIntValue(key) : -1;
	}

	private static boolean matches(int filter, int value) {
		return filter == -1 || filter == value;
	}

	/** 分页：firstResult 起 maxResults 条；什么也没查到时为 null（应用据此显示“没有数据”），翻过末页时为空数组 */
	private static JSONArray page(Request r, List<?> all) {
		if (all.isEmpty()) return null;
		int from = Math.min(r.params.getIntValue("firstResult"), all.size());
		int max = r.params.containsKey("maxResults") ? r.params.getIntValue("maxResults") : all.size();
		return new JSONArray(new ArrayList<Object>(all.subList(from, Math.min(all.size(), from + max))));
	}

	/** from 的这几个键组成的新对象 */
	private static JSONObject copy(JSONObject from, String... keys) {
		JSONObject to = new JSONObject(true);
		for (String key : keys) {
			to.put(key, from.get(key));
		}
		return to;
	}

	private static List<JSONObject> rows(Request r, String table) {
		return r.store.list(table).toJavaList(JSONObject.class);
	}

	/** 参考数据树（cities、departments、titles）里 id 对应的名字 */
	private static String name(JSONArray tree, int id) {
		for (int i = 0; tree != null && i < tree.size(); i++) {
			JSONObject node = tree.getJSONObject(i);
			String found = node.getJSONObject("data").getIntValue("id") == id ? node.getJSONObject("data").getString("name")
					: name(node.getJSONArray("children"), id);
			if (found != null) return found;
		}
		return null;
	}

	/** 1267：坐标 → 种子城市里最近的一个 {id, name} */
	private static Object city(Request r) throws ApiError {
		Double lat = r.params.getDouble("latitude"), lng = r.params.getDouble("longitude");
		if (lat == null || lng == null) throw new ApiError(1001, "没有坐标");
		JSONObject coordinates = r.store.data.getJSONObject("diagnose_cityCoordinates");
		JSONObject city = null;
		double best = Double.MAX_VALUE;
		for (String key : coordinates.keySet()) {
			JSONArray at = coordinates.getJSONArray(key);
			double dx = (lng - at.getDoubleValue(1)) * Math.cos(Math.toRadians(lat)), dy = lat - at.getDoubleValue(0);
			if (dx * dx + dy * dy < best) {
				best = dx * dx + dy * dy;
				city = new JSONObject(true).fluentPut("id", Integer.parseInt(key)).fluentPut("name", name(r.store.list("cities"), Integer.parseInt(key)));
			}
		}
		return city;
	}

	private static JSONObject doctor(Request r, String doctorId) {
		return r.store.find("diagnose_doctors", "doctorId", doctorId);
	}

	private static JSONObject clinic(Request r, int clinicId) {
		return r.store.find("diagnose_clinics", "id", clinicId);
	}

	/** 出诊安排，按日期排 */
	private static List<JSONObject> plans(Request r) {
		List<JSONObject> plans = rows(r, "diagnose_plans");
		plans.sort(Comparator.comparingInt(p -> p.getIntValue("day")));
		return plans;
	}

	private static LocalDate date(JSONObject plan) {
		return LocalDate.now().plusDays(plan.getIntValue("day"));
	}

	private static long millis(LocalDate date, LocalTime time) {
		return date.atTime(time).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	/** 医生的列表项：DoctorAndClinic（speciality 为 specialitys）或 Doctor（specialityName） */
	private static JSONObject doctorItem(Request r, JSONObject d, String speciality) {
		return copy(d, "doctorId", "name", "snapshot", "hospital").fluentPut(speciality, d.getString("specialitys"))
				.fluentPut("departmentName", name(r.store.list("departments"), d.getIntValue("departmentId")))
				.fluentPut("titleName", name(r.store.list("titles"), d.getIntValue("titleId")));
	}

	/** 医生（2034 与 findDoctorAndClinics）：按城市（出诊诊所所在）、职称、科室筛选；clinics 为出诊的诊所 */
	private static Object doctors(Request r) {
		int city = id(r, "locationId");
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject d : rows(r, "diagnose_doctors")) {
			JSONArray clinics = new JSONArray();
			boolean inCity = city == -1;
			for (JSONObject plan : plans(r)) {
				JSONObject clinic = clinic(r, plan.getIntValue("clinicId"));
				if (plan.getString("doctorId").equals(d.getString("doctorId")) && !clinics.contains(copy(clinic, "id", "address"))) {
					clinics.add(copy(clinic, "id", "address"));
					inCity |= clinic.getIntValue("locationId") == city;
				}
			}
			if (inCity && matches(id(r, "titleId"), d.getIntValue("titleId")) && matches(id(r, "departmentId"), d.getIntValue("departmentId"))) {
				list.add(doctorItem(r, d, "specialitys").fluentPut("clinics", clinics));
			}
		}
		return page(r, list);
	}

	/** 诊所的评分：它的评价的平均分（0~5） */
	private static float score(Request r, Object clinicId) {
		return (float) commentRows(r, "clinicId", clinicId).stream().mapToDouble(c -> c.getDoubleValue("sumScore")).average().orElse(0);
	}

	/** 诊所：按城市、科室（有该科室医生出诊）筛选；sort 1 按评分，4 按订单数，其余（推荐、附近：不知道用户位置）按种子顺序 */
	private static Object clinics(Request r, int city, int department, int sort) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject c : rows(r, "diagnose_clinics")) {
			boolean hasDepartment = department == -1 || plans(r).stream().anyMatch(p -> p.getIntValue("clinicId") == c.getIntValue("id")
					&& doctor(r, p.getString("doctorId")).getIntValue("departmentId") == department);
			if (matches(city, c.getIntValue("locationId")) && hasDepartment) {
				list.add(copy(c, "id", "name", "snapshot", "address").fluentPut("sumScore", score(r, c.get("id"))).fluentPut("orders",
						rows(r, "orders").stream().filter(o -> c.getIntValue("id") == o.getIntValue("clinicId")).count()));
			}
		}
		if (sort == 1) list.sort(Comparator.comparingDouble(c -> -c.getFloatValue("sumScore")));
		if (sort == 4) list.sort(Comparator.comparingLong(c -> -c.getLongValue("orders")));
		list.forEach(c -> c.remove("orders"));
		return page(r, list);
	}

	/** 时段的状态：有未退款、未回收的订单时为 2（已约），否则为种子里的（缺省 1 可约） */
	private static int state(Request r, JSONObject slot) {
		for (JSONObject o : rows(r, "orders")) {
			if (slot.getIntValue("id") == o.getIntValue("treatmentPlanDetailId") && o.getIntValue("orderStatus") != 4
					&& o.getIntValue("orderStatus") != 7) {
				return 2;
			}
		}
		return slot.containsKey("state") ? slot.getIntValue("state") : 1;
	}

	private static JSONArray planDetail(Request r, JSONObject plan) {
		JSONArray details = new JSONArray();
		for (JSONObject slot : plan.getJSONArray("slots").toJavaList(JSONObject.class)) {
			details.add(copy(slot, "id", "starttime").fluentPut("state", state(r, slot)));
		}
		return details;
	}

	/** 诊所 clinicId 的出诊安排，按科室、职称筛医生：week 时为今天起 7 天内的（应用的日期条只有这 7 天），否则为 date 那天的 */
	private static List<JSONObject> plansAt(Request r, boolean week) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject plan : plans(r)) {
			JSONObject d = doctor(r, plan.getString("doctorId"));
			if (plan.getIntValue("clinicId") == r.params.getIntValue("clinicId") && matches(id(r, "departmentId"), d.getIntValue("departmentId"))
					&& matches(id(r, "titleId"), d.getIntValue("titleId"))
					&& (week ? plan.getIntValue("day") >= 0 && plan.getIntValue("day") < 7 : date(plan).toString().equals(r.params.getString("date")))) {
				list.add(plan);
			}
		}
		return list;
	}

	/** 有出诊的日期，升序 "yyyy-MM-dd" */
	private static Object treatmentTime(Request r) {
		TreeSet<String> dates = new TreeSet<String>();
		plansAt(r, true).forEach(plan -> dates.add(date(plan).toString()));
		return dates;
	}

	/** 诊所某天（date）出诊的医生和时段：{doctor, plan {price}, planDetail} */
	private static Object clinicPlans(Request r) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject plan : plansAt(r, false)) {
			list.add(new JSONObject(true).fluentPut("doctor", doctorItem(r, doctor(r, plan.getString("doctorId")), "specialityName"))
					.fluentPut("plan", copy(plan, "price")).fluentPut("planDetail", planDetail(r, plan)));
		}
		return page(r, list);
	}

	/** 医生今天起的出诊安排：{plan {price, starttime（那天 0 点的毫秒）, 诊所 name、clinicId、address、经纬度、city, packageInfo}, planDetail} */
	private static Object doctorPlans(Request r) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject plan : plans(r)) {
			if (plan.getString("doctorId").equals(r.params.getString("doctorId")) && plan.getIntValue("day") >= 0) {
				JSONObject clinic = clinic(r, plan.getIntValue("clinicId"));
				JSONObject p = copy(clinic, "name", "address", "latitude", "longitude").fluentPut("clinicId", clinic.get("id"))
						.fluentPut("city", name(r.store.list("cities"), clinic.getIntValue("locationId")))
						.fluentPut("starttime", millis(date(plan), LocalTime.MIDNIGHT));
				p.putAll(copy(plan, "price", "packageInfo"));
				list.add(new JSONObject(true).fluentPut("plan", p).fluentPut("planDetail", planDetail(r, plan)));
			}
		}
		return page(r, list);
	}

	private static Object clinicInfo(Request r) throws ApiError {
		JSONObject c = clinic(r, r.params.getIntValue("clinicId"));
		if (c == null) throw new ApiError(3001, "诊所不存在");
		return copy(c, "name", "address", "tel", "description", "longitude", "latitude", "images")
				.fluentPut("city", name(r.store.list("cities"), c.getIntValue("locationId")));
	}

	/** 对 field（doctorId 或 clinicId）为 value 的评价，新的在前；种子里的 day 换成 createtime */
	private static List<JSONObject> commentRows(Request r, String field, Object value) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject c : rows(r, "diagnose_comments")) {
			if (c.get(field) != null && String.valueOf(value).equals(c.getString(field))) {
				list.add(copy(c, "nickName", "content", "sumScore").fluentPut("createtime", c.containsKey("createtime")
						? c.getLongValue("createtime") : millis(LocalDate.now().plusDays(c.getIntValue("day")), LocalTime.NOON)));
			}
		}
		list.sort(Comparator.comparingLong(c -> -c.getLongValue("createtime")));
		return list;
	}

	/** 评价和小结：{sumSorce（应用读的就是这个拼写）平均分, percent 4 分以上的比例, sumCount, comments} */
	private static Object comments(Request r, String field) {
		List<JSONObject> rows = commentRows(r, field, r.params.get(field));
		JSONArray page = page(r, rows);
		return new JSONObject(true)
				.fluentPut("sumSorce", Math.round(rows.stream().mapToDouble(c -> c.getDoubleValue("sumScore")).average().orElse(0) * 10) / 10.0)
				.fluentPut("percent", rows.isEmpty() ? 0 : Math.round(100.0 * rows.stream().filter(c -> c.getDoubleValue("sumScore") >= 4).count() / rows.size()) / 100.0)
				.fluentPut("sumCount", rows.size()).fluentPut("comments", page == null ? new JSONArray() : page);
	}

	private static Object profiles(Request r) throws ApiError {
		String userid = r.user().getString("userid");
		JSONArray list = new JSONArray();
		for (JSONObject p : rows(r, "diagnose_profiles")) {
			if (userid.equals(p.getString("userid"))) {
				list.add(copy(p, "id", "userName", "phone", "idNumber"));
			}
		}
		return list;
	}

	/** 当前用户的就诊人 profileId */
	private static JSONObject profile(Request r) throws ApiError {
		JSONObject p = r.store.find("diagnose_profiles", "id", r.params.get("profileId"));
		if (p == null || !r.user().getString("userid").equals(p.getString("userid"))) throw new ApiError(3001, "就诊人不存在");
		return p;
	}

	private static Object saveProfile(Request r, JSONObject p) throws ApiError {
		String userid = r.user().getString("userid");
		for (String key : new String[] { "userName", "phone", "idNumber" }) {
			String value = r.params.getString(key);
			if (value == null || value.trim().isEmpty()) throw new ApiError(1001, "请填写完整的就诊人信息");
			p.put(key, value.trim());
		}
		if (!p.containsKey("id")) {
			p.put("id", r.store.nextId("diagnose_profiles", "id"));
			p.put("userid", userid);
			r.store.list("diagnose_profiles").add(p);
		}
		return null;
	}

	/**
	 * 下单：给就诊人约一个可约的时段，value 为 {orderid}。订单（表 orders）：{id（订单号）, userid, treatmentPlanDetailId,
	 * profileId, patinetName（应用读的拼写）, phone, idNumber, clinicId, clinicName, clinicAddress, doctorId, doctorName,
	 * titleName, doctorHospital, orderType 1（线下门诊）, orderStatus, amount（分）, createtime, estimatedTime（就诊时间）}；
	 * orderStatus 1 未付款，2 付款中（已发起支付），3 已付款，5 付款失败。
	 */
	private static Object order(Request r) throws ApiError {
		JSONObject profile = profile(r);
		int slotId = r.params.getIntValue("treatmentPlanDetailId");
		for (JSONObject plan : plans(r)) {
			for (JSONObject slot : plan.getJSONArray("slots").toJavaList(JSONObject.class)) {
				if (slot.getIntValue("id") != slotId) continue;
				if (plan.getIntValue("day") < 0 || state(r, slot) != 1) throw new ApiError(3002, "该时段已不能预约");
				JSONObject d = doctor(r, plan.getString("doctorId")), c = clinic(r, plan.getIntValue("clinicId"));
				JSONObject o = copy(profile, "userid", "phone", "idNumber").fluentPut("id", String.valueOf(r.store.nextId("orders", "id")))
						.fluentPut("treatmentPlanDetailId", slotId).fluentPut("profileId", profile.get("id")).fluentPut("patinetName", profile.get("userName"))
						.fluentPut("clinicId", c.get("id")).fluentPut("clinicName", c.get("name")).fluentPut("clinicAddress", c.get("address"))
						.fluentPut("doctorId", d.get("doctorId")).fluentPut("doctorName", d.get("name")).fluentPut("doctorHospital", d.get("hospital"))
						.fluentPut("titleName", name(r.store.list("titles"), d.getIntValue("titleId"))).fluentPut("orderType", 1).fluentPut("orderStatus", 1)
						.fluentPut("amount", plan.get("price")).fluentPut("createtime", System.currentTimeMillis())
						.fluentPut("estimatedTime", millis(date(plan), LocalTime.parse(slot.getString("starttime"))));
				r.store.list("orders").add(o);
				return new JSONObject().fluentPut("orderid", o.getString("id"));
			}
		}
		throw new ApiError(3001, "时段不存在");
	}

	/** 当前用户的订单 */
	private static JSONObject order(Request r, String orderid) throws ApiError {
		JSONObject o = r.store.find("orders", "id", orderid);
		if (o == null || !r.user().getString("userid").equals(o.getString("userid"))) throw new ApiError(3001, "订单不存在");
		return o;
	}

	/** 还能付款的订单（未付款、付款中、付款失败） */
	private static JSONObject payable(JSONObject o) throws ApiError {
		int status = o.getIntValue("orderStatus");
		if (status != 1 && status != 2 && status != 5) throw new ApiError(3003, "订单已不能支付");
		return o;
	}

	/**
	 * 发起微信支付：核对金额，发一个流水号和预支付单（应用自己签名后交给微信）；订单成为付款中。
	 * 付没付由微信的答复决定，见 payCallback。
	 */
	private static Object payOrder(Request r) throws ApiError {
		JSONObject o = payable(order(r, r.params.getString("orderid")));
		if (o.getIntValue("amount") != r.params.getIntValue("amount")) throw new ApiError(3004, "支付金额与订单不符");
		o.put("transactionId", r.store.randomHex(12));
		o.put("orderStatus", 2);
		JSONObject result = new JSONObject(true).fluentPut("prepayid", "wx" + r.store.randomHex(14)).fluentPut("package", "Sign=WXPay")
				.fluentPut("noncestr", r.store.randomHex(16)).fluentPut("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		return new JSONObject(true).fluentPut("transactionid", o.getString("transactionId")).fluentPut("result", result);
	}

	/** 客户端报来的微信答复（callbackData 为 errCode）：0 已付款，-1 付款失败，其余（-2 用户取消）回到未付款 */
	private static Object payCallback(Request r) throws ApiError {
		JSONObject o = order(r, r.params.getString("orderid"));
		if (o.getIntValue("orderStatus") != 2 || !o.getString("transactionId").equals(r.params.getString("transactionId"))) {
			throw new ApiError(3005, "没有这笔支付");
		}
		String code = r.params.getString("callbackData");
		o.put("orderStatus", "0".equals(code) ? 3 : "-1".equals(code) ? 5 : 1);
		return null;
	}
}
