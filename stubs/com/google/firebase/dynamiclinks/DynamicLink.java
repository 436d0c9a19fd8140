// Stand-in for Firebase Dynamic Links' DynamicLink: builds the long link, whose query holds the deep
// link and the other parameters, and shortens it through the FirebaseDynamicLinks stand-in.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicLink {

    private DynamicLink() {
    }

    public static class Builder {
        private final Map<String, String> parameters = new LinkedHashMap<>();
        private String domainUriPrefix;

        Builder() {
        }

        public Builder setLink(Uri link) {
            parameters.put("link", link.toString());
            return this;
        }

        public Builder setDomainUriPrefix(String domainUriPrefix) {
            this.domainUriPrefix = domainUriPrefix;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters androidParameters) {
            parameters.putAll(androidParameters.parameters);
            return this;
        }

        public Builder setGoogleAnalyticsParameters(GoogleAnalyticsParameters googleAnalyticsParameters) {
            parameters.putAll(googleAnalyticsParameters.parameters);
            return this;
        }

        public Builder setSocialMetaTagParameters(SocialMetaTagParameters socialMetaTagParameters) {
            parameters.putAll(socialMetaTagParameters.parameters);
            return this;
        }

        public Task<ShortDynamicLink> buildShortDynamicLink() {
            if (domainUriPrefix == null || !parameters.containsKey("link")) {
                return Tasks.forException(new IllegalArgumentException("A link and a domain URI prefix are needed"));
            }
            Uri.Builder longLink = Uri.parse(domainUriPrefix).buildUpon().path("/");
            for (Map.Entry<String, String> parameter : parameters.entrySet()) {
                longLink.appendQueryParameter(parameter.getKey(), parameter.getValue());
            }
            Uri shortLink = FirebaseDynamicLinks.shorten(domainUriPrefix, longLink.build());
            // The task is already complete when it is returned, unlike Firebase, where the short
            // link comes back later from the link service over the network.
            return Tasks.forResult(() -> shortLink);
        }
    }

    public static class AndroidParameters {
        final Map<String, String> parameters = new LinkedHashMap<>();

        private AndroidParameters() {
        }

        public static class Builder {
            private final AndroidParameters result = new AndroidParameters();

            public Builder(String packageName) {
                result.parameters.put("apn", packageName);
            }

            public AndroidParameters build() {
                return result;
            }
        }
    }

    public static class GoogleAnalyticsParameters {
        final Map<String, String> parameters = new LinkedHashMap<>();

        private GoogleAnalyticsParameters() {
        }

        public static class Builder {
            private final GoogleAnalyticsParameters result = new GoogleAnalyticsParameters();

            public Builder setCampaign(String campaign) {
                result.parameters.put("utm_campaign", campaign);
                return this;
            }

            public Builder setContent(String content) {
                result.parameters.put("utm_content", content);
                return this;
            }

            public Builder setMedium(String medium) {
                result.parameters.put("utm_medium", medium);
                return this;
            }

            public GoogleAnalyticsParameters build() {
                return result;
            }
        }
    }

    public static class SocialMetaTagParameters {
        final Map<String, String> parameters = new LinkedHashMap<>();

        private SocialMetaTagParameters() {
        }

        public static class Builder {
            private final SocialMetaTagParameters result = new SocialMetaTagParameters();

            public Builder setTitle(String title) {
                result.parameters.put("st", title);
                return this;
            }

            public Builder setDescription(String description) {
                result.parameters.put("sd", description);
                return this;
            }

            public SocialMetaTagParameters build() {
                return result;
            }
        }
    }
}
