/*
 * Newer entry point that sends encrypted JSON requests to a fixed adapter endpoint. A
 * RequestMethod constant supplies two strings, a method group and a request type. post copies
 * those, the user's token and the caller's params into a reused HttpRequest. The request is then
 * serialised with fastjson, encrypted via ToolsAesCrypt, and put as the "body" field of a reused
 * RequestParams. The shared AsyncHttpClient retries twice with a 3000 ms timeout, and RequestCode
 * holds only fixed page URLs.
 */
package com.solnofen.util;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solnofen.MyApplication;
import com.solnofen.entity.HttpRequest;

import java.util.Map;

public class HttpInterface {
    /**
     * post passes its own string literal to the cipher rather than reading this field, so changing
     * KEY alone does not change what post uses.
     */
    public final static String KEY = "AES_KEY_PLACEHOLDER";
    /**
     * A single HttpRequest is created on the first post and then reused by every later call.
     */
    private static HttpRequest httpRequest;
    private static final AsyncHttpClient httpClient;
    /**
     * The parameter object is also reused: each post puts "body" into the same instance, replacing
     * the previous value.
     */
    private static RequestParams param;

    /**
     * Fixed page URLs; unlike Http.RequestCode, these are not method codes passed to post.
     */
    public static class RequestCode {
        public final static String XIEYI_SERVICE = "http://www.backend.example/wechat/pages/tips/index.html";
        public final static String XIEYI_TUIKUAN = "http://www.backend.example/wechat/pages/tips/terms.html";
        public final static String XIEYI_USER = "http://www.backend.example/wechat/pages/tips/policy.html";
        public final static String SHARE_HOSPITAL = "http://www.share.example/wechat/build/pages/download/clinic.html";
    }

    /**
     * Each constant pairs a method group (first argument) with a request type (second), and post
     * sends the two as separate fields. Constant names are the two joined by an underscore; for
     * example, userInfo_updateNickname stands for group "userInfo" and type "updateNickname".
     */
    public enum RequestMethod{
        //登录接口
        login_login("login","login"),
        login_loginWithPush("login","loginWithPush"),
        //注册接口
        userRegister_register("userRegister","register"),
        //退出登录
        userLogout_logout("userLogout","logout"),
        //应用启动（返回基础配置信息）
        appStart_userAppStart("appStart","userAppStart"),
        //文件上传相关
        commonQuery_uploadToken("commonQuery","uploadToken"), //获取七牛上传文件的token
        //用户信息相关操作
        userInfo_bindPush("userInfo","bindPush"), //绑定个推cid
        userInfo_userStates("userInfo","userStates"), //获取用户的状态(是否有未读消息,是否有未还款红包)
        userInfo_userInfo("userInfo","userInfo"), //获取用户信息
        userInfo_updateSnapshot("userInfo","updateSnapshot"), //更新头像snapShot
        userInfo_updateNickname("userInfo","updateNickname"), //更新昵称
        userInfo_updateBirth("userInfo","updateBirth"), //更新生日
        userInfo_updateSignature("userInfo","updateSignature"), //更新个性签名
        userInfo_updateState("userInfo","updateState"), //更新备注
        userInfo_updateLocation("userInfo","updateLocation"), //经纬度定位

        userInfoQuery_findUserMainPage("userInfoQuery","findUserMainPage"), //获取用户信息

        treatOperate_userOrderIndex("treatOperate","userOrderIndex"), //获取用户资料信息

        userRelation_findUserFollowers("userRelation","findUserFollowers"), //获取用户的关注列表
        userRelation_findUserFans("userRelation","findUserFans"), //获取用户的粉丝列表
        userRelation_findUserFollowDoctors("userRelation","findUserFollowDoctors"), //获取用户收藏医生
        userRelation_followUser("userRelation","followUser"), //关注用户
        userRelation_unFollowUser("userRelation","unFollowUser"), //取消关注用户

        userInfo_reportUser("userInfo","reportUser"), //用户信息的举报/投诉
        userInfo_levelInfo("userInfo","levelInfo"), //用户惜心等级关联信息

