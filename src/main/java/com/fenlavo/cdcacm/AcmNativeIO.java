/*
 * Declares the JNI calls that open, read, write and close an ACM port by integer handle.
 */
package com.fenlavo.cdcacm;

public class AcmNativeIO
{
	public native int open( int portConfig, int baudrate, int dataBit );
	public native int write( int fd, byte buffer[], int offset, int length );
	public native int read( int fd, byte buffer[], int offset, int length );
	public native int close( int fd );
}
