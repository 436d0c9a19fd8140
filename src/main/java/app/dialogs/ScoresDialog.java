/*
 * Shows end-of-round scores for two to four players, reading names, avatars, scores and phases
 * from the GameData passed to setScoreData before the dialog is created. onCreate hides unused
 * rows, fills the rest and sets up the OK and close buttons, whose taps go to a
 * ScoresActionListener. Two posted Runnables then jump the scroll view to the bottom and, after a
 * delay, animate it back to the top.
 */
package app.dialogs;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalrenex.facex.R;

import app.cards.GameData;
import app.cards.ImageLoader;

public class ScoresDialog extends Dialog {

    /**
     * Must be set before the dialog is created; onCreate dereferences it with no null check.
     */
    private GameData scoreData;
    private ScrollView scrollView;

    private ScoresActionListener listener;

    private final Context context;
    /**
     * Mode 1 turns OK into a continue button and hides close; any other value keeps both.
     */
    private final int mode;

    public ScoresDialog(Context context, int mode) {
        super(context, R.style.SlidingDialog);
        this.context = context;
        this.mode = mode;
    }

    /**
     * Fires half a second after the jump to the bottom, starting the animated return to the top.
     */
    private void scheduleScrollToTop() {
        ScrollToTopTask task = new ScrollToTopTask(this);
        scrollView.postDelayed(task, 500);
    }

    private void onOkClicked(View view) {
        if (listener != null) listener.onOk();
    }

    private void onCloseClicked(View view) {
        if (listener != null) listener.onClose();
    }

    public void setListener(ScoresActionListener listener) {
        this.listener = listener;
    }

    public void setScoreData(GameData data) {
        this.scoreData = data;
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_player_scores);

        try {

            WindowManager.LayoutParams params = getWindow() != null ? getWindow().getAttributes() : null;

            if (params != null) {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                getWindow().setAttributes((WindowManager.LayoutParams) params);
            }
        } catch (Exception e) {
            // Full width, height from content; any failure is printed and the dialog keeps its
            // default size.
            e.printStackTrace();
        }


        scrollView = findViewById(R.id.settingsScroller);
        // A player count below 4 hides row 4, and below 3 also hides row 3.
        // Rows 1 and 2 are always filled, so every list needs at least two entries.
        if (scoreData.playerCount < 4) {
            findViewById(R.id.nameLayout_PopUp4).setVisibility(View.GONE);
            if (scoreData.playerCount < 3) {
                findViewById(R.id.nameLayout_PopUp3).setVisibility(View.GONE);
            }
        }
        // Row 1 is always the local player, so its name is the fixed "you" string rather than
        // playerNames.get(0). Every shown phase is one less than the stored value, out of 10: a
        // stored phase of 3 shows "2/10" and sets the bar's progress to 2.
        ImageLoader.loadImage(context, findViewById(R.id.score_profileImage1), scoreData.playerAvatars.get(0));
        ((TextView) findViewById(R.id.name1)).setText(R.string.you);

        ((TextView) findViewById(R.id.score1)).setText(Integer.toString(scoreData.scores.get(0)));
        ((TextView) findViewById(R.id.phase1)).setText((scoreData.phases.get(0) - 1) + "/10");
        ((ProgressBar) findViewById(R.id.phase_progress1)).setProgress(scoreData.phases.get(0) - 1);
        // Row 2, unlike row 1, takes its name from playerNames.
        ImageLoader.loadImage(context, findViewById(R.id.score_profileImage2), scoreData.playerAvatars.get(1));
        ((TextView) findViewById(R.id.name2)).setText(scoreData.playerNames.get(1));
        ((TextView) findViewById(R.id.score2)).setText(Integer.toString(scoreData.scores.get(1)));
        ((TextView) findViewById(R.id.phase2)).setText((scoreData.phases.get(1) - 1) + "/10");
        ((ProgressBar) findViewById(R.id.phase_progress2)).setProgress(scoreData.phases.get(1) - 1);
        // Rows 3 and 4 are filled under the same player count limits that kept them visible above, so
        // indexes 2 and 3 are read only when those players exist.
        if (scoreData.playerCount > 2) {
            ImageLoader.loadImage(context, findViewById(R.id.score_profileImage3), scoreData.playerAvatars.get(2));
            ((TextView) findViewById(R.id.name3)).setText(scoreData.playerNames.get(2));
            ((TextView) findViewById(R.id.score3)).setText(Integer.toString(scoreData.scores.get(2)));
            ((TextView) findViewById(R.id.phase3)).setText((scoreData.phases.get(2) - 1) + "/10");
            ((ProgressBar) findViewById(R.id.phase_progress3)).setProgress(scoreData.phases.get(2) - 1);
        }
        if (scoreData.playerCount > 3) {
            ImageLoader.loadImage(context, findViewById(R.id.score_profileImage4), scoreData.playerAvatars.get(3));
            ((TextView) findViewById(R.id.name4)).setText(scoreData.playerNames.get(3));
            ((TextView) findViewById(R.id.score4)).setText(Integer.toString(scoreData.scores.get(3)));
            ((TextView) findViewById(R.id.phase4)).setText((scoreData.phases.get(3) - 1) + "/10");
            ((ProgressBar) findViewById(R.id.phase_progress4)).setProgress(scoreData.phases.get(3) - 1);
        }

        Button ok = findViewById(R.id.scores_ok);
        // The OK button starts pulsing as soon as the dialog is created.
        ok.startAnimation(AnimationUtils.loadAnimation(context, R.anim.button_emphasis));
        if (mode == 1) {
            ok.setText(R.string.continueString);
            findViewById(R.id.score_close).setVisibility(View.GONE);
        }
        ok.setOnClickListener(v -> onOkClicked(v));
        // The close listener is set even in mode 1, where the button is hidden.
        findViewById(R.id.score_close).setOnClickListener(v -> onCloseClicked(v));
        // scroll to the bottom first, then animate back to the top
        scrollView.post(new ScrollToBottomTask(this));
    }

    /**
     * Runs from the view's message queue instead of inline in onCreate, jumps to the bottom, then
     * chains the delayed scroll back up.
     */
    static class ScrollToBottomTask implements Runnable {
        /**
         * Holds a strong reference to the dialog until the task runs.
         */
        private final ScoresDialog dialog;

        ScrollToBottomTask(ScoresDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void run() {
            if (dialog.scrollView != null) {
                dialog.scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                dialog.scheduleScrollToTop();
            }
        }
    }

    static class ScrollToTopTask implements Runnable {
        private final ScoresDialog dialog;

        ScrollToTopTask(ScoresDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void run() {
            if (dialog.scrollView != null) {
                // With a single target value the animator starts from the current scrollY and
                // moves to 0 over one second.
                ObjectAnimator animator = ObjectAnimator.ofInt(dialog.scrollView, "scrollY", 0);
                animator.setDuration(1000);
                animator.start();
            }
        }
    }

    public interface ScoresActionListener {
        void onOk();

        void onClose();
    }
}
