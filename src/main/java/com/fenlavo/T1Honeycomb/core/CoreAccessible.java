/*
 * Lets an object hand out its core logic object through getCore.
 */
package com.fenlavo.T1Honeycomb.core;

public interface CoreAccessible
{
	public Object getCore();
}
