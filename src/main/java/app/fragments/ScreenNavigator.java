/*
 * Swaps the activity's screenHolder container to a screen picked by an integer code, optionally
 * adding the change to the back stack. Callers share one lazily created instance that holds no
 * other state.
 */
package app.fragments;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.dalrenex.facex.R;

import fragments.GameOverFragment;

public class ScreenNavigator {

    /**
     * Created on the first getInstance call, without locking.
     */
    private static ScreenNavigator instance;

    private ScreenNavigator() {
    }

    public static ScreenNavigator getInstance() {
        if (instance == null) {
            instance = new ScreenNavigator();
        }
        return instance;
    }

    /**
     * Builds a new fragment on every call. Codes 5 and 6 both open SinglePlayerSetupFragment, and any
     * code not listed opens HomeFragment. A non-null data string is passed as the "data" argument.
     * tag names the fragment and, only when addToStack is true, the back-stack entry.
     */
    public void showScreen(FragmentActivity activity, int screenCode, boolean addToStack, String tag, String data) {

        Fragment fragment;

        switch (screenCode) {

            case 0:
                fragment = new SplashFragment();
                break;

            case 2:
                fragment = new SinglePlayerFragment();
                break;

            case 3:
                fragment = new GameFragment();
                break;

            case 4:
                fragment = new MultiPlayerFragment();
                break;

            case 5:
            case 6:
                fragment = new SinglePlayerSetupFragment();
                break;

            case 7:
                fragment = new ExitFragment();
                break;

            case 8:
                fragment = new GameOverFragment();
                break;

            case 9:
                fragment = new AboutFragment();
                break;

            case 13:
                fragment = new ChallengeRoomFragment();
                break;

            default:
                fragment = new HomeFragment(); // fallback
                break;
        }

        // With null data the fragment gets no arguments bundle, so getArguments() returns null
        // inside it.
        if (data != null) {
            Bundle bundle = new Bundle();
            bundle.putString("data", data);
            fragment.setArguments(bundle);
        }

        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();

        if (addToStack) {
            transaction.addToBackStack(tag);
        }

        // replace removes the fragments currently in screenHolder. commit runs later, and throws
        // if the activity has already saved its state; ChallengeRoomFragment checks its resumed
        // flag before calling.
        transaction
                .replace(R.id.screenHolder, fragment, tag)
                .commit();
    }
}
