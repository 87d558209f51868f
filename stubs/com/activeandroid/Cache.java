// Stand-in for the ActiveAndroid library, written for this project: only what the app uses.
package com.activeandroid;

import android.database.sqlite.SQLiteDatabase;

/** Access to the database opened by ActiveAndroid.initialize. */
public final class Cache {

  private Cache() {
  }

  /**
   * Returns the open database. If it was closed (for example to copy a file over it), this
   * opens it again, because SQLiteOpenHelper.getWritableDatabase reopens a closed database.
   */
  public static SQLiteDatabase openDatabase() {
    return ActiveAndroid.getHelper().getWritableDatabase();
  }
}
