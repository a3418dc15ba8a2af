/*
 * Encodes and decodes command packets made of an 8-byte little-endian header (16-bit type,
 * one-byte source and destination ids, 16-bit total length, 16-bit feature flags) followed by an
 * optional payload slice. Static factories fill the header fields, build the payload with
 * ByteWriter, and hand the packet to toByteArray for sending. Incoming bytes go through
 * parseFromByteArray, after which the is...() predicates classify the packet by its type code
 * alone. The static field standard is shared by all instances and picks the tune and statistics
 * request codes and the expected tune reply, so it must be set before those packets are built or
 * checked. I/O errors are printed rather than thrown.
 */
package com.fenlavo.protocol.siano;

import com.fenlavo.io.ByteReader;
import com.fenlavo.io.ByteWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Fields are public and mutable; a packet is a plain header-plus-slice record, and toByteArray
 * trusts packetLength as set rather than recomputing it from the payload.
 */
public class CommandPacket {

	/**
	 * Request and response codes come in pairs where the response is the request plus one
	 * (578/579, 660/661 and so on); codes without a _REQ/_RES partner are never sent by any
	 * factory in this class.
	 */
	static public final short MSG_SMS_INIT_DEVICE_REQ = 578;
	static public final short MSG_SMS_INIT_DEVICE_RES = 579;
	static public final short MSG_SMS_DATA_DOWNLOAD_REQ = 660;
	static public final short MSG_SMS_DATA_DOWNLOAD_RES = 661;
	static public final short MSG_SMS_DATA_VALIDITY_REQ = 662;
	static public final short MSG_SMS_DATA_VALIDITY_RES = 663;
	static public final short MSG_SMS_SWDOWNLOAD_TRIGGER_REQ = 664;
	static public final short MSG_SMS_SWDOWNLOAD_TRIGGER_RES = 665;
	static public final short MSG_SMS_RF_TUNE_REQ = 561;
	static public final short MSG_SMS_RF_TUNE_RES = 562;
	static public final short MSG_SMS_ISDBT_TUNE_REQ = 776;
	static public final short MSG_SMS_ISDBT_TUNE_RES = 777;
	static public final short MSG_SMS_ADD_PID_FILTER_REQ = 601;
	static public final short MSG_SMS_ADD_PID_FILTER_RES = 602;
	static public final short MSG_SMS_REMOVE_PID_FILTER_REQ = 603;
	static public final short MSG_SMS_REMOVE_PID_FILTER_RES = 604;
	static public final short MSG_SMS_GET_STATISTICS_REQ = 615;
	static public final short MSG_SMS_GET_STATISTICS_RES = 616;
	static public final short MSG_SMS_GET_STATISTICS_EX_REQ = 653;
	static public final short MSG_SMS_GET_STATISTICS_EX_RES = 654;
	static public final short MSG_SMS_GET_VERSION_REQ = 503;
	static public final short MSG_SMS_GET_VERSION_RES = 504;
	static public final short MSG_SMS_GET_VERSION_EX_REQ = 668;
	static public final short MSG_SMS_GET_VERSION_EX_RES = 669;
	static public final short MSG_SMS_GPIO_CONFIG_EX_REQ = 712;
	static public final short MSG_SMS_GPIO_CONFIG_EX_RES = 713;
	static public final short MSG_SMS_GPIO_SET_LEVEL_REQ = 509;
	static public final short MSG_SMS_GPIO_SET_LEVEL_RES = 510;
	static public final short MSG_SMS_GPIO_GET_LEVEL_REQ = 511;
	static public final short MSG_SMS_GPIO_GET_LEVEL_RES = 512;
	static public final short MSG_SMS_DAB_CHANNEL = 607;
	static public final short MSG_SMS_HO_PER_SLICES_IND = 630;
	static public final short MSG_SMS_HO_INBAND_POWER_IND = 631;
	static public final short MSG_SMS_SIGNAL_DETECTED_IND = 827;
	static public final short MSG_SMS_NO_SIGNAL_IND = 828;
	static public final short MSG_SMS_INTERFACE_LOCK_IND = 805;
	static public final short MSG_SMS_INTERFACE_UNLOCK_IND = 806;
	static public final short MSG_SMS_ATSC_START_ENSEMBLE_REQ = 582;
	static public final short MSG_SMS_ATSC_START_ENSEMBLE_RES = 583;
	static public final short MSG_SMS_GET_PID_FILTER_LIST_REQ = 608;
	static public final short MSG_SMS_GET_PID_FILTER_LIST_RES = 609;
	static public final short MSG_SMS_ATSC_IP_FILTER_GET_LIST_REQ = 586;
	static public final short MSG_SMS_ATSC_IP_FILTER_GET_LIST_RES = 587;
	static public final short MSG_SMS_ATSC_IP_FILTER_ADD_REQ = 593;
	static public final short MSG_SMS_ATSC_IP_FILTER_ADD_RES = 594;
	static public final short MSG_SMS_ATSC_IP_FILTER_REMOVE_REQ = 595;
	static public final short MSG_SMS_ATSC_IP_FILTER_REMOVE_RES = 596;
	static public final short MSG_SMS_ATSC_IP_FILTER_REMOVE_ALL_REQ = 597;
	static public final short MSG_SMS_ATSC_IP_FILTER_REMOVE_ALL_RES = 598;
	static public final short MSG_SMS_FAST_INFORMATION_CHANNEL_REQ = 605;
	static public final short MSG_SMS_FAST_INFORMATION_CHANNEL_RES = 606;
	static public final short MSG_SMS_DATA_MSG = 699;
	static public final short MSG_SMS_ATSC_SET_ALL_IP_REQ = 580;
	static public final short MSG_SMS_ATSC_SET_ALL_IP_RES = 581;
	static public final short MSG_SMS_SET_OUTPUT_MODE_REQ = 584;
	static public final short MSG_SMS_SET_OUTPUT_MODE_RES = 585;
	static public final short MSG_SMS_TRANSMISSION_IND = 782;
	static public final short MSG_SMS_ATSC_SLT_EXIST_IND = 612;
	static public final short MSG_SMS_ATSC_NO_SLT_IND = 613;

