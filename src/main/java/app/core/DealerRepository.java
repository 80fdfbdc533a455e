/*
 * Builds the list of service partners from the cache DAO and picks one source for it: a text
 * search when a query is given, a nearby search when the location has nonzero coordinates, and
 * otherwise every cached entry. When the location is usable, each result gets it as its end
 * location. Results without a query are sorted, and by default the current vehicle's favourite
 * dealer is moved to the front. Both overloads are static synchronized, so calls are serialised on
 * the class lock.
 */
package app.core;

import android.location.Location;

import de.daldazo.avacar.persistence.AvaCarDatabase;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class DealerRepository {
   public static synchronized List<ServicePartner> findDealers(Location location, String query) {
      return findDealers(location, query, true);
   }

   public static synchronized List<ServicePartner> findDealers(Location location, String query, boolean preferSelected) {
      List dealers;
      if(query != null && !query.isEmpty()) {
         dealers = AvaCarDatabase.getInstance().getCacheDao().searchByText(query);
      } else if(location != null && location.getLatitude() != 0.0D && location.getLongitude() != 0.0D) {
         dealers = AvaCarDatabase.getInstance().getCacheDao().findNearby(location.getLatitude(), location.getLongitude());
      } else {
         dealers = ServicePartnerDao.toPlace2(AvaCarDatabase.getInstance().getCacheDao().getAll());
      }

      Iterator iterator;
      ServicePartner dealer;
      if(location != null && location.getLatitude() != 0.0D && location.getLongitude() != 0.0D) {
         // The work happens in the loop's update clause: after each element is fetched,
         // setEndLocation stamps it with the same location.
         for(iterator = dealers.iterator(); iterator.hasNext(); dealer.setEndLocation(location)) {
            dealer = (ServicePartner)iterator.next();
         }
      }

      // Query results keep the order searchByText returned; other results use ServicePartner's natural
      // ordering.
      if(query == null || query.isEmpty()) {
         Collections.sort(dealers);
      }

      // The dealer stored for the current vehicle is moved to the top of the list.
      if(preferSelected) {
         String dealerId = ActiveVehicleManager.ensureCurrentVehicle().getFavouriteServicePartnerId();
         ServicePartner selected = null;
         if(dealerId != null && !dealerId.isEmpty()) {
            selected = AvaCarDatabase.getInstance().getCacheDao().findServicePartner(dealerId);
         }

         ServicePartner first = selected;
         if(selected != null) {
            // List.remove uses ServicePartner.equals, so the listed copy is dropped and the selected
            // dealer is never listed twice.
            dealers.remove(selected);
            first = selected;
            // The favourite's end location is set only with nonzero coordinates, the same test
            // used for the other dealers above.
            if(location != null) {
               first = selected;
               if(location.getLatitude() != 0.0D) {
                  first = selected;
                  if(location.getLongitude() != 0.0D) {
                     selected.setEndLocation(location);
                     first = selected;
                  }
               }
            }
         }

         if(first != null) {
            // Index 0 puts the favourite first even when it was not among the results, so a query
            // that matches only other dealers still shows it on top.
            dealers.add(0, first);
         }
      }

      return dealers;
   }
}
