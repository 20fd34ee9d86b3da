/*
 * Checks the "rando/exam_drafts" channel, where a draft in a slot is read and written under a
 * revision: each write names the revision it replaces, or null when it expects the slot to be
 * empty. Drafts are stored encrypted as the slot name plus ".v1" under exam-drafts-v1 in no-backup
 * storage. args is the map builder that the other test classes call too.
 */
package dev.rando.prototype.rando_student_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Encrypted exam drafts on "rando/exam_drafts". */
@RunWith(RobolectricTestRunner.class)
public class ExamDraftsTest {
    /**
     * 64 lowercase hex characters; the draft file is named SLOT + ".v1".
     */
    static final String SLOT = "0123456789abcdef0123456789abcdef0123456789abcdef0123456789abcdef";

    /**
     * Pairs alternate key and value, and each key is cast to String. An odd count throws
     * ArrayIndexOutOfBoundsException on pairs[i + 1], null values are kept as entries (as
     * "expected", null needs), and a repeated key keeps its last value.
     */
    static Map<String, Object> args(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    @Test
    public void draftIsSealedAndReadBack() throws Exception {
        DartSide dart = new DartSide();
        // A slot never written reads as success with both value and revision null.
        Map<?, ?> empty = (Map<?, ?>) dart.call("rando/exam_drafts", "read", args("slot", SLOT)).value;
        assertNull(empty.get("value"));
        assertNull(empty.get("revision"));

        // expected null claims the slot is empty, which holds for this first write.
        DartSide.Reply written = dart.call("rando/exam_drafts", "write", args("slot", SLOT, "expected", null, "value", "answer: x = 42"));
        String revision = (String) ((Map<?, ?>) written.value).get("revision");
        Map<?, ?> read = (Map<?, ?>) dart.call("rando/exam_drafts", "read", args("slot", SLOT)).value;
        assertEquals("answer: x = 42", read.get("value"));
        assertEquals(revision, read.get("revision"));

        byte[] stored = Files.readAllBytes(new File(dart.activity.getNoBackupFilesDir(), "exam-drafts-v1/" + SLOT + ".v1").toPath());
        // ISO-8859-1 maps every byte to one char, so any plain copy of the answer would be found
        // in the stored file.
        assertFalse(new String(stored, StandardCharsets.ISO_8859_1).contains("x = 42"));
    }

    @Test
    public void staleRevisionTamperedFileAndUnknownMethod() throws Exception {
        DartSide dart = new DartSide();
        // Each write returns a new revision, and the next write must name it: "two" is written
        // against the revision of "one".
        String first = (String) ((Map<?, ?>) dart.call("rando/exam_drafts", "write", args("slot", SLOT, "expected", null, "value", "one")).value).get("revision");
        String second = (String) ((Map<?, ?>) dart.call("rando/exam_drafts", "write", args("slot", SLOT, "expected", first, "value", "two")).value).get("revision");
        assertNotEquals(first, second);

        // A write made against the revision read before the last write is refused and changes nothing.
        DartSide.Reply stale = dart.call("rando/exam_drafts", "write", args("slot", SLOT, "expected", first, "value", "three"));
        assertEquals("EXAM_STORAGE_CONFLICT", stale.code);
        // expected null on a slot that already holds a draft is also a conflict.
        assertEquals("EXAM_STORAGE_CONFLICT", dart.call("rando/exam_drafts", "write", args("slot", SLOT, "expected", null, "value", "three")).code);
        assertEquals("two", ((Map<?, ?>) dart.call("rando/exam_drafts", "read", args("slot", SLOT)).value).get("value"));

        File file = new File(dart.activity.getNoBackupFilesDir(), "exam-drafts-v1/" + SLOT + ".v1");
        byte[] stored = Files.readAllBytes(file.toPath());
        // Flipping the low bit of the last stored byte makes the read fail with EXAM_STORAGE.
        stored[stored.length - 1] ^= 1;
        Files.write(file.toPath(), stored);
        assertEquals("EXAM_STORAGE", dart.call("rando/exam_drafts", "read", args("slot", SLOT)).code);
        // A slot name holding "../" is refused with the same EXAM_STORAGE code.
        assertEquals("EXAM_STORAGE", dart.call("rando/exam_drafts", "read", args("slot", "../x")).code);
        // A method the channel does not handle gets a reply of kind notImplemented.
        assertEquals("notImplemented", dart.call("rando/exam_drafts", "clear", args("slot", SLOT)).kind);
    }
}
