/*
 * Turns service partner JSON, from asset files or from response strings, into ServicePartner
 * objects. parsePartner maps one JSON object and returns null for country JPN. parseIfActive puts
 * an isActive gate in front of it, and loadFromAssets and parseList run each array element through
 * that gate. Every public list or map result then passes through filterSupported, which keeps
 * partners by service type and by the region that the app's build flags select. parseActiveMap
 * keeps inactive partners too, pairing each with its isActive flag.
 */
package app.core;

import de.daldazo.avacar.AvaCarApp;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Knows how to load service partners information from local files or a JSONObject.
 */
public class ServicePartnerLoader {

  private static final String logTag = "jm";

  /**
   * Required fields are read first. The optional blocks below each catch their own JSONException,
   * so a missing address, coordinates, phone, email or url leaves only that field unset.
   */
  public static ServicePartner parsePartner(JSONObject pPartnerJson) {
    ServicePartner tPartner = new ServicePartner();
    tPartner.setModel(JsonUtils.getString(pPartnerJson, "name"));
    String tId = JsonUtils.getString(pPartnerJson, "id");
    // An empty or absent id falls back to kvpsId.
    if (tId == null || tId.isEmpty()) {
      tId = JsonUtils.getString(pPartnerJson, "kvpsId");
    }
    // Every DEY substring is rewritten; for example, id DEY0042 becomes DEU0042.
    String tNormalizedId = tId.replaceAll("DEY", "DEU");
    tPartner.setCode(tNormalizedId);
    tPartner.setCategory(JsonUtils.getInt(pPartnerJson, "partnerNumber", -1));
    tPartner.setRegion(JsonUtils.getString(pPartnerJson, "brand"));

    String tCountry = JsonUtils.getString(pPartnerJson, "countryCode");
    // DEY is normalized to DEU before the JPN check.
    if (tCountry.equals("DEY")) {
      tCountry = "DEU";
    }
    if (tCountry.equals("JPN")) {
      // Callers test for this null: parseIfActive passes it through and parseActiveMap skips it.
      tPartner = null;
    } else {
      tPartner.setUrl(tCountry);
      tPartner.setDescription(JsonUtils.getString(pPartnerJson, "serviceType"));

      try {
        JSONObject tAddressJson = getFirstObject(pPartnerJson, "addresses");
        tPartner.setCountry(JsonUtils.getString(tAddressJson, "city"));
        tPartner.setStreet(JsonUtils.getString(tAddressJson, "street"));
        tPartner.setCity(JsonUtils.getString(tAddressJson, "zip"));
      } catch (JSONException ignored) {
        // Field not present
      }

      try {
        // Unlike the array fields, coordinates is a single object. getJSONObject throws when it is
        // absent or not an object, which skips both latitude and longitude.
        JSONObject tCoordinatesJson = pPartnerJson.getJSONObject("coordinates");
        tPartner.setLatitude(JsonUtils.getDouble(tCoordinatesJson, "latitude"));
        tPartner.setLongitude(JsonUtils.getDouble(tCoordinatesJson, "longitude"));
      } catch (JSONException ignored) {
        // Field not present
      }

      try {
        JSONObject tPhoneJson = getFirstObject(pPartnerJson, "phones");
        tPartner.setPostalCode(JsonUtils.getString(tPhoneJson, "number"));
      } catch (JSONException ignored) {
        // Field not present
      }
      try {
        JSONObject tEmailJson = getFirstObject(pPartnerJson, "emails");
        tPartner.setBrand(JsonUtils.getString(tEmailJson, "email"));
      } catch (JSONException ignored) {
        // Field not present
      }

      try {
        if (pPartnerJson.has("url")) {
          tPartner.setPhone(pPartnerJson.getString("url"));
        }
      } catch (JSONException ignored) {
        // Field not present
      }

      // 0L is passed to getLong as the fallback value.
      long tTimestamp = JsonUtils.getLong(pPartnerJson, "lastModifiedDateAud", 0L);
      tPartner.setTimestamp(tTimestamp);
    }
    return tPartner;
  }

  /**
   * Reads every file in the asset directory pPath, each expected to hold a JSON array of partners,
   * and merges them before a single filterSupported pass.
   */
  public static List<ServicePartner> loadFromAssets(String pPath) throws ServicePartnerException {
    List<ServicePartner> tResultList = new ArrayList<>();
    InputStream tStream = null;
    try {
      String[] tInputs = AvaCarApp.getInstance().getAssets().list(pPath);
      for (String tInput : tInputs) {
        tStream = AvaCarApp.getInstance().getAssets().open(pPath + "/" + tInput);

        // how large buffer do I need
        byte[] tBuffer = new byte[tStream.available()];

        // read data into the buffer
        tStream.read(tBuffer);
        // The stream is closed inside the loop because tStream is reassigned for the next file;
        // the finally block closes the last one again quietly.
        tStream.close();

        String tJsonString = new String(tBuffer, "UTF-8");
        JSONArray tJsonArray = new JSONArray(tJsonString);
        for (int i = 0; i < tJsonArray.length(); i++) {
          JSONObject tPartnerJson = tJsonArray.getJSONObject(i);
          ServicePartner tPartner = parseIfActive(tPartnerJson);
          ListUtilsKt.addToListIfNotNull(tResultList, tPartner);
        }
      }
    } catch (IOException | JSONException pE) {
      // An I/O or JSON failure in any file discards all partners gathered so far and surfaces as
      // ServicePartnerException.
      VwcLogger.error(logTag, pE.getMessage(), pE);
      throw new ServicePartnerException("Error loading service partners from local file");
    } finally {
      IoUtils.closeQuietly(tStream);
    }
    return filterSupported(tResultList);
  }

