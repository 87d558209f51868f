/*
 * Robolectric tests of the calendar screen. Setup saves three rows: two today at 9 and 10 o'clock
 * and one tomorrow at 9. The first test opens the calendar from the month list's menu and checks
 * that today's cell shows its day number with a count of 2, while another day of the month shows
 * no digits. It then taps today and expects the by-day list to show both cards, newest first. The
 * second test checks that list_cal set to 1 makes the week header start on Monday.
 */
package clear.sdiary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;
import clear.sdiary.activity.*;
import clear.sdiary.util.D;
import com.squareup.timessquare.CalendarCellView;
import java.text.SimpleDateFormat;
import java.util.*;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class CalendarActivityTest {
  private final Calendar today = Calendar.getInstance();

  @Before
  public void setUp() {
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    String[] bodies = {"early", "late", "tomorrow"};
    for (int k = 0; k < 3; k++) {
      Calendar c = (Calendar) today.clone();
      // k / 2 gives 0, 0, 1 and 9 + k % 2 gives 9, 10, 9, which makes two entries today and one
      // tomorrow.
      c.add(Calendar.DAY_OF_MONTH, k / 2);
      c.set(Calendar.HOUR_OF_DAY, 9 + k % 2);
      Ui.save(D.to_guid(c.getTime()), D.to_s_d(c.getTime()), bodies[k], null);
    }
  }

  // Lays the screen out and returns the first month of its calendar.
  private static ViewGroup firstMonth(CalendarActivity a) {
    Ui.layout(a);
    // Child 0 of the picker is taken as the first month, and callers read its child 1 as the grid
    // whose row 0 is the weekday header.
    return (ViewGroup) ((ViewGroup) a.findViewById(R.id.calendar)).getChildAt(0);
  }

  @Test
  public void monthListOpensCalendarWhoseTodayCellOpensThatDayNewestFirst() {
    LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    shadowOf(load).clickMenuItem(R.id.calendar);
    Intent cal = shadowOf(load).getNextStartedActivity();
    assertEquals(CalendarActivity.class.getName(), cal.getComponent().getClassName());
    CalendarActivity a = Robolectric.buildActivity(CalendarActivity.class, cal).setup().get();
    ViewGroup grid = (ViewGroup) firstMonth(a).getChildAt(1);
    CalendarCellView todayCell = null, empty = null;
    int day = today.get(Calendar.DAY_OF_MONTH);
    for (int r = 1; r < grid.getChildCount(); r++) {
      for (int c = 0; c < 7; c++) {
        CalendarCellView cell = (CalendarCellView) ((ViewGroup) grid.getChildAt(r)).getChildAt(c);
        // Cells from neighbouring months are skipped. Tomorrow's cell is never picked as the empty
        // one because it holds an entry.
        if (!cell.isCurrentMonth()) continue;
        String n = cell.getText().toString().split("\n")[0];
        if (cell.isToday()) todayCell = cell;
        else if (!n.equals(String.valueOf(day + 1))) empty = cell;
      }
    }
    // Spaces are stripped before comparing, so on the 15th today's cell must read 15, a line
    // break, then 2.
    assertEquals(day + "\n2", todayCell.getText().toString().replace(" ", ""));
    // The text after the first line break must contain no digit, so a day without entries shows no
    // count.
    assertFalse(empty.getText().toString().split("\n", 2)[1].matches(".*\\d.*"));

    todayCell.performClick();
    Intent byDay = shadowOf(a).getNextStartedActivity();
    assertEquals(LoadByDayActivity.class.getName(), byDay.getComponent().getClassName());
    // Both sides go through the same formatting, so only the calendar day is compared and not the
    // time.
    assertEquals(D.to_s_ymd(today.getTime()), D.to_s_ymd((Date) byDay.getSerializableExtra("date")));

    LoadByDayActivity list = Robolectric.buildActivity(LoadByDayActivity.class, byDay).setup().get();
    Ui.layout(list);
    RecyclerView rv = list.findViewById(R.id.recyclerView);
    assertEquals(2, rv.getAdapter().getItemCount());
    // Of today's two entries, the 10 o'clock one with body late must be the first card.
    assertEquals("late", ((TextView) rv.getChildAt(0).findViewById(R.id.body)).getText().toString());
  }

  @Test
  public void weeksStartOnMondayWithListCal1() {
    PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("list_cal", 1).commit();
    CalendarActivity a = Robolectric.buildActivity(CalendarActivity.class).setup().get();
    ViewGroup header = (ViewGroup) ((ViewGroup) firstMonth(a).getChildAt(1)).getChildAt(0);
    Calendar monday = Calendar.getInstance();
    monday.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
    // The header's first cell is compared with the short name of a Monday in the default locale.
    assertEquals(new SimpleDateFormat("EEE", Locale.getDefault()).format(monday.getTime()),
        ((TextView) header.getChildAt(0)).getText().toString());
  }
}
