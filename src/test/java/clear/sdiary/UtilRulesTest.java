/*
 * Unit tests of the text, path, date and holiday helpers, each pinning exact outputs for small
 * inputs, including the fallbacks for text that cannot be parsed.
 */
package clear.sdiary;

import static org.junit.Assert.*;

import android.content.Context;
import android.widget.ImageView;
import clear.sdiary.util.D;
import clear.sdiary.util.H;
import clear.sdiary.util.S;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {
  /**
   * The month is given 1-based and shifted for GregorianCalendar's 0-based months; the time is
   * read in the default time zone.
   */
  private static Date at(int y, int m, int d, int h, int mi, int s) {
    return new GregorianCalendar(y, m - 1, d, h, mi, s).getTime();
  }

  @Test
  public void tags() {
    // Repeated tags appear once, in first-seen order, each followed by a comma.
    assertEquals("a,b,", S.to_t("#a #b #a"));
    // A full-width number sign counts as #.
    assertEquals("x,y,", S.to_t("\uff03x #y"));
    assertEquals("x", S.rm_tag("x #ab #a"));
  }

  @Test
  public void paths() {
    assertTrue(S.from_path(null).isEmpty());
    // Six hash marks give two entries with no empty one between them, while to_path joins with
    // three.
    assertEquals(Arrays.asList("a", "b"), S.from_path("a######b"));
    Context c = RuntimeEnvironment.getApplication();
    ImageView v1 = new ImageView(c), v2 = new ImageView(c);
    v1.setTag("/p/1.jpg");
    v2.setTag("/p/2.jpg");
    assertEquals("/p/1.jpg###/p/2.jpg", S.to_path(Arrays.asList(v1, v2)));
  }

  @Test
  public void splitOnFullWidthSpace() {
    assertArrayEquals(new String[] {"a", "b", "c"}, S.split("a\u3000b c"));
  }

  @Test
  public void dateFormats() {
    Date d = at(2014, 7, 5, 9, 3, 1);
    assertEquals("20140705 090301", D.to_guid(d));
    assertEquals("2014-07-05 09:03:01", D.to_s_d(d));
    assertEquals("2014-07-05", D.to_s_ymd(d));
    assertEquals(d, D.from_s("2014-07-05 09:03:01"));
  }

  @Test
  public void dateFallbacks() {
    Context c = RuntimeEnvironment.getApplication();
    // Unparseable text falls back to about the current time, checked within 5 seconds.
    assertTrue(Math.abs(D.from_s("bad").getTime() - System.currentTimeMillis()) < 5000);
    assertEquals("", D.to_timeYMDHM_WEEK_LOCALE("bad", c));
    assertEquals("07", D.to_timeYM_LOCALE("abcd-07", c));
    assertEquals("2014/07", D.to_timeYM_LOCALE("2014-07", c));
  }

  @Test
  public void holidays() {
    assertTrue(H.isH(at(2014, 5, 3, 12, 0, 0)));
    assertFalse(H.isH(at(2014, 5, 7, 12, 0, 0)));
    assertFalse(H.isH(at(2033, 1, 1, 12, 0, 0)));
  }
}
