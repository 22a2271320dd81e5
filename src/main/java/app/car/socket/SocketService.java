/*
 * Runs the phone side of a UDP link with the car. startReceiver listens on listenPort in a
 * background thread, and dispatch turns each datagram into handler messages, preference updates,
 * map download lists or route settings according to its first byte. The first peer heard from is
 * stored in AppHolder.hostAddress, and sendPacket then uses it as the target, sending each packet
 * to carPort from a fresh socket on its own thread. Static fields hold the shared link state: the
 * receive socket, the stop flag, the started flag for once-per-connection startup, and the retry
 * count for command 5. dispatch is only called from the receive loop, on that thread, after
 * startReceiver has set the context that dispatch and the handler read.
 */
package app.car.socket;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;
import android.util.Log;

import app.model.WifiCredentials;
import app.slink.transfer.AppHolder;
import app.slink.transfer.RouteSettings;
import app.core.AppServices;
import app.media2.DeviceUtil;
import app.gartarel.map.MapDownloadManager;
import app.gartarel.map.DownloadItem;

import com.eltara.slink.MainPage;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.ByteArrayBuffer;

public class SocketService {
    /**
     * Bound to listenPort by the receiver thread. It is cleared when that thread ends or when
     * command 1 shuts the link on Android 10 and up.
     */
    public static DatagramSocket receiveSocket = null;
    
    /**
     * Counts command-5 replies that found the service unavailable; case 5 shows how it wraps.
     */
    public static int retryCount = 0;  
    /**
     * Checked once per loop pass, so the receiver stops within one 2.5-second receive timeout
     * after the flag is set. When dispatch sets it on the receiving thread, the receiver stops
     * right after that packet.
     */
    public static boolean stopRequested = false;
	/**
	 * True once the startup steps of command 1 have run. A receive timeout sets it back to false,
	 * so the next command 1 repeats them.
	 */
	public static boolean started = false;
	public static SocketService instance;
    // The phone's and the car's UDP ports (settings slink.phonePort and slink.carPort; 7125 with a car).
    public static int listenPort = Integer.getInteger("slink.phonePort", 7125);
    public static int carPort = Integer.getInteger("slink.carPort", 7125);
    public Context context;
    /**
     * Context and status are fields on the handler rather than message arguments, except where
     * obtainMessage passes status as arg1. That is why each command sets them just before sending.
     */
    public final RequestHandler handler = new RequestHandler();
    
    public SocketService() {}
    public SocketService(Context context) {
        this.context = context;
    }
    
