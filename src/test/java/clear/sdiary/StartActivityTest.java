/*
 * Robolectric tests of the start screen: each test writes the default preferences, builds
 * StartActivity, then drives it by clicks, touch flicks, menu items, activity results and the lock
 * dialog's text field. It then checks the intents the activity started, its dialogs, its toasts
 * and the static login flag. The helpers wrap Robolectric's shadow queues, raw touch events and
 * view-tree searches into single calls.
 */
package clear.sdiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Menu;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import clear.sdiary.activity.LoadActivity;
import clear.sdiary.activity.SettingActivity;
import clear.sdiary.activity.StartActivity;
import clear.sdiary.activity.WriteActivity;
import clear.sdiary.model.LoginService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

  private SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

  @Before
  public void loggedOut() {
    // The flag is static, so a login from an earlier test would otherwise carry into this one.
    LoginService.is_login = false;
  }

  /**
   * Pops the oldest intent the activity started and gives its class name; each call consumes one,
   * and it throws when nothing was started because getNextStartedActivity then gives null.
   */
  private static String next(Activity a) {
    return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
  }

  /**
   * A swipe: finger down at fromX and up at toX 10 ms later, both at y 3000, so only horizontal
   * distance and direction vary; 400 to 100 is a 300 px move to the left.
   */
  private static void flick(View v, float fromX, float toX) {
    v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 3000, 0));
    v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, toX, 3000, 0));
  }

  @Test
  public void startScreenOpensWriterAndListByButtonAndFlickAndRestartsAfterSettings() {
    StartActivity a = Robolectric.buildActivity(StartActivity.class).setup().get();
    // On a first start the screen shows a dialog and stores one = 1; the other tests put one = 1
    // beforehand, and the last test shows that no dialog then appears.
    assertTrue(ShadowDialog.getLatestDialog().isShowing());
    assertEquals(1, pref.getInt("one", 0));
    a.findViewById(R.id.save).performClick();
    assertEquals(WriteActivity.class.getName(), next(a));
    a.findViewById(R.id.load).performClick();
    assertEquals(LoadActivity.class.getName(), next(a));
    View decor = a.getWindow().getDecorView();
    flick(decor, 400, 100);
    assertEquals(WriteActivity.class.getName(), next(a));
    flick(decor, 100, 400);
    assertEquals(LoadActivity.class.getName(), next(a));
    // A 20 px move is expected to start nothing, unlike the 300 px moves above.
    flick(decor, 100, 120);
    assertNull(shadowOf(a).getNextStartedActivity());

    shadowOf(a).clickMenuItem(R.id.config);
    Intent settings = shadowOf(a).getNextStartedActivity();
    assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
    // An OK result from settings finishes this screen and starts a new StartActivity in its place.
    shadowOf(a).receiveResult(settings, Activity.RESULT_OK, null);
    assertTrue(a.isFinishing());
    assertEquals(StartActivity.class.getName(), next(a));

    // commit writes at once, so the second activity built below already sees the hidden buttons
    // and the skin path; the wall view is expected visible even though that file need not exist.
    pref.edit().putInt("list_hidebutton", 1).putString("skin", "/sdcard/skin.jpg").commit();
    StartActivity b = Robolectric.buildActivity(StartActivity.class).setup().get();
    assertEquals(View.GONE, b.findViewById(R.id.save).getVisibility());
    assertEquals(View.GONE, b.findViewById(R.id.load).getVisibility());
    assertEquals(View.VISIBLE, b.findViewById(R.id.wall).getVisibility());
  }

  /**
   * onCreateOptionsMenu is called by hand on a RoboMenu so the item visibility the activity sets
   * there can be read.
   */
  private static Menu menu(Activity a) {
    Menu m = new RoboMenu(a);
    a.onCreateOptionsMenu(m);
    return m;
  }

  /**
   * Depth-first search for the first EditText under v, or null; the lock prompt's field is only
   * reachable through its window's view tree.
   */
  private static EditText field(View v) {
    if (v instanceof EditText) return (EditText) v;
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
        EditText e = field(((ViewGroup) v).getChildAt(i));
        if (e != null) return e;
      }
    }
    return null;
  }

  @Test
  public void lockAsksUntilTheRightCodeAndLogoutAsksAgain() {
    // Lock on with stored code 1234, and one = 1 so the latest dialog is the lock prompt rather
    // than the first-start dialog.
    pref.edit().putInt("one", 1).putInt("list_lock", 1).putString("pass", "1234").commit();
    StartActivity a = Robolectric.buildActivity(StartActivity.class).setup().get();
    Dialog prompt = ShadowDialog.getLatestDialog();
    assertTrue(prompt.isShowing());
    assertFalse(shadowOf(prompt).isCancelable());
    // setText alone triggers the check, with no button pressed, so the activity reacts to text
    // changes; a wrong code gives a toast and a new prompt dialog instead of reusing the old one.
    field(prompt.getWindow().getDecorView()).setText("0000");
    assertEquals(a.getString(R.string.wrong), ShadowToast.getTextOfLatestToast());
    Dialog again = ShadowDialog.getLatestDialog();
    assertNotSame(prompt, again);
    assertTrue(again.isShowing());
    assertFalse(LoginService.is_login);
    field(again.getWindow().getDecorView()).setText("1234");
    assertTrue(LoginService.is_login);

    assertTrue(menu(a).findItem(R.id.logout).isVisible());
    shadowOf(a).clickMenuItem(R.id.logout);
    assertFalse(LoginService.is_login);
    assertEquals(StartActivity.class.getName(), next(a));
  }

  @Test
  public void noPasscodeStoredMeansMasterKeyAndNoLockHidesLogout() {
    // Lock on but no pass key stored: 0000 is then accepted.
    pref.edit().putInt("one", 1).putInt("list_lock", 1).commit();
    Robolectric.buildActivity(StartActivity.class).setup();
    field(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText("0000");
    assertTrue(LoginService.is_login);

    pref.edit().putInt("list_lock", 0).commit();
    LoginService.is_login = false;
    StartActivity b = Robolectric.buildActivity(StartActivity.class).setup().get();
    assertFalse(menu(b).findItem(R.id.logout).isVisible());
  }

  @Test
  public void adsNeverShowAfterAReturnToTheStartScreen() {
    pref.edit().putInt("one", 1).commit();
    StartActivity a = Robolectric.buildActivity(StartActivity.class).setup().get();
    a.findViewById(R.id.load).performClick();
    Intent list = shadowOf(a).getNextStartedActivity();
    // Thirty cancelled returns from the list must never start anything, open a dialog or finish
    // the screen.
    for (int i = 0; i < 30; i++) {
      shadowOf(a).receiveResult(list, Activity.RESULT_CANCELED, null);
    }
    assertNull(shadowOf(a).getNextStartedActivity());
    // Robolectric clears the latest dialog between tests, so null means none was shown in this
    // test.
    assertNull(ShadowDialog.getLatestDialog());
    assertFalse(a.isFinishing());
  }
}
