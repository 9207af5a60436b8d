/*
 * Binds the floors of a post thread to list rows and handles the actions on each row. getView
 * recycles rows through ViewHolder, then fills in author, time, text with expression spans, floor
 * number, like state, any quoted parent reply and attached images, and attaches click handlers.
 * Likes and unlikes are sent to the server from here and, on success, update both the TieDetails
 * in the list and the tapped counter; commenting and deleting are handed to TieDetailsActivity.
 * The user id sent with likes is read once, when the adapter is built.
 */
package com.solnofen.community;

import android.content.Intent;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solnofen.MyApplication;
import com.solnofen.R;
import com.solnofen.entity.Image;
import com.solnofen.entity.TieDetails;
import com.solnofen.util.HttpInterface;
import com.solnofen.util.HttpResponseHandler;
import com.solnofen.util.Util;
import com.solnofen.view.ToastIntegral;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the caller's list by reference, so rows always reflect its current contents at bind time.
 */
public class DetailsAdapter extends BaseAdapter {
	
	private TieDetailsActivity context;
	private List<TieDetails> list;
	private ImageLoader imageLoader;
	
	private LayoutInflater inflater;
	private DisplayImageOptions options;
	
	private String userId;
	
	/**
	 * Shows the experience change returned by like and unlike.
	 */
	private ToastIntegral integral;
	
	public DetailsAdapter(TieDetailsActivity context,List<TieDetails> list,ImageLoader imageLoader,DisplayImageOptions options) {
		super();
		this.context = context;
		this.list = list;
		this.imageLoader = imageLoader;
		this.options = options;
		
		inflater = LayoutInflater.from(context);
		userId = ((MyApplication)context.getApplicationContext()).mUser.userid;
		
		integral = new ToastIntegral(context);
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The row id is the post id.
		return  list.get(arg0).id;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// Child views are looked up only for a newly inflated row; a recycled row reuses the
		// holder stored in its tag.
		if(convertView==null){
			convertView = inflater.inflate(R.layout.item_tie_details, parent, false);
			vh = new ViewHolder();
			
			vh.mIcon = (ImageView)convertView.findViewById(R.id.item_tie_details_usericon);
			
			vh.mName = (TextView)convertView.findViewById(R.id.item_tie_details_username);
			vh.mFloor = (TextView)convertView.findViewById(R.id.item_tie_details_jilou);
			vh.mTime = (TextView)convertView.findViewById(R.id.item_tie_details_time);
			vh.mContent = (TextView)convertView.findViewById(R.id.item_tie_details_content);
			
			vh.mZan = (TextView)convertView.findViewById(R.id.item_tie_details_zan);
			vh.mDelete = (ImageView)convertView.findViewById(R.id.item_tie_details_delete);
			vh.mComment = (TextView)convertView.findViewById(R.id.item_tie_details_comment);
			
			vh.mImgLayout = (LinearLayout)convertView.findViewById(R.id.item_tie_details_imgLayout);
			
			// 父回复虚面板
			vh.mParentLayout = (RelativeLayout)convertView.findViewById(R.id.item_tie_details_reLayout);
			vh.mName_P = (TextView)convertView.findViewById(R.id.item_tie_details_reName);
			vh.mFloor_P = (TextView)convertView.findViewById(R.id.item_tie_details_reLou);
			vh.mTime_P = (TextView)convertView.findViewById(R.id.item_tie_details_reTime);
			vh.mContent_P = (TextView)convertView.findViewById(R.id.item_tie_details_reContent);
			
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder)convertView.getTag();
		}
		final TieDetails tieDetails = list.get(position);
		vh.mName.setText(tieDetails.nickName);
		if(!TextUtils.isEmpty(tieDetails.snapshot)){
			imageLoader.displayImage(tieDetails.snapshot, vh.mIcon);
		}else{
			vh.mIcon.setImageResource(R.drawable.usericon_defult);
		}
		vh.mTime.setText(Util.millisecond2String(tieDetails.createtime));
		// Both branches set text and visibility because a recycled row may still carry the
		// previous post's state.
		if(TextUtils.isEmpty(tieDetails.content)){
			vh.mContent.setText("");
			vh.mContent.setVisibility(View.GONE);
		}else{
			vh.mContent.setText(Util.getExpressionString(context,tieDetails.content));
			vh.mContent.setVisibility(View.VISIBLE);
		}
		vh.mFloor.setText(tieDetails.floor+"楼");
		vh.mZan.setText(tieDetails.likeCount+"");
		// The selected state marks a liked post and later decides whether a tap likes or unlikes.
		vh.mZan.setSelected(tieDetails.liked);
		
		if(tieDetails.owned){
			vh.mDelete.setVisibility(View.VISIBLE);
		}else{
			vh.mDelete.setVisibility(View.GONE);
		}
		
		// 有父回复时显示被回复的内容
		if(tieDetails.parent == null){
			vh.mParentLayout.setVisibility(View.GONE);
		}else{
			vh.mName_P.setText(tieDetails.parent.nickName);
			vh.mTime_P.setText(Util.millisecond2String(tieDetails.parent.createtime));
			// Matches the codes #f000 through #f099 and #f100 through #f107, which become
			// expression spans in the quoted reply.
			String zhengze = "#f0[0-9]{2}|#f10[0-7]";
			SpannableString spannableString = Util.getExpressionString(context, tieDetails.parent.content,zhengze);
			vh.mContent_P.setText(spannableString);
			vh.mFloor_P.setText(tieDetails.parent.floor+"楼");
			vh.mParentLayout.setVisibility(View.VISIBLE);
		}
		
