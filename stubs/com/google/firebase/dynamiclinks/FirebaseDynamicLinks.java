// Stand-in for Firebase Dynamic Links' FirebaseDynamicLinks: a plain in-process replacement with no
// link server. A short link is made on the device from the long link, and the links made in this
// process are resolved back; getDynamicLink reads the deep link (the long link's "link" parameter)
// from the intent's data, and gives null when the data is no dynamic link.
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class FirebaseDynamicLinks {

    private static final FirebaseDynamicLinks INSTANCE = new FirebaseDynamicLinks();
    /** Long link of each short link made in this process. */
    private static final Map<String, String> longLinks = new HashMap<>();

    private FirebaseDynamicLinks() {
    }

    public static FirebaseDynamicLinks getInstance() {
        return INSTANCE;
    }

    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        Uri data = intent == null ? null : intent.getData();
        if (data == null) {
            return Tasks.forResult(null);
        }
        String longLink;
        synchronized (longLinks) {
            longLink = longLinks.get(data.toString());
        }
        String link = (longLink == null ? data : Uri.parse(longLink)).getQueryParameter("link");
        return Tasks.forResult(link == null ? null : new PendingDynamicLinkData(Uri.parse(link)));
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder();
    }

    /** A new short link under domainUriPrefix, made of six random letters and digits, for longLink. */
    static Uri shorten(String domainUriPrefix, Uri longLink) {
        SecureRandom random = new SecureRandom();
        synchronized (longLinks) {
            String shortLink;
            do {
                StringBuilder code = new StringBuilder();
                for (int i = 0; i < 6; i++) {
                    code.append(Character.forDigit(random.nextInt(36), 36));
                }
                shortLink = domainUriPrefix + "/" + code;
            } while (longLinks.containsKey(shortLink));
            longLinks.put(shortLink, longLink.toString());
            return Uri.parse(shortLink);
        }
    }
}
