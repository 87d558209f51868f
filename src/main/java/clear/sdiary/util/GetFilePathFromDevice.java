package clear.sdiary.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class GetFilePathFromDevice {

  /**
   * The file path behind a "file" or "content" Uri, or null when there is none.
   */
  public static String getPath(Context context, Uri uri) {
    if ("file".equalsIgnoreCase(uri.getScheme())) {
      return uri.getPath();
    }
    if ("content".equalsIgnoreCase(uri.getScheme())) {
      String[] projection = { MediaStore.MediaColumns.DATA };
      Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
      if (cursor == null) {
        return null;
      }
      try {
        int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
        if (column >= 0 && cursor.moveToFirst()) {
          return cursor.getString(column);
        }
      } finally {
        cursor.close();
      }
    }
    return null;
  }

}
