/*
 * Asks the user to confirm a run action. Confirming closes the screen and, when AppHolder reports
 * the app available, builds an 8-byte packet and sends it through the shared SocketService,
 * creating that instance first if none exists. Cancel only closes the screen.
 */
package com.eltara.slink.tmaplink;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import app.media2.DeviceUtil;

import com.eltara.slink.R;

import app.car.socket.SocketService;

import app.slink.transfer.AppHolder;

public class TMapLinkChargeActivity extends Activity
{
    // Button
    public Button runButton;
    public Button cancelButton;

    public View.OnClickListener clickListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.btn_charge_run:
                    // finish only asks for the activity to close; the rest of this case still
                    // runs, so the packet is sent after the close request.
                    finish();

                    if (AppHolder.isAvailable(getApplicationContext(), true))
                    {
                        Context mContext = getApplicationContext();

                        // 8바이트 패킷 구성, 마지막 바이트는 체크섬
                        byte[] packet = new byte[8];
                        byte[] buf = new byte[8];
                        int pos = 0;

                        // Byte 0 is 3 and bytes 1 to 4 come from intToBytes(1); the next loop
                        // starts at index 2 of intToBytes(0), so a 4-byte result fills bytes 5 and
                        // 6.
                        buf[pos++] = 3;
                        byte[] first = DeviceUtil.intToBytes(1);
                        for (int i = 0; i < 4; i++)
                            buf[pos++] = first[i];
                        byte[] second = DeviceUtil.intToBytes(0);
                        for (int i = 2; i < second.length; i++)
                            buf[pos++] = second[i];
                        buf[7] = 0x00;

                        System.arraycopy(buf, 0, packet, 0, 8);
                        // The checksum is taken over buf while its last byte is still 0x00, then
                        // written into the last byte of the copy that is sent.
                        packet[7] = DeviceUtil.checksum(buf);

                        // SocketService.instance is a shared static field; it is created here with
                        // the application context only when it is still null.
                        if (SocketService.instance == null)
                            SocketService.instance = new SocketService(mContext);
                        SocketService.sendPacket(packet);
                    }
                    break;

                case R.id.btn_charge_cancel:
                    finish();
                    break;
            }
        }
    };

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_chargeinfo);

        // 화면 회전 유무
        if(android.os.Build.VERSION.SDK_INT != Build.VERSION_CODES.O)
        {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
        }

        runButton    = (Button) findViewById(R.id.btn_charge_run);
        cancelButton = (Button) findViewById(R.id.btn_charge_cancel);

        // Button에 대한 Click Listener 설정
        runButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
    }
}
