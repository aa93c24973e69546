package com.cynorio.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the company's web API (https://web_server/api/v1/...), the config service (/company/...) and the
 * OSRM route service (/route/v1/driving/...): one HTTPS server on localhost with the self-signed certificate
 * stubs/data/localhost.p12, its state in memory, seeded from stubs/data/web.json and the drivers of Drivers.
 * Registration sends its SMS code to this log; bad input is answered with a 4xx.
 */
public class WebStandIn {
    private static final int PAGE_SIZE = 5;
    private static final double SPEED = 40 / 3.6;
    private static final double NEAR = 50000;
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final Pattern CONFIG = Pattern.compile("/company/(\\d+)/config/app/android");
    private static final Pattern ORDER_PATH = Pattern.compile("/api/v1/orders/(\\d+)/path");
    private static final Pattern DRIVER = Pattern.compile("/api/v1/drivers/(\\d+)(/.*)");
    private static final Random random = new SecureRandom();

    private static JsonObject data;
    private static String base;
    private static final Map<String, JsonObject> registrations = new HashMap<>();
    private static final Map<String, byte[]> media = new HashMap<>();

    public static void start(int port) throws Exception {
        try (Reader reader = new FileReader("stubs/data/web.json")) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        base = "https://" + StandIns.HOST + ":" + port;
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/data/localhost.p12")) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(StandIns.HOST, port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", WebStandIn::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** The SMS code sent for the registration with this uuid. */
    public static String smsCode(String uuid) {
        synchronized (Drivers.class) {
            return registrations.get(uuid).get("code").getAsString();
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object answer;
        try {
            String path = exchange.getRequestURI().getPath().replaceAll("/+$", "");
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            JsonObject body = null;
            if (exchange.getRequestMethod().equals("POST")) {
                String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                body = JsonParser.parseString(text).getAsJsonObject();
            }
            synchronized (Drivers.class) {
                answer = answer(path, query, body, exchange.getRequestHeaders().getFirst("uuid"));
            }
        } catch (Refusal e) {
            status = e.status;
            answer = error(e.getMessage());
        } catch (Exception e) {
            status = e instanceof RuntimeException ? 400 : 500;
            answer = error(String.valueOf(e));
        }
        byte[] bytes = answer instanceof byte[] ? (byte[]) answer
                : answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", answer instanceof byte[] ? "image/png"
                : answer instanceof JsonElement ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Object answer(String path, Map<String, String> query, JsonObject body, String uuid)
            throws Exception {
        Matcher m;
        if ((m = DRIVER.matcher(path)).matches() && Drivers.find(m.group(1)) != null)
            return driverAnswer(Drivers.find(m.group(1)), m.group(2), query);
        if ((m = CONFIG.matcher(path)).matches()) {
            company(Integer.parseInt(m.group(1)));
            JsonObject config = data.getAsJsonObject("app_config").deepCopy();
            config.addProperty("server", StandIns.HOST);
            config.addProperty("port", StandIns.DISPATCH_PORT);
            config.addProperty("web_server", base.substring("https://".length()));
            return config;
        }
        if ((m = ORDER_PATH.matcher(path)).matches()) {
            JsonArray orderPath = need(data.getAsJsonObject("orders").getAsJsonArray(m.group(1)), "order");
            List<double[]> points = new ArrayList<>();
            for (JsonElement point : orderPath)
                points.add(new double[]{point.getAsJsonArray().get(0).getAsDouble(), point.getAsJsonArray().get(1).getAsDouble()});
            return encode(points);
        }
        if (path.startsWith("/route/v1/driving/"))
            return route(path.substring("/route/v1/driving/".length()));
        if (path.startsWith("/media/")) {
            byte[] bytes = media.get(path);
            return bytes != null ? bytes : placeholder(path);
        }
        switch (path) {
            case "/company":
                return companies(query);
            case "/api/v1/drivers/employment/settings":
                return employment(query);
            case "/api/v1/drivers/employment/data":
                return registrationData(body, uuid);
            case "/api/v1/drivers/employment/refferer": {
                validated(uuid);
                String phone = digits(body.get("phone").getAsString());
                company(body.get("company_id").getAsInt());
                JsonObject referrer = null;
                for (JsonElement driver : Drivers.all())
                    if (digits(driver.getAsJsonObject().get("phone").getAsString()).equals(phone))
                        referrer = driver.getAsJsonObject();
                JsonObject answer = new JsonObject();
                answer.addProperty("referrer_id", referrer == null ? 0 : referrer.get("id").getAsInt());
                return answer;
            }
            case "/api/v1/drivers/employment/complete":
                return complete(body, uuid);
            case "/api/v1/drivers/photocontrol/settings":
                return photoControlTasks(driverByUuid(uuid));
            case "/api/v1/drivers/photocontrol/add_photo":
                return addPhoto(driverByUuid(uuid), body);
            case "/api/v1/drivers/location":
                return locations();
            case "/api/v1/drivers/state": {
                JsonArray states = new JsonArray();
                for (JsonElement driver : Drivers.all()) {
                    JsonArray state = new JsonArray();
                    state.add(Integer.parseInt(driver.getAsJsonObject().get("call_sign").getAsString()));
                    state.add(driver.getAsJsonObject().get("state").getAsInt());
                    states.add(state);
                }
                JsonObject answer = new JsonObject();
                answer.add("states", states);
                return answer;
            }
            case "/api/v1/drivers/rating": {
                JsonArray ranking = new JsonArray();
                for (JsonObject driver : ranking()) {
                    JsonObject rating = new JsonObject();
                    rating.add("call_sign", driver.get("call_sign"));
                    rating.addProperty("rating", rating(driver));
                    ranking.add(rating);
                }
                return page(ranking, query);
            }
            case "/api/v1/driver_newsletters":
                return newsletters(query);
            case "/api/v1/driver_newsletters_delivers": {
                JsonObject driver = driverById(body.get("driver_id").getAsInt());
                int id = body.get("newsletter_id").getAsInt();
                find(data.getAsJsonArray("newsletters"), "id", id, "newsletter");
                JsonArray reads = reads(driver);
                if (!reads.contains(body.get("newsletter_id")))
                    reads.add(id);
                return body;
            }
        }
        throw new Refusal(404, "no such path " + path);
    }

    private static Object driverAnswer(JsonObject driver, String path, Map<String, String> query) {
        String callSign = driver.get("call_sign").getAsString();
        switch (path) {
            case "/info": {
                JsonObject info = new JsonObject();
                for (String key : new String[]{"balance", "name", "phone", "car", "stats", "earnings"})
                    info.add(key, driver.get(key));
                info.addProperty("rating", rating(driver));
                info.addProperty("rating_position", ranking().indexOf(driver) + 1);
                return info;
            }
            case "/location": {
                need(driver.get("lat"), "location");
                JsonObject location = new JsonObject();
                location.add("lat", driver.get("lat"));
                location.add("lng", driver.get("lng"));
                return location;
            }
            case "/archive":
                return page(list("archive", callSign), query);
            case "/fin_operations":
                return page(list("fin_operations", callSign), query);
            case "/rating":
                return page(list("ratings", callSign), query);
            case "/store/items":
                return page(data.getAsJsonArray("store_items"), query);
            case "/store/archive":
                return page(list("store_archive", callSign), query);
            case "/store/item/buy": {
                JsonObject item = find(data.getAsJsonArray("store_items"), "item_id",
                        Integer.parseInt(query.get("item_id")), "store item");
                double price = item.get("price").getAsDouble();
                double balance = driver.get("balance").getAsDouble();
                String message;
                if (price > balance) {
                    message = String.format(Locale.US, "Not enough money: %s costs %.2f, the balance is %.2f",
                            item.get("name").getAsString(), price, balance);
                } else {
                    driver.addProperty("balance", balance - price);
                    String now = now();
                    JsonObject bought = item.deepCopy();
                    bought.addProperty("operation_datetime", now);
                    prepend("store_archive", callSign, bought);
                    JsonObject operation = new JsonObject();
                    operation.addProperty("operation_date", now);
                    operation.addProperty("amount", -price);
                    operation.addProperty("comment", "Store: " + item.get("name").getAsString());
                    prepend("fin_operations", callSign, operation);
                    message = String.format(Locale.US, "%s bought for %.2f, the balance is %.2f",
                            item.get("name").getAsString(), price, balance - price);
                }
                JsonObject buy = new JsonObject();
                buy.addProperty("message", message);
                JsonArray objects = new JsonArray();
                objects.add(buy);
                return page(objects, new HashMap<>());
            }
        }
        throw new Refusal(404, "no such path " + path);
    }

    private static JsonObject companies(Map<String, String> query) {
        JsonArray companies = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("companies")) {
            JsonObject company = element.getAsJsonObject();
            if (query.containsKey("city") ? company.get("city_id").getAsString().equals(query.get("city"))
                    : distance(Double.parseDouble(query.get("lat")), Double.parseDouble(query.get("lng")),
                    company.get("lat").getAsDouble(), company.get("lng").getAsDouble()) < NEAR) {
                JsonObject brief = new JsonObject();
                brief.add("id", company.get("id"));
                brief.add("name", company.get("name"));
                companies.add(brief);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("companies", companies);
        return answer;
    }

    private static JsonObject employment(Map<String, String> query) {
        if (!query.containsKey("company_id")) {
            JsonArray settings = new JsonArray();
            for (JsonElement element : data.getAsJsonArray("companies")) {
                JsonObject company = element.getAsJsonObject();
                JsonObject info = new JsonObject();
                info.add("company_id", company.get("id"));
                info.add("company_name", company.get("name"));
                info.addProperty("company_logo", base + "/media/logos/" + company.get("id") + ".png");
                settings.add(info);
            }
            JsonObject answer = new JsonObject();
            answer.add("employment_settings", settings);
            answer.add("phone_mask", data.get("phone_mask"));
            return answer;
        }
        JsonObject company = company(Integer.parseInt(query.get("company_id")));
        if ("car".equals(query.get("info")))
            return data.getAsJsonObject("car_info");
        if (!"employment".equals(query.get("info")))
            throw new Refusal(400, "info must be car or employment");
        JsonObject answer = new JsonObject();
        answer.add("driver_groups", company.get("driver_groups"));
        answer.add("driver_rate", company.get("driver_rate"));
        return answer;
    }

    private static JsonObject registrationData(JsonObject body, String uuid) {
        JsonObject answer = new JsonObject();
        if (uuid == null) {
            String phone = body.get("phone").getAsString();
            JsonObject registration = new JsonObject();
            company(body.get("company_id").getAsInt());
            registration.addProperty("phone", phone);
            registration.addProperty("code", String.format(Locale.US, "%04d", random.nextInt(10000)));
            uuid = UUID.randomUUID().toString();
            registrations.put(uuid, registration);
            System.out.println("SMS code for " + phone + ": " + registration.get("code").getAsString());
        } else if (body.has("secret_code")) {
            JsonObject registration = need(registrations.get(uuid), "registration");
            boolean right = registration.get("code").equals(body.get("secret_code"));
            if (right)
                registration.addProperty("validated", true);
            answer.addProperty("answer_code", right ? 0 : 1);
        } else {
            JsonObject registration = validated(uuid);
            JsonObject car = data.getAsJsonObject("car_info");
            if (body.has("car_type_id")) {
                find(car.getAsJsonArray("car_types"), "id", body.get("car_type_id").getAsInt(), "car type");
                find(car.getAsJsonArray("car_models"), "id", body.get("car_model_id").getAsInt(), "car model");
                find(car.getAsJsonArray("car_colors"), "id", body.get("color_id").getAsInt(), "car colour");
                need(body.get("car_number"), "car_number");
            } else if (!body.has("fullname") && !body.has("driver_licence"))
                throw new Refusal(400, "no registration data");
            for (String key : body.keySet())
                registration.add(key, body.get(key));
        }
        answer.addProperty("uuid", uuid);
        return answer;
    }

    private static JsonObject complete(JsonObject body, String uuid) {
        JsonObject registration = validated(uuid);
        JsonObject company = company(body.get("company_id").getAsInt());
        if (company.getAsJsonObject("driver_rate").get("id").getAsInt() != body.get("rate_id").getAsInt())
            throw new Refusal(400, "not the company's driver rate");
        find(company.getAsJsonArray("driver_groups"), "driver_group_id", body.get("group_id").getAsInt(), "driver group");
        for (String key : new String[]{"fullname", "driver_licence", "car_number"})
            need(registration.get(key), key);
        JsonObject car = data.getAsJsonObject("car_info");
        int callSign = 0;
        int id = 0;
        for (JsonElement element : Drivers.all()) {
            callSign = Math.max(callSign, Integer.parseInt(element.getAsJsonObject().get("call_sign").getAsString()));
            id = Math.max(id, element.getAsJsonObject().get("id").getAsInt());
        }
        int password = 1000 + random.nextInt(9000);
        JsonObject driver = data.getAsJsonObject("new_driver").deepCopy();
        driver.addProperty("call_sign", String.valueOf(callSign + 1));
        driver.addProperty("password", String.valueOf(password));
        driver.add("name", registration.get("fullname"));
        driver.addProperty("id", id + 1);
        driver.addProperty("uuid", uuid);
        driver.add("phone", registration.get("phone"));
        driver.addProperty("car", find(car.getAsJsonArray("car_models"), "id", registration.get("car_model_id").getAsInt(), "").get("name").getAsString()
                + ", " + find(car.getAsJsonArray("car_colors"), "id", registration.get("color_id").getAsInt(), "").get("name").getAsString()
                + ", " + registration.get("car_number").getAsString());
        Drivers.add(driver);
        registrations.remove(uuid);
        JsonObject answer = new JsonObject();
        answer.addProperty("new_call_sign", callSign + 1);
        answer.addProperty("new_call_sign_password", password);
        return answer;
    }

    private static JsonArray photoControlTasks(JsonObject driver) {
        JsonObject photos = photos(driver);
        JsonArray tasks = data.getAsJsonArray("photo_control_tasks").deepCopy();
        for (JsonElement task : tasks)
            for (JsonElement image : task.getAsJsonObject().getAsJsonArray("photo_control_images"))
                image.getAsJsonObject().add("sent_by_driver_image_url",
                        photos.get(image.getAsJsonObject().get("image_id").getAsString()));
        return tasks;
    }

    private static JsonObject addPhoto(JsonObject driver, JsonObject body) {
        int imageId = body.get("photo_control_image_id").getAsInt();
        boolean known = false;
        for (JsonElement task : data.getAsJsonArray("photo_control_tasks"))
            for (JsonElement image : task.getAsJsonObject().getAsJsonArray("photo_control_images"))
                known |= image.getAsJsonObject().get("image_id").getAsInt() == imageId;
        if (!known)
            throw new Refusal(404, "no photo-control image " + imageId);
        byte[] photo = Base64.getMimeDecoder().decode(body.get("image").getAsString());
        if (photo.length == 0)
            throw new Refusal(400, "empty image");
        String path = "/media/photos/" + (media.size() + 1) + ".png";
        media.put(path, photo);
        photos(driver).addProperty(String.valueOf(imageId), base + path);
        JsonObject answer = new JsonObject();
        answer.addProperty("image_url", base + path);
        return answer;
    }

    private static JsonObject locations() {
        List<double[]> points = new ArrayList<>();
        JsonArray drivers = new JsonArray();
        for (JsonElement element : Drivers.all()) {
            JsonObject driver = element.getAsJsonObject();
            if (!driver.has("lat"))
                continue;
            points.add(new double[]{driver.get("lat").getAsDouble(), driver.get("lng").getAsDouble()});
            JsonObject location = new JsonObject();
            location.add("call_sign", driver.get("call_sign"));
            location.addProperty("free", driver.get("state").getAsInt() == 1);
            drivers.add(location);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("encoded_locations", encode(points));
        answer.add("drivers", drivers);
        return answer;
    }

    private static JsonObject newsletters(Map<String, String> query) {
        JsonArray reads = reads(driverById(Integer.parseInt(query.get("driver_id"))));
        JsonArray found = new JsonArray();
        for (JsonElement newsletter : data.getAsJsonArray("newsletters")) {
            boolean read = reads.contains(newsletter.getAsJsonObject().get("id"));
            if ((!"true".equals(query.get("read_required")) || newsletter.getAsJsonObject().get("read_required").getAsBoolean())
                    && (!query.containsKey("delivered") || String.valueOf(read).equals(query.get("delivered"))))
                found.add(newsletter);
        }
        return page(found, query);
    }

    /** An OSRM v5 route through the lng,lat points: great-circle legs at a fixed speed. */
    private static JsonObject route(String coordinates) {
        List<double[]> points = new ArrayList<>();
        // Only the coordinates in the path are read, so OSRM query options such as overview or
        // steps are ignored and every request gets the same shape of answer.
        for (String point : coordinates.split(";")) {
            String[] lngLat = point.split(",");
            points.add(new double[]{Double.parseDouble(lngLat[1]), Double.parseDouble(lngLat[0])});
        }
        if (points.size() < 2)
            throw new Refusal(400, "a route needs two points");
        double metres = 0;
        for (int i = 1; i < points.size(); i++)
            metres += distance(points.get(i - 1)[0], points.get(i - 1)[1], points.get(i)[0], points.get(i)[1]);
        // Unlike an OSRM route, this one has no legs, weight or weight_name, and the answer has no
        // waypoints array; the geometry holds every input point, where OSRM's default overview is
        // simplified.
        JsonObject route = new JsonObject();
        route.addProperty("distance", metres);
        route.addProperty("duration", metres / SPEED);
        route.addProperty("geometry", encode(points));
        JsonArray routes = new JsonArray();
        routes.add(route);
        JsonObject answer = new JsonObject();
        answer.addProperty("code", "Ok");
        answer.add("routes", routes);
        return answer;
    }

    private static JsonObject page(JsonArray list, Map<String, String> query) {
        int offset = Integer.parseInt(query.getOrDefault("offset", "0"));
        JsonArray objects = new JsonArray();
        for (int i = offset; i < Math.min(list.size(), offset + PAGE_SIZE); i++)
            objects.add(list.get(i));
        JsonObject meta = new JsonObject();
        meta.addProperty("total_count", list.size());
        JsonObject page = new JsonObject();
        page.add("objects", objects);
        page.add("meta", meta);
        return page;
    }

    private static JsonArray list(String name, String callSign) {
        JsonArray list = data.getAsJsonObject(name).getAsJsonArray(callSign);
        return list == null ? new JsonArray() : list;
    }

    private static void prepend(String name, String callSign, JsonObject item) {
        JsonArray list = new JsonArray();
        list.add(item);
        list.addAll(list(name, callSign));
        data.getAsJsonObject(name).add(callSign, list);
    }

    private static List<JsonObject> ranking() {
        List<JsonObject> drivers = new ArrayList<>();
        for (JsonElement driver : Drivers.all())
            drivers.add(driver.getAsJsonObject());
        drivers.sort((a, b) -> rating(b) - rating(a));
        return drivers;
    }

    private static int rating(JsonObject driver) {
        int rating = 0;
        for (JsonElement change : list("ratings", driver.get("call_sign").getAsString()))
            rating += change.getAsJsonObject().get("value").getAsInt();
        return rating;
    }

    private static JsonArray reads(JsonObject driver) {
        JsonObject reads = data.getAsJsonObject("newsletter_reads");
        String id = driver.get("id").getAsString();
        if (!reads.has(id))
            reads.add(id, new JsonArray());
        return reads.getAsJsonArray(id);
    }

    private static JsonObject photos(JsonObject driver) {
        JsonObject photos = data.getAsJsonObject("photo_control_photos");
        String uuid = driver.get("uuid").getAsString();
        if (!photos.has(uuid))
            photos.add(uuid, new JsonObject());
        return photos.getAsJsonObject(uuid);
    }

    private static JsonObject company(int id) {
        return find(data.getAsJsonArray("companies"), "id", id, "company");
    }

    private static JsonObject validated(String uuid) {
        JsonObject registration = need(registrations.get(uuid), "registration");
        if (!registration.has("validated"))
            throw new Refusal(403, "the phone is not confirmed");
        return registration;
    }

    private static JsonObject driverById(int id) {
        return find(Drivers.all(), "id", id, "driver");
    }

    private static JsonObject driverByUuid(String uuid) {
        for (JsonElement driver : Drivers.all())
            if (driver.getAsJsonObject().get("uuid").getAsString().equals(uuid))
                return driver.getAsJsonObject();
        throw new Refusal(403, "unknown driver uuid");
    }

    private static JsonObject find(JsonArray array, String key, int id, String what) {
        for (JsonElement element : array)
            if (element.getAsJsonObject().get(key).getAsInt() == id)
                return element.getAsJsonObject();
        throw new Refusal(404, "no " + what + " " + id);
    }

    private static <T> T need(T value, String what) {
        if (value == null)
            throw new Refusal(404, "no " + what);
        return value;
    }

    private static String digits(String phone) {
        return phone.replaceAll("\\D", "");
    }

    static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    /** The great-circle distance between two points, in metres. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    /** The encoded-polyline format, precision 5: lat,lng deltas as 5-bit chunks. */
    private static String encode(List<double[]> points) {
        StringBuilder out = new StringBuilder();
        long[] last = new long[2];
        for (double[] point : points) {
            for (int i = 0; i < 2; i++) {
                long value = Math.round(point[i] * 1e5);
                long delta = value - last[i];
                last[i] = value;
                delta = delta < 0 ? ~(delta << 1) : delta << 1;
                for (; delta >= 0x20; delta >>= 5)
                    out.append((char) ((0x20 | (delta & 0x1f)) + 63));
                out.append((char) (delta + 63));
            }
        }
        return out.toString();
    }

    /** A plain square in a colour of its own for each photo-control sample image and company logo. */
    private static byte[] placeholder(String path) throws IOException {
        if (!path.matches("/media/(samples|logos)/\\w+\\.png"))
            throw new Refusal(404, "no such file " + path);
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics graphics = image.getGraphics();
        graphics.setColor(new Color(path.hashCode()));
        graphics.fillRect(0, 0, 64, 64);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return error;
    }

    private static class Refusal extends RuntimeException {
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
