/*
 * Pages through saved items month by month, with one tab and one LoadFragment for each entry of
 * ItemService.getYmList(). That list is read once when the pager adapter is built. Each fragment
 * gets its month string and the "list_sort" choice in its arguments. The pager opens on the entry
 * equal to D.this_month(), or on the last entry when none matches. The menu opens the search,
 * calendar and album screens.
 */
package clear.sdiary.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import clear.sdiary.R;
import clear.sdiary.model.ItemService;
import clear.sdiary.util.D;

import java.util.List;

public class LoadActivity extends MyActivity {

    private PageAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    private TabLayout tab;
    private SharedPreferences pref_;
    private SharedPreferences.Editor editor_;
    /**
     * The "list_sort" value from the default preferences, 1 when unset. It is handed to every
     * fragment as "pos".
     */
    private int pos_;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        pref_ = PreferenceManager.getDefaultSharedPreferences(this);
        editor_ = pref_.edit();
        pos_ = pref_.getInt("list_sort",1);
        mSectionsPagerAdapter = new PageAdapter(getSupportFragmentManager(), this);
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        tab = (TabLayout) findViewById(R.id.tab_layout);
        tab.setTabMode(TabLayout.MODE_SCROLLABLE);
        // The tabs are tied to the pager, so their titles come from getPageTitle and tapping a tab
        // moves the pager.
        tab.setTabsFromPagerAdapter(mSectionsPagerAdapter);
        tab.setupWithViewPager(mViewPager);

        // getThisMonth() is -1 when no month matches. For example, with three months where the
        // third equals this month, it gives 2.
        int thismonth = mSectionsPagerAdapter.getThisMonth() ;
        if(thismonth>-1){
            mViewPager.setCurrentItem(thismonth);
        }else{
            //空の時は最後の月を表示
            mViewPager.setCurrentItem( mSectionsPagerAdapter.getCount()-1);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        Intent intent ;
        switch (item.getItemId()) {
            // Each case opens its screen on top of this one, and home closes this screen.
            case R.id.find:
                intent = new Intent(this, FindActivity.class);
                startActivity(intent);
                break;
            case R.id.calendar:
                intent = new Intent(this, CalendarActivity.class);
                startActivity(intent);
                break;
            case R.id.album:
                intent = new Intent(this, AlbumActivity.class);
                startActivity(intent);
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

        getMenuInflater().inflate(R.menu.load, menu);
        return true;
    }


    /**
     * A spinner adapter with white text and the theme's colorPrimary behind the drop-down rows.
     */
    class CustomAdapter extends ArrayAdapter<String>{

        public CustomAdapter(Context context , int resource ,String[] strings){
            super(context,resource,strings);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {

            // A view passed in is reused. Otherwise a platform layout whose root is a TextView is
            // inflated, which setCustomTextView's cast relies on.
            if (convertView == null){
                convertView = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
            }
            setCustomTextView((TextView) convertView , position);

            TypedValue typedValue = new TypedValue();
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

        /**
         * The text is the array string at position, always shown in white.
         */
        private void setCustomTextView(TextView textView , int position){
            textView.setText(super.getItem(position));
            textView.setTextColor(Color.parseColor("#FFFFFF"));

        }
    }


    public class PageAdapter extends FragmentPagerAdapter {
        /**
         * Filled once in the constructor. getCount, getItem, getPageTitle and getThisMonth all
         * index into this same list.
         */
        List<String> ymList = null;
        public PageAdapter(FragmentManager fm , Context context) {
            super(fm);
            ymList = ItemService.getYmList();
        }

        @Override
        public Fragment getItem(int position) {

            // FragmentPagerAdapter calls getItem only when it has no fragment for a position yet.
            // The month and sort travel in the arguments Bundle, so a recreated fragment can still
            // read them.
            LoadFragment fragment = new LoadFragment();
            Bundle args = new Bundle();
            args.putInt("pos",pos_);
            args.putString("ym", ymList.get(position));
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            return ymList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The tab title is the month string turned into a locale-dependent label by
            // D.to_timeYM_LOCALE.
            return D.to_timeYM_LOCALE(ymList.get(position),LoadActivity.this);

        }

        /**
         * A linear search by string equality, where the first match wins and -1 means no match.
         */
        public int getThisMonth(){

            int result = -1;
            int count = 0;
            String this_month = D.this_month();
            for(String month : ymList){

                if(month.equals(this_month)){
                    result = count;
                    break;
                }
                count++;
            }
            return result;
        }
    }
}
