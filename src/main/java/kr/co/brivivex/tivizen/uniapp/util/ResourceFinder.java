/*
 * Looks up app resources by their text names instead of generated ids, through one shared instance
 * bound to a Resources object and a package name. initInstance or the two-argument getInstance
 * must run first; until then the no-argument getInstance returns null. Each lookup turns the name
 * into an id with findResourceId, and an id of 0 means not found, so the getters then return null
 * instead of calling Resources.
 */
package kr.co.brivivex.tivizen.uniapp.util;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;

public class ResourceFinder {
	private Resources resources;
	private String packageName;
	private static ResourceFinder instance;
	
	private static final int retryCount = 5;
	private static final boolean useRetry = false; 
	
	private ResourceFinder(Resources resources, String packageName) {
		this.resources = resources;
		this.packageName = packageName;
	}
	
	public static ResourceFinder getInstance() {
		return instance;
	}
	
	public static ResourceFinder getInstance(Resources resources, String packageName) {
		initInstance(resources, packageName);
		return instance;
	}	
	
	/**
	 * Creates the instance only once, and only from non-null resources and a non-empty package
	 * name; later calls, even with other arguments, keep the first instance.
	 */
	public static void initInstance(Resources resources, String packageName) {
		if (instance == null && resources != null && packageName != null && packageName.length() != 0) {
			instance = new ResourceFinder(resources, packageName);
		}
	}
	
	/**
	 * Returns 0 when any name is null or empty, and getIdentifier also returns 0 for an unknown
	 * name; typeName "string" with resName "title" finds the string named title in the package.
	 */
	public int findResourceId(String typeName, String resName) {
		int id = 0;

		if (packageName != null && packageName.length() != 0 && typeName != null && typeName.length() != 0 && resName != null && resName.length() != 0) {
			id = resources.getIdentifier(resName, typeName, packageName);
		}
		
		return id;
	}	
	
	/**
	 * Searches the subtree of currentView; a null view, an unknown name or no match gives null.
	 */
	public View findView(View currentView, String resIdString) {
		View rtnView = null;

		if (currentView != null) {
			int currentId = findResourceId("id", resIdString);

			if (currentId != 0) {
				rtnView = currentView.findViewById(currentId);
			}
		}

		return rtnView;
	}	
	
	public Drawable getDrawable(String resIdString) {
		Drawable rtn = null;
		int currentId = findResourceId("drawable", resIdString);

		if (currentId != 0) {
			rtn = resources.getDrawable(currentId);
		}
		return rtn;
	}	
	
	public String getString(String resIdString) {
		String rtn = null;
		int currentId = findResourceId("string", resIdString);

		if (currentId != 0) {
			rtn = resources.getString(currentId);
		}
		return rtn;
	}
	
	public String getString(String resIdString, Object... formatArgs) {
		String rtn = null;
		int currentId = findResourceId("string", resIdString);

		if (currentId != 0) {
			rtn = resources.getString(currentId, formatArgs);
		}
		return rtn;
	}
	
	public String[] getStringArray(String resIdString) {
		String[] rtn = null;
		int currentId = findResourceId("array", resIdString);

		if (currentId != 0) {
			rtn = resources.getStringArray(currentId);
		}
		return rtn;
	}
	
	/**
	 * Gives the three-letter language code of the current configuration's locale, such as "eng"
	 * for English.
	 */
	public String getISO3Language() {
		return resources.getConfiguration().locale.getISO3Language();
	}
}
