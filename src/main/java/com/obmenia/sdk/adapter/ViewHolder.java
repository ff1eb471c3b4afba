/*
 * Inflates one row and tags that row with its holder, so when the list recycles the view, get
 * recovers the holder from the tag. Child views are found through getView, which caches each
 * findViewById result by id. The setters return this for chaining and do nothing when the id is
 * not in the row.
 */
package com.obmenia.sdk.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Row holder of CommonAdapter: inflates the row once and caches its child views by id.
 */
public class ViewHolder {
    /**
     * Child-view cache keyed by view id. An id missing from the row stores null, so it is searched
     * again on every call.
     */
    private final SparseArray<View> views = new SparseArray<View>();
    private final View convertView;
    private final Context context;

    private ViewHolder(Context context, ViewGroup parent, int layoutId) {
        this.context = context;
        // The parent is passed only for layout params; attachToRoot is false because the list adds
        // the row itself.
        this.convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // This tag is what get reads to reuse the holder.
        this.convertView.setTag(this);
    }

    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        // A recycled view without a ViewHolder tag is not reused, and a new row is inflated
        // instead.
        if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
            return new ViewHolder(context, parent, layoutId);
        }
        return (ViewHolder) convertView.getTag();
    }

    public View getConvertView() {
        return convertView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    public ViewHolder setText(int viewId, String text) {
        TextView view = getView(viewId);
        if (view != null) {
            view.setText(text);
        }
        return this;
    }

    /**
     * Takes a colour resource id (as callers pass it) or a plain ARGB colour.
     */
    public ViewHolder setTextColor(int viewId, int color) {
        TextView view = getView(viewId);
        // A color of 0 is treated as "no colour" and leaves the text unchanged.
        if (view != null && color != 0) {
            try {
                // The value is first tried as a resource id. A plain ARGB value that matches no
                // resource throws NotFoundException and is then used as the colour itself.
                view.setTextColor(context.getResources().getColor(color));
            } catch (Resources.NotFoundException e) {
                view.setTextColor(color);
            }
        }
        return this;
    }

    public ViewHolder setEnabled(int viewId, boolean enabled) {
        View view = getView(viewId);
        if (view != null) {
            view.setEnabled(enabled);
        }
        return this;
    }

    public ViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        View view = getView(viewId);
        if (view != null) {
            view.setOnClickListener(listener);
        }
        return this;
    }
}
