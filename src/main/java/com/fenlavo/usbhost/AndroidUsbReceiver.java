/*
 * Drives a USB-attached tuner by exchanging command, response and media packets, carried as UDP
 * datagrams over the USB streams, and reports results to native code through the native methods.
 * connect() reads the connection string, sets up the USB receiver and starts the mainLoop thread;
 * that thread opens the device, reads one packet and sends one queued command per pass. Each
 * response handler queues the next command, which forms chained sequences: open session, device
 * info, chunked microcode, then connected; channel scan, then select channel; PIDs added one at a
 * time; firmware sent in 256-byte chunks. Caller threads and the loop share the status flags, the
 * command queue and the signal fields.
 */
package com.fenlavo.usbhost;

import android.content.Context;

import com.fenlavo.brengine.ParamList;
import com.fenlavo.brengine.T1Message;
import com.fenlavo.io.ByteReader;
import com.fenlavo.io.UDPReader;
import com.fenlavo.io.UDPWriter;
import com.fenlavo.protocol.udp.CommandPacket;
import com.fenlavo.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.util.concurrent.LinkedBlockingQueue;

public class AndroidUsbReceiver {

	static final String TAG = "AndroidUsbReceiver";
	
	/**
	 * Holder for an out-size value: getParam writes the byte count into its value field, so the
	 * object handed to getParam must be one of these, as returned by newInteger.
	 */
	protected class MutableInteger {
		public int value;
		public MutableInteger(int value) {
			this.value = value;
		}
		
		public int intValue() {
			return this.value;
		}
	}

	/**
	 * Pending outgoing commands, filled by caller threads and response handlers and drained one
	 * per pass by mainLoop.
	 */
	protected LinkedBlockingQueue<CommandPacket> listCommand = new LinkedBlockingQueue<CommandPacket>();
	protected Context applicationContext;
	protected UsbReceiver usbReceiver;
	protected UDPReader reader;
	protected UDPWriter writer;
	protected String tuneString;
	protected int bandwidth;
	/**
	 * Volatile so a change made by connect() or finalize() on another thread reaches the mainLoop
	 * thread, which exits once it reads false.
	 */
	protected volatile boolean loopRun;
	
	/**
	 * Parameter type codes accepted by getParam; only some of them have a case there, and the rest
	 * make it return false.
	 */
	static public final int GET_TUNE_STRING = 0;
	static public final int GET_FIRMWARE_VERSION = 1;
	static public final int GET_HARDWARE_VERSION = 2;
	static public final int GET_SIGNAL_STRENGTH = 3;
	static public final int GET_HAS_BATTERY = 4;
	static public final int GET_BATTERY_LEVEL = 5;

	static public final int GET_BATTERY_IS_CHARGING = 6;
	static public final int GET_BATTERY_USE_EXTERNAL = 7;
	static public final int SET_BATTERY_USE_EXTERNAL = 8;
	static public final int GET_HW_INBANDPOWER = 3000;
	static public final int GET_HW_SNR = 3001;
	static public final int GET_HW_BER = 3002;
	static public final int GET_HW_BATTERY_LEVEL = 3003;

	
	
	protected int frequency;
	/**
	 * Chunk counter for the microcode download; chunk n begins at byte (n - 1) *
	 * microcodePacketSize.
	 */
	protected int microcodeSequence;
	protected int microcodePacketSize;
	/**
	 * Index into pidList of the PID whose add command is currently outstanding.
	 */
	protected int pidSequence;
	/**
	 * PIDs the device has confirmed since the last successful channel select, filled up to
	 * currentPidCount and replaced by a fresh 32-entry array on each tune.
	 */
	protected int[] totalPidList = new int[32];
	protected int currentPidCount = 0;
	protected byte[] firmwareData;
	protected int firmwareSequence;
	
	/**
	 * Snapshot of connection, tune and receive state: the bIsTryTo flags mark a request in
	 * progress and the bIs flags mark a reached state.
	 */
	public class TStatus {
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
	}
	public TStatus status = new TStatus();
	protected boolean deviceConnected = false;
	/**
	 * Set by the detach callback and read by stop(), which then resets the status locally instead
	 * of sending a stop command to a device that is gone.
	 */
	private boolean deviceDetached = false;

	protected int[] pidList;
	protected String firmwareVersion;
	protected String hardwareVersion;
	protected byte[] microcodeData;

	protected int vendorId;
	protected int productId;
	protected String deviceName;
	protected String serialNumber;
	protected int microcodeResId;
	
	/**
	 * Native callbacks that deliver events, transport-stream bytes and signal or end-of-stream
	 * notices to the native side.
	 */
	public native int pushEvent(int eventId, int eventType, int eventValue);
	public native int pushTSData(byte[] buffer, int offset, int length);
	public native void setSignalStrength(int value);
	public native void setBatteryLevel(int value);
	public native void setEndOfStream(boolean value);

	public TStatus getNewStatus(){return new TStatus();}

