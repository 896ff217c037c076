/*
 * Lazily created singleton that answers lookups from a bundled SQLite file, lys.db. On the first
 * getInstance call, the constructor copies the file from the app's assets into AppInfo's database
 * directory unless it is already there. Each query checks that the file exists, opens it through
 * the app context, and reads the first matching row from one table. It then closes the cursor and
 * the database before returning. queryCompanyByMac first reduces a MAC address to its first three
 * octets, which form the key of the mac_company table.
 */
package net.zaltatro.app.country;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import net.zaltatro.app.log.AppLogger;
import net.zaltatro.app.util.AppInfo;
import net.zaltatro.app.util.RegexUtil;

public class CompanyDatabase implements CompanyLookup {

    private static CompanyDatabase instance=null;

    private CompanyDatabase() {
        prepareDatabase();
    }

    public static CompanyDatabase getInstance(){
        // The lock covers both the null check and construction, so concurrent first calls copy the
        // asset only once.
        synchronized (CompanyDatabase.class){
            if(instance==null){
                instance=new CompanyDatabase();
            }
        }
        return instance;
    }

    // copies the bundled database from assets on first use
    private boolean prepareDatabase() {
        // Stays true; false is returned only when copying throws.
        boolean ret=true;
        String curDatabasesPath="";

        curDatabasesPath= AppInfo.getDatabaseDir();
        File dbdir = new File(curDatabasesPath);
        if (!dbdir.exists()) {

            // mkdir creates only the last path element, so the parent directory must already
            // exist.
            boolean bmkdir = dbdir.mkdir();
            if(AppInfo.isDebug()){
                AppLogger.getInstance().info("databases file mkdir: " + bmkdir);
            }
        }

        File dbfile = new File(curDatabasesPath, "lys.db");
        // An existing file is kept as it is; the asset is copied only when no file is present.
        if (!dbfile.exists()) {

            InputStream stream = null;
            try {
                stream = AppInfo.getAppContext().getAssets().open("lys.db");
                FileOutputStream fos = new FileOutputStream(dbfile);
                byte[] buffer = new byte[1024];
                int count = 0;
                // Copies in 1KB chunks until read returns -1, writing only the count of bytes
                // actually read each time.
                while ((count = stream.read(buffer)) != -1) {
                    fos.write(buffer,0,count);
                }
                fos.flush();
                fos.close();
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }

            if (AppInfo.isDebug()) {
                AppLogger.getInstance().info("copy databases file success");
            }
        }else{
            if(AppInfo.isDebug()){
                AppLogger.getInstance().info("databases file is exist");
            }
        }

        return ret;
    }

    /**
     * Returns the city_cn column of the first citypy row whose city_en equals the argument. It
     * returns an empty string when the file is missing, opening fails, the cursor is null or no
     * row matches.
     */
    public  String queryCityCnName(String city_en) {
        String curDatabasesPath = AppInfo.getDatabaseDir();
        String city_cn="";

        File dbfile = new File(curDatabasesPath, "lys.db");
        if(!dbfile.exists()){
            AppLogger.getInstance().warn("db file is not exist, did you initialize ?");
            return city_cn;
        }
        SQLiteDatabase db=AppInfo.getAppContext().openOrCreateDatabase("lys.db",Context.MODE_PRIVATE,null);
        if(db==null){
            AppLogger.getInstance().warn("open db file fail");
            return city_cn;
        }

        Cursor c = db.query("citypy", new String[]{"city_cn"}, "city_en=?", new String[]{city_en}, null, null, null);
        if (c == null) {
            AppLogger.getInstance().warn("query city cn name, cursor is empty");
            return city_cn;
        }

        if (c.moveToFirst()) {
            city_cn = c.getString(c.getColumnIndex("city_cn"));
        }

        if(AppInfo.isDebug()){
            AppLogger.getInstance().info("query city name, en: " + city_en+", cn: "+city_cn);
        }

        if (c != null) {
            c.close();
        }

        if (db != null) {
            db.close();
        }
        return city_cn;
    }

    // keeps the first three octets (vendor prefix) in upper case, colon separated
    private String normalizeMac(String mac) {
        // Accepts whatever RegexUtil.isMacAddress accepts and throws otherwise, so callers check
        // first.
        if (!RegexUtil.isMacAddress(mac)) {
            throw new IllegalArgumentException("it is a mac address ?");
        }
        String tmp=mac;
        if( mac.contains("-")){
            tmp=tmp.replace("-",":");
        }
        // Assumes two-digit octets: "aa-bb-cc-dd-ee-ff" becomes "aa:bb:cc:dd:ee:ff", then
        // "aa:bb:cc", then "AA:BB:CC".
        String format = tmp.substring(0, 8);
        return format.toUpperCase();
    }

    private boolean isValidMac(String normalizeMac) {
        // Matches exactly three upper-case hex pairs joined by colons, such as "AA:BB:CC".
        String regex="([A-F0-9]{2}[:]){2}[A-F0-9]{2}";
        return RegexUtil.matchesRegex(regex,normalizeMac);
    }


    @Override
    public String queryCompanyByMac(String mac) {
        String company=null;
        // A full address is cut down to its prefix. Any other string is only upper-cased and must
        // already look like a prefix, so "aa:bb:cc" passes as well.
        if(RegexUtil.isMacAddress(mac)){
            mac=normalizeMac(mac);
        }
        mac = mac.toUpperCase();
        if (!isValidMac(mac)) {
            AppLogger.getInstance().warn("query company by mac ,this mac error");
            // An invalid prefix yields an empty string. A missing file, a failed open, a null
            // cursor or an unmatched prefix below yield null instead.
            return "";
        }

        String curDatabasesPath = AppInfo.getDatabaseDir();

        File dbfile = new File(curDatabasesPath, "lys.db");
        if(!dbfile.exists()){
            AppLogger.getInstance().warn("db file is not exist, did you initialize ?");
            return company;
        }
        SQLiteDatabase db=AppInfo.getAppContext().openOrCreateDatabase("lys.db",Context.MODE_PRIVATE,null);
        if(db==null){
            AppLogger.getInstance().warn("open db file fail");
            return company;
        }

        // Reads the company of the first mac_company row keyed by the normalized prefix.
        Cursor c = db.query("mac_company", new String[]{"company"}, "mac=?", new String[]{mac}, null, null, null);
        if (c == null) {
            AppLogger.getInstance().warn("query company , cursor is empty");
            return company;
        }

        if (c.moveToFirst()) {
            company = c.getString(c.getColumnIndex("company"));
        }

        if(AppInfo.isDebug()){
            AppLogger.getInstance().info("query company -> " + company);
        }

        if (c != null) {
            c.close();
        }

        if (db != null) {
            db.close();
        }
        return company;
    }

}
