/*
 * Decorates timessquare calendar cells: each selectable cell shows its day number and, on a second
 * smaller line, the number of diary items that day from ItemService.count. Colouring of Sundays,
 * Saturdays and dates for which H.isH is true applies only when the default language is Japanese
 * and setColor enabled colouring. The database is queried once for each cell decorated.
 */
package clear.sdiary.util;

import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;

import clear.sdiary.model.ItemService;

import com.squareup.timessquare.CalendarCellDecorator;
import com.squareup.timessquare.CalendarCellView;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ItemDecorator implements CalendarCellDecorator {

  private String blue = "#64B5F6";
  private String red = "#F06292";
  /**
   * Colour of the count text in unselected cells; it stays null until setColor is called.
   */
  private String color_;
  private boolean isJa = false;
  private boolean isCol = false;

  public ItemDecorator() {
    Locale locale = Locale.getDefault();
    String language = locale.getLanguage();
    if("ja".equals(language)) {
      isJa = true;
    }
  }

  /**
   * Only isColor == 1 turns on weekday colouring, and any other value turns it off; color is
   * applied to item counts in cells that are not selected.
   */
  public void setColor(String color, int isColor) {
    this.color_ = color;
    this.isCol = (isColor == 1);
  }

  @Override
  public void decorate(CalendarCellView cellView, final Date date) {

    // Cells that are not selectable are left with their default text.
    if (cellView.isSelectable()) {

      Calendar cal = Calendar.getInstance();
      cal.setTime(date);
      final int week = cal.get(Calendar.DAY_OF_WEEK);

      String week_font_from = "<font>";
      // Red takes precedence, so a Saturday for which H.isH is true is shown red rather than blue.
      if ((isCol && isJa) && (week == Calendar.SUNDAY || H.isH(date))) {
        week_font_from = "<font color='" + red + "'>";
      } else if ((isCol && isJa) && week == Calendar.SATURDAY) {
        week_font_from = "<font color='" + blue + "'>";
      }

      long count = ItemService.count(date);

      // Date.getDate gives the day of the month in the default time zone, for example "12".
      String dateString = Integer.toString(date.getDate());

      String html;
      if (count > 0) {
        // A selected cell shows its count in white, not in color_.
        if (cellView.isSelected()) {
          html = week_font_from + dateString + "</font><br><font color='#FFFFFF'> " + String.valueOf(count) + "</font>";
        } else {
          html = week_font_from + dateString + "</font><br><font color='" + color_ + "'> " + String.valueOf(count) + "</font>";
        }
      } else {
        // The "&nbsp" line gives empty cells a second line as well.
        html = week_font_from + dateString + "</font><br>&nbsp";
      }

      Spanned s = Html.fromHtml(html);
      SpannableString string = new SpannableString(s);
      // The parsed text begins with the day digits, so the span runs from dateString.length() to
      // the end and shrinks the line break and the count to 90% while the day number keeps full
      // size; for "12" it starts at index 2.
      string.setSpan(
          new RelativeSizeSpan(0.9f)
          , dateString.length()
          , string.length()
          , Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
      cellView.setText(string);
    }
  }
}
