/*
 * Shows the game settings as a sliding dialog whose rows only forward taps to a host-supplied
 * SettingsListener; the dialog never writes preferences itself. The on/off images and the speed
 * radios are read from the Preferences singleton by the public update methods, which the host can
 * call again after it changes a setting. mode 5 enables the visibility and friend-status rows, and
 * layoutType 1 hides most of the rows. The back key is consumed, so only the close button (or the
 * host) closes the dialog. After building the view it posts a task that jumps the list to the
 * bottom and then animates back to the top.
 */
package app.dialogs;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.content.ContextCompat;

import com.dalrenex.facex.R;

import app.models.PlayerStats;

import app.cards.Preferences;

public class SettingsDialog extends Dialog {

    /**
     * One callback per tappable row; onSpeedRequested receives 0, 1 or 2 as chosen in
     * onSpeedChanged.
     */
    public interface SettingsListener {
        void onDragRequested();

        void onVisibilityRequested();

        void onFriendStatusRequested();

        void onFeedbackRequested();

        void onAboutUsRequested();

        void onLocalRuleRequested();
        void onHowToPlayRequested();

        void onSoundRequested();

        void onMusicRequested();

        void onCountryRequested();

        void onSpeedRequested(int state);
    }

    private final Context context;
    /**
     * Only the value 5 is tested: it turns the visibility and friend-status labels white, lets
     * their taps through, and lets their images show "on".
     */
    private final int mode;
    /**
     * A value of 1 selects the reduced layout that hides the social, feedback, about, local-rule
     * and language rows.
     */
    private final int layoutType;

    // views
    private TextView countryLabel;
    private ImageView countryFlag;
    private AppCompatRadioButton slowRadio, mediumRadio, fastRadio;
    /**
     * These toggle views are nullable; the drag, sound and music updaters return early when their
     * view is missing.
     */
    @Nullable
    private ImageView dragToggle;
    @Nullable
    private ImageView soundToggle;
    @Nullable
    private ImageView musicToggle;
    @Nullable
    private ImageView visibilityToggle;
    @Nullable
    private ImageView friendStatusToggle;
    private ScrollView scroller;

    /**
     * May stay null; every click handler checks it, so taps before setListener are dropped.
     */
    private SettingsListener listener;

    public SettingsDialog(@NonNull Context ctx, int mode, int layoutType) {
        super(ctx, R.style.SlidingDialog);
        this.context = ctx;
        this.mode = mode;
        this.layoutType = layoutType;
        // Installed in the constructor, so the back key is intercepted from the first time the
        // dialog is shown.
        this.setOnKeyListener(new BackKeyListener(this));
    }

    static class BackKeyListener implements OnKeyListener {
        final SettingsDialog owner;

        BackKeyListener(SettingsDialog owner) {
            this.owner = owner;
        }

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Returns true for both the down and up back-key events, which marks them handled so
            // the dialog does not cancel; other keys are left to default handling.
            return keyCode == KeyEvent.KEYCODE_BACK;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The content has to be set before the findViewById calls below, which would otherwise
        // return null.
        this.setContentView(R.layout.dialog_settings);

