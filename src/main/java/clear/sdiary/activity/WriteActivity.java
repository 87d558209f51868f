/*
 * Edits one diary Item or creates a new one. When the "rewrite" extra is true, it loads the Item
 * whose guid matches the "item_id" extra and fills in the body, images and time; otherwise it
 * starts empty with the current time. Images come from the camera (request 100) or a content
 * picker (request 200). Each image becomes a square view added to both bag_ and previews_, and its
 * view tag holds the file path. save() writes the path, tag and time fields from that state, sets
 * RESULT_OK and finishes.
 */
package clear.sdiary.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import clear.sdiary.R;
import clear.sdiary.model.Item;
import clear.sdiary.model.ItemService;
import clear.sdiary.util.D;
import clear.sdiary.util.DateTimePickerDialog;
import clear.sdiary.util.GetFilePathFromDevice;
import clear.sdiary.util.S;
import clear.sdiary.util.SquareImageView;

import com.activeandroid.query.Select;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class WriteActivity extends MyActivity {
	
	/**
	 * From the file_copy preference (default 1). When true, a picked image is copied into the app
	 * folder and the copy's path is stored.
	 */
	private boolean is_copy_; 
	private Item item_;
	private EditText body_;
	private LinearLayout bag_;
	private TextView count_;
	/**
	 * Kept in step with the children of bag_: createView adds to both and the remove dialog
	 * removes from both. save() reads the paths from this list in order.
	 */
	private List<ImageView> previews_ = new ArrayList<ImageView>();
	private boolean rewrite_;
	/**
	 * Moment chosen for the entry. It defaults to now or to the item's stored time, and it is
	 * passed to the picker as the initial value.
	 */
	private Date time_;
	private File picFile;
	private String item_id_;
	private SharedPreferences pref_;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pref_ = PreferenceManager.getDefaultSharedPreferences(this);
		is_copy_ = (pref_.getInt("file_copy", 1) == 1);
		rewrite_ = getIntent().getBooleanExtra("rewrite", false);
		// Restores the camera target so that a result arriving after the activity was recreated
		// still knows which file was written.
		if (savedInstanceState != null && savedInstanceState.getString("picFile") != null) {
			picFile = new File(savedInstanceState.getString("picFile"));
		}
		if (rewrite_) {
			item_id_ = getIntent().getStringExtra("item_id");
			item_ = new Select().from(Item.class).where("guid = ?", item_id_).executeSingle();
		}
		setContentView(R.layout.activity_write);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		body_ = (EditText) findViewById(R.id.body);
		count_ = (TextView) findViewById(R.id.count);
		bag_ = (LinearLayout) findViewById(R.id.bag);

		body_.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Shows the total length, not the change. It also fires when onCreate fills in an
				// existing body.
				int txtLength = s.length();
				count_.setText(new StringBuilder().append(txtLength).append(" ")
						.append(getString(R.string.letters)).toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		final Button time = (Button) findViewById(R.id.time);
		time.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				DateTimePickerDialog dialog = new DateTimePickerDialog(
						WriteActivity.this,
						new DateTimePickerDialog.OnDateTimeSetListener() {

							@Override
							public void onDateTimeSet(DatePicker datePickerView,
									TimePicker timePickerView, int yearData,
									int monthOfYearData, int dayOfMonthData,
									int hourOfDay, int minute) {
								// The Calendar starts at the current moment, so seconds and
								// milliseconds keep their current values. MONTH takes the picker's
								// zero-based month unchanged.
								Calendar cal_ = Calendar.getInstance();
								cal_.set(Calendar.YEAR, yearData);
								cal_.set(Calendar.MONTH, monthOfYearData);
								cal_.set(Calendar.DATE, dayOfMonthData);
								cal_.set(Calendar.HOUR_OF_DAY, hourOfDay);
								cal_.set(Calendar.MINUTE, minute);
								time_ = cal_.getTime();
								time.setText(D.to_timeYMDHM_WEEK_LOCALE(time_, WriteActivity.this));
							}

						}, time_, false);
				dialog.show();
			}
		});

		ImageButton camera = (ImageButton) findViewById(R.id.camera);
		camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				camera();
			}
		});

		ImageButton picture = (ImageButton) findViewById(R.id.picture);
		picture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				picture();
			}
		});
		
		ImageButton tag = (ImageButton) findViewById(R.id.tag);
		tag.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Lists the tags from ItemService.findTags(). A tap appends " #" plus the tag to
				// the end of the body, closes the dialog and moves the cursor to the start.
				final ArrayAdapter<String> adapter = new ArrayAdapter<String>(WriteActivity.this, android.R.layout.simple_list_item_1);
				List<String> tags = ItemService.findTags();
				for (String s: tags) {
					adapter.add(s);
				}
				
				ListView listView = new ListView(WriteActivity.this);
				listView.setAdapter(adapter);
				final AlertDialog pastdialog = new AlertDialog.Builder(WriteActivity.this).setTitle("").setView(listView)
	            .setNegativeButton("cancel", null).create();
				listView.setDrawSelectorOnTop(true);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener( ){
					@Override
					public void onItemClick (AdapterView<?> av, View v, int position, long id ){
						body_.setText(new StringBuilder().append(body_.getEditableText().toString()).append(" #").append(adapter.getItem(position).toString()).toString());
						pastdialog.dismiss();
						body_.requestFocus(View.FOCUS_UP);
						body_.setSelection(0);
					}
				});
				pastdialog.show( );
			}
		});

		Button save = (Button) findViewById(R.id.save);
		save.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				save();
			}
		});

		// Cleared before refilling, so only the stored item's images are in the list when editing
		// begins.
		previews_.clear();
		if (item_ != null) {
			body_.setText(item_.body);
			List<String> paths = S.from_path(item_.path);
			for (String path : paths) {
				ImageView v = createView();
				v.setTag(path);
				S.f(this, v, path);
			}
			time.setText(D.to_timeYMDHM_WEEK_LOCALE(item_.time, this));
			// The item's stored time becomes time_, so saving without using the picker keeps it.
			time_ = D.from_s(item_.time);
		} else {
			time_ = new Date();
			time.setText(D.to_timeYMDHM_WEEK_LOCALE(time_, this));
		}
	}

	private void picture() {
		// ACTION_GET_CONTENT with CATEGORY_OPENABLE limits the choice to images that can be opened
		// as a stream; the result comes back under 200.
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.setType("image/*");
		i.addCategory(Intent.CATEGORY_OPENABLE);
		startActivityForResult(i, 200);
	}

	private void camera() {
		File direct  =  new  File(Environment.getExternalStorageDirectory( )+ "//" + getString(R.string.app_name));
		if(!direct.exists( ))  direct.mkdir( ) ;
		// The camera result carries no path, so the target file is kept in picFile until the
		// result arrives, and in the saved state should this activity be recreated meanwhile.
		picFile = new File(direct, getPicFileName());
		Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(picFile));
		startActivityForResult(i, 100);
	}

	/**
	 * Builds a name from the current year, month, day, hour, minute and second joined by
	 * underscores. MONTH is zero-based, hence the +1, and no field is zero-padded. For example,
	 * month index 0, day 5, 9:07:03 gives …_1_5_9_7_3.jpg.
	 */
	protected String getPicFileName() {
		Calendar c = Calendar.getInstance();
		String s = new StringBuilder()
				.append(c.get(Calendar.YEAR)).append("_")
				.append(c.get(Calendar.MONTH) + 1).append("_")
				.append(c.get(Calendar.DAY_OF_MONTH)).append("_")
				.append(c.get(Calendar.HOUR_OF_DAY)).append("_")
				.append(c.get(Calendar.MINUTE)).append("_")
				.append(c.get(Calendar.SECOND)).append(".jpg").toString();
		return s;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only a pending camera target needs keeping; the images already shown are not saved here.
		if (picFile != null) {
			outState.putString("picFile", picFile.getAbsolutePath());
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Any exception while handling an image, such as a missing path or missing data, ends in
		// the image_wrong toast and no new view. Cancelled results match neither branch.
		try {
			if (requestCode == 100 && resultCode == RESULT_OK) {
				ImageView v = createView();
				v.setTag(picFile.getAbsolutePath());
				S.f(this, v, picFile.getAbsolutePath());
			} else if (requestCode == 200 && resultCode == RESULT_OK) {
				String realPath = GetFilePathFromDevice.getPath(this, data.getData());
				ImageView v = createView();
				
				// The tag, which save() stores, gets the copy's path, but the preview is always
				// loaded from the original. If the copy fails, the tag falls back to the original
				// path.
				if (is_copy_) {
					String copyPath = copy(realPath);
					if (copyPath != null) {
						v.setTag(copyPath);
					} else {
						v.setTag(realPath);
					}
				} else {
					v.setTag(realPath);
				}
				S.f(this, v, realPath);
			}

		} catch (Exception e) {
			Toast.makeText(this, getString(R.string.image_wrong), Toast.LENGTH_LONG ).show();
			}
	}

	/**
	 * Copies the file into the app folder under a name from D.to_file of the current time plus
	 * .jpg. It returns the new path, or null after a toast on IOException. Both channels are
	 * closed in finally, and errors from closing are ignored.
	 */
	private String copy(String srcPath) {
		
		File src = new File(srcPath);
		File direct  =  new  File(Environment.getExternalStorageDirectory( )+ "//" + getString(R.string.app_name));
        if(!direct.exists( ))  direct.mkdir( ) ;
        
		String destPath = Environment.getExternalStorageDirectory( )+ "//" + getString(R.string.app_name) + "//" + D.to_file(new Date()) + ".jpg";
		FileChannel srcChannel = null;
		FileChannel destChannel = null;

		try {
			srcChannel = new FileInputStream(srcPath).getChannel();
			destChannel = new FileOutputStream(destPath).getChannel();
			srcChannel.transferTo(0, srcChannel.size(), destChannel);
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, getString(R.string.file_copy_error), Toast.LENGTH_LONG).show();
			return null;
		} finally {
			if (srcChannel != null) {
				try {
					srcChannel.close();
				} catch (IOException e) {
				}
			}
			if (destChannel != null) {
				try {
					destChannel.close();
				} catch (IOException e) {
				}
			}
		}
		return destPath;
	}

	/**
	 * Both branches set the same fields from the screen. A new item also gets a guid from
	 * D.to_guid of the current time. The result is set before finish() so the caller receives
	 * RESULT_OK.
	 */
	private void save() {
		if (item_ != null) {
			item_.body = body_.getEditableText().toString();
			item_.path = S.to_path(previews_);
			item_.tag = S.to_t(item_.body);
			item_.time = D.to_s_d(time_);
			item_.save();
			setResult(RESULT_OK);
		} else {

			Item item = new Item();
			item.guid = D.to_guid(new Date());
			item.time = D.to_s_d(time_);
			item.body = body_.getEditableText().toString();
			item.path = S.to_path(previews_);
			item.tag = S.to_t(item.body);
			item.save();
			setResult(RESULT_OK);
		}
		finish();
	}

	/**
	 * Rounds to the nearest pixel: at density 1.5, 20 dp gives (int)(30 + 0.5) = 30 and 5 dp gives
	 * (int)(7.5 + 0.5) = 8.
	 */
	public int convertDpToPx(int dp) {
		float d = getResources().getDisplayMetrics().density;
		return (int) (dp * d + 0.5);
	}

	/**
	 * Adds the view to bag_ and previews_ before any image is loaded, so callers must set its tag
	 * afterwards. Tapping the view asks for confirmation and then removes it from the screen and
	 * from the list that save() reads.
	 */
	private ImageView createView() {
		final ImageView v = new SquareImageView(this);
		v.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		// Marginのための変数を用意
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;

		int margin = convertDpToPx(20);
		int margin_h = convertDpToPx(5);
		// マージンをセット
		mlp.setMargins(margin, 0, margin, margin_h);
		v.setLayoutParams(mlp);
		
		v.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view){
				new AlertDialog.Builder(WriteActivity.this).setMessage(getString(R.string.cancel_pic)).setPositiveButton("OK",
				        new DialogInterface.OnClickListener() {
				            @Override
				            public void onClick(DialogInterface dialogInterface, int i) {
								v.setImageBitmap(null);
								bag_.removeView(v);
								previews_.remove(v);
							}
				        }).setNegativeButton("Cancel", null).show();
			}
		});

		
		bag_.addView(v);
		previews_.add(v);
		return v;

	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Going up closes the screen without saving; only the save button writes the item.
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
