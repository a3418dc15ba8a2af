/*
 * Gives subclasses a toString of the form Name(size)-[a, b, c] built from the list they supply, or
 * a fixed placeholder text when that list is null or empty.
 */
package com.fenlavo;

import java.util.List;

public abstract class PrintableListObject {
	protected abstract List<?> getListToPrint();
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(200);
		sb.append(getClass().getSimpleName()).append("(");
		if (getListToPrint() != null && getListToPrint().size() > 0) {
			sb.append(getListToPrint().size()).append(")-[");
			// The last element is fetched first so the loop can close the output with a bracket
			// instead of a trailing comma; for the list [a, b] this yields Name(2)-[a, b].
			Object objLast = getListToPrint().get(getListToPrint().size() - 1);
			for(Object obj : getListToPrint()) {
				if (obj != objLast) {
					sb.append(obj.toString()).append(", ");
				}
				else {
					sb.append(obj.toString()).append("]");
				}
			}
		}
		else {
			sb.append("0 or setListToPrint(list) never called before)");
		}
		return sb.toString();
	}
}
