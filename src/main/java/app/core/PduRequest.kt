/*
 * Serializable request record filled from JSON by Gson, where the cpP2Max and cpRepeatReqCount
 * keys map to p2Max and repeatCount. Because dataField is an array, equals and hashCode are
 * overridden so that its contents are compared, not its identity.
 */
package app.core

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class PduRequest(
    @SerializedName("index")
    @Expose
    val index: Int = 0,
    @SerializedName("cpP2Max")
    @Expose
    val p2Max: Int = 0,
    @SerializedName("cpRepeatReqCount")
    @Expose
    val repeatCount: Int = 0,
    @SerializedName("continueIfFail")
    @Expose
    val continueIfFail: Boolean = false,
    @SerializedName("dataField")
    @Expose
    val dataField: Array<Int> = arrayOf()
) : Serializable {

    companion object {}

    override fun equals(other: Any?): Boolean {
        // Equality compares all five fields, continueIfFail included.
        return other is PduRequest && index == other.index && p2Max == other.p2Max && repeatCount == other.repeatCount
                && continueIfFail == other.continueIfFail && dataField.contentEquals(other.dataField)
    }

    override fun hashCode(): Int {
        // The hash XORs index, p2Max, repeatCount and every data value, so index 1, p2Max 2,
        // repeatCount 3 starts at 0. Element order and continueIfFail do not affect it, but equal
        // objects still hash alike.
        var result = index xor p2Max xor repeatCount
        for(data in dataField) result = result xor data
        return result
    }
}
