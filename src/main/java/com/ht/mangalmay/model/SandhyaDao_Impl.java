/*
 * Carries out the SandhyaDao operations on a RoomDatabase. The constructor builds one insertion
 * adapter and two reusable update statements once, while get_audio builds its query on each call.
 * Each write runs inside a transaction that commits only if the statement completed without
 * throwing. Every acquired statement and cursor is released in a finally block. Booleans are
 * stored as integers and mapped back when a SandhyaModel is read.
 */
package com.ht.mangalmay.model;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SandhyaDao_Impl implements SandhyaDao {
  private final RoomDatabase __db;

  // Binds all ten columns of one model into the INSERT OR REPLACE statement, once for each item of
  // a batch.
  private final EntityInsertionAdapter<SandhyaModel> __insertionAdapterOfSandhyaModel;

  // A SharedSQLiteStatement compiles its SQL once and lends it out through acquire, so each use
  // must end with release.
  private final SharedSQLiteStatement __preparedStmtOfUpdate_checked;

  private final SharedSQLiteStatement __preparedStmtOfUpdate_uri;

  public SandhyaDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // A row with an id already stored replaces it.
    this.__insertionAdapterOfSandhyaModel = new EntityInsertionAdapter<SandhyaModel>(__db) {
      @Override
      public String createQuery() {
        // The column order here is the bind order below: id is parameter 1 and checked is 10.
        return "INSERT OR REPLACE INTO `offline` (`id`,`title`,`date`,`audio`,`filesize`,`artist`,`album`,`add_uri`,`visible`,`checked`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SandhyaModel value) {
        // Text values go through the local bindString, because SupportSQLiteStatement.bindString
        // rejects null.
        bindString(stmt, 1, value.getId());
        bindString(stmt, 2, value.getTitle());
        bindString(stmt, 3, value.getDate());
        bindString(stmt, 4, value.getAudio());
        bindString(stmt, 5, value.getFilesize());
        bindString(stmt, 6, value.getArtist());
        bindString(stmt, 7, value.getAlbum());
        bindString(stmt, 8, value.getAdd_uri());
        // Booleans are stored as 1 or 0.
        stmt.bindLong(9, value.isVisible() ? 1 : 0);
        stmt.bindLong(10, value.isChecked() ? 1 : 0);
      }
    };
    this.__preparedStmtOfUpdate_checked = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE offline SET checked = ? WHERE id = ?";
      }
    };
    this.__preparedStmtOfUpdate_uri = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE offline SET add_uri = ? WHERE id = ?";
      }
    };
  }

  // Binds SQL NULL for a null value and the text otherwise; it is used for every text column and
  // id.
  private static void bindString(SupportSQLiteStatement stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  @Override
  public void insert_audio(final List<SandhyaModel> list) {
    // Room's check that this blocking call is not made inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    // One transaction covers the whole list: if any row throws, setTransactionSuccessful is
    // skipped and none of the batch is kept.
    __db.beginTransaction();
    try {
      __insertionAdapterOfSandhyaModel.insert(list);
      __db.setTransactionSuccessful();
    } finally {
      // Ends the transaction in every case; when it was not marked successful, this rolls it back.
      __db.endTransaction();
    }
  }

  @Override
  public void update_checked(final boolean checked, final String id) {
    __db.assertNotSuspendingTransaction();
    // acquire returns the shared compiled statement; its bindings are set afresh on each call.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdate_checked.acquire();
    // Parameters follow the SQL's question marks: 1 is checked as 1 or 0, and 2 is the id. A null
    // id binds NULL, and "id = NULL" matches no row.
    _stmt.bindLong(1, checked ? 1 : 0);
    bindString(_stmt, 2, id);
    __db.beginTransaction();
    try {
      // The count of changed rows is dropped, so an id with no row changes nothing and raises no
      // error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release follows endTransaction inside finally, so the statement goes back whether or not
      // the update threw.
      __preparedStmtOfUpdate_checked.release(_stmt);
    }
  }

  @Override
  public void update_uri(final String uri, final String id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdate_uri.acquire();
    // A null uri sets that row's add_uri to NULL.
    bindString(_stmt, 1, uri);
    bindString(_stmt, 2, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdate_uri.release(_stmt);
    }
  }

  @Override
  public List<SandhyaModel> get_audio(final boolean checked) {
    // Takes a query object from Room's pool with one argument slot; it is returned to the pool in
    // finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM offline WHERE checked = ?", 1);
    _statement.bindLong(1, checked ? 1 : 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Each column is looked up once by name; a table missing any of these columns makes this
      // throw before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfAudio = CursorUtil.getColumnIndexOrThrow(_cursor, "audio");
      final int _cursorIndexOfFilesize = CursorUtil.getColumnIndexOrThrow(_cursor, "filesize");
      final int _cursorIndexOfArtist = CursorUtil.getColumnIndexOrThrow(_cursor, "artist");
      final int _cursorIndexOfAlbum = CursorUtil.getColumnIndexOrThrow(_cursor, "album");
      final int _cursorIndexOfAddUri = CursorUtil.getColumnIndexOrThrow(_cursor, "add_uri");
      final int _cursorIndexOfVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "visible");
      final int _cursorIndexOfChecked = CursorUtil.getColumnIndexOrThrow(_cursor, "checked");
      // Rows come back in table order, which is the order they were inserted.
      final List<SandhyaModel> _result = new ArrayList<SandhyaModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        // Each row becomes a new model filled through its setters, which needs SandhyaModel's
        // no-argument constructor.
        final SandhyaModel _item = new SandhyaModel();
        _item.setId(_cursor.getString(_cursorIndexOfId));
        _item.setTitle(_cursor.getString(_cursorIndexOfTitle));
        _item.setDate(_cursor.getString(_cursorIndexOfDate));
        _item.setAudio(_cursor.getString(_cursorIndexOfAudio));
        _item.setFilesize(_cursor.getString(_cursorIndexOfFilesize));
        _item.setArtist(_cursor.getString(_cursorIndexOfArtist));
        _item.setAlbum(_cursor.getString(_cursorIndexOfAlbum));
        _item.setAdd_uri(_cursor.getString(_cursorIndexOfAddUri));
        // Any nonzero stored value reads back as true.
        _item.setVisible(_cursor.getInt(_cursorIndexOfVisible) != 0);
        _item.setChecked(_cursor.getInt(_cursorIndexOfChecked) != 0);
        _result.add(_item);
      }
      // When no row matches, the result is an empty list, not null.
      return _result;
    } finally {
      // Closes the cursor and returns the query to its pool even if reading a column throws.
      _cursor.close();
      _statement.release();
    }
  }
}
