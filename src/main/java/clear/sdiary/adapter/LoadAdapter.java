/*
 * Binds diary Items to cards in a RecyclerView. Each card shows the body passed through S.rm_tag,
 * a time label with or without year and month depending on needYM, one chip per comma-separated
 * tag, and one square image per path from S.from_path. Card margin, font size, font type and body
 * color come from default shared preferences, read once in the constructor. The constructor also
 * sets the static typeface fields that ViewHolder reads when it is created. A popup menu on each
 * card hands edit to the callback, deletes the item after confirmation, or shares its body and
 * first image. Binding the last position calls more() so the caller can append items.
 */
package clear.sdiary.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.ShareCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import clear.sdiary.R;
import clear.sdiary.model.Item;
import clear.sdiary.util.D;
import clear.sdiary.util.S;
import clear.sdiary.util.SquareImageView;

import com.activeandroid.query.Delete;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apmem.tools.layouts.FlowLayout;

public class LoadAdapter extends RecyclerView.Adapter<LoadAdapter.ViewHolder> {
  private ArrayList<Item> dataList_;
  private LayoutInflater layoutInflater_;
  private boolean needYM_;
  public Rewrite callback_;
  private Context context_;
  SharedPreferences pref_;
  private int font_, card_width_;
  private boolean is_oshare_;
  /**
   * Index into colors, which has 20 entries (0 to 19); the default 17 selects R.color.Grey.
   */
  private int text_color_;
  private int[] colors = {
      R.color.Red, R.color.Pink, R.color.Purple, R.color.DeepPurple, R.color.Indigo, R.color.Blue,
      R.color.LightBlue, R.color.Cyan, R.color.Teal, R.color.Green, R.color.LightGreen,
      R.color.Lime, R.color.Yellow, R.color.Amber, R.color.Orange, R.color.DeepOrange,
      R.color.Brown, R.color.Grey, R.color.BlueGrey, R.color.Black};
  
  public interface Rewrite {
    void rewrite(Item item);
    void more();
  }

  public LoadAdapter(Context context, ArrayList<Item> dataList, Rewrite callback, boolean needYM) {
    layoutInflater_ = LayoutInflater.from(context);
    dataList_ = dataList;
    callback_ = callback;
    context_ = context;
    needYM_ = needYM;
    pref_ = PreferenceManager.getDefaultSharedPreferences(context_);
    font_ = font_size(pref_.getInt("list_font", 2));
    // The card_width preference sets the card's left and right margin in dp; the default 2 gives
    // 50.
    card_width_ = card_size(pref_.getInt("card_width", 2));
    is_oshare_ = (pref_.getInt("list_fonttype", 1) == 1);
    text_color_ = pref_.getInt("list_fontcolor", 17);
    Locale locale = Locale.getDefault();
    String lang = locale.getLanguage();
    // The custom font is used only for Japanese or English locales.
    if (!"ja".equals(lang) && !"en".equals(lang))
      is_oshare_ = false;
    // These fields are static, so all holders of this class follow the adapter constructed last.
    ViewHolder.face = Typeface.createFromAsset(context_.getAssets(), "font.otf");
    ViewHolder.oshare = is_oshare_;
  }
  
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
  
  /**
   * Maps the preference index to a margin in dp: 0 gives 10, 1 gives 30, 3 gives 70, 4 gives 90,
   * and 2 or anything else gives 50, so a larger index makes the card narrower.
   */
  private int card_size(int value) {
    int cardSize = 50;
    switch (value) {
    case 0:
      cardSize = 10;
      break;
    case 1:
      cardSize = 30;
      break;
    case 3:
      cardSize = 70;
      break;
    case 4:
      cardSize = 90;
      break;
    }
    return cardSize;
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int itemType) {
    View v = layoutInflater_.inflate(R.layout.card, parent, false);
    return new ViewHolder(v);
  }
  
  public int convertDpToPx(int dp) {
    float d = context_.getResources().getDisplayMetrics().density;
    // Rounds to the nearest pixel, e.g. 50 dp at density 1.5 is 75 px.
    return (int)(dp * d + 0.5);
  }
  
