// Stand-in for Drive's Query: filters that must all hold, and a sort order.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Query {

    private final List<Filter> filters;
    private final SortOrder sortOrder;

    private Query(List<Filter> filters, SortOrder sortOrder) {
        this.filters = filters;
        this.sortOrder = sortOrder;
    }

    /** The stand-in's own: the files of the list that pass every filter, in the sort order. */
    public List<Metadata> select(List<Metadata> files) {
        List<Metadata> result = new ArrayList<>();
        for (Metadata metadata : files) {
            boolean match = true;
            for (Filter filter : filters)
                match = match && filter.matches(metadata);
            if (match)
                result.add(metadata);
        }
        if (sortOrder != null)
            Collections.sort(result, sortOrder);
        return result;
    }

    public static class Builder {

        private final List<Filter> filters = new ArrayList<>();
        private SortOrder sortOrder;

        public Builder setSortOrder(SortOrder sortOrder) {
            this.sortOrder = sortOrder;
            return this;
        }

        public Builder addFilter(Filter filter) {
            filters.add(filter);
            return this;
        }

        public Query build() {
            return new Query(filters, sortOrder);
        }
    }
}
