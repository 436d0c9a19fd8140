/*
 * Shows a full-width sliding dialog holding a two-page ViewPager2, with two text tabs above it:
 * page 0 pairs with friendListTab and page 1 with inviteListTab. onViewCreated finds and wires the
 * views, builds the pager adapter on the host activity and opens the tab stored by setInitialTab.
 * Tab taps and swipes both end in updateTabStyles, which recolours the pair. forwardToPage lets
 * the caller push filter text into the first page's fragment once the pager exists.
 */
package app.dialogs;

import android.annotation.SuppressLint;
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
import androidx.fragment.app.DialogFragment;
import androidx.viewpager2.widget.ViewPager2;

import com.dalrenex.facex.R;

import java.util.Objects;

import app.adapters.TwoTabPagerAdapter;
import app.fragments.FriendsListFragment;

public class FriendListDialog extends DialogFragment {

    private ViewPager2 viewPager;
    private TextView friendListTab;
    private TextView inviteListTab;
    private DismissListener dismissListener;

    public interface DismissListener {
    }

    /**
     * Page shown first, 0 for friends and 1 for invites; it is read only in onViewCreated, so
     * setInitialTab has to be called before the dialog's view is built.
     */
    private int initialTab;

    /**
     * Does nothing when page 0 is already current; otherwise it moves the pager and restyles the
     * tabs at once, and the page-change callback restyles them to the same result.
     */
    private void onFriendListClicked(View view) {
        if (viewPager.getCurrentItem() != 0) {
            viewPager.setCurrentItem(0);
            updateTabStyles(0);
        }
    }

    private void onInviteListClicked(View view) {
        if (viewPager.getCurrentItem() != 1) {
            viewPager.setCurrentItem(1);
            updateTabStyles(1);
        }
    }

    /**
     * Dismisses only while the fragment still has a context, so a tap arriving after detach is
     * ignored.
     */
    private void onCloseClicked(View view) {
        if (getContext() != null) {
            dismiss();
        }
    }


    /**
     * Any position other than 1 is styled as page 0, so a value such as 2 still highlights the
     * friend tab. Each branch swaps both text colour and background, with the left and right
     * drawables matching each tab's side.
     */
    private void updateTabStyles(int position) {
        if (getContext() == null) return;
        TextView inactive;
        if (position == 1) {
            inviteListTab.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.white));
            friendListTab.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.inactiveTabText));
            inviteListTab.setBackground(androidx.core.content.ContextCompat.getDrawable(getContext(), R.drawable.active_right_tab_bg));
            inactive = friendListTab;
            inactive.setBackground(androidx.core.content.ContextCompat.getDrawable(getContext(), R.drawable.inactive_left_tab_bg));
        } else {
            friendListTab.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.white));
            inviteListTab.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.inactiveTabText));
            friendListTab.setBackground(androidx.core.content.ContextCompat.getDrawable(getContext(), R.drawable.active_left_tab_bg));
            inactive = inviteListTab;
            inactive.setBackground(androidx.core.content.ContextCompat.getDrawable(getContext(), R.drawable.inactive_right_tab_bg));
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private void selectPage(int index) {
        if (getContext() == null) return;
        TwoTabPagerAdapter tabPagerAdapter = (TwoTabPagerAdapter) viewPager.getAdapter();
        if (tabPagerAdapter == null) return;
        viewPager.setCurrentItem(index);
        tabPagerAdapter.notifyDataSetChanged();
    }


    /**
     * Filtering reaches only the fragment on page 0. The pager's adapter was made with the
     * activity, so its pages live in the activity's FragmentManager, tagged "f" + item id. If that
     * page is not created yet, or the view is not, the text is dropped.
     */
    public void forwardToPage(String text) {
        // viewPager stays null until onViewCreated runs, so a call made before the view exists
        // returns here instead of throwing.
        if (getContext() == null || viewPager == null || viewPager.getAdapter() == null)
            return;
        // tag of the fragment on the first page
        String selectedPageTag = "f" + viewPager.getAdapter().getItemId(0);
        // The cast assumes page 0 holds a FriendsListFragment; any other type under that tag would
        // throw ClassCastException.
        FriendsListFragment f = (FriendsListFragment) requireActivity().getSupportFragmentManager()
                .findFragmentByTag(selectedPageTag);
        if (f != null) f.filterFriends(text);
    }

    public void setDismissListener(DismissListener listener){
        this.dismissListener=listener;
    }

    public void setInitialTab(int tabNumber){
        this.initialTab =tabNumber;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Fails fast when the fragment has no dialog, as with showsDialog turned off, instead of
        // failing at the window calls below.
        Objects.requireNonNull(getDialog());
        if (getDialog().getWindow() != null) {
            // requestFeature must run before the dialog's content is set, so the no-title flag
            // belongs here and not in onStart; 0.8 dims the screen behind the transparent window.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setWindowAnimations(R.style.SlidingDialogAnimation);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().setDimAmount((float) 0.8);
        }
        return inflater.inflate(R.layout.dialog_home_friendlist, container, false);
    }


    @Override
    public void onStart() {
        // super.onStart shows the dialog, so the size is changed after it: full width, height from
        // content. Any failure is printed and the default size is kept.
        super.onStart();

        try {
            Objects.requireNonNull(getDialog());
            WindowManager.LayoutParams params = getDialog().getWindow() != null ? getDialog().getWindow().getAttributes() : null;

            if (params != null) {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                getDialog().getWindow().setAttributes((WindowManager.LayoutParams) params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        viewPager = view.findViewById(R.id.viewPager_friendList);
        friendListTab = view.findViewById(R.id.friendList);
        inviteListTab = view.findViewById(R.id.inviteList);

        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Restyles the tabs on every page change, including swipes that bypass the tab
                // click handlers.
                updateTabStyles(position);
            }
        });

        TwoTabPagerAdapter pagerAdapter = new TwoTabPagerAdapter(getActivity());
        pagerAdapter.setListener(new FragmentCallback());
        viewPager.setAdapter(pagerAdapter);

        friendListTab.setOnClickListener(v -> onFriendListClicked(v));
        inviteListTab.setOnClickListener(v -> onInviteListClicked(v));
        view.findViewById(R.id.close_homeFriendListDialog).setOnClickListener(v -> onCloseClicked(v));
        selectPage(initialTab);
    }

    class FragmentCallback implements FriendsListFragment.InviteListener {
        @Override
        public void onInvite() {
        }
    }
}
