/*
 * Lets the user edit a UserProfile's name and asks the caller for country and avatar changes
 * through NameSelectorListener. onCreate finds the views and then shows the stored player.
 * Continue checks the typed name, writes the trimmed name into the player with setN and passes the
 * player on. Skip, country and avatar taps only notify the listener. The player's country value is
 * looked up in the CsvDataLoader map to get a label, and a flag image is shown when one is found.
 * A text watcher keeps the character counter in step with the field.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrenex.facex.R;
import com.dalrenex.facex.customView.CustomFontEditText;

import app.models.UserProfile;

import app.cards.CsvDataLoader;
import app.cards.ImageLoader;
import app.cards.ToastHelper;

import java.util.Objects;

public class NameSelectorDialog extends Dialog {

    private final Context context;
    private CustomFontEditText nameInput;
    private UserProfile player;
    private NameSelectorListener listener;
    private ImageView flagView;
    private TextView countryLabel;
    private ImageView avatar;
    private TextView limitText;


    public NameSelectorDialog(Context context) {
        super(context, R.style.SlidingDialog);
        this.context = context;
    }

    /**
     * Writes the name into player only when every check passes; on failure it shows a toast and
     * returns false without calling the listener.
     */
    private boolean validateName() {
        String name = Objects.requireNonNull(nameInput.getText()).toString().trim();

        // Length is taken after trimming, so a name of only spaces is rejected.
        if (name.length() <= 0) {
            ToastHelper.getInstance().showPositionedToast(context.getString(R.string.nameFieldWarning), false);

            return false;
        }
        // This check uses the untrimmed text and clears the field when it fails.
        if (nameInput.getText().toString().length() > 25) {

            ToastHelper.getInstance().showPositionedToast("Name can not be longer then 25 characters.", false);
            nameInput.setText("");
            return false;
        }

        // Passing the checks with no player still returns false, so Continue does nothing.
        if (player == null)
            return false;
        else
            player.setN(nameInput.getText().toString().trim());

        return true;
    }

    private void onContinueClicked(View _v) {
        if (validateName()) {
            if (listener != null)
                listener.onContinue(player);
        }
    }

    private void onSkipClicked(View _v) {
        if (listener != null)
            listener.cancel();
    }

    private void onCountryClicked(View _v) {
        if (listener != null) {
            listener.onCountryRequested(player);
        }
    }

    private void onAvatarClicked(View _v) {
        if (listener != null) {
            listener.onAvatarRequested(player);
        }
    }

    /**
     * Needs the views from onCreate and a non-null getN(), because the counter is built from its
     * length.
     */
    private void showPlayer(UserProfile player) {
        if (player != null) {
            // The 25-character input limit matches the counter text and the check in validateName.
            nameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(25)});
            limitText.setText(player.getN().length() + "/25");
            nameInput.setText(player.getN());
            // Moves the cursor to the end of the prefilled name.
            nameInput.setSelection(Objects.requireNonNull(nameInput.getText()).length());

            if (player.getC() != null && !player.getC().isEmpty()) {

                // Uses the map value as the label and falls back to the raw getC() value when the
                // map has no entry.
                String flagName = CsvDataLoader.getInstance().getData().get(player.getC());

                if (flagName == null) {
                    flagName = player.getC();
                }

                countryLabel.setText(flagName);

                int flagResourceId = ImageLoader.getFlagResource(context, player.getC());

                // A resource id of 0 or less is treated as no flag.
                if (flagResourceId > 0) {
                    flagView.setVisibility(View.VISIBLE);
                    flagView.setImageResource(flagResourceId);
                } else {
                    flagView.setVisibility(View.GONE);
                }

            } else {
                flagView.setVisibility(View.GONE);
                countryLabel.setText(R.string.selectCountry);
            }

            ImageLoader.loadImage(context, avatar, player.getA());
        }
    }

    /**
     * Call this only after the dialog is created; before then use assignPlayer, which only stores
     * the player for onCreate to show.
     */
    public void bindPlayer(UserProfile player) {
        this.player = player;
        showPlayer(player);
    }

    public void setListener(NameSelectorListener listener) {
        this.listener = listener;
    }

    public void assignPlayer(UserProfile player) {
        this.player = player;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_name_selector);
        WindowManager.LayoutParams lp = null;

        try {


            if (getWindow() != null)
                lp = getWindow().getAttributes();

            if (lp != null) {
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                getWindow().setAttributes(lp);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }


        avatar = findViewById(R.id.profileImage);
        nameInput = findViewById(R.id.nameEditText);
        countryLabel = findViewById(R.id.countrySelector_nameSelector);
        flagView = findViewById(R.id.flag_nameSelector);
        limitText = findViewById(R.id.limitOfCharacter);
        nameInput.addTextChangedListener(new NameTextWatcher(this));

        View animElement;
        Animation blinkAnimation;

        animElement = findViewById(R.id.call_continue);
        blinkAnimation = AnimationUtils.loadAnimation(context, R.anim.button_emphasis);

        animElement.startAnimation(blinkAnimation);
        animElement.setOnClickListener(this::onContinueClicked);

        findViewById(R.id.call_skip).setOnClickListener(this::onSkipClicked);
        findViewById(R.id.countryParent).setOnClickListener(this::onCountryClicked);
        avatar.setOnClickListener(this::onAvatarClicked);

        showPlayer(player);
    }

    public interface NameSelectorListener {
        void onContinue(UserProfile player);

        void cancel();

        void onCountryRequested(UserProfile player);

        void onAvatarRequested(UserProfile player);
    }

    static class NameTextWatcher implements TextWatcher {

        final NameSelectorDialog owner;

        NameTextWatcher(NameSelectorDialog owner) {
            this.owner = owner;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Counts the raw field text, so "Alex" shows 4/25; this also runs when showPlayer sets
            // the text.
            owner.limitText.setText(s.length() + "/25");
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
