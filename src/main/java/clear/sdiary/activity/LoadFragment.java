/*
 * Shows the diary items for one "ym" value taken from the fragment arguments, reading them from
 * the database ten at a time on a background task and appending each page to list_, which the
 * adapter displays. The adapter calls back more() to ask for the next page and rewrite() to open
 * an item in WriteActivity. A pull to refresh calls reload(), which empties the list and bumps
 * generation_ so that pages still in flight are dropped. When an edit returns, the edited item is
 * re-read by guid and its fields are copied into the object already in the list.
 */
package clear.sdiary.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import clear.sdiary.R;
import clear.sdiary.adapter.LoadAdapter;
import clear.sdiary.model.Item;
import clear.sdiary.model.ItemService;

import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

public class LoadFragment extends Fragment implements LoadAdapter.Rewrite {

    private RecyclerView recyclerview_;
    private LoadAdapter adapter_;
    private ArrayList<Item> list_ = new ArrayList<Item>();
    private int page_ = 1;
    private int perpage_ = 10;
    /**
     * Set when a page comes back empty; while it stays true, more() asks for nothing, and reload()
     * or a non-empty page clears it.
     */
    private boolean nomore_;
    /**
     * Counts reloads; request() captures it so that a page finishing after a reload can tell it is
     * stale.
     */
    private int generation_;
    private String ym_;
    private int pos_;
    /**
     * The list entry last handed to rewrite(), updated in place when the edit returns.
     */
    Item item_;

    public LoadFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        final View layout_ = inflater.inflate(R.layout.fragment_load, container, false);
        // The arguments must carry "ym" and "pos"; a fragment created without an arguments bundle
        // fails here.
        ym_ = getArguments().getString("ym");
        pos_ = getArguments().getInt("pos");

        this.adapter_ = new LoadAdapter(getActivity(), this.list_, this, false);
        this.recyclerview_ = (RecyclerView) layout_.findViewById(R.id.recyclerView);
        this.recyclerview_.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));
        this.recyclerview_.setHasFixedSize(true);
        this.recyclerview_.setAdapter(this.adapter_);

        final SwipeRefreshLayout pull = (SwipeRefreshLayout) layout_.findViewById(R.id.pull);
        pull.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload();
                // The spinner stops at once because reload() only starts the request and does not
                // wait for it.
                pull.setRefreshing(false);
            }
        });

        setHasOptionsMenu(true);

        // list_ lives on the fragment, so when only the view is rebuilt, the loaded pages are
        // reused instead of fetched again.
        if (list_.size() == 0) {
            request();
        }
        return layout_;
    }

    private void request() {
        // The offset steps by perpage_, so page 3 reads rows 20 to 29. It is read now, so a page
        // asked for meanwhile doesn't move it.
        final int offset = (page_ - 1) * perpage_;
        final int generation = generation_;
        new AsyncTask<Void, Void, List<Item>>() {
            @Override
            protected List<Item> doInBackground(Void... arg0) {
                // pos_ 0 sorts ascending and any other value sorts descending.
                return ItemService.findByYm(ym_, perpage_, offset, (pos_ == 0) ? "asc" : "desc");
            }

            @Override
            protected void onPostExecute(List<Item> listItem) {
                // The list changes on the main thread only, and a page from before a reload()
                // is dropped.
                if (generation != generation_) {
                    return;
                }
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
        if (!nomore_) {
            // page_ is bumped before request() reads it, so the first call here asks for the
            // offset of page 2, which is 10.
            page_++;
            request();
        }
    }

    private void reload() {
        // Bumping first means any page already queued sees a different number in onPostExecute and
        // is thrown away instead of being appended to the cleared list.
        generation_++;
        nomore_ = false;
        page_ = 1;
        list_.clear();
        adapter_.notifyDataSetChanged();
        request();
    }

    @Override
    public void rewrite(Item item) {
        item_ = item;
        Intent i = new Intent(getActivity(), WriteActivity.class);
        i.putExtra("rewrite", true);
        i.putExtra("item_id", item.guid);
        // 300 is the request code that onActivityResult checks for.
        startActivityForResult(i, 300);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 300 && resultCode == Activity.RESULT_OK) {
            if (item_ != null) {
                // The object in list_ is patched rather than replaced, so the adapter shows the
                // new body, path, time and tag; if the row is gone, the old values stay.
                Item item = new Select().from(Item.class).where("guid = ?", item_.guid).executeSingle();
                if (item != null) {
                    item_.body = item.body;
                    item_.path = item.path;
                    item_.time = item.time;
                    item_.tag = item.tag;
                }
                adapter_.notifyDataSetChanged();
            }
        }

    }

}
