/*
 * Hosts a rich-text print editor: a panel of KnifeText editors managed by EditorContentHelper,
 * plus a toolbar for bold, alignment, text size, image insertion, preview, queuing and printing.
 * Whichever editor last gained focus is stored in the shared editor field, and every formatting
 * action applies to it, so those buttons rely on focusListener having run first. One PopupWindow
 * serves both the alignment and text-size panels by swapping its content view. Preview, queuing
 * and printing each start from editorPanel.collectEntities(), whose PrintEntity list goes to the
 * preview screen, to the print queue, or to the printer. For printing, the list is either packed
 * into one AppPrintBean for the WIFI target or sent command by command otherwise.
 */
package com.PelbeVan.print.main;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.PelbeVan.print.R;
import com.PelbeVan.print.activity.EditorContentHelper;
import com.PelbeVan.print.activity.PrinterLinkedListActivity;
import com.PelbeVan.print.activity.PrinterPreviewActivity;
import com.PelbeVan.print.activity.SettingsActivity;
import com.PelbeVan.print.activity.TextPrinterActivity;
import com.PelbeVan.print.base.BaseFragment;
import com.PelbeVan.print.bean.AppPrintBean;
import com.PelbeVan.print.bean.PrintEntity;
import com.PelbeVan.print.util.PrintCommands;
import com.gprinter.command.EscCommand;
import com.mivonia.base.core.ToastUtil;
import com.mivonia.view.SingleWheelView;

import io.github.mthli.knife.KnifeText;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.editor_text_fragment)
public class TextEditorFragment extends BaseFragment
{

    /**
     * Path of the image that the insert button adds. It is static so setImagePath can set it
     * without a fragment instance; null or empty makes insert do nothing.
     */
    private static String imagePath = "";
    public static void setImagePath(String path)
    {
        imagePath = path;
    }

    private TextView textButton;
    private TextView boldButton;
    private TextView symbolButton;
    private TextView alignmentButton;
    private TextView textSizeButton;
    private TextView insertButton;
    private TextView addListButton;
    private TextView previewButton;
    private TextView printerButton;
    private EditorContentHelper editorPanel;

    // 对齐方式
    private View alignmentView;
    /**
     * The single popup shared by the alignment and text-size panels: showPopup swaps its content
     * view, and both dismissTask and the alignment buttons close whichever panel is showing.
     */
    private PopupWindow alignmentPopup;

    // 字体大小
    private View textSizeView;
    /**
     * Initial wheel position for text size; under the 12 + position * 8 mapping, index 1 stands
     * for 20.
     */
    private int selectedFontIndex = 1;

    private LinearLayout toolbarLayout;
    private LayoutInflater inflater;
    private KnifeText editor;

    @Override public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setLayoutResId(R.layout.editor_text_fragment);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Saved before delegating so that initViews can inflate the two popup layouts with it.
        this.inflater = inflater;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override public void initViews()
    {
        textButton = findView(R.id.text);
        textButton.setOnClickListener(buttonClickListener);

        boldButton = findView(R.id.bold);
        boldButton.setOnClickListener(buttonClickListener);

        symbolButton = findView(R.id.symbol);
        symbolButton.setOnClickListener(buttonClickListener);

        alignmentButton = findView(R.id.alignment);
        alignmentButton.setOnClickListener(buttonClickListener);

        textSizeButton = findView(R.id.textSize);
        textSizeButton.setOnClickListener(buttonClickListener);

        insertButton = findView(R.id.insert);
        insertButton.setOnClickListener(buttonClickListener);

        addListButton = findView(R.id.addList);
        addListButton.setOnClickListener(buttonClickListener);

        previewButton = findView(R.id.preview);
        previewButton.setOnClickListener(buttonClickListener);

        printerButton = findView(R.id.printer);
        printerButton.setOnClickListener(buttonClickListener);

        toolbarLayout = findView(R.id.linearLayout);
        editorPanel = new EditorContentHelper(appContext, toolbarLayout);
        // Focusing an editor in the panel is the only place the editor field is set, and the panel
        // starts with a single editor.
        editorPanel.setFocusListener(focusListener);
        editorPanel.addEditors(1);

        alignmentView = inflater.inflate(R.layout.popwindow_alignment, null);
        // Measured with unspecified specs before the popup is ever shown, so showPopup can read
        // getMeasuredWidth to centre it.
        alignmentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        ImageView alignmentLeft = alignmentView.findViewById(R.id.justify_left);
        alignmentLeft.setOnClickListener(alignmentClickListener);
        ImageView alignmentCenter = alignmentView.findViewById(R.id.justify_center);
        alignmentCenter.setOnClickListener(alignmentClickListener);
        ImageView alignmentRight = alignmentView.findViewById(R.id.justify_right);
        alignmentRight.setOnClickListener(alignmentClickListener);

        textSizeView = inflater.inflate(R.layout.popwindow_text_size, null);
        List<String> items = new ArrayList<>();
        // Wheel labels are "0" to "14"; each label is only an index, and onSelected computes the
        // real size from the position.
        for (int i = 0; i < 15; i++)
        {
            items.add(i + "");
        }
        SingleWheelView singleWheelView = textSizeView.findViewById(R.id.textSizeWheelView);
        singleWheelView.setItems(items);
        singleWheelView.setSeletion(selectedFontIndex);
        singleWheelView.setOnWheelViewListener(new SingleWheelView.OnWheelViewListener()
        {
            @Override public void onSelected(final int position, String item)
            {
                // Maps the wheel position to an sp size in steps of 8 from 12: position 0 gives
                // 12, position 1 gives 20, and position 14 gives 124.
                editor.setTextSize(12 + position * 8);
                // Each selection restarts the timer, so the popup closes 1.5 s after the last
                // scroll rather than after the first.
                handler.removeCallbacks(dismissTask);
                handler.postDelayed(dismissTask, 1500);
            }
        });
        textSizeView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);


