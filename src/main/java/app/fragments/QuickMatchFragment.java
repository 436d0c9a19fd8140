/*
 * Shows the player's name and avatar beside three opponent slots, each a disabled WheelView of
 * four avatars. onOpponentReady marks the slots as searching, spins the wheels and starts a
 * 60-second countdown on a java.util.Timer. Its CountdownTask posts each one-second tick to the UI
 * thread, and once the time runs out it stops the wheels. searchPending remembers the request, so
 * a call made before the view exists is shown when onViewCreated runs. onStop cancels the timer,
 * and onStart schedules a new one that continues from remainingMillis.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.adapters.PlayerCardAdapter;
import app.cards.ImageLoader;
import app.cards.Preferences;
import app.cards.ToastHelper;
import app.listeners.WheelListener;
import app.listeners.WheelScrollListener;
import app.models.UserProfile;

import com.dalrenex.facex.R;
import com.dalrenex.facex.Wheel.WheelView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class QuickMatchFragment extends Fragment {

    private TextView opponent1Name;
    private TextView opponent2Name;
    private TextView opponent3Name;
    private TextView timerText;
    private WheelView wheel1;
    private WheelView wheel2;
    private WheelView wheel3;

    /**
     * Starts at 0 and is set to 60000 by startCountdown, then drops 1000 per tick. The label, the
     * timer thread and showWaitMessage all read it.
     */
    private long remainingMillis;
    /**
     * Null whenever no countdown is scheduled; onStart and cancelTimer rely on that.
     */
    private Timer timer;
    /**
     * Only ever set to true here, so each later view and each onStart picks the search up again.
     */
    private boolean searchPending;
    /**
     * Set at the end of onViewCreated. showSearching touches the views, so onOpponentReady waits
     * for this flag before calling it.
     */
    private boolean viewReady;
    /**
     * Both wheel listeners have empty callbacks.
     */
    private final WheelListener wheelListener = new IdleWheelListener(this);

    private final WheelScrollListener wheelScrollListener = new IdleWheelScrollListener(this);

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_quick_match, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView playerName = view.findViewById(R.id.playerName_quickGame);
        ImageView playerDp = view.findViewById(R.id.playerDp_quickGame);

        opponent1Name = view.findViewById(R.id.opponent_1_Name_quickGame);
        opponent2Name = view.findViewById(R.id.opponent_2_Name_quickGame);
        opponent3Name = view.findViewById(R.id.opponent_3_Name_quickGame);

        wheel1 = view.findViewById(R.id.wheel_opponent_1);
        wheel2 = view.findViewById(R.id.wheel_opponent_2);
        wheel3 = view.findViewById(R.id.wheel_opponent_3);
        timerText = view.findViewById(R.id.timerText_quickMatch);

        setupWheel(wheel1);
        setupWheel(wheel2);
        setupWheel(wheel3);

        if (getActivity() != null) {
            UserProfile userProfile = Preferences.getInstance().getUserData();

            playerName.setText(userProfile.getN());

            ImageLoader.loadImage(
                    getContext(),
                    playerDp,
                    userProfile.getA(),
                    R.drawable.default_rolling_avatar_1
            );
        }

        // This runs for every new view, also after a state restore.
        updateTimerText();

        // A search requested earlier is shown on this view. It goes through startCountdown, so the
        // countdown restarts at 60 seconds.
        if (searchPending) {
            showSearching();
        }

        // Set last, so an onOpponentReady call before this point only records searchPending.
        viewReady = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A countdown that onStop cancelled goes on from the time it had left.
        if (searchPending && viewReady && timer == null) {
            timer = new Timer();
            timer.scheduleAtFixedRate(new CountdownTask(this), 1000, 1000);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The countdown stops once the fragment is no longer visible. onStart starts it again.
        cancelTimer();
    }

    private void setupWheel(WheelView wheel) {
        List<Integer> avatars = buildAvatarList();
        PlayerCardAdapter adapter = new PlayerCardAdapter(requireContext(), avatars);

        wheel.setViewAdapter(adapter);
        wheel.setCurrentItem((int) (Math.random() * 10));

        wheel.addScrollListener(wheelScrollListener);
        wheel.addWheelListener(wheelListener);

        wheel.setCurrentItem(1);

        wheel.setCyclic(true);
        // LinearInterpolator gives the wheel's scroll a constant rate.
        wheel.setInterpolator(new LinearInterpolator());
        wheel.setEnabled(false);
    }

    static class IdleWheelListener implements WheelListener {
        final QuickMatchFragment quickMatch;

        @Override
        public void onScrollingStarted(WheelView wheel) {
        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
        }

        IdleWheelListener(QuickMatchFragment quickMatch) {
            this.quickMatch = quickMatch;
        }
    }

    static class IdleWheelScrollListener implements WheelScrollListener {
        final QuickMatchFragment quickMatch;

        @Override
        public void onScrollChanged(WheelView wheel, int oldValue, int newValue) {
        }

        IdleWheelScrollListener(QuickMatchFragment quickMatch) {
            this.quickMatch = quickMatch;
        }
    }

    /**
     * Each wheel gets its own new list and adapter over the same four drawables.
     */
    private List<Integer> buildAvatarList() {
        List<Integer> avatars = new ArrayList<>();
        avatars.add(R.drawable.default_rolling_avatar_1);
        avatars.add(R.drawable.default_rolling_avatar_2);
        avatars.add(R.drawable.default_rolling_avatar_3);
        avatars.add(R.drawable.default_rolling_avatar_4);
        return avatars;
    }

    /**
     * Cancels any running timer first, so at most one CountdownTask ticks. The label shows 01:00
     * at once, and the first tick follows one second later.
     */
    private void startCountdown() {
        cancelTimer();

        long timerDuration = 60000L;

        remainingMillis = timerDuration;
        updateTimerText();
        timer = new Timer();

        timer.scheduleAtFixedRate(new CountdownTask(this),
                1000,
                1000);
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void showSearching() {
        opponent1Name.setText(R.string.searching);
        opponent2Name.setText(R.string.searching);
        opponent3Name.setText(R.string.searching);
        spinAllWheels();
        startCountdown();
    }

    /**
     * Minutes are taken within the hour and seconds within the minute. 59000 ms gives 0 and 59, so
     * "00:59"; 60000 gives "01:00".
     */
    private void updateTimerText() {
        long remainingTime = remainingMillis;
        timerText.setText(String.format(Locale.ENGLISH,
                "%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(remainingTime) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(remainingTime)),
                TimeUnit.MILLISECONDS.toSeconds(remainingTime) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(remainingTime))
        ));
    }

    /**
     * Runs on the Timer's background thread, so it changes no views itself and posts work with
     * runOnUiThread. Starting from 60000, sixty ticks bring the count to 0. The run after that,
     * about 61 seconds in, cancels the timer and stops the wheels.
     */
    static class CountdownTask extends TimerTask {
        final QuickMatchFragment quickMatch;

        CountdownTask(QuickMatchFragment quickMatch) {
            this.quickMatch = quickMatch;
        }

        @Override
        public void run() {
            // Without an activity the run returns without cancelling, and later runs check again.
            if (quickMatch.getActivity() == null) {
                return;
            }

            if (quickMatch.remainingMillis > 1) {
                quickMatch.getActivity().runOnUiThread(new TickRunnable(this));
                return;
            }
            quickMatch.cancelTimer();
            if (quickMatch.getActivity() != null) {
                quickMatch.getActivity().runOnUiThread(new StopRunnable(this));
            }
        }

        static class TickRunnable implements Runnable {
            final CountdownTask task;

            TickRunnable(CountdownTask task) {
                this.task = task;
            }

            @Override
            public void run() {
                task.quickMatch.tickCountdown();
            }
        }

        static class StopRunnable implements Runnable {
            final CountdownTask task;

            StopRunnable(CountdownTask task) {
                this.task = task;
            }

            @Override
            public void run() {
                // The stop runs later on the UI thread, so it checks again that the fragment is
                // still attached.
                if (task.quickMatch.getContext() != null && task.quickMatch.isAdded()) {
                    task.quickMatch.stopAllWheels();
                }
            }
        }

    }

    /**
     * Called only through TickRunnable, on the UI thread.
     */
    private void tickCountdown() {
        remainingMillis -= 1000L;
        updateTimerText();
    }

    private void spinAllWheels() {
        postSpin(wheel1);
        postSpin(wheel2);
        postSpin(wheel3);
    }

    /**
     * post runs the spin on the UI thread through the wheel's own message queue.
     */
    private void postSpin(WheelView wheel) {
        wheel.post(() -> spinWheel(wheel));
    }

    private void spinWheel(WheelView wheel) {
        if (getContext() == null) {
            return;
        }

        wheel.selectItem(
                wheel.getCurrentItem(),
                false
        );
        // A random distance from 240 to 289, scrolled over 60000 ms, the same length as the
        // countdown.
        int randomSeedSpin = 240 + (int) (Math.random() * 50);
        wheel.scroll(randomSeedSpin, 60000);
    }

    private void stopAllWheels() {
        stopWheel(wheel1);
        stopWheel(wheel2);
        stopWheel(wheel3);
    }

    private void stopWheel(WheelView wheel) {
        wheel.stopScrolling();
    }

    /**
     * Whole seconds, truncated: 45500 ms shows "45 sec.", and before any countdown it shows 0.
     */
    public void showWaitMessage() {
        if (getContext() == null) {
            return;
        }

        ToastHelper.getInstance().showPositionedToast(
                "Hold on for " + (remainingMillis / 1000) + " sec. more. We're looking for an opponent...",
                false
        );
    }

    /**
     * Before the view is ready, only the flag is set and onViewCreated shows the search.
     * Afterwards the search starts at once, and a repeated call restarts the countdown at 60
     * seconds.
     */
    public void onOpponentReady() {
        searchPending = true;

        if (viewReady) {
            showSearching();
        }
    }
}
