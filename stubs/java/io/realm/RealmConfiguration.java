/* Stand-in for Realm's configuration: names the store a Realm opens (see Realm). */
package io.realm;

import android.content.Context;

public class RealmConfiguration {

    private final String name;

    private RealmConfiguration(String name) {
        this.name = name;
    }

    public String getRealmFileName() {
        return name;
    }

    public static class Builder {
        private String name = "default.realm";

        /**
         * Ignores the context, which Realm uses to locate its file.
         */
        public Builder(Context context) {
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(name);
        }
    }
}
