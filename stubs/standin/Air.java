/*
 * Stand-in for the WiFi DVB-T receiver box's view of the world: what it receives over the air (services, EPG)
 * and what it reports about itself (firmware, platform, battery, signal, settings). Read from the air file
 * (stubs/air.txt, or the file named by -Dair.file=PATH); its format is written at the top of stubs/air.txt.
 */
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class Air {
	public static class Service {
		public int frequency, bandwidth, programNumber;
		public boolean radio, hd, cas;
		public String name;
		/** EPG events, ascending by start. */
		public final List<Event> epg = new ArrayList<Event>();
	}

	public static class Event {
		public int id;
		/** UTC milliseconds; duration in seconds. */
		public long start;
		public int duration;
		public String title, description;
	}

	public final List<String> ssids = new ArrayList<String>();
	public final List<Service> services = new ArrayList<Service>();
	public String firmware = "";
	/** Character set the service names are broadcast in, or null: names reach the app as written. */
	public String charset;
	/** The box's password: null none, "-" none yet (the box asks for one). */
	public String password;
	public int platform = -1, battery = -1, signal, autoSleep = -1, usbMode = -1;
	public boolean charging, inUse;

	public static String path() {
		return System.getProperty("air.file", "stubs/air.txt");
	}

	/** Reads the air file; EPG times count from now (whole minutes). */
	public static Air load() {
		Air air = new Air();
		long now = System.currentTimeMillis() / 60000 * 60000;
		List<String[]> epg = new ArrayList<String[]>();
		List<String> lines;
		try {
			lines = Files.readAllLines(Paths.get(path()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException("air file " + path() + " can't be read", e);
		}
		for (String line : lines) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			String[] w = line.split("\\s+", 8);
			switch (w[0]) {
			case "ssid": air.ssids.add(line.substring(4).trim()); break;
			case "firmware": air.firmware = w[1]; break;
			case "charset": air.charset = w[1]; break;
			case "platform": air.platform = Integer.parseInt(w[1]); break;
			case "battery": air.battery = Integer.parseInt(w[1]); air.charging = w[2].equals("1"); break;
			case "signal": air.signal = Integer.parseInt(w[1]); break;
			case "inuse": air.inUse = w[1].equals("1"); break;
			case "password": air.password = w[1]; break;
			case "autosleep": air.autoSleep = Integer.parseInt(w[1]); break;
			case "usbmode": air.usbMode = Integer.parseInt(w[1]); break;
			case "service":
				Service s = new Service();
				s.frequency = Integer.parseInt(w[1]); s.bandwidth = Integer.parseInt(w[2]);
				s.programNumber = Integer.parseInt(w[3]);
				s.radio = w[4].equals("radio"); s.hd = w[5].equals("1"); s.cas = w[6].equals("1");
				s.name = w[7];
				air.services.add(s);
				break;
			case "epg": epg.add(line.split("\\s+", 5)); break;
			default: throw new IllegalStateException("air file " + path() + ": unknown line " + line);
			}
		}
		int id = 1;
		for (String[] w : epg) {
			for (Service s : air.services)
				if (s.programNumber == Integer.parseInt(w[1])) {
					Event e = new Event();
					e.id = id++;
					e.start = now + Long.parseLong(w[2]) * 60000;
					e.duration = Integer.parseInt(w[3]) * 60;
					int bar = w[4].indexOf('|');
					e.title = (bar < 0 ? w[4] : w[4].substring(0, bar)).trim();
					e.description = bar < 0 ? "" : w[4].substring(bar + 1).trim();
					s.epg.add(e);
				}
		}
		for (Service s : air.services)
			s.epg.sort(Comparator.comparingLong(e -> e.start));
		return air;
	}

	public Service find(int frequency, int bandwidth, int programNumber) {
		for (Service s : services)
			if (s.frequency == frequency && s.bandwidth == bandwidth && s.programNumber == programNumber)
				return s;
		return null;
	}
}
