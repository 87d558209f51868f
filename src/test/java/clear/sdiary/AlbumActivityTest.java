/*
 * Robolectric test of the album screen. It checks that only rows whose picture file exists become
 * tiles, and that tapping a tile opens the by-day list for that tile's date. It also checks that
 * the minus and plus menu items change the grid's column count and store it under album_col.
 */
package clear.sdiary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.TextView;
import clear.sdiary.activity.AlbumActivity;
import clear.sdiary.activity.LoadByDayActivity;
import clear.sdiary.util.D;
import com.google.android.gms.ads.AdView;
import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class AlbumActivityTest {

  @Test
  public void gridListsExistingPicturesOpensDayAndKeepsColumns() throws Exception {
    // Runs AsyncTask work at once on the calling thread, so the grid is filled before the
    // assertions read it.
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    File pic = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic.jpg");
    Files.write(pic.toPath(), new byte[] {1});
    // Only the first row points at a file that exists, so the grid is expected to hold one tile,
    // dated 2020-05-06.
    String[][] rows = {{"2020-05-06 07:08:09", pic.getPath()}, {"2020-05-07 07:08:09", "/no/such/pic.jpg"}};
    for (String[] r : rows) Ui.save(D.to_guid(D.from_s(r[0])), r[0], "b", r[1]);
    PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("album_col", 2).commit();
    AlbumActivity a = Robolectric.buildActivity(AlbumActivity.class).setup().get();
    Ui.layout(a);
    assertTrue(a.findViewById(R.id.ad) instanceof AdView);
    RecyclerView rv = a.findViewById(R.id.recyclerView);
    assertEquals(1, rv.getAdapter().getItemCount());
    View tile = rv.getChildAt(0);
    assertEquals("2020-05-06", ((TextView) tile.findViewById(R.id.time)).getText().toString());
    tile.findViewById(R.id.image).performClick();
    Intent day = shadowOf(a).getNextStartedActivity();
    assertEquals(LoadByDayActivity.class.getName(), day.getComponent().getClassName());
    assertEquals("2020-05-06", D.to_s_ymd((Date) day.getSerializableExtra("date")));

    // Minus takes the grid from the stored 2 columns to 3, and the new count is written back to
    // album_col.
    shadowOf(a).clickMenuItem(R.id.minus);
    assertEquals(3, ((StaggeredGridLayoutManager) rv.getLayoutManager()).getSpanCount());
    assertEquals(3, PreferenceManager.getDefaultSharedPreferences(a).getInt("album_col", 0));
    // Three presses of plus starting from 3 must end at 1 rather than 0, so the count stops at one
    // column.
    for (int k = 0; k < 3; k++) shadowOf(a).clickMenuItem(R.id.plus);
    assertEquals(1, ((StaggeredGridLayoutManager) rv.getLayoutManager()).getSpanCount());
    assertEquals(1, PreferenceManager.getDefaultSharedPreferences(a).getInt("album_col", 0));
  }
}
