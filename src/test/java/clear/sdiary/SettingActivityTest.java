/*
 * Robolectric tests of the settings screen. They check that saving writes the spinner choices and
 * the password to the default preferences and keeps a copy of a picked skin picture, and that
 * review and share start view and send intents. They also check that list_theme 0 gives a red
 * primary colour. Finally, export followed by import must restore a deleted entry, and import
 * without an exported file must leave the database as it is.
 */
package clear.sdiary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.Spinner;
import clear.sdiary.activity.LoadActivity;
import clear.sdiary.activity.SettingActivity;
import clear.sdiary.model.Item;
import clear.sdiary.model.ItemService;
import clear.sdiary.util.D;
import com.activeandroid.query.Delete;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
  /**
   * These are the same default preferences the screens read, so checks against them see exactly
   * what was saved.
   */
  private final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

  private static SettingActivity open() {
    return Robolectric.buildActivity(SettingActivity.class).setup().get();
  }

  @Test
  public void saveStoresChoicesAndSkinCopy() throws Exception {
    SettingActivity a = open();
    ((Spinner) a.findViewById(R.id.sort_function)).setSelection(0);
    ((Spinner) a.findViewById(R.id.lock)).setSelection(1);
    ((Spinner) a.findViewById(R.id.themes)).setSelection(0);
    ((EditText) a.findViewById(R.id.pass)).setText("1234");
    // The skin button asks for content with ACTION_GET_CONTENT, and the result is fed back as a
    // file Uri to a two-byte picture.
    a.findViewById(R.id.skin).performClick();
    Intent pick = shadowOf(a).getNextStartedActivity();
    assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
    File pic = new File(a.getCacheDir(), "skin.png");
    Files.write(pic.toPath(), new byte[] {7, 8});
    shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
    a.findViewById(R.id.save).performClick();
    assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    assertTrue(a.isFinishing());
    // The stored ints match the spinner positions picked above: sort 0, lock 1, theme 0.
    assertEquals(0, pref.getInt("list_sort", -1));
    assertEquals(1, pref.getInt("list_lock", -1));
    assertEquals(0, pref.getInt("list_theme", -1));
    assertEquals("1234", pref.getString("pass", null));
    File skin = new File(pref.getString("skin", ""));
    // The stored skin path must differ from the picked file yet hold the same bytes, so the screen
    // keeps its own copy.
    assertNotEquals(pic, skin);
    assertArrayEquals(new byte[] {7, 8}, Files.readAllBytes(skin.toPath()));
  }

  @Test
  public void reviewAndShareStartIntents() {
    SettingActivity a = open();
    a.findViewById(R.id.review).performClick();
    Intent review = shadowOf(a).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, review.getAction());
    // The review intent views a market details Uri for the app's package id.
    assertEquals("market://details?id=clear.sdiary", review.getDataString());
    a.findViewById(R.id.share).performClick();
    Intent share = shadowOf(a).getNextStartedActivity();
    assertEquals(Intent.ACTION_SEND, share.getAction());
    assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("clear.sdiary"));
  }

  @Test
  public void redThemeGivesRedPrimary() {
    // MyActivity maps list_theme 0 to THEMES[0], which is AppTheme_Red, so the resolved
    // colorPrimary must equal the Red colour.
    pref.edit().putInt("list_theme", 0).commit();
    LoadActivity a = Robolectric.buildActivity(LoadActivity.class).setup().get();
    TypedValue tv = new TypedValue();
    a.getTheme().resolveAttribute(R.attr.colorPrimary, tv, true);
    assertEquals(a.getResources().getColor(R.color.Red), tv.data);
  }

  @Test
  public void exportThenImportBringsEntryBack() {
    Item i = Ui.save("20200506 070809", "2020-05-06 07:08:09", "keep", null);
    SettingActivity a = open();
    a.findViewById(R.id.out).performClick();
    // Only the start of the toast is compared, because the exported message is formatted with the
    // file path.
    assertTrue(ShadowToast.getTextOfLatestToast().startsWith(a.getString(R.string.exported, "")));
    // Deleting the row after export proves that the later count of 1 comes from the copied file.
    new Delete().from(Item.class).where("guid = ?", i.guid).execute();
    assertEquals(0, ItemService.count(D.from_s(i.time)));
    a.findViewById(R.id.in).performClick();
    assertEquals(a.getString(R.string.imported), ShadowToast.getTextOfLatestToast());
    // Import reopens the database on the copied file, so the deleted entry is counted again.
    assertEquals(1, ItemService.count(D.from_s(i.time)));
  }

  @Test
  public void importWithoutExportLeavesDatabase() {
    Item i = Ui.save("20200506 070809", "2020-05-06 07:08:09", "keep", null);
    SettingActivity a = open();
    a.findViewById(R.id.in).performClick();
    // With no exported file, importDB shows the no_export message and returns before closing or
    // replacing the database.
    assertTrue(ShadowToast.getTextOfLatestToast().startsWith(a.getString(R.string.no_export, "")));
    assertEquals(1, ItemService.count(D.from_s(i.time)));
  }
}
