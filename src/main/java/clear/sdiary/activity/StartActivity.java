/*
 * Runs the diary's home screen. On creation it makes the app folder on external storage and sets
 * up an interstitial ad. When the list_lock preference is 1 and LoginService.is_login is false, it
 * asks for a four-digit PIN. The two buttons and left or right flicks start WriteActivity or
 * LoadActivity for a result, and each result that comes back may show the ad. The static
 * LoginService.is_login flag is shared state: a correct PIN or a settings result sets it, while
 * logout and onDestroy clear it. The ad is requested in onStart and shown only once it reports as
 * loaded.
 */
package clear.sdiary.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import clear.sdiary.R;
import clear.sdiary.model.LoginService;
import clear.sdiary.util.FlickCheck;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.Locale;
import java.util.Random;

public class StartActivity extends MyActivity {
	
	/**
	 * Built in onCreate, requested again in every onStart, and shown from onActivityResult only
	 * when isLoaded() is true.
	 */
	private InterstitialAd interstitialAd;
	SharedPreferences pref_;
	/**
	 * True only when list_fonttype is 1 (the default) and the locale language is ja or en; it
	 * decides whether the buttons use the font.otf asset.
	 */
	private boolean is_oshare_;
	private AlertDialog passDialog_;
	/**
	 * Only the settings screen uses this request code; the other screens use 0, so only a settings
	 * result restarts this activity.
	 */
	static final int REQUEST_CONFIG = 100;
	/**
	 * Fallback PIN that matchesPass compares against when no non-empty "pass" preference is
	 * stored.
	 */
	private String masterkey = "0000";
	
	/**
	 * Copy of the list_lock preference. A value of 1 triggers the PIN dialog and keeps the logout
	 * menu item visible.
	 */
	int is_lock_ = 0;
    private String AdMobID = "ca-app-pub-0000000000000000/0000000000";
    /**
     * Bound passed to showInterstitial: with 7, each return from a child screen has a one-in-seven
     * chance of showing the ad.
     */
    private int Interval = 7 ;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Folder named after app_name at the storage root; mkdir creates only this one level.
        File direct  =  new  File(Environment.getExternalStorageDirectory( )+ "//" + getString(R.string.app_name));
        if(!direct.exists( ))  direct.mkdir( ) ;
        interstitialAd = new InterstitialAd(getBaseContext( ));
		interstitialAd.setAdUnitId(AdMobID);
		interstitialAd.setAdListener(new AdListener() {
			public void onAdLoaded() {
			    Log.d("debug", "onAdLoaded()");
			}

			public void onAdFailedToLoad(int errorCode) {
			    String message = String.format("onAdFailedToLoad (%s)", getErrorReason(errorCode));
			    Log.d("debug", "onAdFailedToLoad()");
			}

			public void onAdOpened() {
				Log.d("debug", "onAdOpened()");
			}

			public void onAdLeftApplication() {
				Log.d("debug", "");
			}

			public void onAdClosed() {
				Log.d("debug", "onAdClosed()");
			}
		});
		pref_ = PreferenceManager.getDefaultSharedPreferences(this);
		is_lock_ = pref_.getInt("list_lock", 0);
		// Checked before setContentView, and the dialog still appears over the layout once it is
		// set.
		if (!LoginService.is_login && is_lock_ == 1){
			showLogin();			
		}
		
		is_oshare_ = (pref_.getInt("list_fonttype", 1) == 1);
		Locale locale = Locale.getDefault( );
        String language = locale.getLanguage( );
        if (!"ja".equals(language) && !"en".equals(language)) {
        	is_oshare_ = false;
        }
		setContentView(R.layout.activity_start);

