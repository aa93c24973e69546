package com.cynorio.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the dispatch socket server, which commands the drivers. One line of JSON ({"type":..,"data":..}) per
 * message each way. It checks a driver's call sign and password against Drivers, sends his settings, state and data
 * (seeded from stubs/data/dispatch.json, then kept per driver in memory), and answers each packet by changing that
 * state and sending the change. A second sign-in of a driver drops his earlier connection. The sign-in carries the
 * driver's filters per broadcast tab (radius around his location in drivers.json, minimum price, whether orders
 * without a price pass it, destination parkings, "-1" for none, auto accept); broadcast orders that fail them are kept
 * but not sent. With auto accept, a new broadcast order of the tab that passes becomes the current order of a driver
 * who has none.
 */
public class DispatchStandIn {
    private static final Gson GSON = new Gson();
    private static final Map<String, Driver> drivers = new HashMap<>();
    private static JsonObject seed;
    private static int nextOrderId = 2001;

    public static void start(int port) throws Exception {
        try (Reader reader = new FileReader("stubs/data/dispatch.json")) {
            seed = JsonParser.parseReader(reader).getAsJsonObject();
        }
        final ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName(StandIns.HOST));
        new Thread(() -> {
            try {
                while (true) {
                    final Socket socket = server.accept();
                    Thread connection = new Thread(() -> serve(socket));
                    connection.setDaemon(true);
                    connection.start();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }, "DispatchStandIn").start();
    }

    /** A driver's state, orders and parking, kept across his connections. */
    private static class Driver {
        final String callSign;
        final JsonObject state = seed.getAsJsonObject("state").deepCopy();
        final JsonArray orders = seed.getAsJsonArray("orders").deepCopy();
        JsonArray newOrders = seed.getAsJsonArray("new_orders").deepCopy();
        int parkingId = seed.get("parking_id").getAsInt();
        final Map<Integer, JsonObject> filters = new HashMap<>();
        Socket socket;
        PrintWriter out;

        Driver(String callSign) {
            this.callSign = callSign;
        }
    }

    private static void serve(Socket socket) {
        Driver driver = null;
        try (Socket s = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            PrintWriter out = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8), true);
            String line;
            while ((line = in.readLine()) != null) {
                JsonObject packet = JsonParser.parseString(line).getAsJsonObject();
                String type = packet.get("type").getAsString();
                JsonObject data = packet.has("data") ? packet.getAsJsonObject("data") : new JsonObject();
                synchronized (DispatchStandIn.class) {
                    if (type.equals("auth")) {
                        driver = signIn(s, out, data);
                        if (driver == null)
                            return;
                    } else if (driver != null) {
                        answer(driver, type, data);
                    }
                }
            }
        } catch (IOException e) {
            // the driver went away
        }
    }

    /** Forgets what the driver's packets changed: his next sign-in starts from the seed again. */
    public static synchronized void forget(String callSign) {
        drivers.remove(callSign);
    }

    private static Driver signIn(Socket socket, PrintWriter out, JsonObject data) throws IOException {
        String login = data.get("login").getAsString();
        JsonObject record = Drivers.find(login);
        if (record == null || !record.get("password").getAsString().equals(data.get("password").getAsString())) {
            send(out, "auth", object("success", false, "message", "Wrong call sign or password"));
            return null;
        }
        Driver driver = drivers.computeIfAbsent(login, Driver::new);
        if (driver.socket != null)
            driver.socket.close();
        driver.socket = socket;
        driver.out = out;
        driver.filters.clear();
        if (data.has("filters"))
            for (JsonElement filter : data.getAsJsonArray("filters"))
                driver.filters.put(filter.getAsJsonObject().get("tab_id").getAsInt(), filter.getAsJsonObject());
        JsonArray orders = new JsonArray();
        for (JsonElement order : driver.orders)
            if (passes(driver, order.getAsJsonObject()))
                orders.add(order);
        JsonObject settings = seed.getAsJsonObject("settings").deepCopy();
        settings.add("driver_id", record.get("id"));
        settings.add("driver_uuid", record.get("uuid"));
        JsonObject answer = object("success", true, "settings", settings, "state", driver.state,
                "drivers", allDrivers(), "driver_parkings", driverParkings(), "orders", orders);
        for (String name : new String[]{"order_tabs", "web_apps", "parkings", "tariffs"})
            answer.add(name, seed.get(name));
        send(out, "auth", answer);
        return driver;
    }

    private static void answer(Driver driver, String type, JsonObject data) {
        JsonObject order = data.has("order_id") ? order(driver, data.get("order_id").getAsInt()) : null;
        if (data.has("order_id") && order == null)
            return;
        switch (type) {
            case "open_session":
                setState(driver, "is_session_opened", true);
                for (JsonElement element : driver.newOrders) {
                    JsonObject newOrder = element.getAsJsonObject();
                    driver.orders.add(newOrder);
                    if (!passes(driver, newOrder))
                        continue;
                    JsonObject filter = filter(driver, newOrder);
                    boolean accept = filter != null && filter.get("auto_accept").getAsBoolean()
                            && driver.state.get("current_order_id").getAsInt() < 0;
                    if (accept)
                        newOrder.addProperty("kind", "CURRENT");
                    send(driver.out, "order", newOrder);
                    if (accept)
                        setState(driver, "current_order_id", newOrder.get("order_id"));
                }
                driver.newOrders = new JsonArray();
                break;
            case "close_session":
                setState(driver, "is_session_opened", false);
                break;
            case "break":
                setState(driver, "take_a_break", data.get("take_break"));
                break;
            case "sos":
                setState(driver, "in_danger", data.get("in_danger"));
                break;
            case "leave_parking":
            case "join_parking":
                driver.parkingId = type.equals("join_parking") ? data.get("parking_id").getAsInt() : -1;
                for (Driver each : drivers.values())
                    send(each.out, "driver_parkings", driverParkings());
                break;
            case "order_details":
                JsonElement destinations = seed.getAsJsonObject("order_details").get(String.valueOf(order.get("order_id")));
                order.add("destinations", destinations != null ? destinations : new JsonArray());
                send(driver.out, "order", order);
                break;
            case "edit_order_extras":
                order.add("car_extras", extras(order, "car_extras", data.getAsJsonArray("car_extras")));
                order.add("driver_extras", extras(order, "driver_extras", data.getAsJsonArray("driver_extras")));
                send(driver.out, "order", order);
                break;
            case "add_client_info":
                String note = order.has("note") ? order.get("note").getAsString() + "\n" : "";
                order.addProperty("note", note + "Client: " + data.get("client_name").getAsString() + " "
                        + data.get("client_phone").getAsString());
                send(driver.out, "order", order);
                break;
            case "order_done":
                driver.orders.remove(order);
                send(driver.out, "order_removed", object("order_id", order.get("order_id")));
                if (driver.state.get("current_order_id").equals(order.get("order_id")))
                    setState(driver, "current_order_id", -1);
                break;
            case "illegitimate_order":
                JsonObject illegitimate = seed.getAsJsonObject("illegitimate_order").deepCopy();
                illegitimate.addProperty("order_id", nextOrderId++);
                illegitimate.addProperty("date", WebStandIn.now());
                driver.orders.add(illegitimate);
                send(driver.out, "order", illegitimate);
                setState(driver, "current_order_id", illegitimate.get("order_id"));
                break;
            case "message":
                System.out.println("dispatch: message from " + driver.callSign + ": " + data.get("text").getAsString());
                break;
        }
    }

    /** Whether the driver's filters for the tab of a broadcast order let it through. */
    private static boolean passes(Driver driver, JsonObject order) {
        JsonObject filter = filter(driver, order);
        if (filter == null)
            return true;
        JsonObject record = Drivers.find(driver.callSign);
        int radius = filter.get("radius").getAsInt();
        if (radius > 0 && record.has("lat") && WebStandIn.distance(record.get("lat").getAsDouble(),
                record.get("lng").getAsDouble(), order.get("lat").getAsDouble(), order.get("lng").getAsDouble()) > radius)
            return false;
        double price = order.get("price").getAsDouble();
        int minPrice = filter.get("min_price").getAsInt();
        if (price <= 0 ? minPrice > 0 && !filter.get("none_price").getAsBoolean() : price < minPrice)
            return false;
        JsonArray parkings = filter.getAsJsonArray("destination_parkings");
        JsonElement parking = order.has("destination_parking")
                ? order.getAsJsonObject("destination_parking").get("parking_id") : null;
        return parkings == null || parkings.size() == 0
                || parkings.contains(GSON.toJsonTree(parking != null ? parking.getAsString() : "-1"));
    }

    /** The driver's filters for the tab of a broadcast order; null for other orders and when he sent none for the tab. */
    private static JsonObject filter(Driver driver, JsonObject order) {
        if (!order.get("kind").getAsString().equals("BROADCAST"))
            return null;
        return driver.filters.get(order.getAsJsonObject("type").getAsJsonObject("order_tab").get("tab_id").getAsInt());
    }

    private static JsonObject order(Driver driver, int orderId) {
        for (JsonElement order : driver.orders)
            if (order.getAsJsonObject().get("order_id").getAsInt() == orderId)
                return order.getAsJsonObject();
        return null;
    }

    /** The extras of the order's tariff with the given ids, as the order holds them (id and name). */
    private static JsonArray extras(JsonObject order, String kind, JsonArray ids) {
        JsonArray result = new JsonArray();
        for (JsonElement tariff : seed.getAsJsonArray("tariffs")) {
            if (!tariff.getAsJsonObject().get("tariff_id").equals(order.get("tariff_id")))
                continue;
            for (JsonElement extra : tariff.getAsJsonObject().getAsJsonArray(kind))
                if (ids.contains(extra.getAsJsonObject().get("extra_id")))
                    result.add(object("extra_id", extra.getAsJsonObject().get("extra_id"), "name", extra.getAsJsonObject().get("name")));
        }
        return result;
    }

    private static JsonArray allDrivers() {
        JsonArray all = seed.getAsJsonArray("drivers").deepCopy();
        for (JsonElement record : Drivers.all()) {
            Driver driver = drivers.get(record.getAsJsonObject().get("call_sign").getAsString());
            boolean ready = driver != null && driver.state.get("is_session_opened").getAsBoolean()
                    && !driver.state.get("take_a_break").getAsBoolean();
            all.add(object("call_sign", record.getAsJsonObject().get("call_sign").getAsInt(), "ready", ready));
        }
        return all;
    }

    /** Who stands on which parking: the seed's other drivers and the app's drivers. */
    private static JsonArray driverParkings() {
        JsonArray all = seed.getAsJsonArray("driver_parkings").deepCopy();
        for (Driver driver : drivers.values())
            if (driver.parkingId >= 0)
                all.add(object("parking_id", driver.parkingId, "call_sign", Integer.parseInt(driver.callSign)));
        return all;
    }

    private static void setState(Driver driver, String key, Object value) {
        JsonElement json = GSON.toJsonTree(value);
        driver.state.add(key, json);
        send(driver.out, "state", object(key, json));
    }

    private static JsonObject object(Object... pairs) {
        JsonObject result = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2)
            result.add((String) pairs[i], GSON.toJsonTree(pairs[i + 1]));
        return result;
    }

    private static void send(PrintWriter out, String type, Object data) {
        out.println(GSON.toJson(object("type", type, "data", data)));
    }
}