	static public final int MAJOR_VERSION = 1;
	static public final int MINOR_VERSION = 0;
	/**
	 * Values for the shared standard field; only ONESEG is tested by the code here, so DVBT and
	 * ATSC_MH both take the non-ONESEG path.
	 */
	static public final  int ONESEG = 1;
	static public final  int DVBT = 2;
	static public final  int ATSC_MH = 3;


	/**
	 * Static, so one setting applies to every packet in the process; createRFTunePacket,
	 * isRFTuneResponse and createGetStatisticPacket read it at call time, so changing it between
	 * sending a tune request and checking the reply makes isRFTuneResponse expect the other code.
	 */
	static public int standard = DVBT;

	/**
	 * Header fields, written and read in this order: packetType (16-bit LE), sourceId and
	 * destinationId (one byte each), packetLength (16-bit LE), packetFeature (16-bit LE), eight
	 * bytes in all.
	 */
	public int packetType;
	public int sourceId;
	public int destinationId;
	/**
	 * Total length including the 8-byte header; the factories set it to 8 plus the payload size,
	 * and parsing takes it from the wire without comparing it to the bytes actually given.
	 */
	public int packetLength;
	public int packetFeature;
	
	/**
	 * The payload is a slice of this array chosen by payloadOffset and payloadLength; after
	 * parsing the array is the whole input buffer with the header included, not just the payload
	 * bytes.
	 */
	public byte[] payload;
	public int payloadOffset;
	public int payloadLength;

	/**
	 * Leaves every field zero or null; the factories start from this and fill the fields
	 * themselves.
	 */
	public CommandPacket () {
		;
	}

	/**
	 * Parses the whole array with bufAlloc true, so any payload refers to a private copy rather
	 * than the caller's buffer.
	 */
	public CommandPacket (byte[] data) {
		parseFromByteArray(data, 0, data.length, true);
	}

