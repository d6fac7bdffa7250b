/*
 * Builds Gson instances with custom handling for Date and Timestamp. Both types are written as UTC
 * text in SERIALIZER_FORMAT, and both are read from a JSON number taken as milliseconds since the
 * epoch. One shared formatter serves both serializers, so each use locks on it.
 */
package vn.privanor.yosport.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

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
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class GsonUtils {

	public static final String SERIALIZER_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

	/**
	 * SimpleDateFormat keeps mutable state and is not thread-safe, so every use below synchronizes
	 * on this instance. For example, Date(0) is written as "1970-01-01T00:00:00.000Z".
	 */
	public static final DateFormat serializerDateformater = new SimpleDateFormat(
			SERIALIZER_FORMAT, Locale.getDefault());

	static {
		// The pattern ends in a literal Z, so the time is written in UTC.
		serializerDateformater.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	@NonNull
	public static Gson getGson() {
		// Each call builds a new Gson. A serializer and a deserializer are registered separately
		// for each type, and Gson uses both, so each type is handled in both directions. Timestamp
		// is registered by its exact type and does not use the Date adapters.
		return new GsonBuilder()
				.registerTypeAdapter(new TypeToken<Date>() {}.getType(),
						new DateDeserializer())
				.registerTypeAdapter(new TypeToken<Date>() {}.getType(),
						new DateSerializer())
				.registerTypeAdapter(new TypeToken<Timestamp>() {}.getType(),
						new TimeDeserializer())
				.registerTypeAdapter(new TypeToken<Timestamp>() {}.getType(),
						new TimeSerializer()).create();
	}

	/**
	 * A null value is written as JSON null. Otherwise the value is formatted with
	 * SERIALIZER_FORMAT, in UTC and the device locale.
	 */
	private static class TimeSerializer implements JsonSerializer<Timestamp> {
		@Override
		@Nullable
		public JsonElement serialize(@Nullable Timestamp src, Type typeOfSrc,
				JsonSerializationContext context) {
			synchronized (serializerDateformater) {
				return src == null ? null : new JsonPrimitive(
						serializerDateformater.format(src));
			}
		}
	}

	/**
	 * Same rule as TimeSerializer, applied to plain Date values.
	 */
	private static class DateSerializer implements JsonSerializer<Date> {
		@Override
		@Nullable
		public JsonElement serialize(@Nullable Date src, Type typeOfSrc,
				JsonSerializationContext context) {
			synchronized (serializerDateformater) {
				return src == null ? null : new JsonPrimitive(
						serializerDateformater.format(src));
			}
		}
	}

	private static class TimeDeserializer implements
			JsonDeserializer<Timestamp> {
		@Override
		@NonNull
		public Timestamp deserialize(@NonNull JsonElement json, Type typeOfT,
				JsonDeserializationContext context) throws JsonParseException {
			// getAsLong throws if the element is not a number. The value goes to Date(long), which
			// reads it as milliseconds, so 1000 becomes one second after the epoch.
			long unixSeconds = json.getAsLong();
			Date date = new Date(unixSeconds);
			return new Timestamp(date.getTime());
		}
	}

	private static class DateDeserializer implements JsonDeserializer<Date> {
		@Override
		@NonNull
		public Date deserialize(@NonNull JsonElement json, Type typeOfT,
				JsonDeserializationContext context) throws JsonParseException {
			// Same reading as TimeDeserializer, returned as a Date rather than a Timestamp.
			long unixSeconds = json.getAsLong();
			return new Date(unixSeconds);
		}
	}
}
