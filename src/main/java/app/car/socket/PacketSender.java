/*
 * Builds UDP command packets that describe places and hands them to SocketService.sendPacket for
 * delivery. Both methods write the same 8-byte header and then the place fields. Each string is
 * UTF-8 preceded by a one-byte length, and each coordinate is the bytes DeviceUtil.doubleToBytes
 * returns. sendItem knows its payload length before writing. sendList writes a zero length first
 * and patches header bytes 5 and 6 once the buffer is complete. The static sharedService is
 * created on a send only while it is still null.
 */
package app.car.socket;

import android.content.Context;

import app.model.PlaceInfo;

import app.media2.DeviceUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.util.ByteArrayBuffer;

public class PacketSender {
    /**
     * Shared by all PacketSender instances and set here only while null, with the context of
     * whichever call reaches it first.
     */
    public static SocketService sharedService = null;

    /**
     * Sends one place with command byte 0x20, made of its name, type code and two coordinates but
     * no description or address. Returns true as soon as sendPacket has started its thread,
     * whatever then happens to the datagram.
     */
    public Boolean sendItem(Context context, PlaceInfo item) {
        byte[] data = null;
        final byte SPI_WORD = 0x20;
        final byte INTERVAL = 0x00;

        byte[] Header = new byte[8];
        byte[] length_byte = null;
        byte[] length_str = null;


        String name = item.getName();
        int typeCode = item.typeCode;
        double latitude = item.latitude;
        double longitude = item.longitude;

        byte[] pinName;
        try {
            pinName = name.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            pinName = name.getBytes();
            e.printStackTrace();
        }

        // Payload length is one length byte, the name bytes, one type byte and 16 bytes counted
        // for the two coordinates. For a name of 4 UTF-8 bytes this is 1 + 4 + 1 + 16 = 22, and
        // the whole packet is 30 bytes.
        int length = 1;
        length += pinName.length;
        length += 1;
        length += 16;

        int round = 1;
        int D_byte_Length = 4;
        int D_str_Length = length;

        // Initial capacity is the payload plus the 8-byte header, so the buffer need not grow.
        ByteArrayBuffer carouselDataBuf = new ByteArrayBuffer(D_str_Length + 8);


        // Header: command, round (4 bytes), payload length (2 bytes), interval
        length = 0;
        Header[length++] = SPI_WORD;

        // The round value is always 1 here, and all four of its bytes go into header bytes 1 to 4.
        length_byte = DeviceUtil.intToBytes(round);
        for (int i = 0; i < D_byte_Length; i++)
            Header[length++] = length_byte[i];

        // The header has room for two length bytes, so only the bytes of intToBytes from index 2
        // on are copied, landing in header bytes 5 and 6.
        length_str = DeviceUtil.intToBytes(D_str_Length);
        for (int i = 2; i < length_str.length; i++)
            Header[length++] = length_str[i];

        Header[length++] = INTERVAL;


        carouselDataBuf.append(Header, 0, Header.length);

        // ByteArrayBuffer.append(int) adds a single byte, so the name length and the type code
        // below each take one byte, and a name longer than 255 bytes keeps only the low eight bits
        // of its length.
        carouselDataBuf.append(pinName.length);
        for (int i = 0; i < pinName.length; i++)
            carouselDataBuf.append(pinName[i]);

        carouselDataBuf.append(typeCode);

        byte[] flat = DeviceUtil.doubleToBytes(latitude);
        for (int i = 0; i < flat.length; i++)
            carouselDataBuf.append(flat[i]);

        flat = DeviceUtil.doubleToBytes(longitude);
        for (int i = 0; i < flat.length; i++)
            carouselDataBuf.append(flat[i]);

        data = carouselDataBuf.toByteArray();
        data = data.clone();

        // The service object is only created here; the send itself is the static sendPacket, which
        // runs on its own thread after a short pause.
        if(sharedService == null)
            sharedService = new SocketService(context);
        if( data.length > 0)
            SocketService.sendPacket(data);

        return true;
    }

