/*
 * Holds decoded packet data, a fragment id, error code, response id and an array of rows, and
 * renders it all as multi-line text.
 */
package com.mivanix.datlib;

/**************************************************************************//**
 * Eine Klasse, in welcher die Decodierten Paket-Rohdaten liegen
 ******************************************************************************/
public class PDUResponse {
	
	public int FragmentID;
 	public int ErrorCode;
	public int respID;
	public PduRow rows[];
	
	/************************************************************************//**
	 * Hilfsmethode um ein byte-array von PDU-Daten zu dumpen
	 *//*************************************************************************/
	private String dumpBytes(byte[] buffer, int len) {
		StringBuffer sb = new StringBuffer(100);
	
		// Starts a new line before every sixteenth byte, including the first. So 20 bytes give one
		// line of 16 and one of 4, after a leading newline.
		int off = 0;
		while( off < len) {
			if(off%16 == 0) sb.append("\n");
			// Masking with 0xFF keeps negative bytes as two hex digits; for example, -1 prints as
			// FF.
			sb.append(String.format("%02X", buffer[off] & 0xFF));
			sb.append(" ");
			off++;
		}
		return sb.toString();
	}
	
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		// A FragmentID of -1 leaves the fragment out of the header line.
		if(FragmentID != -1) {
			sb.append(String.format("PDUNotify {ErrorCode : %s Fragment: %s\n", ErrorCode, FragmentID));
		}
		else {
			sb.append(String.format("PDUNotify {ErrorCode : %s \n", ErrorCode));
		}
		sb.append(String.format("respID : %s \n", respID));
		
		// With null rows only the header prints. Each row's data must be non-null, because its
		// length is read.
		if (rows !=null) {					
			for(PduRow row : rows) {
				sb.append(String.format("\n"+
						"{PDUIndex: %d,\n"+
						"Timestamp :%d,\n"+
						"ErrorCode: %d,\n" +
						"CANID: %d (0x%x),\n" +
						"DataField: %s}\n",
						row.index,
						row.timestamp,
						row.errorCode,
						row.canId, row.canId,
						dumpBytes(row.data, row.data.length)							
						));
			}
		}
		sb.append("}");
		
		return sb.toString();
	}

	public static final class PduRow {
		public int index;
		public int timestamp;
		public int errorCode;
		public int canId;
		public byte[] data;
	}
}
