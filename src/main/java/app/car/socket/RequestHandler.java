/*
 * Answers requests that arrive as Android Message codes, mostly by building fixed-size response
 * packets and handing them to SocketService. Most replies start with an 8-byte FrameBuilder
 * header: byte 0 is the response code, bytes 1-4 carry a value, bytes 5-6 carry the payload
 * length, and byte 7 is then filled by DeviceUtil.checksum over the whole buffer. Text replies add
 * a zero-padded payload of 8 or 16 bytes. The context field must be set before any message is
 * handled. The status field is written by the ACC request just before it is sent back.
 */
package app.car.socket;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import app.media2.DeviceUtil;

import app.model.PlaceInfo;
import app.db.bookmark.BookmarkDao;
import app.log.AppLog;
import app.base.PageActivity;
import app.slink.transfer.BackgroundKiller;
import app.slink.transfer.AppHolder;
import app.receiver.HotspotManager;
import app.core.AppServices;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.List;

/**
 * 들어온 요청 메시지를 처리하여 응답 패킷을 보내는 핸들러 클래스
 */
public class RequestHandler extends Handler {
	/**
	 * Must be set before any message arrives: it is used for toasts, the package manager,
	 * preferences and system services, and exitApplication casts it to Application.
	 */
	public Context context = null;
	/**
	 * Holds the last ACC value taken from a request's arg1, truncated to one byte.
	 */
	public byte status = 0;
	
	
	/**
	 * The no-argument Handler constructor binds to the Looper of the thread that creates this
	 * object, so handleMessage runs on that thread.
	 */
	public RequestHandler() {
	}

	/**
	 * 들어온 요청에 대한 처리 메소드
	 */
	@Override
	public void handleMessage(Message message) {
		// Most requests are answered with the request code plus one (1→2, 5→6, 7→8, 16→17, 18→19,
		// 20→21, 22→23, 24→25). Codes -120, 3, 36, 38 and 40 are echoed back unchanged. Any code
		// not listed here is ignored.
		switch (message.what) {
		case -120:
			sendAcknowledge((byte) -120);
			break;

		case -1: // 배터리 부족 알림
			Toast.makeText(this.context, "배터리 전원이 부족하여 T-Map Link를 실행할 수 없습니다.", Toast.LENGTH_SHORT).show();
			break;

		case 1: // 네트워크 체크 요청
			checkNetworkStatus();
			break;

		case 3:
			sendAcknowledge((byte) 3);
			break;

		case 5: // ACC 상태 요청
			// arg1 keeps only its low 8 bits; for example 300 (0x12C) becomes 44 (0x2C).
			status = (byte) message.arg1;
			sendACCStatus();
			break;

			
		case 7: // 시간 정보 요청 
			sendCurrentTime();
			break;
			
		case 16: // 모델 정보 요청
			sendModelName();
			break;
			
		case 18: // os 버전 요청
			sendOSVersion();
			break;
			
		case 20: // 앱 버전 정보 요청
			sendAppVersion();
			break;
			
		case 22: // T-Map Link 버전 정보 요청
			sendTMapLinkVersion();
			break;
			
		case 24: // 종료 요청
			exitApplication();
			break;
			
		case 32: // 좌표 보내기 요청
			sendCoord();
			break;
			
		case 34: // 모든 즐겨찾기 보내기 요청
			sendAllBookmarks();
			break;

		case 36:
			sendAcknowledge((byte) 36);
			break;
			
		case 38:
			Log.i("MyHandler","REQUEST_MAP_DATA");
			requestMap_Data();
			break;
			
		case 40:
			sendAcknowledge((byte) 40);
			break;
		}
	}
	
