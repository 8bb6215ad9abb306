/*
 * Shows one month as a seven-column grid inside a ViewFlipper and lets the user record one day's
 * income and expenditure. The arrow buttons, or a horizontal fling on the grid, build a new
 * adapter and grid for the neighbouring month and swap it in. They also reset the title, the
 * totals and the two input fields. Tapping a day sets selectedDate and loads that day's stored
 * amounts, and saving writes them through RunningAccountDao under a per-day key. selectedDate is
 * the shared state: refreshTitle, day clicks, saveAccount, loadDay and refreshMonthStats all read
 * or set it in the unpadded yyyy-M-d pattern.
 */
package com.PelbeVan.print.calendar;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.PelbeVan.print.R;
import com.PelbeVan.print.base.BaseFragment;
import com.PelbeVan.print.bean.RunningAccount;
import com.PelbeVan.print.dao.RunningAccountDao;
import com.mivonia.base.core.BaseActivity;
import com.mivonia.base.core.ToastUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CalendarFragment extends BaseFragment implements OnClickListener {
    /**
     * Static, so the value outlives a single fragment instance; initViews passes these offsets,
     * together with today's date, to the first adapter it builds.
     */
    private static int yearOffset = 0;
    private static int monthOffset = 0;

    private GestureDetector gestureDetector = null;
    private CalendarAdapter adapter = null;

    private ViewFlipper flipper = null;
    private GridView gridView = null;
    private TextView monthTitle;
    private ImageView prevMonthButton;
    private ImageView nextMonthButton;
    /**
     * Today's date as numbers, fixed in the constructor; every adapter receives them along with
     * the offsets.
     */
    private int currentYear = 0;
    private int currentMonth = 0;
    private int currentDay = 0;
    /**
     * Date that the fields, saves and totals refer to, in dateFormat's pattern; set to day 01 of
     * the shown month on navigation and to the tapped day on a click.
     */
    private String selectedDate = "";
    /**
     * Index passed to nextMonth and prevMonth by the arrow buttons; the fling path passes 0
     * directly.
     */
    private int flipPosition = 0;
    private Button saveButton;

    /**
     * The pattern has no leading zeros, so the constructor can split its output on '-' and parse
     * each part, and the year-month-day strings built from grid cells parse back with it.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-M-d");

    private TextView monthIncomeView;
    private TextView monthExpenditureView;
    private TextView yearIncomeView;
    private TextView yearExpenditureView;

    private EditText incomeEdit;
    private EditText expenditureEdit;

    // The point stays the decimal separator in every locale, so the text parses back and fits the fields.
    private DecimalFormat moneyFormat = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
    /**
     * Zero-padded form that, with " 00:00:00" appended, is the per-day key in the DAO; loadDay and
     * saveAccount must build it the same way to reach the same record.
     */
    private SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    private RunningAccountDao accountDao;
    /**
     * Text before the latest edit, recorded by beforeTextChanged and shared by both watchers, so a
     * change that breaks the limits can be undone.
     */
    private String lastText = "";
    /**
     * Set just before a watcher restores its field, so the afterTextChanged call fired by that
     * setText returns at once instead of checking the restored text again.
     */
    private boolean ignoreChange = false;

    public CalendarFragment() {
        // 获取系统当前日期
        Date date = new Date();
        // Today's date in the unpadded pattern is split on '-' into year, month and day, and also
        // becomes the initial selectedDate.
        selectedDate = dateFormat.format(date);
        currentYear = Integer.parseInt(selectedDate.split("-")[0]);
        currentMonth = Integer.parseInt(selectedDate.split("-")[1]);
        currentDay = Integer.parseInt(selectedDate.split("-")[2]);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutResId(R.layout.calendar);
        // One DAO per fragment; refreshMonthStats, loadDay and saveAccount all go through it.
        accountDao = new RunningAccountDao(appContext);
    }

    @Override
    public void initViews() {
        monthTitle = (TextView) findView(R.id.currentMonth);
        prevMonthButton = (ImageView) findView(R.id.prevMonth);
        nextMonthButton = (ImageView) findView(R.id.nextMonth);

        bindNavButtons();
        gestureDetector = new GestureDetector(appContext,
                new SwipeListener());

        flipper = (ViewFlipper) findView(R.id.flipper);
        // Removes grids left from an earlier view, so the flipper starts with only this grid, at
        // index 0.
        flipper.removeAllViews();
        adapter = new CalendarAdapter(appContext, getResources(),
                monthOffset, yearOffset, currentYear, currentMonth, currentDay);
        initGridView();
        gridView.setAdapter(adapter);
        flipper.addView(gridView, 0);

        saveButton = (Button) findView(R.id.save);
        saveButton.setOnClickListener(this);

        incomeEdit = (EditText) findView(R.id.income);
        incomeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Captures the text before the change so afterTextChanged can put it back.
                lastText = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // 回退文本引起的回调直接跳过
                if(ignoreChange){
                    ignoreChange = false;
                    return;
                }

                String str = s.toString();
                // An empty field is allowed, including the clearing done by refreshTitle, and so is
                // a lone point that starts an amount such as ".5".
                if (str.length() <= 0 || str.equals(".")) {
                    return;
                }

                // An amount above 999999.99, or one with more than two decimals, is undone by
                // restoring lastText with the cursor at the end. For example, typing into "12.34"
                // to get "12.345" gives 6 - 2 - 1 = 3 > 2, so "12.34" comes back.
                if (Double.parseDouble(str) > 999999.99) {
                    ignoreChange = true;
                    incomeEdit.setText(lastText);
                    incomeEdit.setSelection(incomeEdit.length());
                } else if (str.indexOf(".") > 0) {
                    if (str.length() - str.indexOf(".") - 1 > 2) {
                        ignoreChange = true;
                        incomeEdit.setText(lastText);
                        incomeEdit.setSelection(incomeEdit.length());
                    }
                }
            }
        });

        expenditureEdit = (EditText) findView(R.id.expenditure);
        expenditureEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                lastText = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // 回退文本引起的回调直接跳过
                if(ignoreChange){
                    ignoreChange = false;
                    return;
                }

                String str = s.toString();
                // Same limits as the income field: empty text or a lone point passes, and a value
                // above 999999.99 or with more than two decimals is reverted.
                if (str.length() <= 0 || str.equals(".")) {
                    return;
                }

                if (Double.parseDouble(str) > 999999.99) {
                    ignoreChange = true;
                    expenditureEdit.setText(lastText);
                    expenditureEdit.setSelection(expenditureEdit.length());
                } else if (str.indexOf(".") > 0) {
                    if (str.length() - str.indexOf(".") - 1 > 2) {
                        ignoreChange = true;
                        expenditureEdit.setText(lastText);
                        expenditureEdit.setSelection(expenditureEdit.length());
                    }
                }
            }
        });

        monthIncomeView = (TextView) findView(R.id.currnetMonthIncome);
        yearIncomeView = (TextView) findView(R.id.currentYearIncome);
        monthExpenditureView = (TextView) findView(R.id.currnetMonthExpenditure);
        yearExpenditureView = (TextView) findView(R.id.currentYearExpenditure);

        // Must come after the adapter, both edit fields and the four total views are assigned,
        // because it reads the adapter, fills the totals and clears the fields.
        refreshTitle(this.monthTitle);
    }

    private void nextMonth(int index) {
        // A new GridView is built each time; the old one stays on screen until the flipper
        // switches away from it.
        initGridView();
        // The offset moves by one and the new adapter is built from it; refreshTitle has to follow
        // the adapter assignment because it reads year and month from this.adapter.
        monthOffset = monthOffset + 1;
        this.adapter = new CalendarAdapter(appContext, appContext.getResources(),
                monthOffset, yearOffset, currentYear, currentMonth, currentDay);

        this.gridView.setAdapter(this.adapter);
        refreshTitle(this.monthTitle);
        // Adds the new grid after the current one and shows it with left-push animations; removing
        // index 0 afterwards leaves only the new grid.
        this.flipper.addView(this.gridView, index + 1);
        this.flipper.setInAnimation(AnimationUtils.loadAnimation(this.appContext, R.anim.push_left_in));
        this.flipper.setOutAnimation(AnimationUtils.loadAnimation(this.appContext, R.anim.push_left_out));
        this.flipper.showNext();
        this.flipper.removeViewAt(0);
    }

    private void prevMonth(int index) {
        initGridView();
        monthOffset = monthOffset - 1;
        this.adapter = new CalendarAdapter(appContext, getResources(),
                monthOffset, yearOffset, currentYear, currentMonth, currentDay);

        this.gridView.setAdapter(this.adapter);
        refreshTitle(this.monthTitle);
        // The new grid also goes in at index + 1; with two children, showPrevious from index 0
        // wraps round to it, and then the old grid at 0 is removed.
        this.flipper.addView(this.gridView, index + 1);
        this.flipper.setInAnimation(AnimationUtils.loadAnimation(this.appContext, R.anim.push_right_in));
        this.flipper.setOutAnimation(AnimationUtils.loadAnimation(this.appContext, R.anim.push_right_out));
        this.flipper.showPrevious();
        this.flipper.removeViewAt(0);
    }

    /**
     * 刷新Title
     */
    public void refreshTitle(TextView textView) {
        StringBuffer textDate = new StringBuffer();
        // The title shows the adapter's year and month. selectedDate is reset to day 01 of that
        // month, so the totals follow the shown month and a save made before any day is tapped
        // goes to its first day.
        textDate.append(adapter.getYear()).append("年").append(adapter.getMonth()).append("月").append("\t");
        textView.setText(textDate);
        this.selectedDate = adapter.getYear() + "-" + adapter.getMonth() + "-01";
        refreshMonthStats();

        // Clearing the fields fires both watchers, which let empty text through.
        this.incomeEdit.setText("");
        this.expenditureEdit.setText("");
    }

    /**
     * 初始化每个月的GridView
     */
    private void initGridView() {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        Display display = this.getActivity().getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        gridView = new GridView(appContext);
        // Seven columns, one per weekday.
        gridView.setNumColumns(7);
        gridView.setColumnWidth(40);
        if (width == 720 && height == 1280) {
            gridView.setColumnWidth(40);
        }

        gridView.setGravity(Gravity.CENTER_VERTICAL);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView.setVerticalSpacing(1);
        gridView.setHorizontalSpacing(1);

        // Touches go to the gesture detector so a fling over the grid switches months through
        // SwipeListener; its result is returned, so a touch it does not consume is still handled
        // by the grid, item clicks included.
        gridView.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });

        // 监听事件
        gridView.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // 点击日期, 对数据进行处理
                int startPosition = adapter.getFirstDayOffset();
                int endPosition = adapter.getLastDayOffset();
                // Accepts positions from getFirstDayOffset() - 7 through getLastDayOffset() - 7;
                // for example, with offsets 10 and 40, positions 3 to 33 respond and other cells
                // are ignored.
                if ((startPosition <= position + 7) && (position <= endPosition - 7)) {
                    String scheduleDay = adapter.getDayText(position);//这一天的阳历
                    String scheduleYear = adapter.getYear();
                    String scheduleMonth = adapter.getMonth();
                    // Only the text before the first point of the cell text is kept as the day
                    // number.
                    scheduleDay = scheduleDay.split("\\.")[0];

                    selectedDate = scheduleYear + "-" + scheduleMonth + "-" + scheduleDay;

                    adapter.selectDay(position);
                    // Fills the fields with that day's stored amounts, or clears them if there are
                    // none.
                    loadDay(selectedDate);
                    // Replaces refreshTitle's month-only title with the full tapped date.
                    monthTitle.setText(scheduleYear + "年" + scheduleMonth + "月" + scheduleDay + "日");
                }
            }
        });
        gridView.setLayoutParams(params);
    }

    /**
     * 绑定日历导航按钮
     */
    private void bindNavButtons() {
        prevMonthButton.setOnClickListener(this);
        nextMonthButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.prevMonth:
                prevMonth(flipPosition);
                break;
            case R.id.nextMonth:
                nextMonth(flipPosition);
                break;
            case R.id.save:
                saveAccount();
                break;
            default:
                break;
        }
    }

    /**
     * 保存当日收支
     */
    private void saveAccount() {
        String income = incomeEdit.getText().toString();
        if(income == null || income.length() == 0 || income.equals(".")) {
            income = "0";
        }

        String exp = expenditureEdit.getText().toString();
        if (exp == null || exp.length() == 0 || exp.equals(".")) {
            exp = "0";
        }

        // Empty input or a lone point counts as 0. Formatting with "#.##" rounds to at most two decimals before
        // storing, for example 3.456 becomes 3.46.
        double incomeValue = Double.parseDouble(moneyFormat.format(Double.parseDouble(income)));
        double expValue = Double.parseDouble(moneyFormat.format(Double.parseDouble(exp)));
        RunningAccount account = new RunningAccount(currentUser.getId(), incomeValue, expValue);
        String date;
        try {
            // Converts selectedDate to the padded per-day key used by loadDay and matching the
            // monthly ranges; if it cannot be parsed, the error is shown as a toast and nothing is
            // saved.
            date = isoDateFormat.format(dateFormat.parse(selectedDate)) + " 00:00:00";
            account.setDate(date);
        } catch (ParseException e) {
            e.printStackTrace();
            ToastUtil.show(appContext, e.getMessage(), Toast.LENGTH_LONG);
            return;
        }
        // Looks up the user's record under that key: an existing record keeps its id and is
        // updated, otherwise a new one is inserted, so saving the same day again changes its row
        // rather than adding one.
        RunningAccount existing = accountDao.findAccount(currentUser.getId(), date);
        if (existing == null) {
            accountDao.insertAccount(account);
        } else {
            account.setId(existing.getId());
            accountDao.updateAccount(account);
        }

        ToastUtil.show(appContext, "已保存", Toast.LENGTH_SHORT);
        // Hides the keyboard, moves focus to the grid and recomputes the totals so they include
        // the saved amounts.
        BaseActivity.hideKeyboard(this.getActivity());
        gridView.requestFocus();
        refreshMonthStats();
    }

    /**
     * 手势滑动
     */
    private class SwipeListener extends SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            // A horizontal drag of more than 120 pixels to the left shows the next month, and one
            // to the right the previous month; velocity is not checked, and smaller drags return
            // false.
            if (e1.getX() - e2.getX() > 120) {

                nextMonth(0);

                return true;
            } else if (e1.getX() - e2.getX() < -120) {

                prevMonth(0);

                return true;
            }
            return false;
        }
    }


    /**
     * 读取某一天的账目
     */
    private void loadDay(String date) {
        try {
            // Builds the same padded key as saveAccount from the yyyy-M-d date.
            RunningAccount account = accountDao.findAccount(currentUser.getId(), isoDateFormat.format(dateFormat.parse(date)) + " 00:00:00");
            if (account != null) {
                // moneyFormat drops trailing zeros, so 12.5 shows as "12.5" and 3.0 as "3"; such
                // values pass the fields' watchers.
                incomeEdit.setText(moneyFormat.format(account.getIncome()));
                expenditureEdit.setText(moneyFormat.format(account.getExpenditure()));
            } else {
                incomeEdit.setText("");
                expenditureEdit.setText("");
            }
        } catch (Exception ex) {
            ToastUtil.show(appContext, "统计出错", Toast.LENGTH_SHORT);
        }
    }

    /**
     * 统计账目
     */
    private void refreshMonthStats() {
        try {
            Calendar calendar = Calendar.getInstance();
            // selectedDate is parsed so Calendar can give the month's length; MONTH is zero-based,
            // hence the + 1.
            calendar.setTime(dateFormat.parse(this.selectedDate));
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            // getActualMaximum gives the last day of that month, 29 for a leap February.
            int day = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

            // The month is zero-padded to match the stored keys, while the last day needs no
            // padding because it is always 28 or more. For month 2 of a non-leap year the range
            // after the year is -02-01 00:00:00 to -02-28 23:59:59.
            String monthStart = year + "-" + (month >= 10 ? "" : "0") + month + "-01 00:00:00";
            String monthEnd = year + "-" + (month >= 10 ? "" : "0") + month + "-" + day + " 23:59:59";
            // sumAccounts returns one RunningAccount whose income and expenditure carry the totals
            // for the range.
            RunningAccount monthTotals = accountDao.sumAccounts(currentUser.getId(), monthStart, monthEnd);
            monthIncomeView.setText("月收入: " + monthTotals.getIncome());
            monthExpenditureView.setText("月支出: " + monthTotals.getExpenditure());

            String yearStart = year + "-01-01 00:00:00";
            String yearEnd = year + "-12-31 23:59:59";
            // The range covers the whole year that selectedDate falls in.
            RunningAccount yearTotals = accountDao.sumAccounts(currentUser.getId(), yearStart, yearEnd);
            yearIncomeView.setText("年收入: " + yearTotals.getIncome());
            yearExpenditureView.setText("年支出: " + yearTotals.getExpenditure());
        } catch (Exception ex) {
            ToastUtil.show(appContext, "统计出错", Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Totals are recomputed each time the fragment becomes visible again.
        if(!hidden) refreshMonthStats();
    }
}
