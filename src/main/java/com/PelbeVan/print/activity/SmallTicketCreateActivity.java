package com.PelbeVan.print.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.PelbeVan.print.R;
import com.PelbeVan.print.adapter.SmallTicketAdapter;
import com.PelbeVan.print.bean.AppPrintBean;
import com.PelbeVan.print.bean.PrintEntity;
import com.PelbeVan.print.bean.SmallTicket;
import com.PelbeVan.print.bean.SmallTicketDB;
import com.PelbeVan.print.bean.SmallTicketItem;
import com.PelbeVan.print.bean.User;
import com.PelbeVan.print.dao.PrintHistoryDao;
import com.PelbeVan.print.dao.SmallTicketDbDao;
import com.PelbeVan.print.main.MainActivity;
import com.PelbeVan.print.service2.BaseService;
import com.PelbeVan.print.service2.PrintService;
import com.PelbeVan.print.service2.SmallTicketService;
import com.PelbeVan.print.util.BitmapUtils;
import com.PelbeVan.print.util.PrintCommands;
import com.PelbeVan.print.util.PrintPreferences;
import com.gprinter.command.EscCommand;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivonia.base.bean.ResultDesc;
import com.mivonia.base.core.BaseActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Makes or edits a small ticket: a new one, or the template or printed ticket passed as "SmallTicket" (a
 * SmallTicketDB whose dataJson is the SmallTicket). It saves the template (saveModel, then the local table),
 * previews, queues or prints it on the print target; every print is written to the print history.
 */
public class SmallTicketCreateActivity extends BaseActivity {
    private static final Gson GSON = new Gson();
    private static final int PICK_LOGO = 1, PICK_PRODUCTS = 2, SAVED = 1;

