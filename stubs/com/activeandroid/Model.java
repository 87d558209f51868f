// Stand-in for the ActiveAndroid library, written for this project: only what the app uses.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Base class of a stored model. Fields marked with @Column are written as text (toString, or
 * null), and read back into String fields.
 */
public abstract class Model {

  private Long id;

  /** The row Id, or null while the model has not been saved or loaded. */
  public final Long getId() {
    return id;
  }

  /** Inserts the row on the first save and updates the same row (by Id) afterwards. */
  public final void save() {
    ContentValues values = new ContentValues();
    try {
      for (Field field : columnFields(getClass())) {
        String name = field.getAnnotation(Column.class).name();
        Object value = field.get(this);
        if (value == null) {
          values.putNull(name);
        } else {
          values.put(name, value.toString());
        }
      }
    } catch (IllegalAccessException e) {
      throw new IllegalStateException(e);
    }
    SQLiteDatabase db = Cache.openDatabase();
    String table = getTableName(getClass());
    if (id == null) {
      id = db.insertOrThrow(table, null, values);
    } else {
      db.update(table, values, "Id = ?", new String[] { String.valueOf(id) });
    }
  }

  /** The @Table name of a model class. */
  public static String getTableName(Class<? extends Model> type) {
    Table table = type.getAnnotation(Table.class);
    if (table == null) {
      throw new IllegalArgumentException(type.getName() + " has no @Table annotation");
    }
    return table.name();
  }

  /** Makes a model from the cursor's current row, with its Id and @Column fields filled. */
  public static <T extends Model> T fromCursor(Class<T> type, Cursor cursor) {
    try {
      java.lang.reflect.Constructor<T> constructor = type.getDeclaredConstructor();
      constructor.setAccessible(true);
      T model = constructor.newInstance();
      int idIndex = cursor.getColumnIndex("Id");
      if (idIndex >= 0 && !cursor.isNull(idIndex)) {
        ((Model) model).id = cursor.getLong(idIndex);
      }
      for (Field field : columnFields(type)) {
        int index = cursor.getColumnIndex(field.getAnnotation(Column.class).name());
        if (index >= 0) {
          field.set(model, cursor.isNull(index) ? null : cursor.getString(index));
        }
      }
      return model;
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException("Cannot load " + type.getName(), e);
    }
  }

  static List<Field> columnFields(Class<?> type) {
    List<Field> fields = new ArrayList<>();
    for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
      for (Field field : c.getDeclaredFields()) {
        if (field.isAnnotationPresent(Column.class) && !Modifier.isStatic(field.getModifiers())) {
          field.setAccessible(true);
          fields.add(field);
        }
      }
    }
    return fields;
  }
}
