/*
 * Converts the app's PDU request and parameter objects into the library's TPDU request types, and
 * converts library responses back into app objects. Each function is a one-way field copy. The
 * caller supplies the communication time that is stored on each response.
 */
package app.core

import com.mivanix.datlib.PDUProtocol
import com.mivanix.datlib.PDUResponse
import com.mivanix.datlib.TPDUCommunicationParameter
import com.mivanix.datlib.TPDURequest

class PduMapper {
  companion object converter {
    fun toProtocol(rawValue: Int): PDUProtocol = PDUProtocol.fromValue(rawValue)

    fun toParameter(from: PduComParam): TPDUCommunicationParameter = TPDUCommunicationParameter().apply {
      ID = from.id
      Value = from.value
    }

    fun toRequest(from: PduRequest): TPDURequest = TPDURequest().apply {
      CP_P2Max = from.p2Max
      CP_RepeatReqCountApp = from.repeatCount
      ContinueIfFail = if (from.continueIfFail) 1 else 0
      // Each Int keeps only its low 8 bits through toByte, so 255 becomes the byte -1 and 256
      // becomes 0.
      DataField = from.dataField.map(Int::toByte).toByteArray()
      index = from.index
    }

    fun toRowResult(from: PDUResponse, commTime: Long): PduResponse = PduResponse(
      errorCode = from.ErrorCode,
      fragmentId = from.FragmentID,
      timestamp = commTime,
      rows = (from.rows ?: emptyArray())
        .map { toRow(it) }
        .toTypedArray(),
    )

    fun toRow(from: PDUResponse.PduRow): PduResponseRow = PduResponseRow(
      from.index,
      from.errorCode,
      from.data.map { byte -> byte.toUnsignedInt() }.toTypedArray(),
    )

    /**
     * Reverses a signed byte into the range 0..255, for example -1 becomes 255, matching the
     * truncation done in toRequest.
     */
    private fun Byte.toUnsignedInt(): Int {
      val b = toInt()
      return if (b < 0) b + 256 else b
    }
  }
}
