package com.obvizo.recyclerindicator;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holds one cell view, typed as the indicator's view class.
 */
public class GBRecyclerViewHolder<V extends View> extends RecyclerView.ViewHolder {
    private final V view;

    public GBRecyclerViewHolder(V view) {
        super(view);
        this.view = view;
    }

    public V getView() {
        return view;
    }
}
