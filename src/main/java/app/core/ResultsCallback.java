/*
 * Receives an updated list of service partners plus whether sponsored options exist.
 */
package app.core;

import java.util.List;

public interface ResultsCallback {
    void onResultsChanged(List<ServicePartner> results, boolean hasSponsoredOptions);

}
