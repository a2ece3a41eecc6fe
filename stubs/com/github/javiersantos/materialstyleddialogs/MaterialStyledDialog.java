// Stand-in for the MaterialStyledDialogs library (which no registry serves), written from the app's calls.
package com.github.javiersantos.materialstyleddialogs;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * A MaterialDialog whose body is a coloured header with the icon, then the description and/or
 * the custom view. Title and buttons are MaterialDialog's own.
 */
public class MaterialStyledDialog {
    private final MaterialDialog dialog;

    private MaterialStyledDialog(Builder builder) {
        Context context = builder.context;
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);

        LinearLayout body = new LinearLayout(context);
        body.setOrientation(LinearLayout.VERTICAL);

        if (builder.icon != null || builder.headerColorRes != 0) {
            FrameLayout header = new FrameLayout(context);
            if (builder.headerColorRes != 0) {
                header.setBackgroundColor(ContextCompat.getColor(context, builder.headerColorRes));
            }
            header.setPadding(pad, pad, pad, pad);
            if (builder.icon != null) {
                ImageView iconView = new ImageView(context);
                iconView.setImageDrawable(builder.icon);
                int size = (int) (72 * density);
                header.addView(iconView, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
            }
            body.addView(header, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }

        if (builder.description != null) {
            TextView text = new TextView(context);
            text.setText(builder.description);
            text.setPadding(pad, pad, pad, 0);
            body.addView(text, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }

        if (builder.customView != null) {
            body.addView(builder.customView, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }

        MaterialDialog.Builder md = new MaterialDialog.Builder(context)
                .customView(body, true)
                .cancelable(builder.cancelable);
        if (builder.titleRes != 0) {
            md.title(builder.titleRes);
        }
        if (builder.positiveTextRes != 0) {
            md.positiveText(builder.positiveTextRes);
        }
        if (builder.negativeTextRes != 0) {
            md.negativeText(builder.negativeTextRes);
        }
        if (builder.onPositive != null) {
            md.onPositive(builder.onPositive);
        }
        if (builder.onNegative != null) {
            md.onNegative(builder.onNegative);
        }
        dialog = md.build();
    }

    public void show() {
        dialog.show();
    }

    public static class Builder {
        private final Context context;
        private int titleRes;
        private String description;
        private Drawable icon;
        private int headerColorRes;
        /**
         * This flag is stored but never read, so this stub plays no animation, unlike the library,
         * where the dialog animation setting animates the header when the dialog opens.
         */
        private boolean animated;
        private boolean cancelable = true;
        private int positiveTextRes;
        private int negativeTextRes;
        private MaterialDialog.SingleButtonCallback onPositive;
        private MaterialDialog.SingleButtonCallback onNegative;
        private View customView;

        public Builder(Context context) {
            this.context = context;
        }

        /** Title. */
        public Builder setTitle(int titleRes) {
            this.titleRes = titleRes;
            return this;
        }

        /** Description text. */
        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        /** Header icon. */
        public Builder setIcon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        /** Header background colour (a colour resource). */
        public Builder setHeaderColor(int headerColorRes) {
            this.headerColorRes = headerColorRes;
            return this;
        }

        /** Open and close animation; kept but not used. */
        public Builder withDialogAnimation(boolean animated) {
            this.animated = animated;
            return this;
        }

        /** Whether the dialog can be cancelled. */
        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /** Positive button text. */
        public Builder setPositiveText(int positiveTextRes) {
            this.positiveTextRes = positiveTextRes;
            return this;
        }

        /** Negative button text. */
        public Builder setNegativeText(int negativeTextRes) {
            this.negativeTextRes = negativeTextRes;
            return this;
        }

        /** Positive button callback. */
        public Builder onPositive(MaterialDialog.SingleButtonCallback onPositive) {
            this.onPositive = onPositive;
            return this;
        }

        /** Negative button callback. */
        public Builder onNegative(MaterialDialog.SingleButtonCallback onNegative) {
            this.onNegative = onNegative;
            return this;
        }

        /** Custom view shown below the description. */
        public Builder setCustomView(View customView) {
            this.customView = customView;
            return this;
        }

        /** Builds the dialog. */
        public MaterialStyledDialog build() {
            return new MaterialStyledDialog(this);
        }
    }
}