    /**
     * Sends a whole list with command byte 0x22. Unlike sendItem, each entry also carries
     * description and address, and a 4-byte entry count follows the header. getDescription() and
     * getAddress() must not return null for any entry, because getBytes is called on them
     * directly.
     */
    public Boolean sendList(Context context, ArrayList<PlaceInfo> list) {
        byte[] data = null;

        int D_byte_Length = 4;
        int round = 1;
        int D_str_Length = 0;
        byte[] Header = new byte[8];
        byte[] length_byte = null;
        byte[] length_str = null;

        ByteArrayBuffer carouselDataBuf;

        // Initial capacity follows list size: 5 entries start at 2000 bytes, 50 at 20000 and 150
        // at 50000. The buffer still expands when the entries need more.
        if(list.size() < 10)
            carouselDataBuf = new ByteArrayBuffer(2000);
        else if(list.size() < 100)
            carouselDataBuf = new ByteArrayBuffer(20000);
        else
            carouselDataBuf = new ByteArrayBuffer(50000);
        final byte SPI_WORD = 0x22;
        final byte INTERVAL = 0x00;

        int length = 0;
        Header[length++] = SPI_WORD;

        length_byte = DeviceUtil.intToBytes(round);
        for (int i = 0; i < D_byte_Length; i++)
            Header[length++] = length_byte[i];

        // D_str_Length is still 0 here, so header bytes 5 and 6 only hold a placeholder until the
        // real length is known after the loop.
        length_str = DeviceUtil.intToBytes(D_str_Length);
        for (int i = 2; i < length_str.length; i++)
            Header[length++] = length_str[i];

        Header[length++] = INTERVAL;


        carouselDataBuf.append(Header, 0, Header.length);
        // The entry count is all four bytes from intToBytes. An empty list still sends the header
        // and this count, giving a payload length of 4.
        length_byte = DeviceUtil.intToBytes(list.size());
        carouselDataBuf.append(length_byte, 0, 4);

        for(int j = 0; j < list.size(); j++) {
            PlaceInfo item = list.get(j);

            String name = item.getName();
            int typeCode = item.typeCode;
            double latitude = item.latitude;
            double longitude = item.longitude;

            byte[] pinName;
            try {
                pinName = name.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                pinName = name.getBytes();
                e.printStackTrace();
            }

            carouselDataBuf.append(pinName.length);
            for (int i = 0; i < pinName.length; i++)
                carouselDataBuf.append(pinName[i]);

            carouselDataBuf.append(typeCode);

            byte[] flat = DeviceUtil.doubleToBytes(latitude);
            for (int i = 0; i < flat.length; i++)
                carouselDataBuf.append(flat[i]);

            flat = DeviceUtil.doubleToBytes(longitude);
            for (int i = 0; i < flat.length; i++)
                carouselDataBuf.append(flat[i]);

            // Description and address follow the coordinates, each with the same one-byte length
            // prefix as the name.
            byte[] description;
            try {
                description = item.getDescription().getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                description = item.getDescription().getBytes();
                e.printStackTrace();
            }

            carouselDataBuf.append(description.length);
            for (int i = 0; i < description.length; i++)
                carouselDataBuf.append(description[i]);

            byte[] address;
            try {
                address = item.getAddress().getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                address = item.getAddress().getBytes();
                e.printStackTrace();
            }

            carouselDataBuf.append(address.length);
            for (int i = 0; i < address.length; i++)
                carouselDataBuf.append(address[i]);

        }

        // i walks the length bytes from index 2 and j walks the packet from header byte 5,
        // matching the slice the header used above.
        int i = 2;
        int j = 5;

        // Write the payload length into header bytes 5-6
        length_str = DeviceUtil.intToBytes(carouselDataBuf.length() - 8);
        // The length is patched into the copy that is sent, not into carouselDataBuf. It counts
        // everything after the 8 header bytes, the entry count included.
        data = carouselDataBuf.toByteArray();
        data = data.clone();
        while (i < length_str.length)
        {
            data[j++] = length_str[i++];
        }

        if(sharedService == null)
            sharedService = new SocketService(context);
        if( data.length > 0)
            SocketService.sendPacket(data);

        return true;
    }
}
