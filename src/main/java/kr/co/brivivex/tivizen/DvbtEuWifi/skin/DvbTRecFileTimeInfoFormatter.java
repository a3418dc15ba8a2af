/*
 * Builds the info line for a recorded file: the recording start date and time, then the duration
 * in minutes and seconds with localized unit captions. A null program gives a placeholder line of
 * zeros. newInstance shares one lazily created instance.
 */
package kr.co.brivivex.tivizen.DvbtEuWifi.skin;

import com.fenlavo.T1Honeycomb.core.FileTimeInfoFomatter;
import com.fenlavo.t1data.FileProgram;

import java.util.Date;

import kr.co.brivivex.tivizen.uniapp.util.ResourceFinder;

public class DvbTRecFileTimeInfoFormatter implements FileTimeInfoFomatter {
	private static DvbTRecFileTimeInfoFormatter instance = null;
	private String minute;
	private String second;

	public DvbTRecFileTimeInfoFormatter() {
		ResourceFinder resFinder = ResourceFinder.getInstance();
		minute = resFinder.getString("caption_minute");
		second = resFinder.getString("caption_second");
	}

	public static final DvbTRecFileTimeInfoFormatter newInstance() {
		if (instance == null)
			instance = new DvbTRecFileTimeInfoFormatter();

		return instance;
	}

	@Override
	public String format(FileProgram program) {
		if (program == null) {
			return "0000-00-00 | 00:00 | 00" + minute + " 00" + second;
		} else {
			long duration = program.getRecordDurationMilli();
			long durMin = duration / 60000;
			StringBuilder sb = new StringBuilder(50);

			// A start time of 0 prints dashes in the same layout as a real date.
			if (program.getRecordAtAirtimeMilli() == 0) {
				sb.append("---------- | --:-- | ");
			} else {
				@SuppressWarnings("deprecation")
				Date recordAt = new Date(program.getRecordAtAirtimeMilli());
				sb.append(String.format("%04d-%02d-%02d | %02d:%02d | ",
						recordAt.getYear() + 1900, recordAt.getMonth() + 1,
						recordAt.getDate(), recordAt.getHours(),
						recordAt.getMinutes()));
			}

			// For example, 3,725,000 ms gives 62 minutes and 5 seconds, printed as 62 and 05 with
			// the captions. Above 99 minutes the minutes print unpadded, and above 9999 they are
			// masked with #.
			long durSec = (duration % 60000) / 1000;
			if (9999 < durMin) {
				sb.append("####" + minute + "##" + second);
			} else if (99 < durMin) {
				sb.append(String.format("%d%s %02d%s", durMin, minute, durSec,
						second));
			} else {
				sb.append(String.format("%02d%s %02d%s", durMin, minute, durSec,
						second));
			}

			return sb.toString();
		}
	}
}
