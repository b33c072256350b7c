/* Stand-in for Play services' AutocompleteFilter. */
package com.google.android.gms.location.places;

public final class AutocompleteFilter {

    public static final int TYPE_FILTER_ADDRESS = 2;

    String country;

    public static final class Builder {

        private final AutocompleteFilter mFilter = new AutocompleteFilter();

        /** Places here have no type. */
        public Builder setTypeFilter(int typeFilter) {
            // The type is dropped here, unlike the real builder, which limits results to this
            // type.
            return this;
        }

        public Builder setCountry(String country) {
            mFilter.country = country;
            return this;
        }

        public AutocompleteFilter build() {
            return mFilter;
        }
    }
}
