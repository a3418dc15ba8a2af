/*
 * Holds the FM receiver settings and converts them to and from a payload byte layout, with
 * toByteArray and parseFrom using the same field order. The signal status period is sent in tens
 * of milliseconds and the band limits in kHz as 32-bit values.
 */
package com.fenlavo.protocol.glovane;

import com.fenlavo.io.ByteArrayReader;
import com.fenlavo.io.ByteWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class FMConfig
{
	public int signalStatusPeriod_msec;
	
	public static final int FREQUENCY_STEP_50KHZ = 0;
	public static final int FREQUENCY_STEP_100KHZ = 1;
	public int frequencyStep;
	
	public int frequencyStart_kHz;
	public int frequencyEnd_kHz;
	
	public int forceMono;
	
	public int rdsOption;
	
	public int deemphasisTimeConstant;
	
	public int softMuteOption;
	
	public byte[] toByteArray()
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteWriter writer = new ByteWriter(out);
		try {
			// 1000 ms is sent as 100; values that are not multiples of 10 lose their remainder.
			writer.write(this.signalStatusPeriod_msec/10);
			writer.write(this.frequencyStep);
			writer.writeInt32(this.frequencyStart_kHz);
			writer.writeInt32(this.frequencyEnd_kHz);
			writer.write(this.forceMono);
			writer.write(this.rdsOption);
			writer.write(this.deemphasisTimeConstant);
			writer.write(this.softMuteOption);
			
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		
		return out.toByteArray();
	}
	
	/**
	 * Any IOException from the reader returns false, leaving the fields read before it already
	 * updated.
	 */
	public boolean parseFrom(byte[] data, int offset, int length)
	{
		boolean result = true;
		ByteArrayReader reader = new ByteArrayReader(data, offset, length);
		try {
			this.signalStatusPeriod_msec = reader.read()*10;
			this.frequencyStep = reader.read();
			this.frequencyStart_kHz = (int)reader.readInt32();
			this.frequencyEnd_kHz = (int)reader.readInt32();
			this.forceMono = reader.read();
			this.rdsOption = reader.read();
			this.deemphasisTimeConstant = reader.read();
			this.softMuteOption = reader.read();
		} catch (IOException e) {
			e.printStackTrace();
			result = false;
		}
		
		return result;
	}
}
