/*
 * Shows an exit confirmation screen and routes its buttons: feedback sends an email through
 * ShareUtils, exit asks MainActivity to close the app, and no pops this fragment off the back
 * stack. onViewCreated also fills a promo block with one randomly chosen entry from three parallel
 * resource arrays of names, drawable names and links. Tapping the promo image opens that entry's
 * link. The resumed flag is set in onResume and cleared in onSaveInstanceState, and it gates the
 * back-stack pop.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.cards.Preferences;
import app.cards.ShareUtils;
import androidx.appcompat.content.res.AppCompatResources;

import com.dalrenex.facex.MainActivity;
import com.dalrenex.facex.R;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class ExitFragment extends Fragment {

    /**
     * True only between onResume and the next onSaveInstanceState. onNoClick checks it so that
     * popBackStack is not attempted after state is saved, which FragmentManager rejects.
     */
    private boolean resumed;

    private void onFeedbackClick(View view) {
        if (getActivity() != null) {
            ShareUtils.sendFeedbackEmail(getContext(), "0", 1);
        }
    }

    private void onExitClick(View view) {
        returnToMainMenu();
    }

    private void onNoClick(View view) {
        if (!isAdded()) return;
        if (!resumed) return;
        if (getActivity() != null) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    private void onOtherGameClick(String link, View view) {
        ShareUtils.openViewUrl(requireContext(), link);
    }

    public void returnToMainMenu() {
        // The host is cast to MainActivity, so this fragment must be hosted by it. When detached,
        // nothing happens.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).exitApp();
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_exit, viewGroup, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        resumed = false;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);

        view.findViewById(R.id.feedBack_exitScreen).setOnClickListener(this::onFeedbackClick);
        view.findViewById(R.id.exit_exitScreen).setOnClickListener(this::onExitClick);

        Button noButton = view.findViewById(R.id.no_exitScreen);
        noButton.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.button_emphasis));
        noButton.setOnClickListener(this::onNoClick);

        // When the show_ads preference is false, the promo block is made INVISIBLE and keeps its
        // space. The code below still fills it.
        if (!Preferences.getInstance().getBoolean("show_ads")) {
            View otherContainer = view.findViewById(R.id.othergames_layout);
            otherContainer.setVisibility(View.INVISIBLE);
        }

        List<String> names = Arrays.asList(
                getResources().getStringArray(R.array.appNameList)
        );
        List<String> images = Arrays.asList(
                getResources().getStringArray(R.array.appImageList)
        );
        List<String> links = Arrays.asList(
                getResources().getStringArray(R.array.appLinkList)
        );

        // One index picks matching entries from all three arrays, so the images and links arrays
        // need at least as many items as names. With 3 names, random is 0, 1 or 2. An empty names
        // array makes nextInt throw.
        int random = new Random().nextInt(names.size());
        String link = links.get(random);

        ImageView otherImage = view.findViewById(R.id.other_image);
        // Finds the drawable whose resource name equals the chosen image entry in this app's
        // package.
        int imageId = requireContext().getResources().getIdentifier(
                images.get(random),
                "drawable",
                requireContext().getPackageName()
        );

        otherImage.setImageDrawable(AppCompatResources.getDrawable(requireContext(), imageId));
        otherImage.setOnClickListener(view1 -> onOtherGameClick(link, view1));

        TextView otherTitle = view.findViewById(R.id.other_name);
        otherTitle.setText(names.get(random));

        otherImage.startAnimation(AnimationUtils.loadAnimation(requireContext(), R.anim.button_emphasis));
    }
}
