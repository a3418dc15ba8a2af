/*
 * Drives a USB-attached DAB/FM radio receiver through a request-and-acknowledge command protocol
 * and turns its replies into integer events and data streams for a caller. initialize opens the
 * USB receiver, registers this object as the packet parser's command and report callback, and
 * starts a loop thread. That thread opens the device once connect asks for it, then reads and
 * parses packets. Public requests such as connect, tune, stop and setParam set status flags and
 * write command packets; the ack and report methods, reached from parsing on the loop thread,
 * advance multi-step sequences (version, play mode, channel list) and clear those flags. Results
 * leave through pushEvent, to native code or an Android Handler depending on setNativeMode, while
 * audio frames go to pushTSData and collected radio text or slides go to BufferIntegerMap. The
 * required call order is initialize, connect, a successful ID_CONNECTED event, then tune and
 * start.
 */
package com.fenlavo.brengine.receiver;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.fenlavo.brengine.BufferIntegerMap;
import com.fenlavo.brengine.ParamList;
import com.fenlavo.brengine.T1Message;
import com.fenlavo.io.ByteArrayReader;
import com.fenlavo.io.ByteWriter;
import com.fenlavo.protocol.glovane.CommandCallback;
import com.fenlavo.protocol.glovane.CommandPacket;
import com.fenlavo.protocol.glovane.DABConfig;
import com.fenlavo.protocol.glovane.FMConfig;
import com.fenlavo.protocol.glovane.PacketBuilder;
import com.fenlavo.protocol.glovane.PacketParser;
import com.fenlavo.protocol.glovane.ReportCallback;
import com.fenlavo.usbhost.DeviceEvent;
import com.fenlavo.usbhost.UsbInputStream;
import com.fenlavo.usbhost.UsbOutputStream;
import com.fenlavo.usbhost.UsbReceiver;
import com.fenlavo.util.ByteUtil;
import com.fenlavo.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;

public class AndroidUsbGlovaneReceiver implements CommandCallback, ReportCallback {

    static final String TAG = "AndroidUsbGlovaneReceiver";
    private int nativeHandle;
    protected Context applicationContext;
    protected UsbReceiver usbReceiver;
    protected PacketParser packetParser = new PacketParser();

    /**
     * Snapshot of request and connection flags. The bIsTryTo flags mark a request sent to the
     * device whose acknowledgement has not arrived yet; the ack handlers clear them and set the
     * matching result flag. It is an inner class, so outside code needs a receiver instance to
     * create one, which getNewStatus provides.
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
        public boolean bIsTryToSetPlayMode;
    }

    /**
     * True once the loop thread has opened the USB streams; it gates packet reading in the main
     * loop, and connect resets it before a new attempt.
     */
    private boolean usbConnected;
    public TStatus status = new TStatus();
    private UsbInputStream usbIn;
    private UsbOutputStream usbOut;

    /**
     * Holds MODE_DAB or MODE_FM; set by connect and by setParam(SET_RECEIVER_MODE), and read by
     * every mode-dependent branch, including ackSetPlayMode when it chooses which channel list to
     * load.
     */
    private int currentReceiverMode;
    /**
     * Channel indexes remembered for a tune that first needs a mode switch; onChannelListCompleted
     * selects the stored index once the new list has arrived.
     */
    protected int currentDabChannelIndex;
    protected int currentFmChannelIndex;
    protected String tuneString;

    Thread loopThread;
    /**
     * Written by the caller thread and read by the loop thread, hence volatile: clearing loopRun
     * asks the loop to exit, and the loop sets loopTerminated as its last step, which disconnect
     * polls for.
     */
    protected volatile boolean loopRun, loopTerminated;

    /**
     * Body of the background thread. While connect has a request pending, it keeps trying to open
     * the device; once the device is open, it reads and dispatches packets until the stream yields
     * none, then starts over.
     */
    protected Runnable mainLoop = new Runnable() {
        public void run() {
            while (loopRun) {
                // Attempted only while a connect request is pending and the streams are not yet
                // open, so a successful open is not repeated.
                if (status.bIsTryToConnect && !usbConnected) {
                    try {
                        if (usbReceiver.connect()) {
                            // Both streams wrap the same receiver, and every command packet in
                            // this class is written to usbOut, so no command can go out before
                            // this point.
                            usbIn = new UsbInputStream(usbReceiver);
                            usbOut = new UsbOutputStream(usbReceiver);
                            usbConnected = true;

                            Log.i(TAG, "adding get version packet to queue");
                            // The version request starts the connect sequence: ackGetVersion sends
                            // the play mode, the play mode acknowledgement leads to the channel
                            // list request, and the final list acknowledgement marks the receiver
                            // connected.
                            CommandPacket packet = PacketBuilder.createGetVersionPacket();
                            if (!packet.writeToStream(usbOut)) {
                                Log.e(TAG, "writing to usb has failed");
                                // A failed write is reported as ID_CONNECTED with arg 1 and param
                                // 2, the same event sent when opening the device throws.
                                pushEvent(ID_CONNECTED, 1, 2);
                            }
                        } else {
                            // The device is not available yet, so the open is retried every 500 ms
                            // while bIsTryToConnect stays set.
                            Thread.sleep(500);
                        }
                    } catch (Exception e) {
                        Log.i(TAG, "usbReceiver is null, this means no device connected");
                        // Any exception ends the attempt: the pending flag is cleared so the loop
                        // stops retrying, and the failure is reported.
                        status.bIsTryToConnect = false;
                        pushEvent(ID_CONNECTED, 1, 2);
                    }
                }

                if (usbConnected) {
                    // Packets are read and parsed one after another until readFromStream returns
                    // null or the loop is told to stop; parsing dispatches to the ack and report
                    // methods on this thread.
                    CommandPacket packet = packetParser.readFromStream(usbIn);
                    while (packet != null && loopRun) {
                        packetParser.parsePacket(packet);
                        packet = packetParser.readFromStream(usbIn);
                    }
                }
            }

            Log.i(TAG, "main loop exited");
            // Set as the very last step, so disconnect goes on only after the loop has left its
            // reads.
            loopTerminated = true;
        }
    };

    /**
     * Destination of stream data when nativeMode is false; it stays null until setNativeMode
     * supplies it, and while it is null pushTSData drops the data.
     */
    private ByteBuffer javaBuffer;

    private Handler callbackHandler;

    /**
     * Classification of the stream-0 frame in progress. It is decided from the header of the
     * frame's first chunk and applied to the following chunks until the last one.
     */
    private boolean audioFrame = false;
    private boolean epgFrame = false;
    /**
     * Selects the output path of pushEvent and pushTSData: the native methods by default, or the
     * Handler and ByteBuffer given to setNativeMode.
     */
    private boolean nativeMode = true;

    /**
     * When bool is false, callback must be non-null before the first event, because pushEvent
     * sends every message to it without a check.
     */
    public void setNativeMode(boolean bool, Handler callback, ByteBuffer buffer) {
        nativeMode = bool;
        callbackHandler = callback;
        javaBuffer = buffer;
    }

    /**
     * Keys accepted by getParam. Values come back as 4-byte integers, except GET_CHANNEL_LIST,
     * which returns a packed list; GET_TUNE_STRING and the two version keys get no answer and make
     * getParam return false.
     */
    final public static int GET_TUNE_STRING = 0;
    final public static int GET_FIRMWARE_VERSION = 1;
    final public static int GET_HARDWARE_VERSION = 2;
    final public static int GET_SIGNAL_STRENGTH = 3;
    final public static int GET_HAS_BATTERY = 4;
    final public static int GET_RECEIVER_MODE = 9100;
    final public static int GET_HW_INBANDPOWER = 3000;
    final public static int GET_HW_SNR = 3001;
    final public static int GET_HW_BER = 3002;
    final public static int GET_CAP_CHANNEL_SCAN = 3500;

