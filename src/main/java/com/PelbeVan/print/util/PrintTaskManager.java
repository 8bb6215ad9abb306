/*
 * Runs a list of print jobs against a printer through PrintCommands on a background thread, and
 * drives the progress and result dialogs from a Handler. Call setPrintEntities, and optionally
 * setListener, before startPrinting. startPrinting shows a progress dialog and walks the list from
 * nextIndex, turning each image or ticket job into ESC/POS bytes held in pendingData. After an
 * image job, the printer's integer reply is read as the head temperature; a high reply stops the
 * loop and posts a pause, whose dialog offers continue, paper feed or cancel. The worker thread
 * and the dialog callbacks share currentIndex, nextIndex and the entity list.
 */
package com.PelbeVan.print.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.PelbeVan.print.R;
import com.PelbeVan.print.activity.SmallTicketCreateActivity;
import com.PelbeVan.print.bean.PrintEntity;
import com.PelbeVan.print.bean.SmallTicket;
import com.mivonia.base.core.BaseActivity;
import com.gprinter.command.EscCommand;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Vector;

import org.apache.commons.lang.ArrayUtils;

public class PrintTaskManager {
    /**
     * Handler message codes. As final ints initialized with constants they are constant variables,
     * which is what lets them serve as case labels in the switches below.
     */
    final int msgPrinting = 1;
    final int msgDone = 2;
    final int msgFailed = 3;
    final int msgError = 4;
    final int msgPaused = 5;
    /**
     * An image job whose reply is 70 or more pauses the queue, and resuming needs a fresh reading
     * of 50 or less. Example: a reply of 72 pauses; a resume reading of 55 shows the
     * temperature-pause dialog again, while 48 restarts printing.
     */
    private final int maxHeadTemperature = 70;
    private final int temperatureWarningLevel = 50;
    private final int retryCode = 4;
    /**
     * Dialog ids passed to showAlert and echoed back to the click methods. They are numbered
     * separately from the msg codes, so resultDialogCode sharing the value 5 with msgPaused causes
     * no clash.
     */
    private final int resultDialogCode = 5;
    private final int pausedCode = 6;
    private final int temperaturePauseCode = 7;
    private Context context;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private ProgressDialog progressDialog;
    private List<PrintEntity> printEntities;
    private PrintListener listener;
    /**
     * Bytes of the job being sent. The worker thread sets them just before each printChunk call.
     */
    private byte[] pendingData;
    /**
     * Created at construction with no Looper argument, so it posts to the constructing thread's
     * Looper and needs one there. The worker thread only sends messages, and dialogs are shown
     * from handleMessage or from click callbacks.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case msgPrinting:
                    showProgress("正在打印，请稍后...", false);
                    break;
                case msgDone:
                    // The listener hears onFinished before the progress dialog closes and the
                    // success alert appears.
                    if (listener != null) {
                        listener.onFinished();
                    }
                    dismissProgress();
                    showAlert(resultDialogCode, R.drawable.ic_success, "提示", "打印完成",
                            R.string.define);
                    break;
                case msgFailed:
                    dismissProgress();
                    showAlert(resultDialogCode, R.drawable.ic_alert, "提示", "打印失败",
                            R.string.define);
                    break;
                case msgError:
                    dismissProgress();
                    showAlert(resultDialogCode, R.drawable.ic_alert, "提示", "打印出错",
                            R.string.define);
                    break;
                // Example with 5 jobs paused after index 1: 2 printed, 3 remaining. currentIndex
                // is reset afterwards, and a resume starts at the first job not printed, also when
                // the listener has taken the printed jobs off the list.
                case msgPaused:
                    dismissProgress();
                    int remaining = printEntities.size() - (currentIndex + 1);
                    if (listener != null) {
                        listener.onPaused(currentIndex);
                    }
                    nextIndex = printEntities.size() - remaining;
                    // The three buttons are continue (positive), paper feed (neutral) and cancel
                    // (negative). They are handled by dialogPositiveClick, dialogNeutralClick and
                    // the empty dialogNegativeClick.
                    showAlert(pausedCode, R.drawable.ic_success, "打印暂停",
                            "打印头温度过高\n" + "已经打印：" + (currentIndex + 1) + "个任务" + "\n"
                                    + "剩余任务：" + remaining,
                            R.string.continue_printing, R.string.paper_feed_line, R.string.cancel_printing);
                    currentIndex = 0;
                    break;
                default:
            }
        }
    };
    /**
     * Attached only to progress dialogs created with the cancelable flag set. Both calls in this
     * class pass false.
     */
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

