/*
 * Base list adapter holding its rows in its own list. getView gets or inflates a row through
 * ViewHolder, then calls the subclass's convert to fill it.
 */
package com.obmenia.sdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over one row layout; subclasses fill a row in convert.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
    protected final Context mContext;
    protected final int layoutId;
    /**
     * Starts empty, so getCount is 0 until setDatas is called.
     */
    protected List<T> mDatas = new ArrayList<T>();

    public CommonAdapter(Context context, int layoutId) {
        this.mContext = context;
        this.layoutId = layoutId;
    }

    /**
     * Replaces all rows; null means no rows.
     */
    public void setDatas(List<T> datas) {
        // The list is copied, so later changes to the caller's list do not show until setDatas is
        // called again.
        mDatas = datas == null ? new ArrayList<T>() : new ArrayList<T>(datas);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids do not follow an item after setDatas reorders
        // rows.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row that carries a ViewHolder tag is reused; otherwise a new row is inflated
        // from layoutId.
        ViewHolder holder = ViewHolder.get(mContext, convertView, parent, layoutId);
        // convert gets the holder plus the row root, which is the same view that is returned.
        convert(holder, getItem(position), position, holder.getConvertView());
        return holder.getConvertView();
    }

    public abstract void convert(ViewHolder holder, T item, int position, View convertView);
}
