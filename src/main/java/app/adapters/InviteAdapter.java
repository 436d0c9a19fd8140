/*
 * Keeps an in-memory list of RoomInvite objects and shows each one as a row with the host's avatar
 * and a message built from the host's first name. addInvite appends one invite, removeInvite takes
 * one out and clearInvites empties the list. Each of them sends the matching RecyclerView
 * notification. The holder's two buttons act on the row's current binding position.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrenex.facex.R;

import app.cards.ImageLoader;
import app.cards.RoomInvite;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds incoming room invites. Accept reports the invite and then removes it; Later only
 * removes it.
 */
public class InviteAdapter extends RecyclerView.Adapter<InviteAdapter.InviteHolder> {

    /**
     * The adapter owns this list and changes it only through the methods below, which keeps
     * getItemCount in step with the notifications.
     */
    private final List<RoomInvite> items = new ArrayList<>();

    private final LayoutInflater inflater;
    private final Context context;

    private InviteListener listener;

    public InviteAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    private InviteHolder createItemView(ViewGroup parent) {
        return new InviteHolder(this, inflater.inflate(R.layout.item_invite, parent, false));
    }

    private void bindItem(InviteHolder holder, int position) {
        RoomInvite invite = items.get(position);
        // The host image is loaded from the avatar, not from the host name.
        ImageLoader.loadImage(context, holder.hostImageView, invite.getAvatar());
        // The host's first name is escaped before it is placed into the HTML markup
        String message = "<font color='#f9c61d'>"+TextUtils.htmlEncode(invite.getHostName().split(" ")[0])+"</font> " + context.getString(2131689687);
        // fromHtml turns the font tag into a colored span in front of the message text.
        holder.messageView.setText(Html.fromHtml(message));
    }

    public void addInvite(RoomInvite invite) {
        items.add(invite);
        // After the add, the new row's index is size - 1; for example, the third invite is
        // inserted at 2.
        notifyItemInserted(items.size() - 1);
    }

    public void removeInvite(int index) {
        // The index is an int, so this is remove(int), which removes by position; an index out of
        // range makes List.remove throw IndexOutOfBoundsException.
        items.remove(index);
        notifyItemRemoved(index);
    }

    public void setListener(InviteListener listener) {
        this.listener = listener;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void clearInvites() {
        items.clear();
        // After a full clear there are no single positions to report, so every row is invalidated
        // at once.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull InviteHolder holder, int position) {
        bindItem(holder, position);
    }

    @NonNull
    @Override
    public InviteHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemView(parent);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface InviteListener{
        void onAccept(RoomInvite invite);
    }

    static class InviteHolder extends RecyclerView.ViewHolder {

        private final TextView messageView;
        private final ImageView hostImageView;

        private final InviteAdapter adapter;

        InviteHolder(InviteAdapter adapter, @NonNull View itemView) {
            super(itemView);
            this.adapter = adapter;
            messageView = itemView.findViewById(R.id.message_friendChallenge);
            hostImageView = itemView.findViewById(R.id.hostDp_friendChallenge);
            itemView.findViewById(R.id.accept_friendChallenge).setOnClickListener(this::onAcceptClicked);
            itemView.findViewById(R.id.later_friendChallenge).setOnClickListener(this::onLaterClicked);
        }

        private void onAcceptClicked(View view) {
            if(adapter.listener != null) {
                int pos = getBindingAdapterPosition();
                // A position of -1 means the holder is no longer bound, so the tap is ignored
                // rather than reading a wrong index.
                if(pos > -1) {
                    adapter.listener.onAccept(adapter.items.get(pos));
                    // The listener is called first, so it sees the invite while it is still in
                    // the list.
                    adapter.removeInvite(pos);
                }
            }
        }

        private void onLaterClicked(View view) {
            if(adapter.listener != null) {
                int pos = getBindingAdapterPosition();
                // Removal uses the current binding position, so it still targets the right invite
                // after earlier rows have been removed.
                if(pos > -1) {
                    adapter.removeInvite(pos);
                }
            }
        }

    }

}
