package app.core;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager.widget.PagerAdapter;

/**
 * Implementation of {@link PagerAdapter} that
 * represents each page as a {@link Fragment} that is kept in the fragment manager
 * and attached or detached as pages are created and destroyed.
 *
 * <p>When using LegacyFragmentPagerAdapter the host ViewPager must have a
 * valid ID set.</p>
 *
 * <p>Subclasses implement {@link #createFragment(int)} to supply the page fragments.
 */
@Deprecated
public abstract class LegacyFragmentPagerAdapter extends PagerAdapter {
    /**
     * Used for every fragment lookup, add and state change; fragment tags are scoped to this
     * manager.
     */
    private final FragmentManager fragmentManager;
    /**
     * Opened lazily by whichever callback needs it first and shared until finishUpdate hands it off
     * and resets it to null.
     */
    private FragmentTransaction currentTransaction = null;
    /**
     * Page currently shown as primary. Cleared when that page is removed, so a stale fragment is
     * never demoted later.
     */
    private Fragment currentFragment = null;
    // 1 moves only the current fragment to RESUMED; any other value uses the user visible hint.
    private final int behavior;
    private boolean executingTransaction;

    /**
     * Constructor for {@link LegacyFragmentPagerAdapter} using behavior 0.
     *
     * @param fragmentManager the {@link FragmentManager} to use for adding, attaching
     *                        and detaching fragments.
     */
    @Deprecated
    public LegacyFragmentPagerAdapter(FragmentManager fragmentManager) {
        // Behavior 0 uses the user visible hint path, since only 1 selects lifecycle capping.
        this(fragmentManager, 0);
    }

    /**
     * Constructor for {@link LegacyFragmentPagerAdapter}.
     *
     * @param fragmentManager the {@link FragmentManager} to use for adding, attaching
     *                        and detaching fragments.
     * @param behavior        1 to resume only the current fragment, otherwise the user
     *                        visible hint is set.
     */
    public LegacyFragmentPagerAdapter(FragmentManager fragmentManager,
            int behavior) {
        this.fragmentManager = fragmentManager;
        this.behavior = behavior;
    }

    /**
     * Example: view id 5 and item id 2 give "android:switcher:5:2". The tag ties a fragment to
     * both the container and the item id.
     */
    private static String makeFragmentTag(int viewId, long id) {
        return "android:switcher:" + viewId + ":" + id;
    }

    /**
     * Tags embed the container id, so a container with View.NO_ID is rejected before any page is
     * built.
     */
    @Override
    public void startUpdate(ViewGroup container) {
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this
                    + " requires a view id");
        }
    }

    /**
     * Return the Fragment associated with a specified position.
     */
    public abstract Fragment createFragment(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }

        // Do we already have this fragment?
        long itemId = getItemId(position);
        // Looks up an existing fragment with the same container and item id, so a page is reused
        // instead of created twice.
        String tag = makeFragmentTag(container.getId(), itemId);
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            currentTransaction.attach(fragment);
        } else {
            // Only reached when no fragment with this tag exists; the new one is added under the
            // same tag for later lookups.
            fragment = createFragment(position);
            currentTransaction.add(container.getId(), fragment,
                    makeFragmentTag(container.getId(), itemId));
        }
        // Every page except the primary one starts hidden: menu off, and either capped at STARTED
        // (behavior 1) or given a false visibility hint.
        if (fragment != currentFragment) {
            fragment.setMenuVisibility(false);
            if (behavior == 1) {
                currentTransaction.setMaxLifecycle(fragment, Lifecycle.State.STARTED);
            } else {
                fragment.setUserVisibleHint(false);
            }
        }

        return fragment;
    }

    /**
     * The fragment tag is built from this value. Overrides must return a stable id unique per
     * page, or two positions would share one fragment.
     */
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;

        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }
        currentTransaction.detach(fragment);

        // Forgets the primary page when it is removed, so setPrimaryItem will not demote a fragment
        // that is gone.
        if (fragment.equals(currentFragment)) {
            currentFragment = null;
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position,
            Object object) {
        Fragment fragment = (Fragment) object;
        // Does nothing when the same page is set again. Otherwise the old page is demoted before
        // the new one is promoted.
        if (fragment != currentFragment) {
            if (currentFragment != null) {
                currentFragment.setMenuVisibility(false);
                if (behavior == 1) {
                    // This can run with no transaction open, so one is created here as well.
                    if (currentTransaction == null) {
                        currentTransaction = fragmentManager.beginTransaction();
                    }
                    currentTransaction.setMaxLifecycle(currentFragment, Lifecycle.State.STARTED);
                } else {
                    currentFragment.setUserVisibleHint(false);
                }
            }
            fragment.setMenuVisibility(true);
            if (behavior == 1) {
                if (currentTransaction == null) {
                    currentTransaction = fragmentManager.beginTransaction();
                }
                currentTransaction.setMaxLifecycle(fragment, Lifecycle.State.RESUMED);
            } else {
                fragment.setUserVisibleHint(true);
            }
            currentFragment = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (currentTransaction != null) {
            // A transaction that is committed while another one is already executing is dropped.
            if (!executingTransaction) {
                try {
                    executingTransaction = true;
                    currentTransaction.commitNowAllowingStateLoss();
                } finally {
                    executingTransaction = false;
                }
            }

            // Reset in both cases, so the next callback opens a fresh transaction.
            currentTransaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // object is the Fragment returned by instantiateItem.
        return ((Fragment) object).getView() == view;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        // No state is restored, since saveState() never saves any.
    }

    @Override
    public Parcelable saveState() {
        // No state is saved.
        return null;
    }
}
