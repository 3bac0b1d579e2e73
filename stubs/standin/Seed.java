// Part of this project's stand-ins for outside services (stubs/): loads the server content that
// the app reads but never writes (stubs/seed.json: Control, DefaultGroup, DefaultGroupMessage,
// EvaluationScheme, whitelistedEmails, Indexing, Schools) into the Firestore stand-in, with the
// URLs and keys of standin.LocalServer filled in. For the start, and for tests that want it.
package standin;

import com.google.firebase.firestore.FirebaseFirestore;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class Seed {
    private Seed() {
    }

    /**
     * Starts LocalServer (if it is not running) and writes every document of stubs/seed.json,
     * read relative to the working directory (the project root under Maven).
     */
    public static void load() throws IOException, JSONException {
        String text = new String(Files.readAllBytes(Paths.get("stubs", "seed.json")), StandardCharsets.UTF_8)
                .replace("{server}", LocalServer.start())
                .replace("{smsKey}", LocalServer.smsKey)
                .replace("{uploadPasscode}", LocalServer.uploadPasscode)
                .replace("{pushKey}", LocalServer.pushKey);
        JSONObject seed = new JSONObject(text);
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        for (Iterator<String> collections = seed.keys(); collections.hasNext(); ) {
            String collection = collections.next();
            if (collection.startsWith("//")) {
                continue;
            }
            JSONObject documents = seed.getJSONObject(collection);
            for (Iterator<String> ids = documents.keys(); ids.hasNext(); ) {
                String id = ids.next();
                JSONObject fields = documents.getJSONObject(id);
                Map<String, Object> data = new HashMap<>();
                for (Iterator<String> names = fields.keys(); names.hasNext(); ) {
                    String name = names.next();
                    data.put(name, fields.getString(name));
                }
                firestore.collection(collection).document(id).set(data);
            }
        }
    }
}
