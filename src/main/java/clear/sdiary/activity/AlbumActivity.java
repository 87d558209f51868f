/*
 * Shows saved items in a staggered grid whose column count the user changes from the menu, and
 * keeps that count under "album_col" in the default preferences. Items come ten at a time from
 * ItemService.findAlbum on an AsyncTask. The adapter calls more() to ask for the next page, and a
 * pull to refresh calls reload() to start again at page 1. generation_ ties each request to the
 * reload it belongs to, so only current pages reach list_. The adapter also calls rewrite() to
 * edit an item in WriteActivity, and onActivityResult then copies the saved row back into that
 * Item.
 */
package clear.sdiary.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.Menu;
import android.view.MenuItem;

import clear.sdiary.R;
import clear.sdiary.adapter.AlbumAdapter;
import clear.sdiary.model.Item;
import clear.sdiary.model.ItemService;

import com.activeandroid.query.Select;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class AlbumActivity extends MyActivity implements AlbumAdapter.Rewrite{

    private AlbumAdapter adapter_;
    private ArrayList<Item> list_ = new ArrayList<>();
    /**
     * page_ counts from 1; request() turns it into an offset.
     */
    private int page_ = 1;
    private int perpage_ = 10;
    /**
     * nomore_ becomes true once a page comes back empty. more() then stops asking until reload()
     * clears it.
     */
    private boolean nomore_;
    /**
     * generation_ goes up on each reload(). A request remembers the value it started with, and its
     * result is dropped if the two differ.
     */
    private int generation_;
    private RecyclerView recyclerview_;
    private SharedPreferences pref_;
    private int column_= 3;
    /**
     * The object last handed to rewrite(), kept so onActivityResult knows which shown item to
     * refresh after editing.
     */
    Item item_;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);

        AdView adView_ = (AdView) this.findViewById(R.id.ad);
        AdRequest adRequest_ = new AdRequest.Builder()
                .build();
        adView_.loadAd(adRequest_);


        pref_ = PreferenceManager.getDefaultSharedPreferences(this);
        // The count is 3 when nothing is stored yet. It is given both to adapter_.font_minus and
        // to the grid's span count.
        column_ = pref_.getInt("album_col", 3);

        adapter_ = new AlbumAdapter(this, list_, this);
        adapter_.font_minus(column_);
        recyclerview_ = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerview_.setLayoutManager(new StaggeredGridLayoutManager(column_, StaggeredGridLayoutManager.VERTICAL));
        recyclerview_.setHasFixedSize(true);
        recyclerview_.setAdapter(adapter_);

        final SwipeRefreshLayout pull = (SwipeRefreshLayout) findViewById(R.id.pull);
        pull.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload();
                // The refresh spinner stops at once, while the new first page still loads in the
                // background.
                pull.setRefreshing(false);
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //set initial data in list
        if (list_.size() == 0) {
            request();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.album, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        switch (item.getItemId()) {
            case R.id.minus:
                minus();
                break;
            case R.id.plus:
                plus();
                break;
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Adds one column. From 3 it stores 4 in "album_col", passes 4 to the adapter and sets a new
     * 4-span layout manager.
     */
    private void minus(){
        column_++;
        // commit() writes the preference synchronously, so the next onCreate reads the new count.
        pref_.edit().putInt("album_col", column_).commit();
        adapter_.font_minus(column_);
        recyclerview_.setLayoutManager(new StaggeredGridLayoutManager(column_, StaggeredGridLayoutManager.VERTICAL));
    }

    /**
     * Removes one column but never goes below 1. At 1 nothing happens; at 4 it stores and shows 3.
     */
    private void plus(){
        if(column_!=1){
            column_--;
            pref_.edit().putInt("album_col", column_).commit();
            adapter_.font_minus(column_);
            recyclerview_.setLayoutManager(new StaggeredGridLayoutManager(column_, StaggeredGridLayoutManager.VERTICAL));
        }
    }

    private void request() {
        // The offset skips the earlier pages. For example, page_ 3 skips (3-1)*perpage_ = 20
        // items. It is read now, so a page asked for meanwhile doesn't move it.
        final int offset = (page_ - 1) * perpage_;
        final int generation = generation_;
        new AsyncTask<Void, Void, List<Item>>() {
            @Override
            protected List<Item> doInBackground(Void... param) {
                return ItemService.findAlbum(perpage_, offset);
            }

            @Override
            protected void onPostExecute(List<Item> listItem) {
                // The list changes on the main thread only, and a page from before a reload()
                // is dropped.
                if (generation != generation_) {
                    return;
                }
                // An empty page ends paging. A non-empty one is appended after the rows already
                // shown.
                if (listItem.size() == 0) {
                    nomore_ = true;
                } else {
                    list_.addAll(listItem);
                    nomore_ = false;
                }

                adapter_.notifyDataSetChanged();
            }
        }.execute();

    }


    @Override
    public void more() {
        // Called by the adapter through AlbumAdapter.Rewrite. page_ moves on only while pages keep
        // coming back non-empty.
        if (!nomore_) {
            page_++;
            request();
        }
    }

    private void reload() {
        // Raising generation_ first makes any page still loading for the old list be ignored. The
        // list is cleared and the view told before page 1 is requested.
        generation_++;
        nomore_ = false;
        page_ = 1;
        list_.clear();
        adapter_.notifyDataSetChanged();
        request();
    }

    @Override
    public void rewrite(Item item) {

        // item_ records which object to refresh, and 300 is the request code that onActivityResult
        // checks.
        item_ = item;

        Intent intent = new Intent(this, WriteActivity.class);
        intent.putExtra("rewrite",true);
        intent.putExtra("item_id", item.guid);
        startActivityForResult(intent,300);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode==300 && resultCode== Activity.RESULT_OK) {

            if(item_!=null){
                // The edited row is read again by guid through ActiveAndroid on the main thread.
                // If no row is found, item_ keeps its old values but the view is still redrawn.
                Item i = new Select().from(Item.class).where("guid = ?",item_.guid).executeSingle();
                if(i!=null){
                    // Only body, path, time and tag are copied into the existing object, so the
                    // shown pages are not fetched again.
                    item_.body= i.body;
                    item_.path= i.path;
                    item_.time= i.time;
                    item_.tag= i.tag;

                }

                adapter_.notifyDataSetChanged();
            }

        }
    }
}
