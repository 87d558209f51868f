package clear.sdiary.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import clear.sdiary.R;
import clear.sdiary.model.ItemService;
import clear.sdiary.util.ItemDecorator;

import com.squareup.timessquare.CalendarCellDecorator;
import com.squareup.timessquare.CalendarPickerView;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/**
 * Months of days from the oldest month with entries to a year ahead. Each day shows its number of
 * entries, and a tap opens that day's list.
 */
public class CalendarActivity extends MyActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calendar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);

		// The range starts on the first day of the oldest month that has entries, else this month.
		Calendar min = Calendar.getInstance();
		for (String ym : ItemService.getYmList()) {
			if (ym != null) {
				min.set(Integer.parseInt(ym.substring(0, 4)), Integer.parseInt(ym.substring(5, 7)) - 1, 1);
				break;
			}
		}
		min.set(Calendar.DAY_OF_MONTH, 1);
		Calendar max = Calendar.getInstance();
		max.add(Calendar.YEAR, 1);

		// times-square takes the first day of the week from the locale: "list_cal" 1 is Monday.
		Locale locale = Locale.getDefault();
		if (pref.getInt("list_cal", 0) == 1) {
			locale = new Locale.Builder().setLocale(locale).setUnicodeLocaleKeyword("fw", "mon").build();
		}

		ItemDecorator decorator = new ItemDecorator();
		decorator.setColor(getResources().getStringArray(R.array.list_color)[pref.getInt("list_theme", 6)],
				pref.getInt("list_cal_color", 1));
		CalendarPickerView calendar = (CalendarPickerView) findViewById(R.id.calendar);
		calendar.setDecorators(Collections.<CalendarCellDecorator>singletonList(decorator));
		calendar.init(min.getTime(), max.getTime(), locale).withSelectedDate(new Date());
		calendar.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
			@Override
			public void onDateSelected(Date date) {
				Intent intent = new Intent(CalendarActivity.this, LoadByDayActivity.class);
				intent.putExtra("date", date);
				startActivity(intent);
			}

			@Override
			public void onDateUnselected(Date date) {
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