		Button load = (Button) findViewById(R.id.load);
		load.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(StartActivity.this, LoadActivity.class);
				startActivityForResult(intent, 0);
			}
		});
		
		Button save = (Button) findViewById(R.id.save);
		save.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(StartActivity.this, WriteActivity.class);
				startActivityForResult(intent, 0);
			}
		});
		
		// A non-empty skin path makes the wall view visible and loads that image file into it;
		// null or empty leaves the layout as it is.
		String path_ = pref_.getString("skin", null);
		if (path_ != null && !"".equals(path_)) {
			ImageView preview_ = (ImageView) findViewById(R.id.wall);
			preview_.setVisibility(View.VISIBLE);
			Picasso.with(this).load(new File(path_)).into(preview_);
		}
		
		View flickView = getWindow( ).getDecorView();
		// Thresholds handed to FlickCheck as its horizontal and vertical adjustments for the whole
		// window.
		final float adjustX = 150f;
		final float adjustY = 150f;
		// A left flick opens the writer and a right flick opens the list, matching the two
		// buttons. Up and down are ignored.
		new FlickCheck(flickView, adjustX, adjustY){
			@Override
			public void getFlick(int flickData){
				switch (flickData){
				
				case FlickCheck.LEFT:
					Intent intent = new Intent(StartActivity.this, WriteActivity.class);
					startActivityForResult(intent, 0);
					break;
				
				case FlickCheck.RIGHT:
					Intent intent2 = new Intent(StartActivity.this, LoadActivity.class);
					startActivityForResult(intent2, 0);
					break;
					
				default:
					break;
				}
			}
		};
		
		// With list_hidebutton at 1, both buttons are gone and flicks are the only way to reach
		// the two screens.
		if (pref_.getInt("list_hidebutton", 0) == 1){
			load.setVisibility(View.GONE);
			save.setVisibility(View.GONE);
		} else {
			load.setVisibility(View.VISIBLE);
			save.setVisibility(View.VISIBLE);
		}
		
		if (is_oshare_) {
			load.setTypeface(Typeface.createFromAsset(getAssets(), "font.otf"));
			save.setTypeface(Typeface.createFromAsset(getAssets(), "font.otf"));
		}
		
		// The flick hint shows only while "one" is 0; commit() writes the 1 synchronously, so
		// later launches skip it.
		if (pref_.getInt("one", 0) == 0) {
			new AlertDialog.Builder(this).setTitle(getString(R.string.flick_title))
					.setMessage(getString(R.string.flick)).setPositiveButton("OK", null).show();
			pref_.edit().putInt("one", 1).commit();
			}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// A RESULT_OK from settings restarts this activity so new font, skin, button and lock
		// preferences apply, and it marks the user as logged in.
		if (requestCode == REQUEST_CONFIG) {
			if (RESULT_OK == resultCode) {
				finish();
				startActivity(new Intent(this, StartActivity.class));
				LoginService.is_login = true;
			}
		}
		// Runs for every request code and result, including cancelled ones.
		showInterstitial(Interval);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.start, menu);
		// Without the lock there is nothing to log out of, so the item is hidden.
		if (is_lock_ == 0) {
			menu.findItem(R.id.logout).setVisible(false);
		}
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		
		case R.id.logout:
			// The restart happens with is_login false, so when the lock is on the new instance's
			// onCreate asks for the PIN again.
			finish();
			startActivity(new Intent(this, StartActivity.class));
			LoginService.is_login = false;
			break;
		case R.id.config:
			Intent intent = new Intent(this, SettingActivity.class);
			startActivityForResult(intent, REQUEST_CONFIG);
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Shows a non-cancelable dialog whose field takes at most four digits as a numeric password.
	 * There are two ways to check the entry: typing the fourth digit submits automatically, or the
	 * OK button submits whatever has been typed. A wrong entry shows a toast and calls showLogin
	 * again, which builds a fresh dialog and replaces passDialog_.
	 */
	private void showLogin(){
		final EditText editView = new EditText(this);
        
        InputFilter[] _inputFilter = new InputFilter[1];
        _inputFilter[0] = new InputFilter.LengthFilter(4);
        editView.setFilters(_inputFilter); 
        editView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        
        editView.addTextChangedListener(new TextWatcher(){
        	@Override
            public void afterTextChanged(Editable s) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // The current dialog is dismissed before checking, so a retry opens a new dialog
                // instead of stacking on top of this one.
                if(s.length() == 4){
                	if (passDialog_ != null) passDialog_.dismiss();
                    String enter = editView.getText().toString();
                    if (matchesPass(enter)) {
    					LoginService.is_login = true;
    				}else{
                        Toast.makeText(StartActivity.this, getString(R.string.wrong), Toast.LENGTH_LONG).show();
        				showLogin();
        			}
                }      
            }

        });

		passDialog_ =  new AlertDialog.Builder(this).setTitle(getString(R.string.login)).setView(editView).setCancelable(false)
        .setPositiveButton("OK", new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int whichButton){

                String enter = editView.getText().toString();
                if (matchesPass(enter)) {
					LoginService.is_login = true;
				} else {
					Toast.makeText(StartActivity.this, getString(R.string.wrong), Toast.LENGTH_LONG).show();
    				showLogin();
    			}
            }
        }).create();
		
		// Forces the soft keyboard open as soon as the field gains focus, since the dialog has no
		// other input.
		editView.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus){ if(hasFocus)passDialog_.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);}});
		passDialog_.show( );
	}
	
	/**
	 * Compares the entry to the stored "pass" preference, or to masterkey when that preference is
	 * missing or empty. For example, with pass "1234" stored, entering "1234" returns true and
	 * "1243" returns false.
	 */
	private boolean matchesPass(String enter) {
		String pass = pref_.getString("pass", "");
		if ("".equals(pass)) {
			pass = masterkey;
		}
		return pass.equals(enter);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy( );
		// Clears the login, so any new instance of this screen asks for the PIN again while the
		// lock is on.
		LoginService.is_login = false;
	}
	
	public void loadInterstitial() {
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
	}
	
	/**
	 * nextInt(interval) returns a value from 0 to interval-1, and the ad shows only on 0. With
	 * interval 7, the draw ranges over 0–6, giving a one-in-seven chance. An interval of 0 skips
	 * the draw entirely.
	 */
	public void showInterstitial(int interval) {
		if (interval != 0) {
			Random r = new Random();
			int rand = r.nextInt(interval);
			Log.d("debug", "random=" + rand);
			if (rand == 0) {
				if (interstitialAd.isLoaded()) {
					interstitialAd.show();
				} else {
					Log.d("debug",
							"Interstitial ad was not ready to be shown...... ");
				}
			}
		}
	}

	/**
	 * Maps the four AdRequest error codes to their constant names; any other code gives an empty
	 * string.
	 */
	private String getErrorReason(int errorCode) {
		String errorReason = "";
		switch (errorCode) {
		case AdRequest.ERROR_CODE_INTERNAL_ERROR:
			errorReason = "ERROR_CODE_INTERNAL_ERROR";
			break;
		case AdRequest.ERROR_CODE_INVALID_REQUEST:
			errorReason = "ERROR_CODE_INVALID_REQUEST";
			break;
		case AdRequest.ERROR_CODE_NETWORK_ERROR:
			errorReason = "ERROR_CODE_NETWORK_ERROR";
			break;
		case AdRequest.ERROR_CODE_NO_FILL:
			errorReason = "ERROR_CODE_NO_FILL";
			break;
		}
		return errorReason;
	}

    @Override
    protected void onStart() {
		super.onStart();
		// Requests a fresh ad each time the screen becomes visible, so one is usually loaded by
		// the time a child screen returns.
		loadInterstitial();
	}
    
    
}
