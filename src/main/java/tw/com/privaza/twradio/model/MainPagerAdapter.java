package tw.com.privaza.twradio.model;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

import app.ui.ChannelFragment;
import app.ui.DrapFavoriteChannelFragment;
import app.ui.RecorderFragment;

/**
 * The main screen's three pages: all channels, favourites (reorderable) and recordings, each with
 * its tab title. Keeps the fragment it has for each page, so the main screen can refresh a page.
 */
public final class MainPagerAdapter extends FragmentPagerAdapter {
    public final ArrayList<String> pageTitle;
    public final SparseArray<Fragment> fragments = new SparseArray<>();

    public MainPagerAdapter(FragmentManager fm, ArrayList<String> pageTitle) {
        // Only the page on screen is resumed; the other made pages stay started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.pageTitle = pageTitle;
    }

    @Override
    public Fragment getItem(int position) {
        // The positions follow the order of pageTitle, and getCount is its size, so the titles
        // must be channels, favourites, recordings. Any position from 2 on gives a recordings
        // page.
        switch (position) {
            case 0:
                return new ChannelFragment();
            case 1:
                return new DrapFavoriteChannelFragment();
            default:
                return new RecorderFragment();
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A fragment restored by the fragment manager comes back here instead of from getItem.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // Recorded whether the fragment is new or restored, so getExistingFragment also finds
        // fragments that were restored.
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Dropped before super so that getExistingFragment returns null from now on.
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return pageTitle.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pageTitle.get(position);
    }

    /** The page's fragment if it has been made and not destroyed, else null. */
    public Fragment getExistingFragment(int position) {
        // Null for a page never made or already destroyed.
        return fragments.get(position);
    }
}
