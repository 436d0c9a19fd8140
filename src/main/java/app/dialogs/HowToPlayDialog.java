/*
 * Shows a three-page help screen as a dialog fragment, with a ViewPager2 under three text tabs
 * that mark which page is active. onCreateView sets up the window (no title, sliding animation,
 * transparent background, dimmed backdrop) before it inflates the layout, and onStart widens the
 * window to the full screen width. A tab tap moves the pager and recolors the tabs directly, while
 * a swipe reaches highlightTab through PageChangeListener and notifyPageSelected, so both paths
 * keep the tabs in step with the page. setInitialTab has to be called before the view is created,
 * because onViewCreated reads initTab only once, through showPage.
 */
package app.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.dalrenex.facex.R;

import java.util.Objects;

import app.adapters.ThreeTabPagerAdapter;

public class HowToPlayDialog extends DialogFragment {

    private ViewPager2 pager_exp;
    private TextView about, rules, buttons;

    /**
     * Index of the page to open on, 0 by default; highlightTab treats any value other than 0 or 1
     * as the third tab.
     */
    private int initTab = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requireNonNull throws a NullPointerException if this fragment has no dialog, for example
        // when it is added as a plain fragment instead of being shown as a dialog.
        Dialog dialog = Objects.requireNonNull(getDialog());
        if (dialog.getWindow() != null) {
            // Window features have to be requested before content is added to the window, which is
            // why this happens here, before the layout is inflated and attached.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // 0.80f darkens the activity behind the dialog to 80 percent dim.
            getDialog().getWindow().setDimAmount(0.80f);
        }

        return inflater.inflate(R.layout.dialog_how_to_play, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();

        try {
            // The window attributes are changed in onStart, after the dialog has set up its
            // window; any exception is printed and ignored, so a sizing failure leaves the default
            // size instead of crashing.
            WindowManager.LayoutParams params = Objects.requireNonNull(getDialog()).getWindow() != null ? getDialog().getWindow().getAttributes() : null;
            if (params != null) {
                // MATCH_PARENT stretches the dialog across the screen width, and WRAP_CONTENT lets
                // its height follow the inflated layout.
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

                Objects.requireNonNull(getDialog()).getWindow().setAttributes(params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // init views
        pager_exp = view.findViewById(R.id.main_fragment);
        about = view.findViewById(R.id.about);
        rules = view.findViewById(R.id.rules);
        buttons = view.findViewById(R.id.buttons);

        // setup pager and adapter
        pager_exp.registerOnPageChangeCallback(new PageChangeListener(this));
        // The adapter is bound to the host activity, and the pager gets it before showPage runs,
        // because showPage does nothing while the pager has no adapter.
        ThreeTabPagerAdapter adapter = new ThreeTabPagerAdapter(getActivity());
        pager_exp.setAdapter(adapter);

        // setup tab click listeners
        about.setOnClickListener(this::onAboutClicked);
        rules.setOnClickListener(this::onRulesClicked);
        buttons.setOnClickListener(this::onButtonsClicked);
        view.findViewById(R.id.close_htp).setOnClickListener(this::onCloseClicked);

        // Moves the pager to the tab chosen through setInitialTab; the callback registered above
        // recolors the tabs when this selection changes the page.
        showPage(initTab);
    }

    /**
     * Has an effect only if called before onViewCreated; a later call changes the field but not
     * the page on screen.
     */
    public void setInitialTab(int tab) {
        initTab = tab;
    }

    private void onAboutClicked(View v) {
        // A tap on the tab that is already showing does nothing; otherwise the pager moves and the
        // tabs are recolored here, and the page callback recolors them again with the same result.
        if (pager_exp.getCurrentItem() != 0) {
            pager_exp.setCurrentItem(0);
            highlightTab(0);
        }
    }

    private void onRulesClicked(View v) {
        if (pager_exp.getCurrentItem() != 1) {
            pager_exp.setCurrentItem(1);
            highlightTab(1);
        }
    }

    private void onButtonsClicked(View v) {
        if (pager_exp.getCurrentItem() != 2) {
            pager_exp.setCurrentItem(2);
            highlightTab(2);
        }
    }

    private void onCloseClicked(View v) {
        // self() returns this fragment, so dismiss closes the dialog that it hosts.
        this.self().dismiss();
    }

    /**
     * Gives the selected tab white text on active_right_tab_bg and the other two inactiveTabText
     * on inactive_left_tab_bg; it returns early once the fragment is detached, because the colors
     * are resolved through the context.
     */
    private void highlightTab(int tabIndex) {
        if (getContext() == null)
            return;

        // Example: tabIndex 1 makes the rules tab active and the about and buttons tabs inactive.
        switch (tabIndex) {
            case 0:
                about.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                rules.setTextColor(ContextCompat.getColor(getContext(), R.color.inactiveTabText));
                buttons.setTextColor(ContextCompat.getColor(getContext(), R.color.inactiveTabText));
                about.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.active_right_tab_bg));
                rules.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.inactive_left_tab_bg));
                buttons.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.inactive_left_tab_bg));
                break;
            case 1:
                rules.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                about.setTextColor(ContextCompat.getColor(getContext(), R.color.inactiveTabText));
                buttons.setTextColor(ContextCompat.getColor(getContext(), R.color.inactiveTabText));
                rules.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.active_right_tab_bg));
                about.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.inactive_left_tab_bg));
                buttons.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.inactive_left_tab_bg));
                break;
            // Covers index 2 and also any other out-of-range index, which all highlight the
            // buttons tab.
            default:
                buttons.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                about.setTextColor(ContextCompat.getColor(getContext(), R.color.inactiveTabText));
                rules.setTextColor(ContextCompat.getColor(getContext(), R.color.inactiveTabText));
                buttons.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.active_right_tab_bg));
                about.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.inactive_left_tab_bg));
                rules.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.inactive_left_tab_bg));
                break;
        }
    }

    /**
     * Display selected page
     *
     * @param index the page number will be shown
     */
    @SuppressLint("NotifyDataSetChanged")
    private void showPage(int index) {
        if (getContext() == null)
            return;

        // The adapter is read back from the pager rather than from the local in onViewCreated, so
        // this null check covers a pager that never got an adapter.
        RecyclerView.Adapter adapter = (ThreeTabPagerAdapter) pager_exp.getAdapter();
        if (adapter == null)
            return;

        pager_exp.setCurrentItem(index);
        // After moving to the page, every page is rebound so the visible one shows current
        // content.
        adapter.notifyDataSetChanged();
    }

    /**
     * @return The dialog itself
     */
    private HowToPlayDialog self() {
        return this;
    }

    /**
     * Static nested callback that holds its dialog in owner; only onPageSelected acts, and it
     * forwards the new position to the owner's tab highlighting.
     */
    static class PageChangeListener extends ViewPager2.OnPageChangeCallback {
        final HowToPlayDialog owner;

        PageChangeListener(HowToPlayDialog owner) {
            this.owner = owner;
        }

        @Override
        public void onPageScrollStateChanged(int value) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Highlight associated tab when page is changed
            HowToPlayDialog.notifyPageSelected(this.owner, position);
        }
    }

    /**
     * Static bridge that lets the nested callback call the private highlightTab on its owner.
     */
    static void notifyPageSelected(HowToPlayDialog owner, int position) {
        owner.highlightTab(position);
    }
}
