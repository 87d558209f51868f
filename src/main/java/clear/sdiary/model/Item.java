/*
 * Persists a diary entry as a row of the ActiveAndroid items table, with one String column per
 * field; path holds image paths joined by "###" and tag holds a comma-terminated tag list, as the
 * helpers in S build them.
 */
package clear.sdiary.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;

@Table(name = "items")
public class Item extends Model implements Serializable {

  @Column(name = "guid")
  public String guid;

  @Column(name = "time")
  public String time;

  @Column(name = "body")
  public String body;

  @Column(name = "tag")
  public String tag;

  @Column(name = "photo")
  public String photo;

  @Column(name = "path")
  public String path;

  @Column(name = "title")
  public String title;

}
