/*
 * Lets the user pick a country from a list grouped by the first letter of each name's pinyin
 * spelling, then returns the choice to the screen that opened it. At start the full country list
 * is turned into SortModel rows and sorted once, and the adapter shows either that list or a
 * filtered one. Typing in the search box filters on a worker thread and posts the result to
 * mHandler, which drops results whose text no longer matches the box. The side bar jumps to the
 * first row of a letter, a row tap changes selectedCountry, and launchSource decides what the back
 * and confirm buttons produce.
 */
package net.zaltatro.uuwifi.ui.setup;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import net.zaltatro.app.bean.CountryBean;
import net.zaltatro.app.base.BaseActivity;
import net.zaltatro.app.country.CountryManager;
import net.zaltatro.app.util.KeyboardUtil;
import net.zaltatro.uuwifi.AppConstants;
import net.zaltatro.uuwifi.adapter.SortModelComparator;
import net.zaltatro.uuwifi.bean.SortModel;
import net.zaltatro.uuwifi.util.PinyinUtil;
import net.zaltatro.uuwifi.view.SideBar;
import net.zaltatro.uuwifidata.R;
import net.zaltatro.app.log.AppLogger;

public class CountriesListActivity extends BaseActivity {

    private ImageButton backButton;
    private ListView countryListView;
    private SideBar sideBar;
    private TextView letterHint;
    private Button confirmButton;
    private EditText searchEdit;
    private ImageView clearSearchIcon;
    /**
     * First int of the launching intent's array extra. 1 and 2 lead to the register and login
     * screens, and 4 returns a result on back; it stays 0 when the extra is absent.
     */
    private int launchSource;
    private SortModelComparator sortComparator;
    //数据源
    private List<CountryBean> allCountries = new ArrayList<>();
    //排序后的列表
    private List<SortModel> sortedCountries = new ArrayList<>();
    //过滤后的国家列表
    private List<SortModel> filteredCountries = new ArrayList<>();
    private CountryAdapter adapter;
    /**
     * Name code of the chosen country, compared with SortModel.getName() in each row; it must be
     * non-null because getView calls equals on it.
     */
    private String selectedCountry;

