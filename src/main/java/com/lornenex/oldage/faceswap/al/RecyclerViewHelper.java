/*
 * Wraps a RecyclerView to report its item count and first visible position for paging code.
 */
package com.lornenex.oldage.faceswap.al;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Reads a RecyclerView's item count and first visible position for paging.
 */
public class RecyclerViewHelper {
    private final RecyclerView recyclerView;

    private RecyclerViewHelper(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public static RecyclerViewHelper create(RecyclerView recyclerView) {
        return new RecyclerViewHelper(recyclerView);
    }

    public int getItemCount() {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        // A view with no adapter yet counts as having zero items.
        return adapter == null ? 0 : adapter.getItemCount();
    }

    public int getFirstVisiblePosition() {
        // Throws unless the layout manager is a LinearLayoutManager or a subclass of one.
        return ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
    }
}
