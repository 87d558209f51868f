package clear.sdiary.activity;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;

import clear.sdiary.R;

/**
 * Base of every screen. It applies the theme saved as "list_theme" before the content is built.
 * The styles follow the list_theme and list_color arrays, so the order must not change.
 */
public class MyActivity extends AppCompatActivity {

	private static final int[] THEMES = {
			R.style.AppTheme_Red, R.style.AppTheme_Pink, R.style.AppTheme_Purple, R.style.AppTheme_DeepPurple,
			R.style.AppTheme_Indigo, R.style.AppTheme_Blue, R.style.AppTheme_LightBlue, R.style.AppTheme_Cyan,
			R.style.AppTheme_Teal, R.style.AppTheme_Green, R.style.AppTheme_LightGreen, R.style.AppTheme_Lime,
			R.style.AppTheme_Yellow, R.style.AppTheme_Amber, R.style.AppTheme_Orange, R.style.AppTheme_DeepOrange,
			R.style.AppTheme_Brown, R.style.AppTheme_Grey, R.style.AppTheme_BlueGrey, R.style.AppTheme_Black};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(THEMES[PreferenceManager.getDefaultSharedPreferences(this).getInt("list_theme", 6)]);
		super.onCreate(savedInstanceState);
	}
}
