/*
 * Stand-in for com.hendraanggrian.recyclerview.widget.ExpandableRecyclerView of the
 * expandable-recyclerview library (not served): a RecyclerView listing ExpandableItem rows, and
 * the adapter base those lists use. Each row keeps its own open or closed state (ExpandableItem);
 * binding leaves it as it is.
 */
package com.hendraanggrian.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class ExpandableRecyclerView extends RecyclerView {

    public ExpandableRecyclerView(Context context) {
        super(context);
    }

    public ExpandableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public abstract static class Adapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

        /** The library scrolls an opened row into view with this; the stand-in does not scroll. */
        public Adapter(LinearLayoutManager layoutManager) {
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
        }
    }
}
