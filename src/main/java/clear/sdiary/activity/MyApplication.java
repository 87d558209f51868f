/*
 * Starts ActiveAndroid with Item as its only model class when the application is created, and
 * disposes of it in onTerminate.
 */
package clear.sdiary.activity;

import android.app.Application;

import clear.sdiary.model.Item;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Configuration;

public class MyApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		Configuration conf = new Configuration.Builder(this).setModelClasses(Item.class).create();
		ActiveAndroid.initialize(conf);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		ActiveAndroid.dispose();
	}

}
