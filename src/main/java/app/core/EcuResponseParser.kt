/*
 * Decodes a multi-row PDU response into ECU lists and ASCII text fields, using fixed row indices
 * from the companion object. Both ECU lists walk the bitmap in row 2, turn each set bit into a
 * position, read an address at that position from an address row and look it up in the vehicle
 * configuration. Unmatched addresses are only logged.
 */
package app.core

import java.nio.charset.Charset

class EcuResponseParser(
        private val config: VehicleConfiguration
) : PduResponseInterpreter {

    /**
     * Response slot 0 holds source addresses, matched against EcuConfiguration.nodeId.
     */
    override fun parseSourceEcus(response: PduResponse): ArrayList<EcuConfiguration> {
        return findEcus(response, zeroIndex, object : (EcuConfiguration, Int) -> Boolean {
            override fun invoke(ecu: EcuConfiguration, idx: Int): Boolean {
                return ecu.nodeId == idx
            }
        })
    }

    override fun parseEcuName(response: PduResponse): String {
        // Reads row 3; a missing row, or one with no payload after the header, gives "N/A".
        return readAsciiField(response, valueIndex)
    }

    override fun parseTargetEcus(response: PduResponse): ArrayList<EcuConfiguration> {
        // Uses the same bitmap as the source list, but reads addresses from row 1.
        return findEcus(response, oneIndex, object : (EcuConfiguration, Int) -> Boolean {
            override fun invoke(ecu: EcuConfiguration, idx: Int): Boolean {
                return ecu.ecuId == idx
            }
        })
    }

    /**
     * A decoded field shorter than three characters is returned whole. The "N/A" fallback
     * passes unchanged.
     */
    override fun parseCodePrefix(response: PduResponse): String {
        // For example, "ABCDE" yields "ABC".
        return readAsciiField(response, stringIndex).take(3)
    }

    /**
     * Results follow ascending bit position, and an ECU matched at two positions is added twice. A
     * non-zero errorCode on the address row yields an empty list.
     */
    private fun findEcus(res: PduResponse, flag: Int, block: (EcuConfiguration, Int) -> Boolean): ArrayList<EcuConfiguration> {
        val ecus = ArrayList<EcuConfiguration>()
        for (idx in collectSetBitIndices(res)) {
            val response = res.rows[flag]
            if (response.errorCode == 0) {
                // Bit position 2, for example, reads dataField[5].
                val idx2 = response.dataField[payloadOffset + idx].toInt()
                val ecu = config.ecus.firstOrNull { block(it, idx2) }
                if (ecu != null) {
                    ecus.add(ecu)
                } else {
                    val ecu = createEcu(flag, idx2)
                    VwcLog.setTag("pdulib")
                    VwcLog.logMessage("There was an unknown ECU [$ecu]")
                }
            }
        }
        return ecus
    }

    // Placeholder ECU used only to report an address missing from the configuration
    private fun createEcu(code: Int, index: Int): EcuConfiguration {
        val metadata = PduBatchRequest("1", 0, 2L, 3, 4, emptyList(), emptyList())
        // For row 0 the address goes in the second argument, otherwise in the first, with -1 in
        // the other slot.
        return if (code == zeroIndex) EcuConfiguration(-1, index, metadata) else EcuConfiguration(index, -1, metadata)
    }

    // Drops trailing zero padding before decoding
    fun ByteArray.decodeAscii(): String {
        // For example, [65, 66, 0, 0] decodes to "AB", while a zero inside the text stays in the
        // string.
        val strDecod = dropLastWhile { it == 0.toByte() }.toByteArray()
        return String(strDecod, Charset.forName("ASCII"))
    }

    private fun readAsciiField(res: PduResponse, code: Int): String {
        if (res.rows.size <= code) {
            return "N/A"
        }
        val str = res.rows[code].dataField.asIterable()
                .map(Int::toByte)
                .toByteArray()
        // Three entries or fewer leave no payload to decode.
        if (str.size <= payloadOffset) {
            return "N/A"
        }
        return str.copyOfRange(payloadOffset, str.size).decodeAscii()
    }

    // Every set bit in the bitmap after the payload offset marks an ECU position
    private fun collectSetBitIndices(res: PduResponse): List<Int> {
        val str = res.rows[dataIndex].dataField
        val idxs = ArrayList<Int>()
        for (i in payloadOffset until str.size) {
            val s = str[i]
            val binString = java.lang.Integer.toBinaryString(s.toInt())
            for (j in binString.length - 1 downTo 0) {
                if (binString[binString.length - 1 - j] == '1') {
                    // Bit j of entry i maps to j + 8·(i − 3): value 5 at i = 3 gives 0 and 2, and
                    // value 1 at i = 4 gives 8.
                    idxs.add(j + bitsPerByte * (i - payloadOffset))
                }
            }
        }
        // High bits are added first within each entry, so sorting restores ascending order across
        // the bitmap.
        return idxs.sortedWith(object : Comparator<Int> {
            override fun compare(a: Int?, b: Int?): Int = compareValues(a, b)
        })
    }

    companion object {

        /**
         * Rows: 0 source addresses, 1 target addresses, 2 bitmap, 3 name, 4 code prefix.
         */
        val zeroIndex = 0
        private val payloadOffset = 3
        private val bitsPerByte = 8
        val oneIndex = 1
        private val dataIndex = 2
        private val valueIndex = 3
        private val stringIndex = 4
    }
}
