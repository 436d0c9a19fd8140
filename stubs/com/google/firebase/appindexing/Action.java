// Stand-in for Firebase App Indexing's Action: a user action (its type, the name and URL of what it is
// done on), made by the Actions stand-in.
package com.google.firebase.appindexing;

import java.util.Objects;

public class Action {

    private final String type;
    private final String name;
    private final String url;

    /** Used by the Actions builders. */
    public Action(String type, String name, String url) {
        this.type = type;
        this.name = name;
        this.url = url;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Action && ((Action) other).type.equals(type)
                && Objects.equals(((Action) other).name, name) && Objects.equals(((Action) other).url, url);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, name, url);
    }
}
