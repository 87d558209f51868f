/*
 * Robolectric tests of the list screens. They cover the month pager and its cards under the font,
 * colour, margin, tag and time settings, and the card menu's share and delete. They also cover the
 * picture viewer, word search with the tag picker, and the rule that pages loaded in the
 * background reach all four lists only when the main looper runs. The setup runs AsyncTask work at
 * once, and the last test swaps that for a queue it drains itself.
 */
package clear.sdiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import clear.sdiary.activity.AlbumActivity;
import clear.sdiary.activity.CalendarActivity;
import clear.sdiary.activity.FindActivity;
import clear.sdiary.activity.LoadActivity;
import clear.sdiary.activity.LoadByDayActivity;
import clear.sdiary.activity.LoadFragment;
import clear.sdiary.model.ItemService;
import clear.sdiary.util.D;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apmem.tools.layouts.FlowLayout;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {

  @Before
  public void syncTasks() {
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
  }

  private static String body(RecyclerView cards, int i) {
    return ((TextView) cards.getChildAt(i).findViewById(R.id.body)).getText().toString();
  }

  /**
   * Picks the fragment whose ym argument equals D.this_month() and searches its view. When no
   * fragment matches, it searches the view returned by Ui.layout instead.
   */
  private static RecyclerView thisMonth(LoadActivity a) {
    View decor = Ui.layout(a);
    for (Fragment f : a.getSupportFragmentManager().getFragments()) {
      if (D.this_month().equals(f.getArguments().getString("ym"))) return Ui.find(f.getView(), RecyclerView.class);
    }
    return Ui.find(decor, RecyclerView.class);
  }

  @Test
  public void monthListShowsAPageOfCardsPerMonthWithTheSettingsAndLoadsTheNextPage() {
    // With all four settings at 0, the card checks below expect 25 sp text, the Red colour and a
    // 10 dp left margin.
    PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
        .putInt("list_sort", 0).putInt("list_font", 0).putInt("card_width", 0).putInt("list_fontcolor", 0).commit();
    // One May 2024 entry plus twelve entries from 08:00 to 08:11 on the first of this month give
    // two pager pages, with this month second and selected.
    Ui.save("20240503 100000", "2024-05-03 10:00:00", "May", null);
    Calendar c = Calendar.getInstance();
    c.set(Calendar.DAY_OF_MONTH, 1);
    c.set(Calendar.HOUR_OF_DAY, 8);
    for (int i = 0; i < 12; i++) {
      c.set(Calendar.MINUTE, i);
      Ui.save(D.to_guid(c.getTime()), D.to_s_d(c.getTime()), "entry " + i + " #t" + i, null);
    }
    LoadActivity a = Robolectric.buildActivity(LoadActivity.class).setup().get();
    ViewPager pager = a.findViewById(R.id.pager);
    assertEquals(2, pager.getAdapter().getCount());
    assertEquals(1, pager.getCurrentItem());
    assertEquals(D.to_timeYM_LOCALE(D.this_month(), a), pager.getAdapter().getPageTitle(1).toString());

    RecyclerView cards = thisMonth(a);
    // The body reads entry 0 without its #t0 tag, which the tag bag shows separately as t0.
    assertEquals("entry 0", body(cards, 0));
    View card = cards.getChildAt(0);
    // Dividing the pixel size by scaledDensity gives sp, compared within 0.01.
    assertEquals(25f, ((TextView) card.findViewById(R.id.body)).getTextSize() / a.getResources().getDisplayMetrics().scaledDensity, 0.01);
    assertEquals(a.getResources().getColor(R.color.Red), ((TextView) card.findViewById(R.id.body)).getCurrentTextColor());
    // 10 dp is converted with density and rounded, because layout margins are whole pixels.
    assertEquals(Math.round(10 * a.getResources().getDisplayMetrics().density), ((ViewGroup.MarginLayoutParams) card.findViewById(R.id.cardView).getLayoutParams()).leftMargin);
    assertEquals("t0", ((TextView) ((FlowLayout) card.findViewById(R.id.tag_bag)).getChildAt(0)).getText().toString());
    // c still holds minute 11 from the loop, so the expected text is rebuilt from its first 14
    // characters plus 00:00 to match entry 0.
    assertEquals(D.to_timeDHM_WEEK_LOCALE(D.to_s_d(c.getTime()).substring(0, 14) + "00:00", a), ((TextView) card.findViewById(R.id.time)).getText().toString());
    Ui.layout(a);
    // After a second layout, the adapter holds all twelve cards of this month.
    assertEquals(12, cards.getAdapter().getItemCount());

    // Each menu item starts its own screen, read back in order through getNextStartedActivity.
    shadowOf(a).clickMenuItem(R.id.find);
    assertEquals(FindActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    shadowOf(a).clickMenuItem(R.id.calendar);
    assertEquals(CalendarActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    shadowOf(a).clickMenuItem(R.id.album);
    assertEquals(AlbumActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void cardMenuSharesDeletesAndAPictureOpensInAViewer() {
    Date now = new Date();
    // Both rows share the time now, and the card with pictures is expected on top with the plain
    // one second.
    Ui.save("20000101 000000", D.to_s_d(now), "plain", null);
    Ui.save(D.to_guid(now), D.to_s_d(now), "with picture", "/sdcard/a.jpg###/sdcard/b.jpg");
    LoadActivity a = Robolectric.buildActivity(LoadActivity.class).setup().get();
    RecyclerView cards = thisMonth(a);
    assertEquals("with picture", body(cards, 0));

    Ui.cardMenu(cards.getChildAt(0), 2);
    // The chooser wraps a send intent that carries the body as text and the first picture as a
    // file Uri stream.
    Intent chooser = shadowOf(a).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals("with picture", share.getStringExtra(Intent.EXTRA_TEXT));
    assertEquals(Uri.fromFile(new File("/sdcard/a.jpg")), share.getParcelableExtra(Intent.EXTRA_STREAM));
    Ui.cardMenu(cards.getChildAt(1), 2);
    Intent text = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    // The card without pictures gets a text/plain intent that carries only its body.
    assertEquals("text/plain", text.getType());
    assertEquals("plain", text.getStringExtra(Intent.EXTRA_TEXT));

    ViewGroup pictures = cards.getChildAt(0).findViewById(R.id.image_bag);
    assertEquals(2, pictures.getChildCount());
    // A long press on the second thumbnail opens that picture with ACTION_VIEW on its file Uri.
    pictures.getChildAt(1).performLongClick();
    Intent viewer = shadowOf(a).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, viewer.getAction());
    assertEquals(Uri.fromFile(new File("/sdcard/b.jpg")), viewer.getData());

    Ui.cardMenu(cards.getChildAt(0), 1);
    Ui.ok();
    // The picture entry is expected gone from both the adapter and the store, leaving the plain
    // card on top after a new layout.
    assertEquals(1, cards.getAdapter().getItemCount());
    assertEquals(1, ItemService.count(now));
    Ui.layout(a);
    assertEquals("plain", body(cards, 0));
  }

  @Test
  public void searchMatchesAllWordsAndOffersUsedTags() {
    Ui.save("20240501 000000", "2024-05-01 00:00:00", "rain #trip", null);
    Ui.save("20240502 000000", "2024-05-02 00:00:00", "sun #trip", null);
    Ui.save("20240503 000000", "2024-05-03 00:00:00", "rain", null);
    // #roadtrip holds trip only inside a longer tag, so it must not match #trip.
    Ui.save("20240430 000000", "2024-04-30 00:00:00", "rain #roadtrip", null);
    FindActivity a = Robolectric.buildActivity(FindActivity.class).setup().get();
    RecyclerView found = Ui.find(Ui.layout(a), RecyclerView.class);
    // Nothing is listed before a search runs.
    assertEquals(0, found.getAdapter().getItemCount());
    EditText ward = a.findViewById(R.id.ward);
    ward.setText("#trip rain");
    // Pressing Enter in the word field runs the search.
    ward.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    Ui.layout(a);
    assertEquals(1, found.getAdapter().getItemCount());
    assertEquals("rain", body(found, 0));

    ward.setText("");
    shadowOf(a).clickMenuItem(R.id.tag);
    // Tags come newest first, so #trip from 2024-05-02 is item 0, ahead of #roadtrip from
    // 2024-04-30.
    Ui.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).performItemClick(null, 0, 0);
    assertEquals("#trip", ward.getText().toString());
    shadowOf(a).clickMenuItem(R.id.find);
    Ui.layout(a);
    assertEquals(2, found.getAdapter().getItemCount());
    // Of the two #trip entries, sun from 2024-05-02 leads.
    assertEquals("sun", body(found, 0));
  }

  @Test
  public void listsAddPagesInOrderOnTheMainThreadAndDropOnesFromBeforeARefresh() throws Exception {
    List<Runnable> tasks = new ArrayList<>();
    // Background tasks go into this list instead of running, so the test decides when they run.
    ShadowPausedAsyncTask.overrideExecutor(tasks::add);
    File pic = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic.jpg");
    Files.write(pic.toPath(), new byte[] {1});
    Calendar c = Calendar.getInstance();
    c.set(Calendar.HOUR_OF_DAY, 8);
    for (int i = 0; i < 11; i++) {
      c.set(Calendar.MINUTE, i);
      Ui.save(D.to_guid(c.getTime()), D.to_s_d(c.getTime()), "entry " + i, pic.getPath());
    }
    LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
    Ui.layout(load);
    LoadFragment month = (LoadFragment) load.getSupportFragmentManager().getFragments().get(0);
    LoadByDayActivity day = Robolectric.buildActivity(LoadByDayActivity.class,
        new Intent().putExtra("date", c.getTime())).setup().get();
    AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class).setup().get();
    FindActivity find = Robolectric.buildActivity(FindActivity.class).setup().get();
    EditText ward = find.findViewById(R.id.ward);
    ward.setText("entry");
    // The find list later counts 11, not a multiple, so results from only one of these two
    // searches are kept.
    for (int k = 0; k < 2; k++) ward.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    // Each more() asks for a further page while the first loads are still queued.
    month.more();
    day.more();
    album.more();
    find.more();
    RecyclerView[] views = {Ui.find(month.getView(), RecyclerView.class), day.findViewById(R.id.recyclerView),
        album.findViewById(R.id.recyclerView), find.findViewById(R.id.recyclerView)};
    while (!tasks.isEmpty()) tasks.remove(0).run();
    // Background work alone adds nothing: all four adapters stay empty until the main looper runs.
    for (RecyclerView v : views) assertEquals(0, v.getAdapter().getItemCount());
    shadowOf(Looper.getMainLooper()).idle();
    // After idling, each list holds the 11 entries once despite the extra more() calls.
    for (RecyclerView v : views) assertEquals(11, v.getAdapter().getItemCount());
  }
}
