/*
 * Supplies a ViewPager2 with three pages hosted by the given activity; FragmentStateAdapter calls
 * createFragment for positions 0 to 2, and each builds a new HowToPlayFragment from that index.
 */
package app.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.fragments.HowToPlayFragment;

/**
 * Three pages, with position 0 to 2 passed to HowToPlayFragment.newInstance.
 */
public class ThreeTabPagerAdapter extends FragmentStateAdapter {

    public ThreeTabPagerAdapter(FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    @Override
    public Fragment createFragment(int position) {
        return HowToPlayFragment.newInstance(position);
    }

    @Override
    public int getItemCount() {
        return 3;
    }
}
