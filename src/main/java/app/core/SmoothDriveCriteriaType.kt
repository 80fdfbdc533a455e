package app.core

/** The driving criteria that smooth-drive recognition scores in zones (see SmoothDriveZones). */
enum class SmoothDriveCriteriaType {
    NONE, RPM, ACCELERATION, BRAKE, COOLANT, SPEED
}
