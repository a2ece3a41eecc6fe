/*
 * Adapts one Settings_Section to the sectioned RecyclerView adapter. It names the header and item
 * layouts, reports how many items the section has, and creates and binds a Header_HV and
 * MyItemViewHolder for them. The casts in the bind methods rely on the holder types that
 * getHeaderViewHolder and getItemViewHolder return.
 */
package dev.msa.pin.settings_data;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import dev.msa.pin.Pojos.Settings_Section;
import dev.msa.pin.R;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

public class MySection extends StatelessSection {
    private Settings_Section section;

    public MySection(Settings_Section section){
        super(SectionParameters.builder().itemResourceId(R.layout.settings_item_layout).headerResourceId(R.layout.settings_headr_layout).build());
        this.section = section;
    }

    @Override
    public int getContentItemsTotal() {
        return section.getItems().size(); // number of items of this section
    }


    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final MyItemViewHolder itemHolder = (MyItemViewHolder) viewHolder;

        itemHolder.bind(section.getItems().get(position));
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new Header_HV(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        super.onBindHeaderViewHolder(holder);
        Header_HV headerHolder = (Header_HV) holder;
        headerHolder.setHeader(section.getTitle());
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new MyItemViewHolder(view);
    }

}
