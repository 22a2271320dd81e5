/*
 * One process-wide object holding the transfer flags and handlers that the download and upload
 * tasks share; getInstance creates it on its first call.
 */
package app.slink.transfer;

import android.os.Handler;

public class TransferState {
    public static TransferState instance;
    public Handler downloadHandler = null;
    public boolean running = false;
    public int status = 0;
    public Handler uploadHandler = null;
    public boolean uploading = false;

    public static TransferState getInstance() {
        if (instance == null) {
            instance = new TransferState();
        }
        return instance;
    }
}
