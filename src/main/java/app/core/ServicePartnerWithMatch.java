/*
 * Pairs a ServicePartner with an int match and defines equality, hashing and text over both.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

public final class ServicePartnerWithMatch {

   private ServicePartner servicePartner;

   private int match;

   public ServicePartnerWithMatch(ServicePartner servicePartner, int match) {
      super();
      // Throws at construction if the partner is null, which lets hashCode call
      // servicePartner.hashCode() without a null check.
      Intrinsics.checkNotNullParameter(servicePartner, "servicePartner");
      this.servicePartner = servicePartner;
      this.match = match;
   }

   public final ServicePartner getServicePartner() {
      return servicePartner;
   }

   public boolean equals(Object other) {
      if (this == other) return true;
      if (!(other instanceof ServicePartnerWithMatch)) return false;

      ServicePartnerWithMatch otherServicePartnerWithMatch =
          (ServicePartnerWithMatch) other;

      if (!Intrinsics.areEqual(this.servicePartner, otherServicePartnerWithMatch.servicePartner))
         return false;
      return this.match == otherServicePartnerWithMatch.match;
   }

   public int hashCode() {
      // Integer.hashCode(match) is match itself, so a partner hashing to 2 with match 5 gives
      // 31*2+5 = 67.
      return 31 * servicePartner.hashCode() + Integer.hashCode(match);
   }

   public String toString() {
      return "ServicePartnerWithMatch" +
          "(servicePartner=" + servicePartner +
          ", match=" + match + ")";
   }

}
