/*
 * Searches saved items by the words typed into a text field and lists the matches in one column,
 * ten per page. A search runs only when reload() is called: from the Enter key, the find menu item
 * or a pull to refresh. So the list starts empty. reload() raises generation_, clears list_ and
 * asks for page 1. request() reads the field's words and the sort choice, queries
 * ItemService.findByWord on an AsyncTask and appends the page on the main thread, and the adapter
 * calls more() for later pages. The tag menu item offers stored tags to add to the field, and
 * edits made through rewrite() are copied back into the shown Item in onActivityResult.
 */
package clear.sdiary.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import clear.sdiary.R;
import clear.sdiary.adapter.LoadAdapter;
import clear.sdiary.model.Item;
import clear.sdiary.model.ItemService;
import clear.sdiary.util.S;

import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FindActivity extends MyActivity implements LoadAdapter.Rewrite{

    private LoadAdapter adapter_;
    private ArrayList<Item> list_ = new ArrayList<>();
    private int page_ = 1;
    private int perpage_ = 10;
    private boolean nomore_;
    private int generation_;
    private RecyclerView recyclerview_;
    private Date ymd_;
    /**
     * pos_ picks the sort order: 0 sends "asc" to the query, and any other value sends "desc". It
     * is read from "list_sort", and 1, so "desc", is the default.
     */
    private int pos_ = 0;
    private SharedPreferences pref_;
    private SharedPreferences.Editor editor_;
    private LinearLayout mainLayout;
    Item item_;

    private TextView word_;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find);

        pref_ = PreferenceManager.getDefaultSharedPreferences(this);
        editor_ = pref_.edit();
        pos_ = pref_.getInt("list_sort",1);
        mainLayout = (LinearLayout) findViewById(R.id.mainLayout);


        this.ymd_ = (Date) getIntent().getSerializableExtra("date");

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



        word_ = (TextView) findViewById(R.id.ward);
        // Hides the soft keyboard whenever the field loses focus. Gaining focus does nothing here.
        word_.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, boolean hasFocus) {
                InputMethodManager inputMethodManager = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                if(!hasFocus){
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });

        word_.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only the key-down of Enter is consumed, so the key-up of Enter and every other
                // key still reach the field. On that key-down the keyboard is hidden and a new
                // search starts from page 1.
                boolean handled = false;
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode==KeyEvent.KEYCODE_ENTER) {

                    InputMethodManager inputMethodManager = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    reload();
                    handled = true;
                }
                return handled;
            }
        });

    }


    private void request() {

        // The field text is split by S.split and sent as the search words. The offset
        // works as in the other lists: page_ 2 skips 10 items. Both are read now, on the main
        // thread, so a page asked for meanwhile doesn't move them.
        final String[] words = S.split(word_.getEditableText().toString());
        final int offset = (page_ - 1) * perpage_;
        final int generation = generation_;
        new AsyncTask<Void, Void, List<Item>>() {
            @Override
            protected List<Item> doInBackground(Void... param) {
                return ItemService.findByWord(words, perpage_, offset,(pos_==0)?"asc":"desc");
            }

            @Override
            protected void onPostExecute(List<Item> listItem) {
                // The list changes on the main thread only, and a page from before a reload()
                // is dropped.
                if (generation != generation_) {
                    return;
                }

                // An empty page, including a search with no match at all, sets nomore_ so more()
                // stops asking.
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
        // The adapter calls this through LoadAdapter.Rewrite to get the next page. After an empty
        // page it does nothing until reload() clears nomore_.
        if (!nomore_) {
            page_++;
            request();
        }
    }

    private void reload() {
        // Raising generation_ first makes any page still loading for the old words be dropped. The
        // list is emptied on screen before page 1 is requested with the field's current text.
        generation_++;
        nomore_ = false;
        page_ = 1;
        list_.clear();
        adapter_.notifyDataSetChanged();
        request();
    }


    @Override
    public void rewrite(Item item) {

        // item_ records which object to refresh after WriteActivity returns with request code 300.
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
                // The row is read again by guid on the main thread. When it exists, its body,
                // path, time and tag replace those of the shown Item, so the search is not run
                // again. If it is missing, the view is just redrawn.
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        switch (item.getItemId()) {
            case R.id.find:

                // A menu item has no view of its own, so the window token of mainLayout is used to
                // close the keyboard before searching.
                InputMethodManager inputMethodManager =
                        (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(mainLayout.getWindowToken(), 0);

                reload();
                break;
            case R.id.tag:

                    // The dialog's list holds every string ItemService.findTags returns. They are
                    // read here on the main thread when the tag item is chosen.
                    final ArrayAdapter<String> adapter = new ArrayAdapter<>(this,android.R.layout.simple_list_item_1);

                    List<String> list = ItemService.findTags();
                    for (String t:list) {

                        adapter.add(t);
                    }

                final ListView listView = new ListView(this);
                listView.setAdapter(adapter);
                // The dialog is built before the click listener so the listener can dismiss it.
                // The cancel button only closes it.
                final AlertDialog pastdialog = new AlertDialog.Builder(this)
                        .setTitle("")
                        .setView(listView)
                        .setNegativeButton("cancel",null)
                        .create();
                listView.setDrawSelectorOnTop(true);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> items, View view, int position, long id) {

                        // A picked tag is written with a leading "#". An empty field becomes
                        // "#tea", while "walk " becomes "walk #tea", because the old text is
                        // trimmed first. No search runs until reload() is called.
                        String w = word_.getEditableText().toString().trim();

                        if("".equals(w)){
                            word_.setText("#" + adapter.getItem(position).toString());
                        }else{
                            word_.setText(word_.getEditableText().toString().trim() + " #" + adapter.getItem(position).toString());
                        }

                        pastdialog.dismiss();
                        // Focus goes back to the field, where the key listener waits for Enter.
                        word_.requestFocus(View.FOCUS_UP);
                    }
                });
                pastdialog.show();

                break;
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.search, menu);
        return true;
    }

    /**
     * A spinner adapter that draws white text, and that also paints the theme's colorPrimary
     * behind each drop-down row.
     */
    class CustomAdapter extends ArrayAdapter<String>{

        public CustomAdapter(Context context , int resource ,String[] strings){
            super(context,resource,strings);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {

            // A view passed in by Android is reused. The platform layouts inflated here have a
            // TextView at their root, which the cast below relies on.
            if (convertView == null){
                convertView = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
            }
            setCustomTextView((TextView) convertView , position);

            TypedValue typedValue = new TypedValue();
            // colorPrimary is resolved from the current theme on each call, and typedValue.data
            // then holds the color value.
            getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
            final int color = typedValue.data;
            convertView.setBackgroundColor(color);

            return convertView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null){
                convertView = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_spinner_item, parent, false);
            }

            setCustomTextView((TextView) convertView , position);
            return convertView;
        }

        private void setCustomTextView(TextView textView , int position){
            // super.getItem gives the string at this position of the array passed to the
            // constructor.
            textView.setText(super.getItem(position));
            textView.setTextColor(Color.parseColor("#FFFFFF"));

        }
    }
}
