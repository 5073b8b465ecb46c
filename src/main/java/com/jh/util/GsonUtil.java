/*
 * Holds one shared Gson, which every method uses, with an adapter that writes each Date as epoch
 * milliseconds in the /Date(...)/ form and reads either that form or a bare number. format
 * serialises an object. parseMessage and parseList read a single object or a list and turn null or
 * malformed input into null.
 */
package com.jh.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * JSON of the DTOs with their declared field names; dates as the backend's "/Date(ms+0800)/".
 */
public class GsonUtil {

	/**
	 * Captures only the leading millisecond count, which may be negative, and ignores any zone
	 * suffix, so "/Date(1500000000000+0800)/" yields 1500000000000.
	 */
	private static final Pattern DATE = Pattern.compile("/Date\\((-?\\d+)");

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping()
			.registerTypeAdapter(Date.class, new DateAdapter()).create();

	public static String format(Object object) {
		return GSON.toJson(object);
	}

	/** The object the JSON describes; null for null or unreadable text. */
	public static <T> T parseMessage(String json, Class<T> type) {
		// Both null input and a parse failure give null, so a caller cannot tell the two apart.
		if (json == null) {
			return null;
		}
		try {
			return GSON.fromJson(json, type);
		} catch (JsonParseException e) {
			return null;
		}
	}

	public static <T> List<T> parseList(String json, Class<T> type) {
		if (json == null) {
			return null;
		}
		try {
			// TypeToken.getParameterized builds List<type> at runtime. With only List.class, Gson
			// would fill the list with generic maps instead of the requested type.
			return GSON.fromJson(json, TypeToken.getParameterized(List.class, type).getType());
		} catch (JsonParseException e) {
			return null;
		}
	}

	private static class DateAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {

		@Override
		public JsonElement serialize(Date date, Type type, JsonSerializationContext context) {
			// The milliseconds are written unchanged and the suffix is always +0800. Reading
			// ignores the suffix, so a date round-trips to the same instant.
			return new JsonPrimitive("/Date(" + date.getTime() + "+0800)/");
		}

		@Override
		public Date deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
			String text = json.getAsString();
			Matcher m = DATE.matcher(text);
			// find, unlike matches, allows text around the pattern.
			if (m.find()) {
				return new Date(Long.parseLong(m.group(1)));
			}
			try {
				// A bare number such as "1500000000000" is also read as epoch milliseconds.
				// Anything else becomes a JsonParseException, which parseMessage and parseList
				// turn into null.
				return new Date(Long.parseLong(text));
			} catch (NumberFormatException e) {
				throw new JsonParseException("not a date: " + text);
			}
		}
	}
}
