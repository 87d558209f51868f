// Stand-in for the ActiveAndroid library, written for this project: only what the app uses.
package com.activeandroid;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Opens the app's SQLite database and makes sure every model class has its table. The tables
 * are created with "create table if not exists" each time the file is opened, so an imported
 * database file gets any missing table too.
 */
public final class ActiveAndroid {

  private static DatabaseHelper helper;

  private ActiveAndroid() {
  }

  /** Replaces any earlier state (closing the old helper) and opens the database. */
  public static synchronized void initialize(Configuration configuration) {
    if (helper != null) {
      helper.close();
    }
    helper = new DatabaseHelper(configuration);
    helper.getWritableDatabase();
  }

  /** Closes the database; initialize must be called again before further use. */
  public static synchronized void dispose() {
    if (helper != null) {
      helper.close();
      helper = null;
    }
  }

  static synchronized SQLiteOpenHelper getHelper() {
    if (helper == null) {
      throw new IllegalStateException("ActiveAndroid.initialize has not been called");
    }
    return helper;
  }

  private static final class DatabaseHelper extends SQLiteOpenHelper {
    private final List<Class<? extends Model>> modelClasses;

    DatabaseHelper(Configuration configuration) {
      super(configuration.getContext(), configuration.getDatabaseName(), null, 1);
      this.modelClasses = configuration.getModelClasses();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
      // Tables are created in onOpen, which also runs right after onCreate.
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
      super.onOpen(db);
      for (Class<? extends Model> type : modelClasses) {
        StringBuilder sql = new StringBuilder("create table if not exists ");
        sql.append(Model.getTableName(type)).append(" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : Model.columnFields(type)) {
          sql.append(", ").append(field.getAnnotation(com.activeandroid.annotation.Column.class).name()).append(" TEXT");
        }
        sql.append(")");
        db.execSQL(sql.toString());
      }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      // An imported file may carry another version number; its tables are used as they are.
    }
  }
}
