/*
 * Connects a WebView page to an HTTPS notes service. Page JavaScript calls request and
 * targetResult, and work is either run on a single-thread executor or posted back to the WebView's
 * thread. Every network call goes through performRequest, which checks that the bridge is open and
 * that the bearer token is unchanged before, during and after the exchange. listNotes reads the
 * whole collection page by page. deleteNote checks the caller's identity and versions against that
 * listing before it deletes. saveNote journals a request id in private preferences so a retried
 * save can reuse it. A 401 or 403 reply closes the bridge for good.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NoteSyncBridge {

    /**
     * Static, so every bridge in the process shares it. It serializes the read-then-write steps on
     * the journal preferences in saveNote.
     */
    public static final Object stateLock = new Object();

    public final WebView webView;

    public final String handoutId;

    /**
     * Supplies the current session token. Requests compare it with the token they started with,
     * and targetResult ignores calls while it is null.
     */
    public final LongSupplier tokenProvider;

    public final LongSupplier notesChangedNotifier;

    public final NoteBridgeReporter statusReporter;

    public final NoteBridgeReporter targetResultReporter;

    public final String ownerScope;

    public final URI baseUri;

    public final ExecutorService executor;

    /**
     * Counts accepted requests. request increments it and rolls the increment back whenever it
     * refuses a call.
     */
    public final AtomicInteger inFlightCount;

    /**
     * Private preferences that map the hash of a note identity to its pending save intent, stored
     * as JSON with schema, fingerprint and requestId.
     */
    public final SharedPreferences journalPrefs;

    /**
     * Volatile so that other threads see which connection is open. performRequest sets it for the
     * duration of a request and clears it in its finally block.
     */
    public volatile HttpsURLConnection activeConnection;

    /**
     * Nothing in this class sets it back to false, and request, performRequest and targetResult
     * all refuse work once it is true.
     */
    public volatile boolean closed;

    public boolean strictMode;

    /**
     * When true, saveNote requires a usable owner scope and journals a request id. When false,
     * saves are sent without a request id.
     */
    public boolean ownerScopeRequired;

    public NoteSyncBridge(WebView webView, String baseUri, String handoutId,
            LongSupplier tokenProvider, LongSupplier notesChangedNotifier,
            NoteBridgeReporter statusReporter, NoteBridgeReporter targetResultReporter, String ownerScope) throws URISyntaxException {
        this.webView = webView;
        this.handoutId = handoutId;
        this.tokenProvider = tokenProvider;
        this.notesChangedNotifier = notesChangedNotifier;
        this.statusReporter = statusReporter;
        this.targetResultReporter = targetResultReporter;
        this.ownerScope = ownerScope;
        this.baseUri = new URI(baseUri);
        // With one worker thread, accepted requests run one after another in the order they
        // arrive.
        this.executor = Executors.newSingleThreadExecutor();
        this.inFlightCount = new AtomicInteger(0);
        this.journalPrefs =
                webView.getContext().getSharedPreferences("rando-note-save-intents-v2", Context.MODE_PRIVATE);
    }

    @JavascriptInterface
    public final void request(String id, String json) {
        // The id must be 1 to 9 ASCII digits: "42" passes, while "0x2" or a ten-digit id does not.
        // The payload may be at most 32000 characters. Calls that break these rules, and calls
        // made after close, are dropped with no reply.
        if (!Pattern.compile("[0-9]{1,9}").matcher(id).matches()
                || json.length() > 32000
                || closed) {
            return;
        }
        // At most four requests may be queued or running at once.
        if (inFlightCount.incrementAndGet() > 4) {
            // The fifth concurrent call undoes its increment and posts a code 13 runnable for its
            // id to the WebView instead of being queued.
            inFlightCount.decrementAndGet();
            webView.post(new TaskRunnable(this, id, null, 13));
            return;
        }
        try {
            // The argument order differs from the code 13 runnable: here the payload comes before
            // the id.
            executor.execute(new TaskRunnable(this, json, id, 12));
        } catch (RejectedExecutionException e) {
            inFlightCount.decrementAndGet();
            webView.post(new TaskRunnable(this, id, null, 13));
        }
    }

    /**
     * Sends one request to /v2/learning/<endpoint> with the caller's token and returns a 200 body
     * parsed as a JSONObject. Any other status throws HttpStatusException. If the bridge closes or
     * the token changes at any checkpoint, it throws IllegalStateException.
     */
    public final JSONObject performRequest(String endpoint, JSONObject body, String expectedToken,
            String method) throws IOException, JSONException, HttpStatusException {
        if (closed || !Checks.areEqual(tokenProvider.invoke(), expectedToken)) {
            throw new IllegalStateException();
        }
        // Resolving a path that starts with a slash discards any path in the base URI and keeps
        // only its scheme and authority.
        URL url = baseUri.resolve("/v2/learning/".concat(endpoint)).toURL();
        // The cast requires an https base URI; any other scheme throws ClassCastException here.
        HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
        // Stored before any I/O so the 401/403 branch below can disconnect this connection through
        // the field.
        activeConnection = connection;
        try {
            // Redirects are not followed, so a 3xx status reaches the non-200 HttpStatusException.
            connection.setInstanceFollowRedirects(false);
            connection.setUseCaches(false);
            connection.setConnectTimeout(8000);
            connection.setReadTimeout(8000);
            connection.setRequestMethod(method);
            connection.setRequestProperty("Authorization", "Bearer ".concat(expectedToken));
            connection.setRequestProperty("Cache-Control", "no-store");
            // Requesting identity encoding keeps the connection from decompressing transparently,
            // so the size cap below applies to the raw body bytes.
            connection.setRequestProperty("Accept-Encoding", "identity");
            byte[] requestBody = null;
            if (body != null) {
                requestBody = body.toString().getBytes(ByteUtils.UTF_8);
                // This cap counts encoded bytes and is checked before the output stream is opened,
                // so an oversized body sends nothing.
                if (requestBody.length > 32000) {
                    throw new IllegalArgumentException();
                }
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                // Fixed-length mode sets Content-Length and streams the body instead of buffering
                // it.
                connection.setFixedLengthStreamingMode(requestBody.length);
                OutputStream stream = connection.getOutputStream();
                try {
                    stream.write(requestBody);
                } catch (Throwable t) {
                    AppUtils.closeFinally(stream, t);
                    throw t;
                }
                stream.close();
            }
            String disconnectReason = null;
            int statusCode = connection.getResponseCode();
            if (statusCode == 401) {
                disconnectReason = "expired";
            } else if (statusCode == 403) {
                disconnectReason = "denied";
            }
            // An expired or denied session shuts the bridge down for good.
            if (disconnectReason != null) {
                closed = true;
                HttpsURLConnection active = activeConnection;
                if (active != null) {
                    active.disconnect();
                }
                // shutdownNow interrupts the running task and discards queued ones, so later
                // request calls end in RejectedExecutionException or the closed check.
                executor.shutdownNow();
                webView.post(new NotesSaveRunnable(this, disconnectReason, 2));
            }
            // A 401 or 403 also reaches this check, so the caller still gets an
            // HttpStatusException after the shutdown.
            if (statusCode != 200) {
                throw new HttpStatusException(statusCode);
            }
            InputStream stream = connection.getInputStream();
            byte[] responseBytes;
            try {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[16384];
                // A 15-second deadline for the whole body, separate from the 8-second timeout per
                // read. It is checked only between reads, so a single slow read can overrun it by
                // up to 8 seconds.
                long deadline = System.nanoTime() + 15000000000L;
                while (true) {
                    if (closed) {
                        throw new IllegalStateException();
                    }
                    // The token is checked again before each chunk, so a token change during the
                    // download abandons the response.
                    if (!Checks.areEqual(tokenProvider.invoke(), expectedToken)) {
                        throw new IllegalStateException();
                    }
                    if (System.nanoTime() > deadline) {
                        throw new IllegalStateException();
                    }
                    int read = stream.read(chunk);
                    if (read < 0) {
                        break;
                    }
                    // 8388608 bytes is 8 MiB. The check runs before the write, so the buffer never
                    // grows past that size.
                    if (buffer.size() + read > 8388608) {
                        throw new IllegalStateException();
                    }
                    buffer.write(chunk, 0, read);
                }
                responseBytes = buffer.toByteArray();
            } catch (Throwable t) {
                AppUtils.closeFinally(stream, t);
                throw t;
            }
            stream.close();
            // This last check, made after the stream is closed, catches a close or a token change
            // that happened during the final read.
            if (responseBytes.length > 8388608
                    || closed
                    || !Checks.areEqual(tokenProvider.invoke(), expectedToken)) {
                throw new IllegalStateException();
            }
            return new JSONObject(new String(responseBytes, ByteUtils.UTF_8));
        } finally {
            // Runs on success and on failure, so the field never points at a finished connection.
            activeConnection = null;
            connection.disconnect();
        }
    }

    /**
     * Builds fresh copies of JSONObject and JSONArray trees recursively, keeping the source's key
     * order. A Java null is turned into JSONObject.NULL. saveNote hashes the toString of the
     * result as its fingerprint.
     */
    public static Object normalizeJson(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject source = (JSONObject) value;
            JSONObject normalized = new JSONObject();
            for (Object key :
                    CollectionUtils.toList(
                            SequenceUtils.toList(SequenceUtils.wrapIterator(source.keys())))) {
                String keyName = (String) key;
                normalized.put(keyName, normalizeJson(source.get(keyName)));
            }
            return normalized;
        }
        if (value instanceof JSONArray) {
            JSONArray source = (JSONArray) value;
            JSONArray normalized = new JSONArray();
            int length = source.length();
            for (int i = 0; i < length; i++) {
                normalized.put(normalizeJson(source.get(i)));
            }
            return normalized;
        }
        if (value == null) {
            return JSONObject.NULL;
        }
        return value;
    }

    /**
     * Hashes the UTF-8 bytes of the input with SHA-256 and joins the 32 digest bytes through
     * EntryFormatter with no separator. saveNote uses the result as both its journal key and its
     * content fingerprint.
     */
    public static String sha256Hex(String input) throws IOException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        byte[] bytes = input.getBytes(ByteUtils.UTF_8);
        return ByteArrays.joinToString(digest.digest(bytes), "", new EntryFormatter(10), 30);
    }

    public static JSONObject send(NoteSyncBridge instance, String endpoint, JSONObject body,
            String expectedToken) throws IOException, JSONException, HttpStatusException {
        // The verb depends only on the body: a null body sends GET, and any other body sends POST.
        return instance.performRequest(endpoint, body, expectedToken, body == null ? "GET" : "POST");
    }

    /**
     * Follows nextCursor through pages of up to 200 notes for this handout and returns them as
     * {"notes": [...]}. It fails if a page has the wrong version, a note belongs to another
     * handout, a note id repeats, a cursor repeats or arrives with an empty page, or the final
     * count differs from total.
     */
    public final JSONObject listNotes(String expectedToken) throws IOException, JSONException,
            HttpStatusException {
        JSONArray allNotes = new JSONArray();
        Set<String> visitedCursors = new LinkedHashSet<>();
        Set<String> seenIds = new LinkedHashSet<>();
        String cursor = null;
        String lastRevision = null;
        while (true) {
            // URLEncoder uses form encoding, so a space in the handout id becomes "+" in the
            // query.
            String encodedHandoutId = URLEncoder.encode(handoutId, "UTF-8");
            StringBuilder query = new StringBuilder("notes?version=2&limit=200&handoutId=");
            query.append(encodedHandoutId);
            if (cursor != null) {
                String encodedCursor = URLEncoder.encode(cursor, "UTF-8");
                query.append("&cursor=").append(encodedCursor);
            }
            JSONObject response =
                    send(this, query.toString(), null, expectedToken);
            if (response.optInt("notesPageVersion") != 2) {
                throw new IllegalStateException();
            }
            // All pages must come from the same collection revision.
            String currentRevision = response.getString("collectionRevision");
            // A changed revision is reported as 409, the same status deleteNote uses for version
            // mismatches.
            if (lastRevision != null && !lastRevision.equals(currentRevision)) {
                throw new HttpStatusException(409);
            }
            JSONArray pageNotes = response.getJSONArray("notes");
            int noteCount = pageNotes.length();
            for (int i = 0; i < noteCount; i++) {
                JSONObject note = pageNotes.getJSONObject(i);
                if (!Checks.areEqual(note.getString("handoutId"), handoutId)) {
                    throw new IllegalStateException();
                }
                String id = note.getString("id");
                if (!seenIds.add(id)) {
                    throw new IllegalStateException();
                }
                allNotes.put(note);
            }
            // isNull is true both for a missing key and for an explicit null, and either one ends
            // paging.
            cursor = response.isNull("nextCursor") ? null : response.getString("nextCursor");
            // A repeated cursor would loop forever, and a cursor sent with an empty page makes no
            // progress, so both stop the call.
            if ((cursor != null)
                    && (!visitedCursors.add(cursor) || pageNotes.length() == 0)) {
                throw new IllegalStateException();
            }
            // total is checked only on the last page. For example, pages of 200, 200 and 50 notes
            // must report a total of 450.
            if (cursor == null && allNotes.length() != response.getInt("total")) {
                throw new IllegalStateException();
            }
            if (cursor == null) {
                return new JSONObject().put("notes", allNotes);
            }
            // This is recorded at the end of each non-final page, so the first revision comparison
            // happens on the second page.
            lastRevision = currentRevision;
        }
    }

    /**
     * Deletes one note after checking the request against a fresh listing. The identity must match
     * the stored note's paragraphIdentity, and generation, annotationVersion and reviewVersion
     * must equal the stored values, or a 409 is thrown. The server's reply must echo ok, id,
     * generation and requestId.
     */
    public final JSONObject deleteNote(String token, JSONObject params) throws IOException, JSONException,
            HttpStatusException {
        String noteId = params.getString("id");
        JSONObject identityParams = params.getJSONObject("identity");
        // Joins IdentityFields.FIELDS in order, formatted by FieldFormatter from the supplied
        // identity, with ":" between them. The caller's idempotencyKey must equal this string
        // exactly.
        String expectedKey =
                CollectionUtils.joinToString(
                        IdentityFields.FIELDS, ":", null, null, new FieldFormatter(3, identityParams), 30);
        if (MimeTypes.isBlank(noteId)
                || noteId.length() > 200
                || !Checks.areEqual(params.getString("idempotencyKey"), expectedKey)) {
            throw new IllegalArgumentException();
        }
        // Each delete fetches the full listing, and a note id missing from every page ends in
        // IllegalStateException.
        JSONObject notesResult = listNotes(token);
        JSONArray allNotes = notesResult.getJSONArray("notes");
        int count = allNotes.length();
        IndexRange range = AppUtils.exclusiveRange(0, count);
        List<JSONObject> noteList = new ArrayList<>(CollectionUtils.sizeOf(range));
        IndexRangeIterator iterator = range.iterator();
        while (iterator.hasNext) {
            noteList.add(allNotes.getJSONObject(iterator.nextInt()));
        }
        JSONObject targetNote = null;
        int listSize = noteList.size();
        for (int j = 0; j < listSize; j++) {
            JSONObject candidate = noteList.get(j);
            if (Checks.areEqual(candidate.optString("id"), noteId)) {
                targetNote = candidate;
                break;
            }
        }
        if (targetNote == null) {
            throw new IllegalStateException();
        }
        JSONObject noteIdentity = targetNote.getJSONObject("paragraphIdentity");
        String noteHandoutId = targetNote.getString("handoutId");
        List<String> identityFields = IdentityFields.FIELDS;
        int paramCapacity = MapUtils.mapCapacity(CollectionUtils.sizeOf(identityFields));
        Map<String, Object> paramMap =
                new LinkedHashMap<>(paramCapacity < 16 ? 16 : paramCapacity);
        // opt gives null for an absent field, which the type checks below then reject.
        for (String field : identityFields) {
            paramMap.put(field, identityParams.opt(field));
        }
        int noteCapacity = MapUtils.mapCapacity(CollectionUtils.sizeOf(identityFields));
        Map<String, Object> noteMap =
                new LinkedHashMap<>(noteCapacity < 16 ? 16 : noteCapacity);
        for (String field : identityFields) {
            noteMap.put(field, noteIdentity.opt(field));
        }
        // grade must be a JSON integer: 5 passes, but "5" or 5.5 fails.
        if (MimeTypes.isBlank(handoutId)
                || !handoutId.equals(noteHandoutId)
                || !(paramMap.get("grade") instanceof Integer)) {
            throw new IllegalArgumentException();
        }
        int grade = (Integer) paramMap.get("grade");
        // Grades 1 through 12 are accepted; 0 and 13 are rejected.
        if (grade < 1 || grade >= 13) {
            throw new IllegalArgumentException();
        }
        // Every identity field except the grade must be a safe token and match the stored note.
        for (String key : identityFields) {
            Object value = paramMap.get(key);
            if (!Checks.areEqual(key, "grade")) {
                if (!(value instanceof String)) {
                    throw new IllegalArgumentException();
                }
                // Each token is 1 to 200 letters, digits or the characters - . _ : so "p-12.a:3"
                // passes and "a b" fails.
                Pattern pattern = Pattern.compile("[-A-Za-z0-9._:]{1,200}");
                if (!pattern.matcher((CharSequence) value).matches()) {
                    throw new IllegalArgumentException();
                }
            }
            // grade is compared here too, so it must equal the stored value as well as fall in
            // range.
            if (!Checks.areEqual(value, noteMap.get(key))) {
                throw new IllegalArgumentException();
            }
        }
        for (String field :
                CollectionUtils.asList(
                        new String[] {
                            "generation", "annotationVersion", "reviewVersion"
                        })) {
            // A missing or different value for any of the three fields throws 409 before any
            // delete is sent.
            if (!params.has(field)
                    || !Checks.areEqual(params.get(field), targetNote.get(field))) {
                throw new HttpStatusException(409);
            }
        }
        JSONObject deleteBody = new JSONObject();
        deleteBody.put("id", noteId);
        // The body repeats the values just checked and adds the caller's requestId, which was not
        // checked earlier.
        deleteBody.put("generation", params.getString("generation"));
        deleteBody.put("annotationVersion", params.getInt("annotationVersion"));
        deleteBody.put("reviewVersion", params.getInt("reviewVersion"));
        deleteBody.put("requestId", params.getString("requestId"));
        // DELETE goes through performRequest directly, because send only chooses between GET and
        // POST.
        JSONObject response =
                performRequest(
                        "notes", deleteBody, token, "DELETE");
        // optString gives "" for a missing key, so a reply without an id fails, since noteId is
        // never blank here.
        boolean responseValid =
                response.optBoolean("ok")
                        && Checks.areEqual(response.optString("id"), noteId)
                        && Checks.areEqual(
                                response.optString("generation"), params.getString("generation"))
                        && Checks.areEqual(
                                response.optString("requestId"), params.getString("requestId"));
        if (!responseValid) {
            throw new IllegalStateException();
        }
        return new JSONObject().put("ok", true)
                .put("acknowledged", true)
                .put("deletedId", noteId)
                .put("idempotencyKey", expectedKey)
                .put("generation", params.getString("generation"))
                .put("requestId", params.getString("requestId"));
    }

    /**
     * Posts one note paragraph for this handout. When ownerScopeRequired is set, it first journals
     * a save intent keyed by the hash of [scope, handoutId, identity fields] and sends that
     * intent's requestId with saveVersion 2. It then checks the server's receipt and clears the
     * journal entry. A failed receipt check is reported through Assertions and returns null.
     */
    public final JSONObject saveNote(String token, JSONObject noteParagraph) throws IOException,
            NoSuchAlgorithmException, JSONException, HttpStatusException {
        String owner = ownerScope;
        String boundScope = null;
        // The scope is used only if it is non-null, non-blank and at most 2048 characters;
        // otherwise null goes into the key array.
        if (owner != null
                && !MimeTypes.isBlank(owner)
                && owner.length() <= 2048) {
            boundScope = owner;
        }
        if (ownerScopeRequired && boundScope == null) {
            Assertions.report("Missing note owner scope");
            return null;
        }
        JSONObject identity = noteParagraph.getJSONObject("identity");
        JSONArray identityArray = new JSONArray();
        // Because scope and handout come first in the ordered array, the same paragraph under
        // another owner or handout hashes to a different key.
        identityArray.put(boundScope);
        identityArray.put(handoutId);
        for (String fieldKey : IdentityFields.FIELDS) {
            identityArray.put(identity.get(fieldKey));
        }
        String keyJson = identityArray.toString();
        String intentKey = sha256Hex(keyJson);
        // The fingerprint covers the whole paragraph, so any change to its content gives a
        // different value.
        String fingerprint = sha256Hex(normalizeJson(noteParagraph).toString());
        String requestId = null;
        // A pending save for the same identity reuses its journaled request id.
        synchronized (stateLock) {
            String intentJson = journalPrefs.getString(intentKey, null);
            JSONObject intent = null;
            if (intentJson != null) {
                intent = new JSONObject(intentJson);
            }
            if (intent != null) {
                // A stored intent is reused only with schema 2, the same fingerprint and a
                // version-4 UUID string. Otherwise the save stops and the entry is kept. When
                // ownerScopeRequired is false, any stored intent fails this test.
                boolean validIntent =
                        ownerScopeRequired
                                && intent.optInt("schema") == 2
                                && Checks.areEqual(intent.optString("fingerprint"), fingerprint)
                                && Pattern.compile(
                                                "[a-f0-9]{8}-[a-f0-9]{4}-4[a-f0-9]{3}-[89ab][a-f0-9]{3}-[a-f0-9]{12}")
                                        .matcher(intent.optString("requestId"))
                                        .matches();
                if (validIntent) {
                    requestId = intent.getString("requestId");
                } else {
                    throw new IllegalStateException("Unresolved note operation");
                }
            } else if (ownerScopeRequired) {
                requestId = UUID.randomUUID().toString();
                JSONObject newIntent = new JSONObject();
                newIntent.put("schema", 2);
                newIntent.put("fingerprint", fingerprint);
                newIntent.put("requestId", requestId);
                // commit writes synchronously and reports whether it succeeded, so the request id
                // is stored before anything is sent.
                boolean committed =
                        journalPrefs.edit().putString(intentKey, newIntent.toString()).commit();
                if (!committed) {
                    throw new IllegalStateException("Note journal unavailable");
                }
            } else {
                // Without a required scope nothing is journaled, and the body omits saveVersion
                // and requestId.
                requestId = null;
            }
        }
        JSONObject body = new JSONObject();
        body.put("action", "save");
        body.put("handoutId", handoutId);
        body.put("paragraph", noteParagraph);
        if (requestId != null) {
            body.put("saveVersion", 2);
            body.put("requestId", requestId);
        }
        // If sending fails, the journal entry stays, so the next save of the same content reuses
        // the same requestId.
        JSONObject response = send(this, "notes", body, token);
        if (requestId != null) {
            String state = response.optString("state");
            // The receipt must echo ok, acknowledged, saveVersion 2 and this requestId, with state
            // current, removed or superseded.
            boolean receiptValid =
                    response.optBoolean("ok")
                            && response.optBoolean("acknowledged")
                            && response.optInt("saveVersion") == 2
                            && Checks.areEqual(response.optString("requestId"), requestId)
                            && CollectionUtils.asList(new String[] {"current", "removed", "superseded"})
                                    .contains(state);
            if (!receiptValid) {
                Assertions.report("Unconfirmed note save");
                return null;
            }
            // Only a current receipt carries a note, and that note's handout and every identity
            // field must match what was sent. A removed or superseded receipt must have no note,
            // or an explicit null.
            if (Checks.areEqual(state, "current")) {
                JSONObject receivedNote = response.getJSONObject("note");
                JSONObject receivedIdentity = receivedNote.getJSONObject("paragraphIdentity");
                if (!Checks.areEqual(receivedNote.optString("handoutId"), handoutId)) {
                    Assertions.report("Mismatched note receipt");
                    return null;
                }
                Iterator<String> iterator = IdentityFields.FIELDS.iterator();
                boolean identityMatches = true;
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    if (!Checks.areEqual(receivedIdentity.get(key), identity.get(key))) {
                        identityMatches = false;
                        break;
                    }
                }
                if (!identityMatches) {
                    Assertions.report("Mismatched note receipt");
                    return null;
                }
            } else if (!response.isNull("note")) {
                Assertions.report("Historical note receipt");
                return null;
            }
            // Clear the journal entry only if it still belongs to this request.
            synchronized (stateLock) {
                String journalRaw = journalPrefs.getString(intentKey, null);
                JSONObject journalEntry = null;
                if (journalRaw != null) {
                    journalEntry = new JSONObject(journalRaw);
                }
                String journalRequestId =
                        journalEntry != null ? journalEntry.optString("requestId") : null;
                // An entry holding a different requestId is left in place. A failed removal throws
                // even though the server has already acknowledged the save.
                if (Checks.areEqual(journalRequestId, requestId)
                        && !journalPrefs.edit().remove(intentKey).commit()) {
                    throw new IllegalStateException("Note acknowledgement unavailable");
                }
            }
        }
        // The caller gets the raw server response, not a summary object as in deleteNote.
        return response;
    }

    @JavascriptInterface
    public final void targetResult(String result) {
        // Only "found", "changed", "missing" or "cancelled" is accepted, and only while the bridge
        // is open and the token is non-null. Anything else is dropped.
        if (closed
                || tokenProvider.invoke() == null
                || !CollectionUtils.asList(new String[] {"found", "changed", "missing", "cancelled"})
                        .contains(result)) {
            return;
        }
        // Hands the accepted result to the WebView's thread with code 0.
        webView.post(new NotesSaveRunnable(this, result, 0));
    }
}
