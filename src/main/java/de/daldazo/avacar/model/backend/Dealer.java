/*
 * Supplies built-in dealer records, currently the single ARCTIC constant, as ServicePartner
 * objects found by kvpsid or search pattern. Each constant builds its ServicePartner on first
 * request and keeps it in the partner field, so every later lookup returns the same object and
 * changes made by one caller are seen by the next. Lookups with no match fall back to ARCTIC's
 * partner, whereas the exists methods report matches without any fallback.
 */
package de.daldazo.avacar.model.backend;

import app.core.ServicePartner;

public enum Dealer {
    ARCTIC(
            "ATAV00080",
            "ArcticDealer",
            "Polarstreet 1",
            "IGLU",
            "99999",
            "SLt35t"
            );

    String name;
    String street;
    String city;
    String zipCode;
    String kvpsid;
    String searchPattern;
    ServicePartner partner;

    /**
     * Parameters arrive kvpsid first, unlike the field order, so new constants must list the id
     * before the name.
     */
    Dealer(
            String kvpsid,
            String name,
            String street,
            String city,
            String zipCode,
            String searchPattern
    ) {
        this.kvpsid = kvpsid;
        this.name = name;
        this.city = city;
        this.street = street;
        this.zipCode = zipCode;
        this.searchPattern = searchPattern;
    }

    public static ServicePartner findByKvpsid(String kvpsid) {
        for (Dealer dealer : Dealer.values()) {
            // The constant's value is the receiver of equals, so a null argument matches nothing
            // and gets the fallback.
            if (dealer.kvpsid.equals(kvpsid)) {
                return dealer.getOrCreatePartner();
            }
        }
        return dealerOf(ARCTIC);
    }

    public static ServicePartner findBySearchPattern(String searchPattern) {
        for (Dealer dealer : Dealer.values()) {
            if (dealer.searchPattern.equals(searchPattern)) {
                return dealer.getOrCreatePartner();
            }
        }
        return dealerOf(ARCTIC);
    }

    private static ServicePartner dealerOf(Dealer dealer) {
        return dealer.getOrCreatePartner();
    }

    private ServicePartner getOrCreatePartner() {
        if (partner == null) {
            partner = new ServicePartner();
            partner.setModel(name);
            partner.setCountry(city);
            partner.setCode(kvpsid);
            partner.setStreet(street);
            partner.setCity(zipCode);
            partner.setDescription("V");
            partner.setCategory(266038710);
            partner.setUrl("DEU");
        }
        return partner;
    }

    public static boolean existsByKvpsid(String kvpsid) {
        for (Dealer dealer : Dealer.values()) {
            if (dealer.kvpsid.equals(kvpsid)) {
                return true;
            }
        }
        return false;
    }

    public static boolean existsBySearchPattern(String searchPattern) {
        for (Dealer dealer : Dealer.values()) {
            if (dealer.searchPattern.equals(searchPattern)) {
                return true;
            }
        }
        return false;
    }
}
