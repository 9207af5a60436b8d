/*
 * Older entry point for network calls, sharing one AsyncHttpClient that retries up to 3 times with
 * a 5000 ms timeout. get passes a full URL and its parameters straight through. post wraps the
 * caller's method code and parameters, together with the current user's token and user id, into a
 * RequestObj. It serialises that object to JSON with fastjson, encrypts it with ToolsAesCrypt, and
 * sends it as the single "body" form field to a fixed endpoint. RequestCode holds the method codes
 * that callers pass to post, grouped by feature.
 */
package com.solnofen.util;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solnofen.MyApplication;
import com.solnofen.entity.RequestObj;

import java.util.Map;

public class Http {

    /**
     * One RequestObj serves every post call; its fields are overwritten each time before it is
     * serialised.
     */
    private static RequestObj requestObj;
    private static final AsyncHttpClient httpClient;

    static {
        httpClient = new AsyncHttpClient();
        // These retry and timeout settings apply to both get and post, since both go through this
        // one client.
        httpClient.setMaxRetriesAndTimeout(3, 5000);
    }

    /**
     * Parameters go out unencrypted and no token is added, so the caller supplies the complete URL
     * and any credentials.
     */
    public static void get(String url, RequestParams params, AsyncHttpResponseHandler response) {
        httpClient.get(url, params, response);
    }

    /**
     * Numeric strings, grouped by feature, that callers hand to post as its method argument; every
     * value in this class is distinct from the others.
     */
    public static class RequestCode{
        public static final String C_SETTING="111";
    //---测试房------请求码-------------------------------------
        public final static String C_TEST_RECORDS = "1001"; // 提交测试结果
        public final static String C_REFRESH_RECORDS = "1002"; // 刷新策略
        public final static String C_GET_RECORDS = "1003"; // 结果页获取推荐列表数据
        //------帖子----------请求码------------------------------------
        public final static String GET_IMG_TOKEN = "902"; // 生成token
        public final static String C_TZ_EDIT = "811"; // 发表帖子、评论
        public final static String C_GET_TAGS = "211"; // 获取话题标签
        public final static String C_GET_TIE_CONTENT = "212"; // 获取帖子内容
        public final static String F_COMMENT_COMMIT = "812"; // 评论
        public final static String F_COMMENT_GET = "234"; // 获取评论列表
        public final static String F_JIE_COMMENT_COMMIT = "813"; // 评论
        public final static String F_JIE_COMMENT_GET = "235"; // 获取评论列表
        public final static String C_GET_XIXIN_LEVEL = "221"; // 获取惜心等级
        public final static String C_GET_MSG_DYNAMIC = "220"; // 获取消息动态
        public final static String C_GET_MSG_REPLY = "219"; // 获取收到的评论
        public final static String C_GET_MISHU = "237"; // 获取惜心小秘书
    //-----收藏-----请求码-------------------------------------
        public final static String COLLECT_GET = "603"; // 获取收藏夹内容
        public final static String COLLECT_DELETE = "607"; // 删除收藏的文章
        public final static String COLLECT_SEARCH = "217"; // 收藏搜索
    //------分享房--请求码-----------------------------------
        public final static String F_GET_CLASSIFY = "223"; // 获取分类列表
        public final static String F_GET_GN_CLASSIFY = "224"; // 获取功能分类列表
        public final static String F_GET_HOT_TUIJIAN = "225"; // 获取热门推荐
        public final static String F_GET_HOT_SEARCH = "226"; // 获取热门搜索
        public final static String F_GET_FANG = "230"; // 获取分享房内容
        public final static String F_GET_FANGZI = "227"; // 获取房子(热门推荐)内容
        public final static String F_GET_JIE = "228"; // 获取揭(美妆)内容
        public final static String F_GET_ZHENG = "229";
        public final static String F_GET_FANG_LIST = "231"; // 获取房子列表子内容
        public final static String S_SEARCH = "232"; // 搜索

