/*
 * Enumerates three popup kinds: SUCCESS, ERROR and NONE.
 */
package de.daldazo.avacar.ui.pdu

enum class PDUPopupType {
    SUCCESS, ERROR, NONE
}
