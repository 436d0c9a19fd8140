/*
 * Edits the profile from the home screen: the stats dialog leads to the name dialog, which opens
 * the avatar and country pickers. The test then checks the saved profile in Preferences, the home
 * header, and the "U/<uid>" entry in the default database.
 */
package com.dalrenex.facex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import app.cards.Preferences;
import app.dialogs.AvatarSelectorDialog;
import app.dialogs.CountrySelectorDialog;
import app.dialogs.NameSelectorDialog;
import app.dialogs.PlayerStatsDialog;
import app.models.UserProfile;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Test
    public void nameAvatarAndCountryAreShownOnHomeAndSaved() throws Exception {
        AppDriver app = new AppDriver();
        app.click(R.id.userDp_home);
        Dialog stats = AppDriver.dialog();
        assertTrue(stats instanceof PlayerStatsDialog);
        app.click(stats, R.id.editInfo);
        Dialog names = AppDriver.dialog();
        assertTrue(names instanceof NameSelectorDialog);

        EditText name = names.findViewById(R.id.nameEditText);
        // A name of only spaces counts as empty, so Continue must leave the dialog open.
        name.setText("  ");
        app.click(names, R.id.call_continue);
        assertTrue("an empty name is refused", names.isShowing());

        app.click(names, R.id.profileImage);
        Dialog avatars = AppDriver.dialog();
        assertTrue(avatars instanceof AvatarSelectorDialog);
        // Grid row 6 is chosen, and the saved avatar id is "7", as the assert further down checks.
        app.clickRow(avatars.findViewById(R.id.imageGridView), 6, R.id.profile_pics);
        app.click(avatars, R.id.call_continue_changeAvtar);

        app.click(names, R.id.countryParent);
        Dialog countries = AppDriver.dialog();
        assertTrue(countries instanceof CountrySelectorDialog);
        // The country list appears only after it has loaded, so the row click waits until it is
        // visible.
        app.await(() -> countries.findViewById(R.id.countryList_countrySelectorDialog).getVisibility() == View.VISIBLE);
        app.clickRow(countries.findViewById(R.id.countryList_countrySelectorDialog), 2, 0);
        app.click(countries, R.id.save_countryList);

        name.setText("Zoe Quinn");
        app.click(names, R.id.call_continue);
        assertTrue(!names.isShowing());

        UserProfile saved = Preferences.getInstance().getUserData();
        assertEquals("Zoe Quinn", saved.getN());
        assertEquals("7", saved.getA());
        assertTrue(saved.getC() != null && !saved.getC().isEmpty());
        // The home header shows only the first word of the saved name.
        assertEquals("Zoe", ((TextView) app.activity.findViewById(R.id.userName_home)).getText().toString());
        assertEquals(View.VISIBLE, app.activity.findViewById(R.id.flag_home).getVisibility());

        // The listener is an inner class, so it stores its result in an AtomicReference, which it
        // can set from there.
        AtomicReference<UserProfile> stored = new AtomicReference<>();
        FirebaseDatabase.getInstance().getReference("U").child(app.activity.getCurrentUserId())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        stored.set(snapshot.getValue(UserProfile.class));
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
        // The idle of 100 ms lets the single-value read deliver before stored.get() is read;
        // without it, get() would still be null.
        app.idle(100);
        assertEquals("Zoe Quinn", stored.get().getN());
        assertEquals("7", stored.get().getA());
        assertEquals(saved.getC(), stored.get().getC());
        app.finish();
    }
}
