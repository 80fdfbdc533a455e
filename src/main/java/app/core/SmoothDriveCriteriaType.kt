package app.core

/** The driving criteria that smooth-drive recognition scores in zones (see SmoothDriveZones). */
enum class SmoothDriveCriteriaType {
    NONE, RPM, ACCELERATION, BRAKE, COOLANT, SPEED;

    companion object {
        /** The pie chart's segments in drawing order, for combustion and for electric vehicles. */
        @JvmField val defaultSmoothDriveCriteriaSet = arrayOf(RPM, ACCELERATION, BRAKE, SPEED, COOLANT)
        @JvmField val electricSmoothDriveCriteriaSet = arrayOf(BRAKE, SPEED, ACCELERATION)
    }
}
