/*
 * Converts tires to and from JSON for the EntityCodec framework. Decoding parses a JSON array and
 * builds one Tire per element, skipping any element that fails. Encoding writes one tire as a JSON
 * object under the same keys. Single-entity decode delegates to findTire, which subclasses in the
 * package can override.
 */
package app.core;

import de.daldazo.avacar.model.car.Tire;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class TireJsonSerializer extends EntityCodec {
  private static final String logTag = "qJJbK18nDD";

  private static String idKey = "id";
  private static String appTireIdKey = "appTireId";
  private static String typeKey = "type";
  private static String mileageKey = "mileage";
  private static String manufacturerKey = "manufacturer";
  private static String manufacturerDateKey = "manufacturerDate";
  private static String changeDateKey = "changeDate";
  private static String changeReminderKey = "changeReminder";
  private static String parameterKey = "parameter";
  private static String tireActiveKey = "tireActive";
  private static String positionKey = "position";
  private static String serviceContactedKey = "serviceContacted";

  @Override
  protected Model decode(String encodedEntity) {
    return findTire(encodedEntity);
  }

  protected Tire findTire(String id){
    return null;
  }

  @Override
  protected List<Tire> decodeAll(String payload) {
    List<Tire> tires = new LinkedList<>();
    try {
      // A payload that is not a JSON array ends at the outer catch, which yields an empty list.
      JSONArray tireJsonArray = new JSONArray(payload);
      for (int i = 0; i < tireJsonArray.length(); i++) {
        Tire tire = new Tire();
        // A non-object element throws outside the inner try, which stops the loop; tires parsed
        // before it are still returned.
        JSONObject tireObject = tireJsonArray.getJSONObject(i);
        try {
          // The keys id, type, changeReminder and tireActive are read with get*, so a missing one
          // skips this tire. The other keys fall back to opt* defaults such as 0, NaN or an empty
          // string.
          tire.setInterval(tireObject.getLong(idKey));
          tire.setTimestamp(tireObject.optLong(appTireIdKey));
          // The type is stored as the enum ordinal, so TireType's declaration order must not
          // change. An out-of-range number skips the tire through the
          // ArrayIndexOutOfBoundsException catch.
          tire.setTireType(Tire.TireType.values()[tireObject.getInt(typeKey)]);
          tire.setMileage(tireObject.optDouble(mileageKey));
          tire.setManufacturer(tireObject.optString(manufacturerKey));
          tire.setManufacturingDate(tireObject.optLong(manufacturerDateKey));
          tire.setTireChangeDate(tireObject.optLong(changeDateKey));
          tire.setReminderForPush(tireObject.getLong(changeReminderKey));
          tire.setLabel(tireObject.optString(parameterKey));
          tire.setReminderEnabled(tireObject.getBoolean(tireActiveKey));
          tires.add(tire);
        } catch (JSONException e) {
          AppLog.logException(e);
        } catch (ArrayIndexOutOfBoundsException e) {
          AppLog.logException(e);
        }
      }
    } catch (JSONException e) {
      AppLog.errorWithException(logTag, "Error in json", e);
    }

    return tires;
  }

  @Override
  protected String encode(Model entity) {
    return serializeTire((Tire) entity);
  }

  protected String serializeTire(Tire tire) {
    JSONObject json = new JSONObject();
    // If a put fails, the error is logged and the object holding the keys written so far is still
    // returned.
    try {
      json.put(appTireIdKey, tire.getTimestamp());
      json.put(typeKey, tire.getTireType().ordinal());
      json.put(mileageKey, tire.getMileage());
      json.put(manufacturerKey, tire.getManufacturer()); 
      json.put(manufacturerDateKey, tire.getManufacturingDate());
      json.put(changeDateKey, tire.getTireChangeDate());
      json.put(changeReminderKey, tire.getReminderForPush());
      json.put(parameterKey, tire.getLabel());
      json.put(tireActiveKey, tire.isActiveTireType());
    } catch (JSONException e) {
      AppLog.errorWithException(logTag, "Error in json", e);
    }
    return json.toString();
  }

  @Override
  protected String encodeAll(List entities) {
    return null;
  }
}
