/*
 * Shows one day-rental package, lets the user choose start and end dates, and computes the day
 * count and total before opening PayActivity. The package comes from the launching intent;
 * showPackInfo fills the labels and sets both dates to today, and createDatePicker builds one date
 * dialog shared by both date fields. Each pick goes through DatePickerListener, which stores the
 * date, recomputes day, isTimeOk and totlePrice, and refreshes the labels. purchasePack reads that
 * shared state to build the PayParameterBean.
 */
package net.zaltatro.uuwifi.ui.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.Calendar;

import net.zaltatro.app.base.BaseFragmentActivity;
import net.zaltatro.app.country.CountryManager;
import net.zaltatro.app.log.AppLogger;
import net.zaltatro.app.util.DateUtils;
import net.zaltatro.app.util.IntentUtil;
import net.zaltatro.app.util.NumberUtils;
import net.zaltatro.app.util.ToastUtils;
import net.zaltatro.uuwifi.AppEnums;
import net.zaltatro.uuwifi.bean.DayPackageBean.RentInfosBean;
import net.zaltatro.uuwifi.bean.PayParameterBean;
import net.zaltatro.uuwifidata.R;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class DayPackDetailActivity extends BaseFragmentActivity implements View.OnClickListener {

    @ViewInject(value =  R.id.tv_title)
    private TextView tv_title;
    @ViewInject(value = R.id.tv_time)
    private TextView tv_time;
    @ViewInject(value = R.id.tv_price)
    private TextView tv_price;
    @ViewInject(value = R.id.tv_location)
    private TextView tv_location;

    @ViewInject(value = R.id.iv_left)
     private ImageView iv_left;

    @ViewInject(value = R.id.tv_time_start)
    private TextView tv_time_start;
    @ViewInject(value = R.id.tv_time_end)
    private TextView tv_time_end;

    @ViewInject(value = R.id.ll_time_start)
    private LinearLayout ll_time_start;
    @ViewInject(value = R.id.ll_time_end)
    private LinearLayout ll_time_end;

    @ViewInject(value = R.id.tv_totle_price)
    private TextView tv_totle_price;
    @ViewInject(value = R.id.tv_buy_pack)
    private TextView tv_buy_pack;

    private DatePickerDialog datePickerDialog;
    private Calendar calendar;
    private RentInfosBean rentInfo;
    /**
     * price is the package price divided by 1000 and stays -1 when no package was passed;
     * totlePrice is day times price and stays -1 until a date is picked.
     */
    private int price=-1,totlePrice=-1;
    /**
     * Dates in yyyyMMdd form; showPackInfo sets both to today, and purchasePack sends them to
     * PayActivity as they stand.
     */
    private String startDate=null,endDate=null;
    /**
     * Number of days counting both ends; 1 when start and end are the same day.
     */
    private int day = 1;
    private boolean isTimeOk = false;//校验时间的标记
    private FragmentManager fm;

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            SystemBarTintManager tintManager=new SystemBarTintManager(DayPackDetailActivity.this);
            tintManager.setTintColor(Color.parseColor("#00a2e9"));
            tintManager.setStatusBarTintEnabled(true);
        }
        setContentView(R.layout.activity_day_pack_detail);
        x.view().inject(this);
    }

    @Override
    protected void bindListeners() {
        iv_left.setImageResource(R.drawable.ib_register_back);
        tv_title.setText(R.string.activity_day_pack_title);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        Intent int_data = getIntent();
        if (IntentUtil.hasExtras(int_data, "extra_day_pack_info")) {
            // Left null when the extra is missing; showPackInfo then shows "--" and purchasePack
            // refuses to buy.
            rentInfo= (RentInfosBean) int_data.getExtras().getSerializable("extra_day_pack_info");
        }

         fm = getSupportFragmentManager();

        showPackInfo(rentInfo);
        //初始化日期选择器控件
        createDatePicker();
    }
    /**
     * 显示日租包的地区、价格以及默认的起止日期、天数和总价
     * @param rentInfo
     */
    private void showPackInfo(RentInfosBean rentInfo) {
        tv_location.setText(R.string.activity_day_pack_detail_area);
        tv_price.setText(R.string.activity_day_pack_detail_price);
        // Reads the field, which initViews set to the same object that was passed in.
        if(this.rentInfo!=null){
            // The area id is lower-cased and split on dots, and only the last part is looked up:
            // for "a.b.c" the lookup key is "c".
            String[] areas = this.rentInfo.getAreaid().toLowerCase().split("\\.");
            String area= areas[areas.length-1];
            String provinceName = CountryManager.getInstance().getNameByAbbreviation(area);
            tv_location.append(provinceName);
            // Integer division drops the remainder, so a price of 15999 becomes 15.
            this.price=this.rentInfo.getPrice()/1000;
            tv_price.append(this.rentInfo.getShowPrice());
        }else{
            tv_location.append("--");
            tv_price.append("--");
        }

        calendar=Calendar.getInstance();
        //刚进入页面的时候给开始时间和结束时间赋值当前系统时间
        String dateStr=calendar.get(Calendar.YEAR)+"-"+NumberUtils.formatLong("00",calendar.get(Calendar.MONTH)+1)+"-"+NumberUtils.formatLong("00",calendar.get(Calendar.DAY_OF_MONTH));
        // Calendar months are zero-based, so 1 is added; these labels use yyyy-MM-dd, the form the
        // listener later parses to count days.
        tv_time_start.setText(dateStr);
        tv_time_end.setText(dateStr);
        // The same date without dashes gives the yyyyMMdd form kept in startDate and endDate.
        dateStr=calendar.get(Calendar.YEAR)+""+NumberUtils.formatLong("00",calendar.get(Calendar.MONTH)+1)+""+NumberUtils.formatLong("00",calendar.get(Calendar.DAY_OF_MONTH));
        // Today to today is a one-day range, so the default range counts as valid and the total
        // equals price.
        isTimeOk=true;
        endDate = dateStr;
        startDate = dateStr;//给予默认时间
        tv_time.setText(R.string.activity_day_pack_detail_days);
        tv_time.append("1");
        tv_totle_price.setText(R.string.activity_day_pack_detail_totle_price);
        tv_totle_price.append(String.valueOf(price));
    }

    /**
     * 初始化时间选择器控件
     */
    private void createDatePicker(){
        //初始化日期选择器
        datePickerDialog = new DatePickerDialog(this, dateSetListener,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));

        //设置起始日期的最小值
        long minTime =System.currentTimeMillis()-1000;//进入页面起始或者结束时间就是当前系统时间
        //对DatePicker控件控制
        DatePicker datePicker = datePickerDialog.getDatePicker();
        // The minimum is one second before now, so today can be chosen and earlier days cannot;
        // the one dialog opens on today and serves both fields, so both share this minimum.
        datePicker.setMinDate(minTime);//日期只能从当前日期开始选择
    }
    private DatePickerListener dateSetListener = new DatePickerListener();
    /**
     * onClick sets type just before each show, so a pick is stored as the start or the end
     * depending on the field last tapped; any other type throws.
     */
    private class DatePickerListener implements DatePickerDialog.OnDateSetListener {
        //0->表示起始日期，1->表示结束日期
        private int type = -1;

        private void setType(int type) {
            this.type = type;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            //关闭日期选择器
            datePickerDialog.dismiss();
            //把日期选择器选择的值对应的日期显示在显示起始日期的TextView控件
            if(type==0){
                AppLogger.getInstance().debug("start time -> year:"+year+", month:"+monthOfYear+", dayOfMonth:"+dayOfMonth);
                //以下两个startDate和endDate的格式必须为yyyyMMdd 两者才具有可对比性且符合接口的赋值样式
                startDate = year+""+ NumberUtils.formatLong("00",monthOfYear+1)+""+NumberUtils.formatLong("00",dayOfMonth);
                String date = year+"-"+ NumberUtils.formatLong("00",monthOfYear+1)+"-"+NumberUtils.formatLong("00",dayOfMonth);
                tv_time_start.setText(date);
            }else if(type==1){
                AppLogger.getInstance().debug("end time -> year:"+year+", month:"+monthOfYear+", dayOfMonth:"+dayOfMonth);
                // Kept in the same yyyyMMdd form as startDate, so both go to the payment screen
                // alike.
                endDate = year+""+NumberUtils.formatLong("00",monthOfYear+1)+""+NumberUtils.formatLong("00",dayOfMonth);
                String date = year+"-"+NumberUtils.formatLong("00",monthOfYear+1)+"-"+NumberUtils.formatLong("00",dayOfMonth);
                tv_time_end.setText(date);
            }else{
                throw new IllegalArgumentException("DayPackPickerListener error type");
            }

            String startTime=tv_time_start.getText().toString().trim();
            String endTime = tv_time_end.getText().toString().trim();
            // Days are counted between the two yyyy-MM-dd label texts in one-day steps, and 1 is
            // added to count both ends: if the 3rd to the 5th gives 2 intervals, day is 3.
            int daysBetween = DateUtils.countIntervals(startTime, endTime, "yyyy-MM-dd",1000L*3600L*24L);
            day = daysBetween+1;//相差的整数天数

            tv_time.setText(R.string.activity_day_pack_detail_days);
            tv_totle_price.setText(R.string.activity_day_pack_detail_totle_price);
            // When day is -1 only the label prefixes are shown and isTimeOk keeps its previous
            // value; a day of 0 or less marks the range invalid, which purchasePack checks.
            if(day !=-1){
                if (day >0) {
                    isTimeOk=true;
                }else{
                    isTimeOk=false;
                }
                //总时长
                tv_time.append(day +getString(R.string.unit_day));
                if(price!=-1){
                    // For example, 3 days at a price of 15 gives 45; without a package price stays
                    // -1 and the total shows "--".
                    totlePrice = day *price;
                    //总价格
                    tv_totle_price.append(totlePrice+getString(R.string.unit_yuan));
                }else{
                    tv_totle_price.append("--");
                }
            }
        }
    }

    @Override
    protected void initOthers() {
        iv_left.setOnClickListener(this);
        tv_buy_pack.setOnClickListener(this);
        ll_time_start.setOnClickListener(this);
        ll_time_end.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ll_time_start:
                dateSetListener.setType(0);
                datePickerDialog.show();
                break;
            case R.id.ll_time_end:
                dateSetListener.setType(1);
                datePickerDialog.show();
                break;
            case R.id.tv_buy_pack:
                purchasePack();
                break;
            case R.id.iv_left:
                finish();
                break;

        }
    }

    /**
     * 购买日租包的方法，跳转到支付界面
     */
    private void purchasePack() {
        // Buys only with a package and a valid range, and sends price, day and both yyyyMMdd dates
        // as the picker last set them.
        if(rentInfo==null){
            ToastUtils.showToastMessage(getString(R.string.activity_day_pack_detail_error_pack));
        }else if(!isTimeOk){
            ToastUtils.showToastMessage(getString(R.string.activity_day_pack_detail_error_day));
        }else{
            Intent it = new Intent(this, PayActivity.class);
            PayParameterBean bean=new PayParameterBean();
            bean.setOrdertype(AppEnums.OrderType.ORDER_RENT.toString());
            bean.setDataDay(String.valueOf(day));
            bean.setDsDate(startDate);
            bean.setDeDate(endDate);
            // The amount is recomputed from price and day and equals the shown total, e.g. 15
            // times 3 is 45.
            bean.setAmount(price*day);
            bean.setPkgId(String.valueOf(rentInfo.getRentid()));
            bean.setBlSupportAct(true);
            bean.setBlSupportAl(true);
            bean.setBlSupportWx(false);
            it.putExtra("PayParameterBean",bean);
            startActivity(it);
        }

    }
}
