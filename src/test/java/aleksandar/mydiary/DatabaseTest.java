/*
 * Tests the entry DAO against the database the application object holds, under Robolectric. One
 * test checks date order both ways, the pattern search, update and single delete. The other
 * restores rows with fixed uids and walks them in one-uid windows.
 */
package aleksandar.mydiary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import aleksandar.mydiary.Database.DiaryEntry;
import aleksandar.mydiary.Database.DiaryEntryDao;

import static aleksandar.mydiary.EntriesTest.entry;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The entry table's rules, through the database as the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    /**
     * The assertions compare whole lists, so they count on the table holding only the rows each
     * test inserts.
     */
    private final DiaryEntryDao dao = DiaryApplication.db.diaryEntryDao();

    @Test
    public void ordersSearchUpdateAndDeleteOneRow() {
        dao.insert(entry("A walk in the park", 2020, null));
        dao.insert(entry("Rainy day", 2021, null));
        dao.insert(entry("Park again", 2019, null));
        assertEquals("[Rainy day, A walk in the park, Park again]", texts(dao.getByDateDesc()));
        assertEquals("[Park again, A walk in the park, Rainy day]", texts(dao.getByDateAsc()));
        // SQLite LIKE ignores ASCII case, so "%park%" matches both park entries, newest first.
        assertEquals("[A walk in the park, Park again]", texts(dao.findByTitleDesc("%park%")));

        // Read back so the row carries the uid the database gave it, which update and delete match
        // on.
        DiaryEntry rainy = dao.getByDateDesc().get(0);
        rainy.setDescription("Sunny day");
        dao.update(rainy);
        assertEquals("[Sunny day, A walk in the park, Park again]", texts(dao.getByDateDesc()));
        dao.delete(rainy);
        assertNull(dao.loadById(rainy.getUid()));
        assertEquals("[A walk in the park, Park again]", texts(dao.getByDateDesc()));
    }

    /** Restore (deleteAll, insertAll) keeps what backup wrote; backup's walk meets each uid once. */
    @Test
    public void restoreKeepsEntriesAndBackupWalkMeetsEachOnce() {
        dao.insert(entry("Before the restore", 2018, null));
        DiaryEntry kept = entry("Kept", 2020, "/m.png", "/a.png", "/b.png"), plain = entry("Plain", 2021, null);
        kept.setUid(5);
        plain.setUid(9);
        dao.deleteAll();
        dao.insertAll(kept, plain);
        // Inserted with no uid set; the walk below expects it to get 10, one past the largest
        // restored uid.
        dao.insert(entry("After", 2022, null));

        DiaryEntry back = dao.loadById(5);
        assertEquals(kept.getDate(), back.getDate());
        assertEquals("/m.png", back.getMainImageUrl());
        assertEquals(Arrays.asList("/a.png", "/b.png"), back.getExtraImageUrl());
        // An entry saved with no extras comes back as an empty list, not null.
        assertEquals(new ArrayList<String>(), dao.loadById(9).getExtraImageUrl());

        // BackupActivity's walk: (0,1), (1,2) ... (max, max+1).
        List<Integer> met = new ArrayList<>();
        int max = dao.getMaxUid();
        // With max 10 the windows run from (0,1) to (10,11); each uid falls in exactly one, so met
        // holds 5, 9 and 10 once each, in order.
        for (int start = 0; start <= max; start++) {
            for (DiaryEntry e : dao.getAllBetween(start, start + 1)) met.add(e.getUid());
        }
        assertEquals(Arrays.asList(5, 9, 10), met);
    }

    private static String texts(List<DiaryEntry> entries) {
        List<String> texts = new ArrayList<>();
        for (DiaryEntry e : entries) texts.add(e.getDescription());
        return texts.toString();
    }
}