	public Boolean newBoolean(boolean value) {
		return Boolean.valueOf(value);
	}

	/**
	 * Returns a MutableInteger typed as Object, matching the outSizeOfData parameter of getParam.
	 */
	public Object newInteger(int value) {
		return new MutableInteger(value);
	}

	/**
	 * Serialises the requested value into outData and stores its length in outSizeOfData; returns
	 * false for an unhandled type or a buffer that is too small.
	 */
	public boolean getParam(int paramType, byte[] outData, Object outSizeOfData) {
		boolean rv = false;

		// A ClassCastException follows if the caller passes anything other than a MutableInteger.
		MutableInteger outSize = (MutableInteger)outSizeOfData;
		
		switch (paramType) {
		case GET_TUNE_STRING:
			rv = getStringParam(this.tuneString, outData, outSize);
			break;
		case GET_FIRMWARE_VERSION:
			rv = getStringParam(this.firmwareVersion, outData, outSize);
			break;
		case GET_HARDWARE_VERSION:
			rv = getStringParam(this.hardwareVersion, outData, outSize);
			break;
		case GET_SIGNAL_STRENGTH:
			// Maps SNR to 0..100 in steps of 20: SNR 8 or lower gives step 0, SNR 12 gives
			// (12-9)/2+1 = 2 and so 100/5*2 = 40, and SNR 17 or more gives 100. Before any signal
			// report signalSNR is -1, so -1 is returned.
			int power = -1;
			if (this.signalSNR > 0) {
				int step = (this.signalSNR - 9) / 2 + 1;
				if (this.signalSNR <= 8) {
					step = 0;
				} else if (this.signalSNR >= 17){
					step = 5;
				}
				power = 100;
				power = power / 5 * step; 
			}
			rv = getIntParam(power, outData, outSize);
			break;
		case GET_HAS_BATTERY:
			// Always reports 0, meaning no battery.
			rv = getIntParam(0, outData, outSize);
			break;
		case GET_HW_INBANDPOWER:
			rv = getIntParam(this.signalInbandPower, outData, outSize);
			break;
		case GET_HW_SNR:
			rv = getIntParam(this.signalSNR, outData, outSize);
			break;
		case GET_HW_BER:
			rv = getIntParam(this.signalBER, outData, outSize);
			break;
		}
		
		return rv;
	}
	
	/**
	 * Writes value as four little-endian bytes, for example 0x01020304 becomes 04 03 02 01, and
	 * sets the size to 4; needs at least 4 bytes of room.
	 */
	public boolean getIntParam(int value, byte[] outData,MutableInteger outSize) {
		if (outData.length >= 4) {
			outData[0] = (byte) (value & 0xFF);
			outData[1] = (byte) ((value & 0xff00) >> 8);
			outData[2] = (byte) ((value & 0xff0000) >> 16);
			outData[3] = (byte) ((value & 0xff000000) >> 24);
			outSize.value = 4;
			return true;
		}
		return false;
	}

