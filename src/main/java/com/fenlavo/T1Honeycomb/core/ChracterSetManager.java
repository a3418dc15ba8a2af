/*
 * Chooses the character set name that StringConvert uses to decode text, and keeps the choice in a
 * private SharedPreferences file so it lasts across restarts. initInstance creates the single
 * instance with a context and region, and getInstance returns null before that. The default is the
 * stored value if one exists, otherwise one derived from the region and device locale; a country
 * caption can also be mapped to a set. Each setter applies the set to StringConvert and then saves
 * it.
 */
package com.fenlavo.T1Honeycomb.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenlavo.util.StringConvert;

import java.util.Locale;

import kr.co.brivivex.tivizen.uniapp.util.ResourceFinder;
import kr.co.brivivex.tivizen.uniapp.util.UniLog;

public class ChracterSetManager
{
	private final static String TAG = Constant.LogTAG;
	
	/* Character Set */
	private final static String CS_ARIB = "ARIB";
	private final static String CS_ISO_8859_1 = "ISO-8859-1";
	private final static String CS_ISO_8859_2 = "ISO-8859-2";
	private final static String CS_ISO_8859_3 = "ISO-8859-3";
	private final static String CS_ISO_8859_5 = "ISO-8859-5";
	private final static String CS_ISO_8859_7 = "ISO-8859-7";
	private final static String CS_ISO_8859_8 = "ISO-8859-8";
	private final static String CS_UTF16 = "UTF-16";
	private final static String CS_UTF16_TAIWAN = "UTF-16-Taiwan";
	
	/**
	 * Set only by initInstance; later calls keep the first instance, including its region.
	 */
	private static ChracterSetManager instance = null;
	private Context context = null;
	/**
	 * A null region passed to the constructor falls back to EU.
	 */
	private Region region = Region.EU;
	
	public enum Region
	{
		JAPAN, BRAZIL, EU
	}
	
	private ChracterSetManager(Context ctx, Region rgn)
	{
		context = ctx;
		if(rgn == null)
			region = Region.EU;
		else
			this.region = rgn;
	}
	
	public static void initInstance(Context ctx, Region rgn)
	{
		if(instance == null)
		{
			instance = new ChracterSetManager(ctx, rgn);
		}
	}
	
	public static ChracterSetManager getInstance()
	{
		return instance;
	}
	

	/**
	 * Returns null when there is no context, which makes getCharacterSetByLocale return an empty
	 * string.
	 */
	private Locale getDeviceLocale()
	{
		Locale deviceLocale = null;
		if(context != null)
		{
			deviceLocale = context.getResources().getConfiguration().locale;
		}
		return deviceLocale;
	}
	
	/**
	 * JAPAN and BRAZIL ignore the locale; under EU only the Taiwan locale (zh_TW) selects
	 * UTF-16-Taiwan.
	 */
	private String getCharacterSetByLocale(Locale deviceLocale)
	{
		String characterSet = "";
		if(deviceLocale == null)
		{
			return characterSet;
		}
		
		switch(region)
		{
		case JAPAN:
			characterSet = CS_ARIB;
			break;
		case BRAZIL:
			characterSet = CS_ISO_8859_1;
			break;
		case EU:
			if(deviceLocale.equals(Locale.TAIWAN))
				characterSet = CS_UTF16_TAIWAN;
			else
				characterSet = CS_ISO_8859_1;
			break;
		}
		
		return characterSet;
	}

	/**
	 * Returns an empty string when nothing has been saved; it dereferences context, so it needs a
	 * non-null one.
	 */
	private String getFormerCharacterSet()
	{
		UniLog.FUNCTION_CALL(TAG);
		
		Context appContext = context.getApplicationContext();
		SharedPreferences pref = appContext.getSharedPreferences("CharacterSet", Context.MODE_PRIVATE);
		return pref.getString("CharacterSet", "");
	}