	/**
	 * T Map Link 앱 버전 요청
	 */
	private void sendTMapLinkVersion() {
		Context context = this.context;
		byte[] sendMsg = new byte[16];
		byte[] header = null;
		FrameBuilder builder = new FrameBuilder();
		
		String versionName = null;
		try {
			// If the package is not installed, getPackageInfo throws NameNotFoundException and
			// versionName stays null, so the zero-payload branch below replies instead.
			AppHolder.isPackageInstalled(context, "com.skplanet.tmaplink");
			versionName = context.getPackageManager().getPackageInfo("com.skplanet.tmaplink", 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		if (null != versionName) {
			// The value field carries the version's character count, not its UTF-8 byte count. The
			// payload length is fixed at 8.
			header = builder.buildFrame((byte) 23, versionName.length(), 8);
			System.arraycopy(header, 0, sendMsg, 0, 8);
			
			byte[] content = null;
			int contentLength = 8;
			try {
				content = versionName.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				content = versionName.getBytes();
				e.printStackTrace();
			}
			// Copies at most 8 bytes into slots 8-15 and zero-fills the rest. For "1.2.3", slots
			// 8-12 get the characters and slots 13-15 get 0. A longer version is cut at 8 bytes.
			for (int i=0, j=contentLength; i<contentLength; i++, j++) {
				if (i > content.length-1) 
				{
					sendMsg[j] = 0;
				}
				else
				{
					sendMsg[j] = content[i];
				}
			}
			// buildFrame leaves slot 7 at 0, so the checksum is computed with that slot zeroed and
			// then stored into it.
			sendMsg[7] = DeviceUtil.checksum(sendMsg);
			
		}
		else
		{
			// Tells the peer there is no version: value 0 and eight zero payload bytes, still 16
			// bytes in all.
			header = builder.buildFrame((byte) 23, 0, 8);
			System.arraycopy(header, 0, sendMsg, 0, 8);
			
			for (int i=0, j=8; i<8; i++, j++) 
			{
				sendMsg[j] = (byte)0;
			}
			sendMsg[7] = DeviceUtil.checksum(sendMsg);
		}
		
		sendPacket(sendMsg);
		
	}

	/**
	 * 앱 버전 정보 보내기
	 */
	private void sendAppVersion() {
		FrameBuilder builder = new FrameBuilder();
		
		Context context = this.context;
		byte[] sendMsg = new byte[16];
		byte[] header = null;
		String versionName = null;
		
		try {
			// Looks up this app's own package. The reply uses the same 16-byte layout as the
			// link-version reply, with code 21.
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		if (null != versionName) {
			header = builder.buildFrame((byte) 21, versionName.length(), 8);
			System.arraycopy(header, 0, sendMsg, 0, 8);
			
			byte[] content = null;
			int contentLength = 8;
			try {
				content = versionName.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				content = versionName.getBytes();
				e.printStackTrace();
			}
			for (int i=0, j=contentLength; i<contentLength; i++, j++) {
				if (i > content.length-1) 
				{
					sendMsg[j] = 0;
				}
				else
				{
					sendMsg[j] = content[i];
				}
			}
			sendMsg[7] = DeviceUtil.checksum(sendMsg);
			
		}
		else
		{
			header = builder.buildFrame((byte) 21, 0, 8);
			System.arraycopy( header, 0, sendMsg, 0, 8 );
			
			for (int i=0, j=8; i<8; i++, j++) 
			{
				sendMsg[j] = (byte)0;
			}
			sendMsg[7] = DeviceUtil.checksum(sendMsg);
		}
		sendPacket(sendMsg);
		
	}

	/**
	 * OS버전 보내기
	 */
	private void sendOSVersion() {
		FrameBuilder builder = new FrameBuilder();
		
		String osVersion = Build.VERSION.RELEASE;
		int osLength = osVersion.length();
		
		byte[] sendMsg = new byte[16];
		byte[] osByte = null;
		// Uses code 19 with an 8-byte payload. A release string such as "13" fills slots 8-9, and
		// six zero bytes follow.
		byte[] header = builder.buildFrame((byte) 19, osLength, 8);
		System.arraycopy(header, 0, sendMsg, 0, 8);
		
		try {
			osByte = osVersion.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			osByte = osVersion.getBytes();
			e.printStackTrace();
		}
		
		for (int i=0, j=8; i<8; i++, j++) {
			if (i > osByte.length - 1) {
				sendMsg[j] = 0;
			} else {
				sendMsg[j] = osByte[i];
			}
		}
		sendMsg[7] = DeviceUtil.checksum(sendMsg);
		sendPacket(sendMsg);
	}

	/**
	 * 모델명 보내기
	 */
	private void sendModelName() {
		FrameBuilder builder = new FrameBuilder();
		String model = Build.MODEL;
		int modelLength = model.length();
		
		// 24 bytes: the 8-byte header plus a 16-byte model field, zero-padded or cut at 16 bytes.
		byte[] sendMsg = new byte[24];
		byte[] modelByte = null;
		byte[] header = builder.buildFrame((byte) 17, modelLength, 16);
		System.arraycopy(header, 0, sendMsg, 0, 8);
		
		try {
			modelByte = model.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			modelByte = model.getBytes();
			e.printStackTrace();
		}
		
		for (int i=0, j=8; i<16; i++, j++) {
			if (i > modelByte.length - 1) {
				sendMsg[j] = 0;
			} else {
				sendMsg[j] = modelByte[i];
			}
		}
		sendMsg[7] = DeviceUtil.checksum(sendMsg);
		sendPacket(sendMsg);
	}

	/**
	 * 어플리케이션 종료
	 */
	private void exitApplication() {
		Context context = this.context;
		byte[] sendMsg = new byte[8];
		byte[] header = null;
		FrameBuilder builder = new FrameBuilder();
		
		// The acknowledgement with value 1 is sent before any teardown step below.
		header = builder.buildFrame((byte) 25, 1, 0);
		System.arraycopy(header, 0, sendMsg, 0, 8);
		sendMsg[7] = DeviceUtil.checksum(sendMsg);
		
		// Send Packet
		if (sendMsg.length > 0) {
			sendPacket(sendMsg);
			if (context != null) {
				AppServices.appState = 0;
				PageActivity.resumed = false;
				
				// The cast needs context to be the Application object itself; any other Context
				// would throw ClassCastException.
				HotspotManager manager = new HotspotManager((Application)context);
				try {
					((Application)context).unregisterReceiver(manager.receiver);
					manager.setRegistered(false);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
				DeviceUtil.releaseWakeLock();
				
				ActivityManager actMgr = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);            
				   // Asks for up to 100 running services and stops only those whose pid is this
				   // process.
				   List<ActivityManager.RunningServiceInfo> rsiList = actMgr.getRunningServices(100);
				   for(ActivityManager.RunningServiceInfo rsi : rsiList)
				   {
				       if( rsi.pid == android.os.Process.myPid() ) {
				           Intent serviceInfo = new Intent();
				           serviceInfo.setComponent(rsi.service);
				           context.stopService(serviceInfo);
				       } // if
				   }  // for

				   Intent home = new Intent();
					// Starts MainPage in a new or top task with the FinishSelf extra set to true.
					home.setClassName(context.getPackageName(), context.getPackageName()+".MainPage");
					home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					home.putExtra("FinishSelf", true);
					context.startActivity(home);
				// BackgroundKiller runs 3000 ms later on the Looper of the current thread.
				new android.os.Handler().postDelayed(new BackgroundKiller(actMgr, context), 3000);
				
				 AppHolder.onExit(context);
			}
		}
	}
	
	/**
	 * 좌표 보내기 ( 즐겨 찾기 선택시 )
	 */
	private void sendCoord() {
		Context context = this.context;
		PacketSender sender = new PacketSender();
		SharedPreferences spf = context.getSharedPreferences("send2car", Context.MODE_PRIVATE);
		
		String itemName = spf.getString("send2CarItemName","");
		// The send2car preferences must already hold numeric strings for the flag and both
		// coordinates; the parse calls throw NumberFormatException on the empty default.
		byte itemRpflag = Byte.parseByte(spf.getString("send2CarItemRpFlag",""));
		double itemX = Double.parseDouble(spf.getString("send2CarItemPosX",""));
		double itemY = Double.parseDouble(spf.getString("send2CarItemPosY",""));	
		
		PlaceInfo  deviceInfo = new PlaceInfo( itemName,	"",	itemX, itemY,"", itemRpflag);
		
		// Packet layout and sending for the chosen place are left to PacketSender.
		sender.sendItem( context,  deviceInfo);
	}
	
	/**
	 * 즐겨 찾기 요청
	 */
	private void sendAllBookmarks() {
		BookmarkDao dao = new BookmarkDao(this.context);
		PacketSender sender = new PacketSender();
		// Loads every stored bookmark and passes the whole list to PacketSender in one call.
		sender.sendList(this.context, dao.getAllBookmarks());
	}

	/**
	 * 요청 코드와 같은 코드로 응답 패킷(값 1)을 보낸다.
	 * @param command : 응답 패킷의 0번째 항목
	 */
	private void sendAcknowledge(byte command) {
		Context context = this.context;
		byte[] sendMsg = new byte[8];
		byte[] header = null;
		FrameBuilder builder = new FrameBuilder();

		header = builder.buildFrame(command, 1, 0);
		System.arraycopy(header, 0, sendMsg, 0, 8);
		sendMsg[7] = DeviceUtil.checksum(sendMsg);

		// Creates the shared SocketService on first use, so later PacketSender work finds one in
		// place.
		if (PacketSender.sharedService == null) {
			PacketSender.sharedService = new SocketService(context);
		}
		sendPacket(sendMsg);
	}

	private void requestMap_Data(){
		FrameBuilder builder = new FrameBuilder();
		Context context = this.context;
		byte[] sendMsg = new byte[8];
		byte[] header = null;
		
		header = builder.buildFrame((byte) 38, 1, 0);
		System.arraycopy(header, 0, sendMsg, 0, 8);
		sendMsg[7] = DeviceUtil.checksum(sendMsg);
		// Bytes are logged as signed decimals with no separators between them.
		Log.i("Request_Map_Data", "Request_Map_Data - "+sendMsg[0]+""+sendMsg[1]+""+sendMsg[2]
				+""+sendMsg[3]+""+sendMsg[4]+""+sendMsg[5]+""+sendMsg[6]+""+sendMsg[7]);

		
		if (PacketSender.sharedService == null) {
			PacketSender.sharedService = new SocketService(context);

		}
		sendPacket(sendMsg);
		Log.i("upload", "requestMap_Data - true");
		 
		
	}
	/**
	 * 현재 시간 정보 보내기
	 */
	private void sendCurrentTime() {
		byte[] sendMsg = new byte[16];
		byte[] header = new byte[8];
		
		// 현재 날짜와 시간을 가져온다.
		Calendar cal = Calendar.getInstance();
		cal.getTime();
		int nowYear = cal.get(Calendar.YEAR);
		int nowMonth = cal.get(Calendar.MONTH) + 1;
		int nowDay = cal.get(Calendar.DAY_OF_MONTH);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int miniute = cal.get(Calendar.MINUTE);
		int second = cal.get(Calendar.SECOND);
		int weekNum =cal.get(Calendar.WEEK_OF_MONTH);
		cal.get(Calendar.AM_PM);
		int milli = cal.get(Calendar.MILLISECOND);

		AppLog.debug("sj2","현재 날짜와 시간은 " + nowYear + "년 " + (nowMonth) + "월 " + nowDay
				+ "일 " + hour + "시 " + miniute + "분 " + second
				+ "초 입니다. " );
		
		Byte[] times = new Byte[8];
		String year = String.valueOf(nowYear);
		// Drops the first digit of the year, so 2024 becomes "024" and is sent as 24.
		String year2 = year.substring(1, year.length());
		times[0] = (byte)Integer.parseInt(year2);
		times[1] = (byte)(nowMonth);
		// This is the week within the month, not the day of the week.
		times[2] = (byte)weekNum;
		times[3] = (byte)(nowDay);
		times[4] = (byte)hour;
		times[5] = (byte)miniute;
		times[6] = (byte)second;
		String strMilli = String.valueOf(milli);
		// Keeps only the first two digits of the millisecond text: 457 is sent as 45, but 7 is
		// sent as 7.
		if (strMilli.length() > 2) {
			strMilli = strMilli.substring(0, 2);
		}
		times[7] = (byte)Integer.parseInt(strMilli);
		
		// 헤더부분을 만든다.
		FrameBuilder builer = new FrameBuilder();
		// Value 1 with an 8-byte payload that holds the eight time fields.
		header = builer.buildFrame((byte) 8, 1, 8);
		System.arraycopy(header, 0, sendMsg, 0, 8);
		
		int j = 8;
		for (int i=0; i<8; i++)
		{
			// Each boxed Byte is unboxed into the primitive packet array.
			sendMsg[j] = times[i];
			j++;
		}

		sendMsg[7] = DeviceUtil.checksum(sendMsg);		
		sendPacket(sendMsg);
	}
	
	/**
	 * 네트워크 상태 체크
	 */
	private void checkNetworkStatus() {
		Context context = this.context;
		
		byte[] sendMsg = new byte[8];
		byte[] header = null;
		FrameBuilder builder = new FrameBuilder();

		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only the mobile network is checked; Wi-Fi is not considered. If there is no mobile
		// network info, the reply reports "not ready".
		NetworkInfo mobileState = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		
		boolean isNetworkReady = false;
		
		if (null != mobileState) {
			if (mobileState.isConnected()) {
				if (mobileState.isAvailable())
				{
					isNetworkReady = true;
				}
				else
				{
					isNetworkReady = false;
				}
			} else {
				isNetworkReady = false;
			}
		}
		
		// The value field is 1 when mobile data is both connected and available, and 0 otherwise.
		if (isNetworkReady)
		{
			header = builder.buildFrame((byte) 2, 1, 0);
		}
		else
		{
			header = builder.buildFrame((byte) 2, 0, 0);
		}
		
		System.arraycopy(header, 0, sendMsg, 0, 8);
		sendMsg[7] = DeviceUtil.checksum(sendMsg);
		sendPacket(sendMsg);
	}

	/**
	 * ACC 상태(status 값) 보내기
	 */
	private void sendACCStatus() {
		byte[] sendMsg = new byte[8];
		byte[] header = null;
		FrameBuilder builder = new FrameBuilder();
		
		// The byte is widened to int for the value field.
		header = builder.buildFrame((byte) 6, this.status, 0);
		System.arraycopy(header, 0, sendMsg, 0, 8);
		
		sendMsg[7] = DeviceUtil.checksum(sendMsg);
		sendPacket(sendMsg);
	}
	
	/**
	 * 공통적으로 패킷을 전송할때 사용하게 될 메소드
	 * @param msg : 전송할 메시지
	 */
	private void sendPacket( byte[] msg )
	{
		// Every framed reply goes out through the static SocketService.sendPacket.
		SocketService.sendPacket( msg );
	}

	
}
