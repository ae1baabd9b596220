/*
 * Room database implementation backing the app's single DiaryEntry table. createOpenHelper wraps a
 * RoomOpenHelper delegate that creates or drops the schema, runs user callbacks on create and
 * open, and after a migration checks that the real table matches the expected columns. The
 * invalidation tracker watches DiaryEntry, so observers are told when it changes. The DAO is built
 * lazily, once per database instance.
 */
package aleksandar.mydiary.Database;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

public class AppDatabase_Impl extends AppDatabase {
  /**
   * volatile lets diaryEntryDao read the field without locking and still see a DAO that another
   * thread has fully built.
   */
  private volatile DiaryEntryDao _diaryEntryDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 1. The hash passed to RoomOpenHelper must equal the one written into
    // room_master_table, because Room compares the two on open to detect a schema change made
    // without a version bump.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Only uid, the TEXT columns and date allow NULL. All other columns are NOT NULL, so the
        // entity's fields for them must be primitives or must always be set.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DiaryEntry` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `description` TEXT, `mainImageUrl` TEXT, `extraImageUrl` TEXT, `background` INTEGER NOT NULL, `cardBackground` INTEGER NOT NULL, `emotion` INTEGER NOT NULL, `font` INTEGER NOT NULL, `size` REAL NOT NULL, `color` INTEGER NOT NULL, `date` INTEGER)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row id 42 is the fixed key of the single metadata row, and INSERT OR REPLACE overwrites
        // it rather than adding a second row.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"7c02cbc5e754fc823e17a14b1af8894e\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `DiaryEntry`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks is null when no callback was added to the database builder.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase must be set before the invalidation tracker is initialised on the same
        // connection.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Sized for the eleven columns below. The last Column argument is the position in the
        // primary key, so 1 marks uid and 0 marks columns outside the key.
        final HashMap<String, TableInfo.Column> _columnsDiaryEntry = new HashMap<String, TableInfo.Column>(11);
        _columnsDiaryEntry.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1));
        _columnsDiaryEntry.put("description", new TableInfo.Column("description", "TEXT", false, 0));
        _columnsDiaryEntry.put("mainImageUrl", new TableInfo.Column("mainImageUrl", "TEXT", false, 0));
        _columnsDiaryEntry.put("extraImageUrl", new TableInfo.Column("extraImageUrl", "TEXT", false, 0));
        _columnsDiaryEntry.put("background", new TableInfo.Column("background", "INTEGER", true, 0));
        _columnsDiaryEntry.put("cardBackground", new TableInfo.Column("cardBackground", "INTEGER", true, 0));
        _columnsDiaryEntry.put("emotion", new TableInfo.Column("emotion", "INTEGER", true, 0));
        _columnsDiaryEntry.put("font", new TableInfo.Column("font", "INTEGER", true, 0));
        _columnsDiaryEntry.put("size", new TableInfo.Column("size", "REAL", true, 0));
        _columnsDiaryEntry.put("color", new TableInfo.Column("color", "INTEGER", true, 0));
        _columnsDiaryEntry.put("date", new TableInfo.Column("date", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDiaryEntry = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDiaryEntry = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDiaryEntry = new TableInfo("DiaryEntry", _columnsDiaryEntry, _foreignKeysDiaryEntry, _indicesDiaryEntry);
        final TableInfo _existingDiaryEntry = TableInfo.read(_db, "DiaryEntry");
        // TableInfo equality compares the columns, foreign keys and indices. A mismatch stops the
        // database from opening instead of leaving it to run on a schema that differs from the
        // entity.
        if (! _infoDiaryEntry.equals(_existingDiaryEntry)) {
          throw new IllegalStateException("Migration didn't properly handle DiaryEntry(aleksandar.mydiary.Database.DiaryEntry).\n"
                  + " Expected:\n" + _infoDiaryEntry + "\n"
                  + " Found:\n" + _existingDiaryEntry);
        }
      }
    }, "7c02cbc5e754fc823e17a14b1af8894e");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the configuration, so the builder decides which SQLite helper
    // implementation is used.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Names every table whose writes should notify observers; here that is only DiaryEntry.
    return new InvalidationTracker(this, "DiaryEntry");
  }

  @Override
  public DiaryEntryDao diaryEntryDao() {
    // Fast path without locking once the DAO exists.
    if (_diaryEntryDao != null) {
      return _diaryEntryDao;
    } else {
      synchronized(this) {
        // Checked again inside the lock so that two threads racing past the first check do not
        // each build a DAO.
        if(_diaryEntryDao == null) {
          _diaryEntryDao = new DiaryEntryDao_Impl(this);
        }
        return _diaryEntryDao;
      }
    }
  }
}
