/*
 * Drives a single-player setup screen: the player count, names and avatar numbers for up to three
 * seats, a choice among five phase sets with a random toggle, and the user's own profile.
 * onViewCreated binds the views and click handlers, then restores stored choices from the
 * Preferences singleton through selectSet, showPart, showUser and populateFields. Each dialog
 * lives in its own field, and every show method first dismisses the previous one, so through these
 * fields at most one of each kind is open; resetDialogs closes them all. Play validates the
 * visible name fields, writes settings plus fresh scores and phases to Preferences, then asks
 * MainActivity to start the game.
 */
package app.fragments;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.dalrenex.facex.MainActivity;
import com.dalrenex.facex.R;
import com.dalrenex.facex.customView.CustomFontEditText;

import app.models.PlayerStats;
import app.models.UserProfile;

import app.cards.ImageLoader;
import app.cards.Preferences;
import app.cards.ToastHelper;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import app.dialogs.AvatarSelectorDialog;
import app.dialogs.CountrySelectorDialog;
import app.dialogs.NameSelectorDialog;
import app.dialogs.PlayerCountDialog;
import app.dialogs.PlayerStatsDialog;
import app.dialogs.RulesDialog;

/**
 * Implements PlayerCountDialog.CountListener so the count dialog created in showPlayerCountDialog
 * reports its choice straight back through onCountSelected.
 */
public class SinglePlayerSetupFragment extends Fragment implements PlayerCountDialog.CountListener {

    /**
     * namePopUp1 to namePopUp3 are the rows for name slots 1 to 3; part1 and part2 are the two
     * panels that showPart swaps between.
     */
    private RelativeLayout namePopUp1,namePopUp2,namePopUp3,part1;
    /**
     * Five icons, indexed 0 to 4 to match the set buttons; selectSet gives one of them the red
     * border.
     */
    private ImageView[] selectionIcons;
    private Button playerCountButton;
    private LinearLayout part2;
    private ImageView userAvatar,avatar1,avatar2,avatar3;
    private TextView userName;
    private CustomFontEditText name1Edit,name2Edit,name3Edit;
    /**
     * Avatar values kept as strings; populateFields fills them from stored integer image numbers,
     * and saveSettings parses them back with Integer.parseInt, so each must hold a decimal integer
     * when play is pressed.
     */
    private String avatarUrl1,avatarUrl2,avatarUrl3;
    private AvatarSelectorDialog avatarDialog;
    private PlayerCountDialog playerCountDialog;
    private NameSelectorDialog playerDialog;
    private CountrySelectorDialog countryDialog;
    private RulesDialog helpDialog;
    private boolean resumed;
    private CheckBox randomCheckBox;

    /**
     * Stays -1 until populateFields reads the stored count; after that it decides which name rows
     * are visible, validated and saved.
     */
    private int playerCount = -1;
    /**
     * Zero-based index of the highlighted set, written only by selectSet.
     */
    private int selectedIndex;

    /**
     * Static nested listener that holds the fragment explicitly and routes the name dialog's
     * callbacks back to it; the callbacks that touch views or other dialogs first check that the
     * fragment is still attached, since the dialog can report after the fragment has left its
     * activity.
     */
    static class PlayerSelectListener implements NameSelectorDialog.NameSelectorListener {

        final SinglePlayerSetupFragment fragment;

        PlayerSelectListener(SinglePlayerSetupFragment result) {
            this.fragment = result;
        }

        @Override
        public void onAvatarRequested(UserProfile profile) {
            // Opens the avatar picker for the profile being edited in the name dialog; see
            // editUserAvatar.
            if (fragment.getContext() != null && fragment.isAdded()) {
                fragment.editUserAvatar(profile);
            }
        }
        @Override
        public void onContinue(UserProfile profile) {
            // The profile is persisted only here, through MainActivity, so avatar and country
            // changes made in the sub-dialogs stay in the profile object until the user continues.
            if (fragment.getActivity() != null && fragment.isAdded()) {
                ((MainActivity) fragment.getActivity()).saveUserData(profile);
                // The header is refreshed from the same profile before the name dialog is closed.
                fragment.showUser(profile);
                fragment.dismissPlayerDialog();
            }
        }
        @Override
        public void onCountryRequested(UserProfile profile) {
            if (fragment.getContext() != null && fragment.isAdded()) {
                fragment.showCountryDialog(profile);
            }
        }

