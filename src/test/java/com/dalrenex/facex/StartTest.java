package com.dalrenex.facex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import app.cards.ConfigManager;
import app.cards.Preferences;
import app.fragments.HomeFragment;
import app.fragments.SplashFragment;

/**
 * Starts the app from its launcher entry and prints what the home screen shows:
 * mvn -B -q test -Dtest=StartTest
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashSignsInAndOpensTheHomeScreen() throws Exception {
        AppDriver app = new AppDriver();
        // the splash loaded the first-launch data and signed the user in
        assertTrue(Preferences.getInstance().isDataLoaded());
        assertEquals(4, ConfigManager.getInstance().getLoginState(app.activity.getCurrentUser()));
        StringBuilder shown = new StringBuilder();
        texts(app.top().requireView(), shown);
        System.out.println("Home screen:" + shown);
        assertEquals("Me", ((TextView) app.activity.findViewById(R.id.userName_home)).getText().toString());
        // signed in, so the sign-in button is hidden
        assertEquals(View.GONE, app.activity.findViewById(R.id.fbLogIn_home).getVisibility());

        // the next start logs the signed-in user in again and loads the profile kept under U/<uid>
        String uid = app.activity.getCurrentUserId();
        FirebaseDatabase.getInstance().getReference("U").child(uid).child("n").setValue("Kim Lee");
        app = app.restart();
        assertEquals(uid, app.activity.getCurrentUserId());
        assertEquals("Kim", ((TextView) app.activity.findViewById(R.id.userName_home)).getText().toString());
        app.finish();
    }

    @Test
    public void signInThatEndsWhileTheAppIsInTheBackgroundOpensTheHomeScreenOnReturn() throws Exception {
        AppDriver app = new AppDriver(new HashMap<>(), SplashFragment.class);
        app.controller.pause().stop().saveInstanceState(new Bundle());
        app.await(() -> ConfigManager.getInstance().getLoginState(app.activity.getCurrentUser()) == 4);
        app.idle(300);
        app.controller.restart().resume();
        app.await(() -> app.top() instanceof HomeFragment);
        app.finish();
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            out.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
