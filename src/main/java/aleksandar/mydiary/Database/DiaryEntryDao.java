package aleksandar.mydiary.Database;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import java.util.List;

/**
 * Reads and writes diary entries. DiaryEntryDao_Impl is its generated class.
 */
@Dao
public interface DiaryEntryDao {

    @Insert
    void insert(DiaryEntry entry);

    // Entries keep their uid, so a restored backup keeps its ids.
    @Insert
    void insertAll(DiaryEntry... entries);

    @Update
    void update(DiaryEntry entry);

    @Delete
    void delete(DiaryEntry entry);

    @Query("DELETE FROM DiaryEntry")
    void deleteAll();

    @Query("SELECT * FROM DiaryEntry WHERE uid = :id")
    DiaryEntry loadById(int id);

    @Query("SELECT * FROM DiaryEntry ORDER BY date DESC")
    List<DiaryEntry> getByDateDesc();

    @Query("SELECT * FROM DiaryEntry ORDER BY date ASC")
    List<DiaryEntry> getByDateAsc();

    // pattern is a LIKE pattern, e.g. "%word%".
    @Query("SELECT * FROM DiaryEntry WHERE description LIKE :pattern ORDER BY date DESC")
    List<DiaryEntry> findByTitleDesc(String pattern);

    // 0 when there are no entries.
    @Query("SELECT MAX(uid) FROM DiaryEntry")
    int getMaxUid();

    // start is left out and end is included, so walking (0,1), (1,2), ... returns each uid once.
    @Query("SELECT * FROM DiaryEntry WHERE uid > :start AND uid <= :end")
    List<DiaryEntry> getAllBetween(int start, int end);
}
