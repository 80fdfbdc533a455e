/*
 * Declares one callback through which an implementer adds its items to a given Android Menu.
 */
package app.core;

import android.view.Menu;

public interface MenuPopulator {
	void populateMenu(final Menu menu);
}