  @Override
  public void onBindViewHolder(ViewHolder holder, final int position) {
    // Margins are reapplied on every bind; with card_width 1 and density 2 the card gets 60 px on
    // each side, 20 px above and 10 px below.
    int margin = convertDpToPx(card_width_);
    int top = convertDpToPx(10);
    int bottom = convertDpToPx(5);
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    layoutParams.setMargins(margin, top, margin, bottom);
    holder.cardView.setLayoutParams(layoutParams);
    // Sizes are offsets from the preference size: at the default 20 the body is 17, the time 14
    // and each tag chip 13.
    holder.body.setTextSize(font_ - 3);
    holder.time.setTextSize(font_ - 6);
    holder.body.setTextColor(context_.getResources().getColor(colors[text_color_]));
    final Item item = dataList_.get(position);
    if (item != null) {
      holder.body.setText(S.rm_tag(item.body));
      holder.time.setText(needYM_ ? 
          D.to_timeYMDHM_WEEK_LOCALE(item.time, context_)
          : D.to_timeDHM_WEEK_LOCALE(item.time, context_));
      // Holders are recycled, so chips from the previously bound item must be cleared before this
      // item's are added.
      holder.tag_bag.removeAllViews();
      String[] tags;
      // A null tag becomes one empty string, and empty entries such as the middle of "a,,b" are
      // skipped by the check below, so no blank chips appear.
      if (item.tag != null)
        tags = item.tag.split(",");
      else
        tags = new String[]{""};
      for (String elm : tags) {
        if (!"".equals(elm)) {
          TextView txt = new TextView(context_);
          setFont(txt);
          txt.setLayoutParams(new FlowLayout.LayoutParams(
              ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
          ViewGroup.LayoutParams params = txt.getLayoutParams();
          ViewGroup.MarginLayoutParams mParam = ((ViewGroup.MarginLayoutParams) params);
          int mg = convertDpToPx(3);
          mParam.setMargins(mg, mg, mg, mg);
          txt.setLayoutParams(mParam);
          txt.setTextSize(font_ - 7);
          txt.setText(elm);
          txt.setTextColor(context_.getResources().getColor(android.R.color.white));
          txt.setBackgroundResource(R.drawable.tag_shape);
          TypedValue typedValue = new TypedValue();
          // The chip background takes the theme's accent color, resolved again at each bind.
          context_.getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);
          int colorAccent = typedValue.data;
          txt.setBackgroundColor(colorAccent);
          // Inserting at index 0 reverses the order, so tags "a,b" show as b then a.
          holder.tag_bag.addView(txt, 0);
        }
      }
      // Cleared for the same recycling reason; each path then gets a fresh image view.
      holder.image_bag.removeAllViews();
      List<String> pathes = S.from_path(item.path);
      for (String path : pathes) {
        ImageView v = createView();
        // The path is kept in the view's tag for the long-press handler set in createView.
        v.setTag(path);
        S.f(context_, v, path);
        holder.image_bag.addView(v);
      }
      if (position == getItemCount() - 1)
        callback_.more();
      
      // Both the icon and its surrounding area open the menu. The position captured here stays
      // current because a deletion rebinds the rows after it.
      holder.menu.setOnClickListener(new View.OnClickListener() {
        public void onClick(View arg0) {
          showPopupMenu(arg0, position);
        }
      });
      holder.menu_base.setOnClickListener(new View.OnClickListener() {
        public void onClick(View arg0) {
          showPopupMenu(arg0, position);
        }
      });
    }
  }
  
  /**
   * The listener keeps the position from the last bind, which is the row the menu acts on.
   */
  private void showPopupMenu(View view, int position) {
    PopupMenu popup = new PopupMenu(view.getContext(), view);
    MenuInflater inflater = popup.getMenuInflater();
    inflater.inflate(R.menu.card_menu, popup.getMenu());
    popup.setOnMenuItemClickListener(new MyMenuItemClickListener(position));
    popup.show();
  }

  @Override
  public int getItemCount() {
    return dataList_.size();
  }
  
  /**
   * Opens the system chooser for plain text; title and subject may be empty, as in the share
   * action below.
   */
  public void shareText(Activity activity, String title, String subject, String text) {
    final ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(activity);
    builder.setChooserTitle(title);
    builder.setSubject(subject);
    builder.setText(text);
    builder.setType("text/plain");
    builder.startChooser();
  }
  
  public void shareImage(Activity activity, String title, String subject, Uri uri) {
    final ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(activity);
    builder.setChooserTitle(title);
    builder.setSubject(subject);
    builder.setStream(uri);
    builder.setType("image/jpeg");
    builder.startChooser();
  }
  
  /**
   * Each uri is added as a stream under image/jpeg, together with the text.
   */
  public void shareImageAndText(Activity activity, String title, String subject, String text, List<Uri> uris) {
    final ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(activity);
    builder.setChooserTitle(title);
    builder.setSubject(subject);
    builder.setText(text);
    for(Uri uri : uris) {
        builder.addStream(uri);
    }
    builder.setType("image/jpeg");
    builder.startChooser();
  }
  
  /**
   * Builds one image cell with 20 dp side margins and 5 dp below. A long press opens the file
   * named by the view's tag in an app that views images. Returning false leaves the long click
   * unconsumed.
   */
  private ImageView createView() {
    final SquareImageView v = new SquareImageView(context_);
    v.setLayoutParams(new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    ViewGroup.LayoutParams params = v.getLayoutParams();
    ViewGroup.MarginLayoutParams mParam = ((ViewGroup.MarginLayoutParams) params);
    int mg = convertDpToPx(20);
    int mg_h = convertDpToPx(5);
    mParam.setMargins(mg, 0, mg, mg_h);
    v.setLayoutParams(mParam);
    v.setOnLongClickListener(new View.OnLongClickListener() {
      public boolean onLongClick(View arg0) {
        File path = new File(v.getTag().toString());
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(path), "image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(path));
        context_.startActivity(intent);
        return false;
      }
    });
    return v;
  }
  
  class MyMenuItemClickListener implements 
  PopupMenu.OnMenuItemClickListener {
    /**
     * Row index taken when the popup was built, used to look the item up again in dataList_.
     */
    private int position;

    public MyMenuItemClickListener(int position) {
      this.position = position;
    }
    
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
      switch (menuItem.getItemId()) {
      case R.id.edit:
        callback_.rewrite(dataList_.get(position));
        return true;
      case R.id.delete:
        // On OK, the row with the item's guid is deleted from the database and the item leaves the
        // list. The rows from that position on are then rebound so their menus get new indices.
        new AlertDialog.Builder(context_)
            .setMessage(context_.getString(R.string.delete_diary))
            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                  Item item = dataList_.get(position);
                  new Delete().from(Item.class).where("guid = ?", item.guid).execute();
                  dataList_.remove(position);
                  notifyItemRemoved(position);
                  notifyItemRangeChanged(position, dataList_.size());
                }
            }).setNegativeButton("Cancel", null).show();
        return true;
      // Only the first path is shared, and without any path just the body is sent. context_ must
      // be an Activity for the casts below.
      case R.id.tweet:
        Item item = dataList_.get(position);
        List<Uri> urls = new ArrayList<Uri>();
        if (item.path != null && !"".equals(item.path)) {
          String url = S.from_path(item.path).get(0);
          File sendFile = new File(url);
          urls.add(Uri.fromFile(sendFile));
        }
        if (urls.size() == 0)
          shareText((Activity) context_, "", "", item.body);
        else
          shareImageAndText((Activity) context_, "", "", item.body, urls);
        return true;
      default:
      }
      // Unknown menu ids are left unhandled.
      return false;
    }
  }
  
  /**
   * Loads a new Typeface from the asset on each call, once per tag chip, rather than using the
   * static ViewHolder.face.
   */
  public void setFont(TextView txt) {
    if (is_oshare_)
      txt.setTypeface(Typeface.createFromAsset(context_.getAssets(), "font.otf"));
  } 
  
  /**
   * Looks up the card's views once per holder. Body and time get the custom face only if the
   * static oshare flag was true when the holder was made.
   */
  static class ViewHolder extends RecyclerView.ViewHolder {
    TextView body;
    TextView time;
    ImageView image;
    FlowLayout tag_bag;
    LinearLayout image_bag;
    LinearLayout menu_base;
    ImageView menu;
    CardView cardView;
    public static Typeface face;
    public static boolean oshare;

    public ViewHolder(View v) {
      super(v);
      menu = (ImageView) v.findViewById(R.id.card_menu);
      body = (TextView) v.findViewById(R.id.body);
      tag_bag = (FlowLayout) v.findViewById(R.id.tag_bag);
      menu_base = (LinearLayout) v.findViewById(R.id.menu_base);
      time = (TextView) v.findViewById(R.id.time);
      image = (ImageView) v.findViewById(R.id.image);
      cardView = (CardView) v.findViewById(R.id.cardView);
      image_bag = (LinearLayout) v.findViewById(R.id.image_bag);
      if (oshare) {
        body.setTypeface(face);
        time.setTypeface(face);
      }
    }
  }
}
