package clear.sdiary;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import clear.sdiary.activity.StartActivity;
import clear.sdiary.activity.WriteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

  @Test
  public void startShowsButtons() {
    StartActivity a = Robolectric.buildActivity(StartActivity.class).setup().get();
    assertEquals(View.VISIBLE, a.findViewById(R.id.save).getVisibility());
    a.findViewById(R.id.save).performClick();
    assertEquals(WriteActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
  }
}
