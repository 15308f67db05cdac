// Stand-in for Realm's RealmConfiguration: the served Realm AAR holds only native libraries built
// for Android, which cannot load in the JVM that Robolectric runs, and its model proxies come from
// a Gradle-only bytecode step. Realm.java describes the store.
package io.realm;

import java.io.File;

public class RealmConfiguration {
    final File directory;
    final long schemaVersion;
    final RealmMigration migration;

    private RealmConfiguration(Builder builder) {
        directory = builder.directory;
        schemaVersion = builder.schemaVersion;
        migration = builder.migration;
    }

    public static class Builder {
        private File directory;
        private long schemaVersion;
        private RealmMigration migration;

        public Builder directory(File directory) {
            this.directory = directory;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            this.schemaVersion = schemaVersion;
            return this;
        }

        public Builder migration(RealmMigration migration) {
            this.migration = migration;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
