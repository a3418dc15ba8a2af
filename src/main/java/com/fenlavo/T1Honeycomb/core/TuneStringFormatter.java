/*
 * Turns a Channel into a string through Format; implementations choose the layout.
 */
package com.fenlavo.T1Honeycomb.core;

import com.fenlavo.t1data.Channel;

public interface TuneStringFormatter {
	String Format(Channel ch);
}
