// Stand-in for the SectionedRecyclerViewAdapter library (which no registry serves), written from the app's calls.
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** One section of a SectionedRecyclerViewAdapter: a header row followed by item rows. */
public abstract class StatelessSection {
    private final SectionParameters parameters;

    public StatelessSection(SectionParameters parameters) {
        this.parameters = parameters;
    }

    int getItemLayoutRes() {
        return parameters.itemLayoutRes;
    }

    /**
     * Every section is shown with a header row from this layout, since nothing here marks a
     * section as headerless as the library allows.
     */
    int getHeaderLayoutRes() {
        return parameters.headerLayoutRes;
    }

    public abstract int getContentItemsTotal();

    public abstract RecyclerView.ViewHolder getItemViewHolder(View view);

    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    /** Default header holder: a plain holder around the inflated view. */
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new RecyclerView.ViewHolder(view) {
        };
    }

    /** Default header binding does nothing. */
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
    }
}
