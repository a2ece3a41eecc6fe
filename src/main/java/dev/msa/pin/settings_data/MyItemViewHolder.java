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

        nameView = (TextView) view.findViewById(R.id.name_tv);
        descView = (TextView) view.findViewById(R.id.desc_tv);
    }


    /**
     * The click listener is replaced on every bind, so a recycled holder acts on its current item.
     */
    public void bind(final SectionItem item){
        nameView.setText(item.getName());
        descView.setText(item.getDescription());
        // The name is also what screen readers announce for the row.
        itemView.setContentDescription(item.getName());

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Items without an action ignore clicks; the others pass their action to
                // ExportDatabase_Share.
                if ( item.getAction() == null)
                    return;
                ((Application)itemView.getContext().getApplicationContext()).getModule().ExportDatabase_Share(item.getAction());
            }
        });
    }
}
