/*
 * Pages a fixed list of fragments in a ViewPager; the page count is always the size of the list
 * passed in. Method a removes a page's weak fragment reference and detaches the fragment in a
 * transaction opened on first use and kept in currentTransaction, so several detaches gather into
 * one pending transaction. getExistingFragment reads the weak references by position, returning
 * null once a fragment is gone. startUpdate only checks that the pager has a view id.
 */
package tw.com.privaza.twradio.model;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class FragmentListPagerAdapter extends PagerAdapter {
    /**
     * Weak references let cached fragments be garbage collected while still being found by
     * position.
     */
    public final SparseArray<WeakReference<Fragment>> fragmentRefs;
    /**
     * Stored as given, so the caller's later changes to the list change getCount.
     */
    public final ArrayList<Fragment> fragments;
    public final FragmentManager fragmentManager;
    public FragmentTransaction currentTransaction = null;
    public Fragment currentPrimaryFragment = null;
    public boolean pendingUpdate;
    public FragmentListPagerAdapter(FragmentManager manager, ArrayList<Fragment> fragmentList) {
        this.fragmentManager = manager;
        this.fragmentRefs = new SparseArray<>();
        this.fragments = fragmentList;
    }
    /**
     * Drops the reference for the position and queues a detach on the shared transaction, creating
     * it only if none is pending.
     */
    public final void a(int position, Fragment fragment) {
        this.fragmentRefs.remove(position);
        if (this.currentTransaction == null) {
            this.currentTransaction = this.fragmentManager.beginTransaction();
        }
        FragmentTransaction transaction = this.currentTransaction;
        FragmentManager attachedManager = fragment.getFragmentManager();
        // A fragment already attached to a different manager cannot be detached through this one,
        // so that case throws instead.
        if (attachedManager != null && attachedManager != this.fragmentManager) {
            throw new IllegalStateException("Cannot detach Fragment attached to a different FragmentManager. Fragment " + fragment.toString() + " is already attached to a FragmentManager.");
        } else {
            // 6 = detach operation
            transaction.detach(fragment);
            // Clears the primary fragment pointer so it never refers to a detached fragment.
            if (fragment.equals(this.currentPrimaryFragment)) this.currentPrimaryFragment = null;
        }
    }
    @Override
    public final int getCount() {
        return this.fragments.size();
    }
    @Override
    public final void startUpdate(ViewGroup container) {
        // -1 is View.NO_ID; the pager must carry an id before pages are added.
        if (container.getId() == -1) throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
    }

    @Override
    public final boolean isViewFromObject(android.view.View view, Object object) {
        // A page view belongs to a fragment only if it is that fragment's own root view.
        return ((Fragment) object).getView() == view;
    }

    public final Fragment getExistingFragment(int position) {
        WeakReference<Fragment> reference = this.fragmentRefs.get(position);
        return reference != null ? reference.get() : null;
    }

}
