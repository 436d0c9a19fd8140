/*
 * Binds a list of UserInfo friends to rows with a name, avatar, coin count, presence views and an
 * invite button. bindItem fills a row itself when the user already carries a nickname, an email
 * and stats. Otherwise it hands the row's views to the FriendActionListener to fill, so nothing
 * but the separator is bound until a listener is set. Invite state is kept in pendingNames, a list
 * of values compared with each user's getCountry(). A tap on invite adds that value, redraws the
 * row with the pressed background and asks the listener to send the invite.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrenex.facex.R;

import app.models.PlayerStats;

import app.cards.ImageLoader;
import app.cards.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class FriendAdapter extends RecyclerView.Adapter<FriendAdapter.FriendHolder> {

    private FriendActionListener listener;
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Only markPending adds to this list and nothing here removes from it, so a value stays
     * pending for the adapter's lifetime; contains ignores duplicates.
     */
    private final List<String> pendingNames = new ArrayList<>();

    /**
     * bindItem and setFriendOnline return early when this is null.
     */
    private List<UserInfo> friends;

    public FriendAdapter(Context context, List<UserInfo> friends) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.friends = friends;
    }

    private FriendHolder createItemView(ViewGroup parent) {
        return new FriendHolder(this, inflater.inflate(R.layout.item_friend, parent, false));
    }

    private void bindItem(FriendHolder holder, int position) {
        if(friends == null || friends.size() <= 0) {
            return;
        }
        UserInfo user = friends.get(position);
        if(listener != null) {
            // Drawing locally needs both the nickname and the email; the email is also the key
            // ImageLoader uses for the avatar.
            if(user.getNickname() != null && user.getEmail() != null) {
                holder.nameView.setText(user.getNickname());
                ImageLoader.loadImage(context, holder.avatarView, user.getEmail());
            } else {
                listener.onBindAvatar(user, holder.nameView, holder.avatarView);
            }
            // With stats present the status is drawn locally; otherwise the listener fills the
            // coin and status views.
            if(user.getStats() != null) {
                bindPresence(user.getStats(), holder.coinView, holder.statusView, holder.statusSeparatorView, holder.presenceView);
            } else {
                listener.onBindStatus(user, holder.coinView, holder.statusView, holder.statusSeparatorView, holder.presenceView);
            }
            // The pressed background reflects pending state by value, so it survives row recycling
            // and rebinds.
            if(pendingNames.contains(user.getCountry())) {
                holder.inviteButton.setBackground(ContextCompat.getDrawable(context, R.drawable.pressed_blue_button_bg));
            } else {
                holder.inviteButton.setBackground(ContextCompat.getDrawable(context, R.drawable.blue_button_bg));
            }
        }
        // The bottom separator is hidden only on the last row. For example, with 4 friends, row 3
        // has nextPos 4 == count and hides it.
        int nextPos = position + 1;
        int count = friends.size();
        holder.separatorView.setVisibility(nextPos == count ? View.INVISIBLE : View.VISIBLE);
    }

    private void bindPresence(PlayerStats stats, TextView coinCountView,
                              TextView statusView, View statusSeparator, View presenceView) {
        // Only stats and statusView are checked; presenceView and statusSeparator are used without
        // a check.
        if(stats == null || statusView == null) {
            return;
        }
        // Presence starts out hidden on every bind, so a recycled row never keeps an earlier
        // Online dot.
        presenceView.setVisibility(View.GONE);
        String status;
        // Status code 1 maps to Online, 2 to Busy and any other value to Offline.
        switch (stats.getS()) {
            case 1:
                status = "Online";
                break;
            case 2:
                status = "Busy";
                break;
            default:
                status = "Offline";
                break;
        }
        // The status text and its separator are hidden when the status is offline or when getO()
        // is 0, even if the code says Online. The presence dot is shown only for Online.
        if(status.equals("Offline") || stats.getO() == 0) {
            statusView.setVisibility(View.GONE);
            statusSeparator.setVisibility(View.GONE);
        } else {
            statusSeparator.setVisibility(View.VISIBLE);
            statusView.setVisibility(View.VISIBLE);
            statusView.setText(status);
            if(status.equals("Online")) {
                presenceView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Finds the first friend whose getCountry() equals the argument, sets its status code to 1 and
     * redraws that row. The loop stops at the first match even when that friend has no stats, and
     * then nothing changes.
     */
    public void setFriendOnline(String email) {
        if(friends == null) {
            return;
        }
        for (int i=0; i<friends.size(); i++){
            UserInfo f = friends.get(i);
            if(f.getCountry() == null || !f.getCountry().equals(email)) {
                continue;
            }
            PlayerStats stats = f.getStats();
            if(stats != null) {
                stats.setS(1);
                notifyItemChanged(i);
            }
            break;
        }
    }

    /**
     * The position to redraw comes from the caller and is not checked against the list.
     */
    public void markPending(String email, int position) {
        pendingNames.add(email);
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        return friends.size();
    }

    @Override
    public void onBindViewHolder(@NonNull FriendHolder holder, int position) {
        bindItem(holder, position);
    }

    @NonNull
    @Override
    public FriendHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemView(parent);
    }

    public void setListener(FriendActionListener listener) {
        this.listener = listener;
    }

    static class FriendHolder extends RecyclerView.ViewHolder {

        private final TextView nameView;

        private final TextView coinView;

        final FriendAdapter adapter;
        private final ImageView avatarView;

        private final View separatorView;

        private final Button inviteButton;

        private final TextView statusView;

        private final View presenceView;

        private final View statusSeparatorView;

        FriendHolder(FriendAdapter adapter, @NonNull View itemView) {
            super(itemView);
            this.adapter = adapter;
            avatarView = itemView.findViewById(R.id.avatar_friendItem);
            presenceView = itemView.findViewById(R.id.presenceView);
            nameView = itemView.findViewById(R.id.name_friendItem);
            coinView = itemView.findViewById(R.id.coinCount_friendItem);
            separatorView = itemView.findViewById(R.id.separator_friendsItem);
            statusView = itemView.findViewById(R.id.playerStatus_friendItem);
            statusSeparatorView = itemView.findViewById(R.id.statusSeparator);

            inviteButton = itemView.findViewById(R.id.invite_friendsItem);
            inviteButton.setOnClickListener(this::onInviteClicked);
            itemView.setOnClickListener(this::onRowClicked);
        }

        private void onInviteClicked(View view) {
            // The listener is required and the holder must still be bound, or the tap does
            // nothing.
            if(adapter.listener == null || getBindingAdapterPosition() < 0) {
                return;
            }
            UserInfo friend = adapter.friends.get(getBindingAdapterPosition());
            // A tap is ignored when the friend's value is already pending, so each value triggers
            // one request. Friends whose value is null are never marked, so every tap on them
            // calls onInviteRequested again.
            if(!(friend.getCountry() != null && adapter.pendingNames.contains(friend.getCountry()))) {
                if(friend.getCountry() != null) {
                    // Marking comes before the listener call, so the value is already pending
                    // while the listener runs.
                    adapter.markPending(friend.getCountry(), getBindingAdapterPosition());
                }
                adapter.listener.onInviteRequested(friend, getBindingAdapterPosition());
            }
        }

        private void onRowClicked(View view) {
            // A position of -1 means the holder is unbound, so the row click is not reported.
            if(adapter.listener != null && getBindingAdapterPosition() > -1) {
                adapter.listener.onFriendClicked(adapter.friends.get(getBindingAdapterPosition()));
            }
        }
    }

    public interface FriendActionListener {
        void onBindAvatar(UserInfo friend, TextView nameView, ImageView avatarView);
        void onBindStatus(UserInfo friend, TextView coinCountView, TextView statusView, View statusSeparator, View presenceView);
        void onFriendClicked(UserInfo info);
        void onInviteRequested(UserInfo playerId, int position);
    }
}
