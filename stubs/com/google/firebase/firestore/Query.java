// Stand-in for the Firebase class com.google.firebase.firestore.Query (in-memory Firestore stand-in
// of this project's runs and tests): filters, order, cursors and limits over one collection, read
// once (get) or followed (addSnapshotListener).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Query {
    public enum Direction {
        ASCENDING,
        DESCENDING
    }

    private static final int EQUAL = 0, LESS_THAN = 1, IN = 2;

    private static final class Filter {
        final String field;
        final int op;
        final Object value;

        Filter(String field, int op, Object value) {
            this.field = field;
            this.op = op;
            this.value = value;
        }

        boolean matches(Map<String, Object> data) {
            Object v = Values.get(data, field);
            if (v == Values.MISSING) return false;
            if (op == EQUAL) return equal(v, value);
            if (op == LESS_THAN) return Values.sameKind(v, value) && Values.compare(v, value) < 0;
            for (Object o : (List<?>) value) {
                if (equal(v, o)) return true;
            }
            return false;
        }

        private static boolean equal(Object a, Object b) {
            return Values.sameKind(a, b) && Values.compare(a, b) == 0;
        }
    }

    final FirebaseFirestore firestore;
    final String path;
    private final List<Filter> filters;
    private final List<String> orderFields;
    private final List<Direction> orderDirections;
    private long limit = -1;
    private boolean limitToLast;
    private DocumentSnapshot startAfter;
    private DocumentSnapshot endBefore;

    Query(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
        filters = new ArrayList<>();
        orderFields = new ArrayList<>();
        orderDirections = new ArrayList<>();
    }

    private Query(Query q) {
        firestore = q.firestore;
        path = q.path;
        filters = new ArrayList<>(q.filters);
        orderFields = new ArrayList<>(q.orderFields);
        orderDirections = new ArrayList<>(q.orderDirections);
        limit = q.limit;
        limitToLast = q.limitToLast;
        startAfter = q.startAfter;
        endBefore = q.endBefore;
    }

    private Query where(String field, int op, Object value) {
        Query q = new Query(this);
        q.filters.add(new Filter(field, op, Values.toStore(value)));
        return q;
    }

    public Query whereEqualTo(String field, Object value) {
        return where(field, EQUAL, value);
    }

    public Query whereLessThan(String field, Object value) {
        return where(field, LESS_THAN, value);
    }

    public Query whereLessThan(FieldPath fieldPath, Object value) {
        // The FieldPath is read through its dotted name, so a segment holding a dot is taken as
        // nested fields here, unlike Firebase.
        return where(fieldPath.toString(), LESS_THAN, value);
    }

    public Query whereIn(String field, List<? extends Object> values) {
        // An empty list is accepted here and simply matches nothing; Firebase rejects an empty
        // whereIn() list with IllegalArgumentException.
        return where(field, IN, values);
    }

    public Query whereIn(FieldPath fieldPath, List<? extends Object> values) {
        return where(fieldPath.toString(), IN, values);
    }

    public Query orderBy(String field) {
        return orderBy(field, Direction.ASCENDING);
    }

    public Query orderBy(FieldPath fieldPath, Direction direction) {
        return orderBy(fieldPath.toString(), direction);
    }

    public Query orderBy(String field, Direction direction) {
        Query q = new Query(this);
        q.orderFields.add(field);
        q.orderDirections.add(direction);
        return q;
    }

    public Query limit(long limit) {
        return limit(limit, false);
    }

    public Query limitToLast(long limit) {
        return limit(limit, true);
    }

    private Query limit(long limit, boolean toLast) {
        if (limit <= 0) {
            throw new IllegalArgumentException("Invalid Query. Query limit (" + limit + ") is invalid. Limit must be positive.");
        }
        Query q = new Query(this);
        q.limit = limit;
        q.limitToLast = toLast;
        return q;
    }

    public Query startAfter(DocumentSnapshot snapshot) {
        Query q = new Query(this);
        // startAfter() and endBefore() accept a snapshot of a missing document here; Firebase
        // throws IllegalArgumentException for one that does not exist.
        q.startAfter = snapshot;
        return q;
    }

    public Query endBefore(DocumentSnapshot snapshot) {
        Query q = new Query(this);
        q.endBefore = snapshot;
        return q;
    }

    public Task<QuerySnapshot> get() {
        return get(Source.DEFAULT);
    }

    public Task<QuerySnapshot> get(Source source) {
        List<QueryDocumentSnapshot> results = run();
        return FirebaseFirestore.deliver(new QuerySnapshot(results, changes(Collections.emptyList(), results)), null);
    }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        return addSnapshotListener(MetadataChanges.EXCLUDE, listener);
    }

    public ListenerRegistration addSnapshotListener(MetadataChanges metadataChanges, EventListener<QuerySnapshot> listener) {
        return firestore.listen(this, listener);
    }

    // ---- evaluation ----

    /** The explicit order, or the inequality field's when there is none (as Firestore orders). */
    private List<String> effectiveOrder() {
        if (!orderFields.isEmpty()) return orderFields;
        for (Filter f : filters) {
            if (f.op == LESS_THAN) return Collections.singletonList(f.field);
        }
        return orderFields;
    }

    private Direction direction(int i) {
        return i < orderDirections.size() ? orderDirections.get(i) : Direction.ASCENDING;
    }

    /** Order of two documents: the order-by fields, then the document id in the last field's direction. */
    int compare(DocumentSnapshot a, DocumentSnapshot b) {
        List<String> order = effectiveOrder();
        for (int i = 0; i < order.size(); i++) {
            int c = Values.compare(field(a, order.get(i)), field(b, order.get(i)));
            if (c != 0) return direction(i) == Direction.DESCENDING ? -c : c;
        }
        int c = a.path.compareTo(b.path);
        return !order.isEmpty() && direction(order.size() - 1) == Direction.DESCENDING ? -c : c;
    }

    private static Object field(DocumentSnapshot d, String field) {
        Object v = d.data == null ? null : Values.get(d.data, field);
        return v == Values.MISSING ? null : v;
    }

    /** The query's results now; a document without an order-by field is left out. */
    List<QueryDocumentSnapshot> run() {
        if (limitToLast && orderFields.isEmpty()) {
            throw new IllegalStateException("limitToLast() queries require specifying at least one orderBy() clause");
        }
        List<String> order = effectiveOrder();
        List<QueryDocumentSnapshot> out = new ArrayList<>();
        next:
        for (QueryDocumentSnapshot d : firestore.documents(path)) {
            for (Filter f : filters) {
                if (!f.matches(d.data)) continue next;
            }
            for (String field : order) {
                if (Values.get(d.data, field) == Values.MISSING) continue next;
            }
            out.add(d);
        }
        out.sort(this::compare);
        if (startAfter != null) out.removeIf(d -> compare(d, startAfter) <= 0);
        if (endBefore != null) out.removeIf(d -> compare(d, endBefore) >= 0);
        if (limit >= 0 && out.size() > limit) {
            int n = (int) limit;
            out = new ArrayList<>(limitToLast ? out.subList(out.size() - n, out.size()) : out.subList(0, n));
        }
        return out;
    }

    /**
     * The changes from one result list to the next, in the order a listener applies them: removals
     * first, then additions and modifications in the new order. Each index is taken on the list as
     * it stands after the changes before it.
     */
    List<DocumentChange> changes(List<QueryDocumentSnapshot> before, List<QueryDocumentSnapshot> after) {
        Map<String, QueryDocumentSnapshot> old = new HashMap<>();
        for (QueryDocumentSnapshot d : before) old.put(d.path, d);
        Map<String, QueryDocumentSnapshot> now = new HashMap<>();
        for (QueryDocumentSnapshot d : after) now.put(d.path, d);
        List<DocumentSnapshot> list = new ArrayList<>(before);
        List<DocumentChange> changes = new ArrayList<>();
        for (QueryDocumentSnapshot d : before) {
            if (now.containsKey(d.path)) continue;
            int oldIndex = indexOf(list, d.path);
            list.remove(oldIndex);
            changes.add(new DocumentChange(d, DocumentChange.Type.REMOVED, oldIndex, -1));
        }
        for (QueryDocumentSnapshot d : after) {
            QueryDocumentSnapshot o = old.get(d.path);
            if (o != null && o.data.equals(d.data)) continue;
            int oldIndex = -1;
            if (o != null) {
                oldIndex = indexOf(list, d.path);
                list.remove(oldIndex);
            }
            int newIndex = 0;
            while (newIndex < list.size() && compare(list.get(newIndex), d) < 0) newIndex++;
            list.add(newIndex, d);
            changes.add(new DocumentChange(d, o == null ? DocumentChange.Type.ADDED : DocumentChange.Type.MODIFIED, oldIndex, newIndex));
        }
        return changes;
    }

    private static int indexOf(List<DocumentSnapshot> list, String path) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).path.equals(path)) return i;
        }
        return -1;
    }
}
