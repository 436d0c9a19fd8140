/*
 * Lets the user pick a hand count from a fixed set in a spinner and store it in Preferences.
 * onCreate wires the buttons, fills the spinner and loads the saved count. It then plays a scroll
 * hint: jump to the bottom of the rules, wait 500 ms, and animate back to the top over 1000 ms.
 * selectedRules is the working value, written by the spinner listener, loadSavedRules and
 * resetToDefaultRules. Only Save copies it to Preferences, then cancels. The back key never closes
 * this dialog.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ScrollView;
import android.widget.Spinner;

import app.cards.Preferences;
import app.cards.ToastHelper;

import com.dalrenex.facex.R;

import java.util.Arrays;

public class LocalRulesDialog extends Dialog {
    /**
     * Spinner positions map straight into this array. The default 5 sits at index 2.
     */
    private final Integer[] ruleOptions = {1, 2, 5, 10, 15, 20};
    private Spinner rulesSpinner;
    private ScrollView rulesScroller;
    private int selectedRules;
    private final Context context;
    /**
     * Only the value 1 changes the layout, by hiding the matchParent view.
     */
    private final int matchMode;
    public LocalRulesDialog(Context context, int matchMode) {
        super(context, R.style.SlidingDialog);
        this.context = context;
        this.matchMode = matchMode;
        setOnKeyListener(new KeyDismissListener(this));
    }

    static class KeyDismissListener implements DialogInterface.OnKeyListener {
        final LocalRulesDialog owner;
        KeyDismissListener(LocalRulesDialog owner){this.owner = owner;}
        /**
         * Returns true for KEYCODE_BACK, consuming its down and up events so the dialog is not
         * cancelled. Other keys fall through to normal handling.
         */
        @Override public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            return (keyCode == KeyEvent.KEYCODE_BACK);
        }
    }

    static class ScrollToBottomTask implements Runnable {
        final LocalRulesDialog owner;
        ScrollToBottomTask(LocalRulesDialog owner){this.owner = owner;}
        @Override public void run() {
            if(owner.rulesScroller != null){
                owner.rulesScroller.fullScroll(View.FOCUS_DOWN);
                owner.scheduleScrollToTop();
            }
        }
    }

    private void scheduleScrollToTop() {
        // The task runs on the UI thread 500 ms later, through the scroller's message queue.
        rulesScroller.postDelayed(new ScrollToTopTask(this), 500);
    }

    static class ScrollToTopTask implements Runnable {
        final LocalRulesDialog owner;
        ScrollToTopTask(LocalRulesDialog owner){this.owner = owner;}
        @Override public void run() {
            if (owner.rulesScroller != null) {
                // Animates scrollY from wherever fullScroll left it down to 0.
                ObjectAnimator.ofInt(owner.rulesScroller, "scrollY",  0).setDuration(1000).start();
            }
        }
    }

    private void onCloseClicked(View v) {
        cancel();
    }

    /**
     * Reset only changes selectedRules and the spinner; nothing is stored until Save. Example: at
     * 10 the check passes, the value becomes 5, and the spinner moves to index 2.
     */
    private void onResetClicked(View v) {
        if (!isCustomized()) {
            ToastHelper.getInstance().showPositionedToast(context.getString(R.string.alreadyOnDefaultRules),true);
        }
        else {
            resetToDefaultRules();
        }
    }

    private void onSaveClicked(View v) {
        saveRules();
        cancel();
    }

    private void loadSavedRules() {
        selectedRules = Preferences.getInstance().getHandCount();
        // indexOf boxes the int and compares with equals. This works because ruleOptions is
        // Integer[]. A saved count outside the array gives -1, which is not a valid spinner
        // position.
        rulesSpinner.setSelection(Arrays.asList(ruleOptions).indexOf(selectedRules));
    }

    private void resetToDefaultRules() {
        selectedRules = 5;
        rulesSpinner.setSelection(Arrays.asList(ruleOptions).indexOf(selectedRules));
        ToastHelper.getInstance().showPositionedToast(context.getString(R.string.resetLocalRules),true);
    }

    private boolean isCustomized() {
        // Compares the working value, not the stored one. After picking 5 without saving, Reset
        // reports the rules as already default.
        return selectedRules != 5;
    }

    private void saveRules() {
        Preferences.getInstance().setHandCount(selectedRules);
        ToastHelper.getInstance().showPositionedToast(context.getString(R.string.savedLocalRules),true);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_local_rules);

        try {
            WindowManager.LayoutParams layoutParams = getWindow() != null ? getWindow().getAttributes() : null;
            if (layoutParams != null) {
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                getWindow().setAttributes(layoutParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        rulesSpinner = findViewById(R.id.match_toggleButton);
        rulesScroller = findViewById(R.id.rulesScroller);
        findViewById(R.id.close_rules).setOnClickListener(v -> onCloseClicked(v));
        findViewById(R.id.reset_localRules).setOnClickListener(v -> onResetClicked(v));
        findViewById(R.id.save_localRules).setOnClickListener(v -> onSaveClicked(v));

        if(matchMode == 1){
            findViewById(R.id.matchParent).setVisibility(View.GONE);
        }

        rulesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner also calls this after programmatic setSelection, so loadSavedRules
                // and reset end up here with the same value.
                selectedRules = ruleOptions[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        ArrayAdapter<Integer> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, ruleOptions);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        rulesSpinner.setAdapter(adapter);
        // Must follow setAdapter, because setSelection needs the items in place.
        loadSavedRules();
        // post defers the scroll until layout has run, when fullScroll knows the content height.
        rulesScroller.post(new ScrollToBottomTask(this));
    }
}
