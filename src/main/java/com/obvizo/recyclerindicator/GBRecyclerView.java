/*
 * Wraps RecyclerView so that one call both sets a GBBaseRecyclerAdapter and installs a
 * non-reversed LinearLayoutManager in the orientation from that adapter's configs.
 */
package com.obvizo.recyclerindicator;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView that builds its layout manager from the GBBaseRecyclerAdapter it is given.
 */
public class GBRecyclerView extends RecyclerView {

    public GBRecyclerView(Context context) {
        super(context);
    }

    public GBRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GBRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Casts whatever adapter is set, so it expects setGBAdapter, or a GBBaseRecyclerAdapter passed
     * to setAdapter.
     */
    public GBBaseRecyclerAdapter<?> getGBAdapter() {
        return (GBBaseRecyclerAdapter<?>) getAdapter();
    }

    public void setGBAdapter(GBBaseRecyclerAdapter<?> adapter) {
        // A null adapter skips the layout manager and keeps the current one, while
        // setAdapter(null) still detaches the old adapter.
        if (adapter != null)
            setLayoutManager(new LinearLayoutManager(getContext(), adapter.getAdapterConfigs().getLayoutManagerOrientation(), false));
        setAdapter(adapter);
    }
}
