/*
 * Part of the API stand-in server (see ApiServer): the shop's state, in memory. Every entity is a
 * map whose keys are the JSON field names that the app decodes, so a reply can carry it as it is.
 */
package apiserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {
	public final List<Map<String, Object>> users = new ArrayList<Map<String, Object>>();
	public final List<Map<String, Object>> banners = new ArrayList<Map<String, Object>>();
	public final List<Map<String, Object>> templates = new ArrayList<Map<String, Object>>();
	public final List<Map<String, Object>> tasks = new ArrayList<Map<String, Object>>();
	public final List<Map<String, Object>> jobs = new ArrayList<Map<String, Object>>();
	public final List<Map<String, Object>> orders = new ArrayList<Map<String, Object>>();
	public final List<Map<String, Object>> coupons = new ArrayList<Map<String, Object>>();
	public final List<Map<String, Object>> vouchers = new ArrayList<Map<String, Object>>();
	public final List<Map<String, Object>> withdrawals = new ArrayList<Map<String, Object>>();
	/** SMS codes last issued, by phone number. */
	public final Map<String, String> smsCodes = new HashMap<String, String>();
	/** HTML pages of the materials (material/html), by id. */
	public final Map<String, String> materials = new HashMap<String, String>();
	/** Files served under /files/NAME: uploaded photos and the pictures the server makes. */
	public final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private int lastId = 100;

	public String nextId() {
		return String.valueOf(++lastId);
	}

	public static Map<String, Object> row(Object... keysAndValues) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < keysAndValues.length; i += 2)
			row.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return row;
	}

	/** The first entity whose field has the given value, or null. */
	public static Map<String, Object> find(List<Map<String, Object>> list, String key, Object value) {
		for (Map<String, Object> row : list)
			if (String.valueOf(row.get(key)).equals(String.valueOf(value)))
				return row;
		return null;
	}

	public static List<Map<String, Object>> filter(List<Map<String, Object>> list, String key, Object value) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : list)
			if (String.valueOf(row.get(key)).equals(String.valueOf(value)))
				out.add(row);
		return out;
	}
}
