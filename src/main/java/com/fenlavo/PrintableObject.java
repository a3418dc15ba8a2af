/*
 * Gives subclasses a toString that hands this instance to EtcUtil.getAllFieldValueString.
 */
package com.fenlavo;

import kr.co.brivivex.tivizen.uniapp.util.EtcUtil;

public class PrintableObject {
	@Override
	public String toString() {
		return EtcUtil.getAllFieldValueString(this);
	}
}
