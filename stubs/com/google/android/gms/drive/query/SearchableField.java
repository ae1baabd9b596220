// Stand-in for Drive's SearchableField: the metadata fields a query can filter on (here TRASHED).
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

public abstract class SearchableField<T> {

    public static final SearchableField<Boolean> TRASHED = new SearchableField<Boolean>() {
        @Override
        Boolean valueOf(Metadata metadata) {
            return metadata.isTrashed();
        }
    };

    abstract T valueOf(Metadata metadata);
}
