/*
 * Drives the app from its home screen through the settings, local-rules and how-to-play dialogs,
 * then through the five phase sets and their rules dialogs on the setup screen, and last through
 * the settings dialog opened from the game table. Preferences is one shared instance that is read
 * before and after the clicks. Each toggle is therefore checked against the value captured at the
 * start, and the table's copy of the settings in GameData is checked as well.
 */
package com.dalrenex.facex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalrenex.facex.game.SettingsButton;
import com.dalrenex.facex.game.TableHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.cards.Preferences;
import app.dialogs.HowToPlayDialog;
import app.dialogs.LocalRulesDialog;
import app.dialogs.RulesDialog;
import app.dialogs.SettingsDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void settingsFromHomeThePhaseSetsAndTheirRulesAndSettingsFromTheTable() throws Exception {
        AppDriver app = new AppDriver();
        Preferences preferences = Preferences.getInstance();
        // Captured before any click: the two toggles below flip these, and the table's settings
        // dialog later flips sound back to this value.
        boolean sound = preferences.isSoundOn();
        boolean music = preferences.isMusicOn();
        app.click(R.id.setting);
        Dialog settings = AppDriver.dialog();
        app.click(settings, R.id.soundParent);
        app.click(settings, R.id.musicParent);
        app.click(settings, R.id.slow_type);
        assertEquals(!sound, preferences.isSoundOn());
        assertEquals(!music, preferences.isMusicOn());
        // slow_type gives speed state 0, while fast_type on the table later gives speed 2.
        assertEquals(0, preferences.getSpeedState());
        app.click(settings, R.id.local_rule);
        Dialog localRules = AppDriver.dialog();
        assertTrue(localRules instanceof LocalRulesDialog);
        ((Spinner) localRules.findViewById(R.id.match_toggleButton)).setSelection(0);
        app.click(localRules, R.id.save_localRules);
        // Spinner position 0 saves as a hand count of 1.
        assertEquals(1, preferences.getHandCount());
        app.click(R.id.setting);
        app.click(AppDriver.dialog(), R.id.htp_row);
        assertTrue(app.activity.getSupportFragmentManager().findFragmentByTag("howToPlayDialog") instanceof HowToPlayDialog);

        app.click(R.id.computer);
        app.click(R.id.startGame);
        app.click(R.id.down);
        int[] sets = {R.id.set1, R.id.set2, R.id.set3, R.id.set4, R.id.set5};
        int[] rules = {R.id.help1, R.id.help2, R.id.help3, R.id.help4, R.id.help5};
        int[] titles = {R.string.phasesT1, R.string.phasesT2, R.string.phasesT3, R.string.phasesT4, R.string.phasesT5};
        // Walks down from 5 so that set 1 is the last one chosen before play. Each index is set -
        // 1, so set 5 reads sets[4], rules[4] and titles[4].
        for (int set = 5; set >= 1; set--) {
            app.click(sets[set - 1]);
            assertEquals(set, preferences.getPhaseType());
            app.click(rules[set - 1]);
            Dialog rulesDialog = AppDriver.dialog();
            assertTrue(rulesDialog instanceof RulesDialog);
            assertEquals(app.activity.getString(titles[set - 1]), ((TextView) rulesDialog.findViewById(R.id.rulesTitle)).getText().toString());
            app.click(rulesDialog, R.id.close_htp);
        }

        app.click(R.id.play);
        TableHost table = app.table();
        SettingsButton button = table.onGlThread(() -> table.find(SettingsButton.class));
        // From and to are the same actor, so the drag ends where it starts and acts as a tap at
        // the button's horizontal centre.
        table.touch(button, button.getX() + button.getWidth() / 2, button);
        app.await(() -> AppDriver.dialog() instanceof SettingsDialog && AppDriver.dialog().isShowing());
        settings = AppDriver.dialog();
        app.click(settings, R.id.soundParent);
        app.click(settings, R.id.fast_type);
        assertEquals(sound, preferences.isSoundOn());
        assertEquals(sound, app.game.getGameData().isSoundOn);
        assertEquals(2, app.game.getGameData().speed);
        app.finish();
    }
}