  /**
   * Returns null for inactive partners; for active ones it returns whatever parsePartner gives,
   * including its null for JPN.
   */
  public static ServicePartner parseIfActive(JSONObject pPartnerJson) {
    boolean tIsActive = JsonUtils.getBoolean(pPartnerJson, "isActive");
    ServicePartner tPartner;
    if (tIsActive) {
      tPartner = parsePartner(pPartnerJson);
    } else {
      return null; // Filter out inactive partners
    }
    return tPartner;
  }

  private static Map<ServicePartner, Boolean> reorderKeys(Map<ServicePartner, Boolean> pPayloadMap) {
    // Keys are reduced to those that filterSupported keeps, and each remaining key keeps its
    // original Boolean value.
    List<ServicePartner> tListWithNewOrder = filterSupported(new ArrayList<>(pPayloadMap.keySet()));
    Map<ServicePartner, Boolean> tFiltered = new HashMap<>();
    for (ServicePartner tPartner : tListWithNewOrder) {
      tFiltered.put(tPartner, pPayloadMap.get(tPartner));
    }
    return tFiltered;
  }

  private static List<ServicePartner> filterSupported(List<ServicePartner> pPassedPartners) {
    List<ServicePartner> tFiltered = new ArrayList<>();
    for (ServicePartner tPartner : pPassedPartners) {
      boolean tOperating = false;
      // getDescription holds serviceType; only WS, HS and WV count as supported.
      boolean tElectronicSales = tPartner.getDescription().equals("WS");
      boolean tElectronicService = tPartner.getDescription().equals("HS");
      boolean tStationaryService = tPartner.getDescription().equals("WV");
      // The build flags are checked in order and each match overwrites tOperating, so the last
      // true flag sets the required region: beta build C, else legacy A, else background sync V.
      // With no flag set, tOperating stays false and every partner is dropped. Example: brand A
      // and serviceType HS in legacy mode only is kept, but the same partner in a beta build needs
      // brand C.
      if (AvaCarApp.supportsBackgroundSync()) {
        tOperating = tPartner.getRegion().equals("V");
      }
      if (AvaCarApp.isLegacyMode()) {
        tOperating = tPartner.getRegion().equals("A");
      }
      if (AvaCarApp.isBetaBuild()) {
        tOperating = tPartner.getRegion().equals("C");
      }
      boolean isSupported = tElectronicSales || tElectronicService || tStationaryService;
      if (tOperating && isSupported) {
        tFiltered.add(tPartner);
      }
    }
    return tFiltered;
  }

  /**
   * Parses a String like "[{'id':'alpha'},{'id':'bra'}]" into a list of ServicePartner.
   *
   * @param pPartnersJson JSON array string of service partners
   * @return a list of service partners
   */
  public static List<ServicePartner> parseList(String pPartnersJson) {
    List<ServicePartner> tList = new ArrayList<>();
    try {
      // A null string only logs, and the empty list still goes through filterSupported.
      if (pPartnersJson != null) {
        // Create an array of elements
        JSONArray tJsonArray = new JSONArray(pPartnersJson);
        // Convert each element to a partner
        for (int i = 0; i < tJsonArray.length(); i++) {
          JSONObject tPartnerJson = tJsonArray.getJSONObject(i);
          ServicePartner tPartner = parseIfActive(tPartnerJson);

          ListUtilsKt.addToListIfNotNull(tList, tPartner);
        }
      } else {
        VwcLogger.debug(logTag, "Received no Service Partners.");
      }
    } catch (JSONException pE) {
      VwcLogger.error(logTag, "Could not get Servicepartner Json from response.", pE);
    }
    return filterSupported(tList);
  }

  /**
   * Gets first JSONObject in a JSONObject's JSONArray.
   *
   * @param pContainer container where JSONArray is in
   * @param pName      name of the JSONArray
   * @return first element of the JSONArray
   * @throws JSONException if the JSONArray is missing or empty, or its first element is not a JSONObject
   */
  private static JSONObject getFirstObject(JSONObject pContainer, String pName) throws JSONException {
    // optJSONArray yields null for a missing or non-array field. That case, like an empty array,
    // becomes a JSONException, so the caller's optional block skips the field.
    JSONArray tArray = pContainer.optJSONArray(pName);
    if (tArray != null && tArray.length() > 0) {
      return tArray.getJSONObject(0);
    } else {
      throw new JSONException("There is no Element called " + pName);
    }
  }

  public static Map<ServicePartner, Boolean> parseActiveMap(String pPartnersJson) {
    Map<ServicePartner, Boolean> tMap = new HashMap<>();
    try {
      // Unlike parseList, an empty string is also treated as no data.
      if (pPartnersJson != null && !pPartnersJson.isEmpty()) {
        JSONArray tJsonArray = new JSONArray(pPartnersJson);
        for (int i = 0; i < tJsonArray.length(); i++) {
          JSONObject tPartnerJson = tJsonArray.getJSONObject(i);
          // parsePartner is called directly, so inactive partners stay in the map with false; only
          // the null results for JPN are left out.
          ServicePartner tPartner = parsePartner(tPartnerJson);
          if (tPartner != null) {
            // getBoolean throws when isActive is missing or not a boolean, which ends the loop;
            // entries already added are kept and still filtered.
            boolean isActive = tPartnerJson.getBoolean("isActive");
            tMap.put(tPartner, isActive);
          }
        }
      } else {
        VwcLogger.debug(logTag, "Received no Service Partners.");
      }
    } catch (JSONException pE) {
      VwcLogger.error(logTag, "Could not get Servicepartner Json from response.", pE);
    }
    return reorderKeys(tMap);
  }
}
