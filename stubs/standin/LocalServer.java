// Part of this project's stand-ins for outside services (stubs/): one small HTTP server on
// 127.0.0.1 (the JDK's com.sun.net.httpserver) for the three servers the app calls by URL:
//   GET  /sms?key=<smsKey>&MobileNo=..&OTP=..          the SMS gateway: keeps the SMS, answers "Success"
//   GET  /upload?Data=<JSON array>&Passcode=<passcode> the school upload: keeps the record, answers
//                                                      "... successfully" when the passcode matches
//   POST /fcm/send  (Authorization: key=<pushKey>)     the push send API (legacy FCM): keeps a topic
//                                                      message, answers {"message_id":..}; 401 for a wrong key
// It also keeps the device's topic subscriptions (FirebaseMessaging.subscribeToTopic), so a run can
// hand the pushed messages this device would get to the app's service, as the device would.
// The URLs reach the app only through the seed's Control document (standin.Seed).
package standin;

import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class LocalServer {
    /** The server's settings; the seed's Control document gives them to the app. */
    public static String smsKey = "sms-key-5831";
    public static String uploadPasscode = "upload-pass-2274";
    public static String pushKey = "push-key-9406";

    private static final List<Sms> smsInbox = new ArrayList<>();
    private static final List<Upload> uploads = new ArrayList<>();
    private static final List<Push> pushes = new ArrayList<>();
    private static final Set<String> topics = new LinkedHashSet<>();
    private static HttpServer server;
    private static long lastMessageId = 6480000000000000000L;

    private LocalServer() {
    }

    /** An SMS the gateway sent: the OTP a user reads on the phone. */
    public static final class Sms {
        public final String mobileNo;
        public final String otp;

        Sms(String mobileNo, String otp) {
            this.mobileNo = mobileNo;
            this.otp = otp;
        }
    }

    /** A school record the upload endpoint accepted: its JSON array as sent. */
    public static final class Upload {
        public final JSONArray data;

        Upload(JSONArray data) {
            this.data = data;
        }
    }

    /** A message the push endpoint accepted for a topic. */
    public static final class Push {
        public final String topic;
        public final String messageId;
        public final JSONObject body;

        Push(String topic, String messageId, JSONObject body) {
            this.topic = topic;
            this.messageId = messageId;
            this.body = body;
        }

        /** The Intent the device starts the app's FirebaseMessagingService with: the data entries as strings. */
        public Intent toIntent() {
            Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
            intent.putExtra("from", "/topics/" + topic);
            intent.putExtra("google.message_id", messageId);
            // Only the data block becomes extras here; FCM also passes a notification block on to
            // the device, as gcm.notification extras.
            JSONObject data = body.optJSONObject("data");
            if (data != null) {
                for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    intent.putExtra(key, String.valueOf(data.opt(key)));
                }
            }
            return intent;
        }

        /** The message as the service hands it to onMessageReceived. */
        public RemoteMessage toRemoteMessage() {
            return new RemoteMessage(toIntent().getExtras());
        }
    }

    /** Starts the server once (a free port on 127.0.0.1) and gives its base URL. */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/sms", LocalServer::sms);
            server.createContext("/upload", LocalServer::upload);
            server.createContext("/fcm/send", LocalServer::push);
            server.start();
        }
        return url();
    }

    public static synchronized String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static synchronized List<Sms> smsInbox() {
        return new ArrayList<>(smsInbox);
    }

    /** The newest SMS to this number, or null. */
    public static synchronized Sms lastSms(String mobileNo) {
        for (int i = smsInbox.size() - 1; i >= 0; i--) {
            if (smsInbox.get(i).mobileNo.equals(mobileNo)) {
                return smsInbox.get(i);
            }
        }
        return null;
    }

    public static synchronized List<Upload> uploads() {
        return new ArrayList<>(uploads);
    }

    public static synchronized List<Push> pushes() {
        return new ArrayList<>(pushes);
    }

    public static synchronized Set<String> topics() {
        return new LinkedHashSet<>(topics);
    }

    public static synchronized void subscribe(String topic) {
        topics.add(topic);
    }

    /** The pushed messages of the topics this device subscribed to, oldest first. */
    public static synchronized List<Push> pushesForDevice() {
        List<Push> forDevice = new ArrayList<>();
        for (Push push : pushes) {
            // A push sent before the topic was subscribed is included too; FCM delivers a topic
            // message only to devices that were subscribed when it was sent.
            if (topics.contains(push.topic)) {
                forDevice.add(push);
            }
        }
        return forDevice;
    }

    private static void sms(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        String mobileNo = query.get("MobileNo");
        String otp = query.get("OTP");
        String answer;
        synchronized (LocalServer.class) {
            if (!smsKey.equals(query.get("key"))) {
                answer = "Error: invalid key";
            } else if (mobileNo == null || mobileNo.isEmpty() || otp == null || otp.isEmpty()) {
                answer = "Error: MobileNo and OTP are required";
            } else {
                smsInbox.add(new Sms(mobileNo, otp));
                answer = "Success";
            }
        }
        answer(exchange, 200, "text/plain", answer);
    }

    private static void upload(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        String answer;
        synchronized (LocalServer.class) {
            if (!uploadPasscode.equals(query.get("Passcode"))) {
                answer = "Error: invalid passcode";
            } else {
                try {
                    uploads.add(new Upload(new JSONArray(query.get("Data"))));
                    answer = "Data saved successfully";
                } catch (JSONException | NullPointerException e) {
                    answer = "Error: Data is not a JSON array";
                }
            }
        }
        answer(exchange, 200, "text/plain", answer);
    }

    private static void push(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            answer(exchange, 405, "text/plain", "Method not allowed");
            return;
        }
        if (!("key=" + pushKey).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            answer(exchange, 401, "text/html", "<HTML><HEAD><TITLE>Unauthorized</TITLE></HEAD><BODY><H1>Unauthorized</H1><H2>Error 401</H2></BODY></HTML>");
            return;
        }
        JSONObject body;
        try {
            body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            answer(exchange, 400, "text/plain", "JSON_PARSING_ERROR: " + e.getMessage());
            return;
        }
        String to = body.optString("to");
        // Every target but a topic fails here with InvalidRegistration; the legacy FCM API
        // delivers to registration tokens and gives that error only for a malformed one.
        if (!to.startsWith("/topics/")) {
            answer(exchange, 200, "application/json", "{\"multicast_id\":" + nextMessageId()
                    + ",\"success\":0,\"failure\":1,\"canonical_ids\":0,\"results\":[{\"error\":\"InvalidRegistration\"}]}");
            return;
        }
        long messageId = nextMessageId();
        synchronized (LocalServer.class) {
            pushes.add(new Push(to.substring("/topics/".length()), "0:" + messageId, body));
        }
        answer(exchange, 200, "application/json", "{\"message_id\":" + messageId + "}");
    }

    private static synchronized long nextMessageId() {
        return ++lastMessageId;
    }

    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    private static void answer(HttpExchange exchange, int status, String contentType, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
