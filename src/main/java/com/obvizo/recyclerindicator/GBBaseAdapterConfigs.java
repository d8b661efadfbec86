/*
 * Holds the orientation that GBRecyclerView gives its LinearLayoutManager, and it cannot change
 * after it is built. The constructor is package-private, so outside code uses Builder, which
 * defaults to VERTICAL when setLayoutManagerOrientation is never called.
 */
package com.obvizo.recyclerindicator;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Settings of a GBBaseRecyclerAdapter, read by GBRecyclerView to build the layout manager.
 */
public class GBBaseAdapterConfigs {
    public static final int VERTICAL = RecyclerView.VERTICAL;

    private final int layoutManagerOrientation;

    GBBaseAdapterConfigs(int layoutManagerOrientation) {
        this.layoutManagerOrientation = layoutManagerOrientation;
    }

    public int getLayoutManagerOrientation() {
        return layoutManagerOrientation;
    }

    public static class Builder {
        private int layoutManagerOrientation = VERTICAL;

        /**
         * The value is passed on unchecked, and LinearLayoutManager only accepts HORIZONTAL or
         * VERTICAL.
         */
        public Builder setLayoutManagerOrientation(int orientation) {
            this.layoutManagerOrientation = orientation;
            return this;
        }

        public GBBaseAdapterConfigs build() {
            return new GBBaseAdapterConfigs(layoutManagerOrientation);
        }
    }
}
