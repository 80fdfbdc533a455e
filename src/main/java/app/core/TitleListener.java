/*
 * Callback that receives the new title or subtitle string when either changes.
 */
package app.core;

public interface TitleListener {
    void onSubtitleChanged(String subtitle);

    void onTitleChanged(String title);
}
