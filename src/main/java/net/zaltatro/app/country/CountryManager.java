/*
 * Lazily created singleton that turns two parallel string-array resources into CountryBean
 * records. The i-th entry of arr_country_name_code, written as "Name(+code)", pairs with the i-th
 * abbreviation, which also names the flag drawable icon_country_<abbr>. parseCountries, run on
 * TaskExecutor by loadCountryData, rebuilds the countries list. When their flags are set, it also
 * builds maps keyed by dial code and by abbreviation. The lookup methods use those maps when they
 * hold the key. Otherwise they scan the raw arrays and build a bean or name on demand, so they can
 * answer before parsing has finished.
 */
package net.zaltatro.app.country;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.zaltatro.uuwifidata.R;
import net.zaltatro.app.bean.CountryBean;
import net.zaltatro.app.log.AppLogger;
import net.zaltatro.app.util.AppInfo;
import net.zaltatro.app.util.NumberUtils;
import net.zaltatro.app.util.TaskExecutor;

public class CountryManager implements CountryLoader {

    private static final String TAG = CountryManager.class.getSimpleName();

    private static CountryManager instance = null;

    /**
     * Raw resource entries. Their indexes match countryAbbreviations and, when every entry
     * contains parentheses, the countries list.
     */
    private List<String> countryNameCodes = new ArrayList<String>();
    private List<String> countryAbbreviations = new ArrayList<String>();
    private List<CountryBean> countries = new ArrayList<CountryBean>();
    /**
     * parseCountries fills codeIndex and abbreviationIndex only while these flags are true; while
     * the maps are empty, every lookup takes the scanning path.
     */
    private boolean indexByCode = false;
    private boolean indexByAbbreviation = false;
    private Map<Integer,CountryBean> codeIndex = new ArrayMap<>();
    private Map<String,CountryBean> abbreviationIndex = new ArrayMap<>();


    private CountryManager() {
        // Loaded in the constructor so that the scanning lookups work before parseCountries runs.
        countryNameCodes = Arrays.asList(AppInfo.getAppContext().getResources().getStringArray(R.array.arr_country_name_code));
        countryAbbreviations = Arrays.asList(AppInfo.getAppContext().getResources().getStringArray(R.array.arr_country_abbreviation));
    }

    public static CountryManager getInstance() {
        synchronized (CountryManager.class) {
            if (instance == null) {
                instance = new CountryManager();
            }
        }
        return instance;
    }

    public void parseCountries() {
        long start = System.currentTimeMillis();
        // Read again on each parse, so the names follow a language the app has switched to since.
        countryNameCodes = Arrays.asList(AppInfo.getAppContext().getResources().getStringArray(R.array.arr_country_name_code));
        countryAbbreviations = Arrays.asList(AppInfo.getAppContext().getResources().getStringArray(R.array.arr_country_abbreviation));
        // The two arrays pair by index, so a size mismatch aborts parsing and leaves the previous
        // results untouched.
        if(countryNameCodes!=null && countryAbbreviations!=null && countryNameCodes.size()==countryAbbreviations.size()) {
            String name_code = null;
            String name = null;
            String code = "-1";
            String abbr = null;
            int resid = -1;

            // Cleared and refilled in place, so a list obtained earlier from getCountries sees the
            // new contents.
            countries.clear();
            codeIndex.clear();
            abbreviationIndex.clear();

            for (int index = 0; index < countryNameCodes.size(); index++) {
                name_code = countryNameCodes.get(index);
                abbr = countryAbbreviations.get(index);
                code = "-1";
                if (name_code.contains("(") && name_code.contains(")")) {
                    resid = getIconResId("icon_country_" + abbr);
                    // Splits on either parenthesis. "China(+86)" gives ["China", "+86"] because
                    // the trailing empty piece is dropped, and code becomes "86". "X(+EUR)" and
                    // "X(+)" keep code "-1". Any other piece count leaves name null.
                    String[] split = name_code.split("\\(|\\)");
                    name = null;
                    if (split.length == 2) {
                        name = split[0];
                        if (split[1].startsWith("+") && !split[1].equals("+EUR") && split[1].length() > 1) {
                            code = split[1].substring(1);
                        }
                    }
                    CountryBean countryBean = new CountryBean();
                    countryBean.setNameCode(name_code);
                    countryBean.setAbbreviation(abbr);
                    countryBean.setName(name);
                    // Only a code that NumberUtils.isNumeric accepts is stored on the bean.
                    if(!TextUtils.isEmpty(code) && NumberUtils.isNumeric(code)){
                        countryBean.setCode(Integer.parseInt(code));
                    }
                    countryBean.setResId(resid);
                    if (AppInfo.isDebug()) {
                        AppLogger.getInstance().d(TAG, "country bean:" + countryBean.toString());
                    }
                    countries.add(countryBean);
                    // code is never empty here, so an entry without a dial code is stored under
                    // key -1, and later such entries replace it; findByCode does not use that key.
                    if(indexByCode && !TextUtils.isEmpty(code)) {
                        codeIndex.put(Integer.parseInt(code),countryBean);
                    }
                    if(indexByAbbreviation){
                        abbreviationIndex.put(abbr,countryBean);
                    }
                } else {
                    // Entries without parentheses are logged and are not added to countries.
                    AppLogger.getInstance().e(TAG, "country name error!,name doesn`t contain ()");
                }
            }
            long end = System.currentTimeMillis();
            if (AppInfo.isDebug()) {
                AppLogger.getInstance().d(TAG, "prepare country data time take:" + (end - start));
            }
        }else{
            AppLogger.getInstance().e(TAG,"country data is error, list is null or the sizes are not equal");
        }

    }

