/*
 * Holds static helpers for item display and storage. They load an image file into a view, convert
 * dp to pixels, and join and split image paths with "###". The same hashtag pattern, a half- or
 * full-width hash followed by a run of listed letter, digit, kana and kanji characters, drives
 * to_tl, rm_tag and to_t.
 */
package clear.sdiary.util;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import clear.sdiary.R;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class S {

  /**
   * Picasso loads the file asynchronously, resizes it to the card dimension on both sides and
   * centre-crops it into imageView.
   */
  public static void f(Context context_, ImageView imageView, String path) {
    Picasso.with(context_)
    .load(new File(path))
    .resizeDimen(R.dimen.card, R.dimen.card)
    .centerCrop()
    .into(imageView);
  }

  // Converts dp to px
  public static int p(int dp, Context context_) {
    // Adding 0.5 before the int cast rounds to the nearest pixel: 3dp at density 1.5 gives 4.5 +
    // 0.5 = 5.
    float density = context_.getResources().getDisplayMetrics().density;
    return (int) (dp * density + 0.5);
  }

  /**
   * Joins each view's tag with "###", the inverse of from_path, which turns the string back into a
   * list.
   */
  public static String to_path(List<ImageView> views) {

    StringBuilder sb = new StringBuilder();
    int index = 0;
    for(View v : views) {
      if(index > 0) {
        sb.append("###");
      }
      sb.append(v.getTag());
      index++;
    }
    return sb.toString();
  }

  /**
   * Tags are removed in reverse sorted order, so "#ab" goes before "#a"; the other order would
   * strip "#a" out of "#ab" and leave a stray "b".
   */
  public static String rm_tag(String str) {
    List<String> tl = S.to_tl(str);
    Collections.sort(tl);
    Collections.reverse(tl);
    for(String s : tl) {
      str = str.replace(s, "");
    }
    return str.trim();
  }

  public static List<String> to_tl(String str) {
    List<String> tl = new ArrayList<String>();
    final String t = "[#\uff03][\uff21-\uff3a\uff41-\uff5aA-Za-z\u4e00-\u9fc60-9\uff10-\uff19\u3041-\u30f6\uff66-\uff9f\u30fc]+";
    final Pattern p = Pattern.compile(t);
    final Matcher m = p.matcher(str);
    while (m.find()) {
      tl.add(m.group());
    }
    return tl;
  }

  /**
   * Returns each distinct tag without its hash, followed by a comma, so "#a #b #a" becomes "a,b,",
   * and "" when there are no tags.
   */
  public static String to_t(String str) {
    List<String> alist = new ArrayList<String>();
    StringBuilder sb = new StringBuilder();
    final String t = "[#\uff03][\uff21-\uff3a\uff41-\uff5aA-Za-z\u4e00-\u9fc60-9\uff10-\uff19\u3041-\u30f6\uff66-\uff9f\u30fc]+";
    final Pattern p = Pattern.compile(t);
    final Matcher m = p.matcher(str);
    while (m.find()) {
      String tag = m.group().replace("#", "").replace("\uff03", "");
      if (!alist.contains(tag)) {
        sb.append(tag + ",");
        alist.add(tag);
      }
    }
    return sb.toString();
  }

  /**
   * A null input yields an empty list, and empty segments are skipped, so "x######y" yields ["x",
   * "y"].
   */
  public static List<String> from_path(String str) {

    List<String> pathList = new ArrayList<String>();

    if (str != null) {
      String[] pathes = str.split("###");
      for (String path : pathes) {
        if (!"".equals(path)) {
          pathList.add(path);
        }
      }
    }
    return pathList;
  }

  /**
   * Turns each ideographic space into an ASCII space and splits on single spaces, so "a  b" yields
   * ["a", "", "b"].
   */
  public static String[] split(String str) {
    return str.replace("\u3000", " ").split(" ");
  }

}
