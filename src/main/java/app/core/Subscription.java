/*
 * Value object that pairs a url with an interval. Two subscriptions are equal when both the url
 * and the interval match, and the constructor also gets the url's id from the shared
 * UrlTranslationCache.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

public final class Subscription {

    private final String url;

    private final int urlHash;

    private final int interval;

    public Subscription(final String url, final int interval) {
        super();
        // A null url is rejected with an exception before any field is set.
        Intrinsics.checkNotNullParameter(url, "url");
        this.url = url;
        this.interval = interval;
        UrlTranslationCache manager = UrlTranslationCache.getInstance();
        // urlHash is the url's id in the translation registry, and it plays no part in equals or
        // hashCode.
        this.urlHash = manager.getUrlId(url);
    }

    public final int getUrlHash(){
        return this.urlHash;
    }

    public final int getInterval(){
        return this.interval;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Subscription)) return false;
        Subscription v = (Subscription) o;
        return Intrinsics.areEqual(url, v.url) && interval == v.interval;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals: a url whose hash is 1 with interval 60 gives 60 + 31
        // = 91.
        return Integer.hashCode(interval) + url.hashCode() * 31;
    }

    @Override
    public String toString() {
        return "Subscription(url=" + url + ", subscriptionIntervall=" + interval + ')';
    }
}
