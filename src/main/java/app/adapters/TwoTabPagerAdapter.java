/*
 * Supplies a two-page ViewPager2 in which each page is a FriendsListFragment created with its
 * position and false. Each new fragment is given the invite listener held at that moment.
 * setListener therefore has to be called before pages are created, because fragments that already
 * exist keep the earlier listener.
 */
package app.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.fragments.FriendsListFragment;

public class TwoTabPagerAdapter extends FragmentStateAdapter {

    private FriendsListFragment.InviteListener listener;
    public TwoTabPagerAdapter( FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    @Override
    public Fragment createFragment(int position) {
        FriendsListFragment fragment = FriendsListFragment.newInstance(position, false);
        fragment.setInviteListener(listener);
        return fragment;
    }

    @Override
    public int getItemCount() {
        return 2;
    }

    public void setListener(FriendsListFragment.InviteListener listener) {
        this.listener = listener;
    }
}
