// Stand-in for the Firebase class com.google.firebase.firestore.FirebaseFirestore (in-memory, for
// this project's runs and tests): one document store per process, with collections and
// sub-collections by path, atomic writes and snapshot listeners. Every result and event is handed
// to the main looper, never delivered inline. terminate() ends the instance: getInstance() then
// gives a new instance with an empty store.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.Timestamp;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;
    private static final SecureRandom random = new SecureRandom();

    /** Collection path -> (document id -> data). Stored maps are replaced on a write, never changed. */
    private final Map<String, Map<String, Map<String, Object>>> collections = new HashMap<>();
    private final List<Listen> listens = new ArrayList<>();
    private boolean terminated;

    private FirebaseFirestore() {
    }

    /**
     * No initialized FirebaseApp is needed here; Firebase's getInstance() throws
     * IllegalStateException when the default app is not initialized.
     */
    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) instance = new FirebaseFirestore();
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        // Only the slashes are checked here; Firebase also rejects a collection path with an even
        // number of segments, such as "users/u1".
        return new CollectionReference(this, checkPath(collectionPath, "collection"));
    }

    public WriteBatch batch() {
        return new WriteBatch(this);
    }

    public Task<Void> terminate() {
        synchronized (FirebaseFirestore.class) {
            if (instance == this) instance = null;
        }
        synchronized (this) {
            terminated = true;
            for (Listen listen : listens) listen.active = false;
            listens.clear();
        }
        return deliver(null, null);
    }

    // ---- writes ----

    static final class Write {
        static final int SET = 0, UPDATE = 1, DELETE = 2;
        final int kind;
        final String path;
        /** SET: the document's data; UPDATE: field path -> value. */
        final Map<String, Object> data;

        private Write(int kind, String path, Map<String, Object> data) {
            this.kind = kind;
            this.path = path;
            this.data = data;
        }

        static Write set(DocumentReference ref, Object data) {
            return new Write(SET, ref.path, Values.toData(data));
        }

        static Write update(DocumentReference ref, Object field, Object value, Object[] more) {
            if (more.length % 2 != 0) {
                throw new IllegalArgumentException("Missing value in call to update(). There must be an even number of arguments that alternate between field names and values");
            }
            Map<String, Object> fields = new LinkedHashMap<>();
            fields.put(fieldName(field), Values.toStore(value));
            for (int i = 0; i < more.length; i += 2) fields.put(fieldName(more[i]), Values.toStore(more[i + 1]));
            return new Write(UPDATE, ref.path, fields);
        }

        static Write update(DocumentReference ref, Map<String, Object> data) {
            Map<String, Object> fields = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : data.entrySet()) fields.put(fieldName(e.getKey()), Values.toStore(e.getValue()));
            return new Write(UPDATE, ref.path, fields);
        }

        static Write delete(DocumentReference ref) {
            return new Write(DELETE, ref.path, null);
        }

        private static String fieldName(Object field) {
            // A FieldPath becomes its dotted name, so a segment that contains a dot is split into
            // nested fields here; Firebase keeps it as one field.
            if (field instanceof String || field instanceof FieldPath) return field.toString();
            throw new IllegalArgumentException("Field names must be Strings or FieldPaths, but got: " + field);
        }
    }

    /** Applies the writes all together, or none of them when one fails (an update of a missing document). */
    @SuppressWarnings("unchecked")
    synchronized FirebaseFirestoreException write(List<Write> writes) {
        checkOpen();
        Timestamp now = Timestamp.now();
        Map<String, Map<String, Object>> staged = new LinkedHashMap<>();
        for (Write w : writes) {
            Map<String, Object> current = staged.containsKey(w.path) ? staged.get(w.path) : stored(w.path);
            Map<String, Object> next = null;
            if (w.kind == Write.SET) {
                next = (Map<String, Object>) Values.resolve(w.data, now);
            } else if (w.kind == Write.UPDATE) {
                if (current == null) {
                    return new FirebaseFirestoreException("NOT_FOUND: No document to update: " + w.path, FirebaseFirestoreException.Code.NOT_FOUND);
                }
                next = (Map<String, Object>) Values.copy(current);
                for (Map.Entry<String, Object> e : w.data.entrySet()) Values.set(next, e.getKey(), Values.resolve(e.getValue(), now));
            }
            staged.put(w.path, next);
        }
        Set<String> touched = new HashSet<>();
        for (Map.Entry<String, Map<String, Object>> e : staged.entrySet()) {
            String parent = parentOf(e.getKey());
            String id = e.getKey().substring(parent.length() + 1);
            Map<String, Map<String, Object>> docs = collections.get(parent);
            if (e.getValue() != null) {
                if (docs == null) collections.put(parent, docs = new HashMap<>());
                docs.put(id, e.getValue());
            } else if (docs != null) {
                docs.remove(id);
            }
            touched.add(parent);
        }
        for (Listen listen : listens) {
            if (touched.contains(listen.query.path)) listen.refresh();
        }
        return null;
    }

    Task<Void> commit(List<Write> writes) {
        return deliver(null, write(writes));
    }

    // ---- reads ----

    private Map<String, Object> stored(String documentPath) {
        Map<String, Map<String, Object>> docs = collections.get(parentOf(documentPath));
        return docs == null ? null : docs.get(documentPath.substring(documentPath.lastIndexOf('/') + 1));
    }

    synchronized DocumentSnapshot snapshot(String documentPath) {
        checkOpen();
        return new DocumentSnapshot(this, documentPath, stored(documentPath));
    }

    synchronized List<QueryDocumentSnapshot> documents(String collectionPath) {
        checkOpen();
        List<QueryDocumentSnapshot> out = new ArrayList<>();
        Map<String, Map<String, Object>> docs = collections.get(collectionPath);
        if (docs == null) return out;
        for (Map.Entry<String, Map<String, Object>> e : docs.entrySet()) {
            out.add(new QueryDocumentSnapshot(this, collectionPath + "/" + e.getKey(), e.getValue()));
        }
        return out;
    }

    // ---- snapshot listeners ----

    private final class Listen implements ListenerRegistration {
        final Query query;
        final EventListener<QuerySnapshot> listener;
        List<QueryDocumentSnapshot> last = Collections.emptyList();
        boolean started;
        volatile boolean active = true;

        Listen(Query query, EventListener<QuerySnapshot> listener) {
            this.query = query;
            this.listener = listener;
        }

        /** Runs the query again and hands the changes since the last event on; called under the store's lock. */
        void refresh() {
            List<QueryDocumentSnapshot> results = query.run();
            List<DocumentChange> changes = query.changes(last, results);
            last = results;
            if (changes.isEmpty() && started) return;
            started = true;
            QuerySnapshot snapshot = new QuerySnapshot(results, changes);
            post(() -> {
                if (active) listener.onEvent(snapshot, null);
            });
        }

        @Override
        public void remove() {
            active = false;
            synchronized (FirebaseFirestore.this) {
                listens.remove(this);
            }
        }
    }

    synchronized ListenerRegistration listen(Query query, EventListener<QuerySnapshot> listener) {
        checkOpen();
        Listen listen = new Listen(query, listener);
        listen.refresh();
        listens.add(listen);
        return listen;
    }

    // ---- helpers ----

    private void checkOpen() {
        if (terminated) throw new IllegalStateException("The client has already been terminated");
    }

    static String autoId() {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 20; i++) id.append(chars.charAt(random.nextInt(chars.length())));
        return id.toString();
    }

    static String checkPath(String path, String kind) {
        Objects.requireNonNull(path, "Provided " + kind + " path must not be null.");
        if (path.isEmpty() || path.startsWith("/") || path.endsWith("/") || path.contains("//")) {
            throw new IllegalArgumentException("Invalid " + kind + " path: '" + path + "'");
        }
        return path;
    }

    static String parentOf(String path) {
        return path.substring(0, path.lastIndexOf('/'));
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** A Task completed on the main looper with the result, or with the error when there is one. */
    static <T> Task<T> deliver(T result, Exception error) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        post(() -> {
            if (error == null) source.setResult(result);
            else source.setException(error);
        });
        return source.getTask();
    }
}
