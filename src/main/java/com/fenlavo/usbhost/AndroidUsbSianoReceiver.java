/*
 * Drives a USB tuner device through one background thread, mainLoop, which initialize starts.
 * Public calls such as connect, tune, stop, setPIDListToReceive and setIpFilterList mostly set
 * status flags and queue CommandPackets. mainLoop connects the USB device once connect has asked
 * for it, passes every buffered incoming packet to an onReceive handler, then sends at most one
 * queued packet per pass. Handlers run multistep sequences by queuing the next request when a
 * response arrives: version check and microcode download, tuning with VHF/UHF GPIO switching, PID
 * add and remove, and IP filter setup. Results leave through pushEvent and stream data through
 * pushTSData, going to native methods or to the Java targets given to setNativeMode.
 */
package com.fenlavo.usbhost;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.fenlavo.brengine.ParamList;
import com.fenlavo.brengine.T1Message;
import com.fenlavo.io.ByteReader;
import com.fenlavo.protocol.siano.CommandPacket;
import com.fenlavo.transport.AbstractReceiver;
import com.fenlavo.util.ByteUtil;
import com.fenlavo.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AndroidUsbSianoReceiver implements AbstractReceiver
{
	static final String TAG = "AndroidUsbSianoReceiver";
	/**
	 * Outgoing request queue. Caller threads, the statistics timer and the response handlers add
	 * to it, and mainLoop takes one packet per pass through getCommandPacket.
	 */
	protected LinkedBlockingQueue<CommandPacket> listCommand = new LinkedBlockingQueue<CommandPacket>();
	/**
	 * Counts NoSignal responses during one tune. tune resets it to 0, and the tune fails on the
	 * third.
	 */
	protected int tuneRetryCounter;

	/**
	 * True while a PID remove/add chain is running. A setPIDListToReceive call made during that
	 * time is deferred by 500 ms.
	 */
	protected boolean bIsTryToSetPID;
	protected boolean bIsTryToSetFilter;
	/**
	 * Copy of the caller's requested PIDs. pidSequence indexes the next entry to add.
	 */
	protected int[] pidList;
	protected int pidSequence;
	/**
	 * Index into totalPidList of the next slot to remove.
	 */
	protected int pidRemoveSequence;
	/**
	 * PIDs the device has confirmed, 32 slots, with -1 marking an empty slot. currentPidCount is
	 * the number of slots filled from the front.
	 */
	protected int[] totalPidList = new int[32];
	protected int currentPidCount = 0;
	protected int[] filterList;
	protected int filterAddSequence;

	/**
	 * Parameter ids accepted by getParam.
	 */
	public final static int GET_TUNE_STRING = 0;
	public final static int GET_FIRMWARE_VERSION = 1;
	public final static int GET_HARDWARE_VERSION = 2;
	public final static int GET_SIGNAL_STRENGTH = 3;
	public final static int GET_HAS_BATTERY = 4;
	
	public final static int GET_FIC_DATA = 2500;
	public final static int GET_FIC_DATA_SIZE = 2501;
	public final static int GET_HW_INBANDPOWER = 3000;
	public final static int GET_HW_SNR = 3001;
	public final static int GET_HW_BER = 3002;

	/**
	 * Out-parameter for getParam. Callers get one from newInteger and read value after the call.
	 */
	public class MutableInteger
	{
		public int value;
		public MutableInteger(int value_ )
		{
			value = value_;
		}
		public int intValue()
		{
			return value;
		}
	};

	protected Context applicationContext;
	protected UsbReceiver usbReceiver;

	protected int vendorId;
	protected int productId;
	protected int frequency;
	protected int bandwidth;
	protected String tuneString;
	protected String serialNumber;
	protected String deviceName;
	protected String firmwareVersion;
	protected String hardwareVersion;
	protected int nativeHandle;
	protected byte[] fic;
	protected BufferedUsbInputStream usbIn;
	protected UsbOutputStream usbOut;
	protected ByteBuffer javaBuffer;
	protected OutputStream outputBuffer;

	/**
	 * Latest list passed while a PID change was busy. Each deferred run reads whatever list was
	 * stored last.
	 */
	private int[] delayedPidList;
	/**
	 * A Handler built with no arguments binds to the Looper of the thread that constructs this
	 * object, so the deferred setPIDListToReceive runs on that thread, not on mainLoop.
	 */
	private Handler delayedCommandHandler = new Handler(); 
	private Runnable delayedSetPIDList = new Runnable() {
		
		@Override
		public void run() {
			setPIDListToReceive(delayedPidList);
		}
	};
	
	protected int ensemble;

	public class TStatus
	{
		public boolean bIsTryToConnect;
		public boolean bIsTryToDisconnect;
		public boolean bIsTryToTune;
		public boolean bIsTryToReceive;
		public boolean bIsTryToStop;
		public boolean bIsConnected;
		public boolean bIsTuned;
		public boolean bIsInReceive;
		public byte signalPowerLevel;
		public byte batteryPowerLevel;
	};
	/**
	 * Live state flags, read and written by caller threads and mainLoop. getStatus copies them
	 * out.
	 */
	public TStatus status = new TStatus();

	protected int standard;



	/**
	 * Latest values parsed from statistics and in-band power packets. getParam reads them.
	 */
	public int BER;
	public int SNR;
	public int inbandPower;
	

	/**
	 * Volatile because mainLoop reads it on its own thread while finalize clears it.
	 */
	protected volatile boolean loopRun;

	/**
	 * Microcode download state. microcodeSequence counts chunks sent, and values above 1 mean the
	 * download is done or skipped.
	 */
	protected int microcodePacketSize;
	protected byte[] microcodeData;
	protected int microcodeAddress;
	protected int microcodeSequence;

	/**
	 * Set by mainLoop once the USB link and IO streams exist. status.bIsConnected is set only
	 * later, after the firmware handshake, in onConnectCompleted.
	 */
	protected boolean usbConnected = false;
	
	//  Pre-set PIDs, never added or removed
	protected static int[] presetPIDs = new int[]{0,
		1,
		2,
		0x10,
		0x11,
		0x12,
		0x13,
		0x14,
		0x16,
		0x1E,
		0x1F,
	};
	
	/**
	 * Time in ms at which the last packet was dequeued for sending. getCommandPacket uses it to
	 * throttle statistics requests.
	 */
	private long lastSentTime;

	/**
	 * Static, so shared by all instances. isUseVHFSelector rewrites these three values for the
	 * current device.
	 */
	public static int GPIO_SELECT_VHF_UHF = 8;
	public static int GPIO_SET_VHF = 1;
	public static int GPIO_SET_UHF = 0;
	/**
	 * Set on every detach. Only the constructor clears it, and while it is set connect refuses and
	 * stop only resets flags.
	 */
	protected boolean deviceDetached;
	/**
	 * Current band, taken from the level in the latest GPIO get-level response.
	 */
	protected boolean isVHF = false;
	/**
	 * While true, mainLoop still reads packets but sends none. Interface lock and unlock packets
	 * set and clear it.
	 */
	protected boolean interfaceLock = false;
	
	protected boolean isPresetPID(int pidNum)
	{
		for( int pid : presetPIDs )
		{
			if( pid == pidNum )
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Scans all 32 slots, empty ones included.
	 */
	protected boolean isAlreadyAddedPID(int pidNum)
	{
		for( int i=0; i< totalPidList.length; i++ )
		{
			if( pidNum == totalPidList[i] ) return true;
		}
		return false;
	}
	
	/**
	 * Returns true for the device groups that have a band-select GPIO, and as a side effect sets
	 * the GPIO pin for that group. It needs vendorId and productId, which onConnectCompleted
	 * fills. Example: vendor 6271, product 768 gives pin 4. Vendor 4712, product 772 gives pin 8.
	 */
	protected boolean isUseVHFSelector()
	{
		if (vendorId == 4712 && productId == 772) 
		{
			GPIO_SELECT_VHF_UHF = 8 ;
			GPIO_SET_VHF = 1;
			GPIO_SET_UHF = 0 ;
			Log.i(TAG, "Select VHF/UHF for GLAD\n");
			return true;
		}
		else if ((vendorId == 6271 && productId == 768)
				|| (vendorId == 6271 && productId == 1536) 
				|| (vendorId == 4712 && productId == 779)) 
		{
			GPIO_SELECT_VHF_UHF = 4	;
			GPIO_SET_VHF = 1;
			GPIO_SET_UHF = 0 ;
			Log.i(TAG, "Select VHF/UHF for ATSC-MH");
			return true;
		} 
		
		return false;
	}
	
	/**
	 * Fresh, all-false TStatus that a caller can hand to getStatus.
	 */
	public TStatus getNewStatus()
	{
		return new TStatus();
	};

	public AndroidUsbSianoReceiver()
	{
		Log.i(TAG, "created - AndroidUsbSiano");
		deviceDetached = false;
		isVHF = false;
		interfaceLock = false;
	}

	/**
	 * Registers the accepted USB ids and the attach/detach callback, then starts mainLoop. Returns
	 * false, with no thread started, when parameter is not a Context or usbReceiver.initialize
	 * fails. Must run before connect, because only mainLoop acts on connect requests.
	 */
	public boolean initialize(Object parameter)
	{
		microcodeSequence = 0;
		bIsTryToSetPID = false;
		lastSentTime = 0L;

		// Ids are given in hex here. isUseVHFSelector compares some of the same pairs in decimal,
		// for example 0x1268 = 4712 and 0x304 = 772.
		usbReceiver = new UsbReceiver(0x187f, 0x600); 
		usbReceiver.addProduct(0x187f, 0x201);
		usbReceiver.addProduct(0x1268, 0x303);
		usbReceiver.addProduct(0x1268, 0x304);
		usbReceiver.addProduct(0x1268, 0x306);
		usbReceiver.addProduct(0x1268, 0x307);
		usbReceiver.addProduct(0x1268, 0x308);
		usbReceiver.addProduct(0x1268, 0x30a);
		usbReceiver.addProduct(0x187f, 0x300);
		usbReceiver.addProduct(0x1268, 0x30b);
		
		boolean iret = false;
		if (parameter instanceof Context) 
		{
			applicationContext = (Context) parameter;
			if( usbReceiver.initialize(applicationContext))
			{
    			usbReceiver.setDeviceEvent(new DeviceEvent() {
    				// Makes the detach work (event, end of stream, IO stop) run once per attach.
    				// onDeviceAttach resets it.
    				boolean alreadyDetached = false;
    				@Override
    				public void onDeviceAttach() {
    					
    					alreadyDetached= false;
    					AndroidUsbSianoReceiver.this.pushEvent(T1Message.Receiver.DEVICE_EVENT, 1, 0);
    				}
    				
    				@Override
    				public void onDeviceDetach() {
    					if( alreadyDetached == false )
    					{
							AndroidUsbSianoReceiver.this.pushEvent(T1Message.Receiver.DEVICE_EVENT, 2, 0);
        					AndroidUsbSianoReceiver.this.setEndOfStream(true);
        					AndroidUsbSianoReceiver.this.finalizeIO();
        					alreadyDetached = true;
    					}
    					AndroidUsbSianoReceiver.this.deviceDetached = true;
    				}
    			});
    			
    			// Both flags are set before the thread starts so the loop sees loopRun true and
    			// finalize has something to wait for.
    			loopRun = true;
    			loopTerminated = false;
    			new Thread(mainLoop).start();
    			iret = true;
			}
		} else {
			Log.e(TAG, "parameter of initialize is not a context");
		}

		return iret;

	}

	protected volatile boolean loopTerminated;

	/**
	 * Disconnects if connected, then clears loopRun and polls every 10 ms until mainLoop sets
	 * loopTerminated. It blocks until the loop thread has run finalizeIO and exited.
	 */
	public boolean finalize(int wait_)
	{
		if (status.bIsConnected)
			disconnect();
		loopRun = false;
		do
		{
			try
			{
				Thread.sleep(10);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		while (loopTerminated == false);
		return true;
	}

	@Override
	public boolean connectReceiver() throws Exception
	{
		Log.i(TAG, "connectReceiver");
		// Any exception thrown here is caught by mainLoop, which abandons the connect attempt.
		return usbReceiver.connect();
	}

	@Override
	public void initializeIO()
	{
		// Called by mainLoop right after a USB connect. Incoming data is collected into packet
		// buffers that readCommandPacket takes one at a time.
		usbIn = new BufferedUsbInputStream(usbReceiver);
		usbIn.startBuffering();
		usbOut = new UsbOutputStream(usbReceiver);
	}

	@Override
	public void resetIO()
	{
		// Called on tune and on stop so data buffered for the previous channel is not handed to
		// the handlers.
		usbIn.clearBuffering();
	}
	
	@Override
	public void finalizeIO()
	{
		// The detach callback can run before mainLoop has created usbIn.
		if( usbIn != null )
		{
		usbIn.stopBuffering();
		}
	}
	
	@Override
	public void writeOutput(byte[] buf) throws IOException
	{
		usbOut.write(buf);
	}
	
	/**
	 * Maps each packet to the pooled buffer it was built from, so releaseCommandPacket can return
	 * that buffer. Within this class, only mainLoop calls readCommandPacket and
	 * releaseCommandPacket.
	 */
	protected Map<CommandPacket,BufferedUsbInputStream.MyByteBuffer> mapBuffer = new HashMap<CommandPacket, BufferedUsbInputStream.MyByteBuffer>();
	@Override
	public CommandPacket readCommandPacket() 
	{
		BufferedUsbInputStream.MyByteBuffer bufPack = usbIn.getPacketBuffer();
		CommandPacket cmdPacket = null;
		// Null means no complete packet is buffered yet, and mainLoop stops draining when it sees
		// null.
		if( bufPack == null )
		{

		}
		else
		{
			cmdPacket = new CommandPacket(bufPack.buffer, 0, bufPack.length, false);
			mapBuffer.put(cmdPacket, bufPack);
		}
		return cmdPacket;
	}

	@Override
	public void releaseCommandPacket(CommandPacket packet)
	{
		usbIn.recyclePacketBuffer(mapBuffer.get(packet));
		mapBuffer.remove(packet);
	}

	/**
	 * Parses the connect string, picks the broadcast standard, records the microcode resource id
	 * and raises bIsTryToConnect. The USB connection itself happens later on mainLoop. Returns
	 * true only when that request was accepted.
	 */
	public boolean connect(String connectString)
	{
		boolean iret = false;
		Log.i(TAG, "connect with " + connectString);
		
		if( deviceDetached )
		{
			Log.w(TAG,"Device is detached");
			return false;
		}

		if (status.bIsConnected)
		{
			Log.w(TAG, "connect method called, but already connected");
		}
		else
		{
			if (status.bIsTryToConnect)
			{
				Log.w(TAG, "connect method called, but already trying to connect");
			}
			else
			{

				ParamList params = new ParamList();
				params.assign(connectString);
				String standardString = params.getString("standard");
				// oneseg is checked first, so a string containing both oneseg and atsc-mh selects
				// ONESEG. Anything else falls back to DVBT.
				if (standardString.contains("oneseg"))
				{
					standard = CommandPacket.ONESEG;
					// CommandPacket.standard is static, so it changes the standard for every
					// packet built afterwards, not just for this receiver.
					CommandPacket.standard = CommandPacket.ONESEG;
				}
				else
				{
					if (standardString.contains("atsc-mh"))
					{
						standard = CommandPacket.ATSC_MH;
						CommandPacket.standard = CommandPacket.ATSC_MH;
					}
					else
					{
						standard = CommandPacket.DVBT;
						CommandPacket.standard = CommandPacket.DVBT;
					}
				}

				String microcodeResIdString = params.getString("microcodeResId");
				if( microcodeResIdString != null && microcodeResIdString.isEmpty() == false)
				{
					microcodeResId = Integer.parseInt(microcodeResIdString);
			        
			        // Clearing usbConnected makes mainLoop reconnect the USB device and create
			        // fresh IO on its next pass.
			        usbConnected = false;
					status.bIsTryToConnect = true;
					iret = true;
				}
				else
				{
					Log.e(TAG, "microcodeResId is not specified in connection string.");
				}
			}
		}

		return iret;
	};

	/**
	 * Each pass does three things in order: attempt a pending USB connect, handle every buffered
	 * incoming packet, then send at most one queued packet. IOException and InterruptedException
	 * are printed and the loop carries on.
	 */
	protected Runnable mainLoop = new Runnable()
	{

		@Override
		public void run()
		{
			int tmpCount = 0;
			Log.i(TAG, "mainLoop started threadid=" + Thread.currentThread().getId());
			
			while (loopRun)
			{
				try
				{
					if( status.bIsTryToConnect && ! usbConnected ) 
					{
						try
						{
					        // A false result is retried every 500 ms. An exception stops the
					        // attempt and reports CONNECTION with arguments 1 and 2.
					        boolean iRet = connectReceiver();
					        if( iRet )
					        {
						        initializeIO();
								usbConnected = true;    				            
								Log.i(TAG, "adding get version packet to queue");
								// Starts the handshake: onReceiveGetVersion, then an optional
								// microcode download, then onConnectCompleted.
								addCommandPacket(CommandPacket.createGetVersionPacket());
					        }
					        else
					        {
					        	Thread.sleep(500);
					        }
						}
						catch (Exception e)
						{
							Log.i(TAG, "usbReciever is null, this means no device connected");
							status.bIsTryToConnect = false;
							pushEvent(T1Message.Receiver.CONNECTION, 1, 2);
						}
					}

					if (usbConnected == false )
					{
						Thread.sleep(10);
						continue;
					}
					// try read packet from the queue
					CommandPacket recvPacket = null;
					recvPacket = readCommandPacket();
					
					while (recvPacket != null)
					{
						if (recvPacket.isDabChannel())
						{
							onReceiveDabChannel(recvPacket);
						}
						else if (recvPacket.isInitDeviceResponse())
						{
							onReceiveInitDevice(recvPacket);
						}
						else if (recvPacket.isDataDownloadResponse())
						{
							onReceiveDataDownload(recvPacket);
						}
						else if (recvPacket.isDataValidityResponse())
						{
							onReceiveDataValidity(recvPacket);
						}
						else if (recvPacket.isSWDownloadTriggerResponse())
						{
							onReceiveSWDownloadTrigger(recvPacket);
						}
						else if (recvPacket.isRFTuneResponse())
						{
							onReceiveRFTune(recvPacket);
						}
						else if (recvPacket.isAddPidResponse())
						{
							onReceiveAddPid(recvPacket);
						}
						else if (recvPacket.isRemovePidResponse())
						{
							onReceiveRemovePid(recvPacket);
						}
						else if (recvPacket.isHOPerSliceInd())
						{
							//do nothing
						}
						else if (recvPacket.isHOInbandPower())
						{
							// The payload holds 32-bit little-endian words. The first is skipped
							// and the second becomes inbandPower.
							ByteArrayInputStream is = new ByteArrayInputStream(recvPacket.payload, recvPacket.payloadOffset, recvPacket.payloadLength);
							ByteReader reader = new ByteReader(is);
							
							reader.readInt32LE();
	
							inbandPower = (int)reader.readInt32LE();
						}
						else if (recvPacket.isGetStatisticResponse())
						{
							onReceiveGetStatistic(recvPacket);
						}
						else if (recvPacket.isSignalDetected())
						{
							onReceiveSignalDetected(recvPacket);
						}
						else if (recvPacket.isNoSignalResponse())
						{
							onReceiveNoSignal(recvPacket);
						}
						else if (recvPacket.isGetVersionResponse())
						{
							onReceiveGetVersion(recvPacket);
						}
						else if( recvPacket.isGpioConfigResponse())
						{
							onReceiveGpioConfig(recvPacket);
						}
						else if(recvPacket.isGpioGetLevelPacket())
						{
							onReceiveGpioGetLevel(recvPacket);
						}
						else if(recvPacket.isGpioSetLevelPacket())
						{
							onReceiveGpioSetLevel(recvPacket);
						}
						else if(recvPacket.isInterfaceLock())
						{
							interfaceLock = true;
						}
						else if(recvPacket.isInterfaceUnlock())
						{
							interfaceLock = false;
						}
						else if(recvPacket.isStartEnsembleResponse())
						{
							onReceiveStartEnsemble(recvPacket);
						}
						else if( recvPacket.isAddIpFilterResponse() )
						{
							onReceiveAddIpFilter(recvPacket);
						}
						else if( recvPacket.isRemoveIpFilterResponse())
						{
							onReceiveRemoveIpFilter(recvPacket);
						}
						else if( recvPacket.isRemoveAllIpFilterResponse())
						{
							onReceiveRemoveAllIpFilter(recvPacket);
						}
						else if( recvPacket.isGetIpFilterListResponse())
						{
							onReceiveGetIpFilterListResponse(recvPacket);
						}
						else if(recvPacket.isFastInformationChannelResponse())
						{
							onReceiveFastInformationChannel(recvPacket);
						}
						else if (recvPacket.isDataMessage())
						{
							onReceiveDataMessage(recvPacket);
						}
						else if ( recvPacket.isSetAllIpResponse())
						{
							onReceiveSetAllIpResponse(recvPacket);
						}
						else if( recvPacket.isSetOutputModeResponse())
						{
							Log.i(TAG, "OutputMode Response");
						}
						else
						{
							Log.i(TAG, "Received unknown packet type=" + recvPacket.packetType + ", length=" + recvPacket.packetLength);
						}
						// The 10 ms pause follows every other packet type. Download responses,
						// channel data and slice indications are drained without it.
						if( recvPacket.isDataDownloadResponse() == false &&
							recvPacket.isDabChannel() == false &&
							recvPacket.isHOPerSliceInd() == false)	
						{
							Thread.sleep(10);
						}
						// Must happen for every packet so its buffer goes back to usbIn.
						releaseCommandPacket(recvPacket);
						
						recvPacket = readCommandPacket();
					}

					// try send packet from the queue
					CommandPacket sendPacket = null;
					if( interfaceLock == false )
					{
					// getCommandPacket can return null even when the queue was not empty, if it
					// threw away a throttled statistics request.
					sendPacket = getCommandPacket();
					if (sendPacket != null)
					{
						byte[] dataPacket = sendPacket.toByteArray();
						try
						{
							// Write failures for other packet types are ignored, and that packet
							// is not resent.
							writeOutput(dataPacket);
						}
						catch (IOException e1)
						{
							// a failed get-version write means the device is gone
							if( sendPacket.packetType == CommandPacket.MSG_SMS_GET_VERSION_EX_REQ )
							{
							status.bIsConnected = false;
							status.bIsTryToConnect = false;
							pushEvent(T1Message.Receiver.CONNECTION, 1, 4);
							}
						}
					}
					}
					

					// The receive loop always leaves recvPacket null, so this idle sleep happens
					// whenever nothing was sent.
					if (sendPacket == null && recvPacket == null)
					{
						Thread.sleep(10);
						if(++tmpCount==100){
							tmpCount = 0; 
						}						
					}

					

				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
			
			// Runs after loopRun clears. loopTerminated is set last, so finalize returns only
			// after IO has stopped.
			finalizeIO();
			
			Log.i(TAG, "mainLoop exited");
			loopTerminated = true;
		}
	};

	/**
	 * Queues a tune to zero and waits up to 100 × 10 ms for mainLoop to empty the queue. The
	 * statistics timer can keep adding to the queue, and then only the limit ends the wait. The
	 * executor is then replaced, because a shut-down executor accepts no new schedule and
	 * onConnectCompleted will schedule on it again. Does nothing when not connected, and always
	 * returns true.
	 */
	public boolean disconnect()
	{
		boolean iret = true;
		if (status.bIsConnected)
		{
			Log.i(TAG,"Tune zero in disconnect");
			tuneZero();
			int loopCount = 0;
			while (listCommand.isEmpty() == false) {
				try {
					Thread.sleep(10);
					++loopCount;
				} catch (InterruptedException e) {
					e.printStackTrace();
					Log.e(TAG,"Thread interrupted while tune zero processing in Disconnect");
				}
				if (loopCount >= 100) {
					break;
				}
			}
			
			sesStatistic.shutdown();
			sesStatistic = Executors.newScheduledThreadPool(1);
			status.bIsTryToDisconnect = false;
			status.bIsConnected = false;
			
			Log.i(TAG, "usbReceiver disconnect");
			usbReceiver.disconnect();
			iret = true;
		}
		return iret;
	}

	/**
	 * A null tuneStr reuses the last accepted tune string. A missing or non-numeric frequency
	 * returns false, while bandwidth falls back to the standard's default. Requests are queued
	 * only when connected; otherwise the parsed values are stored, tuneString is left unchanged
	 * and true is still returned.
	 */
	public boolean tune(String tuneStr)
	{
		if (tuneStr == null) {
			Log.w(TAG, "tuneStr is null");
			tuneStr = tuneString;
			if (tuneStr == null)
				return false;
		}
		bIsTryToSetPID = false;
		// Drops any deferred PID list, since it belonged to the previous channel.
		this.delayedCommandHandler.removeCallbacksAndMessages(null);
		ParamList params = new ParamList();
		Log.i(TAG, "tune with " + tuneStr);
		params.assign(tuneStr);
		
		String frequencyString = params.getString("frequency");
		try {
			frequency = Integer.parseInt(frequencyString);
		} catch (NumberFormatException ex) {
			Log.i(TAG, "frequency parameter is not a number");
			return false;
		}
		
		String bandwidthString = params.getString("bandwidth");
		if (standard == CommandPacket.ONESEG) {
			bandwidth = 6000000;
		} else if (standard == CommandPacket.DVBT) {
			bandwidth = 8000000;
		} else if (standard == CommandPacket.ATSC_MH) {
			bandwidth = 6000000;
		} else {
			bandwidth = 8000000;
		}
		try {
			bandwidth = Integer.parseInt(bandwidthString);
		} catch (NumberFormatException ex) {
			Log.i(TAG, "bandwidth parameter is not a number, use " + bandwidth);
		}
		
		if (standard == CommandPacket.ATSC_MH)
		{
			String ensembleServiceString = params.getString("ensembleService");
			try {
				ensemble = Integer.parseInt(ensembleServiceString);
				// The ensemble is the upper 16 bits of ensembleService. Example: 0x00050003 =
				// 327683 gives 5. Without either key, ensemble is -1, which later selects the FIC
				// path instead of starting an ensemble.
				ensemble >>= 16;
				Log.i(TAG, "ensemble=" + ensemble);
			} catch (NumberFormatException ex) {
				ensembleServiceString = params.getString("ensembleId");
				try {
					ensemble = Integer.parseInt(ensembleServiceString);
					Log.i(TAG, "ensemble=" + ensemble);
				} catch (NumberFormatException ex2) {
					Log.i(TAG,"No ensemble in ATSC mode");
					ensemble = -1;
				}
			}
		}
		
		if (status.bIsConnected) {
			tuneRetryCounter = 0;
			status.bIsTryToTune = true;
			status.bIsTuned = false;
			tuneString = tuneStr;
			resetIO();
			// Clearing fic lets onReceiveFastInformationChannel treat the next FIC as the first
			// for this tune.
			fic = null;
			if (isUseVHFSelector()) 
			{
				Log.i(TAG,"GLAD VHF selector is working");
				// A frequency of 300000000 or more uses the UHF level. When the band must change,
				// or always for ATSC_MH, only the GPIO level is sent here, and
				// onReceiveGpioSetLevel queues the RF tune after the device answers.
				if (frequency >= 300000000) 
				{
					if (isVHF || standard == CommandPacket.ATSC_MH) 
					{
						Log.i(TAG, "Change VHF to UHF");
						addCommandPacket(CommandPacket.createGpioSetLevelPacket(GPIO_SELECT_VHF_UHF,
										GPIO_SET_UHF));
					} 
					else 
					{
						Log.i(TAG, "adding selectChannelCommand with "
								+ frequency);
						addCommandPacket(CommandPacket.createRFTunePacket(frequency, bandwidth));
					}
				} 
				else 
				{
					if (isVHF == false || standard == CommandPacket.ATSC_MH) 
					{
						Log.i(TAG, "Change UHF to VHF");
						addCommandPacket(CommandPacket.createGpioSetLevelPacket(GPIO_SELECT_VHF_UHF,
								GPIO_SET_VHF));
					} 
					else 
					{
						Log.i(TAG, "adding selectChannelCommand with "
								+ frequency);
						addCommandPacket(CommandPacket.createRFTunePacket(frequency, bandwidth));
					}
				}
			} 
			else 
			{
				Log.i(TAG, "adding selectChannelCommand with " + frequency);
				addCommandPacket(CommandPacket.createRFTunePacket(frequency, bandwidth));
			}
		}

		// Empties the slots but leaves currentPidCount as it was. onTuneCompleted and onTuneFailed
		// reset both.
		if( standard == CommandPacket.DVBT )
		{
			for( int i=0; i< totalPidList.length; i++)
				totalPidList[i] = -1;
		}
		
		return true;
	}

	/**
	 * Only marks the receiver as receiving. Stream data flows once a tune has completed.
	 */
	public boolean start()
	{
		status.bIsInReceive = true;
		return true;
	}

	/**
	 * Zero frequency and bandwidth also make onReceiveNoSignal ignore the no-signal responses this
	 * tune produces.
	 */
	public void tuneZero()
	{
		frequency = 0;
		bandwidth = 0;
		addCommandPacket(CommandPacket.createRFTunePacket(0, 0));
	}
	
	/**
	 * For DVB-T with confirmed PIDs, this starts a removal chain, and onReceiveRemovePid finishes
	 * the stop through onStopCompleted. Otherwise the stop completes here. A stop while one is
	 * already running, or while not connected, changes nothing. Always returns true.
	 */
	public boolean stop()
	{

		boolean readyToChange = true;
		this.bIsTryToSetPID = false;
		this.delayedCommandHandler.removeCallbacksAndMessages(null);

		if( deviceDetached )
		{
			status.bIsInReceive = false;
			status.bIsTuned = false;
		}
		else if (status.bIsTryToStop == false && status.bIsConnected == true)
		{
			status.bIsTryToStop = true;

			pidRemoveSequence = 0;
			if (standard == CommandPacket.DVBT) 
			{
				// removeNextPid needs pidRemoveSequence reset to 0 first, as done above.
				if (removeNextPid()) 
				{
					readyToChange = false; // if removal packet is added, not ready yet
				}
			} 
			if (readyToChange) 
			{
				status.bIsTryToTune = false;
				status.bIsTryToReceive = false;
				status.bIsTryToStop = false;
				status.bIsInReceive = false;
				status.bIsTuned = false;

				resetIO();
				pushEvent(T1Message.Receiver.TUNE, 0, 0);
				if (standard == CommandPacket.DVBT) 
				{
					Log.i(TAG,"Tune zero in stop");
					tuneZero();
				} 
				else if (standard == CommandPacket.ATSC_MH) 
				{
					Log.i(TAG,"Tune zero in stop");
					tuneZero();
				}
			}
		}
		return true;
	}

	/**
	 * Skips preset and already-confirmed PIDs and queues an add for the next one. pidSequence is
	 * advanced only in onReceiveAddPid, after the device confirms. Example: for {0, 0x100}, 0 is
	 * skipped, an add for 0x100 is queued and pidSequence stays 1. Returns false once the list is
	 * used up.
	 */
	protected boolean addNextPid()
	{
		boolean requested = false;
		if (pidSequence < pidList.length)
		{
			do
			{
				if( isPresetPID(pidList[pidSequence]) || isAlreadyAddedPID(pidList[pidSequence]))
				{
					pidSequence++;
					continue;
				}
				Log.i(TAG, "adding addPid with " + pidList[pidSequence]);
				addCommandPacket(CommandPacket.createAddPidPacket(pidList[pidSequence]));
				requested = true;
				break;
			}
			while (pidSequence < pidList.length);
		}
		return requested;
	}

	protected boolean addCommandPacket(CommandPacket packet)
	{
		// The queue is unbounded, so add always returns true.
		return listCommand.add(packet);
	}
	
	/**
	 * Takes the head of the queue. A statistics request within 600 ms of the last send is thrown
	 * away, not put back. Every returned packet updates lastSentTime. Example: last send at 1000
	 * ms; a statistics request at 1400 is dropped, one at 1700 is sent.
	 */
	protected CommandPacket getCommandPacket()
	{
		long currentTime = new Date().getTime();
		CommandPacket peekHead = listCommand.poll();
		if (peekHead == null)
			return null;
		if (peekHead.packetType == CommandPacket.MSG_SMS_GET_STATISTICS_EX_REQ) 
		{
			if( lastSentTime != 0 && currentTime - lastSentTime < 600)
			return null;
		}
		lastSentTime = currentTime;
		return peekHead;
	}

	/**
	 * Looks only at the slot at pidRemoveSequence, and only while it is below currentPidCount.
	 * Preset slots are stepped over. An empty slot (-1) ends the scan with false. A removal is
	 * queued for a non-negative slot, and onReceiveRemovePid advances past it.
	 */
	protected boolean removeNextPid()
	{
		boolean requested = false;
		if( pidRemoveSequence < totalPidList.length && currentPidCount > pidRemoveSequence)
		{
		do
		{
			if( isPresetPID(totalPidList[pidRemoveSequence]) )
			{
				pidRemoveSequence++;
				continue;
			}
		if( totalPidList[pidRemoveSequence] >= 0 )
		{
			Log.i(TAG, "Removing pid = " + totalPidList[pidRemoveSequence]);
			addCommandPacket(CommandPacket.createRemovePidPacket(totalPidList[pidRemoveSequence]));
			requested = true;
		}
		break;
		}
		while( pidRemoveSequence < totalPidList.length );
		}
		return requested;
	}

	/**
	 * While a change is running, the list is stored and retried after 500 ms, and true is
	 * returned. Otherwise old PIDs are removed first and the new ones are added after that. When
	 * nothing needs doing, success is reported at once. Returns false only when not connected.
	 */
	public boolean setPIDListToReceive(int[] pidlist)
	{
		boolean blRet = false;
		if( bIsTryToSetPID )
    	{
    		Log.w(TAG, "setPIDList already under way please wait!");
    		delayedPidList = pidlist;
    		this.delayedCommandHandler.postDelayed(this.delayedSetPIDList, 500);
    		return true;
    	}
		String logPidList = "setPIDListToReceive ";
		for (int pid : pidlist) {
			logPidList = logPidList + pid + ", ";
		}
		Log.i(TAG, logPidList);
		if (this.status.bIsConnected == false)
		{
			Log.w(TAG, "setPIDList called but not connected");
			blRet = false;
		}
		else 
		{
			this.bIsTryToSetPID = true;
			pidList = pidlist.clone();

			this.pidSequence = 0;
			this.pidRemoveSequence = 0;
			blRet = true;

			// The || short-circuits, so adding starts here only when nothing needs removing.
			// Otherwise onReceiveRemovePid starts the adds after the last removal.
			if ((removeNextPid() || addNextPid()))
			{
				// Nothing to do, NEXT will continue;
			} else {
				bIsTryToSetPID = false;
				pushEvent(T1Message.Receiver.SETPIDLIST_RESULT, 1, 0);
			}
		}

		return blRet;
	}

	/**
	 * Queues the first filter, and onReceiveAddIpFilter chains the rest. An empty list completes
	 * at once. Each int is logged as its four big-endian bytes.
	 */
	public boolean setIpFilterList(int[] inputFilterList)
	{
		String logFilterList = "setIpFilterList ";
		byte[] d = new byte[4];
		for(int input : inputFilterList)
		{
			ByteUtil.BE32(d, 0, input);
			logFilterList += d[0]+"."+d[1]+"."+d[2]+"."+d[3] + ", ";
		}
		Log.i(TAG,logFilterList);
		boolean blRet = false;
		if(status.bIsConnected == false)
		{
			Log.w(TAG,"setFileList called, but not connected");
			blRet = false;
		} else {
			bIsTryToSetFilter = true;
			filterList = inputFilterList.clone();
			
			filterAddSequence = 0;
			if( filterList.length > 0 )
				addCommandPacket(CommandPacket.createAddIpFilterPacket(filterList[filterAddSequence++]));
			else
				onSetFilterCompleted();
			
			blRet = true;
		}
		return blRet;
	}

	/**
	 * Routes to PID filtering for DVBT and IP filtering for ATSC_MH. For other standards it does
	 * nothing and returns true.
	 */
	public boolean setFilterList(int[] ipList)
	{
		boolean blRet = true;
		if(standard == CommandPacket.DVBT)
		{
			blRet = setPIDListToReceive(ipList);
		}
		else if(standard == CommandPacket.ATSC_MH)
		{
			blRet = setIpFilterList(ipList);
		}
		return blRet;
	}
	
	public Boolean newBoolean(boolean value)
	{
		return value;
	}

	public boolean setParam(int paramId, byte[] data, Boolean value)
	{
		return false;
	}

	public Object newInteger(int value)
	{
		return new MutableInteger(value);
	}
	/**
	 * Writes the value little-endian into data[0..3] and sets length to 4. Example: 100 becomes
	 * bytes 0x64, 0, 0, 0. Returns false when data is shorter than 4.
	 */
	public boolean getIntParam(int inpValue, byte[] data, MutableInteger length) {

		if( data.length < 4 ) return false;

		data[0] = (byte)(inpValue&0xFF);
		data[1] = (byte)((inpValue&0xFF00)>>8);
		data[2] = (byte)((inpValue&0xFF0000)>>16);
		data[3] = (byte)((inpValue&0xFF000000)>>24);
		
		length.value = 4;

		return true;
	}
	
	/**
	 * Copies the string's bytes followed by a 0 terminator, and length counts the terminator.
	 * Example: "1.0.0" writes 6 bytes and needs data.length of at least 7.
	 */
	public boolean getStringParam(String strValue, byte[] data, MutableInteger length)
	{
		boolean retVal = false;
		byte[] stringData = strValue.getBytes();
		
		if( data.length > (strValue.length()+1) )
		{
			System.arraycopy(stringData, 0, data, 0, stringData.length);
			data[stringData.length] = 0; // put null
			length.value = stringData.length+1;
			retVal = true;
		}
		return retVal;
	}
	
	/**
	 * length must be the MutableInteger made by newInteger, because each handled case casts it.
	 */
	public boolean getParam(int parameter, byte[] data, Object length)
	{
		boolean retVal = false;

		switch( parameter )
		{
		case GET_TUNE_STRING :
			retVal = tuneString != null && getStringParam(tuneString, data, (MutableInteger) length);
			break;
		case GET_FIRMWARE_VERSION :
			retVal = getStringParam("1.0.0", data, (MutableInteger) length); 
			break;
		case GET_HARDWARE_VERSION :
			retVal = getStringParam("1.0.0", data, (MutableInteger) length);
			break;
		case GET_SIGNAL_STRENGTH :
			// Any BER above 0 decides the value: 0, 20 or 60. With BER 0, SNR and inbandPower
			// decide it. Example: BER 0, SNR 12, inbandPower -75 gives 80.
			int inpValue = 0;
			if( BER > 10 ) inpValue = 0;
			else if ( BER > 5 ) inpValue = 20;
			else if ( BER > 0 ) inpValue = 60;
			else if ( SNR > 9 )
			{
				if( inbandPower < -70 ) inpValue = 80;
				else                    inpValue = 100;
			}
			else if ( SNR < 7 )
			{ 
				inpValue = 40;
			}
			else 
			{
				if( inbandPower < -70 ) inpValue = 60;
				else                    inpValue = 80;
			}

			retVal = getIntParam(inpValue, data, ((MutableInteger) length));

			break;
		case GET_HAS_BATTERY :
			retVal = getIntParam(0, data, ((MutableInteger) length));
			break;
		case GET_HW_BER :
			retVal = getIntParam(BER, data, ((MutableInteger) length));
			break;
		case GET_HW_SNR :
			retVal = getIntParam(SNR, data, ((MutableInteger) length));
			break;
		case GET_HW_INBANDPOWER :
			retVal = getIntParam(inbandPower, data, ((MutableInteger)length));
			break;
		case GET_FIC_DATA :
			if( fic == null)
			{
				retVal = false;
			}
			else
			{
				((MutableInteger)length).value = fic.length;
				// length is set before the size check, so a false return with FIC present still
				// reports the size needed.
				if( fic.length > data.length )
				{
					Log.i(TAG,"Too small buffer for FIC");
					retVal = false;
				}
				else
				{
					System.arraycopy(fic, 0, data, 0, fic.length);
					retVal = true;
				}
			}
			break;
		case GET_FIC_DATA_SIZE :
			if( fic == null )
			{
				retVal = getIntParam(0, data, ((MutableInteger)length));
			}
			else
			{
				retVal = getIntParam(fic.length, data, ((MutableInteger)length));
			}
			break;
		default:
			retVal = false;
			break;
		}

		return retVal;
	}

	public boolean getStatus(TStatus status_)
	{
		status_.bIsTryToConnect = status.bIsTryToConnect;
		status_.bIsTryToDisconnect = status.bIsTryToDisconnect;
		status_.bIsTryToTune = status.bIsTryToTune;
		status_.bIsTryToReceive = status.bIsTryToReceive;
		status_.bIsTryToStop = status.bIsTryToStop;
		status_.bIsConnected = status.bIsConnected;
		status_.bIsTuned = status.bIsTuned;
		status_.bIsInReceive = status.bIsInReceive;
		status_.signalPowerLevel = status.signalPowerLevel;
		status_.batteryPowerLevel = status.batteryPowerLevel;
		return true;
	}

	
	
	// /////////////////////////////////////////
	// Processing of each packets
	// ////////////////////////////////////////

	protected boolean onReceiveInitDevice(CommandPacket packet)
	{
		// microcodeSequence 0 means a download is needed: the raw resource starts with three
		// little-endian ints (signature, length, load address) followed by the code. The first
		// 240-byte chunk goes out at offset 0. After the download, SW trigger and a second init,
		// the sequence is above 1 and the connection completes.
		Log.i(TAG, "Receiving InitDevice");
		if (microcodeSequence > 1)
		{
			onConnectCompleted();
		} 
		else 
		{
			InputStream in = applicationContext.getResources().openRawResource(microcodeResId);
			ByteReader r = new ByteReader(in);
			try
			{
				int signature = (int)r.readInt32LE();
				int microCodeLength = (int)r.readInt32LE();
				microcodeAddress = (int)r.readInt32LE();
				microcodeData = new byte[microCodeLength];
				r.read(microcodeData);
				Log.i(TAG, "Read microcode header signature=" + signature + ", length=" + microCodeLength+ ", address=" + microcodeAddress);
			} catch (IOException e) {
				e.printStackTrace();
				Log.e(TAG,"Cannot read the MICROCODE from the resource");
			}						
			
			// Set to 1 because chunk 0 has just been queued, so onReceiveDataDownload continues at
			// offset 240.
			microcodeSequence = 1;
			microcodePacketSize = 240;
			addCommandPacket(CommandPacket.createDataDownloadPacket(
					microcodeAddress, microcodeData, 0,
					microcodePacketSize));
		}
		return true;
	}

	protected boolean onReceiveGetVersion(CommandPacket packet)
	{
		// The version text is three bytes at payload index 22.
		String version = new String(packet.payload, 22, 3);
		Log.e(TAG, "GET VERSION = " + version);
		if (version.compareTo("Rio") == 0) {
			addCommandPacket(CommandPacket.createInitDevicePacket());
		} else if (version.compareTo("Nov") == 0) {
			addCommandPacket(CommandPacket.createInitDevicePacket());
		} else if (version.compareTo("Mer") == 0) {
			// 99 makes the next init response complete the connection without a download.
			microcodeSequence = 99;
			addCommandPacket(CommandPacket.createInitDevicePacket());
		} else {
			onConnectCompleted();
		}
		return true;
	}

	/**
	 * Sends the chunk at microcodeSequence × 240. Example with 1000 bytes: sequences 1 to 3 send
	 * 240 each, sequence 4 sends the last 40 from offset 960, and sequence 5 gets a negative
	 * length and sends the validity check. When the size is an exact multiple of 240, one
	 * zero-length chunk is sent before the check.
	 */
	protected boolean onReceiveDataDownload(CommandPacket packet)
	{
		int dataOffset = microcodePacketSize * microcodeSequence;
		int dataLength = microcodePacketSize;
		if (dataOffset + dataLength > microcodeData.length) 
		{
			dataLength = microcodeData.length - dataOffset;
		}

		if (dataLength >= 0)
		{
			addCommandPacket(CommandPacket.createDataDownloadPacket(microcodeAddress + dataOffset, microcodeData, dataOffset,dataLength));
			++microcodeSequence;
		}	
		else
		{
			Log.i(TAG, "Data download completed");
			addCommandPacket(CommandPacket.createDataValidityPacket(microcodeAddress, microcodeData.length));
		}
		return true;
	}

	protected boolean onReceiveDataValidity(CommandPacket packet)
	{
		Log.i(TAG, "DataValidity OK");
		addCommandPacket(CommandPacket.createSWDownloadTriggerPacket(microcodeAddress));
		return true;
	}

	protected boolean onReceiveSWDownloadTrigger(CommandPacket packet)
	{
		Log.i(TAG, "SWDownloadTrigger OK");
		addCommandPacket(CommandPacket.createInitDevicePacket());
		return true;
	}

	protected boolean onReceiveRFTune(CommandPacket packet)
	{
		Log.i(TAG, "Tune sent");
		return true;
	}

	/**
	 * Records the confirmed PID in the next free slot, advances pidSequence, then queues the next
	 * add or reports completion. If the table is full, the chain stops and bIsTryToSetPID clears
	 * without a result event.
	 */
	protected boolean onReceiveAddPid(CommandPacket packet)
	{
		if (this.pidSequence >= pidList.length) {
			Log.w(TAG,"PID list changed, quit the add pid");
		} else {
			Log.i(TAG, "pid added " + pidList[pidSequence]);
			if( currentPidCount >= totalPidList.length )
			{
				Log.w(TAG,"PID cannot be added over " + totalPidList.length);
				bIsTryToSetPID = false;
				return false;
			}
			totalPidList[currentPidCount++] = pidList[pidSequence];
			pidSequence++;
			if (addNextPid() == false) {
				onSetPIDCompleted();
			}
			return true;
		}
		return false;
	}

	/**
	 * Marks the slot empty and continues removing. When removal is done, a pending stop finishes;
	 * otherwise a pending PID change recounts the leading preset slots into currentPidCount and
	 * starts the adds.
	 */
	protected boolean onReceiveRemovePid(CommandPacket packet)
	{
		Log.i(TAG,"OnReceiveRemovePid");
		if( pidRemoveSequence >= totalPidList.length )
		{
			Log.w(TAG,"PID sequence changed, quit remove pid");
			return false;
		}
		totalPidList[pidRemoveSequence] = -1;
		pidRemoveSequence++;
		if (removeNextPid() == true) {
			return true; 
		}
		else if( status.bIsTryToStop )
		{
			onStopCompleted();
			return true;
		}
		else if( bIsTryToSetPID )
		{
			currentPidCount = 0;
			while( isPresetPID(totalPidList[currentPidCount]) && currentPidCount < totalPidList.length)
				currentPidCount++;
			Log.i(TAG, "currentPidCount is " + currentPidCount);
			if (addNextPid() == false) {
				onSetPIDCompleted();
				return true;
			}
		}
		return true;
	}

	protected boolean onReceiveDabChannel(CommandPacket packet)
	{
		if( packet.payloadLength < 504 )
		{
			Log.w(TAG, "DAB channel packet too short, length=" + packet.payloadLength);
			return true;
		}
		// The first 504 payload bytes are dropped and the rest is pushed as stream data.
		pushTSData(packet.payload, packet.payloadOffset + 504, packet.payloadLength - 504);
		return true;
	}

	protected boolean onReceiveFastInformationChannel(CommandPacket packet)
	{
		// Skips the first 4 payload bytes.
		byte[] newfic = Arrays.copyOfRange(packet.payload, packet.payloadOffset + 4, packet.payloadOffset + packet.payloadLength);
		if( fic == null  )
		{
			String logLine = "FIC : " + newfic.length + " bytes";
			for ( byte b : newfic )
			{
				logLine += " " + b; 
			}
			Log.i(TAG, logLine);
			fic = newfic.clone();
			// Without an ensemble, the first FIC completes the tune. Later FICs are only compared
			// and logged.
			if( status.bIsTryToTune ) 
			{
				if (ensemble >= 0) {

				} else {
					onTuneCompleted();
				}
			}
			return true;
		}
		
		if( Arrays.equals(fic, newfic) == false ) 
		{
			Log.e(TAG,"FIC data changed");
		}
		return true;
	}

	protected boolean onReceiveDataMessage(CommandPacket packet)
	{
		// Data that arrives before a tune completes is thrown away.
		if( status.bIsTuned )
		{
		pushTSData(packet.payload, packet.payloadOffset, packet.payloadLength);
		}
		return true;
	}

	protected boolean onReceiveGetStatistic(CommandPacket packet)
	{
		ByteArrayInputStream is = new ByteArrayInputStream(packet.payload, packet.payloadOffset, packet.payloadLength);
		ByteReader reader = new ByteReader(is);
		try {
			// The payload is read as 32-bit little-endian words. ATSC_MH: word 5 is inbandPower,
			// word 6 is SNR (divided by 10), word 8 is BER. Other standards: word 5 is SNR, word 6
			// is BER, word 11 is inbandPower.
			if(packet.packetType == CommandPacket.MSG_SMS_GET_STATISTICS_RES)
			{
				if( standard == CommandPacket.ATSC_MH )
				{
					reader.readInt32LE();
					reader.readInt32LE();
					reader.readInt32LE();
					reader.readInt32LE();
					reader.readInt32LE();
					inbandPower = (int)reader.readInt32LE();
					SNR = (int)(reader.readInt32LE()/10);
					reader.readInt32LE();
					BER = (int)reader.readInt32LE();	
				}
				else
				{
					reader.readInt32LE();
					reader.readInt32LE();
					reader.readInt32LE();
					reader.readInt32LE();
					reader.readInt32LE();
					SNR = (int)reader.readInt32LE();
					BER = (int)reader.readInt32LE();
					
					reader.readInt32LE();
					reader.readInt32LE();
					reader.readInt32LE();
					reader.readInt32LE();
					
					inbandPower = (int)reader.readInt32LE();
				}
			}
			else if(packet.packetType == CommandPacket.MSG_SMS_GET_STATISTICS_EX_RES)
			{
				// Extended layout: word 6 is SNR, word 8 is inbandPower, word 22 is BER. If the
				// reader throws part way, fields already read keep their new values.
				reader.readInt32LE();
				reader.readInt32LE();
				reader.readInt32LE();
				reader.readInt32LE();
				reader.readInt32LE();
				reader.readInt32LE();
				SNR = (int)reader.readInt32LE();
				reader.readInt32LE();
				inbandPower = (int)reader.readInt32LE();
				reader.readInt32LE();
				reader.readInt32LE();
				reader.readInt32LE();
				reader.readInt32LE();
				reader.readInt32LE();
				reader.readInt32LE();
				reader.readInt32LE();
				reader.readInt32LE();
				reader.readInt32LE();
				reader.readInt32LE();
				reader.readInt32LE();
				reader.readInt32LE();
				reader.readInt32LE();
				BER = (int)reader.readInt32LE();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return true;
	}

	protected boolean onReceiveSignalDetected(CommandPacket packet)
	{
		Log.i(TAG, "Signal detected");
		if(status.bIsTryToTune)
		{
			// For ATSC_MH the tune continues through remove-all-IP-filters, then starts the
			// ensemble or reads the FIC. Other standards complete here.
			if (standard == CommandPacket.ATSC_MH){
				Log.i(TAG,"ATSC : remove all ip filter");
				addCommandPacket(CommandPacket.createRemoveAllIpFilterPacket());
			} else {
				Log.i(TAG,"Tune completed");
				onTuneCompleted();
			}
		}
		else
		{
			Log.i(TAG,"Signal detected but not tryto tune");
		}
		return true;
	}

	protected boolean onReceiveNoSignal(CommandPacket packet)
	{
		// Frequency and bandwidth are both zero only after tuneZero, so those responses are
		// ignored.
		if( this.frequency != 0 || this.bandwidth != 0 )
		{
		Log.i(TAG, "No Signal");
		if( status.bIsTryToTune )
		{
			++tuneRetryCounter;
			// Counts 1 and 2 retune, and count 3 fails, so there are at most two retries.
			if( tuneRetryCounter < 3 )
			{
				Log.i(TAG, "Retry tuning.. " + tuneRetryCounter);
				addCommandPacket(CommandPacket.createRFTunePacket(frequency, bandwidth));
			}
			else
			{
				onTuneFailed();
			}
		}
		}
		return true;
	}
	
	protected boolean onReceiveGpioConfig(CommandPacket recvPacket)
	{
		Log.i(TAG,"GPIO configured");
		return true;
	}
	
	protected boolean onReceiveGpioGetLevel(CommandPacket recvPacket) {
		ByteArrayInputStream is = new ByteArrayInputStream(recvPacket.payload, recvPacket.payloadOffset, recvPacket.payloadLength);
		ByteReader reader = new ByteReader(is);
		
		try {
			long select =reader.readInt32LE();
			long level = reader.readInt32LE();
			// The second word is the pin level; any nonzero value means VHF.
			if( level == 0 )
			{
				this.isVHF = false;
			}
			else
			{
				this.isVHF = true;
			}
			Log.i(TAG,"GPIO GET LEVEL " + select + ", " + level);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return true;
	}
	
	protected boolean onReceiveGpioSetLevel(CommandPacket recvPacket) {
		Log.i(TAG, "GPIO SET LEVEL");
		// Reads the level back so isVHF follows the switch, then sends the RF tune that tune held
		// back.
		addCommandPacket(CommandPacket.createGpioGetLevelPacket(GPIO_SELECT_VHF_UHF));
		if(status.bIsTryToTune)
		{
			Log.i(TAG, "adding selectChannelCommand with " + frequency);
			addCommandPacket(CommandPacket.createRFTunePacket(frequency, bandwidth));
		}
		return true;
	}
	
	protected boolean onReceiveStartEnsemble(CommandPacket recvPacket)
	{
		Log.i(TAG,"startEnsemble OK");
		if( status.bIsTryToTune )
		{
			onTuneCompleted();
		}
		return true;
	}
	
	protected boolean onReceiveAddIpFilter(CommandPacket recvPacket)
	{
		Log.i(TAG, "receive AddIpFilter");
		if( bIsTryToSetFilter ) 
		{
			// Sends the next filter. After the last one, it reports completion and asks for the
			// filter list, which is only logged.
			if( filterList.length > filterAddSequence ) 
			{
				addCommandPacket(CommandPacket.createAddIpFilterPacket(filterList[filterAddSequence++]));
			}
			else
			{
				onSetFilterCompleted();
				addCommandPacket(CommandPacket.createGetIpFilterListPacket());
			}
		}
		return true;
	}
	
	protected boolean onReceiveRemoveIpFilter(CommandPacket recvPacket)
	{
		Log.i(TAG,"receive RemoveIpFilter??");
		return true;
	}
	
	protected boolean onReceiveRemoveAllIpFilter(CommandPacket recvPacket)
	{
		Log.i(TAG,"receive RemoveAllIpFilter");
		// A running filter change takes priority: it restarts adding from the first filter.
		// Otherwise, during a tune, the ATSC sequence continues.
		if( bIsTryToSetFilter )
		{
			filterAddSequence = 0;
			if( filterList != null && filterList.length > 0 ) 
			{
				addCommandPacket(CommandPacket.createAddIpFilterPacket(filterList[filterAddSequence++]));
			}
			else
			{
				Log.w(TAG, "filterList is empty in processing setFilterList");
			}
		}
		else if( status.bIsTryToTune )
		{
			if (ensemble >= 0) {
				Log.i(TAG,"startEnsemble: " + ensemble);
				addCommandPacket(CommandPacket.createStartEnsemblePacket(0, ensemble));
			} else {
				Log.i(TAG,"get FIC");
				addCommandPacket(CommandPacket.createFastInformationChannelPacket());
			}
		}
		return true;
	}
	
	protected boolean onReceiveGetIpFilterListResponse(CommandPacket recvPacket)
	{
		byte[] b4 = new byte[4];
		Log.i(TAG,"GetIpFilterList");
		// Each 4-byte group is read as an IPv4 address and logged.
		for( int i=0; i<recvPacket.payloadLength; i+=4)
		{
			System.arraycopy(recvPacket.payload, recvPacket.payloadOffset+i, b4, 0, 4);
			InetAddress addr = null;
			try {
				addr = InetAddress.getByAddress(b4);
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
			Log.i(TAG,"IP : "+addr);
		}
		return true;
	}
	
	protected boolean onReceiveSetAllIpResponse(CommandPacket recvPacket)
	{
		Log.i(TAG,"SetAllIp response OK");
		if( status.bIsTryToTune )
		{
			if (ensemble >= 0) {
				Log.i(TAG,"startEnsemble: " + ensemble);
				addCommandPacket(CommandPacket.createStartEnsemblePacket(0, ensemble));
			} else {
				Log.i(TAG,"get FIC");
				addCommandPacket(CommandPacket.createFastInformationChannelPacket());
			}
		}
		return true;
		
	}
	
	/**
	 * Ends the handshake. vendorId and productId have to be read before isUseVHFSelector runs. The
	 * statistics request is scheduled every second, starting after 1 s, and keeps running until
	 * disconnect shuts the executor down.
	 */
	protected void onConnectCompleted()
	{
		status.bIsTryToConnect = false;
		status.bIsConnected = true;
		if( this.usbReceiver != null ) {
			this.vendorId = usbReceiver.getVendorId();
			this.productId = usbReceiver.getProductId();
		}

		if (isUseVHFSelector()) 
		{
			Log.i(TAG, "add GPIO config packet");
			// UHF/VHF Selector
			addCommandPacket(CommandPacket.createGpioConfigPacket(GPIO_SELECT_VHF_UHF, 1));
			addCommandPacket(CommandPacket.createGpioGetLevelPacket(GPIO_SELECT_VHF_UHF));
		}
		
		
        sesStatistic.scheduleAtFixedRate(new Runnable() {

			@Override
			public void run() {
				addCommandPacket(CommandPacket.createGetStatisticPacket());				
			}
		}, 1, 1, TimeUnit.SECONDS);
		
		
		pushEvent(T1Message.Receiver.CONNECTION, 2, 0);
	}

	/**
	 * Single-thread timer. disconnect replaces it.
	 */
	ScheduledExecutorService sesStatistic = Executors.newScheduledThreadPool(1);

	protected void onTuneCompleted()
	{
		status.bIsTryToTune = false;
		status.bIsTuned = true;
		if( standard == CommandPacket.DVBT  )
		{
			currentPidCount = 0;
			// A fresh table with every slot -1 and a count of 0, so PID state from the previous
			// channel does not carry over.
			totalPidList = new int[32];
			for(int i=0; i< totalPidList.length; i++)
				totalPidList[i] = -1;
		}
		pushEvent(T1Message.Receiver.TUNE, 1, 0);
	}

	protected void onTuneFailed()
	{
		status.bIsTryToTune = false;
		status.bIsTuned = false;
		if( standard == CommandPacket.DVBT  )
		{
			currentPidCount = 0;
			totalPidList = new int[32];
			for(int i=0; i< totalPidList.length; i++)
				totalPidList[i] = -1;
		}
		// Reported as TUNE with arg1 0 and a nonzero arg2, unlike the 0, 0 that a stop sends.
		pushEvent(T1Message.Receiver.TUNE, 0, -603);
	}

	protected void onSetPIDCompleted()
	{
		bIsTryToSetPID = false;
		pushEvent(T1Message.Receiver.SETPIDLIST_RESULT, 1, 0);
	}
	
	protected void onSetFilterCompleted()
	{
		bIsTryToSetFilter = false;
		pushEvent(T1Message.Receiver.SETFILTERLIST_RESULT, 1, 0);
	}
	
	/**
	 * Finishes a stop that waited for PID removal. Only DVB-T reaches this point, and it retunes
	 * to zero like the immediate stop path.
	 */
	protected void onStopCompleted()
	{
		status.bIsTryToStop = false;
		status.bIsInReceive = false;
		status.bIsTuned = false;
		resetIO();

		pushEvent(T1Message.Receiver.TUNE, 0, 0);
		if (standard == CommandPacket.DVBT) {
			Log.i(TAG,"Tune zero in stop");
			tuneZero();
		}
	}

	/**
	 * Raw resource id of the microcode, parsed from the connect string.
	 */
	protected int microcodeResId;

	/**
	 * Defaults to true, so events and data go to the native methods until setNativeMode(false,
	 * ...) is called.
	 */
	protected boolean nativeMode = true;

	/**
	 * This overload sends stream data to a ByteBuffer and clears the OutputStream target. The
	 * other overload does the reverse.
	 */
	public void setNativeMode(boolean nativeMode, Handler callbackHandler, ByteBuffer pushBuffer) 
	{
		this.nativeMode = nativeMode;
		this.callbackHandler = callbackHandler;
		javaBuffer = pushBuffer;
		outputBuffer = null;
	}

	public void setNativeMode(boolean nativeMode, Handler callbackHandler, OutputStream pushStream) 
	{
		this.nativeMode = nativeMode;
		this.callbackHandler = callbackHandler;
		javaBuffer = null;
		outputBuffer = pushStream;
	}
	
	protected native int ndkPushTSData(byte[] buffer, int offset, int size);

	public int pushTSData(byte[] buffer, int offset, int size) 
	{
		// Comparing offset with buffer.length - size avoids overflow in offset + size. Example:
		// buffer 100, offset 90, size 20 gives 90 > 80, so -1 is returned.
		if (buffer == null || offset < 0 || size < 0 || offset > buffer.length - size)
		{
			Log.w(TAG, "pushTSData range out of buffer, offset=" + offset + ", size=" + size);
			return -1;
		}
		if (nativeMode)
		{
			return ndkPushTSData(buffer, offset, size);
		} 
		else
		{
			if (javaBuffer != null)
			{
				// ByteBuffer.put throws BufferOverflowException when fewer than size bytes remain.
				javaBuffer.put(buffer, offset, size);
			}

			if (outputBuffer != null)
			{
				try
				{
					outputBuffer.write(buffer, offset, size);
				} catch (IOException e) {
					e.printStackTrace();
					return -1;
				}
			}
		}
		return 1;
	}

	protected native int ndkPushEvent(int typeId, int arg1, int arg2);
	
	protected Handler callbackHandler;

	public int pushEvent(int typeId, int arg1, int arg2)
	{
		// In Java mode the event becomes a Message with what, arg1 and arg2. With no handler it is
		// dropped, yet 1 is still returned.
		if( nativeMode ) 
		{
		return ndkPushEvent(typeId, arg1, arg2);
		}
		else
		{
			if( callbackHandler != null )
			{
				Message msg = new Message();
				msg.what = typeId;
				msg.arg1 = arg1;
				msg.arg2 = arg2;
				callbackHandler.sendMessage(msg);
			}
			return 1;
		}
	}

	protected native void ndkSetSignalStrength(int signalStrength);

	public void setSignalStrength(int signalStrength)
	{
		// Does nothing in Java mode.
		if(nativeMode)
		{
			ndkSetSignalStrength(signalStrength);
		}
	}

	protected native void ndkSetBatteryLevel(int batteryLevel);

	public void setBatteryLevel(int batteryLevel)
	{
		if (nativeMode)
		{
			ndkSetBatteryLevel(batteryLevel);
		}
	}

	protected native void ndkSetEndOfStream(boolean bImmidiate);

	public void setEndOfStream(boolean b)
	{
		// Does nothing in Java mode.
		if (nativeMode)
		{
			ndkSetEndOfStream(b);
		}
	}

}
