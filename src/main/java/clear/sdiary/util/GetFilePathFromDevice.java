/*
 * Resolves a Uri to a file system path. A file Uri gives its own path, and a content Uri is looked
 * up in the content resolver's DATA column. Any other scheme, or a lookup that yields no value,
 * ends in a FileNotFoundException that carries the Uri text.
 */
package clear.sdiary.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.FileNotFoundException;

public class GetFilePathFromDevice {

  /**
   * The file path behind a "file" or "content" Uri; FileNotFoundException when there is none.
   */
  public static String getPath(Context context, Uri uri) throws FileNotFoundException {
    if ("file".equalsIgnoreCase(uri.getScheme())) {
      return uri.getPath();
    }
    if ("content".equalsIgnoreCase(uri.getScheme())) {
      String[] projection = { MediaStore.MediaColumns.DATA };
      Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
      if (cursor == null) {
        throw new FileNotFoundException(uri.toString());
      }
      try {
        int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
        // A missing column, an empty cursor and a null value all fall through to the exception,
        // and the cursor is closed first.
        if (column >= 0 && cursor.moveToFirst() && !cursor.isNull(column)) {
          return cursor.getString(column);
        }
      } finally {
        cursor.close();
      }
    }
    throw new FileNotFoundException(uri.toString());
  }

}
