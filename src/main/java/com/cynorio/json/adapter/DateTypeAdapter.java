/*
 * Lets Gson turn the server's date strings into Date objects using one fixed pattern that includes
 * a numeric zone offset. Client registers it for Date fields, and PhotoControlTask reuses its
 * pattern.
 */
package com.cynorio.json.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads the server's date strings into java.util.Date.
 */
public class DateTypeAdapter implements JsonDeserializer<Date> {

    // ISO 8601 with an RFC 822 offset, e.g. "2024-05-01T12:30:00+0300".
    public static final String FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        try {
            // A new SimpleDateFormat is made on each call because that class is not thread-safe.
            // Locale.US keeps parsing independent of the device language.
            return new SimpleDateFormat(FORMAT, Locale.US).parse(json.getAsString());
        } catch (ParseException e) {
            // Wrapping the ParseException makes Gson fail the whole document on one bad date
            // instead of leaving the field null.
            throw new JsonParseException(e);
        }
    }
}
