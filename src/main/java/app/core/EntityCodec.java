/*
 * Converts model entities to and from strings and picks a concrete codec for a given model class.
 * The public parse, serialize, parseAll and serializeAll methods forward to abstract hooks that
 * subclasses implement. forInstance maps an object to a class and hands it to forType, which
 * builds a new codec for that class.
 */
package app.core;

import de.daldazo.avacar.model.car.Tire;
import de.daldazo.avacar.model.car.Trip;
import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.settings.LabeledEntry;

import java.util.List;

public abstract class EntityCodec<T extends Model> {
  protected abstract String encode(T entity);

  protected abstract String encodeAll(List<T> entities);

  protected abstract T decode(String encoded);

  protected abstract List<T> decodeAll(String encoded);

  protected EntityCodec() {
  }

  public String describe() {
    throw new RuntimeException("empty method stub");
  }

  /**
   * Delegates directly to decode, so the result and any failure on malformed or null input depend
   * on the subclass.
   */
  public T parse(String byteString) {
    return decode(byteString);
  }

  public String serialize(T obj) {
    return encode(obj);
  }

  public List<T> parseAll(String byteString) {
    return decodeAll(byteString);
  }

  public String serializeAll(List<T> objList) {
    return encodeAll(objList);
  }

  /**
   * The default identifier column is "id", and subclasses may override this.
   */
  public String getIdColumn() {
    return "id";
  }

  protected List<List<Model>> partition(String raw) {
    throw new RuntimeException("empty method stub");
  }

  public List<List<Model>> partitionText(String input) {
    return partition(input);
  }

  /**
   * Any Challenge subtype is mapped to Challenge.class, because forType compares classes with
   * equals. An unlisted subclass of another type, such as a subclass of Vehicle, falls through to
   * null.
   */
  public static EntityCodec forInstance(Model model) {
    Class clazz;
    clazz = model.getClass();
    if (model instanceof Challenge) {
      clazz = Challenge.class;
    }

    return forType(clazz);
  }

  /**
   * Each call builds a new codec. An unlisted class gets null, and so does a null argument, since
   * every equals check is false.
   */
  public static EntityCodec forType(Class clazz) {
    if (Challenge.class.equals(clazz)) {
      return new VehicleCodec();
    } else if (UsageRecord.class.equals(clazz)) {
      return new ScoreJsonSerializer();
    } else if (Vehicle.class.equals(clazz)) {
      return new VehicleJsonParser();
    } else if (Trip.class.equals(clazz)) {
      return new DriveLogJsonConverter();
    } else if (SmoothDriveMeasurement.class.equals(clazz)) {
      return new PollDataConverter();
    } else if (LocationInfo.class.equals(clazz)) {
      return new LocationJsonConverter();
    } else if (Tire.class.equals(clazz)) {
      return new TireJsonSerializer();
    } else if (LabeledEntry.class.equals(clazz)) {
      return new SettingJsonConverter();
    } else if (RefuellingStop.class.equals(clazz)) {
      return new FuelLogJsonConverter();
    } else if (AutomaticServiceLead.class.equals(clazz)) {
      return new AppSettingsJsonParser();
    } else if (ServiceReminder.class.equals(clazz)) {
      return new ConsentSettingsParser();
    } else if (Appointment.class.equals(clazz)) {
      return new ReminderJsonConverter();
    } else if (AdditionalUrl.class.equals(clazz)) {
      return new TimestampConverter();
    } else if (VehicleStatus.class.equals(clazz)) {
      return new WarningLightJsonCodec();
    }

    return null;
  }
}
