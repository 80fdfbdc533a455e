// Stand-in for the Bluetooth dongle library com.mivanix.datlib (outside code no registry serves):
// written from its callers in this project, with only the members they use.
package com.mivanix.datlib;

public class TPDURequest {
    public int index;
    public int CP_P2Max;
    public int CP_RepeatReqCountApp;
    public int ContinueIfFail;
    public byte[] DataField = new byte[0];
}
