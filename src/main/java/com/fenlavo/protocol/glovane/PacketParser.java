/*
 * Turns received device packets into calls on two application-supplied callback objects, one for
 * command acknowledgements and one for unsolicited reports. Packets come from readFromStream or
 * readFromByteArray and are then handed to parsePacket, which branches on the command ID. Simple
 * acks pass on the first payload byte, while structured replies are read field by field with
 * ByteArrayReader into callback holder objects. Both public callback fields must be set before
 * parsePacket runs. The dataSequence array keeps per-stream state across calls, so data-ready
 * packets must be passed in the order they arrive.
 */
package com.fenlavo.protocol.glovane;

import com.fenlavo.io.ByteArrayReader;
import com.fenlavo.util.Log;
import com.fenlavo.util.StringConvert;

import java.io.IOException;
import java.io.InputStream;

public class PacketParser {

	private static String TAG = "PacketParser";

	/**
	 * Adds 256 to negative inputs, which maps a sign-extended byte back into 0..255; for example a
	 * payload byte 0xF0 arrives as -16 and becomes 240. Non-negative inputs pass through
	 * unchanged, so values already in 0..255 are not altered.
	 */
	private int unsignedByte(int value) {
		value = value < 0 ? value + 256 : value;
		return value;
	}
	
	/**
	 * parsePacket()에서 사용될 callback 객체
	 * callback의 구현은 application에서 담당
	 */
	public CommandCallback commandCallback; 
	/**
	 * parsePacket checks both this field and commandCallback before reading any packet; if either
	 * is null, every packet is logged and dropped, including packets that only the other callback
	 * would handle.
	 */
	public ReportCallback reportCallback;
	/**
	 * One slot for each data-ready stream 0 to 3, holding the segment number of the last non-final
	 * segment seen on that stream. -1 means no transfer is in progress, so the next packet on that
	 * stream is treated as a first segment carrying a header.
	 */
	public int []dataSequence = {-1, -1, -1, -1};
	
	/**
	 * Returns null both when the packet's own readFromStream reports false and when it throws
	 * IOException (the stack trace is printed), so callers must null-check before calling
	 * parsePacket.
	 */
	public CommandPacket readFromStream(InputStream in) {
		CommandPacket packet = new CommandPacket();
		if (packet != null) {
			try {
				if (packet.readFromStream(in) == false)
					packet = null;
			} catch (IOException e) {
				e.printStackTrace();
				packet = null;
			}
		}
		return packet;
	}
	/**
	 * Does not examine any outcome of fromByteArray and always returns the new packet, so the
	 * caller gets a packet object even when the bytes do not form a complete packet.
	 */
	public CommandPacket readFromByteArray(byte []buffer,  int offset, int length) {

		CommandPacket packet = new CommandPacket();
		if (packet != null) {
			packet.fromByteArray(buffer, offset, length);
		}
		return packet;
	}


