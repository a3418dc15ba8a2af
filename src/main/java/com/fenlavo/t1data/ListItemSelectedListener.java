/*
 * Callback that receives the item just selected in a list.
 */
package com.fenlavo.t1data;

public interface ListItemSelectedListener {
	void onSelected(Object objSelected);
}
