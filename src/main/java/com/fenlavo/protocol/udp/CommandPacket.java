/*
 * Models one UDP datagram of a device control protocol, used both to decode received bytes and to
 * build packets to send. Every packet starts with a type byte and a version byte, followed by
 * fields that depend on the type; parseFromByteArray fills only the fields of the type it finds.
 * For request, response and media packets the payload fields point into the caller's buffer rather
 * than a copy. toByteArray writes the same layout for the types it knows and ends with a checksum
 * byte chosen so that all bytes add up to zero modulo 256. The static factories build outgoing
 * packets, and the channel-related ones branch on the shared static standard field, which must be
 * set before they are called.
 */
package com.fenlavo.protocol.udp;

import com.fenlavo.io.ByteReader;
import com.fenlavo.io.ByteWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class CommandPacket {

	/**
	 * Packed into the high and low four bits of the version byte, so each must stay within 0 to
	 * 15.
	 */
	public static final int MAJOR_VERSION = 1;
	public static final int MINOR_VERSION = 1;
	
	/**
	 * Command identifiers carried in the 16-bit commandId field of request and response packets.
	 */
	public static final int OPEN_SESSION = 30;
	public static final int CLOSE_SESSION = 31;
	public static final int GET_DEV_INFO = 40;
	
	public static final int CHANNEL_SCAN_1SEG = 100;
	public static final int SELECT_CHANNEL_1SEG = 110;
	public static final int STOP_STREAM_1SEG = 111;

	public static final int CHANNEL_SCAN_TDMB = 120;
	public static final int FIC_DATA_TDMB = 121;
	public static final int SELECT_CHANNEL_TDMB = 122;
	public static final int STOP_STREAM_TDMB = 123;

	public static final int CHANNEL_SCAN_DVBT = 600;
	public static final int ADD_PID_DVBT = 610;
	public static final int SELECT_CHANNEL_DVBT = 603;
	public static final int STOP_STREAMING_DVBT = 604;
	
	/**
	 * Packet type values written as the first byte; the parse and serialize switches branch on
	 * them.
	 */
	public static final int HEARTBEAT_PACKET = 0x5F;
	
	/**
	 * These are commandId values inside a SUMMON_RESPAWN_PACKET, not packet types.
	 */
	public static final int SUMMON = 0x14;
	public static final int RESPAWN = 0x15;
	
	public static final int HEARTBEAT_TO_DEVICE = 0x16;
	public static final int HEARTBEAT_TO_ANDROID = 0x17;
	
	
	public static final int REQUEST_PACKET = 0x1F;
	public static final int RESPONSE_PACKET = 0x3F;
	
	public static final int SUMMON_RESPAWN_PACKET = 0x4F;
	
	public static final int AV_TYPE1_PACKET = 0xAF;
	public static final int AV_TYPE2_PACKET = 0xBF;
	
	public static final int AV_ACK_PACKET = 0xEF;
	public static final int AV_EMERGENCY_PACKET = 0xCF;
	
	public static final int FIRMWARE_UPGRADE = 200;
	public static final int DOWNLOAD_MICROCODE = 201;
	
	
	public static final int BATTERY_STATUS = 0x83;
	public static final int CHANGE_BATTERY_MODE = 0x84;
	
	public int packetType;
	public int majorVersion;
	public int minorVersion;
	
	/**
	 * Stored in 32 bits and copied through unchanged; this class does not interpret the address.
	 */
	public int ipAddress;
	
	public int commandPort;
	public int heartBeatPort;
	public int avStreamPort;
	
	public int commandId;
	
	public int heartBeatSequence;
	
	public int sequence;
	public int inbandPower;
	public int snr;
	public int ber;
	public int batteryStatus;
	public int batteryMode;
	
	public int parameter;
	public int resultCode;
	
	public int payloadSize;
	/**
	 * For parsed packets this refers to the whole received array, so payloadOffset and payloadSize
	 * are needed to find the payload and the array must not be reused while the packet is in use.
	 */
	public byte[] payloadBuffer;
	public int payloadOffset;
	
	public int checksum;

	public int delayTime;
	
	public static final int ONESEG = 1;
	public static final int DVBT   = 2;
	
	/**
	 * Static, so one setting applies to every factory call in the process; only ONESEG and DVBT
	 * are checked, and any other value leaves the channel commandIds at 0.
	 */
	public static int standard = DVBT;

	public CommandPacket(){
	}
	
	/**
	 * The buffer must not be null, because buffer.length is read before parsing starts.
	 */
	public CommandPacket(byte[] buffer){
		parseFromByteArray(buffer, 0, buffer.length);
	}

	public CommandPacket(byte[] buffer, int offset, int length){
		parseFromByteArray(buffer, offset, length);
	}

	public void parseFromByteArray(byte[] buffer, int offset, int length){
		
		// The stream covers only offset to offset+length, so reads stop at the end of this slice
		// even when the array is larger.
		ByteReader reader = new ByteReader(new ByteArrayInputStream(buffer, offset, length));
		
		try{

			int versionHex = 0;
			
			packetType = reader.read();
			
			versionHex = reader.read();
			// Splits the version byte into two parts, for example 0x11 gives major 1 and minor 1.
			majorVersion = (versionHex & 0xf0) >> 4;
			minorVersion = versionHex & 0x0f;
			
			switch(packetType){
			
			case HEARTBEAT_PACKET:
				{
					commandId = (int) reader.readInt16();
					heartBeatSequence = (int) reader.readInt16();
				}
				break;
			case SUMMON_RESPAWN_PACKET:
				{
					commandId = (int) reader.readInt16();
					
					ipAddress = (int) reader.readInt32();
					
					heartBeatPort = (int) reader.readInt16();
					commandPort = (int) reader.readInt16();
					avStreamPort = (int) reader.readInt16();
				}
				break;
			case RESPONSE_PACKET:
				{
					commandId = (int) reader.readInt16();
					resultCode = (int) reader.readInt16();
				
					payloadSize = (int) reader.readInt16();
					if(payloadSize > 0){
						// The payload is attached only when the header declares one; otherwise
						// payloadBuffer keeps its earlier value, which is null on a new instance.
						payloadBuffer = buffer;
						// Skips the type and version bytes plus three 16-bit fields, 2 + 3*2 = 8.
						payloadOffset =offset + 8;
						// payloadOffset has to be set first because boundedPayloadSize measures
						// the space left from it; for example offset 0, length 10 and a declared
						// size of 5 give 10 - 8 = 2 bytes.
						payloadSize = boundedPayloadSize(payloadSize, offset + length);
					}
				}
				break;
				
			case AV_TYPE1_PACKET:
				{
					sequence = (int) reader.readInt16();
					payloadSize = (int) reader.readInt16();
					
					payloadBuffer = buffer;
					// Type, version, sequence and size come to 2 + 2*2 = 6 bytes before the media
					// data.
					payloadOffset = offset + 6;
					payloadSize = boundedPayloadSize(payloadSize, offset + length);
				}
				break;
				
			case AV_TYPE2_PACKET:
				{
					sequence = (int) reader.readInt16();
					payloadSize = (int) reader.readInt16();
					
					inbandPower = (int) reader.readSignedInt16();
					snr = (int) reader.readInt16();
					ber = (int) reader.readInt16();
					
					batteryStatus = (int) reader.readInt16();
					batteryMode = (int) reader.readInt16();
				
					payloadBuffer = buffer;
					// The header has seven 16-bit fields after the first two bytes, 2 + 7*2 = 16.
					payloadOffset = offset + 16;
					payloadSize = boundedPayloadSize(payloadSize, offset + length);
				}
				break;
				
			case REQUEST_PACKET:
				{
					commandId = (int) reader.readInt16();
					
					parameter = (int) reader.readInt16();
					payloadSize = (int) reader.readInt16();
					
					if(payloadSize > 0){
						payloadBuffer = buffer;
						payloadOffset = offset + 8;
						payloadSize = boundedPayloadSize(payloadSize, offset + length);
					}
				}
				break;
				
			default:
				// For unknown types everything after the first two bytes counts as payload,
				// trailing checksum included; a 10-byte slice gives payloadSize 8.
				payloadBuffer = buffer;
				payloadOffset = offset + 2;
				payloadSize = length - 2;
				break;
			}
			
			// Taken from the last byte of the slice whatever the type; this line is skipped when
			// the reader throws, so checksum then keeps its previous value.
			checksum = buffer[offset + length - 1] & 0xff;
		}
		catch(IOException ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Clamps a declared payload size to the bytes between payloadOffset and end, and end includes
	 * the checksum byte. A negative size, or an offset past the end, yields 0; for example end 20
	 * with payloadOffset 16 limits a declared 100 to 4.
	 */
	private int boundedPayloadSize(int size, int end){
		int available = end - payloadOffset;
		if(available < 0 || size < 0){
			return 0;
		}
		return Math.min(size, available);
	}
	
	public byte[] toByteArray(){
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ByteWriter writer = new ByteWriter(baos);
		
		try{
			
			writer.write(packetType);
			// Repacks the version with each part masked to four bits, so 1.1 becomes 0x11.
			writer.write(((majorVersion & 0xf) << 4) | (minorVersion & 0xf));
			
			// AV_TYPE1, AV_TYPE2 and any other type reach the default case and produce only the
			// two leading bytes and the checksum.
			switch(packetType){
			
			case HEARTBEAT_PACKET:
				{
					writer.writeInt16(commandId);
					writer.writeInt16(heartBeatSequence);
				}
				break;
				
			case SUMMON_RESPAWN_PACKET:
				{
					writer.writeInt16(commandId);
					
					writer.writeInt32(ipAddress);

					writer.writeInt16(heartBeatPort);
					writer.writeInt16(commandPort);
					writer.writeInt16(avStreamPort);
				}
				break;
				
			case RESPONSE_PACKET:
				{
					writer.writeInt16(commandId);
					writer.writeInt16(resultCode);
					
					// The size goes out even when payloadBuffer is null, so a caller that sets a
					// size without a buffer sends a header that declares more bytes than follow.
					writer.writeInt16(payloadSize);
					
					if(payloadBuffer != null){
						writer.write(payloadBuffer, payloadOffset, payloadSize);						
					}
				}
				break;
				
			case AV_ACK_PACKET:
				{
					writer.writeInt16(sequence);
				}
				break;
				
			case REQUEST_PACKET:
				{
					writer.writeInt16(commandId);
					
					writer.writeInt16(parameter);
					writer.writeInt16(payloadSize);
					
					if(payloadBuffer != null){
						writer.write(payloadBuffer, payloadOffset, payloadSize);						
					}
				}
				break;
				
			default:
				break;
			}
			
			// The value written here only reserves the last byte; it is overwritten below with the
			// computed checksum.
			writer.write(checksum);
		}
		catch(IOException ex){
			ex.printStackTrace();
		}
				
		byte[] result = baos.toByteArray();
		byte sum = 0x00;
		
		for(int i=0; i<result.length - 1; i++){
			// The byte cast wraps the running total modulo 256.
			sum = (byte) (result[i] + sum);
		}
		
		// Makes the full sum zero modulo 256: a sum of 5 gives 251 (0xFB), and a sum of -3 (0xFD)
		// gives 259, which the cast turns into 3.
		result[result.length -1] = (byte)(256 - sum);
		
		return result;
	}
	
	/**
	 * Summon and respawn share one packet type, so the commandId must also be checked to tell them
	 * apart.
	 */
	public boolean isSummonPacket(){
		return (this.packetType == SUMMON_RESPAWN_PACKET && this.commandId == SUMMON);
	}

	public boolean isHeartBeatPacket(){
		return (this.packetType == HEARTBEAT_PACKET);
	}

	public boolean isResponsePacket(){
		return (this.packetType == RESPONSE_PACKET);
	}
	
	public boolean isMediaType1Packet(){
		return (this.packetType == AV_TYPE1_PACKET);
	}
	
	public boolean isMediaType2Packet(){
		return (this.packetType == AV_TYPE2_PACKET);
	}
	
	//////////////////////////////////////////////
	// Summon Packets
	//////////////////////////////////////////////
	
	public static CommandPacket createRespawnPacket(CommandPacket summonPacket){
		
		CommandPacket commandPacket = new CommandPacket();
		
		commandPacket.packetType = CommandPacket.SUMMON_RESPAWN_PACKET;
		commandPacket.majorVersion = CommandPacket.MAJOR_VERSION;
		commandPacket.minorVersion = CommandPacket.MINOR_VERSION;
		
		// Reuses the summon packet's address and ports, changing only the commandId, so the reply
		// describes the same endpoints.
		commandPacket.commandId = CommandPacket.RESPAWN;
		
		commandPacket.ipAddress = summonPacket.ipAddress;
		
		commandPacket.commandPort = summonPacket.commandPort;
		commandPacket.heartBeatPort = summonPacket.heartBeatPort;
		commandPacket.avStreamPort = summonPacket.avStreamPort;
		
		return commandPacket;
	}

	public static CommandPacket createHeartBeatPacket(int heartBeatSequence){
		
		CommandPacket commandPacket = new CommandPacket();
		
		commandPacket.packetType = CommandPacket.HEARTBEAT_PACKET;
		commandPacket.majorVersion = CommandPacket.MAJOR_VERSION;
		commandPacket.minorVersion = CommandPacket.MINOR_VERSION;
		
		commandPacket.commandId = CommandPacket.HEARTBEAT_TO_DEVICE;
		
		// The heartbeat branch of toByteArray writes heartBeatSequence, not sequence; sequence is
		// only set on the object.
		commandPacket.sequence = heartBeatSequence;
		// serialized field for heartbeat packets
		commandPacket.heartBeatSequence = heartBeatSequence;
		
		return commandPacket;
	}

	//////////////////////////////////////////////
	// Request Packets
	//////////////////////////////////////////////
	public static CommandPacket createRequestPacket(){
		
		CommandPacket commandPacket = new CommandPacket();
		
		commandPacket.packetType = CommandPacket.REQUEST_PACKET;
		commandPacket.majorVersion = CommandPacket.MAJOR_VERSION;
		commandPacket.minorVersion = CommandPacket.MINOR_VERSION;
		
		return commandPacket;
	}
	
	public static CommandPacket createOpenSessionPacket(int sessionId){
		
		CommandPacket commandPacket = createRequestPacket();
		
		commandPacket.commandId = CommandPacket.OPEN_SESSION;
		commandPacket.parameter = sessionId;
		
		commandPacket.payloadSize = 0;
		commandPacket.payloadBuffer = null;

		return commandPacket;
	}
	
	public static CommandPacket createCloseSessionPacket(int sessionId){
		
		CommandPacket commandPacket = createRequestPacket();
		
		commandPacket.commandId = CommandPacket.CLOSE_SESSION;
		commandPacket.parameter = sessionId;
		
		commandPacket.payloadSize = 0;
		commandPacket.payloadBuffer = null;

		return commandPacket;
	}
	
	public static CommandPacket createGetDevInfoPacket(){
		
		CommandPacket commandPacket = createRequestPacket();
		
		commandPacket.commandId = CommandPacket.GET_DEV_INFO;
		// Fixed parameter value sent with the device info request.
		commandPacket.parameter = 1;
		
		commandPacket.payloadSize = 0;
		commandPacket.payloadBuffer = null;

		return commandPacket;
	}
	
	/**
	 * Copies the chunk into a new array, so the caller may reuse its buffer afterwards. The size
	 * is clamped to the data left: a buffer of 1000 bytes with offset 900 and length 256 gives 100
	 * bytes. An offset at or past the end, or a length of 0 or less, produces an empty payload.
	 */
	public static CommandPacket createMicrocodeDownloadPacket(int sequence, byte[] buffer, int offset, int length){
		
		CommandPacket commandPacket = createRequestPacket();
		
		commandPacket.commandId = CommandPacket.DOWNLOAD_MICROCODE;
		// For this command the parameter carries the caller's chunk sequence number.
		commandPacket.parameter = sequence;
		
		if(buffer != null && buffer.length > offset && length > 0){
			int copySize = length;
			if(buffer.length - offset < length){
				copySize = buffer.length - offset;
			}
			
			commandPacket.payloadSize = copySize;
			commandPacket.payloadBuffer = new byte[copySize];
			commandPacket.payloadOffset = 0;
			
			System.arraycopy(buffer, offset, commandPacket.payloadBuffer, 0, copySize);
		}
		else{
			commandPacket.payloadSize = 0;
			commandPacket.payloadBuffer = null;
		}
		
		return commandPacket;
	}
	//////////////////////////////////////////////////////////
	// Channel Packets
	//////////////////////////////////////////////////////////
	public static CommandPacket createChannelScanPacket(long startFrequency){
		
		CommandPacket commandPacket = createRequestPacket();
		
		if(standard == ONESEG) {
			commandPacket.commandId = CommandPacket.CHANNEL_SCAN_1SEG;
		} else if(standard == DVBT) {
			commandPacket.commandId = CommandPacket.CHANNEL_SCAN_DVBT;
		}
		
		commandPacket.parameter = 1;
		
		// Matches the four bytes that writeInt32 produces below; toByteArray trusts payloadSize
		// when writing.
		commandPacket.payloadSize = 4;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		try{
			ByteWriter writer = new ByteWriter(baos);
			writer.writeInt32(startFrequency); // start frequency(4 bytes)
		}
		catch(IOException ex){
			ex.printStackTrace();
		}

		commandPacket.payloadBuffer = baos.toByteArray();
		commandPacket.payloadOffset = 0;
		
		return commandPacket;
	}
	
	public static CommandPacket createSelectChannelPacket(long frequency, int bandwidth){
		
		CommandPacket commandPacket = createRequestPacket();
		
		if(standard == ONESEG) {
			commandPacket.commandId = CommandPacket.SELECT_CHANNEL_1SEG;
			// Fixed parameter value for the 1seg select command.
			commandPacket.parameter = 0x3c0;
			bandwidth = 0; // Guarantee 4 byte payload
		} else if(standard == DVBT) {
			commandPacket.commandId = CommandPacket.SELECT_CHANNEL_DVBT;
			commandPacket.parameter = 1;
		}

		// DVBT with a positive bandwidth sends frequency then bandwidth, 8 bytes; otherwise only
		// the 4-byte frequency is sent.
		if(bandwidth > 0) {
			commandPacket.payloadSize = 8;
		} else {
			commandPacket.payloadSize = 4;
		}
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		try{
			ByteWriter writer = new ByteWriter(baos);
			writer.writeInt32(frequency); // channel frequency(4 bytes)
			
			if(bandwidth > 0) {
				writer.writeInt32(bandwidth);			
			}
		}
		catch(IOException ex){
			ex.printStackTrace();
		}

		commandPacket.payloadBuffer = baos.toByteArray();
		commandPacket.payloadOffset = 0;
		
		return commandPacket;
	
	}
	
	public static CommandPacket createStopStreamingPacket(){
		
		CommandPacket commandPacket = createRequestPacket();
		
		if(standard == ONESEG) {
			commandPacket.commandId = CommandPacket.STOP_STREAM_1SEG;
		} else if (standard == DVBT) {
			commandPacket.commandId = CommandPacket.STOP_STREAMING_DVBT;
		}
		commandPacket.parameter = 0;
		
		commandPacket.payloadSize = 0;
		commandPacket.payloadBuffer = null;
		
		return commandPacket;
	}
	
	/**
	 * Returns null unless standard is DVBT, so callers must check the result before serializing
	 * it.
	 */
	public static CommandPacket createAddPidPacket(int pid){
		
		CommandPacket commandPacket;
		if (standard == DVBT) {
			commandPacket = createRequestPacket();
			commandPacket.commandId = CommandPacket.ADD_PID_DVBT;
			commandPacket.parameter = 0;

			commandPacket.payloadSize = 4;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			try{
				ByteWriter writer = new ByteWriter(baos);
				writer.writeInt32(pid); // channel pid
			}
			catch(IOException ex){
				ex.printStackTrace();
			}

			commandPacket.payloadBuffer = baos.toByteArray();
			commandPacket.payloadOffset = 0;
		} else { 
			commandPacket = null;
		}

		return commandPacket;
	}
	
	/**
	 * Same copy and clamping rules as createMicrocodeDownloadPacket, but with FIRMWARE_UPGRADE as
	 * the command; the payload is always a private copy of the range.
	 */
	public static CommandPacket createFirmwareUpgradePacket(int sequence, byte[] firmwareBuffer, int bufferOffset, int bufferLength){
		
		CommandPacket commandPacket = createRequestPacket();
		
		commandPacket.commandId = CommandPacket.FIRMWARE_UPGRADE;
		commandPacket.parameter = sequence;
		
		if(firmwareBuffer != null && firmwareBuffer.length > bufferOffset && bufferLength > 0){
			int copySize = bufferLength;
			if(firmwareBuffer.length - bufferOffset < bufferLength){
				copySize = firmwareBuffer.length - bufferOffset;
			}
			
			commandPacket.payloadSize = copySize;
			commandPacket.payloadBuffer = new byte[copySize];
			commandPacket.payloadOffset = 0;
			
			System.arraycopy(firmwareBuffer, bufferOffset, commandPacket.payloadBuffer, 0, copySize);
		}
		else{
			commandPacket.payloadSize = 0;
			commandPacket.payloadBuffer = null;
		}
		
		return commandPacket;
	
	}
	//////////////////////////////////////////////
	// ACK Packets
	//////////////////////////////////////////////
	public static CommandPacket createAvAckPacket(int sequence){
		CommandPacket commandPacket = new CommandPacket();
		
		commandPacket.packetType = CommandPacket.AV_ACK_PACKET;
		commandPacket.majorVersion = CommandPacket.MAJOR_VERSION;
		commandPacket.minorVersion = CommandPacket.MINOR_VERSION;

		commandPacket.sequence = sequence;
		
		return commandPacket;
	}
}
