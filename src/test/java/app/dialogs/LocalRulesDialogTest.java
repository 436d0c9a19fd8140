/*
 * Checks the local rules dialog's hand-count spinner. Saving writes the choice to Preferences and
 * dismisses the dialog, reset puts the spinner back to 5 without saving, and closing leaves the
 * saved value alone. Preferences is a singleton, so it is reset first so that the test starts from
 * the default.
 */
package app.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Spinner;

import androidx.fragment.app.FragmentActivity;

import com.dalrenex.facex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.cards.Preferences;

@RunWith(RobolectricTestRunner.class)
public class LocalRulesDialogTest {

    @Test
    public void saveStoresTheChosenHandCountResetGoesBackToFiveAndCloseDiscards() {
        Preferences.getInstance().reset();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LocalRulesDialog dialog = open(activity);
        Spinner choices = dialog.findViewById(R.id.match_toggleButton);
        // A fresh default shows 5 hands.
        assertEquals(5, choices.getSelectedItem());

        // Position 3 of the spinner stands for 10 hands, as the saved value then shows. The looper
        // is idled so the selection callback runs before save is clicked.
        choices.setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        dialog.findViewById(R.id.save_localRules).performClick();
        assertEquals(10, Preferences.getInstance().getHandCount());
        assertFalse(dialog.isShowing());

        dialog = open(activity);
        choices = dialog.findViewById(R.id.match_toggleButton);
        // Reopening the dialog reads the saved count back into the spinner.
        assertEquals(10, choices.getSelectedItem());
        dialog.findViewById(R.id.reset_localRules).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Reset changes only the spinner. Closing afterwards must not store 5, so the saved count
        // stays at 10.
        assertEquals(5, choices.getSelectedItem());
        dialog.findViewById(R.id.close_rules).performClick();
        assertEquals(10, Preferences.getInstance().getHandCount());
    }

    /**
     * Each open builds a new dialog with 0 as its second argument, then idles the looper so the
     * dialog's setup finishes before any view is read.
     */
    private static LocalRulesDialog open(FragmentActivity activity) {
        LocalRulesDialog dialog = new LocalRulesDialog(activity, 0);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }
}