    /**
     * Keys accepted by setParam. SET_RECEIVER_MODE, SET_FREQUENCY_TABLE and
     * SET_BACKGROUND_SCAN_INTERVAL read a 4-byte integer from the value array; the other two
     * ignore it.
     */
    final public static int SET_START_CHANNEL_SCAN = 3501;
    final public static int SET_STOP_CHANNEL_SCAN = 3502;
    final public static int SET_FREQUENCY_TABLE = 3503;
    final public static int SET_RECEIVE_CHANNEL_LIST = 3504;
    final public static int GET_CHANNEL_LIST = 3505;
    final public static int SET_BACKGROUND_SCAN_INTERVAL = 3506;

    final public static int SET_RECEIVER_MODE = 9101;

    /**
     * Event codes passed to pushEvent. ID_CONNECTED carries arg 2 on success, and arg 1 with param
     * 2 on failure; ID_TUNED carries arg 1 when tuned and arg 0 when not, with the device result
     * code as param after a failed select.
     */
    final private static int ID_CONNECTED = 1000;
    final private static int ID_TUNED = 1001;
    final private static int ID_DEVICE_EVENT = 1005;
    final private static int ID_CHANNEL_SCAN = 1015;
    final private static int ID_CHANNEL_MAP = 1016;
    final private static int ID_DLS_DATA = 1017;
    final private static int ID_RADIO_TEXT = 1021;
    final private static int ID_SETPLAYMODE_REPLY = 1022;

    /**
     * Because TStatus is an inner class, this gives callers an instance bound to this receiver
     * that they can pass to getStatus.
     */
    public TStatus getNewStatus() {
        return new TStatus();
    }

    /**
     * Last signal values reported by the device, returned by getParam for the GET_HW keys; they
     * read 0 until the first signal report arrives.
     */
    private int inbandPower;
    private int snr;
    private int ber;

    /**
     * Collects the chunks of one multi-part radio data message; handleRadioData appends each chunk
     * and publishes the whole buffer when the last one arrives.
     */
    public class RadioDataProcessor {
        private ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        /**
         * Used only as a prefix in log messages.
         */
        public String TAG;
        
        public RadioDataProcessor(String tag) {
            TAG = tag;
        }
        public void reset() {
            buffer.reset();
        }

        public void addData(byte[] data, int offset, int length) throws IOException {
            buffer.write(data, offset, length);
        }

        public byte[] toByteArray() {
            return buffer.toByteArray();
        }
    }

    /**
     * One processor per data kind. A new one is created on each first chunk, so a message never
     * carries bytes left over from the previous one.
     */
    private RadioDataProcessor dlplusData;
    private RadioDataProcessor dlsData;
    private RadioDataProcessor slsData;
    private RadioDataProcessor rdsData;

    /**
     * These mode values are also the integers sent in the set-play-mode packet and returned for
     * GET_RECEIVER_MODE.
     */
    static final public int MODE_FM = 0;
    static final public int MODE_DAB = 1;
    static final public int MODE_INVALID = -1;
    /**
     * Returned by getDabCurrentEpgChannelIndex when no EPG channel is known for the current
     * selection.
     */
    static final public int INVALID_CHANNEL_INDEX = -1;

    public AndroidUsbGlovaneReceiver() {
    }

    /*
     * Receiver Interface
     */
    // Return value signals the result of initialize 
    public boolean initialize(Object params) {
        // Returns true only if params is a Context and the USB receiver initializes with it. On
        // success, the device callbacks are registered and the loop thread is started and left
        // running, doing no work until connect asks for a connection.
        boolean result = false;

        Log.i(TAG, "Initialize");

        // The receiver is created for this vendor and product pair, and two further pairs are
        // added to the products it accepts.
        int vendorId = 0x1874;
        int productId = 0x313B;

        usbReceiver = new UsbReceiver(vendorId, productId);
        usbReceiver.addProduct(0x1268, 0x30C);
        usbReceiver.addProduct(0x1268, 0x30D);
        usbReceiver.deviceType = UsbReceiver.DEVICE_GLOVANE;

        if (params instanceof Context) {
            applicationContext = (Context) params;
            if (usbReceiver.initialize(applicationContext)) {
                // Cleared here so that connect is not refused because of a detach flag left from
                // an earlier initialize.
                usbDetached = false;
                usbReceiver.setDeviceEvent(new DeviceEvent() {
                    // Suppresses repeated detach callbacks: only the first detach after an attach
                    // pushes ID_DEVICE_EVENT with arg 2.
                    boolean alreadyDetached = false;

                    public void onDeviceAttach() {
                        alreadyDetached = false;
                        usbDetached = false;
                        // An attach is only reported as ID_DEVICE_EVENT arg 1; it does not start a
                        // connection by itself.
                        pushEvent(ID_DEVICE_EVENT, 1, 0);
                    }

                    public void onDeviceDetach() {
                        if (!alreadyDetached) {
                            pushEvent(ID_DEVICE_EVENT, 2, 0);
                            alreadyDetached = true;
                        }
                        // Set on every detach, so that connect refuses and stop only clears local
                        // flags.
                        usbDetached = true;
                    }
                });

                // These must be set before the loop starts, because parsing a packet dispatches to
                // these callbacks.
                packetParser.commandCallback = this;
                packetParser.reportCallback = this;

                loopRun = true;
                loopTerminated = false;
                loopThread = new Thread(mainLoop);
                loopThread.start();
                result = true;
            }
        } else {
            Log.e(TAG, "parameter of initialize is not a context");
        }
        return result;
    }

    // Return value signals the result of finalize 
    public boolean finalize(int cmd) {
        // Disconnects only when a connection has completed; the method returns true in every case.
        if (status.bIsConnected) {
            disconnect();
        }
        return true;
    }

    /**
     * receiverString is a parameter list; receiver_mode selects "fm" or "dab" (DAB if missing).
     */
    // Return value signals if the request for connecting to a service has been accepted
    public boolean connect(String receiverString) {
        // The request is accepted only when the device is attached and no connection exists or is
        // in progress. The method returns true once the request is queued, and the outcome arrives
        // later as an ID_CONNECTED event.
        boolean result = false;
        Log.i(TAG, "connect with " + receiverString);

        if (usbDetached) {
            Log.w(TAG, "USB Device is detached");
        } else if (status.bIsConnected) {
            Log.w(TAG, "connect method called, but already connected");
        } else if (status.bIsTryToConnect) {
            Log.w(TAG, "connect method called, but already trying to connect");
        } else {
            ParamList params = new ParamList();
            params.assign(receiverString);

            String modeStr;

            // A receiver_mode other than fm or dab, or none at all, selects DAB.
            modeStr = params.getString("receiver_mode");
            if (modeStr != null && modeStr.equals("fm")) {
                currentReceiverMode = MODE_FM;
            } else if (modeStr != null && modeStr.equals("dab")) {
                currentReceiverMode = MODE_DAB;
            } else {
                currentReceiverMode = MODE_DAB; // default
            }

            // usbConnected is reset so the loop opens the device again. If an earlier disconnect
            // stopped the loop thread, a new one is started here, because the loop is what
            // performs the connection.
            usbConnected = false;
            status.bIsTryToConnect = true;
            if (loopTerminated) {
                loopRun = true;
                loopTerminated = false;
                loopThread = new Thread(mainLoop);
                loopThread.start();
            }
            result = true;
        }

        return result;
    }

