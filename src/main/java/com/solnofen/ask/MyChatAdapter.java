/*
 * Binds a list of ChatRecords to chat rows, reusing each inflated item_chat row through a
 * ViewHolder kept in the view's tag. getView first rebuilds the row's alert lines. It then decides
 * whether to show a timestamp by comparing this record's message time with the previous record's.
 * Finally it hides both bubble sides, and setTextView, setImageView or setVoiceView reveals the
 * one matching the message type and direction. Avatars load through the shared ImageLoader from
 * the two icon URLs given at construction, and refresh swaps the whole list and triggers a rebind.
 */
package com.solnofen.ask;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.easemob.util.DateUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solnofen.R;
import com.solnofen.entity.ChatRecords;
import com.solnofen.view.RoundImageView;

import java.util.Date;
import java.util.List;

public class MyChatAdapter extends BaseAdapter {
	/**
	 * May be null; getCount then reports 0 so the list shows no rows.
	 */
	private List<ChatRecords> messages;
	private ImageLoader imageLoader;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * One set of horizontally centred wrap-content params, shared by every alert TextView that
	 * getView adds.
	 */
	private LinearLayout.LayoutParams params;
	/**
	 * usericon fills the left (received) avatar and myIcon the right (sent) avatar on every bind
	 * where a message exists.
	 */
	private String usericon;
	private String myIcon;
	
		/**
		 * Keeps the given references; only the inflater and the shared alert layout params are
		 * built here.
		 */
		public MyChatAdapter(Context context, List<ChatRecords> messages,String usericon,String myIcon,ImageLoader imageLoader) {
			this.usericon=usericon;
			this.context = context;
			this.myIcon=myIcon;
			this.messages = messages;
			this.imageLoader = imageLoader;
			inflater = LayoutInflater.from(context);
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER_HORIZONTAL;
		}

		/**
		 * Replaces the list reference rather than copying into it, then asks attached views to
		 * rebind; passing null leaves the list empty.
		 */
		public void refresh(List<ChatRecords> messages) {
			this.messages = messages;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return messages == null ? 0 : messages.size();
		}

