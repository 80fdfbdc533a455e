/*
 * Read-only record of a support entry's title, subtitle and body, each returned exactly as passed
 * in.
 */
package de.daldazo.avacar.ui.support;

public class SupportItem {
    private String title;
    private String subtitle;
    private String body;

    /**
     * No null checks, so any argument may be null.
     */
    public SupportItem(String title, String subtitle, String body) {
        this.title = title;
        this.subtitle = subtitle;
        this.body = body;
    }

    public String getBody() {
        return body;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }
}
