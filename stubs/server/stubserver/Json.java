/*
 * Stand-in for the app's backend, used by the tests and by the start command. Not production code.
 *
 * JSON and date helpers: keys of proposed DTOs are read case-insensitively, and
 * dates are written as "/Date(<ms>+0800)/" and read in every form the app sends.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.ToLongFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Json {
    static final ZoneOffset CHINA = ZoneOffset.ofHours(8);
    private static final Pattern WCF = Pattern.compile("/Date\\((-?\\d+)([+-]\\d{4})?\\)/");

    private Json() {
    }

    // ---- reading (exact key first, then ignoring case)

    static JsonElement get(JsonObject o, String key) {
        if (o == null) return null;
        JsonElement e = o.get(key);
        if (e == null) {
            for (Map.Entry<String, JsonElement> m : o.entrySet())
                if (m.getKey().equalsIgnoreCase(key)) {
                    e = m.getValue();
                    break;
                }
        }
        return e == null || e.isJsonNull() ? null : e;
    }

    static boolean has(JsonObject o, String key) {
        return get(o, key) != null;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = get(o, key);
        if (e == null) return null;
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static JsonObject obj(JsonObject o, String key) {
        JsonElement e = get(o, key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    static JsonArray arr(JsonObject o, String key) {
        JsonElement e = get(o, key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : null;
    }

    static long num(JsonObject o, String key, long def) {
        String s = str(o, key);
        if (s == null) return def;
        try {
            return (long) Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    // ---- building

    /** Adds only non-null values (Gson-read answers omit null keys). */
    static JsonObject put(JsonObject o, String key, Object v) {
        if (v != null) o.add(key, toJson(v));
        return o;
    }

    /** Adds the value, writing null as JSON null (org.json-read answers need every key). */
    static JsonObject putN(JsonObject o, String key, Object v) {
        o.add(key, v == null ? JsonNull.INSTANCE : toJson(v));
        return o;
    }

    static JsonElement toJson(Object v) {
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Iterable) {
            JsonArray a = new JsonArray();
            for (Object x : (Iterable<?>) v) a.add(x == null ? JsonNull.INSTANCE : toJson(x));
            return a;
        }
        return new JsonPrimitive(String.valueOf(v));
    }

    // ---- dates

    static String date(long ms) {
        return "/Date(" + ms + "+0800)/";
    }

    /** Reads "/Date(ms±zzzz)/" (also "\/" and no offset), ISO-8601 (default +08:00) or bare ms. */
    static Long parseDate(String s) {
        if (blank(s)) return null;
        s = s.trim().replace("\\/", "/");
        Matcher m = WCF.matcher(s);
        if (m.find()) return Long.parseLong(m.group(1));
        if (s.matches("-?\\d+")) return Long.parseLong(s);
        try {
            return OffsetDateTime.parse(s).toInstant().toEpochMilli();
        } catch (RuntimeException ignored) {
        }
        try {
            return LocalDateTime.parse(s.replace(' ', 'T')).toInstant(CHINA).toEpochMilli();
        } catch (RuntimeException ignored) {
        }
        try {
            return LocalDate.parse(s).atStartOfDay().toInstant(CHINA).toEpochMilli();
        } catch (RuntimeException ignored) {
        }
        return null;
    }

    static boolean isToday(long ms) {
        LocalDate today = LocalDate.now(CHINA);
        return OffsetDateTime.ofInstant(java.time.Instant.ofEpochMilli(ms), CHINA).toLocalDate().equals(today);
    }

    // ---- paging

    /** Cursor paging: items strictly before the cursor, newest first, at most count. */
    static <T> List<T> page(List<T> items, ToLongFunction<T> dateOf, JsonObject body) {
        Long cursor = parseDate(str(body, "datetime"));
        long count = num(body, "fetchCount", 20);
        if (count <= 0) count = 20;
        List<T> sorted = new ArrayList<>(items);
        sorted.sort((a, b) -> Long.compare(dateOf.applyAsLong(b), dateOf.applyAsLong(a)));
        List<T> out = new ArrayList<>();
        for (T t : sorted) {
            if (cursor != null && dateOf.applyAsLong(t) >= cursor) continue;
            if (out.size() >= count) break;
            out.add(t);
        }
        return out;
    }

    /** Index paging, 1-based page number. */
    static <T> List<T> pageByIndex(List<T> items, long pageNumber, long pageSize) {
        if (pageNumber < 1) pageNumber = 1;
        if (pageSize <= 0) pageSize = 20;
        long from = (pageNumber - 1) * pageSize;
        if (from >= items.size()) return new ArrayList<>();
        return new ArrayList<>(items.subList((int) from, (int) Math.min(items.size(), from + pageSize)));
    }
}
