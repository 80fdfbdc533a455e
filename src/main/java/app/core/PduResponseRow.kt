/*
 * Holds one response row: an index, an error code and an integer data array. Equality and hashing
 * ignore both ids and compare the array's contents.
 */
package app.core

data class PduResponseRow(
    var id: Long = 0L,
    var pduResponseWithIntId: Long = 0L,
    var index: Int = 0,
    var errorCode: Int = 0,
    var dataField: Array<Int> = emptyArray()
) {
    /**
     * Sets both ids to 0, so only the index, error code and data need to be passed.
     */
    constructor(index: Int, errorCode: Int, dataField: Array<Int>) : this(0, 0, index, errorCode, dataField)

    // id and pduResponseWithIntId are not part of equality
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as PduResponseRow

        if (index != other.index) return false
        if (errorCode != other.errorCode) return false
        // Compares the elements rather than the array references.
        if (!dataField.contentEquals(other.dataField)) return false

        return true
    }

    override fun hashCode(): Int {
        // Hashes only the three fields that equals compares, so equal rows get equal hashes
        // whatever their ids.
        var result = index
        result = 31 * result + errorCode
        result = 31 * result + dataField.contentHashCode()
        return result
    }

}