		@Override
		public Object getItem(int position) {
			// With a null list this returns the position itself, boxed, instead of a record;
			// getCount is 0 in that case.
			return messages == null ? position : messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row is inflated and all its child views looked up once; recycled rows get the
			// same holder back from their tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_chat, parent, false);
				holder = new ViewHolder();
				holder.mTime = (TextView) convertView.findViewById(R.id.item_chat_time);
				holder.mTextRight = (TextView) convertView.findViewById(R.id.item_chat_text_right);
				holder.mTextLeft = (TextView) convertView.findViewById(R.id.item_chat_text_left);
				holder.mImageRight = (ImageView) convertView.findViewById(R.id.item_chat_img_right);
				holder.mImageLeft = (ImageView) convertView.findViewById(R.id.item_chat_img_left);
				holder.mVoiceRight = (TextView) convertView.findViewById(R.id.item_chat_voice_right);
				holder.mVoiceLeft = (TextView) convertView.findViewById(R.id.item_chat_voice_left);
				holder.mPro = (ProgressBar) convertView.findViewById(R.id.item_chat_pro);
				holder.mLeftIcon = (RoundImageView) convertView.findViewById(R.id.item_chat_icon_left);
				holder.mRightIcon = (RoundImageView) convertView.findViewById(R.id.item_chat_icon_right);
				holder.mLeftLayout = (LinearLayout) convertView.findViewById(R.id.item_chat_left);
				holder.mRightLayout = (LinearLayout) convertView.findViewById(R.id.item_chat_right);
				holder.mAlertLayout = (LinearLayout) convertView.findViewById(R.id.item_chat_alert_layout);
				holder.mFail =(ImageView)convertView.findViewById(R.id.item_chat_fail);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			

			//获取数据
			ChatRecords record = messages.get(position);
			
			//首先检查警告是否有数据	
			holder.mAlertLayout.removeAllViews();
			// The alert container is emptied just above because a recycled row still holds the
			// alert views of its previous record; each alert string then gets its own TextView.
			if(record.alerts != null && !record.alerts.isEmpty()){
			    for(String str : record.alerts){
			        // Inflated without a parent, so the shared centred params are set explicitly
			        // before adding.
			        TextView text = (TextView)inflater.inflate(R.layout.item_text_chat, null);
			        text.setText(str);
			        text.setLayoutParams(params);
			        holder.mAlertLayout.addView(text);
			    }
			    
			}
			
			//检查是否有聊天记录
			if (record.message == null) {
				// A record with no message shows only its alerts, so the time header is hidden.
				holder.mTime.setVisibility(View.GONE);
			} else {
				// 如果是第一条数据，就设置时间
				if (position == 0) {
					// The first row always shows its timestamp, since there is no earlier message
					// to compare with.
					holder.mTime.setText(DateUtils
							.getTimestampString(new Date(record.message
									.getMsgTime())));
					holder.mTime.setVisibility(View.VISIBLE);
				} else {
					// 判断当前数据与上条数据的时间是否相近
					EMMessage preMessage = messages.get(position - 1).message;
					// 如果preMessage为null，显示时间
					if (preMessage == null) {
						// The previous record carries only alerts, so there is no time to compare
						// and this row shows its own.
						holder.mTime.setText(DateUtils
								.getTimestampString(new Date(record.message
										.getMsgTime())));
						holder.mTime.setVisibility(View.VISIBLE);
					} else {
						// 与上一条数据比较时间，相近则不显示
						if (DateUtils.isCloseEnough(record.message.getMsgTime(),
								preMessage.getMsgTime())) {
							// DateUtils.isCloseEnough judges the two send times near each other,
							// so a run of close messages shares the header of the first one.
							holder.mTime.setVisibility(View.GONE);
						} else {
							holder.mTime.setText(DateUtils.getTimestampString(new Date(
									record.message.getMsgTime())));
							holder.mTime.setVisibility(View.VISIBLE);
						}
					}
				}
			}
			
			//根据数据的方向显示数据
				holder.mRightLayout.setVisibility(View.GONE);
				// Both sides are hidden first so a recycled row never keeps the side it showed
				// before. Only the set method for a TXT, IMAGE or VOICE message turns a side back
				// on, so messages of other types show no bubble.
				holder.mLeftLayout.setVisibility(View.GONE);
				if(record.message!=null){
				    if(!TextUtils.isEmpty(usericon)){
				        imageLoader.displayImage(usericon, holder.mLeftIcon);
				    
				    }
				    if(!TextUtils.isEmpty(myIcon)){
				        imageLoader.displayImage(myIcon, holder.mRightIcon);
				    
				    }
					// Dispatch on message type; each set method casts the body to the matching
					// body class, which is sound only because of this check.
					if(record.message.getType()==EMMessage.Type.TXT){
						setTextView(holder,record);
					}else if(record.message.getType()==EMMessage.Type.IMAGE){
						setImageView(holder,record);
					}else if(record.message.getType()==EMMessage.Type.VOICE){
						setVoiceView(holder,record);
					}
				}
				
			return convertView;
		}
		//设置声音样式数据
		private void setVoiceView(ViewHolder holder, ChatRecords record) {
			// Cast relies on getView calling this only for VOICE messages.
			VoiceMessageBody voiceBody =(VoiceMessageBody)record.message.getBody();
			/**
			 * 如果是接收的 是左，如果是发出去的 是右
			 */
			if(record.message.direct == EMMessage.Direct.RECEIVE){
				/**
				 * 如果是左，设置左边可见
				 */
				//将其他组件设置为隐藏
				holder.mTextLeft.setVisibility(View.GONE);
				// Each side holds text, image and voice views in one layout, so the two other
				// kinds are hidden in case this row showed them before.
				holder.mImageLeft.setVisibility(View.GONE);
				//显示自己的组件并设置时长
				holder.mVoiceLeft.setText(voiceBody.getLength()+"″");
				// A fresh VoicePlayClickListener is attached on every bind, replacing the one from
				// the record this row showed previously.
				holder.mVoiceLeft.setOnClickListener(new VoicePlayClickListener(record.message, holder.mVoiceLeft, null, this, context));
				holder.mVoiceLeft.setVisibility(View.VISIBLE);
				holder.mLeftLayout.setVisibility(View.VISIBLE);
			}else{
				/**
				 * 如果是右，设置右边可见，并根据发送状态显示进度或失败图标
				 */
				//将其他组件设置为隐藏
				holder.mTextRight.setVisibility(View.GONE);
				// Same hiding as the left side, for the sent bubble.
				holder.mImageRight.setVisibility(View.GONE);
				//显示自己的组件并设置时长
				holder.mVoiceRight.setText(voiceBody.getLength()+"″");
				holder.mVoiceRight.setOnClickListener(new VoicePlayClickListener(record.message, holder.mVoiceRight, null, this, context));
				holder.mVoiceRight.setVisibility(View.VISIBLE);
				holder.mRightLayout.setVisibility(View.VISIBLE);
				// Status drives the shared spinner and failure icon: SUCCESS hides both, FAIL
				// shows only the failure icon, INPROGRESS shows only the spinner; any other status
				// leaves both as they were.
				switch (record.message.status) {
				case SUCCESS:
					holder.mPro.setVisibility(View.GONE);
					holder.mFail.setVisibility(View.GONE);
					break;
				case FAIL:
					holder.mPro.setVisibility(View.GONE);
					holder.mFail.setVisibility(View.VISIBLE);
					break;
				case INPROGRESS:
					holder.mPro.setVisibility(View.VISIBLE);
					holder.mFail.setVisibility(View.GONE);
					break;
				default:
					break;
				}
			}
		}
		//设置图片样式数据
		private void setImageView(ViewHolder holder, ChatRecords record) {
			// Cast relies on getView calling this only for IMAGE messages.
			ImageMessageBody imgBody = (ImageMessageBody)record.message.getBody();
			/**
			 * 如果是接收的 是左，如果是发出去的 是右
			 */
			if(record.message.direct == EMMessage.Direct.RECEIVE){
				/**
				 * 如果是左，
				 */
				//将其他组件设置为隐藏
				holder.mVoiceLeft.setVisibility(View.GONE);
				holder.mTextLeft.setVisibility(View.GONE);
				//显示自己的组件
				holder.mImageLeft.setImageResource(R.drawable.img_loading);
				// The loading drawable was set just above so the bubble never shows a previous
				// row's picture while the new one loads.
				holder.mImageLeft.setVisibility(View.VISIBLE);
				holder.mLeftLayout.setVisibility(View.VISIBLE);
				// The full remote image is preferred and the thumbnail is the fallback; if both
				// URLs are empty the loading drawable stays.
				String remotePath=imgBody.getRemoteUrl();
				String thumbRemoteUrl=imgBody.getThumbnailUrl();
				
				if (!TextUtils.isEmpty(remotePath)) {
					//显示原图
					imageLoader.displayImage(remotePath, holder.mImageLeft);
				}
				else if(!TextUtils.isEmpty(thumbRemoteUrl)){
					//显示缩略图
					imageLoader.displayImage(thumbRemoteUrl, holder.mImageLeft);
				}
			}else{
				/**
				 * 如果是右，
				 */
				//将其他组件设置为隐藏
				holder.mVoiceRight.setVisibility(View.GONE);
				holder.mTextRight.setVisibility(View.GONE);
				//显示自己的组件
				String filePath = imgBody.getLocalUrl();
				// Sent images are decoded from the local file path on each bind, not through the
				// ImageLoader.
				holder.mImageRight.setImageBitmap(BitmapFactory.decodeFile(filePath));
				holder.mImageRight.setVisibility(View.VISIBLE);
				holder.mRightLayout.setVisibility(View.VISIBLE);
				
				// Same status mapping as for voice: spinner only while INPROGRESS, failure icon
				// only on FAIL.
				switch (record.message.status) {
				case SUCCESS:
					holder.mPro.setVisibility(View.GONE);
					holder.mFail.setVisibility(View.GONE);
					break;
				case FAIL:
					holder.mPro.setVisibility(View.GONE);
					holder.mFail.setVisibility(View.VISIBLE);
					break;
				case INPROGRESS:
					holder.mPro.setVisibility(View.VISIBLE);
					holder.mFail.setVisibility(View.GONE);
					break;
				default:
					break;
				}
				
			}
		}
		//设置文字样式数据
		private void setTextView(ViewHolder holder, ChatRecords record) {
		    // Cast relies on getView calling this only for TXT messages.
		    TextMessageBody txtBody = (TextMessageBody)record.message.getBody();
			/**
			 * 如果是接收的 是左，如果是发出去的 是右
			 */
			if(record.message.direct == EMMessage.Direct.RECEIVE){
				/**
				 * 如果是左，设置左边可见
				 */
				//将其他组件设置为隐藏
				holder.mVoiceLeft.setVisibility(View.GONE);
				holder.mImageLeft.setVisibility(View.GONE);
				//显示自己的组件
				holder.mTextLeft.setText(txtBody.getMessage());
				// Only the text view is made visible on the received side; voice and image were
				// hidden just above.
				holder.mTextLeft.setVisibility(View.VISIBLE);
				holder.mLeftLayout.setVisibility(View.VISIBLE);
			}else{
				/**
				 * 如果是右，设置右边可见，并根据发送状态显示进度或失败图标
				 */
				//将其他组件设置为隐藏
				holder.mVoiceRight.setVisibility(View.GONE);
				holder.mImageRight.setVisibility(View.GONE);
				//显示自己的组件
				holder.mTextRight.setText(txtBody.getMessage());
				holder.mTextRight.setVisibility(View.VISIBLE);
				holder.mRightLayout.setVisibility(View.VISIBLE);
				// Same status mapping as for voice and image rows.
				switch (record.message.status) {
				case SUCCESS:
					holder.mPro.setVisibility(View.GONE);
					holder.mFail.setVisibility(View.GONE);
					break;
				case FAIL:
					holder.mPro.setVisibility(View.GONE);
					holder.mFail.setVisibility(View.VISIBLE);
					break;
				case INPROGRESS:
					holder.mPro.setVisibility(View.VISIBLE);
					holder.mFail.setVisibility(View.GONE);
					break;
				default:
					break;
				}
			}
		}

		/**
		 * Holds the child views of both sides of one row, so rebinding a recycled row needs no
		 * findViewById calls.
		 */
		private class ViewHolder {
			private TextView mTime;
			private TextView mTextRight;
			private TextView mTextLeft;
			private ImageView mImageRight;
			private ImageView mImageLeft;
			private TextView mVoiceRight;
			private TextView mVoiceLeft;
			private ProgressBar mPro;
			private RoundImageView mLeftIcon;
			private RoundImageView mRightIcon;
			private LinearLayout mLeftLayout;
			private LinearLayout mRightLayout;
			private LinearLayout mAlertLayout;
			private ImageView mFail;
		}
	}
