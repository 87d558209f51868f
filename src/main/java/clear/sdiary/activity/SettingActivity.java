/*
 * Binds a set of spinners, a password field and a skin-image picker to the default
 * SharedPreferences, showing the stored values on open and writing them all back only when the
 * save button is pressed, which then finishes with RESULT_OK. Each spinner is stored as its
 * selected index, read with its own default index. A picked skin image arrives through a content
 * chooser and, depending on the "file_copy" value read at start, is copied into a folder named
 * after the app on external storage. Further buttons run the database export or import, open the
 * app's store page, or share a link to it. CustomAdapter colours each entry of the theme and
 * font-colour lists with a matching colour string.
 */
package clear.sdiary.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import clear.sdiary.R;
import clear.sdiary.util.D;
import clear.sdiary.util.ExportImportDB;
import clear.sdiary.util.GetFilePathFromDevice;
import clear.sdiary.util.S;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Date;
import java.util.Locale;

public class SettingActivity extends MyActivity {

	static final int REQUEST_CONFIG = 100;
	private SharedPreferences pref_;
	private SharedPreferences.Editor editor_;
	private Spinner list_font_;
	private Spinner list_fonttype_;
	private Spinner list_fontcolor_;
	private Spinner list_cal_;
	private Spinner list_cal_color_;
	private Spinner list_theme_;
	private Spinner list_lock_;
	private Spinner list_sort_;
	private Spinner file_copy_;
	private TextView color_label_;
	private Spinner list_hidebutton_;
	private Spinner card_width_;
	private EditText pass_;
	private Button skin_;
	private ImageView preview_;
	/**
	 * Read once in onCreate, so changing the file_copy spinner only takes effect the next time the
	 * screen is opened.
	 */
	private boolean is_copy_;
	/**
	 * The skin path that save() stores; null means no skin, whether never set or cleared through
	 * the preview dialog.
	 */
	private String path_ = null;
	/**
	 * Set only by the CustomAdapter constructor, so it is true only after one of those adapters
	 * has been built on a Japanese locale.
	 */
	private boolean isJa = false;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pref_ = PreferenceManager.getDefaultSharedPreferences(this);
		editor_ = pref_.edit();
		// The default 1 matches the default selection of the file_copy spinner, so an unset
		// preference both shows and behaves as copying.
		is_copy_ = (pref_.getInt("file_copy", 1) == 1);
		setContentView(R.layout.activity_config);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		Button save = (Button) findViewById(R.id.save);
		save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				save();
				// The caller gets RESULT_OK only through this button; leaving by the home arrow or
				// back finishes without saving.
				setResult(RESULT_OK);
				finish();
			}
		});

		TextView fonttype_label = (TextView) findViewById(R.id.fonttypes_label);
		list_fonttype_ = (Spinner) findViewById(R.id.fonttypes);
		Locale locale = Locale.getDefault();
		String language = locale.getLanguage();
		if ("ja".equals(language) || "en".equals(language)) {
			ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
					R.array.list_fonttype, android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			list_fonttype_.setAdapter(adapter);
			// The stored value is an index into the list_fonttype array, so it must stay below
			// that array's length.
			list_fonttype_.setSelection(pref_.getInt("list_fonttype", 1));
		} else {
			// The font-type choice is offered only for Japanese and English.
			fonttype_label.setVisibility(View.GONE);
			list_fonttype_.setVisibility(View.GONE);
		}

		list_font_ = (Spinner) findViewById(R.id.fonts);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.list_font,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		list_font_.setAdapter(adapter);
		list_font_.setSelection(pref_.getInt("list_font", 2));

		list_theme_ = (Spinner) findViewById(R.id.themes);
		String[] themes = getResources().getStringArray(R.array.list_theme);
		String[] colors = getResources().getStringArray(R.array.list_color);
		// Building this adapter also sets isJa, which is why it must come before the
		// calendar-colour block below that reads it.
		CustomAdapter themeadapter = new CustomAdapter(getApplicationContext(),
				android.R.layout.simple_spinner_dropdown_item, themes, colors);
		list_theme_.setAdapter(themeadapter);
		list_theme_.setSelection(pref_.getInt("list_theme", 6));

		list_fontcolor_ = (Spinner) findViewById(R.id.fontcolor);
		// The font colour reuses the same names and colours as the theme list, so both stored
		// indexes point into the same palette.
		CustomAdapter adapter3 = new CustomAdapter(getApplicationContext(), android.R.layout.simple_spinner_dropdown_item,
				themes, colors);
		list_fontcolor_.setAdapter(adapter3);
		list_fontcolor_.setSelection(pref_.getInt("list_fontcolor", 17));

		list_lock_ = (Spinner) findViewById(R.id.lock);
		ArrayAdapter<CharSequence> adapter4 = ArrayAdapter.createFromResource(this, R.array.list_lock,
				android.R.layout.simple_spinner_item);
		adapter4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		list_lock_.setAdapter(adapter4);
		list_lock_.setSelection(pref_.getInt("list_lock", 0));

		list_hidebutton_ = (Spinner) findViewById(R.id.hidebutton);
		ArrayAdapter<CharSequence> adapter4_2 = ArrayAdapter.createFromResource(this, R.array.list_lock,
				android.R.layout.simple_spinner_item);
		adapter4_2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		list_hidebutton_.setAdapter(adapter4_2);
		list_hidebutton_.setSelection(pref_.getInt("list_hidebutton", 0));

		list_sort_ = (Spinner) findViewById(R.id.sort_function);
		ArrayAdapter<CharSequence> adapter5 = ArrayAdapter.createFromResource(this, R.array.list_sort,
				android.R.layout.simple_spinner_item);
		adapter5.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		list_sort_.setAdapter(adapter5);
		list_sort_.setSelection(pref_.getInt("list_sort", 1));

		file_copy_ = (Spinner) findViewById(R.id.file_copy);
		ArrayAdapter<CharSequence> adapter6 = ArrayAdapter.createFromResource(this, R.array.list_lock,
				android.R.layout.simple_spinner_item);
		adapter6.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		file_copy_.setAdapter(adapter6);
		file_copy_.setSelection(pref_.getInt("file_copy", 1));

		list_cal_ = (Spinner) findViewById(R.id.cal);
		ArrayAdapter<CharSequence> adapter7 = ArrayAdapter.createFromResource(this, R.array.list_cal,
				android.R.layout.simple_spinner_item);
		adapter7.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		list_cal_.setAdapter(adapter7);
		list_cal_.setSelection(pref_.getInt("list_cal", 0));

		color_label_ = (TextView) findViewById(R.id.cal_color_label);
		list_cal_color_ = (Spinner) findViewById(R.id.cal_color);
		// Outside Japanese, this spinner gets no adapter, and save() uses that missing adapter to
		// skip the key.
		if (isJa) {
			color_label_.setVisibility(View.VISIBLE);
			list_cal_color_.setVisibility(View.VISIBLE);
			// The adapter7 variable is reused here with a different array; the calendar spinner
			// keeps its own adapter set above.
			adapter7 = ArrayAdapter.createFromResource(this, R.array.list_lock, android.R.layout.simple_spinner_item);
			adapter7.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			list_cal_color_.setAdapter(adapter7);
			list_cal_color_.setSelection(pref_.getInt("list_cal_color", 1));
		} else {
			color_label_.setVisibility(View.GONE);
			list_cal_color_.setVisibility(View.GONE);
		}

		card_width_ = (Spinner) findViewById(R.id.card_width);
		ArrayAdapter<CharSequence> adapter8 = ArrayAdapter.createFromResource(this, R.array.card_width,
				android.R.layout.simple_spinner_item);
		adapter8.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		card_width_.setAdapter(adapter8);
		card_width_.setSelection(pref_.getInt("card_width", 2));

		pass_ = (EditText) findViewById(R.id.pass);
		pass_.setText(pref_.getString("pass", ""));

		skin_ = (Button) findViewById(R.id.skin);
		skin_.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				picture();
			}
		});

		preview_ = (ImageView) findViewById(R.id.preview);
		preview_.setVisibility(View.GONE);
		path_ = pref_.getString("skin", null);
		// An empty stored string is treated the same as no skin, so the preview stays hidden.
		if (path_ != null && !"".equals(path_)) {
			preview_.setVisibility(View.VISIBLE);
			S.f(this, preview_, path_);
		} else {
			preview_.setVisibility(View.GONE);
		}
		preview_.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing only resets path_ and the preview here; the stored skin changes only
				// when save() runs.
				if (path_ != null) {
					new AlertDialog.Builder(SettingActivity.this).setMessage(getString(R.string.cancel_pic))
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									path_ = null;
									preview_.setImageBitmap(null);
									preview_.setVisibility(View.GONE);
								}
							}).setNegativeButton("Cancel", null).show();
				}

			}
		});

		Button out = (Button) findViewById(R.id.out);
		out.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new ExportImportDB(SettingActivity.this).exportDB();
			}
		});

		Button in = (Button) findViewById(R.id.in);
		in.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new ExportImportDB(SettingActivity.this).importDB();
			}
		});

		Button review = (Button) findViewById(R.id.review);
		review.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Any exception, such as no app being able to open the link, is swallowed, so the
				// click simply does nothing.
				try {
					String pack = getPackageName();
					Uri uri = Uri.parse("market://details?id=" + pack);
					Intent i = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(i);
				} catch (Exception e) {
				}
			}
		});

		Button share = (Button) findViewById(R.id.share);
		share.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					Intent i = new Intent(Intent.ACTION_SEND);
					String shareText = "#" + getString(R.string.app_name) + " https://play.google.com/store/apps/details?id="
							+ getPackageName();
					i.putExtra(Intent.EXTRA_TEXT, shareText);
					i.setType("text/plain");
					startActivity(i);
				} catch (Exception e) {
				}
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void picture() {
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.setType("image/*");
		i.addCategory(Intent.CATEGORY_OPENABLE);
		startActivityForResult(i, 200);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			if (requestCode == 200 && resultCode == RESULT_OK) {
				// Any failure from here on, including a missing Intent or an unreadable Uri, lands
				// in the catch below and shows the image_wrong message.
				String realPath = GetFilePathFromDevice.getPath(this, data.getData());
				ImageView iv = (ImageView) this.findViewById(R.id.preview);
				iv.setVisibility(View.VISIBLE);
				// When copying is on but copy() returns null, the original path is kept, so a skin
				// is still set after the copy error message.
				if (is_copy_) {
					String str = copy(realPath);
					if (str != null) {
						iv.setTag(str);
						path_ = str;
					} else {
						iv.setTag(realPath);
						path_ = realPath;
					}
				} else {
					iv.setTag(realPath);
					path_ = realPath;
				}
				// The preview always loads from the original path, even when path_ now points to
				// the copy.
				S.f(this, iv, realPath);
			}
		} catch (Exception e) {
			Toast.makeText(this, getString(R.string.image_wrong), Toast.LENGTH_LONG).show();
		}
	}

	private String copy(String src) {
		FileChannel in = null;
		FileChannel out = null;
		// Only this one folder level is created, and mkdir's result is not checked; a failure
		// shows up as an IOException when the file is opened below.
		File dir = new File(Environment.getExternalStorageDirectory() + "//" + getString(R.string.app_name));
		if (!dir.exists()) {
			dir.mkdir();
		}
		// The file name comes from the current Date passed through D.to_file, with ".jpg" added
		// whatever type the source image has.
		String filepath = Environment.getExternalStorageDirectory() + "//" + getString(R.string.app_name) + "//"
				+ D.to_file(new Date()) + ".jpg";
		try {
			in = new FileInputStream(src).getChannel();
			out = new FileOutputStream(filepath).getChannel();
			// transferTo copies from position 0 for the source's whole size, straight between the
			// two channels.
			in.transferTo(0, in.size(), out);
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, getString(R.string.file_copy_error), Toast.LENGTH_LONG).show();
			// Returning null tells onActivityResult to fall back to the original path.
			return null;
		} finally {
			// Each channel is closed on its own, so a failure to open the output still closes the
			// input, and close errors are ignored.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
		return filepath;
	}

	/**
	 * Every key is written in one editor batch and apply() commits it in the background, so
	 * readers in this process see the new values at once.
	 */
	private void save() {
		editor_.putInt("list_font", list_font_.getSelectedItemPosition());
		// A spinner hidden for this language has no choice to store, so its value is kept.
		if (list_fonttype_.getAdapter() != null) {
			editor_.putInt("list_fonttype", list_fonttype_.getSelectedItemPosition());
		}
		editor_.putInt("list_fontcolor", list_fontcolor_.getSelectedItemPosition());
		editor_.putInt("list_cal", list_cal_.getSelectedItemPosition());
		if (list_cal_color_.getAdapter() != null) {
			editor_.putInt("list_cal_color", list_cal_color_.getSelectedItemPosition());
		}
		editor_.putInt("list_theme", list_theme_.getSelectedItemPosition());
		editor_.putInt("list_lock", list_lock_.getSelectedItemPosition());
		editor_.putInt("list_sort", list_sort_.getSelectedItemPosition());
		editor_.putInt("file_copy", file_copy_.getSelectedItemPosition());
		editor_.putInt("card_width", card_width_.getSelectedItemPosition());
		// The password is stored as typed, and an empty field stores an empty string.
		editor_.putString("pass", pass_.getEditableText().toString());
		// A null path_ removes the "skin" key, since putString with null acts as a removal, and
		// onCreate then reads null and hides the preview.
		editor_.putString("skin", path_);
		editor_.putInt("list_hidebutton", list_hidebutton_.getSelectedItemPosition());
		editor_.apply();
	}

	/**
	 * Shows each string of objects in the colour at the same index of colors, so colors must be at
	 * least as long as objects, and each entry must be a format Color.parseColor accepts, or it
	 * throws while the list is drawn.
	 */
	class CustomAdapter extends ArrayAdapter<String> {

		String[] colors;

		public CustomAdapter(Context context, int textViewResourceId, String[] objects, String[] colors) {
			super(context, textViewResourceId, objects);
			this.colors = colors;
			Locale locale = Locale.getDefault();
			String language = locale.getLanguage();
			// This side effect on the outer activity is what makes the calendar-colour option
			// appear.
			if ("ja".equals(language)) {
				isJa = true;
			}
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused as they are; only new ones are inflated, and both layouts
			// are cast to TextView in setCustomTextView.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_spinner_dropdown_item, parent,
						false);
			}
			setCustomTextView((TextView) convertView, position);
			return convertView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_spinner_item, parent, false);
			}
			setCustomTextView((TextView) convertView, position);
			return convertView;
		}

		private void setCustomTextView(TextView textView, int position) {
			// The text and colour are set on every call, because a recycled row still carries the
			// values of the position it showed before.
			textView.setText(super.getItem(position));
			textView.setTextColor(Color.parseColor(this.colors[position]));
		}
	}

}
