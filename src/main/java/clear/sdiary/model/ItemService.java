/*
 * Reads diary items from the ActiveAndroid database with raw SQL, one query per method: the months
 * that have entries, pages of entries by month, by day or by search words, the distinct tags, a
 * per-day count and album pages. Each method opens a Cursor and copies the columns by position
 * into fresh Item objects, and every method that builds Items fills only guid, time, body, tag and
 * path, so title and photo stay null. Each Cursor is closed in a finally block, so it is released
 * even when reading fails. Paged methods take limit and offset, and guid breaks ties on equal
 * times so that the order stays fixed from one page to the next.
 */
package clear.sdiary.model;

import android.database.Cursor;

import clear.sdiary.util.D;
import clear.sdiary.util.S;

import com.activeandroid.Cache;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ItemService {

  /**
   * Returns each "yyyy-MM" month that has at least one item, oldest first, and returns an empty
   * list when the table has no rows.
   */
  public static List<String> getYmList() {
    Cursor cursor = Cache.openDatabase().rawQuery("select strftime('%Y-%m',time) as date from items group by strftime('%Y-%m',time) order by strftime('%Y-%m',time) asc", new String[] {});
    try {
    
    List<String> list = new ArrayList<String>();
    while (cursor.moveToNext()) {
      String date = cursor.getString(0);
      list.add(date);
    }
    return list;
    } finally {
      cursor.close();
    }
  }

  /**
   * ym must use the "yyyy-MM" form that getYmList and D.this_month produce. pos is inserted into
   * the ORDER BY for both time and guid, so it must be "asc" or "desc", and limit and offset are
   * bound as text parameters.
   */
  public static List<Item> findByYm(String ym, int limit, int offset, String pos) {
    Cursor cursor = Cache.openDatabase().rawQuery("select guid, time, body, tag, path from items where strftime('%Y-%m',time) = ? order by time " + pos + ", guid " + pos + " limit ? offset ?", new String[] { ym, String.valueOf(limit), String.valueOf(offset) });
    try {

    List<Item> list = new ArrayList<Item>();
    while (cursor.moveToNext()) {
      Item item = new Item();
      item.guid = cursor.getString(0);
      item.time = cursor.getString(1);
      item.body = cursor.getString(2);
      item.tag = cursor.getString(3);
      item.path = cursor.getString(4);
      list.add(item);
    }
    return list;
    } finally {
      cursor.close();
    }
  }

  /**
   * ymd must be "yyyy-MM-dd", the form SQLite date(time) yields and D.to_s_ymd formats; the newest
   * entries come first.
   */
  public static List<Item> findByYmd(String ymd, int limit, int offset) {
    Cursor cursor = Cache.openDatabase().rawQuery("select guid, time, body, tag, path from items where date(time) = ? order by time desc, guid desc limit ? offset ?", new String[] { ymd, String.valueOf(limit), String.valueOf(offset) });
    try {

    List<Item> list = new ArrayList<Item>();
    while (cursor.moveToNext()) {
      Item item = new Item();
      item.guid = cursor.getString(0);
      item.time = cursor.getString(1);
      item.body = cursor.getString(2);
      item.tag = cursor.getString(3);
      item.path = cursor.getString(4);
      list.add(item);
    }
    return list;
    } finally {
      cursor.close();
    }
  }

  public static List<Item> findByWord(String[] words, int limit, int offset, String sort) {

    StringBuilder sb = new StringBuilder(40);
    sb.append("select guid, time, body, tag, path from items where ");

    List<String> params = new ArrayList<String>();

    int index = 0;
    // Each word adds one condition, and the conditions are joined with "and", so a row must match
    // every word. For example, {"#work", "rain"} gives "',' || tag like ? and body like ?" with
    // "%,work,%" and "%rain%".
    for (String word : words) {

      if (index > 0) {
        sb.append(" and ");
      }

      // A tag word such as "#work" becomes "%,work,%" and is matched against the comma-terminated
      // list that S.to_t builds with a comma put before it, e.g. ",travel,work,".
      if (word.startsWith("#") || word.startsWith("\uff03")) {
        sb.append("',' || tag like ? ");
        params.add("%," + word.replace("#", "").replace("\uff03", "") + ",%");
      } else {
        sb.append("body like ? ");
        params.add("%" + word + "%");
      }

      index++;
    }
    // The word parameters come first and limit and offset come last, matching the order of the "?"
    // placeholders in the finished SQL.
    params.add(String.valueOf(limit));
    params.add(String.valueOf(offset));

    // sort is spliced into the ORDER BY just like pos in findByYm, so it must be "asc" or "desc".
    Cursor cursor = Cache.openDatabase().rawQuery(sb.toString() + (" order by time " + sort + ", guid " + sort + " limit ? offset ?"), params.toArray(new String[0]));
    try {

    List<Item> list = new ArrayList<Item>();
    while (cursor.moveToNext()) {
      Item item = new Item();
      item.guid = cursor.getString(0);
      item.time = cursor.getString(1);
      item.body = cursor.getString(2);
      item.tag = cursor.getString(3);
      item.path = cursor.getString(4);
      list.add(item);
    }
    return list;
    } finally {
      cursor.close();
    }
  }

  /**
   * Each stored tag value is a comma list such as "travel,work,". It is split, and String.split
   * drops the trailing empty piece, then each tag is added only once in the order first seen, so
   * tags from the rows with the highest guid come first.
   */
  public static List<String> findTags() {

    Cursor cursor = Cache.openDatabase().rawQuery("select distinct(tag) from items where tag is not null and tag <> '' group by tag order by max(guid) desc", new String[] {});
    try {

    List<String> list = new ArrayList<String>();
    while (cursor.moveToNext()) {
      String[] tags = cursor.getString(0).split(",");
      for (String tag : tags) {
        if (!list.contains(tag)) {
          list.add(tag);
        }
      }
    }
    return list;
    } finally {
      cursor.close();
    }
  }

  /**
   * Counts the items whose time falls on the calendar day of date, formatted through D.to_s_ymd.
   * It falls back to 0 when the cursor yields no row.
   */
  public static long count(Date date) {

    Cursor cursor = null;
    try {
    cursor = Cache.openDatabase().rawQuery("select count(*) as count from items where date(time) = ?", new String[] { D.to_s_ymd(date) });
    if (cursor.moveToNext()) {
      return cursor.getLong(0);
    }
    } finally {
      if(cursor != null) cursor.close();
    }
    return 0;
  }

  /**
   * limit and offset page through items, not images, so one page can return more entries than
   * limit when an item has several files, or fewer when files are gone.
   */
  public static List<Item> findAlbum(int limit, int offset) {

    Cursor cursor = null;
    try {
    cursor = Cache.openDatabase().rawQuery("select guid, time, body, tag, path from items where path is not null and path <> '' order by time desc, guid desc limit ? offset ?", new String[] { String.valueOf(limit), String.valueOf(offset) });

    List<Item> list = new ArrayList<Item>();
    while (cursor.moveToNext()) {

      String guid = cursor.getString(0);
      String time = cursor.getString(1);
      String body = cursor.getString(2);
      String tag = cursor.getString(3);
      String path = cursor.getString(4);

      // One album entry per existing image file of the item
      List<String> pathList = S.from_path(path);
      for (String p : pathList) {
        // Each path is checked on the file system, so an item whose files are all missing adds
        // nothing to the album.
        if (new File(p).exists()) {
          Item item = new Item();
          item.guid = guid;
          item.time = time;
          item.body = body;
          item.tag = tag;
          item.path = p;
          list.add(item);
        }
      }
    }
    return list;
    } finally {
      if(cursor != null) cursor.close();
    }
  }
}
