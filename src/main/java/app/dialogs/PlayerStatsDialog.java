/*
 * Shows one player's profile in a sliding dialog: picture, name, country name and flag, app
 * version, level, and win summaries for two kinds of game. Every value comes in through the
 * constructor, and onCreate renders it once, hiding each row whose data is missing or empty. The
 * editable flag controls whether the edit control shows and whether a picture tap counts; both
 * actions call the optional EditListener. Chat views in the layout are always hidden here.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dalrenex.facex.R;

import app.models.PlayerStats;

import app.cards.CsvDataLoader;
import app.cards.ImageLoader;

public class PlayerStatsDialog extends Dialog {

    /**
     * Callback for the host to open profile editing; it is called from the edit control, and from
     * the picture only when the dialog is editable.
     */
    public interface EditListener {
        void edit();
    }

    private final Context context;
    private final String playerName, countryCode, pictureUrl;
    private final PlayerStats playerInfo;
    private final boolean editable;
    private final EditListener editListener;

    /**
     * Only stores the values, and nothing is drawn until onCreate; imgUrl may be null (no picture
     * is loaded), countryCode may be null or empty (no flag), info may be null (level, version and
     * stats rows fall back to their hidden or "not played" state).
     */
    public PlayerStatsDialog(@NonNull Context context, String imgUrl, String name, String countryCode, PlayerStats info, boolean isEditable, int level, boolean ranked, EditListener editListener) {
        super(context, R.style.SlidingDialog);

        this.context = context;
        this.pictureUrl = imgUrl;
        this.playerName = name;
        this.countryCode = countryCode;
        this.playerInfo = info;
        this.editable = isEditable;
        this.editListener = editListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            WindowManager.LayoutParams params = null;
            if (getWindow() != null) {
                params = getWindow().getAttributes();
            }
            if (params != null) {
                // Full screen width and a height that follows the content, applied inside a try so
                // a window failure is only printed.
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                getWindow().setAttributes(params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_player_stats);

        // The chat indicator and chat button exist in the shared layout but are always hidden in
        // this dialog.
        TextView indicatorMsg = findViewById(R.id.chatIndicatorMessage);
        Button chatButton = findViewById(R.id.chatActionButton_stats);
        indicatorMsg.setVisibility(View.GONE);
        chatButton.setVisibility(View.GONE);

        View editParent = findViewById(R.id.editInfo);
        // The edit control shows only for editable dialogs; its click handler is attached either
        // way, but a GONE view receives no taps.
        if (this.editable) {
            editParent.setVisibility(View.VISIBLE);
        } else {
            editParent.setVisibility(View.GONE);
        }
        // handle edit action
        editParent.setOnClickListener(this::onEditClicked);

        // load player picture
        ImageView pic = findViewById(R.id.img_player_picture);
        if (pictureUrl != null) {
            // With a null URL no load is started, so the image view keeps whatever the layout
            // gives it.
            ImageLoader.loadImage(context, pic, pictureUrl);
        }
        pic.setOnClickListener(this::onPictureClicked);

        // set player name
        ((TextView) findViewById(R.id.tv_player_name)).setText(playerName);

        // set player's country flag and name
        TextView countryName = findViewById(R.id.tv_player_country);
        ImageView country = findViewById(R.id.flag_userStats);
        if (countryCode != null && !countryCode.isEmpty()) {
            // Looks up the code in the loaded CSV data; when there is no entry, the raw code is
            // shown instead, so an unknown code "XX" displays as "XX".
            CharSequence countryNameStr = (CharSequence) CsvDataLoader.getInstance().getData().get(this.countryCode);
            countryName.setText(countryNameStr != null ? countryNameStr : this.countryCode);
            int resId = ImageLoader.getFlagResource(context, this.countryCode);
            // A resource id of zero or less means no flag resource exists for the code, so the
            // flag view is hidden rather than left blank.
            if (resId > 0) {
                country.setVisibility(View.VISIBLE);
                country.setImageResource(resId);
            } else {
                country.setVisibility(View.GONE);
            }
        } else {
            country.setVisibility(View.GONE);
        }

        // set player's app version
        TextView version = findViewById(R.id.playerAppVersion_stats);
        // The version row shows only for a non-empty version string, prefixed with "App Version:
        // ".
        if (playerInfo != null && playerInfo.getV() != null && !playerInfo.getV().isEmpty()) {
            version.setVisibility(View.VISIBLE);
            version.setText("App Version: " + playerInfo.getV());
        } else {
            version.setVisibility(View.GONE);
        }

        findViewById(R.id.close_statsDialog).setOnClickListener(this::onCloseClicked);

        // init result values
        int played = 0, won = 0;
        // played, won, winPerc and streak are shared scratch values, filled for the first section
        // and then overwritten for the second.
        int winPerc = 0;
        int streak = 0;

        // result parents
        View parent1 = findViewById(R.id.multiPlayerStatsParent);
        View parent2 = findViewById(R.id.computerModeStatsParent);

        // not played text
        TextView text_notPlayed_multi = findViewById(R.id.multiPlayerNotPlayed);
        TextView text_notPlayed_com = findViewById(R.id.computerModeNotPlayed);

        // display player's level
        TextView level = findViewById(R.id.userLevel_statsDialog);
        // The level row appears only when stats exist at all.
        if (playerInfo != null) {
            level.setVisibility(View.VISIBLE);
            level.setText(String.valueOf(playerInfo.getL()));
        } else {
            level.setVisibility(View.GONE);
        }

        // display stats
        if (playerInfo != null && playerInfo.getMm() != null) {
            // The section is shown only when at least one game was played; zero played, or missing
            // section data, shows the not-played message instead, with noStatsAvailable when the
            // dialog is not editable and haveNotPlayed when it is.
            if (playerInfo.getMm().getP() > 0) {
                parent1.setVisibility(View.VISIBLE);
                text_notPlayed_multi.setVisibility(View.GONE);

                played = playerInfo.getMm().getP();
                won = playerInfo.getMm().getW();
                streak = playerInfo.getMm().getBs();
                ((TextView) findViewById(R.id.totalWon)).setText(won + "/" + played);
                // Integer division truncates: 7 wins out of 9 games gives 700 / 9 = 77, shown as
                // "77%".
                winPerc = playerInfo.getMm().getP() > 0 ? (playerInfo.getMm().getW() * 100) / playerInfo.getMm().getP() : 0;
                ((TextView) findViewById(R.id.totalWonPercentage)).setText(winPerc + "%");
                ((TextView) findViewById(R.id.bestStreak)).setText(String.valueOf(streak));
                findViewById(R.id.bestStreak).setVisibility(View.GONE);
            } else {
                parent1.setVisibility(View.GONE);
                if (!editable) {
                    text_notPlayed_multi.setText(R.string.noStatsAvailable);
                } else {
                    text_notPlayed_multi.setText(R.string.haveNotPlayed);
                }
                text_notPlayed_multi.setVisibility(View.VISIBLE);
            }
        } else {
            parent1.setVisibility(View.GONE);
            if (!editable) {
                text_notPlayed_multi.setText(R.string.noStatsAvailable);
            } else {
                text_notPlayed_multi.setText(R.string.haveNotPlayed);
            }
            text_notPlayed_multi.setVisibility(View.VISIBLE);
        }

        if (playerInfo != null && playerInfo.getCm() != null) {
            if (playerInfo.getCm().getP() > 0) {
                parent2.setVisibility(View.VISIBLE);
                text_notPlayed_com.setVisibility(View.GONE);

                played = playerInfo.getCm().getP();
                won = playerInfo.getCm().getW();
                streak = playerInfo.getCm().getBs();
                ((TextView) findViewById(R.id.totalWonComputer)).setText(won + "/" + played);
                // Same truncating percentage as above, for example 1 win in 3 games gives 100 / 3
                // = 33, shown as "33%".
                winPerc = playerInfo.getCm().getP() > 0 ? (playerInfo.getCm().getW() * 100) / playerInfo.getCm().getP() : 0;
                ((TextView) findViewById(R.id.totalWonPercentageComputer)).setText(winPerc + "%");
                ((TextView) findViewById(R.id.bestStreakComputer)).setText(String.valueOf(streak));
                findViewById(R.id.bestStreakComputer).setVisibility(View.GONE);
                // Returning here skips the line at the end, so the computer-mode not-played text
                // stays hidden as it was set above.
                return;
            } else {
                parent2.setVisibility(View.GONE);
                if (!editable) {
                    text_notPlayed_com.setText(R.string.noStatsAvailable);
                } else {
                    text_notPlayed_com.setText(R.string.haveNotPlayed);
                }
            }
        } else {
            parent2.setVisibility(View.GONE);
            if (!editable) {
                text_notPlayed_com.setText(R.string.noStatsAvailable);
            } else {
                text_notPlayed_com.setText(R.string.haveNotPlayed);
            }
        }
        // Reached only when the computer-mode section has no games or no data, so its not-played
        // message becomes visible.
        text_notPlayed_com.setVisibility(View.VISIBLE);
    }

    private void onEditClicked(View v) {
        // Without a listener the tap on the edit control does nothing.
        if (editListener != null)
            editListener.edit();
    }

    private void onPictureClicked(View v) {
        // Picture taps lead to editing only for editable dialogs, matching the edit control's
        // visibility.
        if (!editable)
            return;

        if (editListener != null)
            editListener.edit();
    }

    private void onCloseClicked(View v) {
        // cancel() dismisses the dialog and also notifies any cancel listener the host registered.
        cancel();
    }
}