        newsQuery_recommendPage("newsQuery","recommendPage"), //获取惜心头条推荐
        newsQuery_categoryNews("newsQuery","categoryNews"), //获取分类新闻资讯
        newsOperate_likeNews("newsOperate","likeNews"), //赞新闻
        newsOperate_unLikeNews("newsOperate","unLikeNews"), //取消赞
        newsOperate_favoriteNews("newsOperate","favoriteNews"), //添加收藏
        newsOperate_unFavoriteNews("newsOperate","unFavoriteNews"), //取消收藏
        newsOperate_addNewsComment("newsOperate","addNewsComment"), //新闻的评论
        newsQuery_findNewsComments("newsQuery","findNewsComments"), //获取新闻评论列表
        newsQuery_allTags("newsQuery","allTags"), //获取全部新闻订阅标签
        newsOperate_resetSubscribeTags("newsOperate","resetSubscribeTags"), //重设新闻订阅标签
        newsQuery_findLikedNews("newsQuery","findLikedNews"), //获取赞过的咨询列表(包括评论)
        newsQuery_newsInfo("newsQuery","newsInfo"), //获取新闻资讯内容
        newsQuery_tagNewsPage("newsQuery","tagNewsPage"), //根据订阅标签获取推荐新闻
        newsQuery_findNewsByTagId("newsQuery","findNewsByTagId"), //根据分类标签获取新闻列表

        communityQuery_communityClasses("communityQuery","communityClasses"), //获取社区分类
        communityQuery_findCommunityByClassId("communityQuery","findCommunityByClassId"), //获取分类社区内容
        communityOperate_subscribeCommunity("communityOperate","subscribeCommunity"), //订阅社区
        communityOperate_unSubscribeCommunity("communityOperate","unSubscribeCommunity"), //取消订阅社区
        communityQuery_findUserCommunity("communityQuery","findUserCommunity"), //获取订阅社区
        communityQuery_communityHeadPictures("communityQuery","communityHeadPictures"), //获取热门社区
        communityQuery_findMainPosts("communityQuery","findMainPosts"), //获取社区下面的主贴子
        communityQuery_topMainPost("communityQuery","topMainPost"), //获取被顶贴子
        communityQuery_findUserConcernedMainPosts("communityQuery","findUserConcernedMainPosts"), //获取用户关注的主贴子
        communityOperate_likeMainPost("communityOperate","likeMainPost"), //给主帖点赞
        communityOperate_unLikeMainPost("communityOperate","unLikeMainPost"), //给主帖取消点赞
        communityOperate_likePost("communityOperate","likePost"), //顶贴子
        communityOperate_unLikePost("communityOperate","unLikePost"), //取消顶
        communityOperate_signIn("communityOperate","signIn"), //签到
        communityQuery_communityIndex("communityQuery","communityIndex"), //只能签到、跳蚤市场，顶帖子入口
        communityQuery_communityDetail("communityQuery","communityDetail"), //获取社区详情
        communityOperate_addMainPost("communityOperate","addMainPost"), //发表主贴
        communityOperate_addPost("communityOperate","addPost"), //给贴子添加评论
        communityQuery_findMainPostById("communityQuery","findMainPostById"), //获取主贴详情
        communityQuery_findPosts("communityQuery","findPosts"), //获取主贴下的评论列表
        communityOperate_deleteMainPost("communityOperate","deleteMainPost"), //删除主贴
        communityOperate_deletePost("communityOperate","deletePost"), //删除贴子
        communityOperate_updateTopPost("communityOperate","updateTopPost"), //更新顶贴
        communityOperate_reportPost("communityOperate","reportPost"), //举报/投诉
        communityOperate_favoriteMainPost("communityOperate","favoriteMainPost"), //收藏主贴
        communityOperate_unFavoriteMainPost("communityOperate","unFavoriteMainPost"), //取消收藏

        commonQuery_findClinicLocation("commonQuery","findClinicLocation"), //获取诊所地理位置
        commonQuery_findClinicDepts("commonQuery","findClinicDepts"), //获取诊所科目
        commonQuery_findDoctorTitle("commonQuery","findDoctorTitle"),
        treatQuery_findDoctorAndClinics("treatQuery","findDoctorAndClinics"), //获取所有诊所和医生
        treatQuery_findClinics("treatQuery","findClinics"), //获取诊所列表
        treatQuery_findClinicTreatmentTime("treatQuery","findClinicTreatmentTime"), //获取诊所的就诊时间
        treatQuery_findDoctorTreatmentPlans("treatQuery","findDoctorTreatmentPlans"), //获取医生【本科目下】
        treatQuery_findClinicTreatmentPlans("treatQuery","findClinicTreatmentPlans"), //获取诊所下面的医生

        treatOperate_addReserveProfile("treatOperate","addReserveProfile"), //添加主人预约信息
        treatOperate_modifyReserveProfile("treatOperate","modifyReserveProfile"), //修改主人预约信息
        treatOperate_deleteReserveProfile("treatOperate","deleteReserveProfile"), //删除主人预约信息
        treatOperate_findReserveProfiles("treatOperate","findReserveProfiles"), //获取主人预约信息列表
        treatOperate_orderTreatmentPlan("treatOperate","orderTreatmentPlan"), //订单确认
        treatOperate_payOrder("treatOperate","payOrder"), //继续支付

