/*
 * Holds string keys under which core objects and the core message handler are stored and fetched.
 */
package com.fenlavo.T1Honeycomb.core;

public class CoreInstanceKey
{
	public static final String CoreMessageHandler = "core.CoreMessageHandler";
	public static final String IPlateFragmentCore = "core.IPlateFragmentCore";
	public static final String FunctionalTabFragmentCore = "core.FunctionalTabFragmentCore";
	public static final String EpgListFragmentCore = "core.EpgListFragmentCore";
	public static final String FileListAdapterCore = "core.FileListAdapterCore";
	public static final String PlayerFragmentCore = "core.PlayerFragmentCore";
}
