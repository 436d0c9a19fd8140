/*
 * Lists country codes in a RecyclerView, each row showing a flag and a display name, and
 * highlights the row at one selected position. The list starts empty and is replaced as a whole
 * through setItems, which rebinds every row. bindItem looks up each code's name in the shared CSV
 * data map and its flag through ImageLoader. It picks the selected or normal background by
 * comparing the row position with selectedPosition. A click moves the selection by position and
 * then passes the tapped code to the listener.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrenex.facex.R;

import app.cards.CsvDataLoader;
import app.cards.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.CountryHolder> {

    private List<String> items;
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * This is an index into items, so it is not adjusted when setItems replaces the list; -1 means
     * no row is selected.
     */
    private int selectedPosition;

    private CountrySelectListener listener;

    public CountryAdapter(Context context, int selectedPosition) {
        inflater = LayoutInflater.from(context);
        items = new ArrayList<>();
        this.context = context;
        this.selectedPosition = selectedPosition;
    }

    private CountryHolder createItemView(ViewGroup parent) {
        return new CountryHolder(this, inflater.inflate(R.layout.item_country, parent, false));
    }

    /**
     * Tapping the row that is already selected does nothing. Otherwise the old row, if any, and
     * the new row are both rebound; for example, moving from 2 to 5 notifies 2 and then 5.
     */
    private void updateSelected(int position) {
        if(position != selectedPosition) {
            if(selectedPosition > -1) {
                notifyItemChanged(selectedPosition);
            }
            selectedPosition = position;
            notifyItemChanged(selectedPosition);
        }
    }

    private void bindItem(CountryHolder holder, int position) {
        if(items.size() > 0) {
            String item = items.get(position);
            // The code is the key into the loaded data map, and the value is cast to CharSequence,
            // so each code's entry has to be text.
            holder.nameView.setText((CharSequence) CsvDataLoader.getInstance().getData().get(item));
            int resourceId = ImageLoader.getFlagResource(context, item);
            // An id of 0 or less is treated as no flag, and the image is cleared so that a
            // recycled row does not keep another country's flag.
            if (resourceId > 0) {
                holder.flagView.setImageResource(resourceId);
            } else {
                holder.flagView.setImageDrawable(null);
            }
            // The background is set in both branches, so a recycled row always gets the right one
            // for its position.
            if (position == selectedPosition) {
                holder.selectedView.setVisibility(View.VISIBLE);
                holder.parentView.setBackground(ContextCompat.getDrawable(context, R.drawable.selected_countery_bg));
            } else {
                holder.selectedView.setVisibility(View.INVISIBLE);
                holder.parentView.setBackground(ContextCompat.getDrawable(context, R.drawable.normal_countery_bg));
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull CountryHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public CountryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemView(parent);
    }

    public void setListener(CountrySelectListener listener) {
        this.listener = listener;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setItems(List<String> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    static class CountryHolder extends RecyclerView.ViewHolder {

        private final ImageView flagView;

        private final TextView nameView;

        private final View parentView;
        private final View selectedView;

        CountryHolder(CountryAdapter adapter, @NonNull View itemView) {
            super(itemView);
            parentView = itemView.findViewById(R.id.parent_countryItem);
            flagView = itemView.findViewById(R.id.flag_countryItem);
            nameView = itemView.findViewById(R.id.country_countryItem);
            selectedView = itemView.findViewById(R.id.selected_countryItem);
            itemView.setOnClickListener(view -> onItemClicked(adapter, view));
        }

        private void onItemClicked(CountryAdapter adapter, View view) {
            // A negative binding position means the holder is no longer tied to an item, so the
            // click is dropped.
            if (getBindingAdapterPosition() < 0) return;
            adapter.updateSelected(getBindingAdapterPosition());
            if (adapter.listener != null) {
                // The position is read again after updateSelected; it is the same row, so the
                // listener gets the code that was just selected.
                adapter.listener.onCountrySelected(adapter.items.get(getBindingAdapterPosition()));
            }
        }
    }

    public interface CountrySelectListener {
        void onCountrySelected(String code);
    }
}
