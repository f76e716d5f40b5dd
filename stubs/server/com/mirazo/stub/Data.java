// Server stand-in (test code, not part of the app): the seed data, read from the JSON files in
// stubs/server/data (-Dstub.data=DIR for another folder). Each stand-in reads its own copy, so
// handlers may change it (seats sold, ...).
package com.mirazo.stub;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

public class Data {

	/** stations.json: a railway station (telecode = 3 capital letters, pinyin, first letter, hot city). */
	public static class Station {
		public String name;
		public String code;
		public String py;
		public String key;
		public boolean hot;
	}

	/** trains.json: a train with its stops in order and its seat types. */
	public static class Train {
		public String code;
		public List<Stop> stops;
		public List<Seat> seats;
	}

	/** A stop: station telecode, times "HH:mm" (arrive null at the first stop, depart null at the last),
	 *  day = days after the train's departure day, km from the first stop. */
	public static class Stop {
		public String station;
		public String arrive;
		public String depart;
		public int day;
		public int km;
	}

	/** A seat type: railway seat code (9, M, O, 1, 3, 4, W), name, price over the whole route, seats left. */
	public static class Seat {
		public String type;
		public String name;
		public double price;
		public int left;
	}

	public final List<Station> stations;
	public final List<Train> trains;

	Data() throws IOException {
		stations = read("stations.json", new TypeToken<List<Station>>() {}.getType());
		trains = read("trains.json", new TypeToken<List<Train>>() {}.getType());
	}

	static <T> T read(String file, Type type) throws IOException {
		Path path = Paths.get(System.getProperty("stub.data", "stubs/server/data"), file);
		return StubServer.GSON.fromJson(new String(Files.readAllBytes(path), StandardCharsets.UTF_8), type);
	}

	/** The station with this telecode or name, or null. */
	public Station station(String codeOrName) {
		for (Station s : stations) {
			if (s.code.equals(codeOrName) || s.name.equals(codeOrName)) {
				return s;
			}
		}
		return null;
	}

	/** The train with this code (G101, ...), or null. */
	public Train train(String code) {
		for (Train t : trains) {
			if (t.code.equals(code)) {
				return t;
			}
		}
		return null;
	}
}
