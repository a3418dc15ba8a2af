/*
 * Hands out a YUVReader with acquire() and takes it back with release().
 */
package com.melneza.demuxplayer;

interface YUVReaderOwner {
	YUVReader acquire();
	void release();
}
