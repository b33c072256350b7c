/*
 * Stand-in for the booking server WsClient talks to: accounts and bookings in memory, filled by
 * tests and the start command.
 */
package com.valmelia.booking.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.valmelia.booking.lib.Configuration;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * POST /login, POST /activation/resend, GET /bookings (the token's account), and for a booking it
 * holds POST /bookings/{id}/cancel, GET /bookings/{id}/route, GET /bookings/{id}/vehicle?route=.
 */
public class BookingServer {

    private static class Account {
        final JsonObject user = new JsonObject();
        String password;
        boolean activated;
        int resentLinks;
    }

    private static class Held {
        JsonObject json;
        long accountId;
        JsonArray route = new JsonArray();
        JsonObject vehicle;
        String cancelRefusal;
    }

    // A refusal travels as an HTTP error status with this JSON body.
    private static class Refusal extends Exception {
        final int status;
        final JsonObject json = new JsonObject();

        Refusal(int status, int code, String type, String message) {
            this.status = status;
            json.addProperty("code", code);
            json.addProperty("type", type);
            json.addProperty("message", message);
        }
    }

    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<Long, Held> bookings = new HashMap<>();
    private HttpServer server;

    public static BookingServer start() throws IOException {
        BookingServer bookingServer = new BookingServer();
        int port = URI.create(Configuration.getInstance().getString("server_url", null)).getPort();
        bookingServer.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        bookingServer.server.createContext("/", bookingServer::handle);
        bookingServer.server.start();
        return bookingServer;
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void addAccount(long accountId, String accountNumber, String email, String password,
                                        boolean activated, String profile) {
        Account account = new Account();
        JsonObject user = account.user;
        user.addProperty("accountId", accountId);
        user.addProperty("accountNumber", accountNumber);
        user.addProperty("email", email);
        user.addProperty("token", UUID.randomUUID().toString());
        user.addProperty("profile", profile);
        account.password = password;
        account.activated = activated;
        accounts.put(email, account);
    }

    public synchronized void setActivated(String email, boolean activated) {
        accounts.get(email).activated = activated;
    }

    public synchronized void addBooking(long accountId, String bookingJson) {
        Held booking = new Held();
        booking.json = JsonParser.parseString(bookingJson).getAsJsonObject();
        booking.accountId = accountId;
        bookings.put(booking.json.get("id").getAsLong(), booking);
    }

    public synchronized void setRoute(long bookingId, String routeJson) {
        bookings.get(bookingId).route = JsonParser.parseString(routeJson).getAsJsonArray();
    }

    public synchronized void setVehicle(long bookingId, double lat, double lng, Double heading, Long eta, String status) {
        JsonObject vehicle = JsonParser.parseString("{vehiclePosition: {lat: " + lat + ", lng: " + lng + "}}").getAsJsonObject();
        vehicle.addProperty("heading", heading);
        vehicle.addProperty("eta", eta);
        vehicle.addProperty("status", status);
        bookings.get(bookingId).vehicle = vehicle;
    }

    /**
     * Bookings are cancellable unless set otherwise; a refused booking can still be cancelled on
     * arrival (status COA).
     */
    public synchronized void setCancellable(long bookingId, boolean cancellable, String refusalMessage) {
        bookings.get(bookingId).cancelRefusal = cancellable ? null : refusalMessage;
    }

    public synchronized int getResentLinks(String email) {
        return accounts.get(email).resentLinks;
    }

    public synchronized String getBookingJson(long bookingId) {
        return bookings.get(bookingId).json.toString();
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JsonElement reply;
        try {
            reply = answer(exchange);
        } catch (Refusal refusal) {
            status = refusal.status;
            reply = refusal.json;
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonElement answer(HttpExchange exchange) throws Refusal {
        String route = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
        JsonObject body = route.startsWith("POST") ? JsonParser.parseReader(
                new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject() : null;
        Account account = body != null && body.has("email") ? accounts.get(body.get("email").getAsString()) : null;
        switch (route) {
            case "POST /login":
                if (account == null || !account.password.equals(body.get("password").getAsString())) {
                    throw new Refusal(401, 1001, "AuthenticationException", "Wrong email or password");
                }
                if (!account.activated) {
                    throw new Refusal(403, 1002, "AccountNotActivatedException", "Your account is not activated yet");
                }
                return account.user;
            case "POST /activation/resend":
                if (account != null) {
                    account.resentLinks++;
                    return new JsonObject();
                }
                break;
            case "GET /bookings":
                String authorization = exchange.getRequestHeaders().getFirst("Authorization");
                for (Account signedIn : accounts.values()) {
                    if (("Bearer " + signedIn.user.get("token").getAsString()).equals(authorization)) {
                        JsonArray list = new JsonArray();
                        for (Held booking : bookings.values()) {
                            if (booking.accountId == signedIn.user.get("accountId").getAsLong()) {
                                list.add(booking.json);
                            }
                        }
                        return list;
                    }
                }
                throw new Refusal(401, 1001, "AuthenticationException", "Not signed in");
        }
        // "GET /bookings/1/route" splits into "GET ", "bookings", "1", "route".
        String[] parts = route.split("/");
        Held booking = parts.length == 4 && parts[1].equals("bookings") && parts[2].matches("\\d{1,18}")
                ? bookings.get(Long.valueOf(parts[2])) : null;
        String action = booking == null ? "" : parts[0] + parts[3];
        if (action.equals("POST cancel")) {
            boolean onArrival = body.has("status") && body.get("status").getAsString().equals("COA");
            // The refusal is for a plain cancel; a cancel on arrival is accepted.
            String refusal = onArrival ? null : booking.cancelRefusal;
            JsonObject result = new JsonObject();
            result.addProperty("cancelled", refusal == null);
            result.addProperty("message", refusal);
            if (refusal == null) {
                booking.json.addProperty("status", onArrival ? "COA" : "CANCELLED");
                result.add("booking", booking.json);
            }
            return result;
        } else if (action.equals("GET route")) {
            return booking.route;
        } else if (action.equals("GET vehicle") && booking.vehicle != null) {
            JsonObject info = booking.vehicle.deepCopy();
            if ("route=true".equals(exchange.getRequestURI().getQuery())) {
                info.add("bookingRoute", booking.route);
            }
            return info;
        }
        throw new Refusal(404, 1004, "NotFoundException", "Not found: " + route);
    }
}
