/*
 * Shows the friends screen panels and wires their share and invite buttons. newInstance stores a
 * state int and an inGame flag in the arguments. onViewCreated binds the views, sets the title
 * from inGame and attaches an initially empty FriendAdapter. It then calls updateVisibility, which
 * picks the visible panel from state. The invite button is forwarded to an InviteListener that the
 * host sets, and filterFriends passes queries to the adapter. FriendAdapterListener turns a tap on
 * a friend into a player-stats screen on MainActivity.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.FriendAdapter;
import app.cards.ShareUtils;
import app.cards.UserInfo;

import com.dalrenex.facex.MainActivity;
import com.dalrenex.facex.R;

import java.util.ArrayList;

public class FriendsListFragment extends Fragment {
    private FriendAdapter adapter;
    private RecyclerView friendsList;
    private ProgressBar loadingBar;
    /**
     * Set by the host through setInviteListener. While it is null, the invite button does nothing.
     */
    private InviteListener inviteListener;
    private View logInView;
    private View inviteView;
    private View inGameInviteView;
    private View fetchPermissionView;

    public static FriendsListFragment newInstance(int state, boolean inGame) {
        FriendsListFragment fragment = new FriendsListFragment();
        Bundle args = new Bundle();
        args.putInt("state", state);
        args.putBoolean("inGame", inGame);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Hides every panel and shows the loading bar, then swaps the bar for one panel. State 0, or
     * missing arguments, shows the login panel; any other state shows the invite panel. The list,
     * in-game invite and permission panels stay hidden here.
     */
    private void updateVisibility() {
        friendsList.setVisibility(View.GONE);
        logInView.setVisibility(View.GONE);
        inGameInviteView.setVisibility(View.GONE);
        fetchPermissionView.setVisibility(View.GONE);
        inviteView.setVisibility(View.GONE);
        loadingBar.setVisibility(View.VISIBLE);
        int state = getArguments() != null ? getArguments().getInt("state", 0) : 0;
        if (state == 0) {
            loadingBar.setVisibility(View.GONE);
            logInView.setVisibility(View.VISIBLE);
        } else {
            loadingBar.setVisibility(View.GONE);
            inviteView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both share actions run only while an activity is attached, because ShareUtils receives that
     * activity.
     */
    private void onWhatsAppShare(View view) {
        if (getActivity() != null) {
            ShareUtils.shareToWhatsapp(getActivity(), "https://invite.example/share");
        }
    }

    private void onGenericShare(View view) {
        if (getActivity() != null) {
            ShareUtils.shareText(getActivity(), "https://invite.example/share");
        }
    }

    private void onFbInvite(View view) {
        if (getContext() != null) {
            if (inviteListener != null) {
                inviteListener.onInvite();
            }
        }
    }

    /**
     * Ignored before onViewCreated has built the adapter, or once the fragment is detached.
     * Otherwise the query goes to the adapter's setFriendOnline.
     */
    public void filterFriends(String query) {
        if (getContext() != null && adapter != null) {
            adapter.setFriendOnline(query);
        }
    }

    public void setInviteListener(InviteListener listener) {
        inviteListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_friends_list, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);

        friendsList = view.findViewById(R.id.friendListView);
        logInView = view.findViewById(R.id.logInParent_friendList);
        fetchPermissionView = view.findViewById(R.id.fetchFriendsPermissionParent);
        loadingBar = view.findViewById(R.id.loading_friendsList);
        inviteView = view.findViewById(R.id.invite_friendsList);
        inGameInviteView = view.findViewById(R.id.inGameInviteParent);
        TextView inviteTitle = view.findViewById(R.id.title_friendList);
        // Without arguments, the title keeps the visibility set in the layout.
        if (getArguments() != null) {
            boolean inGame = getArguments().getBoolean("inGame", false);
            if (inGame) {
                inviteTitle.setVisibility(View.VISIBLE);
            } else {
                inviteTitle.setVisibility(View.GONE);
            }
        }

        view.findViewById(R.id.whatsAppShare).setOnClickListener(this::onWhatsAppShare);
        view.findViewById(R.id.genericShare).setOnClickListener(this::onGenericShare);
        view.findViewById(R.id.fbInvite_friendList).setOnClickListener(this::onFbInvite);

        // The adapter starts with an empty list, and its listener is a static nested object
        // holding this fragment.
        adapter = new FriendAdapter(getContext(), new ArrayList<>());
        adapter.setListener(new FriendsListFragment.FriendAdapterListener(FriendsListFragment.this));

        friendsList.setLayoutManager(new LinearLayoutManager(getContext()));
        friendsList.setAdapter(adapter);

        // Runs for every new view, also when state is restored, so exactly one panel shows.
        updateVisibility();
    }

    /**
     * Answers adapter callbacks through an explicit fragment reference. Only onFriendClicked acts;
     * the other callbacks are empty.
     */
    static class FriendAdapterListener implements FriendAdapter.FriendActionListener {

        final FriendsListFragment friendsFragment;

        FriendAdapterListener(FriendsListFragment friendsFragment) {
            this.friendsFragment = friendsFragment;
        }

        @Override
        public void onInviteRequested(UserInfo user, int invitation) { }

        @Override
        public void onFriendClicked(UserInfo user) {
            // Stats open only when the fragment is attached and the user has stats, and the host
            // must be MainActivity for the cast. Email, nickname and stats are passed, and the
            // remaining arguments are fixed to null, false or 0.
            if (friendsFragment.getContext() != null) {
                if (friendsFragment.getActivity() != null) {
                    if (user.getStats() != null) {
                        ((MainActivity) friendsFragment.getActivity())
                                .showPlayerStats(
                                        user.getEmail(),
                                        user.getNickname(),
                                        null,
                                        user.getStats(),
                                        false,
                                        0,
                                        false,
                                        null
                                );
                    }
                }
            }
        }

        @Override
        public void onBindStatus(UserInfo userInfo, TextView statusTextView, TextView friendOnLineTextView,
                                 View anchorAvatarStatus, View avatarStatus) { }

        @Override
        public void onBindAvatar(UserInfo user, TextView nameView, ImageView imageView) { }
    }

    /**
     * Implemented by the host to handle a tap on the invite button.
     */
    public interface InviteListener {
        void onInvite();
    }
}