    /**
     * A Handler built without a Looper uses the creating thread, here the main thread. Message 0
     * pushes the list built by the filter thread into the adapter, if the search box still holds
     * the text it was built for.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Pair<String, List<SortModel>> result = (Pair<String, List<SortModel>>) msg.obj;
                    if (result.first.equals(searchEdit.getText().toString())) {
                        filteredCountries = result.second;
                        adapter.updateData(filteredCountries);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void initData(Bundle savedInstanceState) {
        // From KitKat on, the status bar is made translucent and tinted with a fixed color through
        // SystemBarTintManager before the layout is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintColor(Color.parseColor("#00a2e9"));
            tintManager.setStatusBarTintEnabled(true);
        }
        setContentView(R.layout.activity_countrieslist);
    }

    @Override
    protected void bindListeners() {
        backButton = (ImageButton) findViewById(R.id.ib_activity_countrieslist_back);
        countryListView = (ListView) findViewById(R.id.lv_activity_countrieslist_listview);
        sideBar = (SideBar) findViewById(R.id.side_bar);
        letterHint = (TextView) findViewById(R.id.tv_char);
        confirmButton = (Button) findViewById(R.id.btn_ensure);

        searchEdit = (EditText) findViewById(R.id.searchField);
        clearSearchIcon = (ImageView) findViewById(R.id.delete_icon);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // loadCountries replaces sortedCountries with a new list, so it must run before the
        // adapter is built; otherwise the adapter would hold the old empty list.
        loadCountries();
        adapter = new CountryAdapter(sortedCountries);
        countryListView.setAdapter(adapter);
        //获取上一级id
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("activitytoCountryListActivity")) {
            int[] launchSources = getIntent().getExtras().getIntArray("activitytoCountryListActivity");
            // A zero-length array leaves launchSource at 0.
            if (launchSources.length > 0) {
                launchSource = launchSources[0];
            }
        }
        sideBar.setTextView(letterHint);
        // The preselected country is the one CountryManager finds for code 86; findByCode must
        // return a match or this line throws.
        selectedCountry = CountryManager.getInstance().findByCode(86).getNameCode();
    }

    @Override
    protected void initOthers() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For sources 1 and 2, back starts the register or login screen; for 4 it returns
                // the current selection as a result. Any other value, 0 included, only finishes.
                switch (launchSource) {
                    case 1: {
                        Intent intent = new Intent(CountriesListActivity.this, RegisterActivity.class);
                        startActivity(intent);
                        break;
                    }
                    case 2: {
                        Intent intent = new Intent(CountriesListActivity.this, LoginActivity.class);
                        startActivity(intent);
                        break;
                    }
                    case 4:{
                        Intent intent = new Intent();
                        CountryBean bean = CountryManager.getInstance().findByNameCode(selectedCountry);
                        intent.putExtra(AppConstants.CountryKeys.countryKey, bean);
                        setResult(AppConstants.CountryKeys.countryId, intent);
                        break;
                    }
                    default:
                        break;
                }
                finish();
            }
        });
        //单击清除搜索框
        clearSearchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchEdit.setText("");
            }
        });
        //侧边字母的点击事件
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // The touched letter's char code is the section index. A result of -1 means no row
                // in the shown list has that letter, as can happen in a filtered list, so the list
                // does not move.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    countryListView.setSelection(position);
                }
            }
        });
        //搜索框输入事件
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String searchText = s.toString();
                // An empty box shows the full sorted list at once, with no thread; any other text
                // starts a worker filter.
                if (searchText.length() == 0) {
                    clearSearchIcon.setVisibility(View.GONE);
                    adapter.updateData(sortedCountries);
                } else {
                    clearSearchIcon.setVisibility(View.VISIBLE);
                    filterCountries(searchText);
                    AppLogger.getInstance().debug("country thread: " + Thread.currentThread().toString());
                }
            }
        });
        //初始化button
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm always sets a result carrying the CountryBean for selectedCountry. For
                // sources 1 and 2 the Intent also names the register or login class, but it is
                // only handed to setResult, not started.
                CountryBean bean = CountryManager.getInstance().findByNameCode(selectedCountry);
                Intent intent = new Intent();
                switch (launchSource) {
                    case 1:
                        AppLogger.getInstance().debug("UUWIFI CountriesListActivity 129 setOnItemClickListener");
                        intent = new Intent(CountriesListActivity.this, RegisterActivity.class);
                        break;
                    case 2:
                        AppLogger.getInstance().debug("UUWIFI CountriesListActivity 135 setOnItemClickListener");
                        intent = new Intent(CountriesListActivity.this, LoginActivity.class);
                        break;
                    default:
                        break;
                }
                intent.putExtra(AppConstants.CountryKeys.countryKey, bean);
                setResult(AppConstants.CountryKeys.countryId, intent);
                AppLogger.getInstance().debug("UUWIFI CountriesListActivity 115 setOnItemClickListener selectedCountry=" + selectedCountry);
                finish();
            }
        });
        //触摸ListView时隐藏软键盘
        countryListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the ListView still handle the touch, so scrolling and row
                // clicks keep working.
                KeyboardUtil.hideKeyboard(searchEdit, InputMethodManager.HIDE_NOT_ALWAYS);
                return false;
            }
        });
    }

    //获取国家列表并排序
    private void loadCountries() {
        // The comparator is applied only here. Filter results are not sorted and keep the order of
        // allCountries.
        sortComparator = new SortModelComparator();
        allCountries = CountryManager.getInstance().getCountries();
        sortedCountries = toSortModels(allCountries);
        //sortedCountries是国家全拼排序后的列表
        Collections.sort(sortedCountries, sortComparator);
    }

    //根据Edit的搜索文本过滤国家列表
    private void filterCountries(final String searchText) {
        AppLogger.getInstance().debug("VAPP country searchText: " + searchText);
        // The adapter may still show the old list, so a new one is started instead of clearing
        // it. The handler then replaces the reference with the worker's list.
        filteredCountries = new ArrayList<>();
        //在子线程中过滤，完成后通知主线程更新列表
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<CountryBean> matches = new ArrayList<>();
                // searchText is final, so the worker filters by the text this search was started
                // with, even if the box changes meanwhile.
                for (int i = 0; i < allCountries.size(); i++) {
                    CountryBean bean = allCountries.get(i);
                    //根据原始国名称获取国家名字拼音首字母
                    String firstSpell = PinyinUtil.getPinyinInitials(bean.getName());
                    AppLogger.getInstance().debug("country firstSpell: " + firstSpell);
                    // Case-sensitive substring match on the name code or the pinyin initials of
                    // getName().
                    if (bean.getNameCode().contains(searchText) || firstSpell.contains(searchText)) {
                        matches.add(allCountries.get(i));
                    }
                }
                // The result is paired with its search text so the handler can drop it if the user
                // has typed more. For example, results for "c" that arrive after "ch" was typed
                // are ignored.
                mHandler.obtainMessage(0, Pair.create(searchText, toSortModels(matches))).sendToTarget();//告诉主线程执行任务
            }
        }).start();
    }


    //将国家列表转换为排序模型
    private List<SortModel> toSortModels(List<CountryBean> countries) {
        List<SortModel> models = new ArrayList<>();
        for (int i = 0; i < countries.size(); i++) {
            SortModel model = new SortModel();
            model.setResId(countries.get(i).getResId());
            // The row shows the name code; getName() is used only to derive the pinyin.
            model.setName(countries.get(i).getNameCode());
            // The group letter is the first char of the name's pinyin, uppercased, so toPinyin
            // must return a non-empty string or substring throws. For example, pinyin starting
            // with "b" groups under "B", "_" groups under a space, and a digit groups under "#".
            String firstSpell = PinyinUtil.toPinyin(countries.get(i).getName()).substring(0, 1).toUpperCase();
            if (firstSpell.matches("[_A-Z]")) {
                if (firstSpell.toUpperCase().equals("_")) {
                    //首字母是_时用空格作为分组字母
                    model.setSortLetters(" ");
                } else {
                    model.setSortLetters(firstSpell.toUpperCase());
                }
            } else {
                //如果国家名称不是以字母开头，将这些国家作为#处理
                model.setSortLetters("#");
            }
            AppLogger.getInstance().debug("VAPP country mode: " + model.toString());
            models.add(model);
        }
        return models;
    }

    @Override
    protected void onLeftFling() {
        super.onLeftFling();
        finish();
    }

    /**
     * Works on one list reference at a time: updateData swaps in the full or the filtered list,
     * and the section helpers scan whichever list is current.
     */
    private class CountryAdapter extends BaseAdapter {

