/*
 * Prepares vehicle data for display and storage. It crops a vehicle photo to a centred square, or
 * uses a placeholder resource when there is no photo. It maps integer type ids to a car platform,
 * reads the current speed from the data hub, and records a tire type for a vehicle. The functions
 * share no state; each reads its inputs and the app-wide singletons it calls.
 */
package app.core

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import de.daldazo.avacar.model.car.Tire
import de.daldazo.avacar.model.car.Vehicle
import de.daldazo.avacar.persistence.AvaCarDatabase
import de.daldazo.avacar.ui.views.VWRoundedImageView
import de.daldazo.vwconnect.R

object CarPlatformResolver {

    @JvmStatic
    fun setVehicleImage(context: Context, vehicle: Vehicle, imageV: View) {
        val originalBitmap = vehicle.carPhotoBitmap
        val carPhotoView = imageV.findViewById<View>(R.id.my_volkswagen_photo) as VWRoundedImageView
        val processedBitmap: Bitmap

        processedBitmap = if (originalBitmap != null) {
            val width = originalBitmap.getWidth()
            val height = originalBitmap.getHeight()
            // The longer side is trimmed equally from both ends; e.g. 400x300 gives offset 50, so
            // the 300x300 square starts at x=50.
            if (width > height) {
                val offset = (width - height) / 2
                Bitmap.createBitmap(originalBitmap, offset, 0, height, height, null, true)
            } else {
                val offset = (height - width) / 2
                Bitmap.createBitmap(originalBitmap, 0, offset, width, width, null, true)
            }
        } else {
            val placeHolderBm = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.myvolkswagen_placeholder)
            BitmapUtils.prepareForDisplay(placeHolderBm)
        }
        carPhotoView.setImageBitmap(processedBitmap)
        carPhotoView.setBorder(false)
    }

    @JvmStatic
    fun toVehicleType(types: List<Int>?): Vehicle.CarPlatform {
        // A null list and a list where nothing matches both give UNKNOWN.
        if (types == null) return Vehicle.CarPlatform.UNKNOWN

        var ct = Vehicle.CarPlatform.UNKNOWN
        for (type in types) {
            // Only negative ids go through fromId; the first one that resolves to a known platform
            // ends the loop.
            if (type < 0) ct = Vehicle.CarPlatform.fromId(type)
            if (ct != Vehicle.CarPlatform.UNKNOWN) break
            // Ids with no cached name are skipped, and the first recognised name returns at once,
            // so list order decides which platform wins.
            val platform = UrlTranslationCache.getInstance().getUrlName(type) ?: continue
            when (platform) {
                "UDSMQBA0" -> return Vehicle.CarPlatform.MQBA0
                "UDSMQBAB" -> return Vehicle.CarPlatform.MQBAB
                "UDSPQ" -> return Vehicle.CarPlatform.PQ
                "VDDMQB37W" -> return Vehicle.CarPlatform.MQB37W
                "VDDMQB37W001" -> return Vehicle.CarPlatform.MQB37W001
                "VW526" -> return Vehicle.CarPlatform.VW526
                "AU65X" -> return Vehicle.CarPlatform.AU65X
                "Crafter" -> return Vehicle.CarPlatform.CRAFTER
                "AU21X" -> return Vehicle.CarPlatform.AU21X
                "AU49X" -> return Vehicle.CarPlatform.AU49X
                "KWP2000" -> return Vehicle.CarPlatform.KWP2000
                else -> {}
            }
        }
        return ct
    }

    @JvmStatic
    fun getVehicleSpeed(): Double {
        val vdh = VehicleDataHub.instance
        var speed = vdh.getValue("VehicleSpeed", "VehicleSpeed")

        return speed
    }

    fun saveVehicle(vehicleParam: Vehicle?, tireType: Tire.TireType?): Tire {
        var vehicle = vehicleParam
        // Without a vehicle, the current one from ActiveVehicleManager receives the tire.
        if (vehicle == null) {
            vehicle = ActiveVehicleManager.ensureCurrentVehicle()
        }
        val tire = Tire()
        tire.tireType = tireType
        tire.applyReminder(true)
        tire.vehicleId = vehicle.id
        // The vehicle's own tireType is set too, so the vehicle update below stores the same type
        // as the new tire row.
        vehicle.tireType = tireType

        // store to DB
        AvaCarDatabase.getInstance().carDao.insert(tire)
        AvaCarDatabase.getInstance().notificationDao.updateVehicle(vehicle)
        return tire
    }
}
