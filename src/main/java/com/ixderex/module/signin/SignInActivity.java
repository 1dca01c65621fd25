/*
 * Shows the signed-in user's daily sign-in history on a month calendar and lets them sign in for
 * today. When the activity starts, init wires the calendar listeners and starts a background task
 * that loads today's four work-time boundaries, the sign-in state and the user's responsibility
 * grids. Each month change calls changeMonth, which rebuilds graphicSparseArray so that selectDay
 * can fill the detail fields for a picked day. The sign button checks the loaded times and grids
 * against the clock and the last GPS fix, asks for confirmation when either check fails, and then
 * calls sign, which posts the location and reloads the current month.
 */
package com.ixderex.module.signin;

import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.esri.core.map.FeatureSet;
import com.esri.core.map.Graphic;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixderex.BaseActivity;
import com.ixderex.MyApplication;
import com.ixderex.R;
import com.ixderex.common.util.ArcGISUtil;
import com.ixderex.common.util.BaseClassUtil;
import com.ixderex.common.util.Convert;
import com.ixderex.common.util.NetUtil;
import com.ixderex.common.util.SpatialRelationUtil;
import com.ixderex.common.widget.fragment.OkCancelDialogFragment;
import com.ixderex.config.ServerConnectConfig;
import com.ixderex.entity.Dot;
import com.ixderex.global.MyBaseTask;
import com.ixderex.module.gps.GpsReceiver;
import com.ixderex.module.gps.trans.GpsXYZ;
import com.ixderex.module.login.GridInfo;
import com.ixderex.module.lq.common.PostResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * 签到页面
 *
 */
public class SignInActivity extends BaseActivity {

    private ZWCalendarView calendarView;
    private TextView show;
    TextView tvSignInTime;
    TextView tvSignInRemark;
    TextView tvSignOutTime;
    TextView tvSignOutRemark;
    TextView tvSignInException;
    TextView tvSignInExceptionReason;
    private Button btnSign;

    /**
     * Holds morning start, morning end, afternoon start and afternoon end for today, filled by the
     * startup task in init. Until that task succeeds every entry is null, and the sign button then
     * treats the time check as failed.
     */
    Date[] dates=new Date[4];
    /**
     * Readable form of the four work times, built as "a-b,c-d", used only inside the out-of-hours
     * confirmation message.
     */
    String workTimes="";
    /**
     * Responsibility grids loaded at startup. An empty list passes the grid check, because the
     * loop has nothing to reject.
     */
    List<GridInfo> gridInfoList=new ArrayList<>();

    String state="";//签到状态
    @Override
    protected void setDefaultContentView() {
        setContentView(R.layout.activity_signin);
        setSwipeBackEnable(false);
        addBackBtnListener(getBaseLeftImageView());
        getBaseTextView().setText("签到");
        init();
    }
    /**
     * Maps day of month to that day's sign-in record for the month most recently loaded by
     * changeMonth. It stays null until the first load finishes, which selectDay checks for.
     */
    SparseArray<Graphic> graphicSparseArray;

