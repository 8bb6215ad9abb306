/*
 * Lets the user type text, pick style flags (black background, background, bold, underline) and an
 * alignment, then print it through the server for a Wi-Fi printer or by sending ESC commands
 * straight to the connected printer. Each print is turned into a PureText and kept in a history
 * list in PrintPreferences, capped at historyLimit with the oldest dropped first. The history
 * dialog is built once and reused. Swiping a row either copies that entry back into the editor and
 * controls, or deletes it from both the adapter and storage. The neutral button asks for
 * confirmation, and dialogPositiveClick with id 1 then clears everything. lastPrinted stops the
 * same text from being stored twice in a row.
 */
package com.PelbeVan.print.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.PelbeVan.print.R;
import com.PelbeVan.print.adapter.PrintHistoryAdapter;
import com.PelbeVan.print.bean.AppPrintBean;
import com.PelbeVan.print.bean.PrintEntity;
import com.PelbeVan.print.bean.PureText;
import com.PelbeVan.print.bean.User;
import com.PelbeVan.print.service2.BaseService;
import com.PelbeVan.print.service2.PrintService;
import com.PelbeVan.print.util.PrintCommands;
import com.PelbeVan.print.util.PrintPreferences;
import com.PelbeVan.print.main.MainActivity;
import com.gprinter.command.EscCommand;
import com.mivonia.base.bean.ResultDesc;
import com.mivonia.base.core.BaseActivity;
import com.mivonia.base.core.ToastUtil;
import com.mivonia.view.swipemenulistview.SwipeMenu;
import com.mivonia.view.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_text_printer)
public class TextPrinterActivity extends BaseActivity {
    @ViewInject(R.id.bg)
    private CheckBox backgroundCheck;
    @ViewInject(R.id.bk)
    private CheckBox blackBackgroundCheck;
    @ViewInject(R.id.jc)
    private CheckBox boldCheck;

    @ViewInject(R.id.inputContent)
    private EditText contentInput;

    @ViewInject(R.id.inputCount)
    private TextView countView;

    private User currentUser;

    private AlertDialog historyDialog;
    private PrintHistoryAdapter historyAdapter;
    /**
     * Cap on stored history entries; saveHistory drops the oldest before appending once the list
     * holds this many, so a full list of 50 stays at 50.
     */
    private final int historyLimit=50;

    @ViewInject(R.id.printer)
    private Button printButton;

    /**
     * Last text written to history or restored from it; printText compares the next print against
     * it with equals to skip a repeat entry.
     */
    private PureText lastPrinted;

    @ViewInject(R.id.textAlignment)
    private RadioGroup alignmentGroup;
    @ViewInject(R.id.xhx)
    private CheckBox underlineCheck;

    private PrintPreferences storage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the @ContentView layout and fills every @ViewInject field; all the listener
        // setup below reads those fields, so it must run first.
        x.view().inject(this);

        storage=new PrintPreferences(context);
        currentUser=storage.getLoginUserInfo();

        blackBackgroundCheck.setOnCheckedChangeListener(styleListener);
        backgroundCheck.setOnCheckedChangeListener(styleListener);
        boldCheck.setOnCheckedChangeListener(styleListener);
        underlineCheck.setOnCheckedChangeListener(styleListener);

        contentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only shows the current length beside a 10000 figure; this code sets no limit on
                // input.
                countView.setText("已经输入: " + s.length() + "/10000");
            }
        });

        // Checks the first child so that getCheckedRadioButtonId in printText has a value before
        // the user touches the group; the history restore code also treats child 0 as left.
        RadioButton defaultAlign=(RadioButton)alignmentGroup.getChildAt(0);
        defaultAlign.setChecked(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_text_printer, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.history:
            showHistory();
            break;
        case R.id.printer:
            printText();
            break;
        default:
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * xUtils binds clicks for these ids; the menu item shares the R.id.printer id, so both the
     * button and the menu reach printText.
     */
    @Event(value = { R.id.printer, R.id.left, R.id.center, R.id.right })
    private void viewClick(View view) {
        switch (view.getId()) {
        case R.id.printer: // 打印
            printText();
            break;
        case R.id.left: // 靠左
            // Changes only the on-screen preview; the printed alignment comes from the radio group
            // when printText runs.
            contentInput.setGravity(Gravity.LEFT);
            break;
        case R.id.center: // 居中
            contentInput.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            break;
        case R.id.right: // 靠右
            contentInput.setGravity(Gravity.RIGHT);
            break;
        }
    }

    
    /**
     * Checks the printer connection and non-empty input, snapshots the controls into a PureText,
     * sends it by the configured target, then records it in history.
     */
    private void printText() {
        // connectPrinter returning false aborts the print before any input checks or sending.
        if(!MainActivity.connectPrinter(context))
            return;

        if (contentInput.length() <= 0) {
            showShortToast("请输入文字");
            return;
        }

        PureText pureText=new PureText();
        pureText.setBk(blackBackgroundCheck.isChecked());
        pureText.setBg(backgroundCheck.isChecked());
        pureText.setJc(boldCheck.isChecked());
        pureText.setXhx(underlineCheck.isChecked());
        pureText.setContent(contentInput.getText().toString());
        
        // RadioGroup
        int radioButtonId = alignmentGroup.getCheckedRadioButtonId();
        // If no radio button matches, setTextAlignment is never called and the PureText keeps its
        // own default alignment.
        switch (radioButtonId) {
        case R.id.left:
            pureText.setTextAlignment(Gravity.LEFT);
            break;
        case R.id.center:
            // The preview uses TOP|CENTER_HORIZONTAL, but the stored value is Gravity.CENTER; the
            // history restore maps CENTER back to the preview gravity.
            pureText.setTextAlignment(Gravity.CENTER);
            break;
        case R.id.right:
            pureText.setTextAlignment(Gravity.RIGHT);
            break;
        }

        SettingsActivity.PrintTarget printTarget = SettingsActivity.getPrintTarget(context);
        EscCommand command = pureText.toPrintCommand();
        // Disables the print button for a while so repeated taps don't queue duplicate jobs.
        PrintCommands.disableViewTemporarily(activityHandler, printButton);

        if (printTarget == SettingsActivity.PrintTarget.WIFI) {

            AppPrintBean wifiPrintBean =new AppPrintBean();
            wifiPrintBean.setDataType(AppPrintBean.DATA_TYPE_TEXT);
            // Relies on the user loaded in onCreate; the server ties the job to that user id.
            wifiPrintBean.setUserInfoId(currentUser.getId());
            wifiPrintBean.addData(AppPrintBean.escToData(command));
            
            submitToPrinter(wifiPrintBean);
        } else {
            PrintCommands.sendWithFeedLines(command);
        }
        
        // Printing identical text twice in a row stores a single entry; any change in content,
        // flags or alignment makes a new one.
        if(lastPrinted==null || !lastPrinted.equals(pureText)) {
            saveHistory(pureText);
            lastPrinted = pureText;
        }
    }
    
    /**
     * Reads the whole list, changes it and writes it back, so every call rewrites the full
     * history.
     */
    private void saveHistory(PureText pureText){
        LinkedList<PureText> pureTexts=storage.getTextPrintHistory();
        if(pureTexts==null || pureTexts.size()==0){
            pureTexts=new LinkedList<>();
            pureTexts.add(pureText);
            storage.setTextPrintHistory(pureTexts);
            return;
        }
        
        // The cap is checked before the add, so the size never passes historyLimit.
        if(pureTexts.size()>=historyLimit){
            pureTexts.removeFirst();
        }
        
        pureTexts.add(pureText);
        storage.setTextPrintHistory(pureTexts);
    }
    
    /**
     * The position indexes the stored list in its saved order; an empty list or an out-of-range
     * index leaves storage untouched.
     */
    private void removeHistoryItem(int position){
        LinkedList<PureText> pureTexts=storage.getTextPrintHistory();
        if(pureTexts==null || pureTexts.size()==0){
            return;
        }
        
        if(position>=pureTexts.size()){
            return;
        }
        
        pureTexts.remove(position);
        storage.setTextPrintHistory(pureTexts);
    }

    private void showHistory() {

        // A second request while the dialog is open does nothing.
        if (historyDialog != null && historyDialog.isShowing())
            return;

        List<PureText> pureTexts=storage.getTextPrintHistory();
        if(pureTexts==null || pureTexts.size()==0){
            showShortToast("没有记录");
            return;
        }

        List<PrintEntity> printEntities = new ArrayList<>();

        for (int index = 0; index < pureTexts.size(); index++) {
            PrintEntity entity=new PrintEntity();
            entity.setPrintEntityType(4);
            entity.setPureText(pureTexts.get(index));
            printEntities.add(entity);
        }

        // dialog是否存在
        if (historyDialog != null) {
            // The adapter and dialog already exist from an earlier call, so only the rows are
            // refreshed before showing again.
            historyAdapter.setEntities(printEntities);
            historyDialog.show();
            return;
        }

        View contentView = LayoutInflater.from(context).inflate(R.layout.printer_linked_list_history, null);
        
        SwipeMenuListView listView = (SwipeMenuListView) contentView.findViewById(R.id.listView);
        historyAdapter = new PrintHistoryAdapter(context, printEntities, listView);
        listView.setAdapter(historyAdapter);
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                // Restore: copy the entry into the editor and controls so it can be edited or
                // printed again.
                case 0:

                    PrintEntity entity = (PrintEntity) historyAdapter.getItem(position);
                    PureText pureText = entity.getPureText();

                    // Set before the editor is filled, so reprinting the restored entry unchanged
                    // adds no duplicate to history.
                    lastPrinted = pureText;

                    contentInput.setText(pureText.getContent());
                    backgroundCheck.setChecked(pureText.isBg());
                    blackBackgroundCheck.setChecked(pureText.isBk());
                    boldCheck.setChecked(pureText.isJc());
                    underlineCheck.setChecked(pureText.isXhx());

                    // Child indices 0, 1 and 2 are taken as left, center and right; an alignment
                    // matching none leaves the controls as they were.
                    switch (pureText.getTextAlignment()) {
                    case Gravity.LEFT:
                        contentInput.setGravity(Gravity.LEFT);
                        RadioButton left=(RadioButton)alignmentGroup.getChildAt(0);
                        left.setChecked(true);
                        break;
                    case Gravity.CENTER:
                        contentInput.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                        RadioButton center=(RadioButton)alignmentGroup.getChildAt(1);
                        center.setChecked(true);
                        break;
                    case Gravity.RIGHT:
                        contentInput.setGravity(Gravity.RIGHT);
                        RadioButton right=(RadioButton)alignmentGroup.getChildAt(2);
                        right.setChecked(true);
                        break;
                    }

                    // 将光标移到最后
                    contentInput.setSelection(contentInput.length());
                    historyDialog.dismiss();
                    
                    break;
                // Delete: removes the row from the adapter and the same position from storage;
                // both lists come from storage in the same order, so the positions line up.
                case 1:
                    List<PrintEntity> entities = historyAdapter.getEntities();
                    entities.remove(entities.get(position));
                    historyAdapter.setEntities(entities);
                    historyAdapter.notifyDataSetChanged();
                    removeHistoryItem(position);
                    break;
                }
            }
        });
        
        // Scrolls to the last row, the most recently appended entry.
        listView.setSelection(historyAdapter.getCount()-1);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showShortToast("左右滑动可操作历史记录");
                return true;
            }
        });
        
        // The positive button only closes the dialog; the neutral button opens a confirmation
        // whose id 1 is handled in dialogPositiveClick.
        historyDialog = new AlertDialog.Builder(context).setTitle("近期打印记录(左右滑动操作)").setView(contentView).setPositiveButton("确定", null).setNeutralButton("清空", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showAlertWithIcon(1, R.drawable.ic_alert, "提示", "删除不可恢复，是否确定清空？");
            }
        }).create();
        historyDialog.show();
    }

    @Override
    public void dialogPositiveClick(int dialogId) {
        switch (dialogId) {
        case 1: // 清空
            clearHistory();
            break;
        }
    }

    /**
     * Empties the adapter's list in place and stores null, which saveHistory and showHistory both
     * treat as an empty history.
     */
    private void clearHistory() {
        List<PrintEntity> entities=historyAdapter.getEntities();
        entities.clear();
        storage.setTextPrintHistory(null);
        historyAdapter.setEntities(entities);
        
        showShortToast("打印历史已清空");
    }

    @Override
    protected void onStop() {
        super.onStop();
        hideKeyboard(this);
    }

    /**
     * Updates the on-screen preview only; the flags used for printing are read from the checkboxes
     * in printText.
     */
    private CompoundButton.OnCheckedChangeListener styleListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
            // No preview exists for either background flag.
            case R.id.bk: // 黑色背景
            case R.id.bg: // 白色背景
                break;
            case R.id.jc: // 加粗
                if (isChecked)
                    contentInput.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                else
                    contentInput.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                break;
            case R.id.xhx: // 下划线
                if (isChecked)
                    contentInput.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                else
                    contentInput.getPaint().setFlags(0);
                contentInput.getPaint().setAntiAlias(true);
                break;
            default:
                break;
            }
        }
    };
    
    /**
     * Posts the job and keeps the progress indicator up until either callback dismisses it; a
     * failure shows the server's description.
     */
    protected void submitToPrinter(AppPrintBean bean){
        PrintService apiClient =new PrintService(context);
        
        showProgress("正在提交打印数据, 请稍后...", true);
        apiClient.printData(bean,new BaseService.Callback<ResultDesc>() {
            @Override
            public void onSuccess(ResultDesc result) {
                dismissProgress();
                ToastUtil.showLong(context, "数据已经提交到打印机");
            }
            @Override
            public void onFailure(ResultDesc resultDesc) {
                dismissProgress();
                ToastUtil.showLong(context, resultDesc.getDesc());
            }
        });
    }
    
}
