package clear.sdiary.util;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.Toast;

import clear.sdiary.R;

import com.activeandroid.Cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * Copies the database file to and from the app folder on external storage. The database is
 * closed for the copy so the file is complete, and Cache.openDatabase() reopens it afterwards.
 */
public class ExportImportDB {

  private final Activity activity;

  public ExportImportDB(Activity activity) {
    this.activity = activity;
  }

  public void exportDB() {
    File dbFile = closeDB();
    File exported = exportedFile(dbFile);
    try {
      copy(dbFile, exported);
      toast(activity.getString(R.string.exported, exported.getPath()));
    } catch (IOException e) {
      e.printStackTrace();
      toast(activity.getString(R.string.file_copy_error));
    } finally {
      Cache.openDatabase();
    }
  }

  /**
   * Without an exported file the database is left as it is.
   */
  public void importDB() {
    File exported = exportedFile(new File(Cache.openDatabase().getPath()));
    if (!exported.exists()) {
      toast(activity.getString(R.string.no_export, folder().getPath()));
      return;
    }
    File dbFile = closeDB();
    try {
      copy(exported, dbFile);
      toast(activity.getString(R.string.imported));
    } catch (IOException e) {
      e.printStackTrace();
      toast(activity.getString(R.string.file_copy_error));
    } finally {
      // Reopening reads the imported file, so its entries show at once
      Cache.openDatabase();
    }
  }

  // Closes the database and returns its file
  private File closeDB() {
    SQLiteDatabase db = Cache.openDatabase();
    File dbFile = new File(db.getPath());
    db.close();
    return dbFile;
  }

  private File folder() {
    return new File(Environment.getExternalStorageDirectory() + "/"
        + activity.getString(R.string.app_name));
  }

  // Same name as the database file, in the app folder
  private File exportedFile(File dbFile) {
    return new File(folder(), dbFile.getName());
  }

  private void copy(File from, File to) throws IOException {
    File dir = to.getParentFile();
    if (dir != null && !dir.exists()) {
      dir.mkdirs();
    }
    // Closing each stream also closes its channel
    FileInputStream in = new FileInputStream(from);
    try {
      FileOutputStream out = new FileOutputStream(to);
      try {
        FileChannel src = in.getChannel();
        FileChannel dst = out.getChannel();
        long size = src.size();
        long pos = 0;
        while (pos < size) {
          pos += src.transferTo(pos, size - pos, dst);
        }
      } finally {
        out.close();
      }
    } finally {
      in.close();
    }
  }

  private void toast(String text) {
    Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
  }

}
