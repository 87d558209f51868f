package clear.sdiary.util;

import android.view.MotionEvent;
import android.view.View;

/**
 * Reports a flick on the view: a sideways move wider than adjustX wins over a vertical one
 * taller than adjustY. Shorter moves report nothing.
 */
public abstract class FlickCheck {

  public static final int LEFT = 0;
  public static final int RIGHT = 1;
  public static final int UP = 2;
  public static final int DOWN = 3;

  private float downX;
  private float downY;

  public FlickCheck(View view, final float adjustX, final float adjustY) {
    view.setOnTouchListener(new View.OnTouchListener() {
      public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
          downX = event.getX();
          downY = event.getY();
          // true so the rest of the gesture is delivered here
          return true;
        case MotionEvent.ACTION_UP:
          float dx = event.getX() - downX;
          float dy = event.getY() - downY;
          if (Math.abs(dx) > adjustX) {
            getFlick(dx < 0 ? LEFT : RIGHT);
          } else if (Math.abs(dy) > adjustY) {
            getFlick(dy < 0 ? UP : DOWN);
          }
          return true;
        }
        return false;
      }
    });
  }

  public abstract void getFlick(int code);

}