    @Override
    public void loadCountryData() {
        // Returns at once; countries is filled later on the executor's thread.
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                parseCountries();
            }
        });
    }

    // looks up the drawable id by field name, falls back to the Chinese flag
    private int getIconResId(String name) {
        int resId = -1;

        try {
            Field countryIconsField = R.drawable.class.getField(name);
            // R.drawable fields are static, so the object passed to getInt is ignored.
            resId = countryIconsField.getInt(countryIconsField.getName());
        } catch (NoSuchFieldException e) {
            resId = R.drawable.icon_country_cn;
        } catch (IllegalAccessException e) {
            resId = R.drawable.icon_country_cn;
        }

        return resId;
    }

    public CountryBean findByNameCode(String name_code) {
        CountryBean countryBean = null;
        int index = -1;
        // Tries the exact entry first, then the same text with a leading underscore, which some
        // resource entries carry.
        index = countryNameCodes.indexOf(name_code);
        if (index < 0) {
            index = countryNameCodes.indexOf("_" + name_code);
        }

        if (index >= 0) {
            // Until parsing has filled countries, the bean is built from the raw arrays instead.
            if (countries != null && index < countries.size()) {
                countryBean = countries.get(index);
            } else {
                countryBean = buildCountry(index);
            }
        }

        return countryBean;
    }

    public CountryBean findByCode(int code){
        CountryBean country=null;
        // The map is used only for a key it holds other than -1. Otherwise the arrays are scanned,
        // and a new bean is built on each call.
        if(codeIndex.size()!=0 && codeIndex.keySet().contains(code) && code!=-1){
            country=codeIndex.get(code);
        }else{
            int idx=indexOfCode(countryNameCodes,String.valueOf(code));
            if(idx!=-1){
                country=buildCountry(idx);
            }
        }
        return country;
    }

    public CountryBean findByAbbreviation(String abbr){
        CountryBean country=null;
        // A miss in the map, or an empty map, falls back to an exact scan of the abbreviation
        // array.
        if(abbreviationIndex.size()!=0 && abbreviationIndex.keySet().contains(abbr)){
            country=abbreviationIndex.get(abbr);
        }else{
            int idx=indexOfString(countryAbbreviations,abbr);
            if(idx!=-1){
                country=buildCountry(idx);
            }
        }
        return country;
    }

    /**
     * Returns the display name without the dial code, with underscores removed first, so
     * "China(+86)" gives "China". An unknown abbreviation is returned unchanged.
     */
    public String getNameByAbbreviation(String abbr){
        String name=null;
        if(abbreviationIndex.size()!=0 && abbreviationIndex.containsKey(abbr)){
            name=abbreviationIndex.get(abbr).getName();
        }else{
            int idx=indexOfString(countryAbbreviations,abbr);
            if(idx!=-1){
                name=countryNameCodes.get(idx);
                if(!TextUtils.isEmpty(name) && name.contains("_")){
                    name=name.replace("_","");
                }
                if(name.contains("(")){
                    name=name.substring(0,name.indexOf("("));
                }
            }else{
                name=abbr;
            }
        }
        return name;
    }

    /**
     * Works like getNameByAbbreviation but is keyed by dial code; an unknown code comes back as
     * its decimal text, so 999 gives "999".
     */
    public String getNameByCode(int code) {
        String name=null;
        if(codeIndex.size()!=0 && codeIndex.containsKey(code)){
            name=codeIndex.get(code).getName();
        }else{
            int idx=indexOfCode(countryNameCodes,String.valueOf(code));
            if(idx!=-1){
                name=countryNameCodes.get(idx);
                if(!TextUtils.isEmpty(name) && name.contains("_")){
                    name=name.replace("_","");
                }
                if(name.contains("(")){
                    name=name.substring(0,name.indexOf("("));
            }
            }else{
                name=String.valueOf(code);
            }
        }

        return name;
    }
    /**
     * Expects "Name(+code)"; a code that is not digits ("+EUR", a bare "+") leaves it at -1, as
     * parseCountries does. An entry without parentheses throws.
     */
    private CountryBean buildCountry(int index) {
        CountryBean country = new CountryBean();
        country.setAbbreviation(countryAbbreviations.get(index));
        country.setNameCode(countryNameCodes.get(index));
        country.setResId(getIconResId("icon_country_" + countryAbbreviations.get(index)));
        String nameCode=countryNameCodes.get(index);
        // Takes the digits after the plus sign, so "China(+86)" gives "86".
        String codeStr=nameCode.split("\\(|\\)")[1].substring(1);
        if(NumberUtils.isNumeric(codeStr)){
            country.setCode(Integer.parseInt(codeStr));
        }
        country.setName(nameCode.substring(0,nameCode.indexOf("(")));
        return country;
    }

    /**
     * Linear scan for the first entry whose dial code equals code exactly.
     */
    private int indexOfCode(List<String> list, String code){
        int ret=-1;
        for(int i=0;i<list.size();i++){
            // contains() is only a cheap filter. Code "1" also hits "X(+61)", which the exact
            // comparison then rejects, while "Y(+1)" matches.
            if(list.get(i).contains(code)){
                String codestr=list.get(i).split("\\(|\\)")[1].substring(1);
                if(codestr.equals(code)){
                    ret=i;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Exact, case-sensitive match in which the first equal entry wins.
     */
    private int indexOfString(List<String> list, String str){
        int ret=-1;
        for(int i=0;i<list.size();i++){
            if(list.get(i).equals(str)){
                ret=i;
                break;
            }
        }
        return ret;
    }

    /**
     * Returns the internal list itself. parseCountries clears and refills it, so it may be empty
     * or partly filled while a parse is running.
     */
    public List<CountryBean> getCountries(){
        return countries;
    }

}
