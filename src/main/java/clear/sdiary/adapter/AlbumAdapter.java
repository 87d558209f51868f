/*
 * Binds a list of Item objects to album cells in a RecyclerView, each cell holding one picture and
 * a date label. The constructor reads the list font size and font type from default shared
 * preferences. It copies the typeface choice into static ViewHolder fields, so it has to run
 * before any holder is created. Binding the last position calls the callback's more(), which lets
 * the caller append items. Tapping a picture starts LoadByDayActivity with the item's date.
 */
package clear.sdiary.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import clear.sdiary.R;
import clear.sdiary.activity.LoadByDayActivity;
import clear.sdiary.model.Item;
import clear.sdiary.util.D;
import clear.sdiary.util.S;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.ViewHolder> {
  private ArrayList<Item> dataList_;
  private LayoutInflater layoutInflater_;
  public Rewrite callback_;
  private Context context_;
  SharedPreferences pref_;
  private int font_;
  private boolean is_oshare_;
  /**
   * Subtracted from the date label's text size; at 10 or more the label is hidden instead.
   */
  private int font_minus = 0;
  
  public interface Rewrite {
    void rewrite(Item item);
    void more();
  }

  public AlbumAdapter(Context context, ArrayList<Item> dataList, Rewrite callback) {
    layoutInflater_ = LayoutInflater.from(context);
    dataList_ = dataList;
    callback_ = callback;
    context_ = context;
    pref_ = PreferenceManager.getDefaultSharedPreferences(context_);
    font_ = font_size(pref_.getInt("list_font", 2));
    is_oshare_ = (pref_.getInt("list_fonttype", 1) == 1);
    Locale locale = Locale.getDefault();
    String lang = locale.getLanguage();
    // The custom font is turned off for any language other than Japanese or English, whatever the
    // preference says.
    if (!"ja".equals(lang) && !"en".equals(lang))
      is_oshare_ = false;
    // These fields are static, so every holder of this class uses the values from the most
    // recently constructed adapter.
    ViewHolder.face = Typeface.createFromAsset(context_.getAssets(), "font.otf");
    ViewHolder.oshare = is_oshare_;
  }
  
  public void font_minus(int value) {
    font_minus = value;
  }
  
  /**
   * Maps the stored preference index to a text size: 0 gives 28, 1 gives 24, 3 gives 16, 4 gives
   * 14, and 2 or any other value gives 20.
   */
  private int font_size(int value) {
    int fontSize = 20;
    switch (value) {
    case 0:
      fontSize = 28;
      break;
    case 1:
      fontSize = 24;
      break;
    case 3:
      fontSize = 16;
      break;
    case 4:
      fontSize = 14;
      break;
    }
    return fontSize;
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int itemType) {
    View v = layoutInflater_.inflate(R.layout.album, parent, false);
    return new ViewHolder(v);
  }
  
  public int convertDpToPx(int dp) {
    float d = context_.getResources().getDisplayMetrics().density;
    // Adds 0.5 before truncating so the result rounds to the nearest pixel, e.g. 3 dp at density
    // 1.5 gives 4.5 + 0.5 = 5.
    return (int)(dp * d + 0.5);
  }
  
  @Override
  public void onBindViewHolder(ViewHolder holder, int position) {
    // With the default size 20 and font_minus 0 the label is 14.
    holder.time.setTextSize(font_ - 6 - font_minus);
    final Item item = dataList_.get(position);
    if (item != null) {
      if (item.path != null && !"".equals(item.path))
        S.f(context_, holder.image, item.path);
      else {
        // A recycled holder would otherwise keep, or still receive, the last item's picture.
        Picasso.with(context_).cancelRequest(holder.image);
        holder.image.setImageDrawable(null);
      }
      if (font_minus < 10) {
        holder.time.setVisibility(View.VISIBLE);
        holder.time.setText(D.to_s_ymd(D.from_s(item.time)));
      }
      else
        holder.time.setVisibility(View.GONE);
      // Binding the final row is the signal for the caller to load more items.
      if (position == getItemCount() - 1) {
        callback_.more();
      }
      // The listener is replaced on every bind, so a recycled holder opens the date of the item it
      // now shows.
      holder.image.setOnClickListener(new View.OnClickListener() {
        public void onClick(View arg0) {
          Intent i = new Intent(context_, LoadByDayActivity.class);
          i.putExtra("date", D.from_s(item.time));
          context_.startActivity(i);
        }
      });
    }
  }

  @Override
  public int getItemCount() {
    return dataList_.size();
  }

  public void setFont(TextView txt) {
    if (is_oshare_)
      txt.setTypeface(Typeface.createFromAsset(context_.getAssets(), "font.otf"));
  } 
  
  static class ViewHolder extends RecyclerView.ViewHolder {
    TextView time;
    ImageView image;
    public static Typeface face;
    public static boolean oshare;

    public ViewHolder(View v) {
      super(v);
      time = (TextView) v.findViewById(R.id.time);
      image = (ImageView) v.findViewById(R.id.image);
      if (oshare) {
        time.setTypeface(face);
      }
    }
  }
}
