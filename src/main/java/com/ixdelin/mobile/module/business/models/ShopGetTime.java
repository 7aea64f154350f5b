/*
 * Builds the pickup choices a customer can pick for a shop and turns the chosen one into a pickup
 * window. initTime must run first. For time type 1 it cuts the opening windows of a single day,
 * today or tomorrow, into 15-minute slots. For type 2 it gathers up to seven days of configured
 * durations. Both modes fill two parallel lists, where a day label's index matches the index of
 * its slot list. getString and the bottom-sheet dialog read those lists by day and time index, and
 * setTime turns the indices stored on a ReqOrderFee into start and end epoch milliseconds.
 */
package com.ixdelin.mobile.module.business.models;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.ixdelin.mobile.module.business.adapters.DeliverDaySelectAdapter;
import com.ixdelin.mobile.module.business.adapters.DeliverTimeSelectAdapter;
import com.ixdelin.mobile.module.business.BusinessResource;
import com.ixdelin.mobile.module.common.models.BusinessShop;
import com.ixdelin.mobile.module.common.models.MallScope;
import com.ixdelin.mobile.module.common.models.MallScopeBase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ShopGetTime {
    /**
     * Minutes of preparation added to the current time before the first slot can be offered.
     */
    private int prepareTimeMin;
    /**
     * Opening windows for type 1; timePoint may replace this list with one all-day window, while
     * the base object keeps its own list.
     */
    private List<BusinessShop.OpenCloseTime> openCloseTimeConfigs;
    /**
     * Per-weekday duration lists used by type 2.
     */
    private List<MallScopeBase.DayTime> timeConfigs;

    private SimpleDateFormat simpleDateFormat;
    // The day (epoch ms) of timePoint's slots, which its today or tomorrow label names.
    private long timePointDay;
    /**
     * Day labels, each a localized today or tomorrow or a formatted date followed by the weekday
     * in parentheses; the text before "(" is what getString and the dialog show. Index i here
     * pairs with index i of shopGetTimeDataSource.
     */
    private ArrayList<String> shopGetDayDataSource;
    private ArrayList<List<MallScopeBase.TimeDuration>> shopGetTimeDataSource;

    /**
     * Created with both adapters on the first showShopGetTimeSelectDialog call and reused
     * afterwards, so later calls only resync the selection.
     */
    private Dialog shopGetTimeSelectDialog;
    private DeliverDaySelectAdapter shopGetDeliverDaySelectAdapter;
    private DeliverTimeSelectAdapter shopGetDeliverTimeSelectAdapter;

    /**
     * Holds the selected day and time indices and receives the pickup window; set on each dialog
     * show and read by the click handlers.
     */
    private ReqOrderFee mReqOrderFee;
    private SelectShopGetTimeListener mSelectShopGetTimeListener;
    private ShopGetTimeBase shopGetTimeBase;

    /**
     * Copies the fields that timePoint and duration read; the getters below read the base object
     * directly.
     */
    public ShopGetTime(ShopGetTimeBase shopGetTimeBase) {
        this.shopGetTimeBase = shopGetTimeBase;
        openCloseTimeConfigs = shopGetTimeBase.openCloseTimeConfigs;
        prepareTimeMin = shopGetTimeBase.prepareTimeMin;
        timeConfigs = shopGetTimeBase.timeConfigs;
    }

    public int getPrepareTimeMin() {
        return shopGetTimeBase.prepareTimeMin;
    }

    public int getTimeType() {
        return shopGetTimeBase.timeType;
    }

    public List<MallScopeBase.DayTime> getTimeConfigs() {
        return shopGetTimeBase.timeConfigs;
    }

    public String getObjectId() {
        return shopGetTimeBase.objectId;
    }

    public String getMallId() {
        return shopGetTimeBase.mallId;
    }

    public String getAgreement() {
        return shopGetTimeBase.agreement;
    }

    /**
     * An empty alias falls back to a string resource; otherwise the alias is wrapped in 《》 title
     * marks, which getAgreementAliasNoMark leaves off.
     */
    public String getAgreementAlias(Context context) {
        if (TextUtils.isEmpty(shopGetTimeBase.agreementAlias)) {
            return context.getString(BusinessResource.StringIds.text_agreement_shop_get);
        } else {
            return "《".concat(shopGetTimeBase.agreementAlias).concat("》");
        }
    }

    public String getAgreementAliasNoMark(Context context) {
        if (TextUtils.isEmpty(shopGetTimeBase.agreementAlias)) {
            return context.getString(BusinessResource.StringIds.text_agreement_shop_get_title);
        }
        return shopGetTimeBase.agreementAlias;
    }

    /**
     * Strips "_0" before the lone underscores; in the other order "A_0B" would keep its 0 and give
     * "A0B" instead of "AB".
     */
    public String getAddress() {
        return shopGetTimeBase.address.replaceAll("_0", "").replaceAll("_", "");
    }

    public ArrayList<String> getShopGetDayDataSource() {
        return shopGetDayDataSource;
    }

    public ArrayList<List<MallScopeBase.TimeDuration>> getShopGetTimeDataSource() {
        return shopGetTimeDataSource;
    }

    /**
     * Must be called before getString, setTime or the dialog; a time type other than 1 or 2 leaves
     * both lists null.
     */
    public void initTime(Context context) {
        simpleDateFormat = new SimpleDateFormat(context.getString(BusinessResource.StringIds.format_date_show_type));
        if (shopGetTimeBase.timeType == 1) {
            timePoint(context);
        } else if (shopGetTimeBase.timeType == 2) {
            duration(context);
        }
    }

    /**
     * Fills the lists only once: if the day list already exists, a later call keeps the earlier
     * slots.
     */
    private void timePoint(Context context) {
        long time = System.currentTimeMillis();
        // No configured windows means open all day, 00:00 to 23:59.
        if (openCloseTimeConfigs == null || openCloseTimeConfigs.size() == 0) {
            ArrayList<BusinessShop.OpenCloseTime> openCloseTimes = new ArrayList<>();
            BusinessShop businessShop = new BusinessShop();
            BusinessShop.OpenCloseTime oct = businessShop.new OpenCloseTime();
            oct.setStartTime("00:00");
            oct.setEndTime("23:59");
            openCloseTimes.add(oct);
            openCloseTimeConfigs = openCloseTimes;
        } else {
            // Sorted by OpenCloseTime's own ordering, since the last entry's end time decides
            // below whether today is already over.
            Collections.sort(openCloseTimeConfigs);
        }
        int timeNum = openCloseTimeConfigs.size();
        //处理日期
        if (shopGetDayDataSource == null) {
            shopGetDayDataSource = new ArrayList<>();
            shopGetTimeDataSource = new ArrayList<>();
            // 加上配送准备时间，如有跨天, 算出跨了几天
            Date date = new Date(time);
            //配送日距今天的天数
            long currentDeliverDay = 0;

            // Seconds since midnight plus the preparation time; this can exceed one day when the
            // preparation time is long.
            int timeSum = date.getHours() * 3600 + date.getMinutes() * 60 + date.getSeconds() + prepareTimeMin * 60;
            //距当前时间最近的指定时间点(5分钟为单位)
            timeSum = (timeSum + 299) / 300 * 300;
            int dateAdd = timeSum / (24 * 60 * 60);
            currentDeliverDay = dateAdd;
            //判断最后一个时间段的结束时间是不是已早于当前时间
            int endTime = openCloseTimeConfigs.get(timeNum - 1).getEndTime();
            // A ready time after the last window's end moves the offer to tomorrow.
            if (currentDeliverDay == 0 && timeSum > (endTime / 100 * 3600 + endTime % 100 * 60)) {
                currentDeliverDay++;
            }
            if (currentDeliverDay == 1) {
                //1代表的是明天,为1代表现在已经超过了当天的所有时间段,否则就是只要有一个时间段大于当前时间点就为0
                if (dateAdd == 0) {
                    timeSum = 0;
                } else {
                    timeSum = timeSum % (24 * 3600);
                }
            }
            //根据日期天数得到查询起始的星期
            int weekDay = (int) currentDeliverDay + date.getDay();
            long dateThis = date.getTime();
            if (currentDeliverDay > 0) {
                dateThis = time + currentDeliverDay * 24 * 3600 * 1000;
            }
            // Stored so setTime can put the chosen HH:mm on this day.
            timePointDay = dateThis;
            //星期天为0
            if (weekDay == 0) {
                weekDay = 7;
            }
            String[] week_language = context.getResources().getStringArray(BusinessResource.ArrayIds.week);
            ArrayList<MallScopeBase.TimeDuration> timeSource = new ArrayList<>();
            // timeSum carries over between windows, so each later window starts at its own start
            // when the ready time is earlier, or at the ready time when it falls inside.
            for (int j = 0; j < openCloseTimeConfigs.size(); j++) {
                int startTime = openCloseTimeConfigs.get(j).getStartTime();
                int startTimeSec = startTime / 100 * 3600 + startTime % 100 * 60;
                endTime = openCloseTimeConfigs.get(j).getEndTime();
                int endTimeSec = endTime / 100 * 3600 + endTime % 100 * 60;
                //时间段的结束时间不早于当前时间
                if (timeSum <= endTimeSec) {
                    //当前时间早于开始时间时从开始时间算起
                    if (timeSum <= startTimeSec) {
                        timeSum = startTimeSec;
                    }
                    //加入所有的时间每15分钟
                    for (; timeSum < endTimeSec; timeSum += 900) {
                        MallScopeBase.TimeDuration timeDuration = new MallScope().new TimeDuration();
                        int timeHour = timeSum / 3600;
                        int timeMin = timeSum % 3600 / 60;
                        StringBuilder timeText = new StringBuilder();
                        timeText.append(timeHour < 10 ? "0".concat(String.valueOf(timeHour)) : timeHour)
                                .append(":")
                                .append(timeMin < 10 ? "0".concat(String.valueOf(timeMin)) : timeMin);
                        timeDuration.setRemark(timeText.toString());
                        timeSource.add(timeDuration);
                    }
                }
            }
            // A label is added only when slots exist, and only today (0) and tomorrow (1) have
            // label text.
            if (timeSource.size() != 0) {
                if (currentDeliverDay == 0) {
                    shopGetDayDataSource.add(context.getString(BusinessResource.StringIds.activity_distribute_time_today).concat("(").concat(week_language[(weekDay + 7 - 1) % 7]).concat(")"));
                } else if (currentDeliverDay == 1) {
                    shopGetDayDataSource.add(context.getString(BusinessResource.StringIds.activity_distribute_time_tomorrow).concat("(").concat(week_language[(weekDay + 7 - 1) % 7]).concat(")"));
                }
                shopGetTimeDataSource.add(timeSource);
            }
        }
    }

    /**
     * Unlike timePoint, rebuilds both lists on every call, scanning seven days from the day the
     * preparation time reaches.
     */
    private void duration(Context context) {
        long time = System.currentTimeMillis();
        shopGetDayDataSource = new ArrayList<>();
        shopGetTimeDataSource = new ArrayList<>();
        // 加上配送准备时间，如有跨天, 算出跨了几天
        Date date = new Date(time);
        int timeSum = date.getHours() * 3600 + date.getMinutes() * 60 + date.getSeconds() + prepareTimeMin * 60;
        int dateAdd = timeSum / (24 * 60 * 60);
        //时间戳加上跨过的天数
        time = time + 3600L * dateAdd * 24000L;
        //根据日期天数得到查询起始的星期
        int weekDay = dateAdd + date.getDay();
        weekDay = weekDay == 0 ? 7 : weekDay;
        date = new Date(time);
        String[] week_language = context.getResources().getStringArray(BusinessResource.ArrayIds.week);
        List<MallScopeBase.DayTime> dayTimeList = timeConfigs;
        // Each of the seven days takes the first DayTime whose weekday list holds weekDay (1..7,
        // Sunday 7); the break skips later matches for that day.
        for (int i = 0; i < 7; i++) {
            for (int j = 0; j < dayTimeList.size(); j++) {
                if (dayTimeList.get(j).getWeekday().contains(weekDay)) {
                    ArrayList<MallScopeBase.TimeDuration> timeDurations = new ArrayList<>();
                    // On the first day, durations are kept from the first one whose end in seconds
                    // since midnight is later than the ready time, plus every entry after it in
                    // list order, so the list is taken as sorted by time; later days keep all
                    // durations.
                    if (i == 0) {
                        for (int index = 0; index < dayTimeList.get(j).getTime().size(); index++) {
                            // Taken modulo a day, so a preparation time that crosses midnight is
                            // measured from that midnight, matching the date already shifted
                            // forward.
                            timeSum = date.getHours() * 3600 + date.getMinutes() * 60 + date.getSeconds() + prepareTimeMin * 60;
                            if ((timeSum % 86400) < dayTimeList.get(j).getTime().get(index).getEndTime()) {
                                timeDurations.addAll(dayTimeList.get(j).getTime().subList(index, dayTimeList.get(j).getTime().size()));
                                break;
                            }
                        }
                    } else {
                        timeDurations.addAll(dayTimeList.get(j).getTime());
                    }
                    // Days with no remaining durations get no label, so the day list can hold
                    // fewer than seven entries.
                    if (timeDurations.size() != 0) {
                        shopGetDayDataSource.add(simpleDateFormat.format(date).concat("(").concat(week_language[(weekDay + 7 - 1) % 7]).concat(")"));
                        shopGetTimeDataSource.add(timeDurations);
                    }
                    break;
                }
            }
            // Cycles through 1..7: 6 becomes 7, and 7 becomes 8 % 7 = 1.
            weekDay = (weekDay + 1) % 7;
            if (weekDay == 0) {
                weekDay = 7;
            }
            time += 24 * 60 * 60 * 1000;
            date = new Date(time);
        }
    }

    /**
     * Builds the display text for a choice: the day label up to "(" plus the slot. For type 1 the
     * slot is its HH:mm remark; for type 2 it is start and end in seconds since midnight, so 32400
     * and 41400 give "09:00 - 11:30". Returns "" when there are no days or the type is neither 1
     * nor 2.
     */
    public String getString(int dayId, int timeId) {
        if (shopGetDayDataSource != null && shopGetDayDataSource.size() > 0) {
            if (shopGetTimeBase.timeType == 1) {
                return shopGetDayDataSource.get(dayId)
                        .substring(0, shopGetDayDataSource.get(dayId).indexOf("("))
                        .concat(" ")
                        .concat(shopGetTimeDataSource.get(dayId).get(timeId).getRemark());
            } else if (shopGetTimeBase.timeType == 2) {
                String date = shopGetDayDataSource.get(dayId)
                        .substring(0, shopGetDayDataSource.get(dayId).indexOf("("));
                long startH = shopGetTimeDataSource.get(dayId).get(timeId).getStartTime() / 3600L;
                long startM = (shopGetTimeDataSource.get(dayId).get(timeId).getStartTime() % 3600) / 60L;
                long endH = shopGetTimeDataSource.get(dayId).get(timeId).getEndTime() / 3600L;
                long endM = (shopGetTimeDataSource.get(dayId).get(timeId).getEndTime() % 3600) / 60L;
                String time = new StringBuilder()
                        .append(startH < 10 ? "0".concat(String.valueOf(startH)) : startH)
                        .append(":")
                        .append(startM < 10 ? "0".concat(String.valueOf(startM)) : startM)
                        .append(" - ")
                        .append(endH < 10 ? "0".concat(String.valueOf(endH)) : endH)
                        .append(":")
                        .append(endM < 10 ? "0".concat(String.valueOf(endM)) : endM)
                        .toString();
                return date.concat(" ").concat(time);
            }
        }
        return "";
    }

    public void showShopGetTimeSelectDialog(Context context, ReqOrderFee reqOrderFee, SelectShopGetTimeListener selectShopGetTimeListener) {
        // With no choices, no dialog opens and the listener is not called.
        if (shopGetDayDataSource == null || shopGetTimeDataSource == null || shopGetTimeDataSource.isEmpty()) {
            return;
        }
        mSelectShopGetTimeListener = selectShopGetTimeListener;
        mReqOrderFee = reqOrderFee;
        //未设置取货时间时按当前选择计算
        if (mReqOrderFee.getPickupStartTime() == 0 || mReqOrderFee.getPickupEndTime() == 0) {
            setTime(mReqOrderFee);
        }
        if (shopGetTimeSelectDialog == null) {
            shopGetTimeSelectDialog = new BottomSheetDialog(context);
            View v = LayoutInflater.from(context).inflate(BusinessResource.LayoutIds.mbusiness_dialog_time_select, null);
            shopGetDeliverDaySelectAdapter = new DeliverDaySelectAdapter(context, shopGetDayDataSource, mReqOrderFee.getDay());
            shopGetDeliverTimeSelectAdapter = new DeliverTimeSelectAdapter(context, shopGetTimeDataSource, mReqOrderFee.getDay(), mReqOrderFee.getTime());

            final ListView dayList = (ListView) v.findViewById(BusinessResource.ViewIds.day_list);
            // Stops the bottom sheet from taking the list's scroll gestures; returning false
            // leaves the touch to the list itself.
            dayList.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    dayList.requestDisallowInterceptTouchEvent(true);
                    return false;
                }
            });
            dayList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The saved time stays highlighted only when returning to the saved day; any
                    // other day shows no time selected (-1).
                    shopGetDeliverDaySelectAdapter.select(position);
                    if (position == mReqOrderFee.getDay()) {
                        shopGetDeliverTimeSelectAdapter.select(position, mReqOrderFee.getTime());
                    } else {
                        shopGetDeliverTimeSelectAdapter.select(position, -1);
                    }
                }
            });
            dayList.setAdapter(shopGetDeliverDaySelectAdapter);

            final ListView timeList = (ListView) v.findViewById(BusinessResource.ViewIds.time_list);
            timeList.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    timeList.requestDisallowInterceptTouchEvent(true);
                    return false;
                }
            });
            timeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Day and time are stored before setTime, because setTime reads these indices
                    // to compute the window.
                    mReqOrderFee.setDay(shopGetDeliverTimeSelectAdapter.getSelectedDay());
                    mReqOrderFee.setTime(position);

                    setTime(mReqOrderFee);

                    shopGetDeliverTimeSelectAdapter.select(mReqOrderFee.getDay(), position);
                    String date = shopGetDayDataSource.get(mReqOrderFee.getDay()).substring(0, shopGetDayDataSource.get(mReqOrderFee.getDay()).indexOf("("));
                    // The listener gets the day label up to "(" and the text of the tapped row's
                    // time view.
                    mSelectShopGetTimeListener.select(date.concat(" ").concat(((TextView) view.findViewById(BusinessResource.ViewIds.time)).getText().toString()));
                    shopGetTimeSelectDialog.dismiss();
                }
            });
            timeList.setAdapter(shopGetDeliverTimeSelectAdapter);

            shopGetTimeSelectDialog.setContentView(v);
        } else {
            // Reuse path: the adapters keep their data and only follow the request's current day
            // and time.
            shopGetDeliverDaySelectAdapter.setSelectedPosition(mReqOrderFee.getDay());
            shopGetDeliverDaySelectAdapter.notifyDataSetChanged();
            shopGetDeliverTimeSelectAdapter.setSelectedTime(mReqOrderFee.getTime());
            shopGetDeliverTimeSelectAdapter.notifyDataSetChanged();
        }

        shopGetTimeSelectDialog.show();
    }

    /**
     * Fills the pickup window in epoch ms from the stored day and time indices. A time point (type
     * 1) is its "HH:mm" on timePoint's day, as both start and end. Any failure, such as a label
     * that does not parse, is only logged and leaves the old values in place.
     */
    public void setTime(ReqOrderFee reqOrderFee) {
        try {
            if (shopGetTimeBase.timeType == 1) {
                // The remark is the "HH:mm" text that timePoint wrote; truncating timePointDay to
                // whole seconds and zeroing the seconds leaves only the slot's hour and minute on
                // that day.
                Date point = new SimpleDateFormat("HH:mm").parse(shopGetTimeDataSource.get(reqOrderFee.getDay()).get(reqOrderFee.getTime()).getRemark());
                Date pickTime = new Date(timePointDay / 1000 * 1000);
                pickTime.setHours(point.getHours());
                pickTime.setMinutes(point.getMinutes());
                pickTime.setSeconds(0);
                reqOrderFee.setPickupStartTime(pickTime.getTime());
                reqOrderFee.setPickupEndTime(pickTime.getTime());
                return;
            }
            String date = shopGetDayDataSource.get(reqOrderFee.getDay()).substring(0, shopGetDayDataSource.get(reqOrderFee.getDay()).indexOf("("));

            Date today = new Date();
            Date pickTime = simpleDateFormat.parse(date);
            // The label's date is given the current year. When the duration has no remark and its
            // end is already past, it gets the next year, so a date early in January listed in
            // late December lands in the coming year.
            pickTime.setYear(today.getYear());

            MallScopeBase.TimeDuration timeDuration = shopGetTimeDataSource.get(reqOrderFee.getDay()).get(reqOrderFee.getTime());
            if (TextUtils.isEmpty(timeDuration.getRemark())) {
                if (pickTime.getTime() + timeDuration.getEndTime() * 1000L < today.getTime()) {
                    pickTime.setYear(today.getYear() + 1);
                }
            }
            // Both ends are the parsed date plus the duration's seconds, converted to
            // milliseconds.
            reqOrderFee.setPickupStartTime(pickTime.getTime() + timeDuration.getStartTime() * 1000L);
            reqOrderFee.setPickupEndTime(pickTime.getTime() + timeDuration.getEndTime() * 1000L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the chosen slot's display text, a day and a time joined by a space.
     */
    public interface SelectShopGetTimeListener {
        void select(String s);
    }
}