    /**
     * Handles one received datagram, choosing the action from byte 0. The whole array is copied,
     * not only the received length. Because the receive loop allocates a fresh buffer per packet,
     * reads past the received bytes see zeros rather than failing.
     */
    public void dispatch(byte[] rData, int rDataLength) {
        if (rData == null)
            return;

        byte[] data = new byte[rData.length];
        for(int index = 0; index < rData.length; index++) {
        	data[index] = rData[index];
        }
        
        DeviceUtil.bytesToInt(new byte[]{data[5], data[6]});
        
        switch (data[0]) {
            case 1:
                // Startup runs once per connection. Until a receive timeout clears started, a
                // repeated command 1 skips straight to the common steps below.
                if(!started) {
                	handler.context = context;
                	handler.status = 1;
                	
                	// Each pending flag in the send2car preferences raises one message, 32 or 34.
                	// The flag is then cleared with a synchronous commit, so only one connection
                	// acts on it.
                	SharedPreferences settings = context.getSharedPreferences("send2car", 0);
                	boolean isExistSend2Car = settings.getBoolean("isExistSend2Car", false);
                	if(isExistSend2Car) {
                		handler.sendEmptyMessage(32);
                		SharedPreferences appSettings = context.getSharedPreferences("send2car", 0);
                		SharedPreferences.Editor edit = appSettings.edit();
                		edit.putBoolean("isExistSend2Car", false);
                		edit.commit();
                	}
                	boolean isExistBookmark = settings.getBoolean("isExistBookmark", false);
                	if(isExistBookmark) {
                		handler.sendEmptyMessage(34);
                		SharedPreferences appSettings = context.getSharedPreferences("send2car", 0);
                		SharedPreferences.Editor edit = appSettings.edit();
                		edit.putBoolean("isExistBookmark", false);
                		edit.commit();
                	}		
                	// On Android 10 and up with AppServices.appState 0, the link is shut instead
                	// of started. Setting stopRequested makes the receive loop, which is the
                	// thread running this code, end after this return, and started stays false.
                	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                		if(AppServices.appState == 0) {
                			// Stop the receive loop and close its socket
                            stopRequested = true;
                            
                            try {
                                receiveSocket.close();
                            } catch (Exception e) {
                            } finally {
                                receiveSocket = null;
                            }
                            return;
                		}
                	}
                	     		                	
                    // The 200 ms pauses space out messages 40 and 36. They run on the receiving
                    // thread, so no datagram is read for about 0.6 s.
                    try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
                    
                    handler.sendEmptyMessage(40); 
                    
                    try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
                    
                	handler.sendEmptyMessage(36);

                    try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
                    
                    started = true;
                    
                    // The wake lock is taken only on Android 10 and up, and is released there on a
                    // receive timeout.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        DeviceUtil.acquireWakeLock(context);
                    }
                }
                
                // These steps run for every command 1, started or not: message 1 with status 0,
                // then a broadcast carrying SmartConnect_Wifi_State 1.
                handler.context = context;
                handler.status = 0;
                handler.sendEmptyMessage(1);
                
                Intent intent = new Intent("com.skplanet.tmaplink", null);
                intent.putExtra("SmartConnect_Wifi_State", 1);
                context.sendBroadcast(intent);
                
            	// Both branches of the package check take the same steps. Message 5 with status 1,
            	// then message 3, are sent and dispatch returns only when mapCheckDone is false,
            	// MainPage.isTmapRunning is true and the battery level is at least 50. If the
            	// first two conditions hold but the level is below 50, message -1 is sent once and
            	// mapCheckDone is set, so later packets do neither. Otherwise nothing further
            	// happens.
            	if(AppHolder.isPackageInstalled(context, "com.skplanet.tmaplink"))
            	{
            		if(AppHolder.mapCheckDone || !MainPage.isTmapRunning(context) || AppHolder.getBatteryLevel(context) < 50) {
            			if( !AppHolder.mapCheckDone && MainPage.isTmapRunning(context) && AppHolder.getBatteryLevel(context) < 50 ) {
            				handler.context = context;
            				handler.status = 0;
            				handler.sendEmptyMessage(-1);
            				AppHolder.mapCheckDone = true;
            			}
            		} else {
            			handler.context = context;
            			handler.status = 1;
            			handler.sendMessage(handler.obtainMessage(5, handler.status, 0));
            			handler.context = context;
            			handler.status = 0;
            			handler.sendEmptyMessage(3);
            			return;
            		}
            	} else {
            		if(AppHolder.mapCheckDone || !MainPage.isTmapRunning(context) || AppHolder.getBatteryLevel(context) < 50) {
            			if( !AppHolder.mapCheckDone && MainPage.isTmapRunning(context) && AppHolder.getBatteryLevel(context) < 50 ) {
            				handler.context = context;
            				handler.status = 0;
            				handler.sendEmptyMessage(-1);
            				AppHolder.mapCheckDone = true;
            			}
            		} else {
            			handler.context = context;
            			handler.status = 1;
            			handler.sendMessage(handler.obtainMessage(5, handler.status, 0));
            			handler.context = context;
            			handler.status = 0;
            			handler.sendEmptyMessage(3);
            			return;
            		}
            	}
            	break;
                
