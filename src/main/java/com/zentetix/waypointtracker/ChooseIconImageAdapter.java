/*
 * Feeds a GridView one ImageView per drawable resource id in the list, in list order. getView
 * reuses a recycled cell when the grid passes one and sizes and pads only newly made cells, so
 * every cell keeps the width, height and padding given at construction.
 */
package com.zentetix.waypointtracker;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.List;

/**
 * The choose-icon grid: one image cell per drawable id, width x height with the given padding.
 */
public class ChooseIconImageAdapter extends BaseAdapter {

    private Context context;
    /**
     * The list is held as given, not copied, and getItem returns its Integer drawable id.
     */
    private List<Integer> imageIds;
    private int width;
    private int height;
    private int padding;

    public ChooseIconImageAdapter(Context context, List<Integer> imageIds, int width, int height, int padding) {
        this.context = context;
        this.imageIds = imageIds;
        this.width = width;
        this.height = height;
        this.padding = padding;
    }

    @Override
    public int getCount() {
        return imageIds.size();
    }

    @Override
    public Object getItem(int position) {
        return imageIds.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so a click reports the same number as position and id, as
        // the icon test does with performItemClick(view, 4, 4).
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView view;

        if (convertView != null) {
            // The cast holds because the grid only passes back cells that this adapter made, and
            // it only makes ImageViews.
            view = (ImageView) convertView;
        } else {
            view = new ImageView(context);
            view.setLayoutParams(new GridView.LayoutParams(width, height));
            view.setPadding(padding, padding, padding, padding);
        }

        // Set on every call, since a recycled cell still shows the icon of the position it held
        // before.
        view.setImageResource(imageIds.get(position));
        return view;
    }
}
