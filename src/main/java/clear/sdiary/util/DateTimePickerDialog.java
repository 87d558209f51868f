/*
 * Builds an alert dialog that holds a date picker above a time picker inside a scroll view, with
 * both set from one initial Date. Only the positive button reports back: it hands the listener
 * both picker views and the picked year, zero-based month, day, hour of day and minute. The
 * negative button has no click listener, so pressing it only dismisses the dialog.
 */
package clear.sdiary.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * A date picker above a time picker, both starting at the given date. "OK" passes the picked
 * values to the listener; "Cancel" does nothing.
 */
public class DateTimePickerDialog extends AlertDialog {

  /**
   * The month comes straight from DatePicker.getMonth(), so May arrives as 4. The hour is 0 to 23
   * even when the picker shows a 12-hour clock.
   */
  public interface OnDateTimeSetListener {
    void onDateTimeSet(DatePicker datePickerView, TimePicker timePickerView, int year,
        int monthOfYear, int dayOfMonth, int hourOfDay, int minute);
  }

  /**
   * The annotation covers setCurrentHour and its companions, which the platform deprecated in
   * favour of setHour and setMinute.
   */
  @SuppressWarnings("deprecation")
  public DateTimePickerDialog(Context context, final OnDateTimeSetListener listener, Date initial,
      boolean is24HourView) {
    super(context);
    // The fields are read in the default time zone, and initial must not be null because setTime
    // dereferences it.
    Calendar cal = Calendar.getInstance();
    cal.setTime(initial);

    final DatePicker datePicker = new DatePicker(context);
    // With no change listener, the values are read only when OK is pressed.
    datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
        cal.get(Calendar.DAY_OF_MONTH), null);

    final TimePicker timePicker = new TimePicker(context);
    timePicker.setIs24HourView(is24HourView);
    timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
    timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));

    LinearLayout layout = new LinearLayout(context);
    layout.setOrientation(LinearLayout.VERTICAL);
    layout.addView(datePicker);
    layout.addView(timePicker);
    // The scroll view lets both pickers be reached on short screens where they would not fit
    // together.
    ScrollView scroll = new ScrollView(context);
    scroll.addView(layout);
    setView(scroll);

    setButton(BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        // Drops focus so a value typed into a picker is committed first
        datePicker.clearFocus();
        timePicker.clearFocus();
        if (listener != null) {
          listener.onDateTimeSet(datePicker, timePicker, datePicker.getYear(),
              datePicker.getMonth(), datePicker.getDayOfMonth(), timePicker.getCurrentHour(),
              timePicker.getCurrentMinute());
        }
      }
    });
    // The dialog dismisses itself on any button press, so cancelling needs no listener.
    setButton(BUTTON_NEGATIVE, "Cancel", (DialogInterface.OnClickListener) null);
  }

}
