// Stand-in for the michaelbel BottomSheet library (which no registry serves), written from the app's calls.
package org.michaelbel.bottomsheet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/** A bottom sheet with a title above an inflated layout. */
public class BottomSheet {

    public static class Builder {
        private final Context context;
        private int titleRes;
        private int layoutRes;
        private BottomSheetDialog dialog;

        public Builder(Context context) {
            this.context = context;
        }

        /** Title. */
        public Builder setTitle(int titleRes) {
            this.titleRes = titleRes;
            return this;
        }

        /** Content layout, inflated with the given context so android:onClick reaches it. */
        public Builder setView(int layoutRes) {
            this.layoutRes = layoutRes;
            return this;
        }

        /** Builds and shows the sheet. */
        public Builder show() {
            float density = context.getResources().getDisplayMetrics().density;
            int pad = (int) (16 * density);

            LinearLayout body = new LinearLayout(context);
            body.setOrientation(LinearLayout.VERTICAL);
            if (titleRes != 0) {
                TextView title = new TextView(context);
                title.setText(titleRes);
                title.setPadding(pad, pad, pad, pad);
                body.addView(title, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            if (layoutRes != 0) {
                View content = LayoutInflater.from(context).inflate(layoutRes, body, false);
                body.addView(content);
            }

            dialog = new BottomSheetDialog(context);
            dialog.setContentView(body);
            dialog.show();
            return this;
        }

        /** Dismisses the sheet if shown. */
        public void dismiss() {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }
}
