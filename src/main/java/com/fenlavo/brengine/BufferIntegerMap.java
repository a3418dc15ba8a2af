/*
 * Stores byte buffers in one static SparseArray keyed by int id. addBuffer(byte[]) hands out ids
 * counting up from 1, and reset empties the map without rewinding that counter.
 */
package com.fenlavo.brengine;

import android.util.SparseArray;

public class BufferIntegerMap {
	private static SparseArray<byte[]> internalMap = new SparseArray<byte[]>();
	static int nextIV = 1;
	
	public static void reset()
	{
		internalMap.clear();
	}
	public static int addBuffer(byte[] v)
	{
		int iv = nextIV;
		addBuffer(iv, v);
		nextIV++;
		
		return iv;
	}

	public static void addBuffer(int iv, byte[] v)
	{
		internalMap.append(iv, v);
	}
	
	public static byte[] getBuffer(int iv)
	{
		return internalMap.get(iv);
	}
	
}
