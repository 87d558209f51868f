// Stand-in for the ActiveAndroid library, written for this project: only what the app uses.
package com.activeandroid.query;

import com.activeandroid.Model;

/** Start of a query that reads one row: new Select().from(type).where(...).executeSingle(). */
public final class Select {

  public From from(Class<? extends Model> type) {
    return new From(type, false);
  }
}
