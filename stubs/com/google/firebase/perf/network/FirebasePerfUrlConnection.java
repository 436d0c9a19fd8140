// Stand-in for Firebase Performance Monitoring's FirebasePerfUrlConnection: opens the stream as
// URL.openStream does, without timing it.
package com.google.firebase.perf.network;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class FirebasePerfUrlConnection {

    private FirebasePerfUrlConnection() {
    }

    public static InputStream openStream(URL url) throws IOException {
        return url.openStream();
    }
}
