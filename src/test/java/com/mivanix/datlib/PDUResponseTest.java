package com.mivanix.datlib;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class PDUResponseTest {

    @Test
    public void dumpLeavesOutMissingFragmentAndBreaksDataEvery16Bytes() {
        PDUResponse response = new PDUResponse();
        response.FragmentID = -1;
        response.ErrorCode = 2;
        response.respID = 7;
        PDUResponse.PduRow row = new PDUResponse.PduRow();
        row.index = 1;
        row.canId = 255;
        row.data = new byte[20];
        row.data[16] = (byte) 0xAB;
        response.rows = new PDUResponse.PduRow[] {row};

        String text = response.toString();

        assertEquals(false, text.contains("Fragment:"));
        assertEquals(true, text.startsWith("PDUNotify {ErrorCode : 2 \nrespID : 7 \n"));
        assertEquals(true, text.contains("CANID: 255 (0xff)"));
        assertEquals(true, text.contains("DataField: \n" + "00 ".repeat(16) + "\nAB 00 00 00 }"));
    }
}
