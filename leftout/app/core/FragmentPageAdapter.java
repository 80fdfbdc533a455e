/*
 * Page adapter that turns each Challenge in the current list into a ChallengeSimpleDialog page.
 * Each page is built on first request and then reused from a cache keyed by position. setItems
 * swaps the list and notifies the parent so pages are rebuilt, and getCount reports zero until a
 * list has been set.
 */
package app.core;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentPageAdapter extends ActionMenuPresenterBridge {
    private DismissCallback callbacks;
    private EventCallback factory;
    /**
     * Keyed by page position. Entries are cleared when setItems replaces the list.
     */
    private Map<Integer, ChallengeSimpleDialog> fragmentCache = new HashMap();
    private List<Challenge> items;
    /**
     * Passed unchanged to every dialog that createFragment builds.
     */
    private boolean lazyCreate;

    public FragmentPageAdapter(FragmentManager fragmentManager, EventCallback eventCallback,
                               DismissCallback dismissCallback, boolean z) {
        super(fragmentManager);
        this.factory = eventCallback;
        this.callbacks = dismissCallback;
        this.lazyCreate = z;
    }

    @Override // app.core.ActionMenuPresenterBridge
    public Fragment createFragment(int i) {
        // Only the first request for a position builds a dialog, from the id of the Challenge at
        // that index, and wires both callbacks into it. Later calls return the same cached
        // instance. The items list must be set and must hold index i.
        if (this.fragmentCache.get(Integer.valueOf(i)) == null) {
            ChallengeSimpleDialog dialog = ChallengeSimpleDialog.newFromTrophy(this.items.get(i).getId(), this.lazyCreate);
            dialog.getId();
            dialog.getTag();
            dialog.setEventCallback(this.factory);
            dialog.setCallback(this.callbacks);
            this.fragmentCache.put(Integer.valueOf(i), dialog);
        }
        return this.fragmentCache.get(Integer.valueOf(i));
    }

    public void setItems(List<Challenge> list) {
        this.items = list;
        this.fragmentCache.clear();
        notifyDataSetChanged();
    }

    @Override // app.core.ActionMenuPresenterBridge
    public int getCount() {
        // A null list, meaning setItems was never called, counts as zero pages.
        List<Challenge> list = this.items;
        if (list != null) {
            return list.size();
        }
        return 0;
    }
}
