// Stand-in for Drive's MetadataChangeSet: here only the title a new file gets.
package com.google.android.gms.drive;

public class MetadataChangeSet {

    final String title;

    private MetadataChangeSet(String title) {
        this.title = title;
    }

    public static class Builder {

        private String title;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public MetadataChangeSet build() {
            return new MetadataChangeSet(title);
        }
    }
}