	/**
	 * commit writes to the preferences file before returning.
	 */
	public void saveCharacterSetToPref(String characterSet)
	{
		UniLog.FUNCTION_CALL(TAG);
		
		Context context = this.context.getApplicationContext();
		SharedPreferences pref = context.getSharedPreferences("CharacterSet", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit(); // Editor 불러옴.
		editor.putString("CharacterSet", characterSet);
		editor.commit();
	}
	
	public void setCharacterSet(String characterSet)
	{
		UniLog.i(TAG, "setCharacterSet: %s", characterSet);
		StringConvert.setCharacterSet(characterSet);
		saveCharacterSetToPref(characterSet);
	}
	
	/**
	 * A saved value always wins, so a later region or locale change has no effect once a set has
	 * been stored.
	 */
	public String getCharacterSetByDefault()
	{
		String characterSet = "";
		String lastCharacterSetSetting = getFormerCharacterSet();
		UniLog.i(TAG, "getFormerCharacterSet: %s", lastCharacterSetSetting);
		
		if(!lastCharacterSetSetting.isEmpty())
		{
			UniLog.i(TAG, "getFormerCharacterSet2: %s", lastCharacterSetSetting);
			characterSet = lastCharacterSetSetting;
		}
		else
		{
			characterSet = getCharacterSetByLocale(getDeviceLocale());
			UniLog.i(TAG, "getCharacterSetByLocale: %s", characterSet);
		}
		
		return characterSet;
	}
	
	/**
	 * An empty result, from no saved value and no locale, leaves StringConvert and the preferences
	 * unchanged.
	 */
	public void setCharacterSetByDefault()
	{
		String characterSet = getCharacterSetByDefault();
		if(!characterSet.isEmpty())
		{
			UniLog.i(TAG, "setCharacterSetByDefault: %s", characterSet);
			StringConvert.setCharacterSet(characterSet);
			saveCharacterSetToPref(characterSet);
		}
	}
	
	/**
	 * Compares against localized caption strings, so the input must be a caption in the app's
	 * current language; anything unmatched gets ISO-8859-1, and a null name throws
	 * NullPointerException at the first equals.
	 */
	public String getCharacterSetFromCountryName(String selectedCountryName)
	{
		ResourceFinder resFinder = ResourceFinder.getInstance();
		
		// Fetched only for the log line; the Russia branch below looks it up again.
		String caption_russia = resFinder.getString("caption_russia");
		UniLog.i(TAG, "Country name of Russia: %s", caption_russia);
		
		String characterSet = "";

		if (selectedCountryName.equals(resFinder.getString("caption_taiwan")))
		{
			characterSet = CS_UTF16_TAIWAN;
		}
		else if (selectedCountryName.equals(resFinder.getString("caption_singapore")))
		{
			characterSet = CS_UTF16;
		}
		else if (selectedCountryName.equals(resFinder.getString("caption_czech")) ||
				 selectedCountryName.equals(resFinder.getString("caption_croatia")) ||
				 selectedCountryName.equals(resFinder.getString("caption_hungary")) ||
				 selectedCountryName.equals(resFinder.getString("caption_poland")))
		{
			characterSet = CS_ISO_8859_2;
		}
		else if (selectedCountryName.equals(resFinder.getString("caption_turkey")))
		{
			characterSet = CS_ISO_8859_3;
		} 
		else if (selectedCountryName.equals(resFinder.getString("caption_russia")) ||
				selectedCountryName.equals(resFinder.getString("caption_bulgaria")))
		{
			characterSet = CS_ISO_8859_5;
		}
		else if(selectedCountryName.equals(resFinder.getString("caption_greece")))
		{
			characterSet = CS_ISO_8859_7;
		}
		else if(selectedCountryName.equals(resFinder.getString("caption_israel")))
		{
			characterSet = CS_ISO_8859_8;
		}
		else
		{
			characterSet = CS_ISO_8859_1;
		}
		
		return characterSet;
	}
	
	public void setCharacterSetByCountryName(String selectedCountryName)
	{
		String characterSet = getCharacterSetFromCountryName(selectedCountryName);
		// Every branch of the mapping assigns a non-empty name, so this check always passes.
		if(!characterSet.isEmpty())
		{
			UniLog.i(TAG, "setCharacterSetByCountry: %s", characterSet);
			StringConvert.setCharacterSet(characterSet);
			saveCharacterSetToPref(characterSet);
		}
	}
}