    /**
     * Loads one month of sign-in records and marks each past day on the calendar as 1 (normal), 0
     * (exception) or -1 (no record). currentMonth is 1-based.
     */
    private void changeMonth(final int currentYear, final int currentMonth) {
        new MyBaseTask<Integer, Integer, HashMap<String, Integer>>(this) {

            @Override
            protected HashMap<String, Integer> doInBackground(Integer... integers) {

                try {
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                    Calendar calendar = Calendar.getInstance(Locale.CHINA);
                    calendar.set(Calendar.YEAR, currentYear);
                    calendar.set(Calendar.MONTH, currentMonth - 1);
                    calendar.set(Calendar.DAY_OF_MONTH, 1);
                    // startDate is the first day of the month. Setting MONTH to currentMonth then
                    // moves to the first day of the next month, for example month 3 gives "-03-01"
                    // to "-04-01", and lenient Calendar rolls month 12 into January of the next
                    // year.
                    String startDate=df.format(calendar.getTime());
                    calendar.set(Calendar.MONTH,currentMonth);
                    String endDate=df.format(calendar.getTime());
                    // Selects only this user's records whose sign-in time lies strictly between
                    // the two date strings.
                    String where="("+"签到人Id="+MyApplication.getInstance().getUserID()+" and 签到时间>'"+startDate+"' and 签到时间<'"+endDate+"'"+")";
                    String url= ServerConnectConfig.getInstance().getBaseServerPath()
                            +"/Case/FeatureServer/41000601/query?where="+ Uri.encode(where)+"&"+ NetUtil.getToken();
                    String response=NetUtil.executeHttpGet(url);
                    FeatureSet featureSet=null;
                    // An empty response leaves featureSet null, so every day falls into the
                    // no-record branch.
                    if(!TextUtils.isEmpty(response)) {
                        JsonFactory jsonFactory = new JsonFactory();
                        JsonParser jp = jsonFactory.createJsonParser(response);
                        featureSet = FeatureSet.fromJson(jp);
                    }

                    graphicSparseArray=new SparseArray<>();
                    HashMap<String, Integer> map = new HashMap<>();
                    // The calendar keeps the time of day it had when it was created, just before
                    // currentTime was read. Today therefore compares slightly earlier than
                    // currentTime and counts as a past day, while future days are skipped.
                    calendar.set(currentYear, currentMonth - 1, 1);
                    Calendar signInCal=Calendar.getInstance();
                    Calendar currentCal=Calendar.getInstance(Locale.CHINA);
                    long currentTime=currentCal.getTimeInMillis();

                    for (int i = 1; i < 32; i++) {
                        calendar.set(Calendar.DAY_OF_MONTH, i);
                        if(calendar.getTimeInMillis()<currentTime) {
                            int state;//0-异常，1-正常，-1-无打卡记录
                            if (featureSet == null || featureSet.getGraphics() == null || featureSet.getGraphics().length <= 0){
                                state=-1;
                            }
                            else {
                                state=-1;
                                outloop:
                                for(Graphic g:featureSet.getGraphics()) {
                                    // df has only a date pattern, so parse reads the leading
                                    // "yyyy-MM-dd" and ignores any time part after it. Only day of
                                    // month is compared, which relies on the query having already
                                    // limited results to this month.
                                    signInCal.setTime(df.parse(ArcGISUtil.getAttributeValue(g, "签到时间")));
                                    if (signInCal.get(Calendar.DAY_OF_MONTH) == i) {
                                        // The first record found for a day is kept and the search
                                        // stops, so later duplicates for the same day are ignored.
                                        graphicSparseArray.put(i, g);
                                        if (ArcGISUtil.getAttributeValue(g, "签到异常").equalsIgnoreCase("true"))
                                            state = 0;
                                        else
                                            state = 1;
                                        break outloop;
                                    }
                                }
                            }
                            // 无记录的日期只标记周一至周五
                            if(state != -1 || calendar.get(Calendar.DAY_OF_WEEK)%7 >= 2) {
                                map.put(df.format(calendar.getTime()), state);
                            }
                        }
                    }
                    // Keys are "yyyy-MM-dd" strings. On any exception null is returned instead.
                    return map;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onSuccess(HashMap<String, Integer> map) {
                calendarView.setSignRecords(map);
                Calendar instance = Calendar.getInstance(Locale.CHINA);
                // Jumps back to today only when the loaded month is the current one, so browsing
                // other months keeps the user's position.
                if (currentYear == instance.get(Calendar.YEAR) && currentMonth == instance.get(Calendar.MONTH) + 1) {
                    calendarView.backToday();
                }
            }
        }.myExecute();
    }

    /**
     * The sign button is shown only when the chosen date is today. The detail fields come from
     * graphicSparseArray, and "-" is shown for days with no record or before any month has loaded.
     */
    private void selectDay(int year,int month,int day)
    {
        Calendar calendar=Calendar.getInstance(Locale.CHINA);
        if(calendar.get(Calendar.YEAR)==year&&(calendar.get(Calendar.MONTH)+1)==month&&calendar.get(Calendar.DAY_OF_MONTH)==day)
            btnSign.setVisibility(View.VISIBLE);
        else
            btnSign.setVisibility(View.INVISIBLE);

        if(graphicSparseArray!=null&&graphicSparseArray.get(day)!=null){
            Graphic g=graphicSparseArray.get(day);
            tvSignInTime.setText(ArcGISUtil.getAttributeValue(g, "签到时间"));
            tvSignInRemark.setText(ArcGISUtil.getAttributeValue(g, "签到备注"));
            tvSignOutTime.setText(ArcGISUtil.getAttributeValue(g, "签退时间"));
            tvSignOutRemark.setText(ArcGISUtil.getAttributeValue(g, "签退备注"));
            tvSignInException.setText(ArcGISUtil.getAttributeValue(g, "签到异常").equalsIgnoreCase("true") ? "是" : "否");
            tvSignInExceptionReason.setText(ArcGISUtil.getAttributeValue(g, "异常原因"));
        }else
        {
            tvSignInTime.setText("-");
            tvSignInRemark.setText("-");
            tvSignOutTime.setText("-");
            tvSignOutRemark.setText("-");
            tvSignInException.setText("-");
            tvSignInExceptionReason.setText("-");
    }}

    /**
     * Returns the text after the first space of an attribute, for example "yyyy-MM-dd 08:30:00"
     * gives "08:30:00". A value with no space is returned whole, and a null or empty value gives
     * "-".
     */
    private String getTimePart(Graphic g,String key)
    {
        Object obj=g.getAttributeValue(key);
        if(obj==null)
            return "-";
        String str=String.valueOf(obj);
        if(TextUtils.isEmpty(str))
            return "-";
        if(!str.contains(" "))
            return str;
        return str.split(" ")[1];

    }


    private void init() {
        calendarView = (ZWCalendarView) findViewById(R.id.calendarView);
        show = (TextView) findViewById(R.id.tv_calendar_show);
        tvSignInTime=(TextView)findViewById(R.id.tvSignInTime);
        tvSignInRemark=(TextView)findViewById(R.id.tvSignInRemark);
        tvSignOutTime=(TextView)findViewById(R.id.tvSignOutTime);
        tvSignOutRemark=(TextView)findViewById(R.id.tvSignOutRemark);
        tvSignInException=(TextView)findViewById(R.id.tvSignInException);
        tvSignInExceptionReason=(TextView)findViewById(R.id.tvSignInExceptionReason);
        btnSign=(Button)findViewById(R.id.btnSign);
        // change fires on every month switch. It hides the sign button until a day is selected
        // again, updates the header and reloads that month's records.
        calendarView.setSelectListener(new ZWCalendarView.SelectListener() {

            @Override
            public void change(int currentYear, int currentMonth) {
                btnSign.setVisibility(View.INVISIBLE);
                show.setText(String.format("%s 年 %s 月", currentYear, currentMonth));
                changeMonth(currentYear, currentMonth);
            }

            @Override
            public void select(int currentYear, int currentMonth, int currentMonthDay, int weekDay) {
            selectDay(currentYear,currentMonth,currentMonthDay);
            }
        });

        show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendarView.backToday();
            }
        });
        findViewById(R.id.calendar_previous).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendarView.showPreviousMonth();
            }
        });
        findViewById(R.id.calendar_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendarView.showNextMonth();
            }
        });
        findViewById(R.id.tv_calendar_today).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendarView.backToday();
            }
        });
        btnSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    boolean isConfirm=false;
                    String confirmMsg="";
                    Date now= Calendar.getInstance(Locale.CHINA).getTime();
                    // Signing counts as in hours only if now lies strictly inside the morning
                    // window or the afternoon window. Missing times also raise the warning.
                    if(dates[0]==null||dates[1]==null||dates[2]==null||dates[3]==null
                            ||!((now.after(dates[0])&&now.before(dates[1]))||(now.after(dates[2])&&now.before(dates[3])))){
                     confirmMsg="不在工作日设定范围内("+workTimes+")";
                        isConfirm=true;
                    }

                    GpsXYZ gpsXYZ= GpsReceiver.getInstance().getLastLocalLocation();
                    // With no GPS fix the grid check is skipped entirely, so only the time check
                    // can ask for confirmation.
                    if(gpsXYZ!=null) {
                        Dot dot=gpsXYZ.convertToDot();
                        boolean isInAll=true;
                        // The point must lie inside every grid in the list. Being outside any
                        // single one is enough to fail.
                        for (GridInfo info:gridInfoList) {
                            if(!SpatialRelationUtil.isPolygonContainsPoint(info.points,dot)){
                                isInAll=false;
                                break;
                            }
                        }
                        if(!isInAll){
                            confirmMsg += (TextUtils.isEmpty(confirmMsg)?"":",")+"不在责任格网范围内";
                            isConfirm = true;
                        }
                    }
                    // When either check fails, sign runs only after the user presses the dialog's
                    // right button. Otherwise it runs at once.
                    if(isConfirm) {
                        confirmMsg += "，确认操作?";
                        final TextView tv = new TextView(SignInActivity.this);
                        tv.setText(confirmMsg);
                        OkCancelDialogFragment dialogFragment=new OkCancelDialogFragment("提醒", tv);
                        dialogFragment.setOnRightButtonClickListener(new OkCancelDialogFragment.OnRightButtonClickListener() {
                            @Override
                            public void onRightButtonClick(View view) {
                                sign();
                            }
                        });
                        dialogFragment.show(getSupportFragmentManager(),"");
                    }
                    else
                        sign();
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        new MyBaseTask<String,Integer,String>(SignInActivity.this)
        {

            @Override
            protected String doInBackground(String... strings) {
                try {
                    // Reads today's work schedule. The four times are taken from the first
                    // returned feature only.
                    String where="日期='"+ BaseClassUtil.getSystemDateNoSpan()+"'";
                    String strUrl=baseURL + "/Case/FeatureServer/41000641/query?where=" + Uri.encode(where)+"&"+NetUtil.getToken();
                    String strReturn=NetUtil.executeHttpGet(strUrl);
                    JsonFactory jsonFactory=new JsonFactory();
                    JsonParser jp=jsonFactory.createJsonParser(strReturn);
                    FeatureSet featureSet= FeatureSet.fromJson(jp);
                    String[] keys={"上午上班时间","上午下班时间","下午上班时间","下午下班时间"};
                    String[] vals=new String[4];
                    for(int i=0;i<4;i++)
                    {
                        vals[i]=String.valueOf(featureSet.getGraphics()[0].getAttributeValue(keys[i]));
                        // Each value is expected as "HH:mm". Appending today's date and ":00"
                        // turns it into a full timestamp for today.
                        dates[i]=BaseClassUtil.parseTime(BaseClassUtil.getSystemDate()+" "+vals[i]+":00");
                    }
                    workTimes=vals[0]+"-"+vals[1]+","+vals[2]+"-"+vals[3];

                    // Refreshes the shared sign-in state string from the server.
                    state= SignInStateTask.fetchState();

                    //获取责任范围
                    String strUrlPerson=baseURL+"/professions/urban/monitor/getPersonInfo?userId="+userID+"&"+NetUtil.getToken();
                    String strPersonInfo=NetUtil.executeHttpGet(strUrlPerson);
                    ObjectMapper mapper=new ObjectMapper();
                    Map map=mapper.readValue(strPersonInfo,Map.class);
                    // Each grid entry is serialized back to JSON and parsed as a Graphic.
                    // nextToken moves the parser onto the object's first token before
                    // Graphic.fromJson reads it.
                    List lst=(List) map.get("grids");
                    for (Object obj:lst) {
                        JsonParser jsonParser=jsonFactory.createJsonParser(mapper.writeValueAsString(obj));
                        jsonParser.nextToken();
                        gridInfoList.add(GridInfo.fromGraphic(Graphic.fromJson(jsonParser)));
                    }
                }catch (Exception e)
                {
                    e.printStackTrace();
                    // Any failure above stops the remaining steps and returns a message for the
                    // toast. Data loaded before the failure stays in the fields.
                    return "获取数据失败："+e;
                }
                return null;
            }

            @Override
            protected void onSuccess(String s) {
                if(s!=null)
                    Toast.makeText(context,s,Toast.LENGTH_LONG).show();
                // Runs whether or not loading failed, so the calendar always moves to today.
                calendarView.backToday();

            }
        }.myExecute();

    }

    /**
     * Posts the last GPS position with an empty remark to the daily sign endpoint. Success is
     * decided by PostResult.transition, and a false value becomes an exception carrying the server
     * message or "原因未知".
     */
    private void sign()
    {
        new MyBaseTask<String,Integer,String>(SignInActivity.this)
        {

            @Override
            protected String doInBackground(String... strings) {
                try {
                    String token=MyApplication.getInstance().getUserToken();

                    String strUrl= ServerConnectConfig.getInstance().getBaseServerPath()+"/professions/urban/operation/dailySign?token="+token;
                    GpsXYZ gpsXYZ= GpsReceiver.getInstance().getLastLocalLocation();
                    ObjectMapper mapper=new ObjectMapper();
                    Map map=new HashMap();
                    // Relies on a GPS fix. Without one the call throws, and the catch below
                    // returns a failure text.
                    map.put("lon", Convert.FormatDouble(gpsXYZ.getX()));
                    map.put("lat",Convert.FormatDouble(gpsXYZ.getY()));
                    map.put("remark","");
                    String strBody=mapper.writeValueAsString(map);
                    String strReturn= NetUtil.executeHttpPost(strUrl,strBody);
                    if (TextUtils.isEmpty(strReturn))
                        throw new Exception("服务返回结果为空");
                    GsonBuilder gb=new GsonBuilder();
                    Gson gson=gb.create();
                    PostResult result=gson.fromJson(strReturn,PostResult.class);
                    if(!result.transition)
                    {
                        throw new Exception((TextUtils.isEmpty(result.message)?"原因未知":result.message));
                    }

                    // Refreshes the shared state string only after the server has accepted the
                    // sign-in.
                    state= SignInStateTask.fetchState();

                    return "签到成功";
                }catch (Exception e)
                {
                    e.printStackTrace();
                    return "操作失败："+e;
                }
            }

            @Override
            protected void onSuccess(String s) {
               // doInBackground marks every failure with the "操作失败" prefix. Any other result
               // reloads the current month so today's new record appears on the calendar.
               if(!s.startsWith("操作失败")) {
                   Calendar instance = Calendar.getInstance(Locale.CHINA);
                   changeMonth(instance.get(Calendar.YEAR), instance.get(Calendar.MONTH) + 1);
               }
               Toast.makeText(context,s,Toast.LENGTH_LONG).show();
            }
        }.myExecute();
    }
}
