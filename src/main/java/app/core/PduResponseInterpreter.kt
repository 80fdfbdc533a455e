package app.core

/**
 * Reads an ECU identification response of the tingel tour: the ECUs it names as sources or
 * targets, the ECU's name and its code prefix (EcuResponseParser).
 */
interface PduResponseInterpreter {
    fun parseSourceEcus(response: PduResponse): ArrayList<EcuConfiguration>

    fun parseTargetEcus(response: PduResponse): ArrayList<EcuConfiguration>

    fun parseEcuName(response: PduResponse): String

    fun parseCodePrefix(response: PduResponse): String
}
