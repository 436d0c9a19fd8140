// Stand-in for Firebase Dynamic Links' ShortDynamicLink: the short link the DynamicLink stand-in made.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public interface ShortDynamicLink {
    Uri getShortLink();
}