	/**
	 * Copies the string bytes plus a terminating zero, so "1.2.3" writes 6 bytes and sets the size
	 * to 6.
	 */
	public boolean getStringParam(String value, byte[] outData, MutableInteger outSize) {
		byte[] valueBytes = value.getBytes();
		// The room check compares against the character count plus one, so "1.2.3" needs an
		// outData of at least 7 bytes.
		if (outData.length > value.length() + 1) {
			System.arraycopy(valueBytes, 0, outData, 0, valueBytes.length);
			// set last zero
			outData[valueBytes.length] = 0;
			outSize.value = valueBytes.length + 1;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * No parameter can be set; every call returns false.
	 */
	public boolean setParam(int paramType, byte[] data, Boolean value) {
		return false;
	}
	
	/**
	 * Copies each field of the shared status into the caller's object, so the caller gets a
	 * snapshot rather than a live reference.
	 */
	public boolean getStatus(TStatus status) {
		status.bIsTryToConnect = this.status.bIsTryToConnect;
		status.bIsTryToDisconnect = this.status.bIsTryToDisconnect;
		status.bIsTryToTune = this.status.bIsTryToTune;
		status.bIsTryToReceive = this.status.bIsTryToReceive;
		status.bIsTryToStop = this.status.bIsTryToStop;

		status.bIsConnected = this.status.bIsConnected;
		status.bIsTuned = this.status.bIsTuned;
		status.bIsInReceive = this.status.bIsInReceive;
		
		status.signalPowerLevel = this.status.signalPowerLevel;
		status.batteryPowerLevel = this.status.batteryPowerLevel;
		return true;
	}

	/**
	 * Keeps the Android context that initDevice and the microcode resource lookup both need;
	 * rejects anything that is not a Context.
	 */
	public boolean initialize(Object param) {
		if (!(param instanceof Context)) {
			Log.e(TAG,"parameter of initialize is not a context");
			return false;
		}
		
		applicationContext = (Context)param;
		
		return true;
	}
	
	/**
	 * Clears loopRun so mainLoop exits after its current pass, then disconnects the USB receiver.
	 */
	public boolean finalize(int force) {
		loopRun = false;
		closeDevice();
		return true;
	}

	/**
	 * For 1-Seg the receiver is built with a fixed set of vendor and product IDs; other standards
	 * use the default constructor.
	 */
	protected boolean initDevice() {
		if (standard == CommandPacket.ONESEG) {
			usbReceiver = new UsbReceiver(0x1268, 0x301);
			usbReceiver.addProduct(0x187F, 0x600);
			usbReceiver.addProduct(0x1268, 0x305);
		} else {
			usbReceiver = new UsbReceiver();
		}
		if (!usbReceiver.initialize(applicationContext)) {
			Log.e(TAG, "usbReceiver is not initialized.");
			return false;
		}
		return true;
	}
	
	protected boolean closeDevice() {
		usbReceiver.disconnect();
		return true;
	}
	
	/**
	 * Installs the attach and detach callbacks before connecting, so a detach that happens during
	 * or after connect is reported.
	 */
	protected boolean connectDevice() throws Exception {
		usbReceiver.setDeviceEvent(new DeviceEvent() {
			
			// Makes sure that repeated detach callbacks push the detach event and end-of-stream
			// only once until the next attach.
			boolean alreadyDetached = false;
			
			@Override
			public void onDeviceAttach() {
				alreadyDetached = false;
				pushEvent(T1Message.Receiver.DEVICE_EVENT, 1, 0);
			}
			
			@Override
			public void onDeviceDetach() {
				if (!alreadyDetached) {
					pushEvent(T1Message.Receiver.DEVICE_EVENT, 2, 0);
					setEndOfStream(true);
					alreadyDetached = true;
				}
				deviceDetached = true;
			}
		});
		
		return usbReceiver.connect();
	}
	
	protected InputStream openInputDevice() {
		return new UsbInputStream(usbReceiver);
	}
	
	protected OutputStream openOutputDevice() {
		return new UsbOutputStream(usbReceiver);
	}
	
    /**
     * Worker loop started by connect(). While a connect is requested it keeps trying to open the
     * device; once the device is open, each pass reads at most one packet, sends at most one
     * queued command, and sleeps 10 ms when it did neither.
     */
    protected Runnable mainLoop = new Runnable() {
        public void run() {
        	
        	int tmpCount=0;
        	Log.i(TAG,"mainLoop started threadid="+ Thread.currentThread().getId());
        	
            while (loopRun) {
               try {
            	   // Connection is attempted only after connect() has set bIsTryToConnect and only
            	   // while no device is open.
            	   if ((status.bIsTryToConnect == true) && (deviceConnected == false)) {
            		   try {
            			   if (connectDevice()) {
            				   Log.i(TAG,"device connected!");
            				   // Reader and writer are created with 64 KiB buffers, and the
            				   // open-session command is queued so that the handshake chain
            				   // begins.
            				   reader = new UDPReader(openInputDevice(), 64 * 1024);
            				   writer = new UDPWriter(openOutputDevice(), 64 * 1024);
            				   deviceConnected = true;
            				   Log.i(TAG,"adding open session packet to queue");
                               addCommandPacket(CommandPacket.createOpenSessionPacket(1));
            			   } else {
            				   // When connect returns false it waits 500 ms and tries again on the
            				   // next pass.
            				   Thread.sleep(500);
            			   }
            		   } catch (Exception ex) {
            			   ex.printStackTrace();
            			   Log.i(TAG,"usbReciever is null, this means no device connected");
            			   // Any exception during connect ends the attempt: the request flag is
            			   // cleared and a CONNECTION event with values 1 and 2 is pushed.
            			   status.bIsTryToConnect = false;
            			   pushEvent(T1Message.Receiver.CONNECTION, 1, 2);
            		   }
            	   }

            	   if (deviceConnected) {
	            	   // A null result means no packet was available on this pass.
	            	   DatagramPacket recvPacket = reader.read();
	            	   if (recvPacket != null) {
	            		   // The command packet is parsed from byte 8 of the datagram data
	            		   // onwards.
	            		   CommandPacket packet = new CommandPacket(recvPacket.getData(), 8, recvPacket.getLength());
	            		   if (packet.isSummonPacket()) {
	            			   // Only the first summon is acted on: it records the heartbeat, AV
	            			   // and command ports, queues a respawn reply and queues another
	            			   // open-session command.
	            			   if (!summonReceived) {
		            			   heartBeatPort = packet.heartBeatPort;
		            			   avPort = packet.avStreamPort;
		            			   commandPort = packet.commandPort;
		            			   addCommandPacket(CommandPacket.createRespawnPacket(packet));
		            			   summonReceived = true;
		                           addCommandPacket(CommandPacket.createOpenSessionPacket(1));
	            			   }
	            		   } else if (packet.isHeartBeatPacket()) {
	            			   // Each heartbeat is answered with a heartbeat that carries the same
	            			   // sequence number.
	            			   addCommandPacket(CommandPacket.createHeartBeatPacket(packet.heartBeatSequence));
	            		   } else if (packet.isResponsePacket()) {
	            			   if (packet.commandId == CommandPacket.OPEN_SESSION) {
	            				   onReceiveOpenSession(packet);
	            			   } else if (packet.commandId == CommandPacket.GET_DEV_INFO) {
	            				   onReceiveGetDevInfo(packet);
	            			   } else if (packet.commandId == CommandPacket.DOWNLOAD_MICROCODE) {
	            				   onReceiveDownloadMicrocode(packet);
	            			   } else if ((packet.commandId == CommandPacket.CHANNEL_SCAN_DVBT) || (packet.commandId == CommandPacket.CHANNEL_SCAN_1SEG)) {
	            				   onReceiveChannelScan(packet);
	            			   } else if ((packet.commandId == CommandPacket.SELECT_CHANNEL_DVBT) || (packet.commandId == CommandPacket.SELECT_CHANNEL_1SEG)) {
	            				   onReceiveSelectChannel(packet);
	            			   } else if ((packet.commandId == CommandPacket.STOP_STREAMING_DVBT) || (packet.commandId == CommandPacket.STOP_STREAM_1SEG)) {
	            				   onReceiveStopStreaming(packet);
	            			   } else if (packet.commandId == CommandPacket.ADD_PID_DVBT) {
	            				   onReceiveAddPid(packet);
	            			   } else if (packet.commandId == CommandPacket.FIRMWARE_UPGRADE) {
	            				   onReceiveFirmwareUpgrade(packet);
	            			   }
	            			   
	            		   } else if (packet.isMediaType1Packet()) {
	            			   // Stream data is forwarded only when a payload exists and
	            			   // nativeHandle is non-zero.
	            			   if ((packet.payloadSize > 0) && (packet.payloadBuffer != null) && (nativeHandle != 0)) {
	            				   pushTSData(packet.payloadBuffer, packet.payloadOffset, packet.payloadSize);
	            			   }
	            		   } else if (packet.isMediaType2Packet()) {
	            			   if ((packet.payloadSize > 0) && (packet.payloadBuffer != null) && (nativeHandle != 0)) {
	            				   pushTSData(packet.payloadBuffer, packet.payloadOffset, packet.payloadSize);
	            			   }
	            			   
	            			   // Media type 2 packets also carry signal metrics, which replace the
	            			   // values that getParam reports.
	            			   signalInbandPower = packet.inbandPower;
	            			   signalSNR = packet.snr;
	            			   signalBER = packet.ber;
	            			   
	            		   } else {
	            			   String s = "DATA ";
	            			   for (int i = 0; i < packet.payloadSize; i++) {
	            				   s += Integer.toHexString(packet.payloadBuffer[packet.payloadOffset + i]) + " ";
	            			   }
	            		   }
	            	   }
	            	   
	                   // At most one queued command is sent per pass, and its destination port
	                   // depends on its type.
	                   CommandPacket cmdPacket = getCommandPacket();
	                   if (cmdPacket != null) {
	                	   byte[] cmdData = cmdPacket.toByteArray();
	               		   DatagramPacket cmdUdpPacket = new DatagramPacket(cmdData, cmdData.length);
	               		   // A respawn reply always goes to port 9290; the other ports are 9292
	               		   // until a summon supplies new ones.
	               		   if (cmdPacket.packetType == CommandPacket.SUMMON_RESPAWN_PACKET) {
	               			   cmdUdpPacket.setPort(9290);
	               		   } else if (cmdPacket.isHeartBeatPacket()) {
	               			   cmdUdpPacket.setPort(heartBeatPort);
	               		   } else if (cmdPacket.packetType == CommandPacket.AV_ACK_PACKET) {
	               			   cmdUdpPacket.setPort(avPort);
	               		   } else {
	               			   cmdUdpPacket.setPort(commandPort);
	               		   }
	               		   try {
	               			   writer.Write(cmdUdpPacket);
	               		   } catch (IOException ioe) {
	               			   ioe.printStackTrace();
	               			   Log.w(TAG, "Command cannot be written, maybe not opened yet? retry later");
	               			   // A failed write puts the command back at the tail of the queue,
	               			   // behind any commands added since, and waits one second.
	               			   addCommandPacket(cmdPacket);
	               			   try { Thread.sleep(1000); } catch (InterruptedException ie) { ioe.printStackTrace();};
	               		   }
	                   }
	                   
	                   // Sleeps only when nothing was read and nothing was sent, so the loop does
	                   // not spin while the link is idle.
	                   if ((recvPacket == null) && (cmdPacket == null)) {
	                       Thread.sleep(10);
	                       
	                       tmpCount++;
	                       if (tmpCount==100) {
	                    	   tmpCount = 0;
	                       }
	                    }
            	   }
               } catch (IOException e) {
            	   e.printStackTrace();
               } catch (InterruptedException e) {
				e.printStackTrace();
			}
            }
            Log.i(TAG,"mainLoop exited");
        }
    };
    
    /**
     * Called from caller threads and from the loop thread alike; LinkedBlockingQueue allows both.
     */
    protected boolean addCommandPacket(CommandPacket packet) {
    	return listCommand.add(packet);
    }

    /**
     * Returns null when the queue is empty, which mainLoop treats as nothing to send.
     */
    protected CommandPacket getCommandPacket() {
    	if (listCommand.size() > 0) {
    		return listCommand.poll();
    	}
    	else {
    		return null;
    	}
    }
    
    /**
     * Static, so the chosen standard carries over to later instances and later connect calls.
     */
    protected static int standard = CommandPacket.DVBT;
    /**
     * Starts an asynchronous connect and returns true at once; the outcome arrives later as a
     * CONNECTION event pushed by the handlers.
     */
    public boolean connect(String connectStr) {
    	Log.i(TAG,"connect with "+connectStr);

    	if (status.bIsConnected) {
    		Log.w(TAG, "connect method called, but already connected");
    		return false;
    	} else if (status.bIsTryToConnect) {
    		Log.w(TAG, "connect method called, but already trying to connect");
    		return false;
    	}
    	ParamList params = new ParamList();
    	params.assign(connectStr);
    	String strValue = params.getString("standard");
    	// A missing or empty standard selects DVB-T. A non-empty value switches to 1-Seg only when
    	// it contains "oneseg", and any other value keeps the previous standard.
    	if ((strValue == null) || (strValue.length() == 0)) {
    		Log.e(TAG, "no standard in connection string use DVB-T");
    		standard = CommandPacket.DVBT;
    		CommandPacket.standard = CommandPacket.DVBT;
   		} else {
   			if (strValue.contains("oneseg")) {
   				standard = CommandPacket.ONESEG;
   				CommandPacket.standard = CommandPacket.ONESEG;
   			}
   		}
    	if (!initDevice()) {
    		return false;
    	}
    	// The loop thread starts here but does nothing until bIsTryToConnect is set at the end of
    	// this method.
    	loopRun = true;
    	new Thread(mainLoop).start();
    	
    	// microcodeResId is required: "none" means skip the microcode download, a number names a
    	// raw resource, and a missing value stops the loop that was just started and returns
    	// false.
    	strValue = params.getString("microcodeResId");
    	if ((strValue == null) || (strValue.length() == 0)) {
    		Log.e(TAG, "microcodeResId is not specified in connection string.");
    		loopRun = false;
    		return false;
    	} else if (strValue.equalsIgnoreCase("none")) {
    		microcodeResId = -1;
    	} else {
    		microcodeResId = Integer.parseInt(strValue);
    	}
    	
    	
    	deviceConnected = false;
    	status.bIsTryToConnect = true;
    	return true;
    }
    
    /**
     * Queues a close-session command only when connected; it always returns true.
     */
    public boolean disconnect() {
    	if (status.bIsConnected) {
        	status.bIsTryToDisconnect = true;
            addCommandPacket(CommandPacket.createCloseSessionPacket(1));
    	}
    	return true;
    }
    
    /**
     * Parses frequency and bandwidth from the tune string, then starts the scan and select
     * sequence when connected.
     */
    public boolean tune(String tuneStr) {
    	if (null == tuneStr) {
    		Log.i(TAG,"tuneStr is null");
    		// A null argument reuses the last tune string that was accepted while connected.
    		tuneStr = this.tuneString;
    		if (null == tuneStr) {
    			return false;
    		}
    	}

    	ParamList params = new ParamList();

    	Log.i(TAG,"tune with "+tuneStr);
    	params.assign(tuneStr);
    	
    	// A missing frequency also returns false here, because Integer.parseInt throws
    	// NumberFormatException on null.
    	String strFreq = params.getString("frequency");
    	try {
    		this.frequency = Integer.parseInt(strFreq);
    	} catch (NumberFormatException nex) {
    		Log.i(TAG,"frequency parameter is not a number");
    		return false;
    	}

		String strBw = params.getString("bandwidth");
    	// Default bandwidth is 6 MHz for 1-Seg and 8 MHz otherwise, used when the bandwidth
    	// parameter is missing or not a number.
    	if (standard == CommandPacket.ONESEG) {
    		this.bandwidth = 6000000;
    	} else {
    		this.bandwidth = 8000000;
    	}
    	try {
    		this.bandwidth = Integer.parseInt(strBw);
    	} catch (NumberFormatException nex) {
    		Log.i(TAG,"bandwidth parameter is not a number, use "+this.bandwidth+"hz");
    		
    	}
    	// Starting at 3, onReceiveSelectChannel allows exactly one resend: a failure raises it to
    	// 4, and a second failure finds 4 > 3 and gives up.
    	this.tuneRetryCount = 3;
    	
   		// When not connected, nothing is sent and the tune string is not stored, yet true is still
   		// returned.
   		if (status.bIsConnected) {
   			status.bIsTryToTune = true;
   			status.bIsTuned = false;
   			Log.i(TAG,"adding selectChannelCommand with "+this.frequency);
   			this.tuneString = tuneStr;
   			addCommandPacket(CommandPacket.createChannelScanPacket(this.frequency));
   		}
    	return true;
    }
    
    /**
     * Only marks the receiver as receiving; no command is sent to the device.
     */
    public boolean start() {
       	status.bIsInReceive = true;
    	return true;
    }
    
    public boolean stop() {
       	status.bIsTryToTune = false;
    	status.bIsTryToReceive = false;
    	
    	// After a detach the status is reset at once. Otherwise a stop command is sent only when
    	// connected and tuned with no stop already pending.
    	if (this.deviceDetached) {
    		status.bIsInReceive = false;
    		status.bIsTuned = false;
    	}
    	else if (status.bIsConnected && status.bIsTuned && !status.bIsTryToStop) {
    		status.bIsTryToTune = false;
    		status.bIsTryToReceive = false;
    		status.bIsTryToStop = true;
    		addCommandPacket(CommandPacket.createStopStreamingPacket());
    	}
    	return true;
    }

    /**
     * Copies the list, then sends an add command for the first PID that is neither preset nor
     * already added. Further PIDs are sent one by one from onReceiveAddPid.
     */
    public boolean setPIDListToReceive(int[] pidlist) {
    	if (status.bIsConnected) {
    		this.pidList = pidlist.clone();
    		this.pidSequence = 0;
    		// The loop body runs before the length check, so the first entry is always examined.
    		do {
	    		if (!isPresetPID(pidlist[this.pidSequence]) && !isAlreadyAddedPID(pidlist[this.pidSequence])) {
	   				Log.i(TAG,"adding addPid with "+pidlist[this.pidSequence]);
	    			addCommandPacket(CommandPacket.createAddPidPacket(this.pidList[this.pidSequence]));
	     			return true;
    			}
    			this.pidSequence++;
    		} while (this.pidSequence != pidlist.length);
    		
    		// When every PID is preset or already added, success is reported at once and no
    		// command is sent.
    		pushEvent(T1Message.Receiver.SETPIDLIST_RESULT, 1, 0);
    		return true;
    	} else {
    		return false;
    	}
    }

    /**
     * Copies the image and sends its first 256-byte chunk as sequence 1; onReceiveFirmwareUpgrade
     * sends the chunks that follow.
     */
    public boolean upgradeFirmware(byte[] firmwareData) {
    	if (status.bIsConnected) {
    		this.firmwareData = firmwareData.clone();
    		this.firmwareSequence = 1;
			addCommandPacket(CommandPacket.createFirmwareUpgradePacket(this.firmwareSequence, this.firmwareData, 0, 256));
    		return true;
    	} else {
    		Log.w(TAG, "upgradeFirmware called but not connected");
    		return false;
    	}
    }

    /* packet impl. sections */
    protected static int[] presetPIDs = {0x0,0x1,0x2,0x10,0x11,0x12,0x13,0x14,0x16,0x1e,0x1f}; 
	
    /**
     * Linear search of presetPIDs; these PIDs are never sent as add commands.
     */
    protected boolean isPresetPID(int pid) {
		boolean isPresetPID = false;

		for (int i : presetPIDs) {
			if (pid == i) { 
				isPresetPID = true;
				break;
			}
		}
		
		return isPresetPID;
	}
	
	/**
	 * Linear search of all 32 slots, so unused zero slots count as PID 0.
	 */
	protected boolean isAlreadyAddedPID(int pid) {
		boolean rv = false;
		for (int i : this.totalPidList) {
			if (pid == i) {
				rv = true;
				break;
			}
		}
		return rv;
	}
	
    /**
     * First handshake step: success queues the device-info request, and failure pushes CONNECTION
     * with values 1 and 2.
     */
    protected boolean onReceiveOpenSession(CommandPacket packet) {
    	if (packet.resultCode != 0) {
    		status.bIsTryToConnect = false;
   			pushEvent(T1Message.Receiver.CONNECTION, 1, 2); 
    	} else {
            addCommandPacket(CommandPacket.createGetDevInfoPacket());
    	}
    	return true;
    }

    /**
     * Parses the device info, then either finishes connecting or starts the microcode download
     * when a resource was given.
     */
    protected boolean onReceiveGetDevInfo(CommandPacket packet) {
    	if (packet.resultCode != 0) {
    		Log.e(TAG, "GetDevInfo retruns "+packet.resultCode);
    		status.bIsTryToConnect = false;
   			pushEvent(T1Message.Receiver.CONNECTION, 1, 2); 
    	} else {
    		// Type 1 layout: three bytes of firmware version, three bytes of hardware version, two
    		// 32-bit IDs, a 20-byte name and a 32-byte serial. A read error is only logged, and
    		// the handshake continues.
    		ByteReader reader = new ByteReader(new ByteArrayInputStream(packet.payloadBuffer, packet.payloadOffset, packet.payloadSize));
    		try {
	    		int type = reader.read();
	    		if (type == 1) {
	    			this.firmwareVersion = reader.read()+"."+reader.read()+"."+reader.read();
	    			this.hardwareVersion = reader.read()+"."+reader.read()+"."+reader.read();
	    			this.vendorId = (int)reader.readInt32(); 
	    			this.productId = (int)reader.readInt32();
	    			byte[] data = new byte[20];
	    			reader.read(data);
	    			this.deviceName = new String(data, 0, 20);
	    			data = new byte[32];
	    			reader.read(data);
	    			this.serialNumber = new String(data, 0, 32);
	    		} else {
	    			Log.w(TAG, "Device info type is not 1. it was "+type);
	    		}
    		} catch (IOException ioe) {
    			ioe.printStackTrace();
    			Log.w(TAG, "GetDevInfo packet cannot be parse as Type1, anyway ignore whole data");
    		}
			
    		// A microcodeResId of -1 comes from the "none" setting in connect().
    		if (microcodeResId == -1) {
    			Log.i(TAG,"Microcode is not needed");
        		status.bIsTryToConnect = false;
        		status.bIsConnected = true;
       			pushEvent(T1Message.Receiver.CONNECTION, 2, 0); 
    		} else {
	    		Log.i(TAG,"Sending microcode download");
	    		this.microcodeSequence = 1;
	    		InputStream microcodeStream = applicationContext.getResources().openRawResource(this.microcodeResId);
	    		try {
					// Sizes the buffer from available() and fills it with a single read call.
					this.microcodeData = new byte[microcodeStream.available()];
					microcodeStream.read(this.microcodeData);
	    		} catch (Exception ex) {
	    			ex.printStackTrace();
	    			Log.e(TAG, "Cannot read the MICROCODE from the resource");
	    			return false;
	    		} finally {
	    			try { microcodeStream.close(); } catch (IOException ioe) { ioe.printStackTrace(); }
	    		}
	    		// Chunks are 0x1E0 (480) bytes for DVB-T and 0xF0 (240) bytes otherwise.
	    		if (standard == CommandPacket.DVBT) {
	    			this.microcodePacketSize = 0x1E0;
	    		} else if (standard == CommandPacket.ONESEG) {
	    			this.microcodePacketSize = 0xF0;
	    		} else {
	    			Log.w(TAG,"microcode Packet size is unknown for your standard! set default to 240byte");
	    			this.microcodePacketSize = 0xF0;
	    		}
	    		addCommandPacket(CommandPacket.createMicrocodeDownloadPacket(this.microcodeSequence, this.microcodeData, 0, this.microcodePacketSize));
    		}
    	}
    	return true;
    }

    /**
     * Each successful response sends the next chunk until the next offset passes the data length,
     * then marks the receiver connected.
     */
    protected boolean onReceiveDownloadMicrocode(CommandPacket packet) {
    	if (packet.resultCode != 0) {
    		status.bIsTryToConnect = false;
   			pushEvent(T1Message.Receiver.CONNECTION, 1, 3); 
    	} else {
    		if (this.microcodeData == null) {
    			Log.w(TAG, "Invalid DownloadMicrocode response");
    			return false;
    		}
    		// With 480-byte chunks and 1000 bytes of data, offsets 480 and 960 are sent next, and
    		// at sequence 3 the offset is 1440 > 1000, which completes the download. For 960 bytes
    		// of data, offset 960 is not greater than 960, so one more chunk is sent at offset 960
    		// first.
    		int offset = (this.microcodeSequence * microcodePacketSize);
    		if (offset > this.microcodeData.length) {
    			if (status.bIsConnected) {
    				Log.w(TAG, "Microcode download complete message in connected status");
    			}
    			else {
    				Log.i(TAG,"Microcode download completed");
    				// notify connection success...
    				status.bIsTryToConnect = false;
    				status.bIsConnected = true;
   					pushEvent(T1Message.Receiver.CONNECTION, 2, 0); 
    			}
    		} else {
	    		this.microcodeSequence++;
	    		addCommandPacket(CommandPacket.createMicrocodeDownloadPacket(this.microcodeSequence, this.microcodeData, offset, this.microcodePacketSize));
    		}
    	}
    	return true;
    }

    /**
     * Set to 3 by tune() and counted up by onReceiveSelectChannel.
     */
    protected int tuneRetryCount;
    /**
     * A successful scan queues the select-channel command; a failure clears the tune state and
     * pushes TUNE with values 0 and -603.
     */
    protected boolean onReceiveChannelScan(CommandPacket packet) {
    	if (packet.resultCode != 0) {
    		status.bIsTryToTune = false;
    		status.bIsTuned = false;
    		status.bIsInReceive = false;

    		pushEvent(T1Message.Receiver.TUNE, 0, -603);
    	} else  {
    		addCommandPacket(CommandPacket.createSelectChannelPacket(frequency, bandwidth));
    	}
    	
    	return true;
    }
    
    protected boolean onReceiveSelectChannel(CommandPacket packet) {
    	if (packet.resultCode != 0) {
    		// Gives up once the count is above 3; otherwise it increments the count and resends
    		// the same frequency and bandwidth.
    		if (tuneRetryCount > 3) {
	    		status.bIsTryToTune = false;
	    		status.bIsTuned = false;
	    		status.bIsInReceive = false;
	
	    		pushEvent(T1Message.Receiver.TUNE, 0, -603);
    		} else {
    			tuneRetryCount ++;
	    		addCommandPacket(CommandPacket.createSelectChannelPacket(frequency, bandwidth));
    		}
    	} else  {
    		// A successful tune resets the record of added PIDs, so each new tune builds its PID
    		// list from scratch.
    		status.bIsTryToTune = false;
    		status.bIsTuned = true;
    		this.currentPidCount = 0;
    		this.totalPidList = new int[32];
    		pushEvent(T1Message.Receiver.TUNE, 1, 0);
    	}
    	
    	return true;
    }
    
    /**
     * Either response clears the pending-stop flag; only success clears the receive and tuned
     * flags and pushes TUNE with values 0 and 0.
     */
    protected boolean onReceiveStopStreaming(CommandPacket packet) {
    	if (packet.resultCode != 0) {
    		status.bIsTryToStop = false;
   			pushEvent(T1Message.Receiver.RECEIVE_DATA, 0, 0); 
    	} else {
    		status.bIsTryToStop = false;
    		status.bIsInReceive = false;
    		status.bIsTuned = false;
   			pushEvent(T1Message.Receiver.TUNE, 0, 0); 
    	}
    	return true;
    }
    
    /**
     * Records the confirmed PID, skips preset and duplicate entries, then sends the next add or
     * reports that the whole list is done.
     */
    protected boolean onReceiveAddPid(CommandPacket packet) {
    	if (packet.resultCode != 0) {
   			pushEvent(T1Message.Receiver.SETPIDLIST_RESULT, 0, 0); 
    	} else {
        	// Responses that arrive while a stop is pending, or after the connection has dropped,
        	// are ignored.
        	if (status.bIsConnected && !status.bIsTryToStop) { // ignore addPID result in tryToStop status...
	    		this.totalPidList[this.currentPidCount++] = this.pidList[this.pidSequence];
	    		this.pidSequence++;
	    		// Skips, for example, a list of 0x100, 0x0, 0x100: after 0x100 is confirmed, 0x0
	    		// is preset and the second 0x100 is already added, so success is reported.
	    		while (this.pidList.length > this.pidSequence) {
	    			if (isPresetPID(this.pidList[this.pidSequence]) || isAlreadyAddedPID(this.pidList[this.pidSequence])) {
	    				this.pidSequence++;
	    			} else {
	    				break;
	    			}
	    		}
	    		
	    		if (this.pidList.length <= this.pidSequence) {
	    			pushEvent(T1Message.Receiver.SETPIDLIST_RESULT, 1, 0);
	    		} else {
	    			Log.i(TAG, "adding addPid with "+this.pidList[this.pidSequence]+" count will be "+this.currentPidCount);
	    			addCommandPacket(CommandPacket.createAddPidPacket(this.pidList[this.pidSequence]));
	    		}
        	}
    	}
		return true;
    }
    
    /**
     * Same chunk scheme as the microcode download, with fixed 256-byte chunks and a progress event
     * for each acknowledged chunk.
     */
    protected boolean onReceiveFirmwareUpgrade(CommandPacket packet) {
    	if (packet.resultCode != 0) {
   			pushEvent(T1Message.Receiver.FIRMWARE_UPGRADE, 0, 0); 
    	} else {
    		int offset = this.firmwareSequence * 256;
    		int size = 256;
    		if (offset > this.firmwareData.length) {
    			Log.i(TAG,"Firmware update completed");
    			pushEvent(T1Message.Receiver.FIRMWARE_UPGRADE, 1, 0); 
    		} else {
    			// Progress reports the bytes acknowledged so far against the total length.
    			pushEvent(T1Message.Receiver.FIRMWARE_UPGRADE_PROGRESS, this.firmwareSequence * 256, this.firmwareData.length);
    			this.firmwareSequence++;
    			addCommandPacket(CommandPacket.createFirmwareUpgradePacket(this.firmwareSequence, this.firmwareData, offset, size));
    		}
    	}
		return true;
    }
    
	/**
	 * Stream data is pushed to native code only while this value is non-zero.
	 */
	protected int nativeHandle = 0;
	/**
	 * Default destination ports, replaced by the values from the first summon packet.
	 */
	protected int heartBeatPort = 9292;
	protected int avPort = 9292;
	protected int commandPort = 9292;
	protected boolean summonReceived = false;
	/**
	 * Signal metrics start at -1 and are updated from media type 2 packets.
	 */
	protected int signalInbandPower = -1;
	protected int signalBER = -1;
	protected int signalSNR = -1;
	

}
