/*
 * Shows the About screen. It inflates the layout, puts the app version from ShareUtils after a "v
 * " prefix in the version label, and makes the privacy link open a fixed policy page through
 * ShareUtils.openUrl. The click goes through a static listener, which checks that the fragment
 * still has a context before calling back into it.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.cards.ShareUtils;

import com.dalrenex.facex.R;

public class AboutFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_about, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.privacyLink).setOnClickListener(new PrivacyLinkListener(this));

        // A version of 2.4 makes the label read "v 2.4".
        String ver = "v " + ShareUtils.getAppVersion(requireContext());
        TextView appVersion = view.findViewById(R.id.appVersion);
        appVersion.setText(ver);
    }

    private void openPrivacyPolicy() {
        ShareUtils.openUrl(requireActivity(),
                "https://privacy.example/policy/");
    }

    static void onPrivacyLinkClick(AboutFragment fragment) {
        fragment.openPrivacyPolicy();
    }

    static class PrivacyLinkListener implements View.OnClickListener {
        final AboutFragment aboutFragment;

        PrivacyLinkListener(AboutFragment aboutFragment) {
            this.aboutFragment = aboutFragment;
        }

        @Override
        public void onClick(View view) {
            // A detached fragment has no context, and requireActivity() in openPrivacyPolicy would
            // then throw, so a late click is ignored.
            if (aboutFragment.getContext() != null) {
                onPrivacyLinkClick(aboutFragment);
            }
        }
    }
}
