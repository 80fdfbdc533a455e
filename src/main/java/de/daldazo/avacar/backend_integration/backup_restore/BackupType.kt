/*
 * Each constant ties a backup category to an optional model class and a display string id.
 * fetchData downloads and parses that class's records from the backend, and insertIntoDatabase
 * writes records through the DAO whose entity matches the class.
 */
package de.daldazo.avacar.backend_integration.backup_restore

import de.daldazo.avacar.AvaCarApp
import de.daldazo.avacar.persistence.AvaCarDatabase
import de.daldazo.vwconnect.R
import kotlin.reflect.KClass
import app.core.BaseDao
import app.core.ChallengeRecord
import app.core.HttpJsonParser
import app.core.Identifiable
import app.core.ModelSerializer
import app.core.Model

/**
 * Class for storing, copying, parsing data of backup.
 */
enum class BackupType(
    val clazz: KClass<*>? = null,
    val backupStringId: Int = 0) {
    SCORE(null, R.string.scores),
    CHALLENGE(null, R.string.notification_settings_challenge),
    /**
     * No string is passed, so backupStringId keeps its default of 0.
     */
    VEHICLE(null),
    FUEL_STOP(null, R.string.datatransfer_title_fuelStops),
    PARKING(null, R.string.title_section_Parkplatz),
    NEW_TIRE(null),
    TIRE(null),
    VEHICLE_IMG(null),
    SERVICE_PARTNER(null),
    TRIP(null, R.string.title_section_Fahrten),
    SERVICE_APPOINTMENT(null, R.string.appointment_notification_title),
    ADDITIONAL_URL(null),
    SETTING(null, R.string.settings_title),
    CONSENT(null),
    WARNING_LIGHTS(null, R.string.warning_lights),
    /**
     * This is the only constant given a class, so every other constant gets null from fetchData
     * and false from insertIntoDatabase.
     */
    SHORT_TERM_INSURANCES(ChallengeRecord::class, R.string.concluded_contracts),
    PRO_VALUE(null),
    TRIP_NOTES(null);

    /**
     * Returns null when no class is set or the response fails, and an empty list when no
     * serializer exists; the request is sent before the serializer check.
     */
    fun <T : Model> fetchData(): List<T>? {
        clazz ?: return null
        val serviceManager = AvaCarApp.getInstance().getServiceManager()
        val url = BackendDataSync.buildEndpointUrlForClass(clazz.java)
        val response = serviceManager.fetch(url)
        val recordSerializer: ModelSerializer<T>? = ModelSerializer.forClass(clazz.java) as? ModelSerializer<T>
        recordSerializer ?: return arrayListOf()
        return if (response.isSuccessful())
            recordSerializer.parseList(HttpJsonParser.readBody(response))
        else null
    }

    /**
     * Returns true if inserted into database successfully.
     */
    fun <T : Identifiable> insertIntoDatabase(data: List<T>): Boolean {
        clazz ?: return false
        val daos = AvaCarDatabase.getInstance().getAllDaos()
            .filter {
                // A DAO matches if its entity class equals either the KClass or its Java class;
                // only the first match gets the records.
                it.getEntityClass() == clazz ||
                        it.getEntityClass() == clazz.java
            }
        if (daos.isNotEmpty()) {
            (daos[0] as BaseDao<T>).insertRecords(data)
            return true
        }
        return false
    }
}
