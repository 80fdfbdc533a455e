package app.core

import java.nio.charset.Charset

class EcuResponseParser(
        private val config: VehicleConfiguration
) : PduResponseInterpreter {

    /**
     * Response slot 0 holds source addresses, matched against Ecu.sourceAddress.
     */
    override fun parseSourceEcus(response: PduResponse): ArrayList<Ecu> {
        return findEcus(response, zeroIndex, object : (Ecu, Int) -> Boolean {
            override fun invoke(ecu: Ecu, idx: Int): Boolean {
                return ecu.sourceAddress == idx
            }
        })
    }

    override fun parseEcuName(response: PduResponse): String {
        return readAsciiField(response, valueIndex)
    }

    override fun parseTargetEcus(response: PduResponse): ArrayList<Ecu> {
        return findEcus(response, oneIndex, object : (Ecu, Int) -> Boolean {
            override fun invoke(ecu: Ecu, idx: Int): Boolean {
                return ecu.targetAddress == idx
            }
        })
    }

    /**
     * A decoded field shorter than three characters makes substring throw. The "N/A" fallback
     * passes unchanged.
     */
    override fun parseCodePrefix(response: PduResponse): String {
        return readAsciiField(response, stringIndex).substring(0, 3)
    }

    private fun findEcus(res: PduResponse, flag: Int, block: (Ecu, Int) -> Boolean): ArrayList<Ecu> {
        val ecus = ArrayList<Ecu>()
        // Each index is read from the same response, so an error code in that response yields an
        // empty list.
        for (idx in collectSetBitIndices(res)) {
            val response = res.responses[flag]
            if (response.errorCode == 0) {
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
    private fun createEcu(code: Int, index: Int): Ecu {
        val metadata = EcuMetadata("1", 0, 2L, 3, 4, emptyList(), emptyList())
        return if (code == zeroIndex) Ecu(-1, index, metadata) else Ecu(index, -1, metadata)
    }

    // Drops trailing zero padding before decoding
    fun ByteArray.decodeAscii(): String {
        val strDecod = dropLastWhile { it == 0.toByte() }.toByteArray()
        return String(strDecod, Charset.forName("ASCII"))
    }

    private fun readAsciiField(res: PduResponse, code: Int): String {
        // "N/A" is returned when the slot is absent or has no bytes past the 3-byte header.
        if (res.responses.size <= code) {
            return "N/A"
        }
        val str = res.responses[code].dataField.asIterable()
                .map(Int::toByte)
                .toByteArray()
        if (str.size <= payloadOffset) {
            return "N/A"
        }
        return str.copyOfRange(payloadOffset, str.size).decodeAscii()
    }

    // Every set bit in the bitmap after the payload offset marks an ECU position
    private fun collectSetBitIndices(res: PduResponse): List<Int> {
        val str = res.responses[dataIndex].dataField
        val idxs = ArrayList<Int>()
        for (i in payloadOffset until str.size) {
            val s = str[i]
            val binString = java.lang.Integer.toBinaryString(s.toInt())
            // j is the bit's position counted from the least significant bit. For 0x05 in the
            // second payload byte, binString "101" gives indices 10 and 8.
            for (j in binString.length - 1 downTo 0) {
                if (binString[binString.length - 1 - j] == '1') {
                    idxs.add(j + bitsPerByte * (i - payloadOffset))
                }
            }
        }
        // Bits are collected high to low within each byte, so the list is sorted ascending here.
        return idxs.sortedWith(object : Comparator<Int> {
            override fun compare(a: Int?, b: Int?): Int = compareValues(a, b)
        })
    }

    companion object {

        /**
         * Response slots: 0 source, 1 target, 2 bitmap, 3 name, 4 code prefix. The payload starts
         * after 3 bytes.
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
