// Stand-in for Drive's SortableField: the metadata fields a query can sort on (here CREATED_DATE).
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

import java.util.Comparator;

public class SortableField {

    public static final SortableField CREATED_DATE = new SortableField(new Comparator<Metadata>() {
        @Override
        public int compare(Metadata a, Metadata b) {
            return a.getCreatedDate().compareTo(b.getCreatedDate());
        }
    });

    final Comparator<Metadata> order;

    private SortableField(Comparator<Metadata> order) {
        this.order = order;
    }
}