        treatQuery_doctorInfo("treatQuery","doctorInfo"), //获取医生资料
        treatQuery_clinicInfo("treatQuery","clinicInfo"), //获取诊所资料
        treatQuery_findDoctorComment("treatQuery","findDoctorComment"), //获取医生的评论内容
        treatQuery_findClinicComment("treatQuery","findClinicComment"), //获取诊所的评价内容

        treatOperate_findOrders("treatOperate","findOrders"), //获取订单列表
        treatOperate_findOrderById("treatOperate","findOrderById"), //获取指定订单的信息
        treatOperate_deleteOrder("treatOperate","deleteOrder"), //删除订单
        treatOperate_cancelOrder("treatOperate","cancelOrder"), //取消订单
        pay_payOrder("pay","payOrder"), //支付订单
        pay_clientCallback("pay","clientCallback"), //订单支付回调

        treatOperate_addDoctorAndClinicComment("treatOperate","addDoctorAndClinicComment"), //评论诊所和医生

        userAccount_findUserTransactions("userAccount","findUserTransactions"), //获取钱包流水记录
        userAccount_userAccount("userAccount","userAccount"), //获取用户账户余额

        // 名医骑网送
        treatQuery_findFamousDoctor("treatQuery", "findFamousDoctor"),


        userRelation_followDoctor("userRelation","followDoctor"), //关注医生
        userRelation_unFollowDoctor("userRelation","unFollowDoctor"), //取消关注医生


        meishayong_kande("meishayong","kande");

        /**
         * method holds the group from the first constructor argument; requestType holds the
         * operation name from the second.
         */
        private String method;
        private String requestType;

        RequestMethod(String method, String requestType) {
            this.method = method;
            this.requestType = requestType;
        }

        /**
         * These accessors are private, but post can still call them because the enum is nested in
         * HttpInterface.
         */
        private String getMethod() {
            return method;
        }

        private String getRequestType() {
            return requestType;
        }

        @Override
        public String toString() {
            // Rebuilds the constant's name, so userInfo_updateNickname prints as
            // "userInfo_updateNickname"; in this class it is used only in log output.
            return method + "_" + requestType;
        }
    }

    static {
        httpClient = new AsyncHttpClient();
        // Two retries with a 3000 ms timeout, shared by get and post here and separate from the
        // client in Http.
        httpClient.setMaxRetriesAndTimeout(2,3000);
    }

    /**
     * Passes the URL and parameters through unchanged, with no encryption or token.
     */
    public static void get(String url, RequestParams params, AsyncHttpResponseHandler response) {
        httpClient.get(url, params, response);
    }

    /**
     * The token is read from the application's mUser on every call, so mUser must be set before
     * the first call. The context's application must be a MyApplication, and only the first call's
     * context goes into the shared HttpRequest.
     */
    public static void post(Context context, RequestMethod method,
                            Map<String, Object> params, AsyncHttpResponseHandler responseHandler) {
        MyApplication app = (MyApplication) context.getApplicationContext();
        if (httpRequest == null) {
            httpRequest = new HttpRequest(context);
        }
        // All four fields are overwritten on every call, so each request carries this call's
        // token, method pair and params.
        httpRequest.token = app.mUser.token;
        httpRequest.method = method.getMethod();
        httpRequest.requestType = method.getRequestType();
        httpRequest.params = params;
        String jsonString = JSON.toJSONString(httpRequest);
        // Created once; since the same object is reused, the body put below replaces the one from
        // the previous call.
        if (param == null) {
            param = new RequestParams();
        }
        try {
            // The log lines show only the method pair and the endpoint.
            Util.e("***********************post*************************");
            // the request body carries the user token, so it is not logged
            Util.e(method.toString() + "\uff1ahttp://www.backend.example/adapter/api/requestEncrypt");
            // If encryption throws, the exception is only logged and the post still goes out.
            // Because param is reused, it then carries whatever body an earlier call left in it,
            // or none on the first call.
            param.put("body", ToolsAesCrypt.Encrypt(jsonString, "AES_KEY_PLACEHOLDER"));
        } catch (Exception e) {
            Util.printStackTrace(e);
        }
        // Asynchronous: the call returns at once, and responseHandler receives the reply later.
        httpClient.post("http://www.backend.example/adapter/api/requestEncrypt",
                param, responseHandler);
        Util.e("*********************end***************************");
    }

}
