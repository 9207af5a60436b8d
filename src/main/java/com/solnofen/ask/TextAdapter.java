/*
 * Shows a list of Name entries as single TextViews and paints the row at selectPosition with the
 * given colour while every other row gets a transparent background. setSelectPosition and refresh
 * each trigger a rebind, so the highlight moves or the data changes at once.
 */
package com.solnofen.ask;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solnofen.R;
import com.solnofen.entity.Name;

import java.util.List;

public class TextAdapter extends BaseAdapter {
    private List<Name> names;
    private LayoutInflater inflater;
    /**
     * Starts at 0, so the first row is highlighted before any selection; the value is not checked
     * against the list size.
     */
    private int selectPosition = 0;
    /**
     * Passed straight to setBackgroundColor, so callers must supply a colour value, not a resource
     * id.
     */
    private int colorSelectedRes;

    public TextAdapter(Context context, List<Name> names, int colorSelectedRes) {
        this.colorSelectedRes = colorSelectedRes;
        this.names = names;
        inflater = LayoutInflater.from(context);
    }

    public void refresh(List<Name> names) {
        this.names = names;
        notifyDataSetChanged();
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return names == null ? 0 : names.size();
    }

    @Override
    public Name getItem(int position) {
        return names == null ? null : names.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids come from Name.id, so they follow the data rather than the row position.
        return names == null ? position : names.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView mText = null;
        if (convertView == null) {
            mText = (TextView) inflater.inflate(R.layout.item_text, parent, false);
        } else {
            mText = (TextView) convertView;
        }
        mText.setText(names.get(position).name);
        // The else branch matters because recycled views keep the highlight colour from their
        // previous position.
        if (position == selectPosition) {
            mText.setBackgroundColor(colorSelectedRes);
        } else {
            mText.setBackgroundColor(Color.TRANSPARENT);
        }
        return mText;
    }
}