        @Override
        public void cancel() {
            // No attachment check is needed here, because dismissPlayerDialog only touches the
            // dialog field.
            fragment.dismissPlayerDialog();
        }
    }
    /**
     * Stores the checkbox state on every click rather than waiting for play.
     */
    private void onRandomClick(View view){
        Preferences.getInstance().setRandomPhase(randomCheckBox.isChecked());
    }
    private void onHelp1Click(View view){
        showHelpDialog(1);
    }
    /**
     * Country dialog callback: if the name dialog is still open it is rebound with the profile as
     * returned, so it shows the new choice; the country dialog is closed either way.
     */
    private void onProfileSaved(UserProfile profile) {
        if (getContext() == null || !isAdded()) return;
        if (playerDialog != null && playerDialog.isShowing()) {
            playerDialog.bindPlayer(profile);
        }
        dismissCountryDialog();
    }
    /**
     * Nothing is saved when validation fails; saveSettings runs before MainActivity.startGame so
     * the game reads the new values.
     */
    private void startGame(){
        if (validateNames()) {
            saveSettings();
            ((MainActivity) requireActivity()).startGame(false,false);
        }
    }
    /**
     * Reads the stored count, avatar numbers and names into the three slots and hides the rows the
     * count does not use.
     */
    private void populateFields(){
        playerCount = Preferences.getInstance().getPlayerCount();
        playerCountButton.setText(String.valueOf(playerCount));
        avatarUrl1 = Integer.toString(Preferences.getInstance().getImageNo(1));
        avatarUrl2 = Integer.toString(Preferences.getInstance().getImageNo(2));
        avatarUrl3 = Integer.toString(Preferences.getInstance().getImageNo(3));
        // The 25-character filter caps typed input; setSelection puts the cursor after the
        // restored name, and requireNonNull throws if the field returns no text.
        name1Edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(25)});
        name1Edit.setText(Preferences.getInstance().getPlayerName(1));
        name1Edit.setSelection(Objects.requireNonNull(name1Edit.getText()).length());
        ImageLoader.loadImage(getContext(),avatar1,avatarUrl1);
        name2Edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(25)});
        name2Edit.setText(Preferences.getInstance().getPlayerName(2));
        name2Edit.setSelection(Objects.requireNonNull(name2Edit.getText()).length());
        ImageLoader.loadImage(getContext(),avatar2,avatarUrl2);
        name3Edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(25)});
        name3Edit.setText(Preferences.getInstance().getPlayerName(3));
        name3Edit.setSelection(Objects.requireNonNull(name3Edit.getText()).length());
        ImageLoader.loadImage(getContext(),avatar3,avatarUrl3);
        // Example: count 4 leaves all three rows, count 3 hides row 3, count 2 hides rows 2 and 3;
        // row 1 is never hidden.
        if(playerCount < 4) {
            namePopUp3.setVisibility(View.GONE);
            if(playerCount < 3) {
                namePopUp2.setVisibility(View.GONE);
            }
        }
    }
    /**
     * A null or empty path keeps the slot's previous avatar, and an index outside 1 to 3 changes
     * nothing.
     */
    private void applyAvatar(String path, int index) {
        if (path == null || path.isEmpty()) return;
        switch (index){
            case 1:
                avatarUrl1 = path;
                ImageLoader.loadImage(getContext(),avatar1,avatarUrl1);
                break;
            case 2:
                avatarUrl2 = path;
                ImageLoader.loadImage(getContext(),avatar2,avatarUrl2);
                break;
            case 3:
                avatarUrl3 = path;
                ImageLoader.loadImage(getContext(),avatar3,avatarUrl3);
                break;
            default:
        }
    }
    /**
     * The slot index is captured by the anonymous listener, so the picked avatar goes back to the
     * slot that was clicked; the dialog starts with the slot's current value selected.
     */
    private void showAvatarDialog(String path,int index) {
        dismissAvatarDialog();
        avatarDialog = new AvatarSelectorDialog(getContext());
        avatarDialog.setSelectedAvatar(path);
        avatarDialog.setListener(new AvatarSelectorDialog.AvatarSelectorListener() {
            @Override
            public void onAvatarSelected(String path) {
                // The fragment can be detached while the dialog is open, so the views are left
                // alone in that case.
                if (getContext() == null || !isAdded()) return;
                applyAvatar(path,index);
                dismissAvatarDialog();
            }
            @Override
            public void onClose() {
                dismissAvatarDialog();
            }
        });
        avatarDialog.show();
    }
    private void showPlayerCountDialog() {
        dismissPlayerCountDialog();
        playerCountDialog = new PlayerCountDialog(getContext());
        playerCountDialog.setListener(this);
        playerCountDialog.show();
    }
    /**
     * Dismisses only a showing dialog but always clears the field, so the next show builds a new
     * instance.
     */
    private void dismissAvatarDialog() {
        if (avatarDialog != null) {
            if (avatarDialog.isShowing()) {
                avatarDialog.dismiss();
            }
            avatarDialog = null;
        }
    }
    private void dismissCountryDialog() {
        if (countryDialog != null) {
            if (countryDialog.isShowing()) {
                countryDialog.dismiss();
            }
            countryDialog = null;
        }
    }
    private void dismissPlayerCountDialog() {
        if (playerCountDialog != null) {
            if (playerCountDialog.isShowing()) {
                playerCountDialog.dismiss();
            }
            playerCountDialog = null;
        }
    }
    /**
     * Slot 1 is always checked, slot 2 only when playerCount exceeds 2, and slot 3 only when it
     * exceeds 3; the first failure shows a toast and returns false. Emptiness uses trimmed text,
     * so "   " trims to length 0 and fails, while the length test uses the untrimmed text and
     * clears that field when it fails.
     */
    private boolean validateNames(){
        if (name1Edit.getText().toString().trim().length() <= 0) {
            ToastHelper.getInstance().showPositionedToast(getString(R.string.nameFieldWarning),false);
            return false;
        } else if (name1Edit.getText().toString().length() > 25) {
            ToastHelper.getInstance().showPositionedToast("Name can not be longer then 25 characters.",false);
            name1Edit.setText("");
            return false;
        }
        // Example: with playerCount 3, slots 1 and 2 are checked and slot 3 is ignored even if
        // blank.
        if (playerCount > 2) {
            if (name2Edit.getText().toString().trim().length() <= 0) {
                ToastHelper.getInstance().showPositionedToast(getString(R.string.nameFieldWarning),false);
                return false;
            } else if (name2Edit.getText().toString().length() > 25) {
                ToastHelper.getInstance().showPositionedToast("Name can not be longer then 25 characters.",false);
                name2Edit.setText("");
                return false;
            }
        }
        if (playerCount > 3) {
            if (name3Edit.getText().toString().trim().length() <= 0) {
                ToastHelper.getInstance().showPositionedToast(getString(R.string.nameFieldWarning),false);
                return false;
            } else if (name3Edit.getText().toString().length() > 25) {
                ToastHelper.getInstance().showPositionedToast("Name can not be longer then 25 characters.",false);
                name3Edit.setText("");
                return false;
            }
        }
        return true;
    }

    /**
     * Callback from the stats dialog: edit closes MainActivity's stats dialog and opens the name
     * dialog only when a stored profile exists.
     */
    static class ProfileEditListener implements PlayerStatsDialog.EditListener {

        final SinglePlayerSetupFragment fragment;

        ProfileEditListener(SinglePlayerSetupFragment result) {
            this.fragment = result;
        }

        @Override
        public void edit() {
            if (fragment.getActivity() != null && fragment.getContext() != null) {
                ((MainActivity) fragment.getActivity()).dismissPlayerStatsDialog();
                if (Preferences.getInstance().getUserData() != null)
                    fragment.showPlayerDialog();
            }
        }
    }
    /**
     * Shows nothing when no profile is stored; otherwise passes the profile's getA, getN and getC
     * values and the stored stats to MainActivity with the given editable flag and listener.
     */
    private void showPlayerStats(boolean editable, PlayerStatsDialog.EditListener listener) {
        if (getActivity() != null) {
            UserProfile profile = Preferences.getInstance().getUserData();
            PlayerStats stats = Preferences.getInstance().getUserStats();
            if (profile != null) {
                ((MainActivity) getActivity()).showPlayerStats(
                        profile.getA(), profile.getN(), profile.getC(), stats, editable, 0, false, listener
                );
            }
        }
    }

    /**
     * INVISIBLE keeps the hidden panel's layout space, unlike GONE, so the shown panel does not
     * shift.
     */
    private void showPart(int part){
        if(part == 1){
            part2.setVisibility(View.INVISIBLE);
            part1.setVisibility(View.VISIBLE);
        } else {
            part1.setVisibility(View.INVISIBLE);
            part2.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Slot 1's name and image plus the scores and phases of players 0 and 1 are always written;
     * slots 2 and 3 follow the count. Scores reset to 0, phases to 1 and hands completed to 0.
     * Values already stored for slots above the current count are not touched.
     */
    private void saveSettings() {
        Preferences.getInstance().setPlayerCount(playerCount);
        Preferences.getInstance().setPlayerName(1, Objects.requireNonNull(name1Edit.getText()).toString().trim());
        Preferences.getInstance().setImageNo(1,Integer.parseInt(avatarUrl1));
        Preferences.getInstance().setPlayerScore(0, 0);
        Preferences.getInstance().setPlayerScore(1, 0);
        Preferences.getInstance().setHandsCompleted(0);
        Preferences.getInstance().setPlayerPhase(0,1);
        Preferences.getInstance().setPlayerPhase(1,1);
        if(playerCount > 2){
            Preferences.getInstance().setPlayerName(2, Objects.requireNonNull(name2Edit.getText()).toString().trim());
            Preferences.getInstance().setImageNo(2,Integer.parseInt(avatarUrl2));
            Preferences.getInstance().setPlayerScore(2, 0);
            Preferences.getInstance().setPlayerPhase(2,1);
        }
        if(playerCount > 3){
            Preferences.getInstance().setPlayerName(3, Objects.requireNonNull(name3Edit.getText()).toString().trim());
            Preferences.getInstance().setImageNo(3,Integer.parseInt(avatarUrl3));
            Preferences.getInstance().setPlayerScore(3, 0);
            Preferences.getInstance().setPlayerPhase(3,1);
        }

        // Logs a select_content analytics event through MainActivity with the chosen count as
        // item_id.
        Bundle bundle = new Bundle();
                bundle.putString("item_id", Integer.toString(playerCount));
                bundle.putString("item_name", "PLAYER_COUNT");
                bundle.putString("content_type", "PLAYER_COUNT_SINGLE");
                ((MainActivity) requireActivity()).logAnalyticsEvent("select_content", bundle);


    }

    /**
     * Writes the phase type first, then walks all five icons so exactly one is red for an index
     * from 0 to 4. Example: selectSet(2) stores phase type 3, gives icon 2 the red border and the
     * other four blue.
     */
    private void selectSet(int index) {
        // phase types are stored 1-based, set icons are 0-based
        Preferences.getInstance().setPhaseType(index + 1);
        for(int i = 0;i <= 4;i++) {
            if(i == index) {
                selectionIcons[i].setBackgroundResource(R.drawable.border_red);
                selectedIndex = i;
            } else {
                selectionIcons[i].setBackgroundResource(R.drawable.border_blue);
            }
        }
    }

    @Override
    public void onCountSelected(String count) {
        // Integer.parseInt throws NumberFormatException if the dialog reports a non-numeric count.
        playerCount = Integer.parseInt(count);
        playerCountButton.setText(count);
        // Show all rows first, then hide from bottom for smaller counts
        namePopUp1.setVisibility(View.VISIBLE);
        namePopUp2.setVisibility(View.VISIBLE);
        namePopUp3.setVisibility(View.VISIBLE);
        if(playerCount < 4) {
            namePopUp3.setVisibility(View.GONE);
            if(playerCount < 3) {
                namePopUp2.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Shows only the first space-separated word of getN, so "Ann Lee" becomes "Ann"; with no
     * profile it falls back to the player string and the "default_avatar" image.
     */
    public void showUser(UserProfile profile) {
        if (profile != null) {
            userName.setText(profile.getN().split(" ")[0]);
            ImageLoader.loadImage(getContext(), userAvatar, profile.getA());
        } else {
            userName.setText(getString(R.string.player));
            ImageLoader.loadImage(getContext(), userAvatar, "default_avatar");
        }
    }

    /**
     * Edits the avatar of the given profile object in place. setA runs before the attachment
     * check, so the object changes even if the fragment has gone; the open name dialog is then
     * rebound to show it. Saving happens later in PlayerSelectListener.onContinue.
     */
    public void editUserAvatar(UserProfile profile) {
        dismissAvatarDialog();
        avatarDialog = new AvatarSelectorDialog(getContext());
        avatarDialog.setSelectedAvatar(profile.getA());
        avatarDialog.setListener(new AvatarSelectorDialog.AvatarSelectorListener() {
            @Override
            public void onAvatarSelected(String path) {
                if (path != null && !path.isEmpty()) profile.setA(path);
                if (getContext() == null || !isAdded()) return;
                if (playerDialog != null && playerDialog.isShowing())
                    playerDialog.bindPlayer(profile);
                dismissAvatarDialog();
            }
            @Override
            public void onClose() {
                if (getContext() == null || !isAdded()) return;
                dismissAvatarDialog();
            }
        });
        avatarDialog.show();
    }

    /**
     * The country dialog reports back through onProfileSaved, which rebinds the name dialog and
     * closes the country dialog.
     */
    public void showCountryDialog(UserProfile profile) {
        dismissCountryDialog();
        countryDialog = new CountrySelectorDialog(getContext());
        countryDialog.setSelectedCountry(profile);
        countryDialog.setListener(this::onProfileSaved);
        countryDialog.show();
    }

    /**
     * Reloads the stored profile into a new dialog each time, so edits that were not saved with
     * continue are discarded.
     */
    public void showPlayerDialog() {
        dismissPlayerDialog();
        playerDialog = new NameSelectorDialog(getContext());
        playerDialog.assignPlayer(Preferences.getInstance().getUserData());
        playerDialog.setListener(new SinglePlayerSetupFragment.PlayerSelectListener(this));
        playerDialog.show();
    }

    public void showHelpDialog(int index) {
        dismissHelpDialog();
        helpDialog = new RulesDialog(getContext(), index);
        helpDialog.show();
    }

    /**
     * Also asks MainActivity to close the rules and stats dialogs it owns; each call is guarded
     * because the fragment may already be detached.
     */
    public void resetDialogs() {
        dismissHelpDialog();
        dismissAvatarDialog();
        dismissCountryDialog();
        dismissPlayerDialog();
        dismissPlayerCountDialog();
        if (getActivity() != null)
            ((MainActivity) getActivity()).dismissLocalRulesDialog();
        if (getActivity() != null)
            ((MainActivity) getActivity()).dismissPlayerStatsDialog();
    }

    public void dismissPlayerDialog() {
        if (playerDialog != null) {
            if (playerDialog.isShowing())
                playerDialog.dismiss();
            playerDialog = null;
        }
    }

    public void dismissHelpDialog() {
        if (helpDialog != null) {
            if (helpDialog.isShowing())
                helpDialog.dismiss();
            helpDialog = null;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        try {
            // requireArguments throws IllegalStateException when the fragment has no arguments; a
            // malformed "data" string only prints the stack trace and the layout is still
            // inflated.
            Bundle arguments = requireArguments();
            String jsonData = arguments.getString("data");
            JSONObject json = new JSONObject(jsonData);
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        return inflater.inflate(R.layout.fragment_single_player, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle bundle) {
        super.onSaveInstanceState(bundle);
        resumed = false;
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    /**
     * All views are bound and wired before selectSet, showPart, showUser and populateFields run,
     * because those methods write to the views.
     */
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        resumed = true;
        userAvatar = view.findViewById(R.id.userDp_home);
        userName = view.findViewById(R.id.userName_home);
        avatar1 = view.findViewById(R.id.profileImage1);
        name1Edit = view.findViewById(R.id.nameEditText1);
        avatar2 = view.findViewById(R.id.profileImage2);
        name2Edit = view.findViewById(R.id.nameEditText2);
        avatar3 = view.findViewById(R.id.profileImage3);
        name3Edit = view.findViewById(R.id.nameEditText3);
        namePopUp1 = view.findViewById(R.id.nameLayout_PopUp1);
        namePopUp2 = view.findViewById(R.id.nameLayout_PopUp2);
        namePopUp3 = view.findViewById(R.id.nameLayout_PopUp3);
        playerCountButton = view.findViewById(R.id.playerCount);
        part1 = view.findViewById(R.id.part1);
        part2 = view.findViewById(R.id.part2);
        Button play = view.findViewById(R.id.play);
        // Starts the emphasis animation on the play button once, when the view is created.
        play.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.button_emphasis));
        play.setOnClickListener(this::onPlayClick);
        userAvatar.setOnClickListener(this::onAvatarClick);
        avatar1.setOnClickListener(this::onAvatar1Click);
        avatar2.setOnClickListener(this::onAvatar2Click);
        avatar3.setOnClickListener(this::onAvatar3Click);
        playerCountButton.setOnClickListener(this::onPlayerCountClick);
        Button downButton = view.findViewById(R.id.down);
        downButton.setOnClickListener(this::onDownClick);
        Button upButton = view.findViewById(R.id.up);
        upButton.setOnClickListener(this::onUpClick);
        Button[] selectionButtons = {
                view.findViewById(R.id.set1),
                view.findViewById(R.id.set2),
                view.findViewById(R.id.set3),
                view.findViewById(R.id.set4),
                view.findViewById(R.id.set5) };
        Button[] helpButtons = {
                view.findViewById(R.id.help1), view.findViewById(R.id.help2), view.findViewById(R.id.help3), view.findViewById(R.id.help4), view.findViewById(R.id.help5) };
        selectionIcons = new ImageView[] {
                view.findViewById(R.id.h1), view.findViewById(R.id.h2), view.findViewById(R.id.h3), view.findViewById(R.id.h4), view.findViewById(R.id.h5) };
        randomCheckBox = view.findViewById(R.id.random);
        randomCheckBox.setOnClickListener(this::onRandomClick);
        // setChecked does not fire the click listener, so restoring the stored flag does not write
        // it back.
        randomCheckBox.setChecked(Preferences.getInstance().isRandomPhase());

        // Help buttons open RulesDialog with indexes 1 to 5, one for each set.
        helpButtons[0].setOnClickListener(this::onHelp1Click);
        helpButtons[1].setOnClickListener(this::onHelp2Click);
        helpButtons[2].setOnClickListener(this::onHelp3Click);
        helpButtons[3].setOnClickListener(this::onHelp4Click);
        helpButtons[4].setOnClickListener(this::onHelp5Click);
        // Set buttons pass zero-based indexes 0 to 4, which selectSet turns into phase types 1 to
        // 5.
        selectionButtons[0].setOnClickListener(this::onSet1Click);
        selectionButtons[1].setOnClickListener(this::onSet2Click);
        selectionButtons[2].setOnClickListener(this::onSet3Click);
        selectionButtons[3].setOnClickListener(this::onSet4Click);
        selectionButtons[4].setOnClickListener(this::onSet5Click);

        // reflect the stored phase choice (phase types are 1-based, set icons are 0-based)
        selectedIndex = Preferences.getInstance().getPhaseType();
        // Example: a stored phase type of 3 calls selectSet(2), which stores 3 again and
        // highlights the third icon.
        selectSet(selectedIndex - 1);
        showPart(1);
        showUser(Preferences.getInstance().getUserData());
        populateFields();
    }

    private void onPlayClick(View v){
        startGame();
    }

    private void onAvatarClick(View v){
        // Opens the stats dialog in editable mode; its edit button leads to the name dialog
        // through ProfileEditListener.
        showPlayerStats(true, new ProfileEditListener(this));
    }
    private void onHelp2Click(View view){
        showHelpDialog(2);
    }
    private void onHelp3Click(View view){
        showHelpDialog(3);
    }
    private void onHelp4Click(View view){
        showHelpDialog(4);
    }
    private void onHelp5Click(View view){
        showHelpDialog(5);
    }
    private void onSet1Click(View view){
        selectSet(0);
    }
    private void onSet2Click(View view){
        selectSet(1);
    }
    private void onSet3Click(View view){
        selectSet(2);
    }
    private void onSet4Click(View view){
        selectSet(3);
    }
    private void onSet5Click(View view){
        selectSet(4);
    }

    /**
     * Each avatar passes its slot's current value so the picker opens with it preselected.
     */
    private void onAvatar1Click(View v){showAvatarDialog(avatarUrl1,1);}
    private void onAvatar2Click(View v){showAvatarDialog(avatarUrl2,2);}
    private void onAvatar3Click(View v){showAvatarDialog(avatarUrl3,3);}
    private void onPlayerCountClick(View v){showPlayerCountDialog();}
    /**
     * Down shows the second panel and up returns to the first.
     */
    private void onDownClick(View v){showPart(2);}
    private void onUpClick(View v){showPart(1);}

}
