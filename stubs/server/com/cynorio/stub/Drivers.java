package com.cynorio.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileReader;
import java.io.Reader;

/**
 * Stand-in for the company's driver records, which both stand-ins share: seeded from stubs/data/drivers.json;
 * registration adds more. Each driver is a JSON object with at least "call_sign" and "password" (strings).
 */
public class Drivers {
    private static JsonArray drivers;

    public static synchronized JsonArray all() {
        if (drivers == null) {
            try (Reader reader = new FileReader("stubs/data/drivers.json")) {
                drivers = JsonParser.parseReader(reader).getAsJsonArray();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return drivers;
    }

    public static synchronized JsonObject find(String callSign) {
        for (JsonElement driver : all())
            if (driver.getAsJsonObject().get("call_sign").getAsString().equals(callSign))
                return driver.getAsJsonObject();
        return null;
    }

    public static synchronized void add(JsonObject driver) {
        all().add(driver);
    }
}
