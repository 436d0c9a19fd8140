/*
 * Shows a grid of avatar ids and reports the one the user settles on. The host calls
 * setSelectedAvatar and setListener, then shows the dialog. onCreate builds a four-column grid and
 * hands the starting id to AvatarAdapter. Grid taps reach AvatarSelectionHandler, which overwrites
 * selectedAvatar, and the confirm button sends whatever that field holds at click time. Neither
 * button dismisses the dialog, so the listener has to.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.AvatarAdapter;
import app.cards.GridSpacingDecoration;

import com.dalrenex.facex.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AvatarSelectorDialog extends Dialog {
    private String selectedAvatar;
    private AvatarSelectorListener listener;
    private final Context context;
    private String initialAvatar;
    public interface AvatarSelectorListener {
        void onAvatarSelected(String avatarId);
        void onClose();
    }

    public AvatarSelectorDialog(Context context) {
        super(context, R.style.SlidingDialog);
        this.context = context;
    }

    /**
     * The fixed ids run from "1" to "45" as strings, in order; a non-null, non-empty initialAvatar
     * is placed in front of them.
     */
    private List<String> buildAvatarList() {
        List<String> list = new ArrayList<>();
        if (initialAvatar != null && !initialAvatar.isEmpty()) {
            list.add(initialAvatar);
        }
        Collections.addAll(list,
                "1","2","3","4","5","6","7","8","9","10",
                "11","12","13","14","15","16","17","18","19","20",
                "21","22","23","24","25","26","27","28","29","30",
                "31","32","33","34","35","36","37","38","39","40",
                "41","42","43","44","45");
        return list;
    }
    /**
     * Sends the last grid pick, or the value given to setSelectedAvatar if nothing was tapped,
     * which is null when neither happened. With no listener set, the click does nothing and the
     * dialog stays open.
     */
    private void onConfirmClicked(View v) {
        if (listener != null) listener.onAvatarSelected(selectedAvatar);
    }

    private void onCloseClicked(View v) {
        if (listener != null) listener.onClose();
    }

    /**
     * Call before the first show(): onCreate passes this value to the adapter once. A later call
     * changes what confirm sends but not what the grid was given.
     */
    public void setSelectedAvatar(String avatar) {
        this.selectedAvatar = avatar;
    }

    public void setListener(AvatarSelectorListener listener) {
        this.listener = listener;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_avatar_selector);

        // Window sizing is best effort: width fills the screen and height wraps the content; any
        // exception is printed and the default size stays.
        try {
            WindowManager.LayoutParams layoutParams = getWindow() != null ? getWindow().getAttributes() : null;
            if (layoutParams != null) {
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                getWindow().setAttributes(layoutParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Button changeButton = findViewById(R.id.call_continue_changeAvtar);
        Animation emphasisAnim = AnimationUtils.loadAnimation(context, R.anim.button_emphasis);
        changeButton.startAnimation(emphasisAnim);
        changeButton.setOnClickListener(v -> onConfirmClicked(v));
        findViewById(R.id.close_avatarDialog).setOnClickListener(v -> onCloseClicked(v));
        RecyclerView imageGridView = findViewById(R.id.imageGridView);
        // The spacing comes from a dimension resource, converted to whole pixels by
        // getDimensionPixelSize.
        imageGridView.addItemDecoration(new GridSpacingDecoration(4,context.getResources().getDimensionPixelSize(R.dimen.homeTileTextLeftPadding),false));
        AvatarAdapter avatarAdapter=new AvatarAdapter(context,this.buildAvatarList(),selectedAvatar);
        avatarAdapter.setListener(new AvatarSelectionHandler(this));
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(context, 4);
        imageGridView.setLayoutManager(layoutManager);
        imageGridView.setAdapter(avatarAdapter);
    }

    /**
     * Keeps selectedAvatar in step with the grid. Each pick replaces the previous one, so only the
     * last tap before confirm counts.
     */
    static class AvatarSelectionHandler implements AvatarAdapter.AvatarSelectListener {
        final AvatarSelectorDialog owner;
        AvatarSelectionHandler(AvatarSelectorDialog owner){this.owner = owner;}
        @Override public void onAvatarSelected(String avatarId) {
            owner.selectedAvatar = avatarId;
        }
    }
}
