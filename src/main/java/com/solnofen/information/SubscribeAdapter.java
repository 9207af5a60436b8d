/*
 * Binds one row per subscribed tag for a ListView, and each row previews only the first article in
 * that tag's news list. The list given to the constructor or to refresh is kept by reference, so
 * changes the caller makes to it appear after notifyDataSetChanged. getView reuses rows through
 * ViewHolder tags, and for each row it either starts an image load or cancels one. Tapping a row's
 * "more" text opens SubscribeListActivity with the tag's id and name as the "tagId" and "tagName"
 * extras, which that screen reads in onCreate.
 */
package com.solnofen.information;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.solnofen.R;
import com.solnofen.entity.SubscribeNewsInfo;

import java.util.List;

public class SubscribeAdapter extends BaseAdapter {

    private List<SubscribeNewsInfo> list;

    private LayoutInflater inflater;

    private ImageLoader imageLoader;

    private Context context;

    /**
     * ImageLoader is a process-wide singleton that SubscribeListAdapter initialises with the same
     * default configuration. It has to be initialised before getView calls displayImage.
     */
    public SubscribeAdapter(Context context, List<SubscribeNewsInfo> tags) {
        this.context = context;
        list = tags;
        inflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
    }

    /**
     * Takes the caller's list without copying it and redraws. Passing null makes the adapter show
     * zero rows, because getCount then returns 0.
     */
    public void refresh(List<SubscribeNewsInfo> list) {
        this.list = list;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public SubscribeNewsInfo getItem(int position) {
        return list != null ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The row id is the id of the entry's first news item. It is 0 when the list is null or
        // that entry's news list is null or empty.
        return list != null ? list.get(position).news != null && !list.get(position).news.isEmpty() ? list.get(position).news.get(0).id : 0 : 0;
    }

    /**
     * Rows are recycled, so every holder field is rewritten on each call. If a branch skipped one,
     * the row would keep the previous tag's text or picture.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_subscribe, null);
            holder.view = convertView.findViewById(R.id.subscribe_item_view);
            holder.item_title = (TextView) convertView.findViewById(R.id.subscribe_item_title);
            holder.item_btn = (ImageView) convertView.findViewById(R.id.subscribe_item_btn);
            holder.item_message = (TextView) convertView.findViewById(R.id.subscribe_item_message);
            holder.article_title = (TextView) convertView.findViewById(R.id.subscribe_article_title);
            holder.item_more = (TextView) convertView.findViewById(R.id.subscriber_item_more);
            holder.item_img = (ImageView) convertView.findViewById(R.id.subscribe_item_img);
            holder.layout = (RelativeLayout) convertView.findViewById(R.id.subscribe_item_layout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every entry must carry a tag. Only index 0 of its news is read, and an entry without
        // news shows no article text.
        final SubscribeNewsInfo sub = list.get(position);
        holder.item_title.setText(sub.tag.name);
        if (sub.news == null || sub.news.isEmpty()) {
            holder.article_title.setText("");
            holder.item_message.setText("");
            // A recycled ImageView may still have a load running for an earlier row. Cancelling it
            // first stops that load from finishing later and putting the old picture back after it
            // has been cleared.
            imageLoader.cancelDisplayTask(holder.item_img);
            holder.item_img.setImageDrawable(null);
        } else {
            holder.article_title.setText(sub.news.get(0).title);
            holder.item_message.setText(sub.news.get(0).briefContent);
            if (!TextUtils.isEmpty(sub.news.get(0).image)) {
                imageLoader.displayImage(sub.news.get(0).image, holder.item_img);
            } else {
                imageLoader.cancelDisplayTask(holder.item_img);
                holder.item_img.setImageDrawable(null);
            }
        }
        // A new listener is set on every bind because the captured sub belongs to the row now
        // shown. A recycled row that kept its old listener would open the wrong tag.
        holder.item_more.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, SubscribeListActivity.class);
                intent.putExtra("tagId", sub.tag.id);
                intent.putExtra("tagName", sub.tag.name);
                context.startActivity(intent);
            }
        });
        // A focusable child inside a ListView row keeps the row itself from getting item clicks,
        // so the button is set non-focusable on each bind.
        holder.item_btn.setFocusable(false);
        return convertView;
    }

    private class ViewHolder {
        View view;
        TextView item_title;
        ImageView item_btn;
        TextView item_message;
        TextView item_more;
        TextView article_title;
        ImageView item_img;
        RelativeLayout layout;
    }

}
