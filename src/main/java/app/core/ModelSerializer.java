/*
 * Serves as the base for JSON converters of app models. Public wrappers delegate to protected
 * abstract read and write hooks. forClass picks a converter by exact class: classes annotated with
 * SerializedModel get an AnnotatedModelSerializer, a fixed set of model classes each map to their
 * own converter, and any other class yields null. forInstance goes through forClass after mapping
 * Challenge instances to the Challenge class.
 */
package app.core;

import de.daldazo.avacar.model.backend.ServiceEntry;
import de.daldazo.avacar.model.car.Parking;
import de.daldazo.avacar.model.car.ServiceAppointment;
import de.daldazo.avacar.model.car.Tire;
import de.daldazo.avacar.model.car.Trip;
import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.model.car.Warning;
import de.daldazo.avacar.model.car.CarDocument;
import de.daldazo.avacar.settings.LabeledEntry;

import java.util.List;

public abstract class ModelSerializer<T> {
    protected ModelSerializer() {}

    protected abstract String writeAll(List<T> models);

    protected abstract String writeValue(T model);

    protected List<List<Model>> parseNested(String json) {
        throw new RuntimeException("empty method stub");
    }

    protected abstract List<T> parseAll(String json);

    protected abstract T parseOne(String json);

    /**
     * Any Challenge instance, subclasses included, is mapped to Challenge.class, because forClass
     * compares classes with equals and would otherwise miss it. A null model throws
     * NullPointerException.
     */
    public static ModelSerializer forInstance(Object model) {
        Class cls = model.getClass();
        if (model instanceof Challenge) {
            cls = Challenge.class;
        }
        return forClass(cls);
    }

    public static ModelSerializer forClass(Class cls) {
        // The annotation check runs first, so an annotated class uses AnnotatedModelSerializer
        // even if it also appears in the list below.
        if (cls.isAnnotationPresent(SerializedModel.class)) {
            return new AnnotatedModelSerializer<>(cls);
        }
        if (Challenge.class.equals(cls)) {
            return new ChallengeJsonConverter();
        }
        if (Achievement.class.equals(cls)) {
            return new AchievementJsonConverter();
        }
        if (Vehicle.class.equals(cls)) {
            return new CarJsonConverter();
        }
        if (Trip.class.equals(cls)) {
            return new TripBackupSerializer();
        }
        if (SmoothDriveMeasurement.class.equals(cls)) {
            return new ModelTypeBSerializer();
        }
        if (Parking.class.equals(cls)) {
            return new ParkingPositionJsonConverter();
        }
        if (Tire.class.equals(cls)) {
            // These three types wrap a per-type serializer in EntityCodecSerializer instead of
            // using a dedicated converter.
            return new EntityCodecSerializer<>(new TireJsonSerializer());
        }
        if (LabeledEntry.class.equals(cls)) {
            return new EntityCodecSerializer<>(new SettingJsonConverter());
        }
        if (RefuellingStop.class.equals(cls)) {
            return new EntityCodecSerializer<>(new FuelLogJsonConverter());
        }
        if (AutomaticServiceLead.class.equals(cls)) {
            return new SettingsParser();
        }
        if (ServiceEntry.class.equals(cls)) {
            return new ConsentJsonCodec();
        }
        if (ServiceAppointment.class.equals(cls)) {
            return new ServiceAppointmentSerializer();
        }
        if (CarDocument.class.equals(cls)) {
            return new CarDocumentJsonConverter();
        }
        if (Warning.class.equals(cls)) {
            return new WarningSerializer();
        }
        if (ProValue.class.equals(cls)) {
            return new AnnotatedModelSerializer(ProValue.class);
        }
        // Callers must handle null for any class not matched above.
        return null;
    }

    public T parse(String json) {
        return parseOne(json);
    }

    public String getSchema() {
        throw new RuntimeException("empty method stub");
    }

    /**
     * Defaults to the key "id"; subclasses may override it.
     */
    public String getIdKey() {
        return "id";
    }

    public String toJson(T model) {
        return writeValue(model);
    }

    public List<T> parseList(String json) {
        return parseAll(json);
    }

    public List<List<Model>> parseNestedList(String json) {
        return parseNested(json);
    }

    public String formatList(List<T> models) {
        return writeAll(models);
    }
}