        // 发现-------请求码-------------------------------------------
        public final static String F_UPLOAD = "1201"; // 发信息发照片等
        // ----医院---请求码-------------------------
        public final static String H_GET_LOCATION="1267"; //获取定位信息
        public final static String H_GET_CITY="1251"; //获取省份列表
        public final static String H_GET_SELECT="253"; //搜索筛选列表
        public final static String H_GET_HOSPITAL="1266"; //获取医院列表
        public final static String H_COMMIT_HOSPITAL_COMMENT="1255";//提交医院点评
        public final static String H_COMMIT_SUGGEST="1268"; //提交建议
        public static final String H_GET_CATEGORY = "252"; // 获取医院分类
        public static final String H_GET_HOSPITAL_COMMENT = "256"; // 获取医院点评
        public static final String H_GET_HOSPITAL_SUBJECT = "257"; // 获取医院科室
        public static final String H_GET_HOSPITAL_PHOTO = "264"; // 获取医院照片
        public static final String H_GET_SUBJECT_INTRODUCE = "258"; // 获取科室介绍
        public static final String H_GET_SUBJECT_EVALUATE = "259"; // 获取科室点评
        public static final String H_COLLECT_HOSPITAL = "266"; // 收藏医院
        public static final String H_CANCLE_COLLECT_HOSPITAL = "267"; // 取消收藏医院
        //        ------------咨询相关-----------------------------------
        public static final String A_GET_ZHUANCHANG = "242"; // 获取专长
        public static final String A_ADD_HUANZHE = "246";   //添加患者
        public static final String A_EDIT_HUANZHE = "247";   //编辑患者
        public static final String A_GET_HUANZHE = "245";   //获取用户患者
        public static final String A_GET_YISHENG="239";  //获取医生信息列表
        public static final String A_GET_YUYUE="248";  //获取预约列表
        public static final String A_ADD_YUYUE="249"; //添加预约
        public static final String A_EDIT_YUYUE="250"; //修改预约
        public static final String A_ASK_DOCTOR = "2024"; //极光聊天-问医生
        public final static String A_ASK_YUZHEN = "2001";//极光聊天-预约专场
        public final static String A_END_CHAT="2023";   //结束聊天
        public final static String A_GET_CHATS_HISTORY="2022";  //获取聊天记录
        public final static String A_GET_CHATS="2021"; //获取当前聊天


    //---会员--请求码------------------------------------------------
    public static final String M_GET_MY_RED_PACKET_LIST = "2039"; // 获取我的连续预约红包

    /********************************诊所相关-网络请求************************************************/
    public static final String D_GET_CLINIC = "2027";//获取诊所列表
    public static final String D_GET_DOCTOR = "2034";//获取医生列表
    }

    /**
     * The token and user id are read from the application's mUser on every call, so mUser must be
     * set before the first request. The context's application must be a MyApplication, or the cast
     * fails.
     */
    public static void post(Context context, String method,
                            Map<String, Object> params, AsyncHttpResponseHandler responseHandler) {
        MyApplication app = (MyApplication) context.getApplicationContext();
        // The first call builds the shared RequestObj with this context; later calls keep that
        // first context and only replace token, udid, method and params.
        if (requestObj == null) {
            requestObj = new RequestObj(context, app.mUser.token,
                    app.mUser.userid, method, params);
        } else {
            requestObj.token = app.mUser.token;
            requestObj.udid = app.mUser.userid;
            requestObj.method = method;
            requestObj.params = params;
        }
        // The whole object, token included, is serialised here and then encrypted as one string.
        String jsonString = JSON.toJSONString(requestObj);
        RequestParams param = new RequestParams();
        try {
            // These log lines record only the method code and the endpoint, not the body.
            Util.e("***********************old_post*************************");
            // the request body carries the user token, so it is not logged
            Util.e(method.toString()
                    + "：http://www.backend.example/xiaomianao/requestEncrypt");
            // If encryption throws, the exception is only logged and the request is still sent,
            // with no body field.
            param.put("body", ToolsAesCrypt.Encrypt(jsonString, "AES_KEY_PLACEHOLDER"));
            Util.e("加密后："+method.toString()
                    + "：http://www.backend.example/xiaomianao/requestEncrypt");
        } catch (Exception e) {
            Util.printStackTrace(e);
        }
        // The call returns at once; the server's reply arrives later in responseHandler.
        httpClient.post("http://www.backend.example/xiaomianao/requestEncrypt", param, responseHandler);
        Util.e("**********************old_end**************************");
    }

}
