/*
 * Lets the player join a challenge room by typing its id, or create a new one. Either request goes
 * to ScreenNavigator as screen code 4 (MultiPlayerFragment) with a JSON data string. The view
 * switches between a main menu (mode 1) and a join panel (mode 2) that raises the keyboard.
 * handleBack goes from mode 2 back to mode 1, or pops the back stack. Creating first checks
 * Preferences for a saved room. If one exists, SavedRoomDialog asks whether to rejoin it or
 * discard it and create a new room.
 */
package app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import app.cards.Preferences;
import app.cards.ToastHelper;
import app.dialogs.SavedRoomDialog;

import com.dalrenex.facex.MainActivity;
import com.dalrenex.facex.R;
import com.dalrenex.facex.customView.CustomFontEditText;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class ChallengeRoomFragment extends Fragment {

    private CustomFontEditText roomIdField;
    private ConstraintLayout mainMenuLayout;

    private ConstraintLayout joinLayout;
    private SavedRoomDialog savedRoomDialog;
    /**
     * 1 for the main menu, 2 for the join panel; handleBack reads it to decide what back does.
     */
    private int screenMode;
    /**
     * False from onSaveInstanceState until the next onResume. Both send methods skip navigation in
     * that window, because committing a fragment transaction after state is saved throws.
     */
    private boolean resumed;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_challenge_room, parent, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        resumed = false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        resumed = true;
        roomIdField = view.findViewById(R.id.enterRoomId_challengeFragment);
        joinLayout = view.findViewById(R.id.joinParent_challengeFragment);
        mainMenuLayout = view.findViewById(R.id.mainMenuParent_challengeFragment);

        view.findViewById(R.id.joinRoom_challengeFragment)
                .setOnClickListener(this::onJoinClicked);

        view.findViewById(R.id.createRoom_challengeFragment)
                .setOnClickListener(this::onCreateClicked);

        view.findViewById(R.id.joinMenu_challengeFragment)
                .setOnClickListener(this::onJoinMenuClicked);

        // Every new view starts on the main menu, since screenMode is not saved in the bundle.
        setScreenMode(1);
    }

    private void onJoinClicked(View v) {
        if (getContext() == null || !isAdded()) {
            return;
        }

        InputMethodManager imm =
                (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The keyboard is hidden before validation, so it closes whether or not the id is
            // accepted.
            imm.hideSoftInputFromWindow(roomIdField.getWindowToken(), 0);
        }

        // Trimming comes before removing '#', so " #12345678 " becomes "12345678". requireNonNull
        // throws if the field has no text object.
        String id = Objects.requireNonNull(roomIdField.getText())
                .toString()
                .trim()
                .replace("#", "");

        // A rejected id only shows a toast and leaves the join panel open for another try.
        if (!id.isEmpty() && isValidRoomId(id)) {
            joinRoom(id);
        } else {
            ToastHelper.getInstance().showPositionedToast("Please enter a valid room id", false);
        }
    }

    private void onCreateClicked(View unused) {
        if (getContext() == null) {
            return;
        }

        restoreOrCreateRoom();
    }

    private void onJoinMenuClicked(View unused) {
        if (getContext() == null) {
            return;
        }

        setScreenMode(2);
    }

    /**
     * A null or empty saved room goes straight to creation. Otherwise the player chooses in the
     * dialog, which also shows the stored entry fee.
     */
    private void restoreOrCreateRoom() {
        String savedRoom = Preferences.getInstance().getSavedRoom();
        long fee = Preferences.getInstance().getSavedRoomFee();

        if (savedRoom != null && !savedRoom.isEmpty()) {
            showSavedRoomDialog(savedRoom, fee);
        } else {
            sendCreateRoomRequest();
        }
    }

    private void sendCreateRoomRequest() {
        if (getContext() == null
                || !isAdded()
                || !isVisible()
                || !resumed) {
            return;
        }

        // The saved room and its fee (-1) are cleared only once the guards above pass. A later
        // create therefore finds nothing saved and skips the dialog.
        Preferences.getInstance().setSavedRoom(null);
        Preferences.getInstance().setSavedRoomFee(-1L);

        JSONObject json = new JSONObject();
        try {
            // The create request sends betRoomId 1 and challenge_action 0, where the join request
            // sends the typed roomId and action 1. The receiving screen gets the string as its
            // "data" argument.
            json.put("betRoomId", 1);
            json.put("challenge_mode", true);
            json.put("challenge_action", 0);

            ScreenNavigator.getInstance().showScreen(
                    getActivity(),
                    4,
                    true,
                    "multiPlayerScreen",
                    json.toString()
            );
        } catch (JSONException e) {
            // On a JSONException no screen is opened; the failure is only printed.
            e.printStackTrace();
        }
    }

    private void joinRoom(String id) {
        sendJoinRoomRequest(id);
    }

    private void sendJoinRoomRequest(String id) {
        if (getContext() == null
                || !isAdded()
                || !isVisible()
                || !resumed) {
            return;
        }

        JSONObject json = new JSONObject();
        try {
            json.put("roomId", id);
            json.put("challenge_mode", true);
            json.put("challenge_action", 1);

            ScreenNavigator.getInstance().showScreen(
                    getActivity(),
                    4,
                    true,
                    "multiPlayerScreen",
                    json.toString()
            );
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both panels are hidden first, and only the one for the mode is shown again. Any mode other
     * than 2 shows the main menu. Without a context it returns early and screenMode keeps its old
     * value.
     */
    private void setScreenMode(int mode) {
        if (getContext() == null) {
            return;
        }

        joinLayout.setVisibility(View.GONE);
        mainMenuLayout.setVisibility(View.GONE);

        screenMode = mode;

        InputMethodManager imm =
                (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        if (mode == 2) {
            joinLayout.setVisibility(View.VISIBLE);
            // The field is made focusable and focused before showSoftInput, so the keyboard opens
            // on the id field as soon as the panel appears.
            roomIdField.setFocusable(true);
            roomIdField.setFocusableInTouchMode(true);
            roomIdField.requestFocus();

            if (imm != null) {
                imm.showSoftInput(roomIdField, InputMethodManager.SHOW_IMPLICIT);
            }
        } else {
            if (imm != null) {
                imm.hideSoftInputFromWindow(roomIdField.getWindowToken(), 0);
            }
            mainMenuLayout.setVisibility(View.VISIBLE);
        }
    }

    private void showSavedRoomDialog(String roomId, long entryFee) {
        // Any earlier dialog is closed and dropped first, so at most one is held in
        // savedRoomDialog.
        dismissSavedRoomDialog();

        savedRoomDialog = new SavedRoomDialog(getContext());
        savedRoomDialog.setRoomId(roomId);
        savedRoomDialog.setEntryFee(entryFee);

        savedRoomDialog.setListener(new SavedRoomDialog.SavedRoomListener() {
            @Override
            public void onConfirmed() {
                // Callbacks that arrive after the fragment is detached do nothing, not even
                // dismiss the dialog.
                if (getContext() == null) {
                    return;
                }
                dismissSavedRoomFromCallback(ChallengeRoomFragment.this);
                joinRoomFromCallback(ChallengeRoomFragment.this, roomId);
            }

            @Override
            public void onDeclined() {
                if (getContext() == null) {
                    return;
                }
                dismissSavedRoomFromCallback(ChallengeRoomFragment.this);
                // The activity removes the stale room before the create request. That request then
                // clears the saved room in Preferences, but only if its own guards pass.
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).removeStaleRoom();
                }
                createRoomFromCallback(ChallengeRoomFragment.this);
            }
        });

        savedRoomDialog.show();
    }

    private void dismissSavedRoomDialog() {
        if (savedRoomDialog == null) {
            return;
        }
        if (savedRoomDialog.isShowing()) {
            savedRoomDialog.dismiss();
        }
        savedRoomDialog = null;
    }

    static void dismissSavedRoomFromCallback(ChallengeRoomFragment fragment) {
        fragment.dismissSavedRoomDialog();
    }

    static void joinRoomFromCallback(ChallengeRoomFragment fragment, String roomId) {
        fragment.joinRoom(roomId);
    }

    static void createRoomFromCallback(ChallengeRoomFragment fragment) {
        fragment.sendCreateRoomRequest();
    }

    public void cancelSavedRoomDialog() {
        dismissSavedRoomDialog();
    }

    /**
     * Accepts exactly 8 characters, each a digit, underscore or whitespace. "12345678" and "1234
     * 567" pass; "1234567" (7 characters) and "1234abcd" fail, and null returns false.
     */
    public boolean isValidRoomId(String roomId) {

        if (roomId == null) {
            return false;
        }

        if (roomId.length() != 8) {
            return false;
        }

        String regex = "^[\\d_\\s]+$"; // digits, underscore, spaces

        return java.util.regex.Pattern
                .matches(regex, roomId);
    }

    public void handleBack() {

        if (getContext() == null) {
            return;
        }

        // From the join panel, back returns to the main menu. From the main menu it pops the
        // activity's fragment back stack.
        if (screenMode == 2) {
            setScreenMode(1);
        } else {
            if (getActivity() != null) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        }
    }
}
