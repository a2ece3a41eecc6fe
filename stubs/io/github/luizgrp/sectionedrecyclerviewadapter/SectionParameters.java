// Stand-in for the SectionedRecyclerViewAdapter library (which no registry serves), written from the app's calls.
package io.github.luizgrp.sectionedrecyclerviewadapter;

/** Layout resources of one section: its header row and its item rows. */
public class SectionParameters {
    final int itemLayoutRes;
    final int headerLayoutRes;

    private SectionParameters(Builder builder) {
        this.itemLayoutRes = builder.itemLayoutRes;
        this.headerLayoutRes = builder.headerLayoutRes;
    }

    /** Starts a builder. */
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private int itemLayoutRes;
        /**
         * An unset header stays 0 here, yet the adapter still gives every section a header row,
         * while the library treats a section without a header layout as having no header.
         */
        private int headerLayoutRes;

        /** Sets the item row layout. */
        public Builder itemResourceId(int itemLayoutRes) {
            this.itemLayoutRes = itemLayoutRes;
            return this;
        }

        /** Sets the header row layout. */
        public Builder headerResourceId(int headerLayoutRes) {
            this.headerLayoutRes = headerLayoutRes;
            return this;
        }

        /** Builds the parameters. */
        public SectionParameters build() {
            return new SectionParameters(this);
        }
    }
}