		// Cleared on every bind because recycled rows keep the previous post's images.
		vh.mImgLayout.removeAllViews();
		if(tieDetails.images!=null && !tieDetails.images.isEmpty()){
			for(Image img:tieDetails.images){
				ImageView iv = (ImageView)inflater.inflate(R.layout.community_tiedetails_img,null);
				imageLoader.displayImage(img.url, iv,options);
				vh.mImgLayout.addView(iv);
			}
		}
		
		vh.mIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context,HomePageActivity.class);
				intent.putExtra("userId", tieDetails.userid);
				context.startActivity(intent);
			}
		});
		
		// 点赞、取消点赞
		final ViewHolder holder = vh;
		// The tap reads the view's selected state rather than the model, so the action follows
		// what the row shows; position and holder are captured for the callback.
		vh.mZan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if(holder.mZan.isSelected()){
					unLikePost(tieDetails.id,position,holder.mZan);
				}else{
					likePost(tieDetails.id,position,holder.mZan);
				}
			}
		});

		// 评论 回复特定贴子
		vh.mComment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				context.commentReply(tieDetails.nickName,tieDetails.id);
			}
		});
		
		vh.mDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Deletion is left to the activity, which gets the post id as text and the row
				// position.
				context.delete(String.valueOf(tieDetails.id),position);
			}
		});

		return convertView;
	}
	
	/**
	 * Child views of one row, found once per inflated row; the _P fields belong to the quoted
	 * parent reply.
	 */
	private class ViewHolder{
		ImageView mIcon;				// 用户头像
		ImageView mDelete;				// 删除贴子，仅自己的贴子显示
		TextView mName;					// 用户名
		TextView mFloor;				// 楼层
		
		TextView mTime;					// 时间
		TextView mContent;				// 内容
		TextView mZan;					// 点赞数
		TextView mComment;				// 评论按钮
		
		LinearLayout mImgLayout;		// 显示多张图片
		
		// 被回复虚框
		RelativeLayout mParentLayout;
		TextView mName_P;					// 用户名
		TextView mTime_P;
		TextView mContent_P;
		TextView mFloor_P;
	}
	
	/**
	 * 点赞  成功 ╱ 失败 
	 * @param postId			贴子id
	 */
	private void likePost(int postId, final int position, final TextView tv) {
		// On success reads value.actualAddedExp for the experience toast, then marks the row's
		// model as liked, adds one to its count and updates the tapped counter; error 2022,
		// already liked, adds its own toast after the default handling.
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("postId", postId);
		params.put("userid", userId);
		HttpInterface.post(context, HttpInterface.RequestMethod.communityOperate_likePost, params,
				new HttpResponseHandler(context,HttpInterface.RequestMethod.communityOperate_likePost.toString(),"操作失败"){
			@Override
			public void onSuccessOk(JSONObject response) throws JSONException {
				super.onSuccessOk(response);
				int actualAddedExp = response.getJSONObject("value").getInt("actualAddedExp");
				integral.showIntegral(1, actualAddedExp);
				
				// The model is updated too, so the next bind of this row shows the new count
				// rather than the old one.
				TieDetails tie = list.get(position);
				tie.liked = true;
				tie.likeCount++;
				
				tv.setText(tie.likeCount+"");
				tv.setSelected(true);
			}
				
			@Override
			public void onResult() {
				super.onResult();
			}
			@Override
			public void onFail(int errorcode) {
				super.onFail(errorcode);
				switch (errorcode) {
					case 2022:
						context.toast("您已经赞过该贴了");
						break;
				}
			}
		});

	}

	/**
	 * 取消点赞 成功  ╱失败 
	 * @param postId				贴子id
	 */
	private void unLikePost(int postId,final int position,final TextView tv) {
		// Mirror of likePost: value.actualSubedExp is shown as a loss, the count drops by one and
		// liked is cleared; error 2001 means the post was not liked.
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("postId", postId);
		params.put("userid", userId);
		HttpInterface.post(context, HttpInterface.RequestMethod.communityOperate_unLikePost, params,
				new HttpResponseHandler(context,HttpInterface.RequestMethod.communityOperate_unLikePost.toString(),"操作失败"){
			@Override
			public void onSuccessOk(JSONObject response) throws JSONException {
				super.onSuccessOk(response);
				int actualSubedExp = response.getJSONObject("value").getInt("actualSubedExp");
				integral.showIntegral(0, actualSubedExp);
				
				TieDetails tie = list.get(position);
				tie.liked = false;
				tie.likeCount--;
				
				tv.setText(tie.likeCount+"");
				tv.setSelected(false);
				
			}
			@Override
			public void onResult() {
				super.onResult();
			}
			@Override
			public void onFail(int errorcode) {
				super.onFail(errorcode);
				switch (errorcode) {
				case 2001:
					context.toast("没有赞过,不能取消");
					break;

				}
			}
		});
	}
}
