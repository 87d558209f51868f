/*
 * Lists the saved items of one day, passed in the "date" extra as a Date, in a single column ten
 * at a time. request() queries ItemService.findByYmd on an AsyncTask and onPostExecute appends
 * each page. The adapter calls more() for later pages, and a pull to refresh calls reload() to
 * start again from page 1. generation_ keeps pages from before a reload out of list_. Editing goes
 * through rewrite() and WriteActivity, and onActivityResult copies the saved fields back into the
 * shown Item.
 */
package clear.sdiary.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.MenuItem;

import clear.sdiary.R;
import clear.sdiary.adapter.LoadAdapter;
import clear.sdiary.model.Item;
import clear.sdiary.model.ItemService;
import clear.sdiary.util.D;

import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LoadByDayActivity extends MyActivity implements LoadAdapter.Rewrite{

    private LoadAdapter adapter_;
    private ArrayList<Item> list_ = new ArrayList<>();
    private int page_ = 1;
    private int perpage_ = 10;
    private boolean nomore_;
    private int generation_;
    private RecyclerView recyclerview_;
    /**
     * Read once in onCreate and used for every page. A missing extra leaves it null.
     */
    private Date ymd_;
    Item item_;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment_load layout has to contain the recyclerView and pull ids looked up below.
        setContentView(R.layout.fragment_load);


        this.ymd_ = (Date) getIntent().getSerializableExtra("date");

        // One column is used, so entries stack top to bottom in query order.
        adapter_ = new LoadAdapter(this, list_, this, true);
        recyclerview_ = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerview_.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        recyclerview_.setHasFixedSize(true);
        recyclerview_.setAdapter(adapter_);

        final SwipeRefreshLayout pull = (SwipeRefreshLayout) findViewById(R.id.pull);
        pull.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload();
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
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void request() {
        // The offset skips earlier pages, for example page_ 3 skips 20 items. It is read now, so
        // a page asked for meanwhile doesn't move it.
        final int offset = (page_ - 1) * perpage_;
        final int generation = generation_;
        new AsyncTask<Void, Void, List<Item>>() {
            @Override
            protected List<Item> doInBackground(Void... param) {
                // The day is formatted by D.to_s_ymd for the query.
                return ItemService.findByYmd(D.to_s_ymd(ymd_), perpage_, offset);
            }

            @Override
            protected void onPostExecute(List<Item> listItem) {
                // The list changes on the main thread only, and a page from before a reload()
                // is dropped.
                if (generation != generation_) {
                    return;
                }
                // An empty page sets nomore_ so more() stops. Otherwise the rows are appended and
                // paging can go on.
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
        // The adapter calls this through LoadAdapter.Rewrite. After an empty page it does nothing
        // until reload() clears nomore_.
        if (!nomore_) {
            page_++;
            request();
        }
    }

    private void reload() {
        // Raising generation_ first makes any page still loading be ignored. The list is emptied
        // on screen before page 1 is requested again for the same day.
        generation_++;
        nomore_ = false;
        page_ = 1;
        list_.clear();
        adapter_.notifyDataSetChanged();
        request();
    }

    @Override
    public void rewrite(Item item) {

        // item_ records which object to refresh when WriteActivity returns with request code 300.
        item_ = item;

        Intent intent = new Intent(this, WriteActivity.class);
        intent.putExtra("rewrite",true);
        intent.putExtra("item_id", item.guid);
        startActivityForResult(intent,300);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode==300 && resultCode==Activity.RESULT_OK) {

            if(item_!=null){
                // The row is read again by guid on the main thread, and its body, path, time and
                // tag replace those of the shown Item. When no row is found, only the redraw
                // happens.
                Item i = new Select().from(Item.class).where("guid = ?",item_.guid).executeSingle();
                if(i!=null){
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