	        case 5: {
                // Bytes 1 to 4, where PacketSender puts the round value, carry the result code. 0
                // checks availability, 1 passes to AppHolder.handleFollower, and any other value
                // is ignored.
                byte[] valueBytes = new byte[]{data[1], data[2], data[3], data[4]};
                int success = DeviceUtil.bytesToInt(valueBytes);
                if(success == 0)
                {
                	if(AppHolder.isPackageInstalled(context, "com.skplanet.tmaplink"))
                    {
	            		// While AppHolder.isAvailable is false, retryCount values 0 to 3 send
	            		// message 5 with status 0, so the first four failures report 0. At 4,
	            		// status 1 is sent and the count ends at 1 after the reset and increment,
	            		// so from then on every fourth failure reports 1. When the service is
	            		// available, status 1 is sent and the count is reset to 0.
	            		if(!AppHolder.isAvailable(context, false)) {
                				if(retryCount > 3) {
                					handler.context = context;
                    				handler.status = 1;
                    				retryCount = 0;
                    				handler.sendMessage(handler.obtainMessage(5, handler.status, 0));
                    				retryCount++;
                    				return;                			
                				}
                    			handler.context = context;
                    			handler.status = 0;
                    			handler.sendMessage(handler.obtainMessage(5, handler.status, 0));
                    			retryCount++;
                    			return;                			
                			}
                	} else {
                			// The same retry steps as above, whatever the package check found.
                			if(!AppHolder.isAvailable(context, false)) {
                				if(retryCount > 3) {
                					handler.context = context;
                    				handler.status = 1;
                    				retryCount = 0;
                    				handler.sendMessage(handler.obtainMessage(5, handler.status, 0));
                    				retryCount++;
                    				return;                			
                				}
                    			handler.context = context;
                    			handler.status = 0;
                    			handler.sendMessage(handler.obtainMessage(5, handler.status, 0));
                    			retryCount++;
                    			return;                			
                			}                			
                	}

                    handler.context = context;
	            	handler.status = 1;
                	handler.sendMessage(handler.obtainMessage(5, handler.status, 0));
                    retryCount = 0;
                }
                else if(success == 1)
                {
                	AppHolder.handleFollower(context);
                }
            }
                break;

            case 7:
                handler.context = context;
                handler.status = 0;
                handler.sendEmptyMessage(7);
                break;

            // Commands 16, 18, 20 and 22 are forwarded without setting handler context or status.
            // The handler keeps the values from the last command that set them.
            case 16:
                handler.sendEmptyMessage(16);
                break; 
                
            case 18:
                handler.sendEmptyMessage(18);
                break;  
                
            case 20:
                handler.sendEmptyMessage(20);
                break;
                
            case 22:
                handler.sendEmptyMessage(22);
                break;

            case 24:
            	handler.context = context;
            	handler.status = 0;
            	handler.sendEmptyMessage(24);
            	break;
                
