/*
 * Builds, checks and moves the framed packets exchanged with a radio device, each carrying a
 * command or report id and up to 24 data bytes. Outgoing packets are filled by the field-based
 * create and sent with writeToStream, which adds a fixed two-word header before the fields and a
 * trailing checksum. Incoming bytes go through readFromStream, then fromByteArray to check and
 * strip the header, then the buffer-based create to read the fields and verify the checksum.
 * Packet numbers come from one class-wide counter shared by every instance, and parsed packets
 * keep a reference into the buffer they were read from.
 */
package com.fenlavo.protocol.glovane;

import com.fenlavo.io.ByteWriter;
import com.fenlavo.util.ByteUtil;
import com.fenlavo.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CommandPacket
{
	public static final String TAG = "CommandPacket Glovane";
	
	public static final int CMD_INVALID = -1;
	
	public static final int CMD_GET_SDK_VERSION = 1;
	public static final int CMD_SET_PLAY_MODE = 2;
	public static final int CMD_GET_PLAY_MODE = 3;
	
	public static final int CMD_GET_TIME_INFO = 9;
	
	public static final int CMD_CLEAR_DB = 16;
	public static final int CMD_SAVE_DB = 17;
	
	public static final int CMD_UPDATE_FW = 20;
	public static final int CMD_SET_ADC = 21;
	public static final int CMD_GET_SYS_INFO = 19;

	
	public static final int DAB = 0x01;

	public static final int CMD_DAB_GET_CONFIG = 0x41;
	public static final int CMD_DAB_SET_CONFIG = 0x40;
	
	public static final int CMD_DAB_GET_SVC_FOLLOWING_CFG = 0x43;
	public static final int CMD_DAB_SET_SVC_FOLLOWING_CFG = 0x42;
	
	public static final int CMD_DAB_GET_SOFT_MUTE_CFG = 0x45;
	public static final int CMD_DAB_SET_SOFT_MUTE_CFG = 0x44;
	
	public static final int CMD_DAB_GET_SOFT_MUTE_BER_THRESHOLD = 0x47;
	public static final int CMD_DAB_SET_SOFT_MUTE_BER_THRESHOLD = 0x46;
	
	public static final int CMD_DAB_SELECT = 0x50;
	public static final int CMD_DAB_SCAN = 0x51;
	public static final int CMD_DAB_TUNE = 0x52;
	public static final int CMD_DAB_STOP = 0x53;

	public static final int CMD_DAB_GET_PLAY_INFO = 0x60;
	public static final int CMD_DAB_GET_SIGNAL_STATUS =  0x61;
	public static final int CMD_DAB_GET_CH_INFO = 0x62;
	public static final int CMD_DAB_GET_CH_LABEL = 0x63;
	public static final int CMD_DAB_GET_ESB_INFO = 0x64;
	public static final int CMD_DAB_GET_ESB_LABEL = 0x65;
	public static final int CMD_DAB_GET_FAVOR_CH_INFO = 0x67;
	public static final int CMD_DAB_GET_FAVOR_CH_LABEL= 0x68;
	public static final int CMD_DAB_GET_FREQ_INFO= 0x69;
	
	public static final int CMD_DAB_SET_DUMP_DATA = 0x70;
	public static final int CMD_DAB_SET_BG_SCAN= 0x71;
	
	public static final int CMD_DAB_SET_FAVOR_CH = 0x66;	

	
	public static final int CMD_FM_SET_MODE = 0x82;
	public static final int CMD_FM_GET_MODE = 0x83;
	
	public static final int CMD_FM_SET_CONFIG = 0x80;
	public static final int CMD_FM_GET_CONFIG = 0x81;
	
	public static final int CMD_FM_GET_FAVOR_CH = 0xA4;
	public static final int CMD_FM_SET_FAVOR_CH = 0xA3;
	
	public static final int CMD_FM_SELECT = 0x90;
	public static final int CMD_FM_SCAN = 0x91;
	public static final int CMD_FM_SEEK= 0x92;
	public static final int CMD_FM_STOP = 0x93;
	
	public static final int CMD_FM_GET_PLAY_INFO = 0xA0;
	public static final int CMD_FM_GET_SIGNAL_STATUS = 0xA1;
	public static final int CMD_FM_GET_PRESET_CH_INFO = 0xA2;
	
	
	public static final int RPT_DAB_PLAY_INFO = 0xC0;
	public static final int RPT_DAB_SIGNAL_STATUS = 0xC1;
	public static final int RPT_DAB_SCAN_INFO = 0xC2;
	public static final int RPT_DAB_DLS_READY= 0xC4;
	public static final int RPT_DAB_DATA_READY_0 = 0xD0;
	public static final int RPT_DAB_DATA_READY_1 = 0xD1;
	public static final int RPT_DAB_DATA_READY_2 = 0xD2;
	public static final int RPT_DAB_DATA_READY_3 = 0xD3;
	public static final int RPT_DAB_DL_PLUS_READY = 0xC5;
	public static final int RPT_DAB_INTELLITEXT_READY = 0xC7;
	public static final int RPT_DAB_SLS_READY = 0xC6;
	public static final int RPT_DAB_ANNOUNCEMENT = 0xC9;
	public static final int RPT_DAB_CH_LIST_CHANGED= 0xC8;
	
	public static final int RPT_DAB_SVC_FOLLOWING = 0xCA;
	public static final int RPT_DAB_SVC_FOLLOWING_FM_INFO = 0xCB;
	
	public static final int RPT_FM_PLAY_INFO = 0xE0;
	public static final int RPT_FM_SIGNAL_STATUS = 0xE1;
	public static final int RPT_FM_SCAN_INFO= 0xE2;
	public static final int RPT_FM_RDS_READY = 0xE3;

	public static final int RPT_BOOT_DONE = 0xF0; 
	public static final int RPT_TIME_INFO = 0xF1;
	public static final int RPT_ADC_INFO = 0xF2;
	

	/**
	 * Class-wide sequence counter; it starts at -1 so that the first getNextPacketNum call returns
	 * 0.
	 */
	private static int packetNumber = -1;
	
	private int packet_num;
	private int command_id;
	
	/**
	 * Low six bits count the segments remaining, this one included; bit 0x80 marks the first
	 * segment and bit 0x40 the last.
	 */
	private int command_seg;
	
	private int data_length;
	
	private byte[] data;
	
	/**
	 * Index into data where this packet's payload begins; it is nonzero when the payload sits
	 * inside a larger received frame.
	 */
	private int dataOffset;

	private int check_sum;
	
	/**
	 * Shared receive buffer for readFromStream; packets parsed from it keep pointing into it, so
	 * their data holds only until the next read overwrites it.
	 */
	static byte[] packetBuffer = new byte[64];
	
	public static int standard = 1;
	
	public int getCommandId()
	{
		return command_id;
	}
	
	public int getPacketNumber()
	{
		return packet_num;
	}
	
	/**
	 * Returns the remaining-segment count stored by create, not the segment's position; with 3
	 * segments the first gives 3 and the last gives 1.
	 */
	public int getSegmentNumber()
	{
		return command_seg & 0x3f;
	}
	
	public boolean isFirstSegment()
	{
		return (command_seg & 0x80) != 0;
	}
	
	public boolean isLastSegment()
	{
		return (command_seg & 0x40) != 0;
	}
	
	public int getDataLength()
	{
		return data_length;
	}
	
	/**
	 * With offset 0 the stored array is returned as is and may be longer than data_length;
	 * otherwise exactly data_length bytes are copied out of the larger buffer.
	 */
	public byte[] getData()
	{	
		byte[] tmp;
		if (dataOffset == 0)
			tmp = data;
		else {
			tmp = new byte[data_length];
			System.arraycopy(data, dataOffset, tmp, 0, data_length);
		}
		return tmp;
	}
	
	public byte[] getInternalDataBuffer()
	{
		return data;
	}
	
	public int getDataOffset()
	{
		return dataOffset;
	}
	
	/**
	 * Copies at most length bytes, so a short destination truncates the payload rather than
	 * overflowing.
	 */
	public void copyData(byte[] buffer, int offset, int length)
	{
		System.arraycopy(data, dataOffset, buffer, offset, 
				(data_length <= length) ? data_length : length);
	}
	
	
	/**
	 * Sums the four header fields and each payload byte as unsigned; for packet 3, command 0x52,
	 * segment 0xC1, length 2, data {0x10, 0xFF}: 3+82+193+2+16+255 = 551.
	 */
	public int calcCheckSum()
	{
		
		int calced_check_sum;
	    
	    calced_check_sum = (packet_num + command_id+ command_seg+ data_length);
	 
	    if (data != null)
	    {
		    for (int i=0; i<data_length; i++)
		    {
		    	int b = data[dataOffset+i];
		    	b = b & 0xff;
		    	calced_check_sum += b;
		    }
	    }
	    
	    return calced_check_sum;
	}
	
	/**
	 * Wraps from 255 back to 0, so numbers always stay in the one-byte range of the frame field.
	 */
	public static int getNextPacketNum()
	{
		packetNumber++;
		if (packetNumber == 0x100)
			packetNumber = 0;
		return packetNumber;
	}
	
	
	public boolean create(int commandId, int currentSegment, int totalSegment, byte[] data)
	{
		return create(commandId, currentSegment, totalSegment, data, 0, (data == null) ? 0 : data.length);
	}
	
	/**
	 * Fails without touching the counter or any field when the payload exceeds 24 bytes or there
	 * are 64 or more segments, because the count must fit in six bits.
	 */
	public boolean create(int commandId,
			int currentSegment, int totalSegment,
			byte[] data, int dataOffset, int dataLength)
	{
		boolean ret = false;
		if (dataLength <= 24 && totalSegment < 64)
		{
			packet_num = getNextPacketNum();
			this.command_id = commandId;
			// Segments are numbered from 1; with 3 in total, segment 1 gives 3|0x80 = 0x83,
			// segment 3 gives 1|0x40 = 0x41, and a lone segment gives 0xC1.
			this.command_seg = totalSegment - (currentSegment - 1);
			if (currentSegment == 1)
				this.command_seg |= 0x80;
			if (totalSegment == currentSegment)
				this.command_seg |= 0x40;
			this.data_length = 0;
			if (data != null)
			{
				// The caller's array is stored, not copied, so changing it before writeToStream
				// changes what is sent and invalidates the stored checksum.
				this.data = data;
				this.dataOffset = dataOffset;
				this.data_length = dataLength;
			}
			this.check_sum = calcCheckSum();
			ret = true;
		}
		return ret;
	}

	public boolean create(byte[] buffer)
	{
		return create(buffer, 0, buffer.length);
	}
	
	/**
	 * Expects the frame without its header: number, command, segment and length bytes, then the
	 * payload, then a big-endian 16-bit checksum.
	 */
	public boolean create(byte[] buffer,
			int offset, int length)
	{
		if (buffer == null || offset < 0 || length < 4 || offset > buffer.length - length)
			return false;
		
		int receivedDataLength = buffer[offset+3] & 0xff;
		// Four field bytes plus two checksum bytes must surround the payload; with length 10, a
		// declared length of up to 4 is accepted.
		if (receivedDataLength > length - 4 - 2)
		{
			Log.e(TAG, "Data length exceeds received bytes: " + receivedDataLength + ", received=" + length);
			return false;
		}
		
		packet_num = buffer[offset] & 0xff;
		command_id = buffer[offset + 1] & 0xff;
		command_seg = buffer[offset+2] & 0xff;
		data_length = receivedDataLength;
		
		// The payload is left inside the given buffer at offset+4 instead of being copied out.
		if (data_length > 0)
		{
			this.data = buffer;
			this.dataOffset = offset + 4;
		}
		else
			this.data = null;
			
		// The checksum is read directly after the payload and compared with a fresh sum over the
		// fields just parsed.
		check_sum = ByteUtil.BE16(buffer, offset + 4 + data_length);
		if (check_sum != calcCheckSum())
		{
			Log.e(TAG, "Checksum mismatch: " + check_sum + ", calculated=" + calcCheckSum());
			return false;
		}
		
		return true;
		
	}
	
	/**
	 * The CMD_INVALID id marks a packet that writeToStream refuses to send.
	 */
	public static CommandPacket createInvalidPacket()
	{
		CommandPacket pkt = new CommandPacket();
		pkt.command_id = CMD_INVALID;
		return pkt;
	}
	
	/**
	 * The frame is assembled in memory first so that it reaches out in a single write; a failure
	 * at either stage returns false.
	 */
	public boolean writeToStream(OutputStream out)
	{
		boolean ret = false;
		if (command_id == CMD_INVALID)
			Log.e(TAG, "Invalid packet cannot be written");
		else
		{
			ByteArrayOutputStream baout = new ByteArrayOutputStream();
			ByteWriter writer = new ByteWriter(baout);
			try
			{
				// Two fixed 16-bit header words; fromByteArray checks the same four bytes before
				// parsing.
				writer.writeInt16(5392L);
				writer.writeInt16(21930L);
				writer.write(packet_num);
				writer.write(command_id);
				writer.write(command_seg);
				writer.write(data_length);
				if (data != null)
				{
					writer.write(data, dataOffset, data_length);
				}
				writer.writeInt16(check_sum);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				return ret;
			}
			byte[] byteData = baout.toByteArray();
			try {
				out.write(byteData);
				ret = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
	
	/**
	 * Requires more than four bytes, then passes everything after the header to create.
	 */
	public boolean fromByteArray(byte[] data, int offset, int length)
	{
		boolean ret = false;
		if (length > 4)
		{
			// A mismatch in the first two bytes is only logged, while a mismatch in the last two
			// rejects the frame.
			if (data[offset] != '5' || data[offset+1] != '\020')
				Log.w(TAG, "Magic bytes unexpected [0]=" + data[offset] + ", [1]=" + data[offset+1]);
			if (data[offset+2] != 'U' || data[offset+3] != -86)
				Log.e(TAG, "Sync bytes mismatch [2]=" + data[offset+2] + ", [3]=" + data[offset+3]);
			else
			{
				ret = create(data, offset+4, length-4);
			}
		}
		return ret;
	}
	
	/**
	 * Treats whatever one read returns, up to 64 bytes, as a single frame; a read of four bytes or
	 * fewer, including end of stream, yields false.
	 */
	public boolean readFromStream(InputStream in)
	throws IOException
	{
		int n = in.read(packetBuffer);
		if (n > 4)
			return fromByteArray(packetBuffer, 0, n);
		else
			return false;
	}
}