        public void onCancel(DialogInterface dialog) {
            cancelled = true;
        }
    };
    private boolean cancelled = false;

    private int currentIndex = 0;
    private int nextIndex = 0;

    public PrintTaskManager(Context context) {
        super();
        this.context = context;
    }

    /**
     * Reports a cancel only once: a true result clears the flag, so the next call returns false
     * until the dialog is cancelled again.
     */
    public boolean isCancelled() {
        if (cancelled) {
            cancelled = false;
            return true;
        }
        return cancelled;
    }

    protected void showProgress(String message, boolean cancelable) {
        showProgressDialog(null, message, cancelable);
    }

    protected void showProgressDialog(String title, String text,
                                      boolean hasCancelListener) {
        // A dialog already showing only has its text changed. The cancelable choice applies only
        // when a new dialog is created, so the repeated msgPrinting posts reuse one dialog.
        if ((progressDialog != null) && progressDialog.isShowing()) {
            progressDialog.setMessage(text);
        } else {
            if (hasCancelListener)
                progressDialog = BaseActivity.createProgressDialog(context, title,
                        text, cancelListener);
            else
                progressDialog = BaseActivity.createProgressDialog(context, title,
                        text, null);
            progressDialog.show();
        }
    }

    protected void dismissProgress() {
        if ((progressDialog != null) && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    protected AlertDialog showAlert(int dialogId, String title, String message) {
        // The two-button default puts define on the positive button and cancel on the neutral one,
        // because a two-entry list fills the positive and neutral buttons.
        return showAlert(dialogId, -1, title, message, R.string.define, R.string.cancel);
    }

    protected AlertDialog showAlert(int dialogId, int iconResId, String title,
                                    String message) {
        return showAlert(dialogId, iconResId, title, message, R.string.define, R.string.cancel);
    }

    protected AlertDialog showAlert(int dialogId, int iconResId, String title,
                                    String message, int... btnResId) {
        return this.showAlert(dialogId, iconResId, title, message, null,
                btnResId);
    }

    protected AlertDialog showAlert(final int dialogId, int iconResId,
                                    String title, View alertView, int... btnResId) {
        return this.showAlert(dialogId, iconResId, title, null, alertView,
                btnResId);
    }

    protected AlertDialog showAlert(final int dialogId, int iconResId,
                                    String title, String message, View alertView, int... btnResId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // -1 means no icon.
        if (iconResId != -1)
            builder.setIcon(iconResId);
        if (BaseActivity.allNotBlank(new String[]{title}))
            builder.setTitle(title);
        if (BaseActivity.allNotBlank(new String[]{message}))
            builder.setMessage(message);
        if (alertView != null)
            builder.setView(alertView);
        // The cases fall through on purpose. Three ids set negative, neutral and positive; two set
        // neutral and positive; one sets only positive. Index 0 is always positive, 1 neutral and
        // 2 negative. Any other count adds no buttons.
        switch (btnResId.length) {
            case 3:
                builder.setNegativeButton(btnResId[2],
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialogNegativeClick(dialogId);
                            }
                        });
            case 2:
                builder.setNeutralButton(btnResId[1],
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialogNeutralClick(dialogId);
                            }
                        });
            case 1:
                builder.setPositiveButton(btnResId[0],
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialogPositiveClick(dialogId);
                            }
                        });
                break;
            default:
                break;
        }
        // With back-press cancel and outside-touch cancel both turned off, the dialog closes only
        // through a button. Every close therefore reaches a click method with this dialogId.
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    /**
     * Left empty, so a negative button, such as cancel printing on the pause dialog, just closes
     * the dialog and leaves nextIndex as the pause set it.
     */
    public void dialogNegativeClick(int dialogId) {
    }

    public void dialogPositiveClick(int dialogId) {
        switch (dialogId) {
            // resultDialogCode is the id used by the done, failed and error alerts; their OK reports
            // onPaused(-1).
            case resultDialogCode:
                if (listener != null) {
                    listener.onPaused(-1);
                }
                break;
            case pausedCode:
            case temperaturePauseCode:
                // Takes a fresh temperature reading, with a timeout argument of 1000, before
                // resuming. Above 50 the user gets a two-button dialog under temperaturePauseCode,
                // whose continue button comes back here to check again.
                int printerTemperature = PrintCommands.readPrinterIntWithTimeout(1000);
                if (printerTemperature > temperatureWarningLevel) {
                    showAlert(temperaturePauseCode, R.drawable.ic_success, "打印暂停",
                            "打印头温度过高,请稍后打印",
                            R.string.continue_printing, R.string.cancel_printing);
                } else {
                    // Resumes from nextIndex, which the pause handler set to the first job not yet
                    // printed.
                    startPrinting();
                }
                break;
            default:
                break;
        }
    }

    public void dialogNeutralClick(int dialogId) {
        // Of the dialogs here, only the pause dialog reacts to its neutral button.
        if (dialogId == pausedCode) {
            EscCommand escEvent = new EscCommand();
            // Four line breaks feed paper. The pause dialog is then shown again under the same id,
            // so its continue button still resumes the queue.
            escEvent.addText("\r\n\r\n\r\n\r\n");
            PrintCommands.sendCommand(escEvent);
            showAlert(pausedCode, R.drawable.ic_success, "打印暂停",
                    "是否继续打印队列任务?", R.string.continue_printing,
                    R.string.cancel_printing);
        }
    }

    /**
     * Stored by reference. The listener may change this same list during a pause, and the next run
     * reads its current size.
     */
    public void setPrintEntities(List<PrintEntity> printEntities) {
        this.printEntities = printEntities;
    }

    public void startPrinting() {
        // Shows the processing dialog on the calling thread before the worker starts. Later
        // msgPrinting posts only update its text.
        showProgress("正在处理数据, 请稍后...", false);
        printInBackground();
    }

    private void printInBackground() {
        new Thread() {
            @Override
            public void run() {
                try {
                    // Starts at nextIndex, which stays 0 until a pause moves it, so a resumed run
                    // skips the jobs already printed.
                    for (int i = nextIndex; i < printEntities.size(); i++) {
                        Bitmap map = null;
                        EscCommand escEvent = new EscCommand();
                        PrintEntity printEntity = printEntities.get(i);
                        // Types 0 and 1 are image jobs and 2 is a ticket job. Any other type is
                        // skipped without output.
                        switch (printEntity.getPrintEntityType()) {
                            case 0:
                            case 1:
                                // A Bitmap already on the entity is used first. Otherwise the
                                // image is loaded synchronously from its path, which blocks only
                                // this worker thread.
                                map = printEntity.getImageBitmap();
                                if (map == null) {
                                    map = imageLoader.loadImageSync(printEntity.getImagePath());
                                }
                                Bitmap bitmap = BitmapUtils.fitToPrinterWidth(map);
                                escEvent.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
                                escEvent.addRastBitImage(bitmap, bitmap.getWidth(),
                                        0);
                                Vector<Byte> bytes = escEvent.getCommand();
                                // EscCommand builds a Vector of boxed Bytes. It is copied into a
                                // Byte[] and unboxed into the byte[] that is sent.
                                Byte[] array = bytes.toArray(new Byte[bytes
                                        .size()]);
                                pendingData = ArrayUtils.toPrimitive(array);
                                int temperature = printChunk(i);
                                // Example with 4 jobs: a reply of 75 at index 1 posts msgPaused
                                // after 5000 ms and returns, skipping finishPrinting. The same
                                // reply at index 3 only breaks out of the switch, so the loop ends
                                // and finishPrinting runs.
                                if (temperature >= maxHeadTemperature) {
                                    // the last task needs no pause
                                    if (i == printEntities.size() - 1)
                                        break;
                                    handler.sendEmptyMessageDelayed(msgPaused, 5000);
                                    return;
                                } else if (temperature == -1) {
                                    // -1 means printChunk has already posted msgError, so the run
                                    // stops without finishing.
                                    return;
                                }
                                break;
                            case 2:
                                SmallTicket smallTicket = printEntity
                                        .getSmallTicket();
                                // A ticket that shows a date gets the current time only once. A
                                // date that is already set is kept.
                                if (smallTicket.isShowDate()
                                        && smallTicket.getPrintDate() == null) {
                                    smallTicket
                                            .setPrintDate(BaseActivity.formatNow("yyyy-MM-dd HH:mm:ss"));
                                }
                                escEvent = PrintCommands.buildTicketCommand(smallTicket);
                                Vector<Byte> ticketBytes = escEvent.getCommand();
                                Byte[] tickets = ticketBytes.toArray(new Byte[ticketBytes.size()]);
                                pendingData = ArrayUtils.toPrimitive(tickets);
                                // Ticket jobs ignore the temperature reply and never pause; -1
                                // means printChunk failed and has already posted msgError.
                                if (printChunk(i) == -1)
                                    return;
                                // Saved to history only after a successful send. The case then
                                // falls into default, which just breaks.
                                SmallTicketCreateActivity.saveToHistory(smallTicket, context);
                            default:
                                break;
                        }
                    }
                    finishPrinting();
                } catch (Exception e) {
                    android.os.Message msg = android.os.Message.obtain();
                    msg.obj = e;
                    msg.what = msgError;
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }

    private int printChunk(int index) {
        try {
            // Set before sending, so a pause message reports this job as the last one printed.
            currentIndex = index;
            handler.sendEmptyMessage(msgPrinting);
            PrintCommands.sendBytes(pendingData);
            // The printer's integer reply is returned unchanged. Image jobs compare it with the
            // temperature limits, while ticket jobs only check it for -1.
            return PrintCommands.readPrinterIntResponse();
        } catch (Exception e) {
            android.os.Message msg = android.os.Message.obtain();
            msg.obj = e;
            msg.what = msgError;
            handler.sendMessage(msg);
            return -1;
        }
    }

    /**
     * Feeds three line breaks, then reports completion; if this fails msgError is posted instead.
     */
    private void finishPrinting() {
        try {
            EscCommand escEvent = new EscCommand();
            escEvent.addText("\r\n\r\n\r\n");
            PrintCommands.sendWithFeedLines(escEvent);
            // This is the last message the worker sends on a full run. It reaches the handler's
            // msgDone case.
            handler.sendEmptyMessage(msgDone);
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(msgError);
        }
    }

    public void setListener(PrintListener listener) {
        this.listener = listener;
    }

    /**
     * onPaused receives the index of the last printed job when a pause happens. onFinished is
     * called only after finishPrinting has sent its feed without error.
     */
    public interface PrintListener {
        void onPaused(int currentIndex);

        void onFinished();
    }
}
