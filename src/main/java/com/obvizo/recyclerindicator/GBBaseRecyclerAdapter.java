package com.obvizo.recyclerindicator;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter of indicators: each row is a GBRecyclerViewIndicator that creates and fills its own cell.
 * Subclasses turn their data into indicators in addListData.
 */
public abstract class GBBaseRecyclerAdapter<T> extends RecyclerView.Adapter<GBRecyclerViewHolder<?>> {

    public enum GBRecyclerLayoutManagerType {
        LINEAR_LAYOUT
    }

    public interface OnClickRecyclerAdapterViewListener {
        void onItemClick(View view, GBRecyclerViewIndicator<?, ?, ?> viewIndicator, int listIndicatorPosition);
    }

    protected final Context context;
    private final GBBaseAdapterConfigs adapterConfigs;
    private final List<GBRecyclerViewIndicator<?, ?, ?>> indicators = new ArrayList<>();
    private final List<Object> viewTypes = new ArrayList<>();
    private final Map<Integer, GBRecyclerViewIndicator<?, ?, ?>> viewTypeIndicators = new HashMap<>();
    private OnClickRecyclerAdapterViewListener onClickListener;

    public GBBaseRecyclerAdapter(Context context, GBBaseAdapterConfigs adapterConfigs) {
        this.context = context;
        this.adapterConfigs = adapterConfigs;
    }

    public abstract void addListData(List<T> listData, boolean cleanListBefore);

    public void addGBListIndicators(List<? extends GBRecyclerViewIndicator<?, ?, ?>> listIndicators, boolean cleanListBefore) {
        if (cleanListBefore)
            indicators.clear();
        if (listIndicators != null)
            indicators.addAll(listIndicators);
        notifyDataSetChanged();
    }

    public GBBaseAdapterConfigs getAdapterConfigs() {
        return adapterConfigs;
    }

    public int getGBColumnsCount() {
        return 1;
    }

    /** Null means a linear layout. */
    public GBRecyclerLayoutManagerType getLayoutManagerType() {
        return null;
    }

    public void setOnClickRecyclerAdapterViewListener(OnClickRecyclerAdapterViewListener listener) {
        this.onClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return indicators.size();
    }

    @Override
    public int getItemViewType(int position) {
        GBRecyclerViewIndicator<?, ?, ?> indicator = indicators.get(position);
        // One type per indicator class, or one per position for rows whose cell must not be shared.
        Object key = indicator.isViewAllowedReuse() ? indicator.getClass() : position;
        int viewType = viewTypes.indexOf(key);
        if (viewType < 0) {
            viewTypes.add(key);
            viewType = viewTypes.size() - 1;
        }
        viewTypeIndicators.put(viewType, indicator);
        return viewType;
    }

    @Override
    public GBRecyclerViewHolder<?> onCreateViewHolder(ViewGroup parent, int viewType) {
        GBRecyclerViewIndicator<?, ?, ?> indicator = viewTypeIndicators.get(viewType);
        // Cells take the adapter's context (the screen's activity), not the parent's: in a dialog that is only a theme
        // wrapper, and the indicators start activities and the download service from the cell's context.
        View view = indicator.getViewCell(context, parent);
        if (view.getLayoutParams() == null)
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        GBRecyclerViewHolder<View> holder = new GBRecyclerViewHolder<>(view);
        indicator.init(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(GBRecyclerViewHolder<?> holder, int position) {
        final GBRecyclerViewIndicator<?, ?, ?> indicator = indicators.get(position);
        indicator.refresh(holder, this, position, position % getGBColumnsCount());
        if (onClickListener != null) {
            final int listIndicatorPosition = position;
            holder.itemView.setOnClickListener(v -> onClickListener.onItemClick(v, indicator, listIndicatorPosition));
        }
    }
}
