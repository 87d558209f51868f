/*
 * Robolectric tests of ItemService queries on rows saved just before each query. They pin down
 * word search, where every word must match, a #tag matches only whole, and a plain word matches
 * inside longer text. They also cover month paging with limit, offset and order, the ascending
 * month list, tags newest first without repeats, day counts and day lists. The album case splits a
 * picture field on ### and keeps only files that exist.
 */
package clear.sdiary;

import static org.junit.Assert.*;

import clear.sdiary.model.Item;
import clear.sdiary.model.ItemService;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ItemServiceTest {
  private static List<String> guids(List<Item> items) {
    List<String> l = new ArrayList<String>();
    for (Item i : items) l.add(i.guid);
    return l;
  }

  @Test
  public void findByWord() {
    Ui.save("g1", "2024-05-01 10:00:00", "rain #trip", null);
    Ui.save("g2", "2024-05-02 10:00:00", "sun #trip", null);
    Ui.save("g3", "2024-05-03 10:00:00", "rain", null);
    Ui.save("g4", "2024-05-04 10:00:00", "tripod", null);
    // Both words must match, so only g1 with rain and #trip is found, and g3 with rain but no tag
    // is not.
    assertEquals(Arrays.asList("g1"), guids(ItemService.findByWord(new String[] {"#trip", "rain"}, 10, 0, "asc")));
    assertEquals(Arrays.asList("g2", "g1"), guids(ItemService.findByWord(new String[] {"#trip"}, 10, 0, "desc")));
    // #tri finds nothing because a tag does not match a prefix of a longer tag.
    assertTrue(ItemService.findByWord(new String[] {"#tri"}, 10, 0, "asc").isEmpty());
    // A plain trip matches inside #trip and inside tripod, so g1, g2 and g4 return and g3 does
    // not.
    assertEquals(Arrays.asList("g1", "g2", "g4"), guids(ItemService.findByWord(new String[] {"trip"}, 10, 0, "asc")));
  }

  @Test
  public void findByYmAndMonths() {
    Ui.save("g6", "2024-06-01 10:00:00", "june", null);
    Ui.save("g2", "2024-05-02 10:00:00", "b", null);
    Ui.save("g1", "2024-05-01 10:00:00", "a", null);
    Ui.save("g3", "2024-05-03 10:00:00", "c", null);
    Ui.save("g4", "2024-04-30 23:00:00", "april", null);
    // April 30 falls outside May. Limit 2 and offset 0 ascending give g1 and g2, while descending
    // order g3, g2, g1 with offset 1 skips g3.
    assertEquals(Arrays.asList("g1", "g2"), guids(ItemService.findByYm("2024-05", 2, 0, "asc")));
    assertEquals(Arrays.asList("g2", "g1"), guids(ItemService.findByYm("2024-05", 2, 1, "desc")));
    assertEquals(Arrays.asList("g3", "g2", "g1"), guids(ItemService.findByYm("2024-05", 10, 0, "desc")));
    // Each month is listed once in ascending order, even though 2024-05 has three entries.
    assertEquals(Arrays.asList("2024-04", "2024-05", "2024-06"), ItemService.getYmList());
  }

  @Test
  public void findTagsNewestFirst() {
    Ui.save("20240501 100000", "2024-05-01 10:00:00", "#a #b", null);
    Ui.save("20240503 100000", "2024-05-03 10:00:00", "#c #a", null);
    Ui.save("20240504 100000", "2024-05-04 10:00:00", "no tags", null);
    // c from the newest entry comes first, and a appears once though two entries carry it. The
    // untagged entry adds nothing.
    assertEquals(Arrays.asList("c", "a", "b"), ItemService.findTags());
  }

  @Test
  public void countAndFindByYmd() {
    Ui.save("g1", "2024-05-03 08:00:00", "a", null);
    Ui.save("g2", "2024-05-03 21:00:00", "b", null);
    Ui.save("g3", "2024-05-04 10:00:00", "c", null);
    // A time of 15:00 on 2024-05-03 (month 4 is May) counts the whole day, which finds the 08:00
    // and 21:00 entries. 2024-05-05 has none.
    assertEquals(2, ItemService.count(new GregorianCalendar(2024, 4, 3, 15, 0).getTime()));
    assertEquals(0, ItemService.count(new GregorianCalendar(2024, 4, 5).getTime()));
    // Within a day the 21:00 entry comes before the 08:00 one.
    assertEquals(Arrays.asList("g2", "g1"), guids(ItemService.findByYmd("2024-05-03", 10, 0)));
  }

  @Test
  public void findAlbum() throws Exception {
    File f1 = File.createTempFile("pic", ".jpg"), f2 = File.createTempFile("pic", ".jpg");
    f1.deleteOnExit();
    f2.deleteOnExit();
    String missing = new File(f1.getParentFile(), "missing-" + System.nanoTime() + ".jpg").getPath();
    Ui.save("g1", "2024-05-01 10:00:00", "pics", f1.getPath() + "###" + missing + "###" + f2.getPath());
    Ui.save("g2", "2024-05-02 10:00:00", "none", null);
    Ui.save("g3", "2024-05-03 10:00:00", "empty", "");
    List<Item> album = ItemService.findAlbum(10, 0);
    // g1's two real files give two album items in field order, and the second still carries guid
    // g1. The missing path, the null field and the empty field add nothing.
    assertEquals(2, album.size());
    assertEquals(f1.getPath(), album.get(0).path);
    assertEquals(f2.getPath(), album.get(1).path);
    assertEquals("g1", album.get(1).guid);
  }
}