            case 37: {     	
            	 Log.i("SocketService", "MsCommand.RESPONSE_MAP_VER");
                 // The copy only provides byteAt access, and its capacity is a starting size that
                 // grows as needed. Offsets start at 8, past the header: four count bytes at 8 to
                 // 11, then the entries.
                 ByteArrayBuffer byteIndexBuffer = new ByteArrayBuffer(100000);
                 
                 byteIndexBuffer.append(data, 0, data.length);
                 
                 int m_Index = 8;
                 int m_Length = DeviceUtil.bytesToInt(new byte[]{
                                                    (byte) byteIndexBuffer.byteAt(m_Index++), (byte) byteIndexBuffer.byteAt(m_Index++),
                                                    (byte) byteIndexBuffer.byteAt(m_Index++), (byte) byteIndexBuffer.byteAt(m_Index++)});
                 ArrayList<DownloadItem> downloadList = new ArrayList<>();
                 // A count of 0 leaves the version list as it was and does not call launch.
                 if(m_Length == 0) {
                	 break;
                 }
                 
                 // Each entry: title and url, each prefixed by a one-byte length
                for(int i=0; i<m_Length; i ++){
                    String title = null;
  
                    // Lengths are masked to 0 to 255, and the strings use the platform default
                    // charset. With count 1, a 3-byte title and a 5-byte url, the title length is
                    // at 12, the title at 13 to 15, the url length at 16 and the url at 17 to 21.
                    int m_title = byteIndexBuffer.byteAt(m_Index++) & 0xFF;
                    title = new String(data, m_Index, m_title);
                    m_Index += m_title;

                    int m_url = byteIndexBuffer.byteAt(m_Index++) & 0xFF;
                    String url = new String(data, m_Index, m_url);
                    m_Index += m_url;

                    DownloadItem downloadItem = new DownloadItem();
                    downloadItem.title = title;
                    downloadItem.url = url;
                    
                    downloadList.add(downloadItem);
                }
                // The list is passed in through a static setter before a new MapDownloadManager is
                // launched with this context.
                MapDownloadManager.setVersionList(downloadList);        
                
				MapDownloadManager mapDownload = new MapDownloadManager();
				mapDownload.launch(context);
            }
            break;

            case 39: {
                Log.i("SocketService", "MsCommand.RESPONSE_MAP_DATA");
                ByteArrayBuffer byteIndexBuffer = new ByteArrayBuffer(100000);

                byteIndexBuffer.append(data, 0, data.length);
                // ByteBuffer reads bytes 8 to 15 as a big-endian long, and the entry count follows
                // at 16 to 19.
                int m_Index = 8;
                byte[] dataArray = new byte[]{(byte) byteIndexBuffer.byteAt(m_Index++), (byte) byteIndexBuffer.byteAt(m_Index++),
                        (byte) byteIndexBuffer.byteAt(m_Index++), (byte) byteIndexBuffer.byteAt(m_Index++), (byte) byteIndexBuffer.byteAt(m_Index++),
                        (byte) byteIndexBuffer.byteAt(m_Index++), (byte) byteIndexBuffer.byteAt(m_Index++), (byte) byteIndexBuffer.byteAt(m_Index++)
                };
                ByteBuffer sizeBuffer = ByteBuffer.allocate(64);
                sizeBuffer.put(dataArray);
                sizeBuffer.flip();

                long dataListSize = sizeBuffer.getLong();
                ArrayList<WifiCredentials> dataList = MapDownloadManager.infoList;
                int m_Length = DeviceUtil.bytesToInt(new byte[]{
                        (byte) byteIndexBuffer.byteAt(m_Index++), (byte) byteIndexBuffer.byteAt(m_Index++),
                        (byte) byteIndexBuffer.byteAt(m_Index++), (byte) byteIndexBuffer.byteAt(m_Index++)});
                ArrayList<DownloadItem> downloadList = new ArrayList<>();

                // Each entry: title, url, status byte, file name and file size
                for (int i = 0; i < m_Length; i++) {
                    String name = null;

                    int m_title = byteIndexBuffer.byteAt(m_Index++) & 0xFF;
                    name = new String(data, m_Index, m_title);
                    m_Index += m_title;

                    int m_url = byteIndexBuffer.byteAt(m_Index++) & 0xFF;
                    String url = new String(data, m_Index, m_url);
                    m_Index += m_url;

                    DownloadItem downloadItem = new DownloadItem();
                    downloadItem.title = name;
                    downloadItem.url = url;
                    // The status byte is kept signed and is only logged.
                    int m_status = byteIndexBuffer.byteAt(m_Index++);
                    int m_filename = byteIndexBuffer.byteAt(m_Index++) & 0xFF;
                    name = new String(data, m_Index, m_filename);
                    m_Index += m_filename;
                    // The file name gets .zip appended, so a name field of map01 becomes
                    // map01.zip.
                    downloadItem.fileName = name + ".zip";

                    int m_sizeLength = byteIndexBuffer.byteAt(m_Index++) & 0xFF;
                    String fileSizeString = new String(data, m_Index, m_sizeLength);
                    m_Index += m_sizeLength;

                    // The size travels as decimal text. Text that is not an int throws
                    // NumberFormatException, which the receive loop logs, and setDataList is then
                    // not called for this packet.
                    downloadItem.fileSize = Integer.parseInt(fileSizeString);

                    downloadList.add(downloadItem);
                    Log.d("SocketService", "status : " + m_status + ",fileName : " + name + ",fileSize : " + fileSizeString);
                }
                MapDownloadManager.setDataList(downloadList);

                MapDownloadManager mapDownload = new MapDownloadManager();
                // The download task runs with AppHolder.appContext rather than this service's
                // context.
                mapDownload.new DownloadTask(AppHolder.appContext).execute();
            }
            break;
                
