/*
 * Provides a static track method taking a context, id and debug flag; its body is empty.
 */
package app.cards;

import android.content.Context;

public class Tracker {
    public static void track(Context context, String id, boolean debug) {
    }


}
