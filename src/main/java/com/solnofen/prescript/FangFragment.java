/*
 * Shows the details of one entry chosen in the host FangDetailsActivity, with three header tabs:
 * expert review, usage notes and purchase notice. onActivityCreated builds the views and puts the
 * detail texts and tabs into a list header, then calls getFangData, which posts request 230 with
 * the activity's nowId and categoryItemId and fills the header. Only the usage tab unlocks
 * pull-to-refresh and loads comments through getComment, which pages 16 at a time using the shared
 * page counter. The same counter is reset by header pulls, advanced by footer pulls and reset
 * after postComment succeeds. The fang, list and page fields are shared by the tab handlers and
 * all three network callbacks.
 */
package com.solnofen.prescript;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.solnofen.MyApplication;
import com.solnofen.R;
import com.solnofen.entity.Comment;
import com.solnofen.entity.FangJieZheng;
import com.solnofen.entity.User;
import com.solnofen.information.CommentAdapter;
import com.solnofen.login.LoginActivity;
import com.solnofen.util.Http;
import com.solnofen.util.MyHttpResponseHandler;
import com.solnofen.util.Util;
import com.solnofen.view.PullToRefreshView;
import com.solnofen.view.RoundImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 方的详细信息
 */

public class FangFragment extends Fragment {

    /**
     * Host activity, cast from getActivity(). It supplies nowId and categoryItemId for every
     * request and receives the fangCreate flag.
     */
    private FangDetailsActivity activity;

    private TextView mJieShao;                                     // 简介详细信息
    private TextView mShiYong;                                     // 使用心得
    private TextView mGouMai;                                      // 购买注意事项
    private TextView mZhuanJia;                                    // 专家点评
    private TextView mBottomText;                                  // 底部signle的内容填充
    private LinearLayout mUserLayout;                              // 用户推荐父布局
    private RoundImageView mUserIcon;
    private TextView mUserName;
    private LinearLayout mCommentLayout;
    private EditText mComment;

    private CommentAdapter mAdapter;
    private ListView mCommentList;
    /**
     * list accumulates the loaded comment pages and is the adapter's real data. listEmpty is never
     * filled here and is passed to the adapter to blank the list while a non-comment tab is shown.
     */
    private ArrayList<Comment> list;
    private ArrayList<Comment> listEmpty;


    private ProgressBar mLoading;
    /**
     * Zero-based comment page index. getComment sends firstResult = page * 16, so page 2 requests
     * from offset 32.
     */
    private int page = 0;

    private FangJieZheng fang;

    private PullToRefreshView refreshView;

    private ImageLoader imageLoader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_fang_details, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Starts as an empty object so the tab handlers can read it before the details arrive. It
        // is replaced only when request 230 returns a usable entity.
        fang = new FangJieZheng();
        activity = (FangDetailsActivity) getActivity();

        imageLoader = ImageLoader.getInstance();
        // The ImageLoader singleton must be initialised before displayImage runs in getFangData's
        // success callback.
        imageLoader.init(ImageLoaderConfiguration.createDefault(activity));

        // The header holds the detail texts, tabs and author row. Adding it as a list header makes
        // it scroll together with the comments.
        View headview = LayoutInflater.from(getActivity()).inflate(R.layout.fang_headview, null);

        // The spinner is looked up in the activity's layout, not the fragment's, because the id is
        // resolved through activity.findViewById.
        mLoading = (ProgressBar) activity.findViewById(R.id.fang_pro_loading);
        mJieShao = (TextView) headview.findViewById(R.id.fang_xiangqing);
        mBottomText = (TextView) headview.findViewById(R.id.bottom_text);
        mShiYong = (TextView) headview.findViewById(R.id.shiyong_xinde);
        mZhuanJia = (TextView) headview.findViewById(R.id.zhuanjia_dianping);
        mZhuanJia.setSelected(true);
        mGouMai = (TextView) headview.findViewById(R.id.goumai_xuzhi);
        mUserLayout = (LinearLayout) headview.findViewById(R.id.user_layout);
        mUserIcon = (RoundImageView) headview.findViewById(R.id.user_icon);
        mUserName = (TextView) headview.findViewById(R.id.user_name);

        // getView() is non-null here because onCreateView has already returned the inflated
        // layout.
        mComment = (EditText) getView().findViewById(R.id.fang_comment_edit);
        mCommentLayout = (LinearLayout) getView().findViewById(R.id.fang_comment_layout);
        mCommentList = (ListView) getView().findViewById(R.id.fang_list_view);
        refreshView = (PullToRefreshView) getView().findViewById(R.id.fang_refresh_view);

