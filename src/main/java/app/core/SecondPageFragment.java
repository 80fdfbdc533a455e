package app.core;

import androidx.fragment.app.Fragment;

/**
 * The assistance pager's second page (the emergency behaviour page).
 */
public class SecondPageFragment extends Fragment {
    public static SecondPageFragment newInstance() {
        return new SecondPageFragment();
    }
}
