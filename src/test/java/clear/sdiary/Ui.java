package clear.sdiary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.ListView;

import clear.sdiary.model.Item;
import clear.sdiary.util.S;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Test helpers: stored entries, layout passes and finding views. */
final class Ui {

  static Item save(String guid, String time, String body, String path) {
    Item item = new Item();
    item.guid = guid;
    item.time = time;
    item.body = body;
    item.tag = S.to_t(body);
    item.path = path;
    item.save();
    return item;
  }

  /** Runs pending work (list queries) and lays the screen out, so lists have their rows. */
  static View layout(Activity a) {
    shadowOf(Looper.getMainLooper()).idle();
    View decor = a.getWindow().getDecorView();
    decor.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(4000, MeasureSpec.EXACTLY));
    decor.layout(0, 0, 480, 4000);
    shadowOf(Looper.getMainLooper()).idle();
    return decor;
  }

  /** Presses the positive button of the latest dialog. */
  static void ok() {
    ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  static <T extends View> T find(View v, Class<T> type) {
    if (type.isInstance(v)) return type.cast(v);
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
        T found = find(((ViewGroup) v).getChildAt(i), type);
        if (found != null) return found;
      }
    }
    return null;
  }

  /** Opens a card's menu and picks item index (0 edit, 1 delete, 2 share). */
  static void cardMenu(View card, int index) {
    card.findViewById(R.id.card_menu).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    ListView list = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
    list.performItemClick(null, index, 0);
    shadowOf(Looper.getMainLooper()).idle();
  }
}
