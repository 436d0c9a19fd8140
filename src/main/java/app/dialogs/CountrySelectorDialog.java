/*
 * Shows a sliding dialog that lists the keys of the CsvDataLoader data map and reports the user's
 * pick back through CountrySelectedListener. onCreate builds the list right away when the map is
 * already filled and not loading. Otherwise it shows a spinner and starts a load whose callback,
 * CountriesLoadedListener, rebuilds the list. A row tap reaches CountrySearchListener, which
 * stores the key in searchText. Save copies that key into the selected UserProfile and hands the
 * profile to the listener; only Close dismisses the dialog.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrenex.facex.R;

import app.models.UserProfile;

import app.cards.CsvDataLoader;
import app.cards.GridSpacingDecoration;

import app.adapters.CountryAdapter;

import java.util.ArrayList;
import java.util.List;

public class CountrySelectorDialog extends Dialog {
    private final Context context;
    private RecyclerView countryList;
    private UserProfile selectedCountry;
    private CountrySelectedListener listener;
    /**
     * Key of the last row tapped in the adapter; it stays null until a row is tapped, and while
     * null or empty Save passes selectedCountry on unchanged.
     */
    private String searchText;
    private ProgressBar loadingIndicator;

    public CountrySelectorDialog(Context context) {
        super(context, R.style.SlidingDialog);
        this.context = context;
    }

    /**
     * Static bridges let the nested listener classes write searchText and trigger a rebuild
     * without touching private members directly.
     */
    static void setSearchText(CountrySelectorDialog dialog, String searchText) {
        dialog.searchText = searchText;
    }

    static void reloadCountries(CountrySelectorDialog dialog) {
        dialog.populateCountries();
    }

    private CountrySelectorDialog self() {
        return this;
    }

    /**
     * Needs selectedCountry to be set whenever a row has been tapped, because the tapped key is
     * written into it with setC before the listener is called.
     */
    private void onSaveClicked(View _v) {

        if (self().searchText != null && !self().searchText.isEmpty()) {
            self().selectedCountry.setC(self().searchText);
        }
        if (self().listener != null) {
            self().listener.onCountrySelected(self().selectedCountry);
        }

    }

    private void onCloseClicked(View _v) {

        self().dismiss();
    }

    /**
     * Does nothing until onCreate has found countryList, so a load callback arriving earlier is
     * ignored; when it runs it also swaps the spinner out for the list.
     */
    private void populateCountries() {

        if (countryList != null) {
            loadingIndicator.setVisibility(View.GONE);
            countryList.setVisibility(View.VISIBLE);

            CountryAdapter countryAdapter;
            List<String> keys = new ArrayList<>(CsvDataLoader.getInstance().getData().keySet());
            // Moves the current key to the front when it is in the data, e.g. keys [A, B, C] with
            // getC() returning C give index 2, and the list becomes [C, A, B].
            if (selectedCountry != null && selectedCountry.getC() != null) {
                int indexOfSelected = keys.indexOf(selectedCountry.getC());
                if (indexOfSelected > -1) {
                    keys.remove(indexOfSelected);
                    keys.add(0, selectedCountry.getC());

                    // The second argument is 0 here, where the current key now sits at index 0,
                    // and -1 below, where no entry was moved.
                    countryAdapter = new CountryAdapter(context, 0);
                    countryAdapter.setListener(new CountrySearchListener(this));
                    countryAdapter.setItems(keys);
                    countryList.setAdapter(countryAdapter);
                    return;
                }
            }
            countryAdapter = new CountryAdapter(context, -1);
            countryAdapter.setListener(new CountrySearchListener(this));
            countryAdapter.setItems(keys);
            countryList.setAdapter(countryAdapter);
        }


    }

    public void setListener(CountrySelectedListener listener) {
        this.listener = listener;
    }

    public void setSelectedCountry(UserProfile selectedCountry) {
        this.selectedCountry = selectedCountry;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_country_selector);
        // The window is widened to full width and sized to its content; any failure is only
        // printed and the dialog still opens.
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

        countryList = findViewById(R.id.countryList_countrySelectorDialog);
        countryList.setLayoutManager(new GridLayoutManager(context, 1));

        int spanCount = 1;
        int spacing = context.getResources().getDimensionPixelSize(R.dimen.layer_list_btm_margin);
        boolean includeEdge = false;
        // One column with the layer_list_btm_margin spacing and includeEdge false, so the spacing
        // goes only between rows.
        countryList.addItemDecoration(new GridSpacingDecoration(spanCount, spacing, includeEdge));


        loadingIndicator = findViewById(R.id.loadingCountry_countryDialog);
        loadingIndicator.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.newYellowBlock),
                PorterDuff.Mode.SRC_IN);

        // A non-empty map that is still loading also takes the load path, so the list is built
        // from the data left after the load.
        if (!CsvDataLoader.getInstance().getData().isEmpty() &&
                !CsvDataLoader.getInstance().isLoading()) {
            populateCountries();
        } else {
            loadingIndicator.setVisibility(View.VISIBLE);
            countryList.setVisibility(View.GONE);
            // The listener is registered before load is called so that a load that finishes at
            // once is still reported.
            CsvDataLoader.getInstance().setListener(new CountriesLoadedListener(this));
            CsvDataLoader.getInstance().load(context);
        }


        View animElement;
        Animation blinkAnimation;

        animElement = findViewById(R.id.save_countryList);
        blinkAnimation = AnimationUtils.loadAnimation(context, R.anim.button_emphasis);

        animElement.startAnimation(blinkAnimation);
        animElement.setOnClickListener(this::onSaveClicked);

        findViewById(R.id.close_countryDialog).setOnClickListener(this::onCloseClicked);


    }

    public interface CountrySelectedListener {
        void onCountrySelected(UserProfile country);
    }

    /**
     * Tapping a row only stores its key; nothing is sent to the outer listener until Save is
     * pressed.
     */
    static class CountrySearchListener implements CountryAdapter.CountrySelectListener {
        final CountrySelectorDialog owner;

        CountrySearchListener(CountrySelectorDialog owner) {
            this.owner = owner;
        }

        @Override
        public void onCountrySelected(String id) {
            CountrySelectorDialog.setSearchText(owner, id);
        }
    }

    /**
     * On load completion the list is rebuilt, which hides the spinner.
     */
    static class CountriesLoadedListener implements CsvDataLoader.LoadListener {
        final CountrySelectorDialog owner;

        CountriesLoadedListener(CountrySelectorDialog owner) {
            this.owner = owner;
        }

        @Override
        public void onLoaded() {
            CountrySelectorDialog.reloadCountries(owner);
        }
    }
}
