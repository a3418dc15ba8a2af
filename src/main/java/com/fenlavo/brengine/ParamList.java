/*
 * Splits a "key=value;" string into a HashMap of trimmed keys and values that getString reads
 * back; a later duplicate key overwrites the earlier value.
 */
package com.fenlavo.brengine;

import java.util.HashMap;
import java.util.Map;

public class ParamList {
	Map<String,String> paramMap = new HashMap<String,String>();
	
	public ParamList()
	{
		
	}
	//	"standard=dvb-t; frequency=666000; bandwidth=6; programNumber=0;" 
	public boolean assign(String inParam)
	{
		boolean result = false;
		String param = inParam;
		while(param.length() > 0) {
			int p = param.indexOf('=');
			// A missing '=' or an empty key ends parsing with false, and the pairs stored so far
			// stay.
			if( p <= 0 )
				return result;
			String key = param.substring(0, p);
			param = param.substring(p+1);
			int end = param.indexOf(';');
			String val = "";
			// With no ';' left, the rest of the string is the value, so "a=1" alone stores a→"1".
			if( end == -1 ) {
				val = param;
				param = "";
			} else if( end == 0) {
				param = param.substring(end+1);
			} else {
				val = param.substring(0, end);
				param = param.substring(end+1);
			}
			key = key.trim();
			val = val.trim();
			paramMap.put(key, val);
		}
		result = true;
		return result;
		
	}
	public String getString(String key)
	{
		return paramMap.get(key);
	}
}