            case 41:
				// Byte 8 picks target region 1 to 3 and byte 9 picks entry type 1 or 2; any other
				// value leaves that setting unchanged.
				if(data[8]==1){
					RouteSettings.setTargetRegion(1, context);
				}else if(data[8]==2){
					RouteSettings.setTargetRegion(2, context);
				}else if(data[8]==3){
					RouteSettings.setTargetRegion(3, context);
				}

				if(data[9]==1){
					RouteSettings.setEntryType(1, context);
				}else if(data[9]==2){
					RouteSettings.setEntryType(2, context);
				}          
				
				// getRunningTasks(1) gives the top task. Only when MainPage is in front does its
				// refreshHandler get message 0, 200 ms later.
				ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
				List<ActivityManager.RunningTaskInfo> taskList = activityManager.getRunningTasks(1);
				ActivityManager.RunningTaskInfo runningTaskInfo = taskList.get(0);
				ComponentName componentName = runningTaskInfo.topActivity;
				String activity = componentName.getClassName();
				if (MainPage.class.getName().equals(activity)) {
					MainPage.instance.refreshHandler.sendEmptyMessageDelayed(0, 200);
				}  
                break;
            default:
                // nothing
        }
    }
    
    /**
     * Sends one packet asynchronously and reports nothing back. A missing host address or a socket
     * error ends the thread with the packet dropped.
     */
    public static void sendPacket(final byte[] sendBuf) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Each send has a socket of its own: with one shared socket, a send that finished
				// closed the socket of another still under way, and that reply was lost.
				DatagramSocket sendSocket = null;

				try {

                    try {
                        // The 50 ms pause happens on the new thread, so the caller is not delayed.
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // The host address the receiver learnt is reused. If none is known yet,
                    // AppHolder.findHostAddress is asked, and its answer is stored for later
                    // sends.
                    String ipStr = AppHolder.hostAddress;
                    if(ipStr == null) {
                        ipStr = AppHolder.findHostAddress();
                        AppHolder.hostAddress = ipStr;
                    }

                    if(ipStr == null) { 
                        return;
                    }	

					InetAddress inetAddress = InetAddress.getByName(InetAddress.getByName(ipStr).getHostAddress());
					sendSocket = new DatagramSocket();

			        // The new socket is bound to any free local port; carPort is only the
			        // destination port.
			        DatagramPacket sendPacket = new DatagramPacket(sendBuf, sendBuf.length, inetAddress, carPort);
			        int sendLength = sendBuf.length;
			        String sendStr = new String(sendPacket.getData(), 0, sendPacket.getLength());
			        // Reads the 8 header bytes; a shorter packet aborts the send
			        byte header0 = sendBuf[0];
			        byte header1 = sendBuf[1];
			        byte header2 = sendBuf[2];
			        byte header3 = sendBuf[3];
			        byte header4 = sendBuf[4];
			        byte header5 = sendBuf[5];
			        byte header6 = sendBuf[6];
			        byte header7 = sendBuf[7];
			        if (sendSocket.isClosed()) {
			            try {
			                Thread.sleep(100);
			            } catch (InterruptedException e) {
			                e.printStackTrace();
			            }
			            sendSocket = null;
			            sendSocket = new DatagramSocket();
			            try {
			                Thread.sleep(2000);
			            } catch (InterruptedException e) {
			                e.printStackTrace();
			            }
			        }
			        sendSocket.send(sendPacket);
				} catch (Exception e) {
                    e.getMessage();
				} finally{
					// The socket is closed whether or not send succeeded, so each thread releases
					// its local port.
					if(sendSocket != null)
						sendSocket.close();
				}
				
			}
		}).start();

	}

    /**
     * Starts the listening thread and makes this object the one held in instance. context is set
     * on both this service and its handler before the thread starts, because dispatch and the
     * handler read it.
     */
    public void startReceiver(Context context) {
        this.context = context;
        handler.context = context;
        instance = this;
        stopRequested = false;
        
        new Thread(new Runnable() {                 
            public void run() {     
            	DatagramSocket socket = null;
            	try {
                    // If a receiver already holds receiveSocket, this thread does nothing and
                    // ends, so a second call starts no second loop. That call does still reset
                    // stopRequested.
                    if (receiveSocket == null) {
                    	Log.i("s-Link test", "UDPReceive receiveSocket = new DatagramSocket(PORT)");
                        receiveSocket = socket = new DatagramSocket(listenPort);

                        try {
                            Looper.prepare();
                        } catch (Exception e) {
                        }
                        while (! stopRequested) {
                            // A new buffer for each packet, so bytes past a short packet are zero
                            // when dispatch copies the whole array.
                            byte[] buffer = new byte[8192];
                            
                            DatagramPacket packet = new DatagramPacket(buffer, 8192);
                            receiveSocket.setReuseAddress(true);
                            // With a 2.5-second timeout, receive throws SocketTimeoutException
                            // when the car is silent that long, which is how a lost connection is
                            // noticed.
                            receiveSocket.setSoTimeout(2500);

                            try {
                            	receiveSocket.receive(packet);

                            	// The car is the peer first heard from; until it goes quiet, a packet from
                            	// another address is not taken as the car's.
                            	String from = packet.getAddress().getHostAddress();
                            	if(AppHolder.hostAddress == null)
                            		AppHolder.hostAddress = from;
                            	else if(!AppHolder.hostAddress.equals(from))
                            		continue;
                                // A RuntimeException from dispatch, such as a non-numeric size in
                                // command 39, is logged with the command byte, and the loop goes
                                // on to the next packet.
                                try {
                                    dispatch(packet.getData(), packet.getLength());
                                } catch (RuntimeException e) {
                                    Log.e("SocketService", "bad packet " + packet.getData()[0], e);
                                }
                                String receiveStr = new String(packet.getData(), 0, packet.getLength());
                            } catch(SocketTimeoutException e) {
                      		 	// Silence resets the link: the next sender becomes the car, and
                      		 	// started is cleared so the next command 1 runs startup again. On
                      		 	// Android 10 and up, the wake lock taken at startup is released.
                      		 	AppHolder.hostAddress = null;
                                started = false;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    DeviceUtil.releaseWakeLock();
                                }
                            }
                        }
                        Log.i("s-Link test", "UDPReceive stop");
                    }
                } catch(Exception e) {
                    // Any other exception, such as failing to bind listenPort or receive failing
                    // on a closed socket, leaves the loop through this catch.
                    e.getMessage();
                } finally {
                    // The loop has ended: its socket is closed and the field cleared, so that a later
                    // start binds the port again.
                    if (socket != null) {
                        socket.close();
                        if (receiveSocket == socket) receiveSocket = null;
                    }
                }
            }
        }).start();
    }
}