    // Return value signals if the disconnection request has been accepted
    public boolean disconnect() {
        // Only a completed connection is torn down; while a connect is still pending, this does
        // nothing and returns true.
        if (status.bIsConnected) {
            status.bIsTryToDisconnect = false;
            status.bIsConnected = false;
            // The loop is stopped and awaited before the USB device is disconnected, so the loop
            // thread is no longer reading the streams when the device closes. The wait polls every
            // 10 ms and has no timeout.
            loopRun = false;
            Log.i(TAG, "set loopRun false and wiat the thread termination");
            do {
                try {
                    Thread.sleep(10);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (!loopTerminated);
            Log.i(TAG, "usbReceiver disconnect");
            usbReceiver.disconnect();
        }
        return true;
    }

    /**
     * Set by the device detach callback and cleared on attach or initialize; while it is set,
     * connect refuses and stop only resets local flags.
     */
    private boolean usbDetached;

    /**
     * Each channel list has a composing queue filled by acknowledgements and a composed reference
     * that points to it only once the list is complete. getParam and the channel lookups read only
     * the composed lists, which are null while a new list is loading; the DAB ensemble and
     * frequency queues are filled in place.
     */
    LinkedBlockingQueue<FmChannelInfo> composedFmChannelList;
    LinkedBlockingQueue<FmChannelInfo> composingFmChannelList;

    LinkedBlockingQueue<DabFrequencyInfo> composedDabFrequencyList;
    LinkedBlockingQueue<DabEnsembleInfo> composedDabEnsembleList;

    LinkedBlockingQueue<DabChannelInfo> composedDabChannelList;
    LinkedBlockingQueue<DabChannelInfo> composingDabChannelList;

    /**
     * Selection derived by setCurrentDabChannelIndex; reportDabDataReady uses it to decide which
     * stream frames belong to the tuned service.
     */
    protected DabChannelInfo currentDabChannelInfo;
    protected DabChannelInfo currentDabEpgChannelInfo;
    protected DabEnsembleInfo currentDabEnsembleInfo;

    protected FmChannelInfo currentFmChannelInfo;

    protected void setCurrentDabChannelIndex(int index) {
        // All three are cleared first, so any early return below leaves no stale selection.
        currentDabChannelInfo = null;
        currentDabEpgChannelInfo = null;
        currentDabEnsembleInfo = null;
        currentDabChannelIndex = index;

        // Without a completed channel list, only the index is stored; on a tune,
        // onChannelListCompleted calls this again once the list has arrived.
        if (composedDabChannelList != null) {
            // find by channelIndex
            for (DabChannelInfo chInfo : composedDabChannelList) {
                if (chInfo.channelIndex == index) {
                    currentDabChannelInfo = chInfo;
                    Log.i(TAG, "SELECT CHANNEL : serviceId=" + chInfo.serviceId + ", subChannelId=" + chInfo.subChannelId);
                }
            }

            if (currentDabChannelInfo == null) {
                Log.e(TAG, "Invalid channel index " + index);
                return;
            }

            // The ensemble is found through the channel's ensembleIndex; its ensembleId is what
            // reportDabDataReady compares with each frame header.
            for (DabEnsembleInfo esbInfo : composedDabEnsembleList) {
                if (esbInfo.ensembleIndex == currentDabChannelInfo.ensembleIndex) {
                    currentDabEnsembleInfo = esbInfo;
                    Log.i(TAG, "CURRENT ENSEMBLE : ensembleId=" + esbInfo.ensembleId + ", ensembleName=" + esbInfo.label);
                }
            }

            if (currentDabEnsembleInfo == null) {
                Log.e(TAG, "Ensemble info is not found for channel index " + index);
                return;
            }

            // data service (3) carrying the EPG application (5)
            for (DabChannelInfo chInfo : composedDabChannelList) {
                // If several such services exist, the last one wins; if there is none, the EPG
                // info stays null and ackDabSelect skips selecting an EPG channel.
                if (chInfo.ensembleIndex == currentDabEnsembleInfo.ensembleIndex && chInfo.serviceType == ServiceType.PACKET
                        && chInfo.applicationType == ApplicationType.EPG) {
                    currentDabEpgChannelInfo = chInfo;
                    Log.i(TAG, "EPG CHANNEL : subChannelId=" + chInfo.subChannelId);
                }
            }
        }
    }

    protected void setCurrentFmChannelIndex(int index) {
        // The index is stored even when no entry matches. The first matching entry is used; with a
        // list but no match the info is cleared, while with no list the previous info is kept.
        currentFmChannelIndex = index;

        if (composedFmChannelList != null) {
            for (FmChannelInfo chInfo : composedFmChannelList) {
                if (chInfo.channelIndex == index) {
                    currentFmChannelInfo = chInfo;
                    return;
                }
            }

            currentFmChannelInfo = null;
        }
    }

    // Return value signals if the request for tuning to a parameter set has been accepted 
    public boolean tune(String tuneString) {
        // Returns true only when the select or mode-change packet was written; the tune outcome
        // arrives later as ID_TUNED from ackDabSelect or ackFmSelect.
        boolean result = false;

        if (tuneString == null) {
            Log.e(TAG, "TuneString is null");
        } else {
            Log.i(TAG, "tune(" + tuneString + ")");

            int channelIndex;

            if (!status.bIsConnected) {
                Log.e(TAG, "Receiver is not connected");
            } else {
                ParamList params = new ParamList();
                params.assign(tuneString);

                try {
                    // A missing channel key also ends in the catch, because Integer.valueOf throws
                    // NumberFormatException for null.
                    channelIndex = Integer.valueOf(params.getString("channel"));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    Log.e(TAG, "Tune string channel number is not an integer");
                    return result;
                }

                // Unlike connect, a missing or unknown receiver_mode here means keeping the
                // current mode.
                String modeStr = params.getString("receiver_mode");
                int newMode;

                if (modeStr != null && modeStr.equals("fm")) {
                    newMode = MODE_FM;
                } else if (modeStr != null && modeStr.equals("dab")) {
                    newMode = MODE_DAB;
                } else {
                    newMode = MODE_INVALID;
                }

                // bIsTryToTune marks the pending tune for the select acknowledgement. When a mode
                // switch comes first, it marks it for onChannelListCompleted instead, which runs
                // after the new channel list arrives.
                status.bIsTuned = false;
                status.bIsTryToTune = true;

                if (currentReceiverMode == MODE_DAB) {
                    // The DAB selection is looked up before the packet is sent, so stream frames
                    // can be matched as soon as the device delivers data.
                    setCurrentDabChannelIndex(channelIndex);

                    if (newMode == MODE_INVALID || newMode == MODE_DAB) {
                        CommandPacket packet = PacketBuilder.createDabSelectPacket(channelIndex);
                        result = packet.writeToStream(usbOut);
                    } else {
                        // Switching to FM: the index is kept and the mode change starts the chain
                        // set play mode, FM set mode, preset list, after which
                        // onChannelListCompleted selects preset currentFmChannelIndex. For
                        // example, tuning channel 3 with mode fm while in DAB ends with preset 3
                        // selected.
                        currentFmChannelIndex = channelIndex;
                        result = setIntParam(SET_RECEIVER_MODE, newMode);
                    }

                } else if (currentReceiverMode == MODE_FM) {
                    if (newMode == MODE_INVALID || newMode == MODE_FM) {
                        CommandPacket packet = PacketBuilder.createFmSelectByPresetIndex(channelIndex);
                        result = packet.writeToStream(usbOut);
                    } else {
                        // Switching to DAB: the DAB list is reloaded after the mode change, and
                        // onChannelListCompleted then selects DAB channel currentDabChannelIndex.
                        currentDabChannelIndex = channelIndex;
                        result = setIntParam(SET_RECEIVER_MODE, newMode);
                    }
                } else {
                    Log.e(TAG, "Receiver has no proper mode (DAB/FM)");
                }
            }
        }
        return result;
    }

    // Return value signals if the request for starting/resuming streaming has been accepted 
    public boolean start() {
        // Only marks the receiver as receiving; no packet is sent, so data delivery depends on the
        // earlier tune.
        status.bIsInReceive = true;
        return true;
    }

    // Return value signals if the request for stopping streaming has been accepted 
    public boolean stop() {

        boolean result = true;

        // With the device gone, nothing can be sent, so only the local flags are cleared and the
        // call counts as accepted.
        if (usbDetached) {
            status.bIsInReceive = false;
            status.bIsTuned = false;
        } else if (!status.bIsConnected) {
            Log.w(TAG, "Disconnected receiver get Stop command");
            result = false;
        } else {
            Log.i(TAG, "Stop called");

            // All pending flags are cleared first, so a late select acknowledgement no longer
            // reports a tune.
            status.bIsTryToTune = false;
            status.bIsTryToReceive = false;
            status.bIsTryToStop = false;
            status.bIsInReceive = false;
            status.bIsTuned = false;

            if (currentReceiverMode == MODE_DAB) {
                // bIsTryToStop lets ackDabStop push ID_TUNED with arg 0 once the device confirms.
                status.bIsTryToStop = true;
                CommandPacket packet = PacketBuilder.createDabStopAllServicePacket();
                result = packet.writeToStream(usbOut);
            } else if (currentReceiverMode == MODE_FM) {
                status.bIsTryToStop = true;
                CommandPacket packet = PacketBuilder.createFmStop();
                result = packet.writeToStream(usbOut);
            } else {
                result = false;
            }
        }
        return result;
    }

    // Return value signals if the request for setting PIDs/filters has been accepted ( Glovane is not supported)
    public boolean setFilterList(int[] filterList) {
        return false;
    }


    // Return value signals if the request for setting the parameter specified has been accepted
    public boolean setParam(int key, byte[] value, Boolean valueStore) {

        // Returns whether the command packet was written, and false for keys it does not handle.
        // Every branch writes to usbOut, so it relies on the loop thread having opened the device.
        boolean result = false;

        Log.i(TAG, "setParam " + key);

        if (key == SET_RECEIVER_MODE) {
            // The mode changes locally before the device answers. ackSetPlayMode then reloads the
            // channel list for the new mode, and the pending flags decide which event follows.
            status.bIsTryToSetPlayMode = true;
            currentReceiverMode = ByteUtil.LE32(value, 0);
            Log.i(TAG, "SET_RECEIVER_MODE = " + currentReceiverMode);

            CommandPacket cmd = PacketBuilder.createSetPlayModePacket(currentReceiverMode);

            result = cmd.writeToStream(usbOut);
        } else if (key == SET_START_CHANNEL_SCAN) {
            // The device database is cleared before the scan. Its write result is ignored and the
            // scan packet's result is returned; in neither mode only the clear is sent and false
            // is returned.
            CommandPacket cmdClearDb = PacketBuilder.createClearDbPacket();
            cmdClearDb.writeToStream(usbOut);

            if (currentReceiverMode == MODE_DAB) {
                CommandPacket cmd = PacketBuilder.createDabScanPacket(true, true);
                result = cmd.writeToStream(usbOut);
            } else if (currentReceiverMode == MODE_FM) {
                CommandPacket cmd = PacketBuilder.createFmScan();
                result = cmd.writeToStream(usbOut);
            }
        } else if (key == SET_FREQUENCY_TABLE) {
            // Only frequencyTable is overridden on the default config, so every other field sent
            // takes its default value.
            DABConfig dabConfig = DABConfig.getDefaultConfig();

            dabConfig.frequencyTable = ByteUtil.LE32(value, 0);
            Log.i(TAG, "SET_FREQUENCY_TABLE = " + dabConfig.frequencyTable);

            CommandPacket cmd = PacketBuilder.createDabSetConfigPacket(dabConfig);
            result = cmd.writeToStream(usbOut);
        } else if (key == SET_BACKGROUND_SCAN_INTERVAL) {
            // The interval is taken in seconds; onChannelListCompleted sends an interval of 0
            // after a DAB connect.
            int timeInSec = ByteUtil.LE32(value, 0);
            Log.i(TAG, "SET_BACKGROUND_SCAN_INTERVAL = " + timeInSec);

            CommandPacket cmd = PacketBuilder.createDabSetBgScanPacket(timeInSec);
            result = cmd.writeToStream(usbOut);
        } else if (key == SET_RECEIVE_CHANNEL_LIST) {
            // Starts a fresh DAB list load: ensembles and frequencies go into new queues, and the
            // composed channel list stays null until the sequence ensemble info, ensemble labels,
            // channel info, channel labels completes. The value argument is ignored, which is why
            // the ack handlers pass null.
            if (currentReceiverMode == MODE_DAB) {
                composedDabFrequencyList = new LinkedBlockingQueue<DabFrequencyInfo>();
                composedDabEnsembleList = new LinkedBlockingQueue<DabEnsembleInfo>();
                composedDabChannelList = null;
                composingDabChannelList = new LinkedBlockingQueue<DabChannelInfo>();
                Log.i(TAG, "Start receive DAB channel list");
                CommandPacket cmd = PacketBuilder.createDabGetAllEnsembleInfoPacket();
                result = cmd.writeToStream(usbOut);
            } else if (currentReceiverMode == MODE_FM) {
                // FM presets are gathered in composingFmChannelList and published by
                // ackFmGetPresetChInfo when the last record arrives.
                composedFmChannelList = null;
                composingFmChannelList = new LinkedBlockingQueue<FmChannelInfo>();
                Log.i(TAG, "Start receive FM channel list");
                CommandPacket cmd = PacketBuilder.createFmGetAllPresetChInfo();
                result = cmd.writeToStream(usbOut);
            }
        }
        return result;
    }

    /**
     * @param key   Parameter name
     * @param value int parameter value
     * @return true if the request for setting the parameter specified has been accepted, otherwise false
     */
    public boolean setIntParam(int key, int value) {
        // Packs value with ByteUtil.LE32 into a 4-byte array, the form setParam reads back at
        // offset 0; null is passed for valueStore.
        byte[] values = new byte[4];
        ByteUtil.LE32(values, 0, value);
        return setParam(key, values, null);
    }

    public boolean getIntParam(int returnValue, byte[] value, MutableInteger valueSize) {
        // Writes returnValue into the first 4 bytes of value and reports a size of 4. An array
        // shorter than 4 bytes gets nothing written and returns false, with valueSize untouched.
        boolean result = false;

        if (value.length >= 4) {
            ByteUtil.LE32(value, 0, returnValue);

            if (valueSize != null) {
                valueSize.value = 4;
            }

            result = true;
        }
        return result;
    }

    /**
     * Out-parameter for getParam: the caller passes it as valueSize and reads back the number of
     * bytes written.
     */
    public class MutableInteger
    {
        public int value;
        public MutableInteger(int value)
        {
            this.value = value;
        }
        public int intValue () {
            return value;
        }
    }

    // Return value signals if the requested parameter has been written to value
    public boolean getParam(int key, byte[] value, Object valueSize) {

        // For the integer keys valueSize is cast straight to MutableInteger, so it must be that
        // type or null.
        if (value == null)
            return false;

        if (key == GET_TUNE_STRING) {
            // not supported
        } else if (key == GET_FIRMWARE_VERSION) {
            // not supported
        } else if (key == GET_HARDWARE_VERSION) {
            // not supported
        } else if (key == GET_SIGNAL_STRENGTH) {
            // Signal strength is answered as 0 in both modes; with no valid mode, the call falls
            // through to false.
            if (currentReceiverMode == MODE_DAB) {
                return getIntParam(0, value, (MutableInteger)valueSize);
            } else if (currentReceiverMode == MODE_FM) {
                return getIntParam(0, value, (MutableInteger)valueSize);
            }
        } else if (key == GET_HAS_BATTERY) {
            return getIntParam(0, value, (MutableInteger)valueSize);
        } else if (key == GET_HW_INBANDPOWER) {
            return getIntParam(inbandPower, value, (MutableInteger)valueSize);
        } else if (key == GET_HW_SNR) {
            return getIntParam(snr, value, (MutableInteger)valueSize);
        } else if (key == GET_HW_BER) {
            return getIntParam(ber, value, (MutableInteger)valueSize);

        } else if (key == GET_CAP_CHANNEL_SCAN) {
            // Reports channel scanning as supported by returning 1.
            return getIntParam(1, value, (MutableInteger)valueSize);
        } else if (key == GET_RECEIVER_MODE) {
            Log.i(TAG, "getParam(GET_RECEIVER_MODE) :" + currentReceiverMode);
            return getIntParam(currentReceiverMode, value, (MutableInteger)valueSize);
        } else if (key == GET_CHANNEL_LIST) {
            // Layout written below: a 4-byte channel count, then for each channel a 4-byte index,
            // a 1-byte flag, a 1-byte label length and the label bytes. Two channels with 5- and
            // 3-byte labels give 4 + 11 + 9 = 24 bytes.
            int totalBytes = 0;
            if (currentReceiverMode == MODE_DAB) {
                if (composedDabChannelList == null) {
                    Log.w(TAG, "composedChannelList is null");
                    return false;
                }

                ArrayList<DabChannelInfo> applicationChannels = new ArrayList<DabChannelInfo>();

                // skip data services
                for (DabChannelInfo chInfo : composedDabChannelList) {
                    // Packet-mode services are left out, so the count covers only the listed
                    // entries, whose channelIndex values keep the device numbering and may have
                    // gaps.
                    if (chInfo.serviceType == ServiceType.PACKET) {
                        continue;
                    }
                    applicationChannels.add(chInfo);
                }

                ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
                ByteWriter byteWriter = new ByteWriter(arrayOutputStream);
                // write # of channels
                try {
                    byteWriter.writeInt32LE(applicationChannels.size());
                    totalBytes += 4;
                    for (DabChannelInfo chInfo : applicationChannels) {
                        byteWriter.writeInt32LE(chInfo.channelIndex); // 4 bytes
                        totalBytes += 4;
                        byteWriter.writeInt8(chInfo.caFlag); // 1 byte
                        totalBytes += 1;
                        byte[] label = chInfo.label; // 1 + N bytes

                        byteWriter.writeInt8(label.length);
                        totalBytes ++;
                        byteWriter.write(label);
                        totalBytes += label.length;
                        Log.i(TAG, "DAB Channel " + chInfo.channelIndex + " " + new String(label));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
                // The size is reported before the copy, so even when value is too small and false
                // is returned, the caller can read the required byte count.
                if (valueSize != null && valueSize instanceof MutableInteger) {
                    ((MutableInteger) valueSize).value = totalBytes;
                }

                try {
                    // An IndexOutOfBoundsException from a too-short value array is turned into a
                    // false return.
                    System.arraycopy(arrayOutputStream.toByteArray(), 0, value, 0, totalBytes);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                    return false;
                }
                return true;

            } else if (currentReceiverMode == MODE_FM) {
                if (composedFmChannelList == null) {
                    Log.w(TAG, "composedFmChannelList is null");
                    return false;
                }

                ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
                ByteWriter byteWriter = new ByteWriter(arrayOutputStream);
                // write # of channels
                try {
                    // FM entries use the same layout, with the flag byte always 0 and a label
                    // built from the frequency.
                    byteWriter.writeInt32LE(composedFmChannelList.size());
                    totalBytes += 4;
                    for (FmChannelInfo chInfo : composedFmChannelList) {
                        byteWriter.writeInt32LE(chInfo.channelIndex); // 4 bytes
                        totalBytes += 4;
                        byteWriter.writeInt8(0); // 1 byte
                        totalBytes += 1;
                        // The frequency is split into a whole part and hundredths: 98500 gives 98
                        // and 9850 % 100 = 50, so "98.50 MHz"; 100050 gives 100 and 5, padded to
                        // "100.05 MHz".
                        String labelStr = (chInfo.frequency / 1000 + "") + "." + (chInfo.frequency / 10 % 100 < 10 ? "0" + chInfo.frequency / 10 % 100 : chInfo.frequency / 10 % 100) + " MHz";
                        byte[] label = labelStr.getBytes(); // 1 + N bytes
                        byteWriter.writeInt8(labelStr.length());
                        totalBytes ++;
                        byteWriter.write(label);
                        totalBytes += labelStr.length();
                        Log.i(TAG, "FM Channel " + chInfo.channelIndex + " " + labelStr);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
                if (valueSize != null && valueSize instanceof MutableInteger) {
                    ((MutableInteger) valueSize).value = totalBytes;
                }

                try {
                    System.arraycopy(arrayOutputStream.toByteArray(), 0, value, 0, totalBytes);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                    return false;
                }
                return true;
            }
        }
        return false;
    }

    // Copies the current status into outputStatus; always returns true
    public boolean getStatus(TStatus outputStatus) {
        // Copied field by field, so the caller's object does not change when the receiver's status
        // later does.
        outputStatus.bIsTryToConnect = status.bIsTryToConnect;
        outputStatus.bIsTryToDisconnect = status.bIsTryToDisconnect;
        outputStatus.bIsTryToTune = status.bIsTryToTune;
        outputStatus.bIsTryToReceive = status.bIsTryToReceive;
        outputStatus.bIsTryToStop = status.bIsTryToStop;
        outputStatus.bIsConnected = status.bIsConnected;
        outputStatus.bIsTuned = status.bIsTuned;
        outputStatus.bIsInReceive = status.bIsInReceive;
        outputStatus.signalPowerLevel = status.signalPowerLevel;
        outputStatus.batteryPowerLevel = status.batteryPowerLevel;
        outputStatus.bIsTryToSetPlayMode = status.bIsTryToSetPlayMode;

        return true;
    }

    // native method
    private native int ndkPushEvent(int msgType, int eventArg, int eventParam);

    /**
     * Returns the native call's result in native mode and 1 otherwise. In Handler mode the message
     * carries the event as what and the two values as arg1 and arg2, and it is handled on the
     * Handler's thread rather than on the loop thread that usually calls this.
     */
    public int pushEvent(int event, int eventArg, int eventParam) {
        int result = 1;
        if (nativeMode) {
            result = ndkPushEvent(event, eventArg, eventParam);
        } else {
            // push Message to JAVA GUI thread
            Message msg = new Message();
            msg.what = event;
            msg.arg1 = eventArg;
            msg.arg2 = eventParam;
            callbackHandler.sendMessage(msg);
        }
        return result;
    }

    private native int ndkPushTSData(byte[] buffer, int offset, int length);

    /**
     * In Java mode the bytes are appended at the buffer's position and 0 is returned;
     * ByteBuffer.put throws BufferOverflowException when fewer than nSize bytes remain.
     */
    public int pushTSData(byte[] nBuf, int nOffset, int nSize) {
        int result = 0;
        if (nativeMode) {
            result = ndkPushTSData(nBuf, nOffset, nSize);
        } else {
            if (javaBuffer != null) {
                javaBuffer.put(nBuf, nOffset, nSize);
            }
        }
        return result;
    }

    public int pushEpgData(byte[] nBuf, int nOffset, int nSize) {
        // EPG payload is only decoded as UTF-8 and logged; it is not forwarded anywhere, and the
        // method returns 0 in every case.
        String content = null;
        try {
            content = new String(nBuf, nOffset, nSize, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.i(TAG, "EPG : " + content);

        return 0;
    }

    @Override
    public void ackGetVersion(
            int deviceMajorVersion,
            int deviceMinorVersion,
            int deviceMinorReleaseVersion,
            int deviceTestVersionNumber,
            String deviceReleaseDate) {
        // Outside a connect attempt, a version acknowledgement is only logged; during one, it
        // sends the chosen receiver mode as the second step of the connect sequence.
        Log.i(TAG, "Ack GetVersion " + deviceMajorVersion + "." + deviceMinorVersion + "." + deviceMinorReleaseVersion + " test " + deviceTestVersionNumber + " " + deviceReleaseDate);
        if (status.bIsTryToConnect) {
            // set play mode
            CommandPacket cmd = PacketBuilder.createSetPlayModePacket(currentReceiverMode);
            cmd.writeToStream(usbOut);
        }
    }

    @Override
    public void ackSetPlayMode(int result) {
        // The result code is not checked. FM first switches to preset mode, whose acknowledgement
        // loads the preset list; DAB loads its channel list directly. Both paths end in the
        // channel-list completion that finishes a connect, tune or mode change.
        Log.i(TAG, "CMD_SetPlayMode : " + result);
        if (currentReceiverMode == MODE_FM) {
            Log.i(TAG, "FM_SetMode(1) to preset mode");
            CommandPacket packet = PacketBuilder.createFmSetMode(1);
            packet.writeToStream(usbOut);
        } else {
            setParam(SET_RECEIVE_CHANNEL_LIST, null, null);
        }
    }

    @Override
    public void ackGetPlayMode(int playMode) {
        // Only logs; currentReceiverMode is not updated from the device's answer.
        if (playMode == RC_ERROR) {
            Log.e(TAG, "CMD_GetPlayMode error");
        }
        if (playMode != currentReceiverMode) {
            Log.w(TAG, "receiverMode is differ from PlayMode playMode=" + playMode + ", receiverMode=" + currentReceiverMode);
        }
    }

    @Override
    public void ackGetTimeInfo(TimeInfo timeInfo) {
    }

    @Override
    public void ackClearDb(int result) {
        Log.e(TAG, "CMD_ClearDb " + result);
    }

    @Override
    public void ackSaveDb(int result) {
        if (result == RC_ERROR) {
            Log.e(TAG, "CMD_SaveDb error");
        }
    }

    @Override
    public void ackGetSysInfo(SystemInfo systemInfo) {
    }

    @Override
    public void ackUpdateFw(int result) {
    }

    @Override
    public void ackSetAdc(int adcResult) {
    }

    @Override
    public void ackDabSetConfig(int result) {
        Log.i(TAG, "ACK_DAB_SetConfig " + result);
    }

    @Override
    public void ackDabGetConfig(DABConfig config) {
    }

    @Override
    public void ackDabSetSvcFollowingCfg(int result) {
    }

    @Override
    public void ackDabGetSvcFollowingCfg(
            int signalLostTimer,
            int signalWeakTimer,
            int softMuteVolume,
            int berHysteresis,
            int signalDeltaAlarmMeasurementPeriod) {
    }

    @Override
    public void ackDabSetSoftMuteCfg(int result) {
    }

    @Override
    public void ackDabGetSoftMuteCfg(
            int rssiFadeInSlope,
            int rssiFadeOutSlope,
            int rssiSoftMuteThreshold) {
    }

    @Override
    public void ackDabSelect(int result) {
        // RC_ERROR is only logged and leaves bIsTryToTune set, so no ID_TUNED event follows it;
        // unknown codes are logged as well.
        if (result == RC_ERROR) {
            Log.e(TAG, "CMD_DabSelect error");
        } else if (result == RC_NO_CHANNEL_INFO) {
            Log.e(TAG, "CMD_DabSelect no channel Info");

            // Checking bIsTryToTune ensures that a tune request pushes one ID_TUNED at most.
            if (status.bIsTryToTune) {
                status.bIsTryToTune = false;
                status.bIsTuned = false;
                pushEvent(ID_TUNED, 0, result);
            }
        } else if (result == RC_OK) {
            Log.i(TAG, "CMD_DabSelect OK");

            if (status.bIsTryToTune) {
                status.bIsTryToTune = false;
                status.bIsTuned = true;
                pushEvent(ID_TUNED, 1, 0);

                // After the audio service is tuned, the ensemble's EPG data channel found by
                // setCurrentDabChannelIndex is selected as well, so its frames can reach
                // pushEpgData.
                if (currentReceiverMode == MODE_DAB) {
                    int epgIndex = getDabCurrentEpgChannelIndex();
                    if (epgIndex == INVALID_CHANNEL_INDEX) {
                        Log.e(TAG, "Invalid epg index, cannot get EPG, maybe no EPG channel in this ensemble");
                    } else {
                        Log.i(TAG, "Select EPG channel at " + epgIndex);
                        CommandPacket cmd = PacketBuilder.createDabSelectDataChannelPacket(epgIndex);
                        cmd.writeToStream(usbOut);
                    }
                }
            }
        } else {
            Log.i(TAG, "CMD_DabSelect return " + result);
        }
    }

    @Override
    public void ackDabScan(int result) {
        if (result == RC_ERROR) {
            Log.e(TAG, "CMD_DabScan error");
        }
    }

    @Override
    public void ackDabTune(int result) {
        if (result == RC_ERROR) {
            Log.e(TAG, "CMD_DabTune error");
        }
    }

    @Override
    public void ackDabStop(int result) {
        if (result == RC_ERROR) {
            Log.e(TAG, "CMD_DabStop error");
        } else {
            Log.i(TAG, "Stopped");
            // Any non-error result confirms the stop, but the event is pushed only if stop
            // requested it.
            if (status.bIsTryToStop) {
                status.bIsTryToStop = false;
                status.bIsTuned = false;
                pushEvent(ID_TUNED, 0, 0);
            }
        }
    }

    @Override
    public void ackDabGetPlayInfo(DabPlayInfo playInfo) {
    }

    @Override
    public void ackDabGetSignalStatus(DabSignalInfo signalInfo) {
        // Stores the values that getParam returns for GET_HW_INBANDPOWER, GET_HW_SNR and
        // GET_HW_BER.
        inbandPower = signalInfo.rssi;
        snr = signalInfo.snr;
        ber = signalInfo.ber;
    }

    private void onChannelListCompleted() {
        // Finishes whichever request caused the list load. The branches are checked in order: a
        // pending connect wins over a tune, which wins over a mode change; with none pending, the
        // list was refreshed on its own and ID_CHANNEL_MAP is sent.
        if (status.bIsTryToConnect) {
            status.bIsTryToConnect = false;
            status.bIsConnected = true;
            // ID_CONNECTED with arg 2 signals success; bIsConnected is set here, so tune and
            // disconnect accept requests from now on.
            pushEvent(ID_CONNECTED, 2, 0);

            // disable background scan
            if (currentReceiverMode == MODE_DAB) {
                Log.i(TAG, "Disable background scan");
                CommandPacket cmd = PacketBuilder.createDabSetBgScanPacket(0);
                cmd.writeToStream(usbOut);
            }
        } else if (status.bIsTryToTune) {
            // A tune that needed a mode change ends here: the mode flag is cleared without an
            // event, and the remembered index is selected in the new list, after which
            // ackDabSelect or ackFmSelect reports ID_TUNED.
            status.bIsTryToSetPlayMode = false;

            if (currentReceiverMode == MODE_DAB) {
                // Called again because the channel list it needs was still null when tune stored
                // the index.
                setCurrentDabChannelIndex(currentDabChannelIndex);
                CommandPacket cmd = PacketBuilder.createDabSelectPacket(currentDabChannelIndex);
                cmd.writeToStream(usbOut);
            } else if (currentReceiverMode == MODE_FM) {
                setCurrentFmChannelIndex(currentFmChannelIndex);
                CommandPacket cmd = PacketBuilder.createFmSelectByPresetIndex(currentFmChannelIndex);
                cmd.writeToStream(usbOut);
            }
        } else if (status.bIsTryToSetPlayMode) {
            status.bIsTryToSetPlayMode = false;
            pushEvent(ID_SETPLAYMODE_REPLY, 1, 0);
        } else {
            pushEvent(ID_CHANNEL_MAP, 1, 0);
        }
    }

    /**
     * @return currently selected DabChannelInfo
     */
    protected DabChannelInfo getDabCurrentChannelInfo() {
        return currentDabChannelInfo;
    }

    /**
     * @return currently selected DabEnsembleInfo
     */
    protected DabEnsembleInfo getDabCurrentEnsembleInfo() {
        return currentDabEnsembleInfo;
    }

    /**
     * @return currently selected DabChannelInfo for EPG
     */
    protected DabChannelInfo getDabCurrentEpgChannelInfo() {
        return currentDabEpgChannelInfo;
    }

    protected int getDabCurrentEpgChannelIndex() {
        DabChannelInfo epgChannelInfo = getDabCurrentEpgChannelInfo();
        return epgChannelInfo == null ? INVALID_CHANNEL_INDEX : epgChannelInfo.channelIndex;
    }

    @Override
    public void ackDabGetChannelInfo(DabChannelInfo channelInfo, boolean completed) {
        // Index 0xFE is handled as the end marker: it finishes the load without requesting labels,
        // and composedDabChannelList, nulled when the load began, stays null.
        if (channelInfo.channelIndex == 0xFE) {
            onChannelListCompleted();
        } else {

            // The queue is created by setParam(SET_RECEIVE_CHANNEL_LIST), which starts every DAB
            // list load.
            composingDabChannelList.add(channelInfo);

            // After the last channel record, labels for all channels are requested, and the label
            // acknowledgements fill in each entry.
            if (completed) {
                CommandPacket cmd = PacketBuilder.createDabGetAllChannelLabelPacket();
                cmd.writeToStream(usbOut);
            }
        }
    }

    @Override
    public void ackDabGetChannelLabel(
            int channelIndex,
            int requestType,
            int labelType,
            String label,
            int shortLabelMask,
            boolean completed) {
        // Labels are ignored when no list load is in progress, and the 0xFE marker is ignored
        // entirely.
        if (composingDabChannelList == null) {
            return;
        }
        if (channelIndex == 0xFE) {
            return;
        }
        // The label is stored as bytes in the platform default charset, and getParam later writes
        // them out unchanged.
        for (DabChannelInfo chInfo : composingDabChannelList) {
            if (channelIndex == chInfo.channelIndex) {
                chInfo.label = label.getBytes();
                Log.i(TAG, "DAB Channel label added : " + label + " at " + channelIndex + " ensembleIndex=" + chInfo.ensembleIndex + " serviceId=" + chInfo.serviceId + " subChannelId=" + chInfo.subChannelId + " serviceType=" + chInfo.serviceType + " application(program)Type=" + chInfo.applicationType + " dscType" + chInfo.dscType);
                break;
            }
        }

        if (completed) {
            // The composing queue itself becomes the composed list, so from here on getParam and
            // setCurrentDabChannelIndex see the labelled channels.
            composedDabChannelList = composingDabChannelList;
            onChannelListCompleted();
        }
    }

    @Override
    public void ackDabGetEnsembleInfo(DabEnsembleInfo ensembleInfo, boolean completed) {
        // The record is appended before the end-marker check, so a 0xFF or 0xFE entry is kept in
        // the list as well.
        if (composedDabEnsembleList != null) {
            composedDabEnsembleList.add(ensembleInfo);
        }

        // 0xFF and 0xFE end the load early with no ensembles, so onChannelListCompleted runs with
        // composedDabChannelList still null.
        if (ensembleInfo.ensembleIndex == 0xFF || ensembleInfo.ensembleIndex == 0xFE) {
            onChannelListCompleted();
            Log.w(TAG, "No ensemble info");
        } else if (completed) {
            CommandPacket cmd = PacketBuilder.createDabGetAllEnsembleLabelPacket();
            cmd.writeToStream(usbOut);
        }
    }

    @Override
    public void ackDabGetEnsembleLabel(
            int ensembleIndex,
            int requestType,
            int labelType,
            String label,
            int shortLabelMask,
            boolean completed) {

        // Every ensemble with the given index receives the label; the list exists because the list
        // load creates it first.
        for (DabEnsembleInfo ensemble : composedDabEnsembleList) {
            if (ensemble.ensembleIndex == ensembleIndex) {
                ensemble.label = label.getBytes();

                Log.i(TAG, "Ensemble : " + label + " id=" + ensemble.ensembleId + " freq=" + ensemble.frequency);
            }
        }

        // Third step of the DAB list load: after the last ensemble label, channel info for all
        // channels is requested.
        if (completed) {
            CommandPacket cmd = PacketBuilder.createDabGetAllChannelInfoPacket();
            cmd.writeToStream(usbOut);
        }
    }

    @Override
    public void ackDabGetFrequencyInfo(DabFrequencyInfo frequencyInfo, boolean completed) {
        // 0xFF marks a failed frequency query and completes the list. Otherwise frequencies are
        // stored and, after the last one, ensemble info is requested, which joins the same
        // sequence that SET_RECEIVE_CHANNEL_LIST starts.
        if (frequencyInfo.frequencyIndex == 0xFF) {
            Log.w(TAG, "No frequency get error");
            onChannelListCompleted();
        } else {
            if (composedDabFrequencyList != null) {
                composedDabFrequencyList.add(frequencyInfo);
            }
            Log.i(TAG, "Frequency=" + frequencyInfo.frequency + " index=" + frequencyInfo.frequencyIndex);

            if (completed) {
                CommandPacket cmd = PacketBuilder.createDabGetAllEnsembleInfoPacket();
                cmd.writeToStream(usbOut);
            }
        }
    }

    @Override
    public void reportBootDone() {
        Log.i(TAG, "BOOT DONE");
    }

    @Override
    public void reportTimeInfo(int deviceTimeInfoType, TimeInfo timeInfo) {
    }

    @Override
    public void reportAdcInfo(
            int deviceAdcInfoAdcChannel,
            int deviceAdcInfoAdcData) {
    }

    @Override
    public void reportDabPlayInfo(DabPlayInfo deviceDabPlayInfo) {
    }

    @Override
    public void reportDabSignalStatus(DabSignalInfo signalInfo) {
        Log.i(TAG, "DAB Signal Status snr=" + signalInfo.snr + " ber=" + signalInfo.ber);
        // Same storage as ackDabGetSignalStatus, here for signal values the device reports on its
        // own.
        inbandPower = signalInfo.rssi;
        snr = signalInfo.snr;
        ber = signalInfo.ber;
    }

    @Override
    public void reportDabScanInfo(DabScanInfo scanInfo) {
        Log.i(TAG, "DAB Scan " + scanInfo.scanProgress + "%, " + scanInfo.frequency + "kHz, index=" + scanInfo.frequencyIndex + ", status=" + scanInfo.status);
        // Scan progress goes out as ID_CHANNEL_SCAN, with the frequency as arg and the progress
        // percentage as param.
        pushEvent(ID_CHANNEL_SCAN, scanInfo.frequency, scanInfo.scanProgress);
    }

    /**
     * Appends one chunk. On the last chunk, the whole message is stored in BufferIntegerMap, and
     * its id and length are pushed with eventId, so the event names the stored buffer.
     */
    private void handleRadioData(RadioDataProcessor processor, int eventId, byte[] buffer, boolean lastData) {
        try {
            // The whole chunk array is appended; a processor must already exist, which the first
            // chunk of each message creates.
            processor.addData(buffer, 0, buffer.length);
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG,processor.TAG + " data cannot be collected");
        }

        if (lastData) {
            byte[] composedData = processor.toByteArray();
            if (composedData != null) {

                Log.i(TAG,processor.TAG + " data composed " + composedData.length + " bytes");
                int bufferId = BufferIntegerMap.addBuffer(composedData);
                pushEvent(eventId, bufferId, composedData.length);
            }
        }
    }

    @Override
    public void reportDabDlsReady(byte[] buffer, boolean firstData, boolean lastData) {
        Log.i(TAG, "DLS ready");
        // A first chunk starts a new processor, dropping any unfinished message.
        if (firstData) {
            dlsData = new RadioDataProcessor("DLS");
        }

        handleRadioData(dlsData, ID_DLS_DATA, buffer, lastData);
    }

    @Override
    public void reportDabDlplusReady(byte[] buffer, boolean firstData, boolean lastData) {
        Log.i(TAG, "DLPlus Ready");
        if (firstData) {
            dlplusData = new RadioDataProcessor("DL+");
        }

        handleRadioData(dlplusData, T1Message.Receiver.DAB_DLPLUS_DATA, buffer, lastData);
    }

    @Override
    public void reportDabSlsReady(byte[] buffer, boolean firstData, boolean lastData) {
        Log.i(TAG, "SLS Ready");
        if (firstData) {
            slsData = new RadioDataProcessor("SLS");
        }

        handleRadioData(slsData, T1Message.Receiver.DAB_SLS_DATA, buffer, lastData);
    }

    @Override
    public void reportDabIntellitextReady(byte[] buffer, boolean firstData, boolean lastData) {
        Log.i(TAG, "Intellitext Ready");
    }

    @Override
    public void reportDabChListChanged(int infoFlag, int currentNewChannelIndex) {
        Log.i(TAG, "ChList Changed");
    }

    @Override
    public void reportDabAnnouncement(int status, int currentSelectedChannelIndex, int announcementChannelIndex, int announcementType) {
        Log.i(TAG, "DAB Announcement");
    }

    @Override
    public void reportDabSvcFollowing(int status, int newChannelIndex) {
    }

    @Override
    public void reportDabSvcFollowingFmLink(int frequencyListCount) {
    }

    @Override
    public void reportDabSvcFollowingFmInfo(byte[] info) {
    }

    @Override
    public void reportDabDataReady(int streamId, byte[] buffer, int offset, int length, boolean firstData, boolean lastData) {
        // Only stream 0 is split into audio and EPG; data on other streams is just logged.
        if (streamId == 0) {
            if (firstData) {
                try {
                    // 8 byte header: int16, ensembleId, int16, subChannelId
                    ByteArrayReader reader = new ByteArrayReader(buffer, offset, 8);
                    // The first and third 16-bit values are skipped, and the byte after them gives
                    // the sub-channel id.
                    reader.readInt16();
                    int ensembleId = (int) reader.readInt16();
                    reader.readInt16();
                    int subChannelId = reader.read();
                    DabEnsembleInfo esbInfo = getDabCurrentEnsembleInfo();
                    DabChannelInfo chInfo = getDabCurrentChannelInfo();
                    DabChannelInfo epgInfo = getDabCurrentEpgChannelInfo();

                    // Reset for every new frame, so a frame for another service is never forwarded
                    // under the previous frame's classification.
                    audioFrame = false;
                    epgFrame = false;

                    // Nothing is forwarded until a DAB channel and its ensemble are selected and
                    // the frame's ensemble matches; when both sub-channel ids match, audio takes
                    // precedence over EPG.
                    if (chInfo != null && esbInfo != null && esbInfo.ensembleId == ensembleId) {
                        if (chInfo.subChannelId == subChannelId) {
                            audioFrame = true;
                        }

                        if (epgInfo != null && epgInfo.subChannelId == subChannelId) {
                            epgFrame = true;
                        }
                    }

                    if (audioFrame) {
                        // The 8 header bytes are skipped, so a first chunk of 200 bytes forwards
                        // 192.
                        pushTSData(buffer, offset + 8, length - 8);
                    } else if (epgFrame) {
                        pushEpgData(buffer, offset + 8, length - 8);
                    } else if (esbInfo != null && chInfo != null) {
                        Log.w(TAG, "Skip frame not my data" +
                                " ensemble=" + esbInfo.ensembleId + " subChannelId=" + chInfo.subChannelId +
                                ", stream ensemble=" + ensembleId + " subChannelId=" + subChannelId);
                    } else {
                        Log.w(TAG, "Skip frame before tune" +
                                ", stream ensemble=" + ensembleId + " subChannelId=" + subChannelId);
                    }

                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            } else {
                // Later chunks have no header and are forwarded whole, according to the first
                // chunk's classification.
                if (audioFrame) {
                    pushTSData(buffer, offset, length);
                }
                if (epgFrame) {
                    pushEpgData(buffer, offset, length);
                }
                // The last chunk clears the classification, so chunks arriving before the next
                // header are dropped.
                if (lastData) {
                    audioFrame = false;
                    epgFrame = false;
                }
            }
        } else {
            Log.i(TAG, "Data in other channel " + streamId + ", bytes=" + length);
        }
    }

    @Override
    public void reportDabXpadDataReady(byte[] buffer, boolean lastData) {
    }

    @Override
    public void reportFmPlayInfo(FmPlayInfo info) {
    }

    @Override
    public void reportFmSignalStatus(int signalStrength) {
        // FM reports only a strength, stored as the in-band power, so SNR and BER read back as 0
        // in FM.
        inbandPower = signalStrength;
        snr = ber = 0;

    }

    @Override
    public void reportFmScanInfo(FmScanInfo fmScanInfo) {
        Log.i(TAG, "FM Scan " + fmScanInfo.scanProgress + "%, " + fmScanInfo.currentFrequency + "kHz, status=" + fmScanInfo.status);
        // Same event as the DAB scan, with the current frequency as arg.
        pushEvent(ID_CHANNEL_SCAN, fmScanInfo.currentFrequency, fmScanInfo.scanProgress);
    }

    @Override
    public void reportFmRdsReady(byte[] buffer, boolean firstData, boolean lastData) {
        Log.i(TAG, "RDS ready");
        if (firstData) {
            // RDS chunks are gathered the same way as DLS and published as ID_RADIO_TEXT.
            rdsData = new RadioDataProcessor("RDS");
        }
        handleRadioData(rdsData, ID_RADIO_TEXT, buffer, lastData);
    }

    private Boolean newBoolean(boolean bool) {
        return bool;
    }

    private Object newInteger(int value) {
        return new MutableInteger(value);
    }

    @Override
    public void ackFmSetConfig(int result) {
    }

    @Override
    public void ackFmGetConfig(FMConfig config) {
    }

    @Override
    public void ackFmSetMode(int result) {
        Log.i(TAG, "ACK FM_SetMode " + result);
        // The result is not checked: the preset list is loaded either way, continuing the FM
        // connect or mode-change sequence.
        setParam(SET_RECEIVE_CHANNEL_LIST, null, null);
    }

    @Override
    public void ackFmGetMode(int fmMode) {
    }

    @Override
    public void ackFmSelect(int result, int frequency) {
        Log.i(TAG, "ACK_FM_SELECT " + result + ", frquency=" + frequency);
        // Any result other than RC_OK counts as a failed tune and is passed as the event param;
        // only a pending tune is reported.
        if (result == RC_OK) {
            if (status.bIsTryToTune) {
                status.bIsTryToTune = false;
                status.bIsTuned = true;
                pushEvent(ID_TUNED, 1, 0);
            }
        } else {
            if (status.bIsTryToTune) {
                status.bIsTryToTune = false;
                status.bIsTuned = false;
                pushEvent(ID_TUNED, 0, result);
            }
        }
    }

    @Override
    public void ackFmScan(int result) {
    }

    @Override
    public void ackFmSeek(int result) {
    }

    @Override
    public void ackFmStop(int result) {
    }

    @Override
    public void ackFmGetPlayInfo(FmPlayInfo info) {
    }

    @Override
    public void ackFmGetSignalStatus(int rssi) {
    }

    @Override
    public void ackFmGetPresetChInfo(FmChannelInfo chInfo, boolean completed) {
        Log.i(TAG, "ACK FM GetPresetChInfo");
        // Records arriving outside a list load are ignored; a null record adds nothing but can
        // still carry the completion flag.
        if (composingFmChannelList == null) {
            return;
        }
        if (chInfo != null) {
            composingFmChannelList.add(chInfo);
        }
        if (completed) {
            // The completion priority matches onChannelListCompleted, but the connect branch here
            // publishes the list and marks the receiver connected without calling it.
            if (status.bIsTryToConnect) {
                status.bIsTryToConnect = false;
                status.bIsConnected = true;
                Log.i(TAG, "Channel list ok. Connection completed");
                composedFmChannelList = composingFmChannelList;
                pushEvent(ID_CONNECTED, 2, 0);
            } else if (status.bIsTryToTune) {
                composedFmChannelList = composingFmChannelList;
                onChannelListCompleted();
            } else if (status.bIsTryToSetPlayMode) {
                status.bIsTryToSetPlayMode = false;
                composedFmChannelList = composingFmChannelList;
                pushEvent(ID_SETPLAYMODE_REPLY, 1, 0);
            } else if (chInfo == null) {
                    Log.w(TAG, "Error case / no channel list or invalid args");

                composedFmChannelList = null;

                pushEvent(ID_CHANNEL_MAP, 0, 0);
            } else {
                    Log.i(TAG, "Channel list ok");
                composedFmChannelList = composingFmChannelList;

                pushEvent(ID_CHANNEL_MAP, 1, 0);
            }
        }
    }

    @Override
    public void ackDabSetBgScan(int result) {
        Log.i(TAG, "ACK SetBgScan " + result);
    }
}
