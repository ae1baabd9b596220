// Stand-in for Drive's query Filters (here only eq).
package com.google.android.gms.drive.query;

public class Filters {

    public static <T> Filter eq(SearchableField<T> field, T value) {
        return new Filter(field, value);
    }
}
