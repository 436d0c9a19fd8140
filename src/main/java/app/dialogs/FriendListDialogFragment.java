/*
 * Hosts FriendsListFragment inside a dimmed, transparent-backed dialog window with a close button.
 * onCreateView styles the window before inflating the layout, onStart stretches it to full width,
 * and onViewCreated adds the list as a child fragment into the placeHolder container. The resumed
 * flag is set in onResume and cleared in onSaveInstanceState. It lets the close button dismiss
 * only while fragment transactions are still allowed.
 */
package app.dialogs;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.fragments.FriendsListFragment;

import com.dalrenex.facex.R;

import java.util.Objects;

public class FriendListDialogFragment extends DialogFragment {

    private boolean resumed;

    public interface FriendListHost {}

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requestFeature only takes effect before the window gets content, so the styling happens
        // here. requireNonNull throws if the fragment is used without a dialog.
        if (Objects.requireNonNull(getDialog()).getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Dim amount runs from 0, no dimming, to 1, fully dark.
            getDialog().getWindow().setDimAmount(0.8f);
        }
        return inflater.inflate(R.layout.dialog_ingame_friendlist, container, false);
    }

    @Override public void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // After state is saved, dismiss() would commit a fragment transaction and throw, so the
        // flag is cleared here. It becomes true again on the next onResume.
        resumed = false;
    }

    @Override public void onStart() {
        super.onStart();
        try {
            // Full width and content height. Any exception, including a
            // missing dialog, is printed, and the dialog keeps its default size.
            WindowManager.LayoutParams layoutParams = Objects.requireNonNull(getDialog()).getWindow() != null ? getDialog().getWindow().getAttributes() : null;
            if (layoutParams != null) {
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                getDialog().getWindow().setAttributes(layoutParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override public void onViewCreated(@NonNull View view,
                                        @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FriendsListFragment friendsListFragment = FriendsListFragment.newInstance(0, true);
        friendsListFragment.setInviteListener(new ContentCallback(this));
        view.findViewById(R.id.close_friendListDialog).setOnClickListener(new CloseClickListener(this));
        // commit() is asynchronous: the child list appears when the transaction executes, not by
        // the time this method returns.
        getChildFragmentManager().beginTransaction().add(R.id.placeHolder, friendsListFragment).commit();
    }

    static class ContentCallback implements FriendsListFragment.InviteListener {
        final FriendListDialogFragment owner;
        ContentCallback(FriendListDialogFragment owner){this.owner = owner;}
        @Override public void onInvite() {
        }
    }
    static class CloseClickListener implements View.OnClickListener {
        final FriendListDialogFragment owner;
        CloseClickListener(FriendListDialogFragment owner){this.owner = owner;}
        @Override public void onClick(View v) {
            // A click while detached or after state was saved is ignored, and the dialog stays
            // open.
            if (owner.getContext() != null && owner.resumed) {
                owner.dismiss();
            }
        }
    }
}
