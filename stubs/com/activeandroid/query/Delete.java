// Stand-in for the ActiveAndroid library, written for this project: only what the app uses.
package com.activeandroid.query;

import com.activeandroid.Model;

/** Start of a query that deletes rows: new Delete().from(type).where(...).execute(). */
public final class Delete {

  public From from(Class<? extends Model> type) {
    return new From(type, true);
  }
}
