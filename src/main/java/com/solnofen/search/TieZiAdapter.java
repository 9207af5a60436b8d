/*
 * Binds a list of CommunityTie posts to rows built from the community_detail_item layout. Inflated
 * rows are reused through a ViewHolder stored in each row's tag. Each row shows an avatar,
 * nickname, optional title and brief text, creation time, reply and like counts, and a nested
 * GridView. That grid's own adapter loads the post's images through the same shared ImageLoader.
 * The title, message and image grid are hidden when empty, so a recycled row does not keep the
 * previous post's content.
 */
package com.solnofen.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solnofen.R;
import com.solnofen.entity.CommunityTie;
import com.solnofen.entity.Image;
import com.solnofen.util.Util;
import com.solnofen.view.RoundImageView;

import java.util.List;

public class TieZiAdapter extends BaseAdapter {

	private List<CommunityTie> list;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;

	/**
	 * The list and loader are kept by reference, and the inflater is built once from the context;
	 * every nested ImagesAdapter also reuses this same inflater.
	 */
	public TieZiAdapter(Context context, List<CommunityTie> list, ImageLoader imageLoader) {
		this.list = list;
		this.imageLoader = imageLoader;
		inflater = LayoutInflater.from(context);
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
		// Row ids come from each post's id field rather than its position, so an id stays with its
		// post if the list is reordered.
		return list.get(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only a new row is inflated and has its child views looked up; a recycled row gets its
		// holder back from the tag set below.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.community_detail_item, parent, false);
			holder.item_icon=(RoundImageView)convertView.findViewById(R.id.item_icon);
			holder.item_name=(TextView)convertView.findViewById(R.id.item_name);
			holder.item_title=(TextView)convertView.findViewById(R.id.item_title);
			holder.item_message=(TextView)convertView.findViewById(R.id.item_message);
			holder.item_imgs=(GridView)convertView.findViewById(R.id.item_imgs);
			holder.item_time=(TextView)convertView.findViewById(R.id.item_time);
			holder.item_discuss=(TextView)convertView.findViewById(R.id.discuss_count);
			holder.item_zan=(TextView)convertView.findViewById(R.id.zan_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CommunityTie ct = list.get(position);
		// The avatar is reset to the default drawable before the asynchronous load, so a recycled
		// row does not show the previous post's picture while the new one arrives.
		holder.item_icon.setImageResource(R.drawable.usericon_defult);
		imageLoader.displayImage(ct.snapshot, holder.item_icon);
		holder.item_name.setText(ct.nickName);
		// Each optional field sets its visibility in both branches, because a recycled row may
		// arrive with that view either hidden or shown.
		if (ct.getTitle().equals("")) {
			holder.item_title.setVisibility(View.GONE);
		} else {
			holder.item_title.setText(ct.getTitle());
			holder.item_title.setVisibility(View.VISIBLE);
		}
		if (ct.getBriefContent().equals("")) {
			holder.item_message.setVisibility(View.GONE);
		} else {
			holder.item_message.setText(ct.getBriefContent());
			holder.item_message.setVisibility(View.VISIBLE);
		}
		holder.item_time.setText(Util.millisecond2String(ct.createtime));
		holder.item_discuss.setText(ct.getReplyCount()+"");
		holder.item_zan.setText(ct.getLikeCount()+"");
		holder.item_zan.setSelected(ct.liked);
		// The nested grid is made non-focusable so it does not take focus away from the row it
		// sits in.
		holder.item_imgs.setFocusable(false);
		if (ct.images!=null && ! ct.images.isEmpty()) {
			// A fresh ImagesAdapter is created on every bind; a null or empty image list hides the
			// grid instead.
			holder.item_imgs.setAdapter(new ImagesAdapter(ct.images, inflater));
			holder.item_imgs.setVisibility(View.VISIBLE);

		}else {
			holder.item_imgs.setVisibility(View.GONE);
		}
		return convertView;
	}

	private class ViewHolder {
		RoundImageView item_icon;// 头像
		TextView item_name;//昵称
		TextView item_title;
		TextView item_message;
		GridView item_imgs;// 图片
		TextView item_time;
		TextView item_discuss;
		TextView item_zan;// 点赞数
	}
	/**
	 * Adapter for one post's image grid. Item ids are simply positions, and it loads images
	 * through the outer adapter's imageLoader.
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView mImg;
			if (convertView==null) {
				mImg = (ImageView) inflater.inflate(R.layout.item_community_img, parent, false);
			} else {
				mImg = (ImageView) convertView;
			}
			// A loading placeholder is set before the asynchronous load, so a reused cell does not
			// briefly show an earlier image.
			mImg.setImageResource(R.drawable.img_loading);
			imageLoader.displayImage(imgs.get(position).url, mImg);
			return mImg;
		}
		
	}
}