	/**
	 * 수신한 Packet을 매칭되는 Callback 함수를 호출한다. 
	 * <br>Command Packet인 경우 ackXXX 함수가, Report Packet인 경우 reportXXX() 함수가 호출되며
	 * <br>실제 구현은 application에서 담당한다.
	 * @param packet 수신된 CommandPacket 객체
	 * @return void
	 */	
	public void parsePacket(CommandPacket packet) {

		if (commandCallback == null) {
			Log.e(TAG, "CommandCallback is not specified");
			return;
		}
		if (reportCallback == null) {
			Log.e(TAG, "ReportCallback is not specified");
			return;
		}
		// The ID chosen here decides both the payload layout and which callback method receives
		// the result.
		int commandID = packet.getCommandId();

		byte []data = packet.getData();

		// A null payload ends processing here. The single-byte branches below index data[0], and
		// some index data[1], directly, so they rely on the payload having at least that many
		// bytes.
		if (data == null) {
			Log.w(TAG, "packet data is null, nothing to parse");
			return;
		}
		
		// The four data-ready report IDs map in order to stream indexes 0 to 3; that index selects
		// the dataSequence slot and is also passed to the callback.
		if (commandID == CommandPacket.RPT_DAB_DATA_READY_0 
				|| commandID == CommandPacket.RPT_DAB_DATA_READY_1 
				|| commandID == CommandPacket.RPT_DAB_DATA_READY_2 
				|| commandID == CommandPacket.RPT_DAB_DATA_READY_3 ) {
			int streamId = 0;
			
			if (commandID == CommandPacket.RPT_DAB_DATA_READY_0) {
				streamId = 0;
			}
			else if (commandID == CommandPacket.RPT_DAB_DATA_READY_1) {
				streamId = 1;
			}
			else if (commandID == CommandPacket.RPT_DAB_DATA_READY_2) {
				streamId = 2;
			}
			else if (commandID == CommandPacket.RPT_DAB_DATA_READY_3) {
				streamId = 3;
			}
			
			if (dataSequence[streamId] != -1 ) {
				// Segment numbers count down, so after a stored value of 5 the next expected
				// segment is 4. A stored 0 followed by 63 is accepted as the wrap-around. Any
				// other gap is only logged; the packet is still forwarded below.
				if (dataSequence[streamId] - 1 != packet.getSegmentNumber()) {
					// segment numbers count down and wrap from 0 to 63
					if (dataSequence[streamId] == 0 && packet.getSegmentNumber() == 63) {
						// OK;
					} else {
						Log.w(TAG, "Segment Number mismatch prev=" + dataSequence[streamId] + ", cur=" + packet.getSegmentNumber());
						Log.i(TAG, "Packet number=" + packet.getPacketNumber() + " Segment number=" + packet.getSegmentNumber() + " first=" + packet.isFirstSegment() + " last=" + packet.isLastSegment());
					}
				}
			} else {
				// first segment of a stream starts with a header
				
				ByteArrayReader in = new ByteArrayReader(packet.getInternalDataBuffer(), packet.getDataOffset(), packet.getDataLength());
				
				// With no transfer in progress, the payload starts with a header: three 16-bit
				// fields followed by one byte, 7 bytes in all. It is decoded only for logging. The
				// header bytes stay inside the offset and length later passed to
				// reportDabDataReady.
				try {
					int data_size = (int) in.readInt16();
					int ensembleId = (int) in.readInt16();
					int frame_size = (int) in.readInt16();
					int subChannelId = in.read();
					
					Log.i(TAG, "[" + streamId + "] First Segment " + packet.getSegmentNumber() + " data=" + data_size + " ensembleId=" + ensembleId + " frame_size=" + frame_size + " subChannelId=" + subChannelId);
				} catch (IOException e) {
					// A header that cannot be read only prints a trace; the sequence update and
					// the callback below still run.
					e.printStackTrace();
				}
			}
			
			// A last segment resets the slot to -1 so the stream's next packet is treated as a new
			// first segment. Otherwise the segment number is stored for the next check. Example:
			// segments 2, 1, 0 with 0 marked last store 2, pass 2-1==1 and store 1, then reset to
			// -1.
			if (packet.isLastSegment()) {
				dataSequence[streamId] = -1;
			} else {
				dataSequence[streamId] = packet.getSegmentNumber();
			}
			
			// Forwards the packet's internal buffer with its data offset and length, not the array
			// from getData, together with the first and last flags, so the callback can reassemble
			// the stream.
			reportCallback.reportDabDataReady(streamId, 
					packet.getInternalDataBuffer(), 
					packet.getDataOffset(), packet.getDataLength(),  
					packet.isFirstSegment(), packet.isLastSegment());
			
		}
		else if (commandID == CommandPacket.CMD_GET_TIME_INFO || commandID == CommandPacket.RPT_TIME_INFO) {
			// The query acknowledgement and the unsolicited time report share one decoder, which
			// picks the callback from the command ID.
			parseTimeInfoPacket(packet);
		}
		else if (commandID == CommandPacket.CMD_GET_SDK_VERSION) {
			parseGetVersionPacket(packet);
		}
		else if (commandID == CommandPacket.CMD_SET_PLAY_MODE) {
			// Single-byte acknowledgements pass the result code as an unsigned value, 0..255.
			commandCallback.ackSetPlayMode(unsignedByte(data[0]));
		}
		else if (commandID == CommandPacket.CMD_GET_PLAY_MODE) {
			commandCallback.ackGetPlayMode(unsignedByte(data[0]));				
		}
		else if (commandID == CommandPacket.CMD_CLEAR_DB) {
			commandCallback.ackClearDb(unsignedByte(data[0]));				
		}
		else if (commandID == CommandPacket.CMD_SAVE_DB) {
			commandCallback.ackSaveDb(unsignedByte(data[0]));				
		}
		else if (commandID == CommandPacket.CMD_GET_SYS_INFO) { 
			parseGetSysInfoPacket(packet);
		}
		else if (commandID == CommandPacket.CMD_UPDATE_FW) {
			commandCallback.ackUpdateFw(unsignedByte(data[0]));			
		}
		else if (commandID == CommandPacket.CMD_SET_ADC) {
			commandCallback.ackSetAdc(unsignedByte(data[0]));			
		}
		
		// DAB
		else if (commandID == CommandPacket.CMD_DAB_SET_CONFIG) {
			commandCallback.ackDabSetConfig(unsignedByte(data[0]));			
		}
		else if (commandID == CommandPacket.CMD_DAB_GET_CONFIG) {
			parseDabGetConfigPacket(packet);						
		}
		else if (commandID == CommandPacket.CMD_DAB_SET_SVC_FOLLOWING_CFG) {
			commandCallback.ackDabSetSvcFollowingCfg(unsignedByte(data[0]));
		}
		else if (commandID == CommandPacket.CMD_DAB_GET_SVC_FOLLOWING_CFG) {
			parseDabGetSvcFollowingCfgPacket(packet);			
		}
		else if (commandID == CommandPacket.CMD_DAB_SET_SOFT_MUTE_CFG) {
			commandCallback.ackDabSetSoftMuteCfg(unsignedByte(data[0]));			
		}
		else if (commandID == CommandPacket.CMD_DAB_GET_SOFT_MUTE_CFG) {
			parseDabGetSoftMuteCfgPacket(packet);
		}
		else if (commandID == CommandPacket.CMD_DAB_SELECT) {
			commandCallback.ackDabSelect(unsignedByte(data[0]));			
		}
		else if (commandID == CommandPacket.CMD_DAB_SCAN) {
			commandCallback.ackDabScan(unsignedByte(data[0]));			
		}
		else if (commandID == CommandPacket.CMD_DAB_TUNE) {
			commandCallback.ackDabTune(unsignedByte(data[0]));			
		}
		else if (commandID == CommandPacket.CMD_DAB_STOP) {
			commandCallback.ackDabStop(unsignedByte(data[0]));		
		}
		else if (commandID == CommandPacket.CMD_DAB_GET_PLAY_INFO 
				|| commandID == CommandPacket.RPT_DAB_PLAY_INFO) {
			parseDabPlayInfoPacket(packet);						
		}
		else if (commandID == CommandPacket.CMD_DAB_GET_SIGNAL_STATUS
				|| commandID == CommandPacket.RPT_DAB_SIGNAL_STATUS) {
			parseDabSignalStatusPacket(packet);
		}
		else if (commandID == CommandPacket.CMD_DAB_GET_CH_INFO) {
			parseDabGetChannelInfoPacket(packet);			
		}
		else if (commandID == CommandPacket.CMD_DAB_GET_CH_LABEL) {
			parseDabGetChannelLabelPacket(packet);
		}
		else if (commandID == CommandPacket.CMD_DAB_GET_ESB_INFO) {
			parseDabGetEnsembleInfoPacket(packet);
		}
		else if (commandID == CommandPacket.CMD_DAB_GET_ESB_LABEL) {
			parseDabGetEnsembleLabelPacket(packet);	
		}
		else if (commandID == CommandPacket.CMD_DAB_GET_FREQ_INFO) {
			parseDabGetFrequencyInfoPacket(packet);			
		}
		else if (commandID == CommandPacket.CMD_DAB_SET_BG_SCAN) {
			commandCallback.ackDabSetBgScan(unsignedByte(data[0]));			
		}
		else if (commandID == CommandPacket.RPT_DAB_SCAN_INFO) {
			parseReportDabScanInfoPacket(packet);		
		}
		
		// FM
		else if (commandID == CommandPacket.CMD_FM_SET_CONFIG) {
			commandCallback.ackFmSetConfig(unsignedByte(data[0]));		
		}
		else if (commandID == CommandPacket.CMD_FM_GET_CONFIG) {
			// The whole payload goes to FMConfig.parseFrom, and ackFmGetConfig is called whatever
			// parseFrom yields, unlike the DAB config path, which only calls back on a true
			// result.
			FMConfig fmConfig = new FMConfig();
			fmConfig.parseFrom(data, 0, data.length);
			commandCallback.ackFmGetConfig(fmConfig);
		}
		else if(commandID == CommandPacket.CMD_FM_SET_MODE) {
			commandCallback.ackFmSetMode(unsignedByte(data[0]));		
		}
		else if (commandID == CommandPacket.CMD_FM_GET_MODE) {
			commandCallback.ackFmGetMode(unsignedByte(data[0]));		
		}
		else if (commandID == CommandPacket.CMD_FM_SELECT) {
			// Layout: an unsigned result byte, then a 32-bit frequency. The frequency is read only
			// when the result is RC_OK and the payload holds at least 5 bytes (1 + 4); otherwise
			// the callback receives frequency 0.
			ByteArrayReader in = new ByteArrayReader(data, 0, data.length);
			try {
				int resultCode = unsignedByte(in.read());
				if (resultCode == CommandCallback.RC_OK) {
					if (data.length >= 5) {
						int frequency = (int)in.readInt32();
						commandCallback.ackFmSelect(resultCode, frequency);
					}
					else {
						commandCallback.ackFmSelect(resultCode, 0);
					}
				}
				else {
					commandCallback.ackFmSelect(resultCode, 0);
				}				
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else if (commandID == CommandPacket.CMD_FM_SCAN) {
			// Scan, seek and stop pass data[0] as a signed byte, so payload values 0x80 to 0xFF
			// reach these callbacks as -128 to -1.
			commandCallback.ackFmScan(data[0]);		
		}
		else if (commandID == CommandPacket.CMD_FM_SEEK) {
			commandCallback.ackFmSeek(data[0]);
		}
		else if (commandID == CommandPacket.CMD_FM_STOP) {
			commandCallback.ackFmStop(data[0]);		
		}
		else if (commandID == CommandPacket.CMD_FM_GET_PLAY_INFO) {		
			// Layout: status byte (made unsigned), audio mode byte, 32-bit frequency, FM mode,
			// current preset index and preset count, 9 bytes in all. If the reader throws
			// IOException, ackFmGetPlayInfo is not called.
			ByteArrayReader in = new ByteArrayReader(data, 0, data.length);				
			try {
				CommandCallback.FmPlayInfo fmPlayInfo = new CommandCallback.FmPlayInfo();
				fmPlayInfo.status = unsignedByte(in.read());
				fmPlayInfo.audioMode = in.read();
				fmPlayInfo.frequency = (int)in.readInt32();				
				fmPlayInfo.fmMode = in.read();
				fmPlayInfo.currentPresetIndex = in.read();
				fmPlayInfo.numberOfPresetChannels = in.read();							
				commandCallback.ackFmGetPlayInfo(fmPlayInfo);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else if (commandID == CommandPacket.CMD_FM_GET_PRESET_CH_INFO) {
			ByteArrayReader in = new ByteArrayReader(data, 0, data.length);
			try {
				CommandCallback.FmChannelInfo fmPresetChInfo = new CommandCallback.FmChannelInfo();
				// The first byte is either one of two marker values or a channel index. 0xFF and
				// 0xFE both produce a null info with the last flag forced true. Any other value is
				// stored as the index, followed by a 32-bit frequency, and the packet's own
				// last-segment flag is passed on.
				int FM_PresetInfo = unsignedByte(in.read());
				Log.i(TAG, "FM_PresetInfo = " + FM_PresetInfo);
				if (FM_PresetInfo == 0xFF) {						
					commandCallback.ackFmGetPresetChInfo(null, true);
				}
				else if (FM_PresetInfo == 0xFE) {						
					commandCallback.ackFmGetPresetChInfo(null, true);
				}
				else {
					fmPresetChInfo.channelIndex = FM_PresetInfo;
					fmPresetChInfo.frequency = (int)in.readInt32();			
					commandCallback.ackFmGetPresetChInfo(fmPresetChInfo, packet.isLastSegment());					
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else if (commandID == CommandPacket.CMD_FM_GET_SIGNAL_STATUS) {
			ByteArrayReader in = new ByteArrayReader(data, 0, data.length);
			try{
				// The acknowledgement carries RSSI as a 32-bit field, while RPT_FM_SIGNAL_STATUS
				// below reads a 16-bit field, so the two paths expect different payload sizes.
				int rssi = (int)in.readInt32();
				commandCallback.ackFmGetSignalStatus(rssi);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// REPORT
		else if (commandID == CommandPacket.RPT_BOOT_DONE) {
			reportCallback.reportBootDone();
		}
		else if (commandID == CommandPacket.RPT_ADC_INFO) { 
			parseReportAdcInfoPacket(packet);
		}
		else if (commandID == CommandPacket.RPT_DAB_DLS_READY) {
			reportCallback.reportDabDlsReady(data, packet.isFirstSegment(), packet.isLastSegment());
		}
		else if (commandID == CommandPacket.RPT_DAB_DL_PLUS_READY) {
			reportCallback.reportDabDlplusReady(data, packet.isFirstSegment(), packet.isLastSegment());
		}
		else if (commandID == CommandPacket.RPT_DAB_SLS_READY) {
			reportCallback.reportDabSlsReady(data, packet.isFirstSegment(), packet.isLastSegment());
		}
		else if (commandID == CommandPacket.RPT_DAB_INTELLITEXT_READY) {
			reportCallback.reportDabIntellitextReady(data, packet.isFirstSegment(), packet.isLastSegment());
		}
		else if (commandID == CommandPacket.RPT_DAB_CH_LIST_CHANGED) {
			// Two leading bytes, each converted to unsigned before the call.
			reportCallback.reportDabChListChanged(unsignedByte(data[0]), unsignedByte(data[1]));
		}
		else if (commandID == CommandPacket.RPT_DAB_ANNOUNCEMENT ) {
			ByteArrayReader in = new ByteArrayReader(data, 0, data.length);				
			try {
				// Layout: three single-byte fields, then a 16-bit announcement type, 5 bytes in
				// all; these values are not passed through unsignedByte.
				int startEnd = in.read(); 
				int currentChannelIndex = in.read();
				int announcementChannelIndex = in.read();
				int announcementType = (int)in.readInt16();
				reportCallback.reportDabAnnouncement(startEnd, currentChannelIndex, announcementChannelIndex, announcementType);	
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else if (commandID == CommandPacket.RPT_DAB_SVC_FOLLOWING) {
			reportCallback.reportDabSvcFollowing(unsignedByte(data[0]), unsignedByte(data[1]));
		}
		else if (commandID == CommandPacket.RPT_DAB_SVC_FOLLOWING_FM_INFO) {
			reportCallback.reportDabSvcFollowingFmInfo(data);
		}
		else if (commandID == CommandPacket.RPT_FM_PLAY_INFO) {
			// Same 9-byte layout as the CMD_FM_GET_PLAY_INFO acknowledgement, delivered to the
			// report callback instead.
			CommandCallback.FmPlayInfo fmPlayInfo = new CommandCallback.FmPlayInfo();
			ByteArrayReader in = new ByteArrayReader(data, 0, data.length);				
			try {
				fmPlayInfo.status = unsignedByte(in.read());
				fmPlayInfo.audioMode = in.read();
				fmPlayInfo.frequency = (int)in.readInt32();
				fmPlayInfo.fmMode = in.read();
				fmPlayInfo.currentPresetIndex = in.read();
				fmPlayInfo.numberOfPresetChannels = in.read();				
				reportCallback.reportFmPlayInfo(fmPlayInfo);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else if (commandID == CommandPacket.RPT_FM_SIGNAL_STATUS) { 
			ByteArrayReader in = new ByteArrayReader(data, 0, data.length);
			try{
				int rssi = (int)in.readInt16();
				reportCallback.reportFmSignalStatus(rssi);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else if (commandID == CommandPacket.RPT_FM_SCAN_INFO) {
			// Layout: unsigned status byte, 32-bit current frequency, scanned-frequency count
			// byte, progress byte, 7 bytes in all.
			CommandCallback.FmScanInfo fmScanInfo = new CommandCallback.FmScanInfo();
			ByteArrayReader in = new ByteArrayReader(data, 0, data.length);
			try{				
				fmScanInfo.status = unsignedByte(in.read());
				fmScanInfo.currentFrequency = (int) in.readInt32();				
				fmScanInfo.numberOfScannedFrequency = in.read();
				fmScanInfo.scanProgress = in.read();				
				reportCallback.reportFmScanInfo(fmScanInfo);
			} catch (IOException e) {				
				e.printStackTrace();
			}
		}
		else if (commandID == CommandPacket.RPT_FM_RDS_READY) {
			reportCallback.reportFmRdsReady(data, packet.isFirstSegment(), packet.isLastSegment());
		}		
	}
	
	/**
	 * Reads a fixed 15-byte layout from the start of getData(): three single bytes, two 32-bit
	 * fields (frequency and its ID), then four count and progress bytes. The report is sent only
	 * if every read completes without IOException.
	 */
	private void parseReportDabScanInfoPacket(CommandPacket packet)
	{
		CommandCallback.DabScanInfo scanInfo = new CommandCallback.DabScanInfo();
		ByteArrayReader in = new ByteArrayReader(packet.getData());
		try {
			scanInfo.status = in.read();
			scanInfo.numberOfFrequency = in.read();
			scanInfo.frequencyIndex = in.read();
			scanInfo.frequency = (int)in.readInt32();
			scanInfo.idOfFrequency = (int)in.readInt32();
			scanInfo.numberOfComponents = in.read();
			scanInfo.numberOfAudioService = in.read();
			scanInfo.numberOfDataService = in.read();
			scanInfo.scanProgress = in.read();
			
			reportCallback.reportDabScanInfo(scanInfo);
		} catch (IOException e) {			
			e.printStackTrace();
		}		
	}

	/**
	 * Layout: a one-byte ADC channel followed by a 16-bit sample value.
	 */
	private void parseReportAdcInfoPacket(CommandPacket packet)
	{
		ByteArrayReader in = new ByteArrayReader(packet.getData());
		try {
			int adcChannel = in.read();
			int adcData = (int)in.readInt16();
			reportCallback.reportAdcInfo(adcChannel, adcData);
		} catch (IOException e) {			
			e.printStackTrace();
		}
	}

	/**
	 * Layout: four single-byte fields, then a 32-bit frequency and a 32-bit frequency ID, 12 bytes
	 * in all. The packet's last-segment flag is passed so the application can tell whether this is
	 * the final reply packet.
	 */
	private void parseDabGetFrequencyInfoPacket(CommandPacket packet)
	{
		CommandCallback.DabFrequencyInfo freqInfo = new CommandCallback.DabFrequencyInfo();
		ByteArrayReader in = new ByteArrayReader(packet.getData());
		try{
			freqInfo.frequencyIndex = in.read();				
			freqInfo.requestType = in.read();
			freqInfo.frequencyTable = in.read();
			freqInfo.numberOfFrequencies = in.read();
			freqInfo.frequency = (int)in.readInt32();
			freqInfo.idOfFrequency = (int)in.readInt32();
			commandCallback.ackDabGetFrequencyInfo(freqInfo, packet.isLastSegment());							
		} catch(IOException e) {	
			e.printStackTrace();
		}		
	}

	/**
	 * The label length depends on labelType: 0 means an 8-byte label with no mask, so the mask
	 * stays 0; any other value means a 16-byte label followed by a 16-bit short-label mask. The
	 * charSet byte selects the decoding done by StringConvert.DabByteToString.
	 */
	private void parseDabGetEnsembleLabelPacket(CommandPacket packet)
	{
		ByteArrayReader in = new ByteArrayReader(packet.getData());
		try {
			int ensembleIndex = in.read();
			int requestType = in.read();
			int labelType = in.read();
			int charSet = in.read();
			int shortLabelMask = 0;
			String label;
			byte []strBuf;
			if (labelType == 0) {
				strBuf = new byte[8];
				in.read(strBuf, 0, 8);
			}
			else {
				strBuf = new byte[16]; 
				in.read(strBuf, 0, 16);
				shortLabelMask = (int)in.readInt16();
			}
			
			label = StringConvert.DabByteToString(charSet, strBuf);			
			commandCallback.ackDabGetEnsembleLabel(ensembleIndex, requestType, labelType, label, shortLabelMask, packet.isLastSegment());
		} catch(IOException e1) {
			e1.printStackTrace();
		}		
	}

	/**
	 * Layout: four single-byte fields, a 16-bit ensemble ID, a 32-bit frequency, a 32-bit
	 * frequency ID and a frequency index byte, 17 bytes in all.
	 */
	private void parseDabGetEnsembleInfoPacket(CommandPacket packet) 
	{
		CommandCallback.DabEnsembleInfo ensembleInfo = new CommandCallback.DabEnsembleInfo();
		ByteArrayReader in = new ByteArrayReader(packet.getData());
		try {
			ensembleInfo.ensembleIndex = in.read();
			ensembleInfo.requestType = in.read();
			ensembleInfo.numberOfChannels = in.read();
			ensembleInfo.firstChannelIndex = in.read();
			ensembleInfo.ensembleId = (int)in.readInt16();
			ensembleInfo.frequency = (int)in.readInt32();
			ensembleInfo.idOfFrequency = (int)in.readInt32();
			ensembleInfo.frequencyIndex = in.read();
			
			commandCallback.ackDabGetEnsembleInfo(ensembleInfo, packet.isLastSegment());			
		}
		catch(IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same layout as the ensemble label: an 8-byte label when labelType is 0, otherwise a 16-byte
	 * label plus a trailing 16-bit field holding either a short-label mask or a base colour index.
	 */
	private void parseDabGetChannelLabelPacket(CommandPacket packet)
	{
		ByteArrayReader in = new ByteArrayReader(packet.getData());
		try {
			int channelIndex = in.read();
			int requestType = in.read();
			int labelType = in.read();
			int charSet = in.read();
			int shortLabelMaskOrBaseColorIdx = 0;
			String label;
			byte []strBuf;
			if (labelType == 0) {
				strBuf = new byte[8];
				in.read(strBuf, 0, 8);
			}
			else {
				strBuf = new byte[16]; 
				in.read(strBuf, 0, 16);						
				shortLabelMaskOrBaseColorIdx = (int)in.readInt16();
			}
			
			label = StringConvert.DabByteToString(charSet, strBuf);
			commandCallback.ackDabGetChannelLabel(channelIndex, requestType, labelType, label,	shortLabelMaskOrBaseColorIdx, packet.isLastSegment());						
		} catch (IOException e1) {			
			e1.printStackTrace();
		}
	}

	/**
	 * Here the callback sits after the try block, so ackDabGetChannelInfo is still called when a
	 * read throws IOException. It then carries the fields read so far, and the rest keep the
	 * holder's initial values.
	 */
	private void parseDabGetChannelInfoPacket(CommandPacket packet)
	{
		ByteArrayReader in = new ByteArrayReader(packet.getData());
		CommandCallback.DabChannelInfo dabChInfo = new CommandCallback.DabChannelInfo();							
		try {
			dabChInfo.channelIndex = in.read();
			dabChInfo.requestType = in.read();
			dabChInfo.ensembleIndex = in.read();			
			dabChInfo.serviceId = (int)in.readInt32();
			dabChInfo.subChannelId = in.read();
			dabChInfo.ps = in.read();
			dabChInfo.serviceType = in.read();
			dabChInfo.caFlag = in.read();
			
			// For the three audio service types, one byte is read and split: the top two bits go
			// to programTypeType and the low six bits to programType. For example 0x85 (133) gives
			// 133>>6 = 2 and 133&0x3F = 5. PACKET services read five further fields instead, and
			// any other type reads nothing more.
			if (dabChInfo.serviceType == CommandCallback.ServiceType.DAB || dabChInfo.serviceType == CommandCallback.ServiceType.DMB_AUDIO || dabChInfo.serviceType == CommandCallback.ServiceType.DAB_PLUS) {
				dabChInfo.programType = in.read();
				dabChInfo.programTypeType = dabChInfo.programType >> 6;
				dabChInfo.programType = dabChInfo.programType & 0x3F;
			}
			else if (dabChInfo.serviceType == CommandCallback.ServiceType.PACKET) {
				dabChInfo.applicationType = in.read();
				dabChInfo.scid = (int)in.readInt16();
				dabChInfo.dgFlag = in.read();
				dabChInfo.dscType = in.read();
				dabChInfo.packetAddress = in.read();						
			}
		} catch (IOException e1) {			
			e1.printStackTrace();
		}
		commandCallback.ackDabGetChannelInfo(dabChInfo, packet.isLastSegment());				
	}

	private void parseDabSignalStatusPacket(CommandPacket packet)
	{
		CommandCallback.DabSignalInfo dabSignalInfo = new CommandCallback.DabSignalInfo();
		ByteArrayReader in = new ByteArrayReader(packet.getData());
		try {
			// Six 32-bit fields, 24 bytes in all. RSSI and SNR are divided by 10, and the three
			// error rates by 1,000,000. Integer division truncates toward zero, so a raw RSSI of
			// -853 gives -85 and a raw BER of 2,500,000 gives 2.
			dabSignalInfo.rssi = (int)in.readInt32() / 10;
			dabSignalInfo.snr = (int)in.readInt32() / 10;
			dabSignalInfo.fic_cer = (int)in.readInt32() / 1000000;
			dabSignalInfo.msc_ber = (int)in.readInt32() / 1000000;
			dabSignalInfo.ber = (int)in.readInt32() / 1000000;
			dabSignalInfo.errorCount = (int)in.readInt32();
			
			// One decoder serves both the query acknowledgement and the unsolicited report; the
			// command ID picks the callback.
			if (packet.getCommandId() == CommandPacket.CMD_DAB_GET_SIGNAL_STATUS) {
				commandCallback.ackDabGetSignalStatus(dabSignalInfo);
			}
			else if (packet.getCommandId() == CommandPacket.RPT_DAB_SIGNAL_STATUS) {
				reportCallback.reportDabSignalStatus(dabSignalInfo);				
			}				
		} 
		catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void parseDabPlayInfoPacket(CommandPacket packet)
	{
		ByteArrayReader in = new ByteArrayReader(packet.getData());
		CommandCallback.DabPlayInfo dabPlayInfo = new CommandCallback.DabPlayInfo();
		
		try {
			dabPlayInfo.numberOfChannels = in.read();
			dabPlayInfo.currentChannel = in.read();
			// Each flag byte becomes true only when it equals exactly 1; 0 and every other value
			// give false.
			dabPlayInfo.isLocked = (in.read() == 1) ? true : false;
			dabPlayInfo.audioReady = (in.read() == 1) ? true : false;
			dabPlayInfo.softMuteVolume = in.read();
			dabPlayInfo.serviceType = in.read();
			dabPlayInfo.ps = in.read();
			dabPlayInfo.staticPTYcode = in.read();
			dabPlayInfo.dynamicPTYcode = in.read();
			dabPlayInfo.currentAudioMode = in.read();
			// Audio bitrate is the only 16-bit field before announcementInfo; all other fields are
			// single bytes, so the expected payload is 21 bytes.
			dabPlayInfo.audioBitrate = (int)in.readInt16();
			dabPlayInfo.drcStatus = in.read();
			dabPlayInfo.protectionLevel = in.read();
			dabPlayInfo.caFlag = in.read();
			dabPlayInfo.enableDab2DabServiceFollowing = (in.read() == 1) ? true : false;
			dabPlayInfo.enableDab2FmServiceFollowing = (in.read() == 1) ? true : false;
			dabPlayInfo.announcementInfo = (int)in.readInt16();
			
			if (packet.getCommandId() == CommandPacket.CMD_DAB_GET_PLAY_INFO) {
				commandCallback.ackDabGetPlayInfo(dabPlayInfo);
			}
			else if (packet.getCommandId() == CommandPacket.RPT_DAB_PLAY_INFO) {
				reportCallback.reportDabPlayInfo(dabPlayInfo);
			}				
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void parseDabGetSoftMuteCfgPacket(CommandPacket packet)
	{
		// Needs at least 3 bytes; a shorter payload produces no callback. The bytes are passed as
		// signed values.
		byte []data = packet.getData();
		if (data.length >= 3) {
			commandCallback.ackDabGetSoftMuteCfg(data[0], data[1], data[2]);
		}
	}

	private void parseDabGetSvcFollowingCfgPacket(CommandPacket packet)
	{
		// Needs at least 5 bytes; a shorter payload produces no callback. The bytes are passed as
		// signed values.
		byte []data = packet.getData();
		if (data.length >= 5) {
			commandCallback.ackDabGetSvcFollowingCfg(data[0], data[1], data[2], data[3], data[4]);
		}
	}

	private void parseDabGetConfigPacket(CommandPacket packet)
	{
		DABConfig dabConfig = new DABConfig();
		byte[] data = packet.getData();
		// The callback runs only when DABConfig.parseFrom returns true; otherwise the reply is
		// dropped without a log message.
		if (dabConfig.parseFrom(data, 0, data.length)) {
			commandCallback.ackDabGetConfig(dabConfig);
		}
	}

	private void parseGetSysInfoPacket(CommandPacket packet)
	{
		ByteArrayReader in = new ByteArrayReader(packet.getData());
		try {
			// The leading result byte gates the whole reply: unless it equals RC_OK, nothing more
			// is read and ackGetSysInfo is not called. playMode is assigned this result code
			// value, and the fields after it follow in payload order.
			int resultCode = unsignedByte( in.read() );
			if (resultCode == CommandCallback.RC_OK) {
				CommandCallback.SystemInfo systemInfo = new CommandCallback.SystemInfo();
				systemInfo.playMode = resultCode;
				systemInfo.audioVolume = in.read();
				systemInfo.eqMode = in.read();
				systemInfo.muteStatus = in.read();
				systemInfo.numberOfChannels = in.read();	 
				systemInfo.currentChannel = in.read();
				systemInfo.numberOfEnsembles = in.read();
				systemInfo.numberOfFavoriteChannels = in.read();
				systemInfo.frequencyTable = in.read();
				systemInfo.sortTypeChannelList = in.read();
				systemInfo.currentFmSeekMode = in.read();
				systemInfo.numberOfFmChannel = in.read();
				systemInfo.currentFmPresetChannelIndex = in.read();
				// The current FM frequency is the only 32-bit field; all other system-info fields
				// are single bytes.
				systemInfo.currentFmFrequency = (int)in.readInt32();
				systemInfo.numberOfFmFavoriteChannel = in.read();
				systemInfo.chipInformation = in.read();
				
				commandCallback.ackGetSysInfo(systemInfo);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void parseTimeInfoPacket(CommandPacket packet)
	{
		ByteArrayReader in = new ByteArrayReader(packet.getData());
		
		try {			
			int resultCode = unsignedByte( in.read() );
			// An acknowledgement is decoded only when its result byte is RC_OK. A report is always
			// decoded, and its result byte is passed on to reportTimeInfo. Layout after the result
			// byte: 16-bit year, then month, day, hours, minutes and seconds as one byte each.
			if ( (packet.getCommandId() == CommandPacket.CMD_GET_TIME_INFO && resultCode == CommandCallback.RC_OK)
					|| packet.getCommandId() == CommandPacket.RPT_TIME_INFO) {
				CommandCallback.TimeInfo timeInfo = new CommandCallback.TimeInfo();						
				timeInfo.year = (int)in.readInt16();
				timeInfo.month = in.read();
				timeInfo.day = in.read();
				timeInfo.hours = in.read();
				timeInfo.minutes = in.read();
				timeInfo.seconds = in.read();
								
				if (packet.getCommandId() == CommandPacket.CMD_GET_TIME_INFO) {
					commandCallback.ackGetTimeInfo(timeInfo);
				}
				else {
					reportCallback.reportTimeInfo(resultCode, timeInfo);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void parseGetVersionPacket(CommandPacket packet) 
	{
		ByteArrayReader in = new ByteArrayReader(packet.getData());
		try {
			int majorVersion = in.read();
			int minorVersion = in.read();
			int minorReleaseVersion = in.read(); 
			int testVersionNumber = in.read();
			String releaseDate;
			byte []strBuffer = new byte[8];
			
			// The release date is 8 raw bytes turned into a String with the platform default
			// charset, so any padding bytes stay in the resulting string.
			in.read(strBuffer, 0, 8);
			releaseDate = new String(strBuffer);
			
			if (commandCallback != null) {
				commandCallback.ackGetVersion(majorVersion, minorVersion, 
						minorReleaseVersion, testVersionNumber, releaseDate);
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}
}
