/*
 * Holds one response of PduResponseRow entries with its error code, fragment id and timestamp,
 * plus a mutable vehicleVin, and compares responses by the rows' contents rather than array
 * identity.
 */
package app.core

class PduResponse(
    val id: Long = 0,
    val errorCode: Int = 0,
    val fragmentId: Int = 0,
    val timestamp: Long = 0,
    val rows: Array<PduResponseRow> = emptyArray(),
    var vehicleVin: String = ""
) {

    /**
     * Leaves id at 0 and vehicleVin empty.
     */
    constructor(errorCode: Int, fragmentId: Int, timestamp: Long, rows: Array<PduResponseRow>) : this(
        id = 0, errorCode = errorCode, fragmentId = fragmentId, timestamp = timestamp, rows = rows
    )

    /**
     * Equal when errorCode, fragmentId, timestamp and rows match, so responses differing only in
     * id or vehicleVin compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as PduResponse

        if (errorCode != other.errorCode) return false
        if (fragmentId != other.fragmentId) return false
        if (timestamp != other.timestamp) return false
        if (!rows.contentEquals(other.rows)) return false

        return true
    }

    /**
     * Combines the same four fields as equals with the factor 31, so equal responses get equal
     * hashes; contentHashCode matches contentEquals.
     */
    override fun hashCode(): Int {
        var result = errorCode
        result = 31 * result + fragmentId
        result = 31 * result + timestamp.hashCode()
        result = 31 * result + rows.contentHashCode()
        return result
    }

    override fun toString(): String {
        return "PduResponseWithInt(id=$id, errorCode=$errorCode, fragmentId=$fragmentId, timestamp=$timestamp, rows=${rows.contentToString()}, vehicleVin=$vehicleVin)"
    }
}
