/*
 * Carries out DiaryEntryDao against a RoomDatabase. Writes go through statement adapters that are
 * built once in the constructor, and each write runs inside its own transaction. Reads run SQL,
 * copy all eleven columns of each cursor row into a new DiaryEntry, and close the cursor and
 * return the pooled query in finally. Converters turns the image-path list into JSON text and the
 * Date into milliseconds on the way in, and back again on the way out. The same eleven-column
 * mapping is repeated in every entity query, so a field added to DiaryEntry has to be bound and
 * read in each of them, in column order.
 */
package aleksandar.mydiary.Database;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;
import java.lang.Override;
import java.lang.String;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DiaryEntryDao_Impl implements DiaryEntryDao {
  /**
   * The database that every adapter, shared statement and query in this class runs against. It
   * also supplies the transactions that wrap each write.
   */
  private final RoomDatabase __db;

  /**
   * Built once and shared by insert and insertAll. It prepares the INSERT text from createQuery
   * and fills it through bind for each entity.
   */
  private final EntityInsertionAdapter __insertionAdapterOfDiaryEntry;

  /**
   * Deletes by primary key only. It is used by delete.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfDiaryEntry;

  /**
   * Rewrites every column of the row whose uid matches. It is used by update.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfDiaryEntry;

  /**
   * Holds one compiled DELETE statement. deleteAll borrows it with acquire and hands it back with
   * release.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public DiaryEntryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDiaryEntry = new EntityInsertionAdapter<DiaryEntry>(__db) {
      @Override
      public String createQuery() {
        // nullif turns a uid of 0 into NULL, so SQLite picks the key. For example, a new entry
        // with uid 0 gets a fresh id, while a restored entry with uid 7 is written as 7. OR ABORT
        // makes a clash with an existing uid throw instead of replacing the row.
        return "INSERT OR ABORT INTO `DiaryEntry`(`uid`,`description`,`mainImageUrl`,`extraImageUrl`,`background`,`cardBackground`,`emotion`,`font`,`size`,`color`,`date`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DiaryEntry value) {
        // Parameter numbers 1 to 11 follow the column order in the INSERT text above. A reordered
        // column list needs the binds renumbered to match.
        stmt.bindLong(1, value.getUid());
        // Nullable text columns get bindNull, because bindString is never called with null here.
        if (value.getDescription() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDescription());
        }
        if (value.getMainImageUrl() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getMainImageUrl());
        }
        final String _tmp;
        // A null list becomes NULL. On read, Converters.fromString turns NULL into an empty list,
        // so a null list does not come back as null.
        _tmp = Converters.fromArrayList(value.getExtraImageUrl());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
        stmt.bindLong(5, value.getBackground());
        stmt.bindLong(6, value.getCardBackground());
        stmt.bindLong(7, value.getEmotion());
        stmt.bindLong(8, value.getFont());
        // The float size widens to a double for the REAL column.
        stmt.bindDouble(9, value.getSize());
        stmt.bindLong(10, value.getColor());
        final Long _tmp_1;
        // A null date stays NULL, and the reads map it back to null.
        _tmp_1 = Converters.dateToTimestamp(value.getDate());
        if (_tmp_1 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, _tmp_1);
        }
      }
    };
    this.__deletionAdapterOfDiaryEntry = new EntityDeletionOrUpdateAdapter<DiaryEntry>(__db) {
      @Override
      public String createQuery() {
        // Only the uid of the passed entry is used, so its other fields may be stale. A uid with
        // no row deletes nothing and does not throw.
        return "DELETE FROM `DiaryEntry` WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DiaryEntry value) {
        stmt.bindLong(1, value.getUid());
      }
    };
    this.__updateAdapterOfDiaryEntry = new EntityDeletionOrUpdateAdapter<DiaryEntry>(__db) {
      @Override
      public String createQuery() {
        // Writes every column, matched on the entry's own uid. The uid in SET gets the same value
        // as the WHERE, so the key does not change. An entry whose uid has no row updates nothing.
        return "UPDATE OR ABORT `DiaryEntry` SET `uid` = ?,`description` = ?,`mainImageUrl` = ?,`extraImageUrl` = ?,`background` = ?,`cardBackground` = ?,`emotion` = ?,`font` = ?,`size` = ?,`color` = ?,`date` = ? WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DiaryEntry value) {
        // Parameters 1 to 11 are bound exactly as in the insertion adapter. Parameter 12 feeds the
        // WHERE clause.
        stmt.bindLong(1, value.getUid());
        if (value.getDescription() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDescription());
        }
        if (value.getMainImageUrl() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getMainImageUrl());
        }
        final String _tmp;
        _tmp = Converters.fromArrayList(value.getExtraImageUrl());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
        stmt.bindLong(5, value.getBackground());
        stmt.bindLong(6, value.getCardBackground());
        stmt.bindLong(7, value.getEmotion());
        stmt.bindLong(8, value.getFont());
        stmt.bindDouble(9, value.getSize());
        stmt.bindLong(10, value.getColor());
        final Long _tmp_1;
        _tmp_1 = Converters.dateToTimestamp(value.getDate());
        if (_tmp_1 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, _tmp_1);
        }
        // The same uid as parameter 1, used here to pick the row.
        stmt.bindLong(12, value.getUid());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every row in one statement, without reading the entries first.
        final String _query = "DELETE FROM DiaryEntry";
        return _query;
      }
    };
  }

  @Override
  public void insert(DiaryEntry entry) {
    // If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls the write
    // back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfDiaryEntry.insert(entry);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(DiaryEntry... entries) {
    __db.beginTransaction();
    try {
      // Every entry goes into one transaction. If any uid clashes and aborts, the entries already
      // inserted in this call are rolled back too.
      __insertionAdapterOfDiaryEntry.insert(entries);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(DiaryEntry entry) {
    __db.beginTransaction();
    try {
      // Runs the DELETE once for this entity.
      __deletionAdapterOfDiaryEntry.handle(entry);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(DiaryEntry entry) {
    __db.beginTransaction();
    try {
      // Runs the UPDATE once for this entity. Any UPDATE OR ABORT failure leaves the transaction
      // unmarked, so it rolls back.
      __updateAdapterOfDiaryEntry.handle(entry);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // The statement is acquired before the transaction starts. It is released after endTransaction
    // in finally, so it goes back to its holder even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public DiaryEntry loadById(int id) {
    final String _sql = "SELECT * FROM DiaryEntry WHERE uid = ?";
    // The second argument is the number of placeholders, here one. The pooled query is given back
    // by release in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // Reads run outside any transaction, unlike the writes above.
    final Cursor _cursor = __db.query(_statement);
    try {
      // Each column index is looked up by name once, before any row is read. A renamed or missing
      // column throws here instead of returning wrong data.
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
      final int _cursorIndexOfMainImageUrl = _cursor.getColumnIndexOrThrow("mainImageUrl");
      final int _cursorIndexOfExtraImageUrl = _cursor.getColumnIndexOrThrow("extraImageUrl");
      final int _cursorIndexOfBackground = _cursor.getColumnIndexOrThrow("background");
      final int _cursorIndexOfCardBackground = _cursor.getColumnIndexOrThrow("cardBackground");
      final int _cursorIndexOfEmotion = _cursor.getColumnIndexOrThrow("emotion");
      final int _cursorIndexOfFont = _cursor.getColumnIndexOrThrow("font");
      final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
      final int _cursorIndexOfColor = _cursor.getColumnIndexOrThrow("color");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      final DiaryEntry _result;
      // uid is the primary key, so at most one row matches. When no row matches, the method
      // returns null instead of throwing.
      if(_cursor.moveToFirst()) {
        _result = new DiaryEntry();
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        _result.setUid(_tmpUid);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        _result.setDescription(_tmpDescription);
        final String _tmpMainImageUrl;
        _tmpMainImageUrl = _cursor.getString(_cursorIndexOfMainImageUrl);
        _result.setMainImageUrl(_tmpMainImageUrl);
        final ArrayList<String> _tmpExtraImageUrl;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfExtraImageUrl);
        // fromString never returns null. For a NULL, empty or unparsable column, the entry gets an
        // empty list.
        _tmpExtraImageUrl = Converters.fromString(_tmp);
        _result.setExtraImageUrl(_tmpExtraImageUrl);
        final int _tmpBackground;
        _tmpBackground = _cursor.getInt(_cursorIndexOfBackground);
        _result.setBackground(_tmpBackground);
        final int _tmpCardBackground;
        _tmpCardBackground = _cursor.getInt(_cursorIndexOfCardBackground);
        _result.setCardBackground(_tmpCardBackground);
        final int _tmpEmotion;
        _tmpEmotion = _cursor.getInt(_cursorIndexOfEmotion);
        _result.setEmotion(_tmpEmotion);
        final int _tmpFont;
        _tmpFont = _cursor.getInt(_cursorIndexOfFont);
        _result.setFont(_tmpFont);
        final float _tmpSize;
        _tmpSize = _cursor.getFloat(_cursorIndexOfSize);
        _result.setSize(_tmpSize);
        final int _tmpColor;
        _tmpColor = _cursor.getInt(_cursorIndexOfColor);
        _result.setColor(_tmpColor);
        final Date _tmpDate;
        final Long _tmp_1;
        // isNull is checked first so that a NULL date becomes a null Date instead of being read as
        // a number.
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfDate);
        }
        _tmpDate = Converters.fromTimestamp(_tmp_1);
        _result.setDate(_tmpDate);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the query goes back to the pool, and both happen even if
      // mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<DiaryEntry> getByDateDesc() {
    final String _sql = "SELECT * FROM DiaryEntry ORDER BY date DESC";
    // There are no placeholders, so the argument count is 0.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
      final int _cursorIndexOfMainImageUrl = _cursor.getColumnIndexOrThrow("mainImageUrl");
      final int _cursorIndexOfExtraImageUrl = _cursor.getColumnIndexOrThrow("extraImageUrl");
      final int _cursorIndexOfBackground = _cursor.getColumnIndexOrThrow("background");
      final int _cursorIndexOfCardBackground = _cursor.getColumnIndexOrThrow("cardBackground");
      final int _cursorIndexOfEmotion = _cursor.getColumnIndexOrThrow("emotion");
      final int _cursorIndexOfFont = _cursor.getColumnIndexOrThrow("font");
      final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
      final int _cursorIndexOfColor = _cursor.getColumnIndexOrThrow("color");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      // The list is sized from the row count, so it does not need to grow while it is filled.
      final List<DiaryEntry> _result = new ArrayList<DiaryEntry>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits each row once and stops after
      // the last one.
      while(_cursor.moveToNext()) {
        final DiaryEntry _item;
        _item = new DiaryEntry();
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        _item.setUid(_tmpUid);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        _item.setDescription(_tmpDescription);
        final String _tmpMainImageUrl;
        _tmpMainImageUrl = _cursor.getString(_cursorIndexOfMainImageUrl);
        _item.setMainImageUrl(_tmpMainImageUrl);
        final ArrayList<String> _tmpExtraImageUrl;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfExtraImageUrl);
        // Same list conversion as in loadById. Every returned entry gets a non-null list.
        _tmpExtraImageUrl = Converters.fromString(_tmp);
        _item.setExtraImageUrl(_tmpExtraImageUrl);
        final int _tmpBackground;
        _tmpBackground = _cursor.getInt(_cursorIndexOfBackground);
        _item.setBackground(_tmpBackground);
        final int _tmpCardBackground;
        _tmpCardBackground = _cursor.getInt(_cursorIndexOfCardBackground);
        _item.setCardBackground(_tmpCardBackground);
        final int _tmpEmotion;
        _tmpEmotion = _cursor.getInt(_cursorIndexOfEmotion);
        _item.setEmotion(_tmpEmotion);
        final int _tmpFont;
        _tmpFont = _cursor.getInt(_cursorIndexOfFont);
        _item.setFont(_tmpFont);
        final float _tmpSize;
        _tmpSize = _cursor.getFloat(_cursorIndexOfSize);
        _item.setSize(_tmpSize);
        final int _tmpColor;
        _tmpColor = _cursor.getInt(_cursorIndexOfColor);
        _item.setColor(_tmpColor);
        final Date _tmpDate;
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfDate);
        }
        _tmpDate = Converters.fromTimestamp(_tmp_1);
        _item.setDate(_tmpDate);
        _result.add(_item);
      }
      // An empty table gives an empty list, not null. The newest date comes first.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<DiaryEntry> getByDateAsc() {
    // Same mapping as getByDateDesc, but with the oldest date first.
    final String _sql = "SELECT * FROM DiaryEntry ORDER BY date ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
      final int _cursorIndexOfMainImageUrl = _cursor.getColumnIndexOrThrow("mainImageUrl");
      final int _cursorIndexOfExtraImageUrl = _cursor.getColumnIndexOrThrow("extraImageUrl");
      final int _cursorIndexOfBackground = _cursor.getColumnIndexOrThrow("background");
      final int _cursorIndexOfCardBackground = _cursor.getColumnIndexOrThrow("cardBackground");
      final int _cursorIndexOfEmotion = _cursor.getColumnIndexOrThrow("emotion");
      final int _cursorIndexOfFont = _cursor.getColumnIndexOrThrow("font");
      final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
      final int _cursorIndexOfColor = _cursor.getColumnIndexOrThrow("color");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      final List<DiaryEntry> _result = new ArrayList<DiaryEntry>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DiaryEntry _item;
        _item = new DiaryEntry();
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        _item.setUid(_tmpUid);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        _item.setDescription(_tmpDescription);
        final String _tmpMainImageUrl;
        _tmpMainImageUrl = _cursor.getString(_cursorIndexOfMainImageUrl);
        _item.setMainImageUrl(_tmpMainImageUrl);
        final ArrayList<String> _tmpExtraImageUrl;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfExtraImageUrl);
        // Same conversion as in the other reads. A NULL column yields an empty list.
        _tmpExtraImageUrl = Converters.fromString(_tmp);
        _item.setExtraImageUrl(_tmpExtraImageUrl);
        final int _tmpBackground;
        _tmpBackground = _cursor.getInt(_cursorIndexOfBackground);
        _item.setBackground(_tmpBackground);
        final int _tmpCardBackground;
        _tmpCardBackground = _cursor.getInt(_cursorIndexOfCardBackground);
        _item.setCardBackground(_tmpCardBackground);
        final int _tmpEmotion;
        _tmpEmotion = _cursor.getInt(_cursorIndexOfEmotion);
        _item.setEmotion(_tmpEmotion);
        final int _tmpFont;
        _tmpFont = _cursor.getInt(_cursorIndexOfFont);
        _item.setFont(_tmpFont);
        final float _tmpSize;
        _tmpSize = _cursor.getFloat(_cursorIndexOfSize);
        _item.setSize(_tmpSize);
        final int _tmpColor;
        _tmpColor = _cursor.getInt(_cursorIndexOfColor);
        _item.setColor(_tmpColor);
        final Date _tmpDate;
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfDate);
        }
        _tmpDate = Converters.fromTimestamp(_tmp_1);
        _item.setDate(_tmpDate);
        _result.add(_item);
      }
      // An empty table gives an empty list.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<DiaryEntry> findByTitleDesc(String pattern) {
    final String _sql = "SELECT * FROM DiaryEntry WHERE description LIKE ? ORDER BY date DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null pattern binds NULL. In SQL, LIKE NULL is never true, so no row is returned.
    if (pattern == null) {
      _statement.bindNull(_argIndex);
    } else {
      // The pattern is bound unchanged, with no % added. For example, "%rain%" matches any
      // description containing "rain", and "rain" matches only that exact text under LIKE's rules.
      _statement.bindString(_argIndex, pattern);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
      final int _cursorIndexOfMainImageUrl = _cursor.getColumnIndexOrThrow("mainImageUrl");
      final int _cursorIndexOfExtraImageUrl = _cursor.getColumnIndexOrThrow("extraImageUrl");
      final int _cursorIndexOfBackground = _cursor.getColumnIndexOrThrow("background");
      final int _cursorIndexOfCardBackground = _cursor.getColumnIndexOrThrow("cardBackground");
      final int _cursorIndexOfEmotion = _cursor.getColumnIndexOrThrow("emotion");
      final int _cursorIndexOfFont = _cursor.getColumnIndexOrThrow("font");
      final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
      final int _cursorIndexOfColor = _cursor.getColumnIndexOrThrow("color");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      // Matching rows are mapped like the other reads and ordered newest first.
      final List<DiaryEntry> _result = new ArrayList<DiaryEntry>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DiaryEntry _item;
        _item = new DiaryEntry();
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        _item.setUid(_tmpUid);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        _item.setDescription(_tmpDescription);
        final String _tmpMainImageUrl;
        _tmpMainImageUrl = _cursor.getString(_cursorIndexOfMainImageUrl);
        _item.setMainImageUrl(_tmpMainImageUrl);
        final ArrayList<String> _tmpExtraImageUrl;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfExtraImageUrl);
        _tmpExtraImageUrl = Converters.fromString(_tmp);
        _item.setExtraImageUrl(_tmpExtraImageUrl);
        final int _tmpBackground;
        _tmpBackground = _cursor.getInt(_cursorIndexOfBackground);
        _item.setBackground(_tmpBackground);
        final int _tmpCardBackground;
        _tmpCardBackground = _cursor.getInt(_cursorIndexOfCardBackground);
        _item.setCardBackground(_tmpCardBackground);
        final int _tmpEmotion;
        _tmpEmotion = _cursor.getInt(_cursorIndexOfEmotion);
        _item.setEmotion(_tmpEmotion);
        final int _tmpFont;
        _tmpFont = _cursor.getInt(_cursorIndexOfFont);
        _item.setFont(_tmpFont);
        final float _tmpSize;
        _tmpSize = _cursor.getFloat(_cursorIndexOfSize);
        _item.setSize(_tmpSize);
        final int _tmpColor;
        _tmpColor = _cursor.getInt(_cursorIndexOfColor);
        _item.setColor(_tmpColor);
        final Date _tmpDate;
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfDate);
        }
        _tmpDate = Converters.fromTimestamp(_tmp_1);
        _item.setDate(_tmpDate);
        _result.add(_item);
      }
      // No match gives an empty list.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getMaxUid() {
    // MAX with no GROUP BY always yields exactly one row, even on an empty table.
    final String _sql = "SELECT MAX(uid) FROM DiaryEntry";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // The else branch is reached only when the cursor has no row at all.
      if(_cursor.moveToFirst()) {
        // The result has one unnamed column, so it is read by index 0.
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<DiaryEntry> getAllBetween(int start, int end) {
    // No ORDER BY is given, so rows come in the order SQLite returns them.
    final String _sql = "SELECT * FROM DiaryEntry WHERE uid > ? AND uid <= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // Example: start 0 and end 2 return the rows with uid 1 and 2. The next call with (2, 4) then
    // returns uid 3 and 4.
    _statement.bindLong(_argIndex, start);
    _argIndex = 2;
    _statement.bindLong(_argIndex, end);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
      final int _cursorIndexOfMainImageUrl = _cursor.getColumnIndexOrThrow("mainImageUrl");
      final int _cursorIndexOfExtraImageUrl = _cursor.getColumnIndexOrThrow("extraImageUrl");
      final int _cursorIndexOfBackground = _cursor.getColumnIndexOrThrow("background");
      final int _cursorIndexOfCardBackground = _cursor.getColumnIndexOrThrow("cardBackground");
      final int _cursorIndexOfEmotion = _cursor.getColumnIndexOrThrow("emotion");
      final int _cursorIndexOfFont = _cursor.getColumnIndexOrThrow("font");
      final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
      final int _cursorIndexOfColor = _cursor.getColumnIndexOrThrow("color");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      final List<DiaryEntry> _result = new ArrayList<DiaryEntry>(_cursor.getCount());
      // Each row is mapped with the same eleven-column copy as the other reads.
      while(_cursor.moveToNext()) {
        final DiaryEntry _item;
        _item = new DiaryEntry();
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        _item.setUid(_tmpUid);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        _item.setDescription(_tmpDescription);
        final String _tmpMainImageUrl;
        _tmpMainImageUrl = _cursor.getString(_cursorIndexOfMainImageUrl);
        _item.setMainImageUrl(_tmpMainImageUrl);
        final ArrayList<String> _tmpExtraImageUrl;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfExtraImageUrl);
        _tmpExtraImageUrl = Converters.fromString(_tmp);
        _item.setExtraImageUrl(_tmpExtraImageUrl);
        final int _tmpBackground;
        _tmpBackground = _cursor.getInt(_cursorIndexOfBackground);
        _item.setBackground(_tmpBackground);
        final int _tmpCardBackground;
        _tmpCardBackground = _cursor.getInt(_cursorIndexOfCardBackground);
        _item.setCardBackground(_tmpCardBackground);
        final int _tmpEmotion;
        _tmpEmotion = _cursor.getInt(_cursorIndexOfEmotion);
        _item.setEmotion(_tmpEmotion);
        final int _tmpFont;
        _tmpFont = _cursor.getInt(_cursorIndexOfFont);
        _item.setFont(_tmpFont);
        final float _tmpSize;
        _tmpSize = _cursor.getFloat(_cursorIndexOfSize);
        _item.setSize(_tmpSize);
        final int _tmpColor;
        _tmpColor = _cursor.getInt(_cursorIndexOfColor);
        _item.setColor(_tmpColor);
        final Date _tmpDate;
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfDate);
        }
        _tmpDate = Converters.fromTimestamp(_tmp_1);
        _item.setDate(_tmpDate);
        _result.add(_item);
      }
      // A range with no stored uid, or one where start is not below end, gives an empty list.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
