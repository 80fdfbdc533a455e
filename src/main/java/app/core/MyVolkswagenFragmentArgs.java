package app.core;

import android.os.Bundle;

import androidx.navigation.NavArgs;

/**
 * Navigation arguments of the my-vehicle screen: the id of the section to scroll to (0 for
 * none), as the serviceMyVolkswagen action writes it.
 */
public class MyVolkswagenFragmentArgs implements NavArgs {
    private int scrollToId;

    private MyVolkswagenFragmentArgs() {
    }

    public static MyVolkswagenFragmentArgs fromBundle(Bundle bundle) {
        MyVolkswagenFragmentArgs args = new MyVolkswagenFragmentArgs();
        bundle.setClassLoader(MyVolkswagenFragmentArgs.class.getClassLoader());
        args.scrollToId = bundle.containsKey("scrollToId") ? bundle.getInt("scrollToId") : 0;
        return args;
    }

    public int getScrollToId() {
        return scrollToId;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("scrollToId", scrollToId);
        return bundle;
    }
}