        // The header is added before setAdapter because older ListView versions reject
        // addHeaderView after an adapter is set.
        mCommentList.addHeaderView(headview);

        list = new ArrayList<Comment>();
        listEmpty = new ArrayList<Comment>();

        mAdapter = new CommentAdapter(activity , list);
        mCommentList.setAdapter(mAdapter);

        MyListener listener = new MyListener();
        mZhuanJia.setOnClickListener(listener);
        mShiYong.setOnClickListener(listener);
        mGouMai.setOnClickListener(listener);

        getView().findViewById(R.id.fang_comment_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty token opens the login screen instead of posting, and the typed text
                // stays in the box.
                String token = ((MyApplication) activity.getApplicationContext()).mUser.token;
                if (TextUtils.isEmpty(token)) {
                    // 跳转到登录界面
                    startActivity(new Intent(activity, LoginActivity.class));
                    Toast.makeText(activity, "登录后才可以继续哦", Toast.LENGTH_SHORT).show();
                }
                else {
                    String content = mComment.getText().toString().trim();
                    // The content is trimmed first, so text of only whitespace counts as empty.
                    if ("".equals(content)) {
                        Toast.makeText(activity, "要先填写评论哦", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        postComment(content);
                    }
                }
            }
        });

        refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // A header pull goes back to the first page, and getComment then clears list
                // before adding.
                page = 0;
                getComment();
            }
        });

        refreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // A footer pull advances page before the request. getComment's onFailure steps it
                // back, so a retry asks for the same page again.
                page++;
                getComment();
            }
        });

        activity.fangCreate = true;
        // 加载
        getFangData();
    }

    /**
     * 加载方的详细数据
     */
    public void getFangData() {
        // Resets the view to the expert tab state: selection, empty list, locked refresh, hidden
        // comment box and a visible spinner. The request fills the texts afterwards.
        mZhuanJia.setSelected(true);
        mShiYong.setSelected(false);
        mGouMai.setSelected(false);
        mAdapter.refresh(listEmpty);
        refreshView.setLock(true);
        mCommentLayout.setVisibility(View.GONE);
        mLoading.setVisibility(View.VISIBLE);
        Map<String, Object> params = new HashMap<String, Object>();                              // 请求参数

        params.put("id" , String.valueOf(activity.nowId));
        params.put("categoryItemId" , String.valueOf(activity.categoryItemId));

        Http.post(activity, "230", params, new JsonHttpResponseHandler("utf-8") {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                Util.e("230：" + response.toString());
                mLoading.setVisibility(View.GONE);

                try {
                    // Views are updated only when errorcode is 0 and entity is neither empty nor
                    // the text "null". Otherwise they keep their previous content, and the spinner
                    // is hidden in every case.
                    if (response.getInt("errorcode") == 0) {
                        String entity = response.getString("entity");

                        if (!TextUtils.isEmpty(entity) && !"null".equals(entity)) {
                            // 对象类型的数据
                            fang = JSON.parseObject(entity, FangJieZheng.class);
                            JSONObject jsonEntity = response.getJSONObject("entity");
                            mJieShao.setText(fang.getContent());
                            mBottomText.setText(fang.getExpertComment());
                            mBottomText.setVisibility(View.VISIBLE);
                            // The usage tab label carries the reply count in parentheses.
                            // postComment later raises this count locally.
                            mShiYong.setText("使用心得(" + fang.getReplyCount() + ")");

                            // isNull is true both when the key is absent and when it holds JSON
                            // null; in either case the recommender row is hidden.
                            if (jsonEntity.isNull("author")) {
                                mUserLayout.setVisibility(View.GONE);
                            }
                            else {
                                User user = JSON.parseObject(jsonEntity.getString("author"), User.class);
                                // The user name and a fixed suffix are styled with two font
                                // colours through Html.fromHtml.
                                mUserName.setText(Html.fromHtml("<font color=\"#7d7d7d\">"+user.userName+"</font>"+"<font color=\"#C2C29A\"> 的分享。</font>"));
                                imageLoader.displayImage(user.snapshot , mUserIcon);
                                mUserLayout.setVisibility(View.VISIBLE);
                            }
                        }

                    }
                }
                catch (JSONException e) {
                    Util.printStackTrace(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Util.e("230：onFailure");
                mLoading.setVisibility(View.GONE);
            }
        });

    }

    /**
     * 获取评论
     */
    public void getComment() {

        Map<String, Object> params = new HashMap<String, Object>();                              // 请求参数

        params.put("prescriptionId" , String.valueOf(activity.nowId));
        // The offset is page times the page size of 16, so page 0 gives 0 and page 3 gives 48.
        params.put("firstResult" , String.valueOf(page * 16));
        params.put("maxResults" , "16");

        Http.post(activity, "234", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String result = new String(response);
                Util.e("234：" + result);

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int errorcode = jsonObject.getInt("errorcode");
                    if (errorcode == 0) {
                        String records = jsonObject.getString("entity");

                        // An entity that is empty, "null" or "[]" leaves list and the adapter
                        // unchanged.
                        if (records != null && !records.equals("") && !records.equals("null") && !records.equals("[]")) {

                            List<Comment> coms = JSON.parseArray(records, Comment.class);

                            // The first page replaces the current comments; later pages are
                            // appended after them.
                            if (page == 0) {
                                list.clear();
                            }

                            list.addAll(coms);
                            mAdapter.refresh(list);
                        }
                    }
                }
                catch (JSONException e) {
                    Util.printStackTrace(e);
                }

                // Both completion calls run after every success response, even after a
                // JSONException, so whichever pull is active stops. The header also gets the
                // current time in HH:mm.
                refreshView.onFooterRefreshComplete();
                refreshView.onHeaderRefreshComplete(Util.millisecond2String(System.currentTimeMillis(), "HH:mm"));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                Util.e("234返回失败onFailure");
                // This undoes the footer pull's increment; the check keeps page from going below
                // 0.
                if (page > 0) {
                    page--;
                }
                refreshView.onFooterRefreshComplete();
                refreshView.onHeaderRefreshComplete(Util.millisecond2String(System.currentTimeMillis(), "HH:mm"));
            }

        });

    }

    /**
     * 发布评论
     */

    public void postComment(String content) {
        // The spinner is hidden again in onResult of the handler below.
        mLoading.setVisibility(View.VISIBLE);
        Map<String, Object> params = new HashMap<>();
        params.put("prescriptionId", String.valueOf(activity.nowId));
        params.put("content", content);

        // onSuccessOk handles the successful reply. onResult is overridden only to hide the
        // spinner.
        Http.post(activity, "812", params, new MyHttpResponseHandler(activity, "812", "操作失败") {
            @Override
            public void onSuccessOk(JSONObject response) throws JSONException {
                super.onSuccessOk(response);
                Toast.makeText(activity, "发布成功", Toast.LENGTH_SHORT).show();
                // Reloads the first page so the new comment appears, clears the input, and raises
                // the reply count locally (for example "3" becomes "4") so the tab label updates
                // without requesting the details again.
                page = 0;
                getComment();
                mComment.setText("");
                fang.setReplyCount(String.valueOf(Integer.parseInt(fang.getReplyCount()) + 1));
                mShiYong.setText("使用心得(" + fang.getReplyCount() + ")");
            }

            @Override
            public void onResult() {
                super.onResult();
                mLoading.setVisibility(View.GONE);
            }
        });


    }

    /**
     * Click handler shared by the three header tabs. It selects the clicked view and deselects the
     * other two, so exactly one tab looks active.
     */
    private class MyListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            v.setSelected(true);

            switch (v.getId()) {
                case R.id.zhuanjia_dianping:
                    mShiYong.setSelected(false);
                    mGouMai.setSelected(false);
                    // The expert tab shows expertComment in the bottom text, hides the comment
                    // box, blanks the list and locks pull-to-refresh.
                    mBottomText.setText(fang.getExpertComment());
                    mBottomText.setVisibility(View.VISIBLE);
                    mCommentLayout.setVisibility(View.GONE);
                    mAdapter.refresh(listEmpty);
                    refreshView.setLock(true);
                    break;
                case R.id.shiyong_xinde:
                    mZhuanJia.setSelected(false);
                    mGouMai.setSelected(false);
                    // Only this tab unlocks pull-to-refresh and shows the comment box, and it
                    // hides the bottom text.
                    mBottomText.setVisibility(View.GONE);
                    refreshView.setLock(false);
                    mCommentLayout.setVisibility(View.VISIBLE);
                    // Each switch to this tab reloads the comments from the first page.
                    page = 0;
                    getComment();
                    break;
                case R.id.goumai_xuzhi:
                    mShiYong.setSelected(false);
                    mZhuanJia.setSelected(false);
                    // The purchase tab shows the notice text and otherwise mirrors the expert tab.
                    mBottomText.setText(fang.getNotice());
                    mBottomText.setVisibility(View.VISIBLE);
                    mCommentLayout.setVisibility(View.GONE);
                    refreshView.setLock(true);
                    mAdapter.refresh(listEmpty);
                    break;
            }
        }
    }
}
