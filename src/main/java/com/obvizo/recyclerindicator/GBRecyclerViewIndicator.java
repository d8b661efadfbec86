package com.obvizo.recyclerindicator;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * One row of a GBBaseRecyclerAdapter: its data, the cell it creates and how it fills that cell.
 */
public abstract class GBRecyclerViewIndicator<V extends View, D, U extends BaseUIParameters> {
    private final D objectData;

    public GBRecyclerViewIndicator(D objectData) {
        this.objectData = objectData;
    }

    public D getObjectData() {
        return objectData;
    }

    public abstract V getViewCell(Context context, ViewGroup parent);

    /** Called once, when the cell's holder is created. */
    public abstract void initCell(GBRecyclerViewHolder<V> holder, U uiParameters);

    /** Called on every bind. */
    public abstract void refreshCell(GBRecyclerViewHolder<V> holder, GBBaseRecyclerAdapter<?> adapter, U uiParameters, int position, int columnPosition);

    public abstract U getUIParameters(String sectionId);

    /** False gives the row a view type of its own, so its cell is not shared with other rows. */
    public boolean isViewAllowedReuse() {
        return true;
    }

    @SuppressWarnings("unchecked")
    void init(GBRecyclerViewHolder<?> holder) {
        initCell((GBRecyclerViewHolder<V>) holder, getUIParameters(null));
    }

    @SuppressWarnings("unchecked")
    void refresh(GBRecyclerViewHolder<?> holder, GBBaseRecyclerAdapter<?> adapter, int position, int columnPosition) {
        refreshCell((GBRecyclerViewHolder<V>) holder, adapter, getUIParameters(null), position, columnPosition);
    }
}
