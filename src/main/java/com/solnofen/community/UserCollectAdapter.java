/*
 * Binds a list of saved items to rows showing a type badge and label, the save time, title,
 * summary and an optional picture loaded by Universal Image Loader. The list is the same one the
 * activity fills, so the activity's notifyDataSetChanged calls drive the redraws. Rows are
 * recycled through a ViewHolder kept in the view's tag, and every field, including the picture's
 * visibility, is reset on each bind.
 */
package com.solnofen.community;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.solnofen.R;
import com.solnofen.entity.Collect;
import com.solnofen.util.Util;

import java.util.List;

public class UserCollectAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<Collect> data;
    private ImageLoader imageLoader;

    /**
     * Indexed by item type minus one: types 1, 2 and 3 pick these three badges in order, so a type
     * outside 1 to 3 is out of range.
     */
    private int drawables[] = { R.drawable.myself_collect_zixun, R.drawable.myself_collect_shequ,
            R.drawable.myself_collect_tongjing, };// 类型的图片

    public UserCollectAdapter(Context context, List<Collect> data) {
        inflater = LayoutInflater.from(context);
        this.data = data;
        imageLoader = ImageLoader.getInstance();
        // Initialises the shared ImageLoader singleton with default settings for this context
        // before any image is shown.
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the saved item's own id, which item-click listeners receive as their id
        // argument.
        return data.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.myself_collect_item, null);
            holder = new ViewHolder();

            holder.item_img = (ImageView) convertView.findViewById(R.id.item_img);
            holder.item_title = (TextView) convertView.findViewById(R.id.item_title);
            holder.item_tag = (ImageView) convertView.findViewById(R.id.item_tag);
            holder.item_message = (TextView) convertView.findViewById(R.id.item_message);
            holder.item_time = (TextView) convertView.findViewById(R.id.item_time);
            holder.item_type = (TextView) convertView.findViewById(R.id.item_type);
            holder.delete_btn = (CheckBox) convertView.findViewById(R.id.item_delete);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Collect c = data.get(position);
        // The delete checkbox is always hidden in this list.
        holder.delete_btn.setVisibility(View.GONE);

        // 图标和类型
        int iconTag = c.getType();
        holder.item_tag.setBackgroundResource(drawables[iconTag - 1]);
        // Only types 1 and 2 get their own label; every other type is labelled 自查.
        if (iconTag == 1) {
            holder.item_type.setText("资讯");
        } else if (iconTag == 2) {
            holder.item_type.setText("社区");
        } else {
            holder.item_type.setText("自查");
        }

        // 时间
        holder.item_time.setText(Util.millisecond2String(c.getFavTime()));

        holder.item_title.setText(c.getTitle());
        holder.item_message.setText(c.getBriefContent());
        // 图片
        String image = c.getImage();
        if (TextUtils.isEmpty(image)) {
            holder.item_img.setVisibility(View.GONE);
        } else {
            // A placeholder is set first so that a recycled row does not show its previous picture
            // while loading; visibility is restored because an earlier bind with no image may have
            // hidden the view.
            holder.item_img.setImageResource(R.drawable.img_loading);
            holder.item_img.setVisibility(View.VISIBLE);
            imageLoader.displayImage(image, holder.item_img);
        }

        return convertView;
    }

    // 内部类,防止相互影响，
    private class ViewHolder {
        TextView item_title;// 标题
        TextView item_time;// 时间
        TextView item_type;// 类型
        TextView item_message;// 内容
        ImageView item_tag;// 类型图标
        ImageView item_img;
        CheckBox delete_btn;// 删除
    }

}
