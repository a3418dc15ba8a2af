/*
 * Holds display settings for one text message: flags, coverage rate, type and time.
 */
package com.fenlavo.cas.irdeto;

public class TextMessageInfo
{
	public boolean isFlashing;
	public boolean isBanner;

	public int coverageRate;
	public int type;
	public int time;
}
