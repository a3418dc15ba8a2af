/*
 * Decodes two byte layouts into text. parseDls reads a character set and a length, then converts
 * the label. parseDlplus does the same after one leading byte, then reads the toggle, running and
 * tag bytes into a Dlplus.
 */
package com.fenlavo.brengine;

import com.fenlavo.util.ByteUtil;
import com.fenlavo.util.DabStringConvert;

import java.util.Vector;

public class DabDataParser {

	public static class Tag {
		public int contentType;
		public int startMarker;
		public int lengthMarker;
	}
	
	public static class Dlplus {
		public int toggleBit;
		public int runningBit;
		public Vector<Tag> tags = new Vector<Tag>();
		public String message;
	}

	/**
	 * Byte 0 is the character set, byte 1 the label length, and the label starts at byte 2; an
	 * array shorter than two bytes throws ArrayIndexOutOfBoundsException.
	 */
	public static String parseDls(byte[] dlsData)
	{
		int charSet = ByteUtil.unsignedByte(dlsData[0]);
		int labelLength = ByteUtil.unsignedByte(dlsData[1]);
		return DabStringConvert.convertDabToUtf8(charSet, dlsData, 2, labelLength);
	}
	/**
	 * The offset moves past the label by label_length, so a length of 5 puts the toggle byte at
	 * offset 8; each tag then takes three bytes.
	 */
	public static Dlplus parseDlplus(byte[] dlPlusData)
	{		
		Dlplus dto = new Dlplus();
		int offset = 0;
		int tag_id = ByteUtil.unsignedByte(dlPlusData[offset++]);
		int charSet = ByteUtil.unsignedByte(dlPlusData[offset++]);
		int label_length = ByteUtil.unsignedByte(dlPlusData[offset++]);
		String dlText = DabStringConvert.convertDabToUtf8(charSet, dlPlusData, offset, label_length);
		dto.message = dlText;
		offset += label_length;
	    dto.toggleBit = ByteUtil.unsignedByte(dlPlusData[offset++]);
	    dto.runningBit = ByteUtil.unsignedByte(dlPlusData[offset++]);
	    int num_tags = ByteUtil.unsignedByte(dlPlusData[offset++]);
	    for (int i=0; i<num_tags; i++) {
	    	Tag dlplusTag = new Tag();
	    	dlplusTag.contentType = ByteUtil.unsignedByte(dlPlusData[offset++]);
	    	dlplusTag.startMarker = ByteUtil.unsignedByte(dlPlusData[offset++]);
	    	dlplusTag.lengthMarker = ByteUtil.unsignedByte(dlPlusData[offset++]);
	    	dto.tags.add(dlplusTag);
	    }
	    
		return dto;
	}	
}
