/*
 * Each request goes through handle, which drops the leading slash and passes path and body to the
 * synchronized answer; a null answer becomes a 404 and a JSONException, such as a missing field,
 * becomes a 400 carrying the quoted message. Registration hands out ids counting up from 1, and
 * every other call needs a UserID found in the users map. Contact-book calls reply with the book's
 * numbers that match a registered user. The port is chosen at start, so baseUrl is known only
 * after construction.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Replacement for the app's server, for runs and tests here: a plain JDK HTTP server on
 * 127.0.0.1 that keeps users, their contact books and oye counts in memory and answers the app's
 * calls, JSON in and JSON out. A push that a real server would send is printed.
 */
public class OyeServer {
    private static final String API = "OyeAPICall_v2/";

    /** A registered user. */
    public static class User {
        public final String number;
        public String gender;
        public final String pushId;
        public final Set<String> book = new LinkedHashSet<>();
        public int oyeCount;

        User(String number, String gender, String pushId) {
            this.number = number;
            this.gender = gender;
            this.pushId = pushId;
        }
    }

    private final Map<Integer, User> users = new LinkedHashMap<>();
    private int nextId = 1;
    private final HttpServer server;

    public OyeServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Where the app finds its config: Constants.baseUrll points here. */
    public String configUrl() {
        return baseUrl() + "config.json";
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Registers a user, replacing any earlier one with the same number; returns its id. */
    public synchronized int register(String number, String gender, String pushId) {
        users.values().removeIf(u -> u.number.equals(number));
        users.put(nextId, new User(number, gender, pushId));
        return nextId++;
    }

    public synchronized User user(int id) {
        return users.get(id);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String reply;
        int status = 200;
        try {
            reply = answer(path, body);
            if (reply == null) {
                status = 404;
                reply = "{\"error\":\"not found\"}";
            }
        } catch (JSONException e) {
            status = 400;
            reply = JSONObject.quote(e.getMessage());
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The reply to one call, or null for an unknown path, user or receiver. */
    synchronized String answer(String path, String body) throws JSONException {
        if (path.equals("config.json")) {
            return new JSONObject().put("AppUrl", baseUrl()).toString();
        }
        if (!path.startsWith(API)) {
            return null;
        }
        String call = path.substring(API.length());
        JSONObject in = new JSONObject(body);
        if (call.equals("register/doRegister")) {
            int id = register(in.getString("PhoneNumber"), in.getString("Gender"), in.getString("RegistrationID"));
            return new JSONObject().put("UserID", id).toString();
        }
        int id = in.getInt("UserID");
        User user = users.get(id);
        if (user == null) {
            return null;
        }
        switch (call) {
            case "syncContactBook/doSyncContactBook":
                user.book.clear();
                addContacts(user, in.getJSONArray("ListOfContacts"));
                return friendsOf(user);
            case "createContactBook/doCreateContactBook":
                addContacts(user, in.getJSONArray("ListOfContacts"));
                return friendsOf(user);
            case "deleteFromContactBook/doDeleteFromContactBook":
                user.book.removeAll(Arrays.asList(in.getString("PhoneNumber").split(",")));
                return friendsOf(user);
            case "updateGender/doUpdateGender":
                user.gender = in.getString("Gender");
                return new JSONObject().put("UserID", id).put("Gender", user.gender).toString();
            case "unregister/doUnregister":
                users.remove(id);
                return new JSONObject().put("UserID", id).toString();
            case "sendMessage/doSendMessage":
                User receiver = byNumber(in.getString("ToPhoneNumber"));
                if (receiver == null) {
                    return null;
                }
                user.oyeCount++;
                System.out.println("push to " + receiver.pushId + ": "
                        + in.getInt("SelectedOye") + "/" + user.gender + "/" + user.number);
                return new JSONObject().put("OyeCount", user.oyeCount).toString();
            default:
                return null;
        }
    }

    private static void addContacts(User user, JSONArray contacts) throws JSONException {
        for (int i = 0; i < contacts.length(); i++) {
            user.book.add(contacts.getJSONObject(i).getString("PhoneNumber"));
        }
    }

    /** The numbers in the user's book that belong to registered users. */
    private String friendsOf(User user) throws JSONException {
        JSONArray friends = new JSONArray();
        for (String number : user.book) {
            if (byNumber(number) != null) {
                friends.put(number);
            }
        }
        return new JSONObject().put("ListOfFriends", friends).toString();
    }

    private User byNumber(String number) {
        for (User u : users.values()) {
            if (u.number.equals(number)) {
                return u;
            }
        }
        return null;
    }
}
