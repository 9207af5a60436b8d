/*
 * Binds a list of community posts to rows that show avatar, name, optional title, short content
 * with ellipsis, time, reply and like counts, and a grid of attached images. Rows reuse their
 * views through a ViewHolder kept in the view's tag, and each bind gives the image grid a fresh
 * ImagesAdapter. Both adapters share one ImageLoader and one DisplayImageOptions, so images are
 * cached in memory and fall back to the default user icon on an empty address or a failed load.
 * refresh swaps the backing list and redraws.
 */
package com.solnofen.community;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.solnofen.R;
import com.solnofen.entity.CommunityTie;
import com.solnofen.entity.Image;
import com.solnofen.util.Util;
import com.solnofen.view.RoundImageView;

import java.util.List;

public class TieAdapter extends BaseAdapter {
	private List<CommunityTie> list;
	private Context context;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	
	/**
	 * The list must not be null, since getCount calls size on it.
	 */
	public TieAdapter(Context context,List<CommunityTie> list) {
		this.list = list;
		this.context = context;
		inflater = LayoutInflater.from(context);
		
		imageLoader = ImageLoader.getInstance();
		// This initialises the shared ImageLoader singleton with a default configuration built
		// from the given context.
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		// 使用DisplayImageOptions.Builder()创建DisplayImageOptions 
		options = new DisplayImageOptions.Builder() 
			.cacheInMemory(true)//设置下载的图片是否缓存在内存中
			.showImageForEmptyUri(R.drawable.usericon_defult)//设置图片Uri为空或是错误的时候显示的图片
			.showImageOnFail(R.drawable.usericon_defult)//设置图片加载或解码过程中发生错误显示的图片
			.build();
	}
		
	public void refresh(List<CommunityTie> list) {
		// The list reference itself is kept, not copied, so later changes to the caller's list
		// show on the next redraw.
		this.list = list;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the post's id, which the list's item click listener receives as its id
		// argument.
		return list.get(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A view is inflated only when none is recycled; otherwise the holder comes from the tag,
		// so every field below is set on each bind to clear the previous row's state.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.community_detail_item, parent, false);
			holder.item_icon = ((RoundImageView)convertView.findViewById(R.id.item_icon));
			holder.item_name = ((TextView)convertView.findViewById(R.id.item_name));
			holder.item_title = ((TextView)convertView.findViewById(R.id.item_title));
			holder.item_message = ((TextView)convertView.findViewById(R.id.item_message));
			holder.item_imgs = ((GridView)convertView.findViewById(R.id.item_imgs));
			holder.item_time = ((TextView)convertView.findViewById(R.id.item_time));
			holder.item_discuss = ((TextView)convertView.findViewById(R.id.discuss_count));
			holder.item_zan = ((TextView)convertView.findViewById(R.id.zan_count));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		CommunityTie tie = list.get(position);
		imageLoader.displayImage(tie.snapshot, holder.item_icon, options);
		
		holder.item_name.setText(tie.nickName);
		// An empty title hides the title view; a recycled row shows it again when the next post
		// has one.
		if (tie.getTitle().equals("")) {
			holder.item_title.setVisibility(View.GONE);
		} else {
			holder.item_title.setText(tie.getTitle());
			holder.item_title.setVisibility(View.VISIBLE);
		}
		
		if (TextUtils.isEmpty(tie.getBriefContent())) {
			holder.item_message.setVisibility(View.GONE);
		} else {
			// The brief content is passed through Util.getExpressionString to get styled text
			// before display.
			SpannableString spannableString = Util.getExpressionString(context,
					tie.getBriefContent());
			holder.item_message.setText(spannableString);
			// The ellipsis is added when the styled text has 20 or more characters: 25 characters
			// show as those 25 followed by "...".
			if (spannableString.length() >= 20) {
				holder.item_message.append("...");
			}
			
			holder.item_message.setVisibility(View.VISIBLE);
		}
		holder.item_time.setText(Util.millisecond2String(tie.createtime));
		// Concatenating with an empty string passes each count to setText as text.
		holder.item_discuss.setText(""+tie.getReplyCount());
		holder.item_zan.setText(""+tie.getLikeCount());
		// The like counter's selected state follows the post's liked flag.
		holder.item_zan.setSelected(tie.liked);
		
		// A focusable child inside a list row can stop the row from getting item clicks, so the
		// grid is made non-focusable.
		holder.item_imgs.setFocusable(false);
		if (tie.images != null && !tie.images.isEmpty()) {
			// A new adapter is set on each bind because a recycled row may still hold the images
			// of another post.
			holder.item_imgs.setAdapter(new ImagesAdapter(tie.images, inflater));
			holder.item_imgs.setVisibility(View.VISIBLE);
		} else {
			holder.item_imgs.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	
	/**
	 * Holds one row's child views so getView finds them only once, when the row is inflated.
	 */
	private class ViewHolder{
		RoundImageView item_icon;
		TextView item_name;
		TextView item_title;
		TextView item_message;
		GridView item_imgs;
		TextView item_time;
		TextView item_discuss;
		TextView item_zan;
		
	}
	
	
	
	/**
	 * Uses the outer adapter's ImageLoader and options, so post images share its memory cache and
	 * fallback icon.
	 */
	private class ImagesAdapter extends BaseAdapter {
		
		private List<Image> imgs;
		private LayoutInflater inflater;
		
		public ImagesAdapter(List<Image> imgs, LayoutInflater inflater) {
			this.imgs = imgs;
			this.inflater = inflater;
		}

		@Override
		public int getCount() {
			return imgs.size();
		}

		@Override
		public Object getItem(int position) {
			return imgs.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Image cells have no id of their own, so the position serves as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView mImg;
			if (convertView == null) {
				mImg = (ImageView) inflater.inflate(R.layout.item_community_img, parent, false);
			} else {
				mImg = (ImageView) convertView;
			}
			// The loading drawable is set before the request so a recycled cell does not show its
			// previous image while the new one loads.
			mImg.setImageResource(R.drawable.img_loading);
			imageLoader.displayImage(imgs.get(position).url, mImg, options);
			return mImg;
		}
		
	}
}