        private List<SortModel> models = new ArrayList<>();

        public CountryAdapter(List<SortModel> models) {
            this.models = models;
        }

        @Override
        public int getCount() {
            return models.size();
        }

        @Override
        public Object getItem(int i) {
            return models.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Item ids are positions, so they change whenever the list is swapped.
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows reuse the ViewHolder stored in their tag instead of looking up their
            // child views again.
            if (convertView == null) {
                convertView = View.inflate(CountriesListActivity.this, R.layout.item_countrieslist, null);
                holder = new ViewHolder();
                holder.groupLabel = (TextView) convertView.findViewById(R.id.tv_group);
                holder.countryName = (TextView) convertView.findViewById(R.id.tv_country_name);
                holder.countryIcon = (ImageView) convertView.findViewById(R.id.iv_country_icon);
                holder.selectedIcon = (ImageView) convertView.findViewById(R.id.iv_selected);
                holder.countryRow = (RelativeLayout) convertView.findViewById(R.id.rl_country);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final SortModel model = models.get(position);
            holder.countryName.setText(model.getName());
            holder.countryIcon.setImageResource(model.getResId());
            holder.selectedIcon.setImageResource(selectedCountry.equals(model.getName()) ? R.drawable.circle_selected : R.drawable.circle_unselected);
            // The listener is set on every bind, so a recycled row always selects the model now at
            // its position; the redraw then moves the selected circle.
            holder.countryRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedCountry = model.getName();
                    notifyDataSetChanged();
                }
            });
            //如果当前位置等于该分类首字母的Char的位置，则认为是第一次出现，就要显示sort
            int section = getSectionForPosition(position);
            // Example: for rows with letters A, A, B, row 2 gives section 'B' and the first 'B' is
            // at 2, so its header shows. Row 1 gives 'A', whose first row is 0, so its header is
            // hidden.
            if (position == getPositionForSection(section)) {
                holder.groupLabel.setVisibility(View.VISIBLE);
                holder.groupLabel.setText(model.getSortLetters());
            } else {
                holder.groupLabel.setVisibility(View.GONE);
            }
            return convertView;
        }

        /**
         * 根据ListView的当前位置获取分类的首字母的char ascii值
         */
        public int getSectionForPosition(int position) {
            // Returns the char code of the group letter, for example 66 for 'B'; the row's sort
            // letters must be non-empty.
            return models.get(position).getSortLetters().charAt(0);
        }

        /**
         * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
         */
        public int getPositionForSection(int sectionIndex) {
            // Linear scan comparing uppercased first letters with the code, returning the first
            // match or -1. getView calls it for every row it binds.
            for (int i = 0; i < getCount(); i++) {
                String countryLetter = models.get(i).getSortLetters();
                char firstChar = countryLetter.toUpperCase().charAt(0);
                if (firstChar == sectionIndex) {
                    return i;
                }
            }
            return -1;
        }

        //更新ListView数据源
        public void updateData(List<SortModel> models) {
            // The list is kept by reference, not copied, so later changes to it appear on the next
            // redraw.
            this.models = models;
            notifyDataSetChanged();
        }
    }

    /**
     * Holds a row's child views, looked up once per inflated row and kept in the view's tag.
     */
    private class ViewHolder {
        RelativeLayout countryRow;
        TextView groupLabel;
        ImageView countryIcon;
        TextView countryName;
        ImageView selectedIcon;
    }
}
