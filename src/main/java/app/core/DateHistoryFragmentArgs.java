/*
 * Navigation arguments carrying one required ServiceAppointment, which fromBundle reads from a
 * Bundle into a private map and getServiceAppointment reads back. equals, hashCode and toString
 * are based on that one entry. The private constructor leaves fromBundle as the only way to build
 * an instance.
 */
package app.core;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.navigation.NavArgs;

import de.daldazo.avacar.model.car.ServiceAppointment;

import java.io.Serializable;
import java.util.HashMap;

public class DateHistoryFragmentArgs implements NavArgs {
    private final HashMap arguments = new HashMap();

    private DateHistoryFragmentArgs() {
    }

    @SuppressWarnings("unchecked")
    public static DateHistoryFragmentArgs fromBundle(Bundle bundle) {
        DateHistoryFragmentArgs result = new DateHistoryFragmentArgs();
        // Setting the class loader lets the bundle rebuild the appointment object, which is read
        // back as a Parcelable or Serializable.
        bundle.setClassLoader(DateHistoryFragmentArgs.class.getClassLoader());
        // A missing key or a null value throws IllegalArgumentException; a type that is neither
        // Parcelable nor Serializable throws UnsupportedOperationException.
        if (bundle.containsKey("ServiceAppointment")) {
            if (Parcelable.class.isAssignableFrom(ServiceAppointment.class) || Serializable.class.isAssignableFrom(ServiceAppointment.class)) {
                ServiceAppointment serviceAppointment = (ServiceAppointment) bundle.get("ServiceAppointment");
                if (serviceAppointment == null) {
                    throw new IllegalArgumentException("Argument \"ServiceAppointment\" is marked as non-null but was passed a null value.");
                }
                result.arguments.put("ServiceAppointment", serviceAppointment);
            } else {
                throw new UnsupportedOperationException(ServiceAppointment.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
            }
        } else {
            throw new IllegalArgumentException("Required argument \"ServiceAppointment\" is missing and does not have an android:defaultValue");
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    public ServiceAppointment getServiceAppointment() {
        return (ServiceAppointment) arguments.get("ServiceAppointment");
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || DateHistoryFragmentArgs.class != object.getClass()) {
            return false;
        }
        DateHistoryFragmentArgs that = (DateHistoryFragmentArgs) object;
        // Instances differ when only one holds the key; otherwise the appointments are compared
        // with equals, and two nulls count as equal.
        if (arguments.containsKey("ServiceAppointment") != that.arguments.containsKey("ServiceAppointment")) {
            return false;
        }
        return getServiceAppointment() == null ? that.getServiceAppointment() == null : getServiceAppointment().equals(that.getServiceAppointment());
    }

    @Override
    public int hashCode() {
        int result = 1;
        // With a null appointment the result is 31 * 1 + 0 = 31.
        result = 31 * result + (getServiceAppointment() != null ? getServiceAppointment().hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "DateHistoryFragmentArgs{"
                + "ServiceAppointment=" + getServiceAppointment()
                + "}";
    }
}
