/*
 * The single-player menu. Help, settings, rate, share, mail and stats buttons hand their requests
 * to MainActivity. A new game opens screen code 5 (SinglePlayerSetupFragment) with
 * {"isMatch":false}, and resuming calls MainActivity.startGame(false, true). While Preferences
 * reports a game on, the start button first asks through a TwoButtonDialog: yes resumes, no starts
 * a new game. The continue button is shown only while a game is on. resetMenus closes this
 * fragment's dialog and each of the activity's dialogs.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.cards.Preferences;
import app.dialogs.PlayerStatsDialog;
import app.dialogs.TwoButtonDialog;
import app.models.PlayerStats;

import com.dalrenex.facex.MainActivity;
import com.dalrenex.facex.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SinglePlayerFragment extends Fragment {
    /**
     * Assigned in onViewCreated. onResume and the start button read it, which works because the
     * view is created before either can run.
     */
    private Preferences session;
    private Button continueButton;
    private TwoButtonDialog resumeDialog;
    /**
     * Cleared by onSaveInstanceState; until the next onResume, the help, settings, rate, share and
     * mail buttons do nothing. The stats, start and continue buttons do not check it.
     */
    private boolean resumed;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_single_player_select, parent, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;

        // Checked on every resume, so the continue button matches the current isGameOn value after
        // returning from another screen.
        if (!session.isGameOn()) {
            continueButton.setVisibility(View.INVISIBLE);
        } else {
            continueButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        resumed = false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        resumed = true;

        view.findViewById(R.id.help)
                .setOnClickListener(this::onHelpClicked);

        view.findViewById(R.id.setting)
                .setOnClickListener(this::onSettingsClicked);

        view.findViewById(R.id.rate)
                .setOnClickListener(this::onRateClicked);

        view.findViewById(R.id.share)
                .setOnClickListener(this::onShareClicked);

        view.findViewById(R.id.mail)
                .setOnClickListener(this::onMailClicked);

        view.findViewById(R.id.stats1)
                .setOnClickListener(this::onStatsClicked);

        view.findViewById(R.id.startGame)
                .setOnClickListener(this::onStartGameClicked);

        continueButton = view.findViewById(R.id.continueGame);
        continueButton.setOnClickListener(this::onContinueClicked);

        // Must be set before the isGameOn check below and before onResume reads it.
        session = Preferences.getInstance();

        // Only hides the button here; onResume is what shows it again.
        if (!session.isGameOn()) {
            continueButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void onHelpClicked(View unused) {
        if (getContext() == null
                || !isAdded()
                || !resumed) {
            return;
        }

        ((MainActivity) requireActivity()).showHowToPlay(0);
    }

    private void onSettingsClicked(View unused) {
        if (getContext() == null
                || !isAdded()
                || !resumed) {
            return;
        }

        ((MainActivity) requireActivity()).showSettings();
    }

    private void onRateClicked(View unused) {
        if (getContext() == null
                || !isAdded()
                || !resumed) {
            return;
        }

        ((MainActivity) requireActivity()).showRatingDialog();
    }

    private void onShareClicked(View unused) {
        if (getContext() == null
                || !isAdded()
                || !resumed) {
            return;
        }

        ((MainActivity) requireActivity()).showShareDialog();
    }

    /**
     * This button opens the activity's review dialog.
     */
    private void onMailClicked(View unused) {
        if (getContext() == null
                || !isAdded()
                || !resumed) {
            return;
        }

        ((MainActivity) requireActivity()).showReviewDialog();
    }

    /**
     * Shows the activity's player stats dialog with the stored profile and stats, with editable false
     * and no edit listener.
     */
    private void onStatsClicked(View unused) {

        showPlayerStats(false, null);
    }


    private void onStartGameClicked(View unused) {

        // With a game on, the choice goes through the resume dialog; otherwise the setup screen
        // opens directly.
        if (session.isGameOn()) {
            showResumeDialog();
        } else {
            startNewGame();
        }
    }

    /**
     * Continue resumes without the dialog.
     */
    private void onContinueClicked(View unused) {
        resumeGame();
    }

    /**
     * Adds the setup screen to the back stack under the tag computerQuickGame.
     */
    private void startNewGame() {
        JSONObject o = new JSONObject();
        try {
            o.put("isMatch", false);
            ScreenNavigator.getInstance()
                    .showScreen(
                            getActivity(),
                            5,
                            true,
                            "computerQuickGame",
                            o.toString()
                    );
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * requireActivity throws when the fragment is detached, and the cast needs the host to be
     * MainActivity.
     */
    private void resumeGame() {
        ((MainActivity) requireActivity()).startGame(false, true);
    }

    private void showResumeDialog() {
        // Any earlier dialog is closed first, so only one is held in resumeDialog.
        dismissResumeDialog();

        resumeDialog = new TwoButtonDialog(getContext());
        resumeDialog.setTitleText(getString(R.string.gameOngoing));
        resumeDialog.setMessage(getString(R.string.resume_game));
        resumeDialog.setPositiveText(getString(R.string.yes));
        resumeDialog.setNegativeText(getString(R.string.no));
        resumeDialog.setNegativeBackground(
                ContextCompat.getDrawable(requireContext(), R.drawable.red_button_bg)
        );
        resumeDialog.setPositiveBackground(
                ContextCompat.getDrawable(requireContext(), R.drawable.green_button_bg)
        );

        // Not cancelable, so back and outside taps leave it open; the close control and the two
        // buttons are the ways out.
        resumeDialog.setCancelable(false);
        resumeDialog.setCloseVisible(true);
        resumeDialog.setNegativeVisible(true);

        resumeDialog.setListener(new ResumeDialogListener(this));

        resumeDialog.show();
    }

    /**
     * Each callback closes the dialog before acting, so no dialog is left open behind the next
     * screen. Cancel only closes it.
     */
    static class ResumeDialogListener
            implements TwoButtonDialog.TwoButtonDialogListener {
        final SinglePlayerFragment fragment;

        ResumeDialogListener(SinglePlayerFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onPositive() {
            SinglePlayerFragment.dismissResumeDialogFromCallback(fragment);
            SinglePlayerFragment.resumeGameFromCallback(fragment);
        }

        @Override
        public void onCancel() {
            SinglePlayerFragment.dismissResumeDialogFromCallback(fragment);
        }

        @Override
        public void onNegative() {
            SinglePlayerFragment.dismissResumeDialogFromCallback(fragment);
            SinglePlayerFragment.startNewGameFromCallback(fragment);
        }
    }

    static void dismissResumeDialogFromCallback(SinglePlayerFragment fragment) {
        fragment.dismissResumeDialog();
    }

    static void resumeGameFromCallback(SinglePlayerFragment fragment) {
        fragment.resumeGame();
    }

    static void startNewGameFromCallback(SinglePlayerFragment fragment) {
        fragment.startNewGame();
    }

    /**
     * The reference is cleared even when the dialog was already hidden, so showResumeDialog always
     * builds a new one.
     */
    private void dismissResumeDialog() {
        if (resumeDialog != null) {
            if (resumeDialog.isShowing()) {
                resumeDialog.dismiss();
            }
            resumeDialog = null;
        }
    }

    private void showPlayerStats(boolean editable, PlayerStatsDialog.EditListener listener) {

        // Nothing is shown when there is no activity or getUserData returns null.
        if (getActivity() != null) {
            app.models.UserProfile userProfile = Preferences.getInstance().getUserData();
            PlayerStats stats = Preferences.getInstance().getUserStats();

            if (userProfile != null) {
                ((MainActivity) getActivity())
                        .showPlayerStats(
                                userProfile.getA(),
                                userProfile.getN(),
                                userProfile.getC(),
                                stats,
                                editable,
                                0,
                                false,
                                listener
                        );
            }
        }
    }

    /**
     * Closes the resume dialog, then asks MainActivity to close its stats, how-to-play, share,
     * rating, review, settings and local-rules dialogs. Each activity call is skipped when the
     * fragment has no activity.
     */
    public void resetMenus() {

        dismissResumeDialog();

        if (getActivity() != null) {
            ((MainActivity) getActivity()).dismissPlayerStatsDialog();
        }

        if (getActivity() != null) {
            ((MainActivity) getActivity()).dismissHowToPlayDialog();
        }

        if (getActivity() != null) {
            ((MainActivity) getActivity()).dismissShareDialog();
        }

        if (getActivity() != null) {
            ((MainActivity) getActivity()).dismissRating();
        }

        if (getActivity() != null) {
            ((MainActivity) getActivity()).dismissReviewDialog();
        }

        if (getActivity() != null) {
            ((MainActivity) getActivity()).dismissSettingsDialog();
        }

        if (getActivity() != null) {
            ((MainActivity) getActivity()).dismissLocalRulesDialog();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
