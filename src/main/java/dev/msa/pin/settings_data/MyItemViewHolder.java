/*
 * View holder for one settings row: it caches the name and description views, and bind() fills
 * them from a SectionItem and sets a click that posts the item's value on the application's RxBus.
 */
package dev.msa.pin.settings_data;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dev.msa.pin.Application;
import dev.msa.pin.Pojos.SectionItem;
import dev.msa.pin.R;

class MyItemViewHolder extends RecyclerView.ViewHolder {

    private final TextView nameView;
    private final TextView descView;

    public MyItemViewHolder(View view) {
        super(view);

        nameView = view.findViewById(R.id.name_tv);
        descView = view.findViewById(R.id.desc_tv);
    }


    /**
     * Runs on every rebind and replaces the click listener each time, so a recycled view always
     * posts the value of the item it currently shows.
     */
    public void bind(final SectionItem item){
        nameView.setText(item.getKey());
        descView.setText(item.getTitle());
        itemView.setContentDescription(item.getKey());

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Items without a value ignore clicks; the others post their value on the app's
                // bus, where Settings runs the matching action.
                if ( item.getValue() == null)
                    return;
                ((Application)itemView.getContext().getApplicationContext()).getBus().post(item.getValue());
            }
        });
    }
}
