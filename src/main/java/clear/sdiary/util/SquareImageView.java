/*
 * An ImageView whose height is forced to its measured width, so a tile 120 pixels wide is drawn
 * 120 pixels tall.
 */
package clear.sdiary.util;

import android.content.Context;
import android.widget.ImageView;

// An ImageView as tall as it is wide
public class SquareImageView extends ImageView {

  public SquareImageView(Context context) {
    super(context);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    int w = getMeasuredWidth();
    setMeasuredDimension(w, w);
  }

}