    private final DecimalFormat priceFormat = new DecimalFormat("0.00");
    private SmallTicketDB record;
    private SmallTicket ticket;
    private SmallTicketAdapter adapter;
    private EditText nameInput, topEditorInput, bigTitleInput, subtitleInput, headInput, tailInput, bottomInput, remarksInput;
    private ImageView logoView;
    private TextView totalView;
    private CheckBox showDateBox;
    private User currentUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.small_ticket_create);
        currentUser = new PrintPreferences(context).getLoginUserInfo();
        record = (SmallTicketDB) getIntent().getSerializableExtra("SmallTicket");
        ticket = record == null ? new SmallTicket() : GSON.fromJson(record.getDataJson(), SmallTicket.class);
        if (ticket.getItems().isEmpty()) {
            ticket.addSmallTicketItem(new SmallTicketItem());
        }
        ListView listView = (ListView) findViewById(R.id.listView);
        View head = getLayoutInflater().inflate(R.layout.small_ticket_create_head, listView, false);
        View foot = getLayoutInflater().inflate(R.layout.small_ticket_create_foot, listView, false);
        listView.addHeaderView(head, null, false);
        listView.addFooterView(foot, null, false);
        nameInput = (EditText) head.findViewById(R.id.name);
        logoView = (ImageView) head.findViewById(R.id.logo);
        topEditorInput = (EditText) head.findViewById(R.id.topEditor);
        bigTitleInput = (EditText) head.findViewById(R.id.bigTitle);
        subtitleInput = (EditText) head.findViewById(R.id.subtitle);
        headInput = (EditText) head.findViewById(R.id.head);
        totalView = (TextView) foot.findViewById(R.id.total);
        tailInput = (EditText) foot.findViewById(R.id.tail);
        bottomInput = (EditText) foot.findViewById(R.id.bottom);
        remarksInput = (EditText) foot.findViewById(R.id.bottonRemarks);
        showDateBox = (CheckBox) foot.findViewById(R.id.showDate);

        nameInput.setText(record == null ? null : record.getName());
        topEditorInput.setText(ticket.getTopEditor());
        bigTitleInput.setText(ticket.getBigTitle());
        subtitleInput.setText(ticket.getSubtitle());
        headInput.setText(ticket.getHead());
        tailInput.setText(ticket.getTail());
        bottomInput.setText(ticket.getBottom());
        remarksInput.setText(ticket.getBottonRemarks());
        showDateBox.setChecked(ticket.isShowDate());
        if (ticket.getLogoPath() != null) {
            setLogo(ticket.getLogoPath());
        }

        adapter = new SmallTicketAdapter(context, ticket.getItems());
        adapter.setOnDataChangedListener(new SmallTicketAdapter.OnDataChangedListener() {
            @Override
            public void onDataChanged() {
                totalView.setText(sumTotal());
            }
        });
        listView.setAdapter(adapter);
        totalView.setText(sumTotal());

        int[] buttons = {R.id.back, R.id.save, R.id.preview, R.id.insertList, R.id.printer};
        for (int id : buttons) {
            findViewById(id).setOnClickListener(clickListener);
        }
        int[] parts = {R.id.logo, R.id.addItem, R.id.deleteItem, R.id.productLibrary};
        for (int id : parts) {
            (id == R.id.logo ? head : foot).findViewById(id).setOnClickListener(clickListener);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    finish();
                    break;
                case R.id.logo:
                    startActivityForResult(new Intent(context, SelectorImageActivity.class), PICK_LOGO);
                    break;
                case R.id.addItem:
                    adapter.addItem(new SmallTicketItem());
                    break;
                case R.id.deleteItem:
                    adapter.toggleDeleteButtons();
                    break;
                case R.id.productLibrary:
                    startActivityForResult(new Intent(context, SmallTicketItemCreateActivity.class), PICK_PRODUCTS);
                    break;
                case R.id.save:
                    save();
                    break;
                case R.id.preview:
                    PrinterPreviewActivity.setPreviewEntities(entities());
                    startActivity(new Intent(context, PrinterPreviewActivity.class).putExtra("PrintEntity", 2));
                    break;
                case R.id.insertList:
                    if (PrinterLinkedListActivity.enqueueEntity(entities().get(0), context)) {
                        startActivity(new Intent(context, PrinterLinkedListActivity.class));
                    }
                    break;
                case R.id.printer:
                    print();
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == PICK_LOGO) {
            ticket.setLogoPath(data.getStringExtra("imagePath"));
            setLogo(ticket.getLogoPath());
        } else if (requestCode == PICK_PRODUCTS) {
            List<SmallTicketItem> products = GSON.fromJson(data.getStringExtra("selectData"),
                    new TypeToken<List<SmallTicketItem>>() {
                    }.getType());
            for (SmallTicketItem item : products) {
                item.setEdit3("1");
                item.setEdit4(item.getEdit2());
            }
            adapter.replaceItems(products);
            totalView.setText(sumTotal());
        }
    }

    private void setLogo(String path) {
        Bitmap bitmap = BitmapUtils.decodeScaledBitmap(path);
        if (bitmap != null) {
            logoView.setImageBitmap(bitmap);
            ticket.setLogoBitmap(PrintCommands.createPrintBitmap(BitmapUtils.resizeBitmap(bitmap, 144, 144)));
        }
    }

    private String sumTotal() {
        double sum = 0;
        for (SmallTicketItem item : adapter.getItems()) {
            try {
                sum += Double.parseDouble(item.getEdit4());
            } catch (Exception e) {
                // a blank subtotal counts as nothing
            }
        }
        return "合计: " + priceFormat.format(sum);
    }

    private SmallTicket collectTicket() {
        ticket.setName(nameInput.getText().toString().trim());
        ticket.setTopEditor(topEditorInput.getText().toString());
        ticket.setBigTitle(bigTitleInput.getText().toString());
        ticket.setSubtitle(subtitleInput.getText().toString());
        ticket.setHead(headInput.getText().toString());
        ticket.setTail(tailInput.getText().toString());
        ticket.setBottom(bottomInput.getText().toString());
        ticket.setBottonRemarks(remarksInput.getText().toString());
        ticket.setShowDate(showDateBox.isChecked());
        ticket.setItems(adapter.getItems());
        ticket.setTotal(sumTotal());
        ticket.setPrintDate(null);
        ticket.setHistory(false);
        return ticket;
    }

    private List<PrintEntity> entities() {
        PrintEntity entity = new PrintEntity();
        entity.setPrintEntityType(2);
        entity.setSmallTicket(collectTicket());
        List<PrintEntity> list = new ArrayList<>();
        list.add(entity);
        return list;
    }

    private void save() {
        final SmallTicket smallTicket = collectTicket();
        if (isEmpty(smallTicket.getName())) {
            showMessage("请输入模板名称");
            nameInput.requestFocus();
            return;
        }
        final SmallTicketDB model = new SmallTicketDB();
        model.setUserID(currentUser.getId());
        model.setName(smallTicket.getName());
        model.setDataJson(GSON.toJson(smallTicket));
        model.setDataID(record == null ? -1 : record.getDataID());
        showProgressDialog("正在保存, 请稍后...", false);
        final SmallTicketService service = new SmallTicketService(context);
        new Thread() {
            @Override
            public void run() {
                ResultDesc result = service.saveModel(model);
                if (result.isSuccess()) {
                    SmallTicketDbDao dao = new SmallTicketDbDao(context);
                    SmallTicketDB local = dao.findTicketByUserAndName(model.getUserID(), model.getName());
                    if (local == null) {
                        dao.insertTicket(model);
                    } else {
                        model.setId(local.getId());
                        dao.updateTicketData(model);
                    }
                }
                handler.obtainMessage(SAVED, result).sendToTarget();
            }
        }.start();
    }

    @Override
    public void handleMessage(Message msg) {
        ResultDesc result = (ResultDesc) msg.obj;
        dismissProgressDialog();
        if (!result.isSuccess()) {
            showMessage(result.getDesc());
            return;
        }
        record = (SmallTicketDB) result.getData();
        setResult(RESULT_OK);
        showMessage("已保存");
    }

    private void print() {
        if (!MainActivity.connectPrinter(context)) {
            return;
        }
        SmallTicket smallTicket = collectTicket();
        if (smallTicket.isShowDate()) {
            smallTicket.setPrintDate(formatNow("yyyy-MM-dd HH:mm:ss"));
        }
        EscCommand esc = PrintCommands.buildTicketCommand(smallTicket);
        if (SettingsActivity.getPrintTarget(context) == SettingsActivity.PrintTarget.WIFI) {
            AppPrintBean bean = new AppPrintBean();
            bean.setUserInfoId(currentUser.getId());
            bean.setDataType(AppPrintBean.DATA_TYPE_SMALL_TICKET);
            bean.addData(AppPrintBean.escToData(esc));
            showProgress("正在提交打印数据, 请稍后...", true);
            new PrintService(context).printData(bean, new BaseService.Callback<ResultDesc>() {
                @Override
                public void onSuccess(ResultDesc result) {
                    dismissProgress();
                    showLongToast("数据已经提交到打印机");
                }

                @Override
                public void onFailure(ResultDesc resultDesc) {
                    dismissProgress();
                    showLongToast(resultDesc.getDesc());
                }
            });
        } else {
            PrintCommands.sendWithFeedLines(esc);
        }
        saveToHistory(smallTicket, context);
    }

    /** Writes a printed ticket to the print history (TAB_PRINT_HISTORY), stamped with the time of printing; a reprint from the history is not written again. */
    public static void saveToHistory(SmallTicket smallTicket, Context context) {
        if (smallTicket.isHistory()) {
            return;
        }
        SmallTicketDB history = new SmallTicketDB();
        history.setUserID(new PrintPreferences(context).getLoginUserInfo().getId());
        history.setName(smallTicket.getName());
        history.setDataJson(GSON.toJson(smallTicket));
        history.setRemarks(BaseActivity.formatNow("yyyy-MM-dd HH:mm:ss"));
        new PrintHistoryDao(context).addRecord(history);
    }
}
