package com.melneza.demuxplayer;

import java.nio.ByteBuffer;

/** Source of the current decoded YUV frame: its serial, size and aspect ratio. */
abstract class YUVReader {
	int mWidth = 0;
	int mHeight = 0;
	int mSerial = 0;
	/**
	 * Default aspect ratio is 16:9 until a subclass sets another.
	 */
	float mAspectW = 16.0F;
	float mAspectH = 9.0F;
	
	abstract boolean readIf();
	abstract boolean read();
	
	int getSerial() { return mSerial; }
	int getWidth() { return mWidth; }
	int getHeight() { return mHeight; }
	float getAspectW() { return mAspectW; }
	float getAspectH() { return mAspectH; }
	
	// planes are null when the native layer uploads the textures itself
	ByteBuffer getYBuffer() { return null; }
	ByteBuffer getUBuffer() { return null; }
	ByteBuffer getVBuffer() { return null; }
}
