package app.car.socket;

import app.media2.DeviceUtil;

/**
 * 전송 패킷의 헤더(8바이트)를 만들때 사용하는 클래스
 */
public class FrameBuilder {
	public FrameBuilder() {
	}

	/**
	 * 
	 * @param infoOrder 헤더의 0번째 항목
	 * @param intValue 헤더의 1~4번째 항목(int를 byte 배열로 변환하여 삽입함)
	 * @param lengthValue 헤더의 5~6번째 항목(byte 배열로 변환한 값의 2번째 이후 바이트를 삽입함). 헤더의 7번째는 0으로 고정된다.
	 * @return 헤더의 내용을 반환 
	 */
	public byte[] buildFrame(byte infoOrder, int intValue, int lengthValue) {
		// The 8-byte header is byte 0 = command, bytes 1-4 = intValue, bytes 5-6 = the bytes at
		// index 2 onward of lengthValue, and byte 7 is left as 0 for the caller's checksum.
		byte[] frame = new byte[8];
		
		frame[0] = infoOrder;
		byte[] value = DeviceUtil.intToBytes(intValue);
		for (int i = 0, j = 1; i < 4; i++, j++) {
			frame[j] = value[i];
		}
		value = DeviceUtil.intToBytes(lengthValue);


		// Copies value[2..] into frame[5..]. This fits only if toBytes returns at most 4 bytes; a
		// longer array would write past index 7.
		for (int i = 2, j = 5; i < value.length; i++, j++) {
			frame[j] = value[i];
		}
		frame[7] = (byte)0x00;
		return frame;
	}
}