	/**
	 * Parses only the window data[offset, offset+length) but, as above, copies the full array, so
	 * the payload slice keeps its offset into the copy.
	 */
	public CommandPacket (byte[] data, int offset, int length) {
		parseFromByteArray(data, offset, length, true);
	}

	/*
	 * use byte array as the buffer of payload when bufAlloc is false
	 */
	public CommandPacket (byte[] data, int offset, int length, boolean bufAlloc) {
		// With bufAlloc false the packet shares the caller's array, so later writes to that array
		// change the payload that toByteArray sends.
		parseFromByteArray(data, offset, length, bufAlloc);
	}

	/**
	 * Reads the 8 header bytes from the window, then records where the payload starts instead of
	 * copying it out. Example: offset 4, length 20 gives payloadOffset 12 and payloadLength 12.
	 * With length 8 or less the payload fields are left untouched, so a fresh packet keeps payload
	 * null and serializes as header only.
	 */
	public void parseFromByteArray (byte[] data, int offset, int length, boolean bufAlloc) {
		ByteReader br = new ByteReader(new ByteArrayInputStream(data, offset, length));
		try {
			packetType = (int)br.readInt16LE();
			sourceId = br.read();
			destinationId = br.read();
			packetLength = (int)br.readInt16LE();
			packetFeature = (int)br.readInt16LE();
			// The payload size comes from the length argument, not from the parsed packetLength.
			if (length > 8) {
				if (bufAlloc) {
					// clone copies the entire array, not just the window, which is why
					// payloadOffset stays relative to the original offset.
					payload = data.clone();
				} else {
					payload = data;
				}
				payloadOffset = offset + 8;
				payloadLength = length - 8;
			}
		} catch (IOException ie) {
			// The exception is printed and swallowed; the caller gets no signal, and header fields
			// read before the failure keep their new values.
			ie.printStackTrace();
		}
	}

	/**
	 * Serializes the header fields exactly as stored, then the payload slice; nothing is
	 * recalculated, so a hand-built packet must keep packetLength equal to 8 plus payloadLength
	 * itself. A null payload yields only the 8-byte header, which the no-payload factories rely
	 * on.
	 */
	public byte[] toByteArray () {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		ByteWriter bw = new ByteWriter(os);
		try {
            bw.writeInt16LE(packetType);
			bw.write(sourceId);
			bw.write(destinationId);
            bw.writeInt16LE(packetLength);
            bw.writeInt16LE(packetFeature);
			if (payload != null) {
				bw.write(payload, payloadOffset, payloadLength);
			}
		} catch (IOException ie) {
			// On failure the stack trace is printed and whatever was written so far is still
			// returned.
			ie.printStackTrace();
		}
		return os.toByteArray();
	}

	/**
	 * Builds a 12-byte request: a header with source 151 and destination 11, then one
	 * little-endian 32-bit zero; replies are recognised by isInitDeviceResponse.
	 */
	static public CommandPacket createInitDevicePacket () {
		CommandPacket pkt = new CommandPacket();

		pkt.packetType = MSG_SMS_INIT_DEVICE_REQ;
		pkt.sourceId = 151;
		pkt.destinationId = 11;
		pkt.packetLength = 8 + 4;
		pkt.packetFeature = 0;
		
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		ByteWriter bw = new ByteWriter(os);
		try {
			bw.writeInt32LE(0);
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}

		pkt.payload = os.toByteArray();
		pkt.payloadOffset = 0;
		pkt.payloadLength = pkt.payload.length;
		return pkt;
	}

