package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import de.daldazo.avacar.model.car.Tire;
import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.avacar.ui.views.VWRoundedImageView;
import de.daldazo.vwconnect.R;

import java.util.List;

public class VehicleUtils2 {

    /**
     * The signal name and message name are both "VehicleSpeed". No unit conversion is applied.
     */
    public static double getVehicleSpeed() {
        return VehicleSignalTracker.getInstance().getSignalValue("VehicleSpeed", "VehicleSpeed");
    }

    /**
     * detects the platform of the connected vehicle. This is done by looking at the vehicle model (from the supported
     * list constant) if available or by looking at the protocol list if not
     *
     * @param fbsSet protocol list
     * @return platform
     */
    public static Vehicle.CarPlatform detectProtocol(List<Integer> fbsSet) {
        // A null list gives UNKNOWN. An empty list also ends at UNKNOWN.
        if (fbsSet == null) {
            return Vehicle.CarPlatform.UNKNOWN;
        }
        Vehicle.CarPlatform platorm = Vehicle.CarPlatform.UNKNOWN;
        // Entries are checked in list order and the first one that maps to a platform wins.
        for (Integer from : fbsSet) {
            // Check if from is a supported vehicle model code
            if (from < 0) {
                platorm = Vehicle.CarPlatform.Companion.findByUrl(from);
            }
            if (platorm != Vehicle.CarPlatform.UNKNOWN) {
                return platorm;
            }
            // if not check from protocol names
            switch (UrlTranslationCache.getInstance().getUrlName(from)) {
                case "KWP2000":
                    return Vehicle.CarPlatform.KWP2000;
                case "UDSMQBAB":
                    return Vehicle.CarPlatform.MQBAB;
                case "UDSMQBA0":
                    return Vehicle.CarPlatform.MQBA0;
                case "Crafter":
                    return Vehicle.CarPlatform.CRAFTER;
                case "VW526":
                    return Vehicle.CarPlatform.VW526;
                case "UDSPQ":
                    return Vehicle.CarPlatform.PQ;
                case "AU65X":
                    return Vehicle.CarPlatform.AU65X;
                case "AU49X":
                    return Vehicle.CarPlatform.AU49X;
                case "AU21X":
                    return Vehicle.CarPlatform.AU21X;
                default:
                    // An unmatched name resets the result and the scan moves on to the next entry.
                    platorm = Vehicle.CarPlatform.UNKNOWN;
            }
        }
        return platorm;
    }


    /**
     * Helper method to add a tire to a vehicle
     *
     * @param vehicle      can be provided to this method or otherwise it will take the current profile vehicle
     * @param tireSizeType tire to add
     * @see Tire.TireType
     */
    public static Tire addToGarage(Vehicle vehicle, Tire.TireType tireSizeType) {
        // With no vehicle given, the current profile must not be null, or getId below fails.
        if (vehicle == null) {
            // Take current vehicle from profile
            vehicle = CarProfileManager.getInstance().getCurrentProfile();
        }

        //  Create tire and insert into tire table
        Tire tire = new Tire();
        tire.setTireType(tireSizeType);
        tire.applyReminder(true);
        tire.setVehicleId(vehicle.getId());
        // The tire kind is set on the vehicle object before the tire row is inserted. The vehicle
        // is persisted right after.
        vehicle.setTireType(tireSizeType);
        AvaCarDatabase.requireInstance().getCarDao().insert(tire);

        // Update the Vehicle with TireSizeType
        AvaCarDatabase.requireInstance().getNotificationDao().update(vehicle);
        return tire;
    }

    /**
     * This method is used to show the vehicle photo, cropped to a square, on the vehicle card.
     */
    public static void setVehiclePhoto(Context context, Vehicle vehicle, View view) {
        boolean isError = false;

        Bitmap bigImage = vehicle.getCarPhotoBitmap();
        VWRoundedImageView vehiclePhoto = view.findViewById(R.id.my_volkswagen_photo);
        Bitmap vehiclePhotoBitmap;
        if (bigImage != null) {
            int x = 0;
            int y = 0;
            int w = bigImage.getWidth();
            int h = bigImage.getHeight();
            // A centred square crop keeps the shorter side. For example, 400x300 gives x=50, y=0,
            // 300x300, and 300x500 gives x=0, y=100, 300x300.
            if (w > h) {
                x = (w - h) / 2;
                y = 0;
                w = h;
            } else {
                y = (h - w) / 2;
                x = 0;
                h = w;
            }
            vehiclePhotoBitmap = Bitmap.createBitmap(bigImage, x, y, w, h, null, true);
        } else {
            // The placeholder path sets the border flag, and only this path does.
            isError = true;
            vehiclePhotoBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.myvolkswagen_placeholder);
            vehiclePhotoBitmap = CameraFileStore.cropToSquare(vehiclePhotoBitmap);
        }
        vehiclePhoto.setImageBitmap(vehiclePhotoBitmap);
        vehiclePhoto.setBorder(isError);
    }
}
