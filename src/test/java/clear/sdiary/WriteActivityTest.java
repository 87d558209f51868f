/*
 * Robolectric tests of the diary writer: typing, adding tags from stored entries, setting the date
 * and time, attaching pictures from the picker and the camera, saving, and editing an entry opened
 * from a month card on the list screen. Entries are seeded with Ui.save and read back through
 * ItemService queries.
 */
package clear.sdiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import clear.sdiary.activity.LoadActivity;
import clear.sdiary.activity.WriteActivity;
import clear.sdiary.model.Item;
import clear.sdiary.model.ItemService;
import clear.sdiary.util.D;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WriteActivityTest {

  @Before
  public void syncTasks() {
    // Runs AsyncTask background work on the calling thread instead of a pool, so work the activity
    // hands to AsyncTask is done before the next test line.
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
  }

  @Test
  public void writerSavesANewEntryWithTimeTagsAndACopiedPicture() throws Exception {
    // Seeds one stored tag, walk, which is then the only row the tag picker offers.
    Ui.save("20240101 000000", "2024-01-01 00:00:00", "old #walk", null);
    WriteActivity a = Robolectric.buildActivity(WriteActivity.class).setup().get();
    EditText body = a.findViewById(R.id.body);
    body.setText("Rain today #trip");
    // Rain today #trip is 16 characters, spaces and # included.
    assertEquals("16 " + a.getString(R.string.letters), ((TextView) a.findViewById(R.id.count)).getText().toString());

    a.findViewById(R.id.tag).performClick();
    Ui.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).performItemClick(null, 0, 0);
    assertEquals("Rain today #trip #walk", body.getText().toString());

    a.findViewById(R.id.time).performClick();
    Dialog picker = ShadowDialog.getLatestDialog();
    // DatePicker months are 0-based, so 4 is May, matching the 2024-05-03 09:30 checked after
    // saving; seconds are left free.
    Ui.find(picker.getWindow().getDecorView(), DatePicker.class).updateDate(2024, 4, 3);
    TimePicker time = Ui.find(picker.getWindow().getDecorView(), TimePicker.class);
    time.setCurrentHour(9);
    time.setCurrentMinute(30);
    Ui.ok();

    File src = new File(a.getCacheDir(), "picked.jpg");
    new FileOutputStream(src).write(new byte[] {1, 2, 3});
    a.findViewById(R.id.picture).performClick();
    Intent pick = shadowOf(a).getNextStartedActivity();
    assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
    shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(src)));
    // A content URI nothing can open is refused with a toast and adds nothing, as the bag count of
    // 2 below shows.
    shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://nowhere/1")));
    assertEquals(a.getString(R.string.image_wrong), ShadowToast.getTextOfLatestToast());

    a.findViewById(R.id.camera).performClick();
    Intent camera = shadowOf(a).getNextStartedActivity();
    assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
    // With null data the activity still adds a picture, using the output path it put in the camera
    // intent.
    shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
    LinearLayout bag = a.findViewById(R.id.bag);
    assertEquals(2, bag.getChildCount());
    // Clicking the second attachment and confirming removes it, leaving only the picked file.
    bag.getChildAt(1).performClick();
    Ui.ok();
    assertEquals(1, bag.getChildCount());

    a.findViewById(R.id.save).performClick();
    assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    assertTrue(a.isFinishing());
    Item saved = ItemService.findByWord(new String[] {"#trip"}, 10, 0, "desc").get(0);
    assertEquals("Rain today #trip #walk", saved.body);
    assertEquals("trip,walk,", saved.tag);
    assertTrue(saved.time.startsWith("2024-05-03 09:30:"));
    // The picture is copied into a folder named after the app on external storage, not kept at its
    // source path.
    File copy = new File(saved.path);
    assertTrue(copy.exists());
    assertEquals(new File(Environment.getExternalStorageDirectory(), a.getString(R.string.app_name)), copy.getParentFile());
  }

  @Test
  public void cameraShotArrivingAfterTheWriterIsRecreatedIsKept() {
    ActivityController<WriteActivity> c = Robolectric.buildActivity(WriteActivity.class).setup();
    c.get().findViewById(R.id.camera).performClick();
    Intent camera = shadowOf(c.get()).getNextStartedActivity();
    // The activity is recreated before the camera result arrives, so the new instance has to know
    // the output path chosen by the old one.
    WriteActivity a = c.recreate().get();
    shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
    LinearLayout bag = a.findViewById(R.id.bag);
    assertEquals(1, bag.getChildCount());
    assertEquals(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), bag.getChildAt(0).getTag());
  }

  @Test
  public void editingFromAMonthCardShowsInThatCard() {
    Date now = new Date();
    // Stamped now so the entry falls in the current month and is the first card.
    Ui.save(D.to_guid(now), D.to_s_d(now), "before #x", null);
    LoadActivity list = Robolectric.buildActivity(LoadActivity.class).setup().get();
    RecyclerView cards = Ui.find(Ui.layout(list), RecyclerView.class);
    // Menu index 0 is edit; it starts the writer with the entry's guid as item_id.
    Ui.cardMenu(cards.getChildAt(0), 0);
    Intent edit = shadowOf(list).getNextStartedActivity();
    assertEquals(D.to_guid(now), edit.getStringExtra("item_id"));

    WriteActivity w = Robolectric.buildActivity(WriteActivity.class, edit).setup().get();
    EditText body = w.findViewById(R.id.body);
    assertEquals("before #x", body.getText().toString());
    body.setText("after #y");
    w.findViewById(R.id.save).performClick();
    // The writer's OK result is handed back to the list by hand, since the two activities are not
    // linked here.
    shadowOf(list).receiveResult(edit, Activity.RESULT_OK, null);

    Ui.layout(list);
    // The card shows the body without its tag, and the month still holds one row, so the edit
    // replaced the entry rather than adding one.
    assertEquals("after", ((TextView) cards.getChildAt(0).findViewById(R.id.body)).getText().toString());
    List<Item> rows = ItemService.findByYm(D.this_month(), 10, 0, "desc");
    assertEquals(1, rows.size());
    assertEquals("y,", rows.get(0).tag);
  }
}