        try {
            WindowManager.LayoutParams params = null;
            if (getWindow() != null) {
                params = getWindow().getAttributes();
            }
            if (params != null) {
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                getWindow().setAttributes(params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.countryLabel = findViewById(R.id.countrySelector_nameSelector);
        this.countryFlag = findViewById(R.id.flag_nameSelector);
        this.slowRadio = findViewById(R.id.slow_type);
        this.mediumRadio = findViewById(R.id.medium_type);
        this.fastRadio = findViewById(R.id.fast_type);
        this.dragToggle = findViewById(R.id.drag_toggleButton);
        this.soundToggle = findViewById(R.id.sound_toggleButton);
        this.musicToggle = findViewById(R.id.music_toggleButton);
        this.visibilityToggle = findViewById(R.id.visibility_toggleButton);
        this.friendStatusToggle = findViewById(R.id.friendStatus_toggleButton);
        this.scroller = findViewById(R.id.settingsScroller);

        findViewById(R.id.soundParent).setOnClickListener(this::onSoundClicked);
        findViewById(R.id.musicParent).setOnClickListener(this::onMusicClicked);
        findViewById(R.id.dragParent).setOnClickListener(this::onDragClicked);
        findViewById(R.id.visibilityParent).setOnClickListener(this::onVisibilityClicked);
        findViewById(R.id.friendStatusParent).setOnClickListener(this::onFriendStatusClicked);
        findViewById(R.id.feedbackParent).setOnClickListener(this::onFeedbackClicked);
        findViewById(R.id.aboutUsParent).setOnClickListener(this::onAboutUsClicked);
        findViewById(R.id.close_settings).setOnClickListener(this::onSettingsCloseClicked);
        findViewById(R.id.local_rule).setOnClickListener(this::onLocalRuleClicked);
        findViewById(R.id.htp_row).setOnClickListener(this::onHowToPlayClicked);
        findViewById(R.id.countryParent).setOnClickListener(this::onCountryClicked);

        ((TextView) findViewById(R.id.visibility_lable)).setTextColor(ContextCompat.getColor(context, (mode == 5) ? R.color.white : R.color.inactiveBetRoomText));
        ((TextView) findViewById(R.id.status_lable)).setTextColor(ContextCompat.getColor(context, (mode == 5) ? R.color.white : R.color.inactiveBetRoomText));

        ((RadioGroup) findViewById(R.id.speed_group)).setOnCheckedChangeListener(this::onSpeedChanged);

        // always hidden
        findViewById(R.id.notificationParent).setVisibility(View.GONE);
        // These two rows are hidden for every layoutType; repeating this inside the layoutType 1
        // block has no further effect.
        findViewById(R.id.chatEnableParent).setVisibility(View.GONE);

        // Example: layoutType 1 leaves sound, music, drag, speed, country and how-to-play visible
        // and hides the rest.
        if (this.layoutType == 1) {
            findViewById(R.id.notificationParent).setVisibility(View.GONE);
            findViewById(R.id.visibilityParent).setVisibility(View.GONE);
            findViewById(R.id.friendStatusParent).setVisibility(View.GONE);
            findViewById(R.id.chatEnableParent).setVisibility(View.GONE);
            findViewById(R.id.feedbackParent).setVisibility(View.GONE);
            findViewById(R.id.aboutUsParent).setVisibility(View.GONE);
            findViewById(R.id.local_rule).setVisibility(View.GONE);
            findViewById(R.id.langParent).setVisibility(View.GONE);
        }

        // Syncs every control from stored preferences; because the speed group's listener is
        // already attached, checking a radio in updateSpeedSelection can call onSpeedRequested
        // with the stored speed if a listener was set before show.
        updateFriendStatusToggle();
        updateSoundToggle();
        updateSpeedSelection();
        updateMusicToggle();
        updateVisibilityToggle();
        updateDragToggle();
        refreshExtras();

        // Posting waits until the scroller has been laid out, so fullScroll knows the real content
        // height.
        this.scroller.post(new ScrollToBottomTask(this));
    }

    public void setListener(SettingsListener l) {
        this.listener = l;
    }

    public void refreshExtras() {
        // intentionally empty
    }

    public void updateDragToggle() {
        if (this.dragToggle == null)
            return;
        // rule_activate marks a setting as on and rule_deactivate as off, the same pair used by
        // every toggle.
        dragToggle.setImageResource(Preferences.getInstance().isDragCardsState() ? R.drawable.rule_activate : R.drawable.rule_deactivate);
    }

    public void updateSoundToggle() {
        if (this.soundToggle == null)
            return;
        this.soundToggle.setImageResource(Preferences.getInstance().isSoundOn() ?
                R.drawable.rule_activate : R.drawable.rule_deactivate);
    }

    public void updateMusicToggle() {
        if (this.musicToggle == null)
            return;
        this.musicToggle.setImageResource(Preferences.getInstance().isMusicOn() ?
                R.drawable.rule_activate : R.drawable.rule_deactivate);
    }

    public void updateVisibilityToggle() {
        // update toggle image
        PlayerStats userInfo = Preferences.getInstance().getUserStats();
        // Shows "on" only in mode 5 with loaded user stats whose O value is 1; in any other mode
        // it shows "off" whatever is stored.
        this.visibilityToggle.setImageResource((mode == 5 && userInfo != null && userInfo.getO() == 1) ?
                R.drawable.rule_activate : R.drawable.rule_deactivate);
    }

    public void updateFriendStatusToggle() {
        // As with visibility, the stored friend-status flag is shown only in mode 5; other modes
        // always show "off".
        this.friendStatusToggle.setImageResource((mode == 5 && Preferences.getInstance().isFriendStatus()) ?
                R.drawable.rule_activate : R.drawable.rule_deactivate);
    }

    private void onSoundClicked(View v) {
        if (this.listener != null)
            this.listener.onSoundRequested();
    }

    private void onMusicClicked(View v) {
        if (this.listener != null)
            this.listener.onMusicRequested();
    }

    private void onCountryClicked(View v) {
        if (this.listener != null)
            this.listener.onCountryRequested();
    }

    private void onDragClicked(View v) {
        if (this.listener != null)
            this.listener.onDragRequested();
    }

    private void onVisibilityClicked(View v) {
        // Outside mode 5 the row ignores taps, matching the grey label set in onCreate.
        if (this.mode != 5)
            return;
        if (this.listener != null)
            this.listener.onVisibilityRequested();
    }

    private void onFriendStatusClicked(View v) {
        if (this.mode != 5)
            return;
        if (this.listener != null)
            this.listener.onFriendStatusRequested();
    }

    private void onFeedbackClicked(View v) {
        if (this.listener != null)
            this.listener.onFeedbackRequested();
    }

    private void onAboutUsClicked(View v) {
        if (this.listener != null)
            this.listener.onAboutUsRequested();
    }

    private void onSettingsCloseClicked(View v) {
        // cancel() both dismisses the dialog and notifies any cancel listener, unlike the back
        // key, which is swallowed.
        cancel();
    }

    private void onLocalRuleClicked(View v) {
        if (this.listener != null)
            this.listener.onLocalRuleRequested();
    }

    private void onHowToPlayClicked(View v) {
        if (this.listener != null)
            this.listener.onHowToPlayRequested();
    }

    /**
     * Maps the checked radio to a speed: medium_type gives 1, fast_type gives 2, and any other id,
     * including slow_type, gives 0.
     */
    private void onSpeedChanged(RadioGroup group, int checkedId) {
        if (this.listener != null)
            this.listener.onSpeedRequested(checkedId == R.id.medium_type ? 1 : (checkedId == R.id.fast_type ? 2 : 0));
    }

    private void updateSpeedSelection() {
        // Stored speeds 0, 1 and 2 check slow, medium and fast; any other value leaves the radios
        // untouched.
        int speed = Preferences.getInstance().getSpeedState();
        switch (speed) {
            case 2:
                this.slowRadio.setChecked(false);
                this.mediumRadio.setChecked(false);
                this.fastRadio.setChecked(true);
                break;
            case 1:
                this.slowRadio.setChecked(false);
                this.mediumRadio.setChecked(true);
                this.fastRadio.setChecked(false);
                break;
            case 0:
                this.slowRadio.setChecked(true);
                this.mediumRadio.setChecked(false);
                this.fastRadio.setChecked(false);
                break;
        }
    }

    /**
     * Animates the scroller's scrollY property from its current value to 0 over 1000 ms; it does
     * nothing if the scroller is null.
     */
    static class ScrollToTopTask implements Runnable {
        final SettingsDialog owner;

        ScrollToTopTask(SettingsDialog owner) {
            this.owner = owner;
        }

        @Override
        public void run() {
            if (SettingsDialog.getScroller(owner) != null) {
                ObjectAnimator objectAnimator = ObjectAnimator.ofInt(SettingsDialog.getScroller(owner), "scrollY", 0);
                objectAnimator.setDuration(1000);
                objectAnimator.start();
            }
        }
    }

    /**
     * Jumps the list to the bottom at once, then schedules the slow scroll back to the top.
     */
    static class ScrollToBottomTask implements Runnable {
        final SettingsDialog owner;

        ScrollToBottomTask(SettingsDialog owner) {
            this.owner = owner;
        }

        @Override
        public void run() {
            if (SettingsDialog.getScroller(owner) != null) {
                SettingsDialog.getScroller(owner).fullScroll(ScrollView.FOCUS_DOWN);
                SettingsDialog.afterScrollToBottom(owner);
            }
        }
    }

    /**
     * Static accessors let the static nested tasks reach the dialog's private scroller and method
     * through the owner they hold.
     */
    static ScrollView getScroller(SettingsDialog owner) {
        return owner.scroller;
    }

    static void afterScrollToBottom(SettingsDialog owner) {
        owner.scrollToTopDelayed();
    }

    /**
     * Together with ScrollToBottomTask this gives a fixed sequence: jump to the bottom after
     * layout, wait, then spend 1000 ms scrolling up to the top.
     */
    private void scrollToTopDelayed() {
        // scroll to top after 500ms
        SettingsDialog.this.scroller.postDelayed(new ScrollToTopTask(this), 500);
    }
}