	/**
	 * Compares only packetType; source, destination and payload are never examined, as in every
	 * predicate in this class.
	 */
	public boolean isInitDeviceResponse () {
		if (packetType == MSG_SMS_INIT_DEVICE_RES) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Payload is the 32-bit target address followed by length bytes copied from data starting at
	 * offset. Example: length 100 gives a 104-byte payload and packetLength 112; the caller must
	 * keep offset+length within data.
	 */
	static public CommandPacket createDataDownloadPacket(int memoryAddress, byte[] data, int offset, int length) {
		CommandPacket pkt = new CommandPacket();

		pkt.packetType = MSG_SMS_DATA_DOWNLOAD_REQ;
		pkt.sourceId = 0;
		pkt.destinationId = 11;
		pkt.packetLength = 8 + length + 4;
		pkt.packetFeature = 0;
		
		pkt.payload = new byte[length + 4];
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		ByteWriter bw = new ByteWriter(os);
		try {
			bw.writeInt32LE(memoryAddress);
			bw.write(data, offset, length);
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}

		pkt.payload = os.toByteArray();
		pkt.payloadOffset = 0;
		pkt.payloadLength = pkt.payload.length;
		return pkt;
	}

	public boolean isDataDownloadResponse () {
		if (packetType == MSG_SMS_DATA_DOWNLOAD_RES) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Payload is three 32-bit words (address, length and a zero), 12 bytes, giving the
	 * packetLength of 20 written as 8 + 8 + 4.
	 */
	static public CommandPacket createDataValidityPacket(int memoryAddress, int length) {
		CommandPacket pkt = new CommandPacket();

		pkt.packetType = MSG_SMS_DATA_VALIDITY_REQ;
		pkt.sourceId = 0;
		pkt.destinationId = 11;
		pkt.packetLength = 8 + 8 + 4;
		pkt.packetFeature = 0;
		
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		ByteWriter bw = new ByteWriter(os);
		try {
			bw.writeInt32LE(memoryAddress);
			bw.writeInt32LE(length);
			bw.writeInt32LE(0);
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}

		pkt.payload = os.toByteArray();
		pkt.payloadOffset = 0;
		pkt.payloadLength = pkt.payload.length;
		return pkt;
	}

	public boolean isDataValidityResponse () {
		if (packetType == MSG_SMS_DATA_VALIDITY_RES) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Five 32-bit words follow the header: the address, then the fixed values 0x5, 0x400, 0 and
	 * 0x4, for a packetLength of 28.
	 */
	static public CommandPacket createSWDownloadTriggerPacket(int memoryAddress) {
		CommandPacket pkt = new CommandPacket();

		pkt.packetType = MSG_SMS_SWDOWNLOAD_TRIGGER_REQ;
		pkt.sourceId = 0;
		pkt.destinationId = 11;
		pkt.packetLength = 8 + 4 * 5;
		pkt.packetFeature = 0;
		
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		ByteWriter bw = new ByteWriter(os);
		try {
			bw.writeInt32LE(memoryAddress);
			bw.writeInt32LE(0x5);
			bw.writeInt32LE(0x400);
			bw.writeInt32LE(0);
			bw.writeInt32LE(0x4);
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}

		pkt.payload = os.toByteArray();
		pkt.payloadOffset = 0;
		pkt.payloadLength = pkt.payload.length;
		return pkt;
	}

	public boolean isSWDownloadTriggerResponse () {
		if (packetType == MSG_SMS_SWDOWNLOAD_TRIGGER_RES) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Request code and payload size follow the shared standard: ONESEG uses the ISDBT tune code
	 * and a 16-byte payload, every other value the RF tune code and 12 bytes. Example: standard
	 * DVBT, frequency 557000000, bandwidth 6000000 gives type 561, payload words 557000000, 2,
	 * 12000000 and packetLength 20.
	 */
	static public CommandPacket createRFTunePacket (int frequency, int bandwidth) {
		CommandPacket pkt = new CommandPacket();

		if (standard == ONESEG) {
			pkt.packetType = MSG_SMS_ISDBT_TUNE_REQ;
		} else {
			pkt.packetType = MSG_SMS_RF_TUNE_REQ;
		}
		pkt.sourceId = 150;
		pkt.destinationId = 11;
		if (standard == ONESEG) {
			pkt.packetLength = 8 + 16;
		} else {
			pkt.packetLength = 8 + 12;
		}
		pkt.packetFeature = 0;
		
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		ByteWriter bw = new ByteWriter(os);
		try {
			bw.writeInt32LE(frequency);
			// Bandwidth in Hz maps to a code: 7000000 to 1, 6000000 to 2, 5000000 to 3, and any
			// other value, 8000000 included, to 0.
			if ( bandwidth == 7000000)
				bw.writeInt32LE(1); // ISDBT-7M
			else if ( bandwidth == 6000000)
				bw.writeInt32LE(2);
			else if ( bandwidth == 5000000)
				bw.writeInt32LE(3);
			else
				bw.writeInt32LE(0); // ISDBT-8M

			bw.writeInt32LE(12000000); // Crystal Freq
			// The fourth zero word is written only for ONESEG, matching the 8 + 16 length set
			// above; packetLength and this branch must change together.
			if (standard == ONESEG) {
				bw.writeInt32LE(0);
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}

		pkt.payload = os.toByteArray();
		pkt.payloadOffset = 0;
		pkt.payloadLength = pkt.payload.length;
		return pkt;
	}

	/**
	 * The expected code depends on the current standard, not on which request was sent, so an
	 * ISDBT tune reply is rejected while standard is not ONESEG.
	 */
	public boolean isRFTuneResponse () {
		if ((standard == ONESEG && packetType == MSG_SMS_ISDBT_TUNE_RES) ||
		   (standard != ONESEG && packetType == MSG_SMS_RF_TUNE_RES)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * One 32-bit little-endian PID word, packetLength 12; createRemovePidPacket builds the same
	 * layout with the remove code.
	 */
	static public CommandPacket createAddPidPacket(int pid) {
		CommandPacket pkt = new CommandPacket();

		pkt.packetType = MSG_SMS_ADD_PID_FILTER_REQ;
		pkt.sourceId = 150;
		pkt.destinationId = 11;
		pkt.packetLength = 8 + 4;
		pkt.packetFeature = 0;
		
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		ByteWriter bw = new ByteWriter(os);
		try {
			bw.writeInt32LE(pid);
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}

		pkt.payload = os.toByteArray();
		pkt.payloadOffset = 0;
		pkt.payloadLength = pkt.payload.length;
		return pkt;
	}

	public boolean isAddPidResponse () {
		if (packetType == MSG_SMS_ADD_PID_FILTER_RES) {
			return true;
		} else {
			return false;
		}
	}

	static public CommandPacket createRemovePidPacket(int pid) {
		CommandPacket pkt = new CommandPacket();

		pkt.packetType = MSG_SMS_REMOVE_PID_FILTER_REQ;
		pkt.sourceId = 150;
		pkt.destinationId = 11;
		pkt.packetLength = 8 + 4;
		pkt.packetFeature = 0;
		
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		ByteWriter bw = new ByteWriter(os);
		try {
			bw.writeInt32LE(pid);
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}

		pkt.payload = os.toByteArray();
		pkt.payloadOffset = 0;
		pkt.payloadLength = pkt.payload.length;
		return pkt;
	}

	public boolean isRemovePidResponse () {
		if (packetType == MSG_SMS_REMOVE_PID_FILTER_RES) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * No payload, so only the 8-byte header is sent; ONESEG selects the extended statistics
	 * request.
	 */
	static public CommandPacket createGetStatisticPacket() {
		CommandPacket pkt = new CommandPacket();

		if (standard == ONESEG) {
			pkt.packetType = MSG_SMS_GET_STATISTICS_EX_REQ;
		} else {
			pkt.packetType = MSG_SMS_GET_STATISTICS_REQ;
		}
		pkt.sourceId = 150;
		pkt.destinationId = 11;
		pkt.packetLength = 8 + 0;

		pkt.packetFeature = 0;

		pkt.payload = null;
		pkt.payloadOffset = 0;
		pkt.payloadLength = 0;
		return pkt;
	}

	/**
	 * Accepts both statistics response codes whatever the standard, unlike isRFTuneResponse.
	 */
	public boolean isGetStatisticResponse () {
		if (packetType == MSG_SMS_GET_STATISTICS_RES ||
			packetType == MSG_SMS_GET_STATISTICS_EX_RES) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Always sends the extended version request, yet isGetVersionResponse accepts either version
	 * reply.
	 */
	static public CommandPacket createGetVersionPacket() {
		CommandPacket pkt = new CommandPacket();

		pkt.packetType = MSG_SMS_GET_VERSION_EX_REQ;
		pkt.sourceId = 150;
		pkt.destinationId = 11;
		pkt.packetLength = 8 + 0;

		pkt.packetFeature = 0;

		pkt.payload = null;
		pkt.payloadOffset = 0;
		pkt.payloadLength = 0;
		return pkt;
	}

	public boolean isGetVersionResponse () {
		if (packetType == MSG_SMS_GET_VERSION_RES ||
			packetType == MSG_SMS_GET_VERSION_EX_RES) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Six 32-bit words, 24 bytes, so packetLength is 32: the pin, three zeroed options, the
	 * direction and a zero level.
	 */
	static public CommandPacket createGpioConfigPacket(int pinNum, int direction) {
		CommandPacket pkt = new CommandPacket();

		pkt.packetType = MSG_SMS_GPIO_CONFIG_EX_REQ;
		pkt.sourceId = 150;
		pkt.destinationId = 11;
		pkt.packetLength = 8 + 4 * 6;
		pkt.packetFeature = 0;
		
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		ByteWriter bw = new ByteWriter(os);
		try {
			bw.writeInt32LE(pinNum);
			bw.writeInt32LE(0); //pullupdown
			bw.writeInt32LE(0); //inverse
			bw.writeInt32LE(0); //slow rate
			bw.writeInt32LE(direction);
			bw.writeInt32LE(0); //level
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}

		pkt.payload = os.toByteArray();
		pkt.payloadOffset = 0;
		pkt.payloadLength = pkt.payload.length;
		return pkt;
	}

	public boolean isGpioConfigResponse () {
		if (packetType == MSG_SMS_GPIO_CONFIG_EX_RES) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Pin, level and a reserved zero: 12 bytes of payload, packetLength 20.
	 */
	static public CommandPacket createGpioSetLevelPacket(int pinNum, int level) {
		CommandPacket pkt = new CommandPacket();

		pkt.packetType = MSG_SMS_GPIO_SET_LEVEL_REQ;
		pkt.sourceId = 150;
		pkt.destinationId = 11;
		pkt.packetLength = 8 + 4 * 3;
		pkt.packetFeature = 0;
		
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		ByteWriter bw = new ByteWriter(os);
		try {
			bw.writeInt32LE(pinNum);
			bw.writeInt32LE(level);
			bw.writeInt32LE(0); //reserved
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}

		pkt.payload = os.toByteArray();
		pkt.payloadOffset = 0;
		pkt.payloadLength = pkt.payload.length;
		return pkt;
	}

	/**
	 * Matches the set-level response code, so it serves as the reply check for
	 * createGpioSetLevelPacket.
	 */
	public boolean isGpioSetLevelPacket () {
		if (packetType == MSG_SMS_GPIO_SET_LEVEL_RES) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Pin and a reserved zero: 8 bytes of payload, packetLength 16.
	 */
	static public CommandPacket createGpioGetLevelPacket(int pinNum) {
		CommandPacket pkt = new CommandPacket();

		pkt.packetType = MSG_SMS_GPIO_GET_LEVEL_REQ;
		pkt.sourceId = 150;
		pkt.destinationId = 11;
		pkt.packetLength = 8 + 4 * 2;
		pkt.packetFeature = 0;
		
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		ByteWriter bw = new ByteWriter(os);
		try {
			bw.writeInt32LE(pinNum);
			bw.writeInt32LE(0); //reserved
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}

		pkt.payload = os.toByteArray();
		pkt.payloadOffset = 0;
		pkt.payloadLength = pkt.payload.length;
		return pkt;
	}

	public boolean isGpioGetLevelPacket () {
		if (packetType == MSG_SMS_GPIO_GET_LEVEL_RES) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * This and the indication predicates that follow match device messages that no factory in this
	 * class requests.
	 */
	public boolean isDabChannel () {
		if (packetType == MSG_SMS_DAB_CHANNEL) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isHOPerSliceInd () {
		if (packetType == MSG_SMS_HO_PER_SLICES_IND) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isHOInbandPower () {
		if (packetType == MSG_SMS_HO_INBAND_POWER_IND) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isSignalDetected () {
		if (packetType == MSG_SMS_SIGNAL_DETECTED_IND) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isNoSignalResponse () {
		if (packetType == MSG_SMS_NO_SIGNAL_IND) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isInterfaceLock () {
		if (packetType == MSG_SMS_INTERFACE_LOCK_IND) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isInterfaceUnlock () {
		if (packetType == MSG_SMS_INTERFACE_UNLOCK_IND) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Index and mode as two 32-bit words, packetLength 16; the only factory here that sets
	 * packetFeature to 1 instead of 0.
	 */
	static public CommandPacket createStartEnsemblePacket(int index, int mode) {
		CommandPacket pkt = new CommandPacket();

		pkt.packetType = MSG_SMS_ATSC_START_ENSEMBLE_REQ;
		pkt.sourceId = 150;
		pkt.destinationId = 11;
		pkt.packetLength = 8 + 8;
		pkt.packetFeature = 1;
		
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		ByteWriter bw = new ByteWriter(os);
		try {
			bw.writeInt32LE(index);
			bw.writeInt32LE(mode);
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}

		pkt.payload = os.toByteArray();
		pkt.payloadOffset = 0;
		pkt.payloadLength = pkt.payload.length;
		return pkt;
	}

	public boolean isStartEnsembleResponse () {
		if (packetType == MSG_SMS_ATSC_START_ENSEMBLE_RES) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Header-only request, 8 bytes in all.
	 */
	static public CommandPacket createGetIpFilterListPacket() {
		CommandPacket pkt = new CommandPacket();

		pkt.packetType = MSG_SMS_ATSC_IP_FILTER_GET_LIST_REQ;
		pkt.sourceId = 150;
		pkt.destinationId = 11;
		pkt.packetLength = 8 + 0;
		pkt.packetFeature = 0;

		pkt.payload = null;
		pkt.payloadOffset = 0;
		pkt.payloadLength = 0;
		return pkt;
	}

	public boolean isGetIpFilterListResponse () {
		if (packetType == MSG_SMS_ATSC_IP_FILTER_GET_LIST_RES) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Seven 32-bit words, 28 bytes, packetLength 36; only the last word carries the caller's
	 * value, and it is written with writeInt32 rather than writeInt32LE, so it does not follow the
	 * little-endian order of the six zero words before it.
	 */
	static public CommandPacket createAddIpFilterPacket(int address) {
		CommandPacket pkt = new CommandPacket();

		pkt.packetType = MSG_SMS_ATSC_IP_FILTER_ADD_REQ;
		pkt.sourceId = 150;
		pkt.destinationId = 11;
		pkt.packetLength = 8 + 4 * 7;
		pkt.packetFeature = 0;
		
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		ByteWriter bw = new ByteWriter(os);
		try {
			bw.writeInt32LE(0); //priority
			bw.writeInt32LE(0); //index
			bw.writeInt32LE(0); //mac address msb
			bw.writeInt32LE(0); //mac address lsb
			bw.writeInt32LE(0); //ip version
			bw.writeInt32LE(0); //source port
			bw.writeInt32(address); //dest address - network order
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}

		pkt.payload = os.toByteArray();
		pkt.payloadOffset = 0;
		pkt.payloadLength = pkt.payload.length;
		return pkt;
	}

	public boolean isAddIpFilterResponse () {
		if (packetType == MSG_SMS_ATSC_IP_FILTER_ADD_RES) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Same 36-byte layout and same address encoding as createAddIpFilterPacket; only the request
	 * code differs.
	 */
	static public CommandPacket createRemoveIpFilterPacket(int address) {
		CommandPacket pkt = new CommandPacket();

		pkt.packetType = MSG_SMS_ATSC_IP_FILTER_REMOVE_REQ;
		pkt.sourceId = 150;
		pkt.destinationId = 11;
		pkt.packetLength = 8 + 4 * 7;
		pkt.packetFeature = 0;
		
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		ByteWriter bw = new ByteWriter(os);
		try {
			bw.writeInt32LE(0); //priority
			bw.writeInt32LE(0); //index
			bw.writeInt32LE(0); //mac address msb
			bw.writeInt32LE(0); //mac address lsb
			bw.writeInt32LE(0); //ip version
			bw.writeInt32LE(0); //source port
			bw.writeInt32(address); //dest address - network order
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}

		pkt.payload = os.toByteArray();
		pkt.payloadOffset = 0;
		pkt.payloadLength = pkt.payload.length;
		return pkt;
	}

	public boolean isRemoveIpFilterResponse () {
		if (packetType == MSG_SMS_ATSC_IP_FILTER_REMOVE_RES) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Header-only request, in contrast to createRemoveIpFilterPacket, which carries a 28-byte
	 * filter description.
	 */
	static public CommandPacket createRemoveAllIpFilterPacket() {
		CommandPacket pkt = new CommandPacket();

		pkt.packetType = MSG_SMS_ATSC_IP_FILTER_REMOVE_ALL_REQ;
		pkt.sourceId = 150;
		pkt.destinationId = 11;
		pkt.packetLength = 8 + 0;

		pkt.packetFeature = 0;

		pkt.payload = null;
		pkt.payloadOffset = 0;
		pkt.payloadLength = 0;
		return pkt;
	}

	public boolean isRemoveAllIpFilterResponse () {
		if (packetType == MSG_SMS_ATSC_IP_FILTER_REMOVE_ALL_RES) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Header-only request; its reply is matched by isFastInformationChannelResponse.
	 */
	static public CommandPacket createFastInformationChannelPacket() {
		CommandPacket pkt = new CommandPacket();

		pkt.packetType = MSG_SMS_FAST_INFORMATION_CHANNEL_REQ;
		pkt.sourceId = 150;
		pkt.destinationId = 11;
		pkt.packetLength = 8 + 0;

		pkt.packetFeature = 0;

		pkt.payload = null;
		pkt.payloadOffset = 0;
		pkt.payloadLength = 0;
		return pkt;
	}

	public boolean isFastInformationChannelResponse () {
		if (packetType == MSG_SMS_FAST_INFORMATION_CHANNEL_RES) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Matches code 699, which has no request counterpart in this class.
	 */
	public boolean isDataMessage () {
		if (packetType == MSG_SMS_DATA_MSG) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Sends the caller's int unchanged as one 32-bit word, packetLength 12; nothing limits it to 0
	 * or 1.
	 */
	static public CommandPacket createSetAllIpPacket(int enabled) {
		CommandPacket pkt = new CommandPacket();

		pkt.packetType = MSG_SMS_ATSC_SET_ALL_IP_REQ;
		pkt.sourceId = 150;
		pkt.destinationId = 11;
		pkt.packetLength = 8 + 4;
		pkt.packetFeature = 0;

		ByteArrayOutputStream os = new ByteArrayOutputStream();
		ByteWriter bw = new ByteWriter(os);
		try {
			bw.writeInt32LE(enabled);
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}

		pkt.payload = os.toByteArray();
		pkt.payloadOffset = 0;
		pkt.payloadLength = pkt.payload.length;
		return pkt;
	}

	public boolean isSetAllIpResponse () {
		if (packetType == MSG_SMS_ATSC_SET_ALL_IP_RES) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * One 32-bit mode word, packetLength 12; the mode value is passed through without any range
	 * check.
	 */
	static public CommandPacket createSetOutputModePacket(int mode) {
		CommandPacket pkt = new CommandPacket();

		pkt.packetType = MSG_SMS_SET_OUTPUT_MODE_REQ;
		pkt.sourceId = 150;
		pkt.destinationId = 11;
		pkt.packetLength = 8 + 4;
		pkt.packetFeature = 0;
		
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		ByteWriter bw = new ByteWriter(os);
		try {
			bw.writeInt32LE(mode);
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}

		pkt.payload = os.toByteArray();
		pkt.payloadOffset = 0;
		pkt.payloadLength = pkt.payload.length;
		return pkt;
	}

	public boolean isSetOutputModeResponse () {
		if (packetType == MSG_SMS_SET_OUTPUT_MODE_RES) {
			return true;
		} else {
			return false;
		}
	}
	
}
