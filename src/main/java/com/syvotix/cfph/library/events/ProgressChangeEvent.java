package com.syvotix.cfph.library.events;

/**
 * One update of an upload notification: its id, title, text, progress (0-100) and flags
 * (UploadImgThread.FLAG_*). Sent as a Message object to the service's handler.
 */
public class ProgressChangeEvent {
    public int nid;
    public String ntitle;
    public String nmsg;
    public int plength;
    public int Acation_FLAG;

    public ProgressChangeEvent(int nid, String ntitle, String nmsg, int plength, int flag) {
        this.nid = nid;
        this.ntitle = ntitle;
        this.nmsg = nmsg;
        this.plength = plength;
        this.Acation_FLAG = flag;
    }

}
