/*
 * Maps each booking-server endpoint to an Observable built by one private request method. That
 * method joins the configured server URL with a path, adds the stored user's token, writes an
 * optional JSON body and parses the JSON reply into the requested type. Dates travel as epoch
 * milliseconds in both directions. Network and JSON stream failures become a
 * CommunicationException with the network code, which ExceptionRenderer turns into its network
 * text. Nothing is sent until subscription, and each new subscription sends the request again.
 */
package com.valmelia.booking.lib.network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.valmelia.booking.lib.Configuration;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.exception.CommunicationException;
import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.model.User;
import com.valmelia.booking.lib.network.http.request.RoutePointRecord;
import com.valmelia.booking.lib.network.http.response.BookingVehicleInfoResponse;
import com.valmelia.booking.lib.network.http.response.CancellationResultResponse;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;

import rx.Observable;

/**
 * The booking server's calls; each sends its request (POST when it has a body) when subscribed.
 * A refusal comes as a BookingException with the server's code, type and message.
 */
@Singleton
public class WsClient {

    private final AuthDataStorage authDataStorage;
    /**
     * Read once per instance from the server_url setting; without that setting it is null, the URL
     * "null/..." fails to parse, and every call ends in the network-error CommunicationException.
     */
    private final String serverUrl = Configuration.getInstance().getString("server_url", null);
    /**
     * Dates are written as their getTime milliseconds and read back from a JSON number; 0 maps to
     * the epoch.
     */
    private final Gson gson = new GsonBuilder()
            .registerTypeAdapter(Date.class, (JsonSerializer<Date>) (date, type, context) -> new JsonPrimitive(date.getTime()))
            .registerTypeAdapter(Date.class, (JsonDeserializer<Date>) (json, type, context) -> new Date(json.getAsLong()))
            .create();

    @Inject
    public WsClient(AuthDataStorage authDataStorage) {
        this.authDataStorage = authDataStorage;
    }

    /**
     * The reply is parsed straight into a User; later calls carry a token only once a User is
     * stored in AuthDataStorage, which this method does not do.
     */
    public Observable<User> login(String email, String password) {
        JsonObject body = new JsonObject();
        body.addProperty("email", email);
        body.addProperty("password", password);
        return request("/login", body, User.class);
    }

    /**
     * Emits one null, then completes.
     */
    public Observable<Void> resendActivationLink(String email) {
        JsonObject body = new JsonObject();
        body.addProperty("email", email);
        return request("/activation/resend", body, Void.class);
    }

    public Observable<List<Booking>> getBookings() {
        // No body, so this is a GET; the TypeToken keeps the element type of the list for Gson.
        return request("/bookings", null, new TypeToken<List<Booking>>() {}.getType());
    }

    /**
     * Sends the booking as it is: a COA status asks for a cancellation on arrival.
     */
    public Observable<CancellationResultResponse> cancelBooking(Booking booking) {
        // The path uses the remote id, so a booking never synced gives "/bookings/null/cancel".
        return request("/bookings/" + booking.getRemoteId() + "/cancel", booking, CancellationResultResponse.class);
    }

    public Observable<List<RoutePointRecord>> getBookingRoute(Long remoteId) {
        return request("/bookings/" + remoteId + "/route", null, new TypeToken<List<RoutePointRecord>>() {}.getType());
    }

    public Observable<BookingVehicleInfoResponse> getVehicleInfo(Long remoteId, boolean withRoute) {
        // withRoute goes into the query string as true or false.
        return request("/bookings/" + remoteId + "/vehicle?route=" + withRoute, null, BookingVehicleInfoResponse.class);
    }

    private <T> Observable<T> request(String path, Object body, Type resultType) {
        return Observable.fromCallable(() -> {
            int status;
            JsonElement reply;
            try {
                // Opening the connection does not contact the server; the request goes out at
                // getOutputStream or getResponseCode.
                HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + path).openConnection();
                User user = authDataStorage.getCurrentUser();
                if (user != null) {
                    // Set before the body is written, because HttpURLConnection rejects header
                    // changes once connected.
                    connection.setRequestProperty("Authorization", "Bearer " + user.getToken());
                }
                if (body != null) {
                    // Only a request with a body becomes POST; without one the default GET is
                    // used.
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    // Closing the writer ends the body before getResponseCode waits for the reply.
                    try (Writer writer = new OutputStreamWriter(connection.getOutputStream(), StandardCharsets.UTF_8)) {
                        gson.toJson(body, writer);
                    }
                }
                status = connection.getResponseCode();
                // A status of 400 or more reads the error stream, a lower status the normal body.
                try (Reader reader = new InputStreamReader(status < 400 ? connection.getInputStream()
                        : connection.getErrorStream(), StandardCharsets.UTF_8)) {
                    reply = JsonParser.parseReader(reader);
                }
            } catch (IOException | JsonIOException e) {
                // Malformed URLs, connection and stream errors, and JsonIOException all map to
                // CODE_NETWORK; a JsonSyntaxException from a malformed reply is not caught here
                // and reaches the subscriber unchanged.
                throw new CommunicationException.Builder().addCode(CommunicationException.CODE_NETWORK).setCause(e).build();
            }
            // The error reply must be an object with code, type and message;
            // {"code":1101,"type":"ServiceNotAvailableException","message":"..."} becomes a
            // BookingException that both isCodeCallable and isTypeCallable accept.
            if (status >= 400) {
                JsonObject error = reply.getAsJsonObject();
                throw new BookingException(error.get("code").getAsInt(), error.get("type").getAsString(),
                        error.get("message").getAsString());
            }
            // Void.class returns null without parsing, so any reply body is ignored; other types
            // go through the Gson with the Date adapters.
            return resultType == Void.class ? null : gson.<T>fromJson(reply, resultType);
        });
    }
}
