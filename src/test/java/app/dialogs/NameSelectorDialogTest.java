/*
 * Checks the name dialog's continue button: the name is trimmed, a blank name is refused, and
 * input is capped at 25 characters with a counter. A listener collects each name that is passed
 * on, so the test can compare the whole list at the end.
 */
package app.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dalrenex.facex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.models.UserProfile;

@RunWith(RobolectricTestRunner.class)
public class NameSelectorDialogTest {

    @Test
    public void continueSavesTheTrimmedNameOfAtMost25CharactersAndRefusesAnEmptyOne() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<String> saved = new ArrayList<>();
        NameSelectorDialog dialog = new NameSelectorDialog(activity);
        dialog.setListener(new NameSelectorDialog.NameSelectorListener() {
            @Override
            public void onContinue(UserProfile player) {
                // Only onContinue records anything. The other callbacks are left empty because
                // this test never triggers them.
                saved.add(player.getN());
            }

            @Override
            public void cancel() {
            }

            @Override
            public void onCountryRequested(UserProfile player) {
            }

            @Override
            public void onAvatarRequested(UserProfile player) {
            }
        });
        UserProfile profile = new UserProfile();
        profile.setN("Ann");
        profile.setA("3");
        // The assigned profile's name fills the edit field once the dialog shows.
        dialog.assignPlayer(profile);
        dialog.show();
        EditText name = dialog.findViewById(R.id.nameEditText);
        assertEquals("Ann", name.getText().toString());

        // A name of only spaces trims to empty, so continue must not reach the listener.
        name.setText("   ");
        dialog.findViewById(R.id.call_continue).performClick();
        assertTrue(saved.isEmpty());

        // The padded name is saved trimmed as Zoe Q, and the dialog still accepts a further click
        // afterwards.
        name.setText("  Zoe Q ");
        dialog.findViewById(R.id.call_continue).performClick();
        // A 30-character input is cut to its first 25 characters, the counter reads 25/25, and the
        // cut name is what gets saved.
        name.setText("abcdefghijklmnopqrstuvwxyz0123");
        assertEquals("25/25", ((TextView) dialog.findViewById(R.id.limitOfCharacter)).getText().toString());
        dialog.findViewById(R.id.call_continue).performClick();
        assertEquals(Arrays.asList("Zoe Q", "abcdefghijklmnopqrstuvwxy"), saved);
    }
}
