/*
 * View holder for a section header row: it caches the header TextView looked up at construction,
 * and setHeader writes the section title into it.
 */
package dev.msa.pin.settings_data;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dev.msa.pin.R;

class Header_HV extends RecyclerView.ViewHolder {
    private final TextView headerText;

    public Header_HV(View itemView) {
        super(itemView);
        headerText = itemView.findViewById(R.id.header_iv);
    }

    public void setHeader(String header){
        headerText.setText(header);
    }
}
