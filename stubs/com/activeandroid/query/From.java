// Stand-in for the ActiveAndroid library, written for this project: only what the app uses.
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.Cache;
import com.activeandroid.Model;

/** A table plus an optional where clause, run as a select (Select) or a delete (Delete). */
public final class From {

  private final Class<? extends Model> type;
  private final boolean delete;
  private String where;
  private String[] args = new String[0];

  From(Class<? extends Model> type, boolean delete) {
    this.type = type;
    this.delete = delete;
  }

  /** Sets the where clause; each argument is passed as a parameter with String.valueOf. */
  public From where(String clause, Object... args) {
    this.where = clause;
    Object[] values = (args != null) ? args : new Object[0];
    this.args = new String[values.length];
    for (int i = 0; i < values.length; i++) {
      this.args[i] = String.valueOf(values[i]);
    }
    return this;
  }

  /** Select only: the first matching row as a model, or null when nothing matches. */
  @SuppressWarnings("unchecked")
  public <T extends Model> T executeSingle() {
    if (delete) {
      throw new IllegalStateException("executeSingle is for Select; use execute for Delete");
    }
    String sql = "select * from " + Model.getTableName(type)
        + (where != null ? " where " + where : "") + " limit 1";
    Cursor cursor = Cache.openDatabase().rawQuery(sql, args);
    try {
      return cursor.moveToFirst() ? (T) Model.fromCursor(type, cursor) : null;
    } finally {
      cursor.close();
    }
  }

  /** Delete only: removes the matching rows (all rows when no where clause was given). */
  public void execute() {
    if (!delete) {
      throw new IllegalStateException("execute is for Delete; use executeSingle for Select");
    }
    Cache.openDatabase().delete(Model.getTableName(type), where, args);
  }
}
