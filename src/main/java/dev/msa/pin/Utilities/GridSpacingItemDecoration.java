/*
 * RecyclerView item decoration whose getItemOffsets leaves outRect as passed in, adding no offsets
 * of its own.
 */
package dev.msa.pin.Utilities;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    }
}