        initPopupWindow();
    }

    private void initPopupWindow()
    {
        // The popup is focusable, so it takes touches and the back key. A non-null background
        // drawable together with outside-touchable lets a tap outside dismiss it.
        alignmentPopup = new PopupWindow(alignmentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        alignmentPopup.setOutsideTouchable(true);
        alignmentPopup.setFocusable(true);
        alignmentPopup.setBackgroundDrawable(new BitmapDrawable());

        setPopupTouchModal(alignmentPopup, false);
    }

    private void showPopup(View contentView, View anchor)
    {
        int w = contentView.getMeasuredWidth();
        int aw = anchor.getWidth();
        // This is half the width difference between the panel and its anchor. Passed negated as
        // the x offset, it centres the panel under the button: a 300 px panel under a 100 px
        // button gives diff 100, which shifts the panel 100 px left.
        int diff = (w - aw) / 2;

        alignmentPopup.setContentView(contentView);
        alignmentPopup.showAsDropDown(anchor, -diff, 0);
    }

    private void showPreview()
    {
        PrintCommands.disableViewTemporarily(handler, previewButton);

        // The cursor is hidden while the entities are collected and is shown again once the
        // preview has been launched.
        editor.setCursorVisible(false);
        List<PrintEntity> entities = editorPanel.collectEntities();
        if (entities.size() > 0)
        {
            // The entities go to the preview screen through a static setter, not through the
            // Intent, so they must be set before startActivity.
            PrinterPreviewActivity.setPreviewEntities(entities);
            startActivity(new Intent(appContext, PrinterPreviewActivity.class));
            editor.setCursorVisible(true);
        }
        else
        {
            ToastUtil.show(appContext, "没有预览的内容", Toast.LENGTH_SHORT);
        }
    }

    public void addToPrintList()
    {
        List<PrintEntity> entities = editorPanel.collectEntities();
        if (entities.size() > 0)
        {
            // The queue screen opens only when enqueueEntities reports success; an empty panel
            // does nothing.
            if (PrinterLinkedListActivity.enqueueEntities(entities, appContext))
            {
                startActivity(new Intent(appContext, PrinterLinkedListActivity.class));
            }
        }
    }

    private void print() {
        // Stops early when MainActivity.connectPrinter reports no printer, and again when the
        // panel yields no entities.
        if (!MainActivity.connectPrinter(appContext)) {
            return;
        }

        List<PrintEntity> entities = editorPanel.collectEntities();
        if (entities.size() == 0) {
            return;
        }

        // For the WIFI target, every entity is turned into ESC commands and added to one
        // AppPrintBean tagged with the current user, which is then submitted as a whole.
        if (SettingsActivity.getPrintTarget(appContext) == SettingsActivity.PrintTarget.WIFI) {
            AppPrintBean data = new AppPrintBean();
            data.setUserInfoId(currentUser.getId());
            // Data type 0 when cloud image printing is enabled in settings, 1 otherwise.
            if (SettingsActivity.isCloudPrintImage(appContext)) {
                data.setDataType(0);
            } else {
                data.setDataType(1);
            }
            for (int i = 0; i < entities.size(); i++) {
                data.addData(AppPrintBean.escToData(PrintCommands.buildPrintCommand(entities.get(i))));
            }
            EscCommand eo = new EscCommand();
            // Four CR LF pairs after the content feed the paper past the last printed line; both
            // branches end with this feed.
            eo.addText("\r\n\r\n\r\n\r\n");
            data.addData(AppPrintBean.escToData(eo));
            submitPrintData(data);

        } else {
            // For any other target, each entity's command is sent to the printer in panel order;
            // the feed follows, and the print button is disabled for a while.
            for (int i = 0; i < entities.size(); i++) {
                PrintCommands.sendCommand(PrintCommands.buildPrintCommand(entities.get(i)));
            }

            EscCommand eo = new EscCommand();
            eo.addText("\r\n\r\n\r\n\r\n");
            PrintCommands.disableViewTemporarily(handler, printerButton);
            PrintCommands.sendWithFeedLines(eo);
        }
    }

    // 管理Editor焦点变化
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener()
    {
        @Override public void onFocusChange(View v, boolean hasFocus)
        {
            if (hasFocus)
            {
                // Every view that reports focus here must be a KnifeText or the cast throws. From
                // then on this editor is the target of bold, alignment, text size and image
                // insertion.
                editor = (KnifeText) v;
                editor.setCustomSelectionActionModeCallback(new ActionMode.Callback()
                {
                    @Override public boolean onPrepareActionMode(ActionMode mode, Menu menu)
                    {
                        System.out.println("onPrepareActionMode");
                        // Returning false tells the framework that the menu was not changed.
                        return false;
                    }

                    @Override public void onDestroyActionMode(ActionMode mode)
                    {
                        // When the selection toolbar closes with a non-empty range, the range is
                        // saved and re-applied 150 ms later so the text stays selected after the
                        // action mode ends. A bare cursor (start == end) keeps the previously
                        // saved values.
                        int start = editor.getSelectionStart();
                        int end = editor.getSelectionEnd();
                        // 保持当前状态
                        if (start != end)
                        {
                            selectionStart = start;
                            selectionEnd = end;
                            handler.postDelayed(new Runnable()
                            {
                                @Override public void run()
                                {
                                    // The fields are read when this runs, not when it was posted,
                                    // so a newer saved range wins if it was stored in the
                                    // meantime.
                                    editor.setSelection(selectionStart, selectionEnd);
                                }
                            }, 150);
                        }

                        System.out.println("onDestroyActionMode " + selectionStart + " " + selectionEnd);
                    }

                    @Override public boolean onCreateActionMode(ActionMode mode, Menu menu)
                    {
                        System.out.println("onCreateActionMode");
                        // Returning true lets the selection action mode start.
                        return true;
                    }

                    @Override public boolean onActionItemClicked(ActionMode mode, MenuItem item)
                    {
                        System.out.println("onActionItemClicked");
                        // Returning false leaves item clicks unhandled, so the default handling
                        // applies.
                        return false;
                    }
                });
            }
        }
    };

    /**
     * Last non-empty selection range saved by onDestroyActionMode; both start at 0.
     */
    int selectionStart = 0;
    int selectionEnd = 0;

    private View.OnClickListener alignmentClickListener = new View.OnClickListener()
    {
        @Override public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.justify_left:
                    editor.setGravity(Gravity.LEFT);
                    break;
                case R.id.justify_center:
                    // TextView adds TOP when no vertical gravity is given, so all three choices
                    // keep text at the top and differ only horizontally.
                    editor.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                    break;
                case R.id.justify_right:
                    editor.setGravity(Gravity.RIGHT);
                    break;
                default:
                    break;
            }
            alignmentPopup.dismiss();
        }
    };

    private Runnable dismissTask = new Runnable()
    {
        @Override public void run()
        {
            // Posted only by the text-size wheel; it dismisses the shared popup whatever it is
            // showing.
            alignmentPopup.dismiss();
        }
    };

    private View.OnClickListener buttonClickListener = new View.OnClickListener()
    {
        @Override public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.text:
                    startActivity(new Intent(appContext, TextPrinterActivity.class));
                    break;
                case R.id.bold:
                    // 切换粗体
                    editor.bold(!editor.contains(KnifeText.FORMAT_BOLD));
                    break;
                case R.id.alignment:
                    showPopup(alignmentView, alignmentButton);
                    break;
                case R.id.textSize:
                    showPopup(textSizeView, textSizeButton);
                    break;
                case R.id.insert:
                    if (imagePath != null && imagePath.length() > 0)
                    {
                        // Allows at most five images in the panel; once countImages reaches 5,
                        // insertion is refused with a toast.
                        if (editorPanel.countImages() < 5)
                        {
                            ImageView img = editorPanel.createImageItem(imagePath);
                            // The image is inserted at the child index that the focused editor has
                            // within the panel.
                            editorPanel.insertView(img, editorPanel.indexOfChild(editor));
                        }
                        else
                        {
                            ToastUtil.show(appContext, "不能超过5张图片", Toast.LENGTH_SHORT);
                        }
                    }
                    break;
                case R.id.addList:
                    addToPrintList();
                    break;
                case R.id.preview:
                    showPreview();
                    break;
                case R.id.printer:
                    print();
                    break;

                default:
                    break;
            }
        }
    };
}
