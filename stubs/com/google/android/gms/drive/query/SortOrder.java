// Stand-in for Drive's SortOrder: the fields to sort on, each ascending or descending, first field first.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SortOrder implements Comparator<Metadata> {

    private final List<Comparator<Metadata>> orders;

    private SortOrder(List<Comparator<Metadata>> orders) {
        this.orders = orders;
    }

    @Override
    public int compare(Metadata a, Metadata b) {
        for (Comparator<Metadata> order : orders) {
            int result = order.compare(a, b);
            if (result != 0)
                return result;
        }
        return 0;
    }

    public static class Builder {

        private final List<Comparator<Metadata>> orders = new ArrayList<>();

        /**
         * Only descending order is offered here, while the Drive SortOrder.Builder also has
         * addSortAscending.
         */
        public Builder addSortDescending(SortableField field) {
            orders.add(Collections.reverseOrder(field.order));
            return this;
        }

        public SortOrder build() {
            return new SortOrder(orders);
        }
    }
}
