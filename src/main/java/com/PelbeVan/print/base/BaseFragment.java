/*
 * Gives each tab fragment an application context, its preferences, the login user and a
 * progress-dialog helper. The constructor sets the context early from the Application instance,
 * and onAttach sets it again from the host, so the user is re-read from storage on each attach.
 * Subclasses override initViews, dispatchMessage, refreshData and getBadgeCount. submitPrintData
 * wraps a PrintService call in the progress dialog and reports the outcome as a toast.
 */
package com.PelbeVan.print.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.PelbeVan.print.bean.AppPrintBean;
import com.PelbeVan.print.bean.User;
import com.PelbeVan.print.service2.BaseService;
import com.PelbeVan.print.service2.PrintService;
import com.PelbeVan.print.util.PrintPreferences;
import com.mivonia.base.bean.ResultDesc;
import com.mivonia.base.core.BaseActivity;
import com.mivonia.base.core.ToastUtil;
import com.renbevia.tuya.PopupWindowHelper;

import org.xutils.x;

/**
 * Base of the main screen's tabs: the layout (setLayoutResId or xUtils' @ContentView) is inflated and
 * injected in onCreateView, then initViews runs; messages to handler go to dispatchMessage.
 */
public class BaseFragment extends Fragment {
    /**
     * Null until either the constructor finds an Application instance or onAttach runs. userHelper
     * and currentUser follow the same rule.
     */
    protected Context appContext;
    /**
     * Read once per setContext call, so a login change after attach is not seen until the next
     * attach.
     */
    protected User currentUser;
    protected PrintPreferences userHelper;
    protected LayoutInflater layoutInflater;
    protected View rootView;
    /**
     * Zero selects the annotation path in onCreateView. Set it before the view is created.
     */
    private int layoutResId;
    private ProgressDialog progressDialog;

    /**
     * Bound to the main looper, so dispatchMessage always runs on the UI thread, whichever thread
     * posts the message.
     */
    protected Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            BaseFragment.this.dispatchMessage(msg);
        }
    };

    public BaseFragment() {
        // MainActivity reads the badge counts (getBadgeCount) of tabs that are not attached yet.
        if (Application.getInstance() != null) {
            setContext(Application.getInstance());
        }
    }

    /**
     * Each call also re-reads the stored login user into currentUser.
     */
    private void setContext(Context context) {
        appContext = context;
        userHelper = new PrintPreferences(context);
        currentUser = userHelper.getLoginUserInfo();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Runs even when the constructor already set a context, so the fragment ends up holding
        // the host's context and a freshly read user.
        setContext(context);
    }

    public void setLayoutResId(int layoutResId) {
        this.layoutResId = layoutResId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutInflater = inflater;
        // A layout set through setLayoutResId takes precedence. Injection then binds the annotated
        // fields against the root that was just inflated.
        if (layoutResId != 0) {
            rootView = inflater.inflate(layoutResId, container, false);
            x.view().inject(this, rootView);
        } else {
            rootView = x.view().inject(this, inflater, container);
        }
        // Runs after injection, so the annotated view fields are already filled when initViews
        // runs.
        initViews();
        return rootView;
    }

    /**
     * Valid only after onCreateView has set rootView. The cast is unchecked, so asking for the
     * wrong view type fails at the caller's assignment, not here.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        return (T) rootView.findViewById(id);
    }

    public void initViews() {
    }

    public void dispatchMessage(Message msg) {
    }

    public void refreshData() {
    }

    /** The count shown on this tab's menu badge. */
    public int getBadgeCount() {
        return 0;
    }

    public void showProgress(String message, boolean cancelable) {
        // Dismissing first keeps at most one dialog open, so a second call replaces the first
        // instead of stacking another.
        dismissProgress();
        progressDialog = BaseActivity.createProgressDialog(getActivity(), null, message, null);
        progressDialog.setCancelable(cancelable);
        progressDialog.show();
    }

    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so a later dismiss does nothing.
        progressDialog = null;
    }

    /** Sends the print data to the account's cloud printers (WIFI target), as TextPrinterActivity.submitToPrinter does. */
    public void submitPrintData(AppPrintBean bean) {
        // The dialog is cancelable, but nothing here cancels the request, so its callback still
        // dismisses and toasts the result.
        showProgress("正在提交打印数据, 请稍后...", true);
        new PrintService(appContext).printData(bean, new BaseService.Callback<ResultDesc>() {
            @Override
            public void onSuccess(ResultDesc result) {
                dismissProgress();
                ToastUtil.showLong(appContext, "数据已经提交到打印机");
            }

            @Override
            public void onFailure(ResultDesc resultDesc) {
                dismissProgress();
                // Shows the failure description exactly as the result gives it.
                ToastUtil.showLong(appContext, resultDesc.getDesc());
            }
        });
    }

    public static void setPopupTouchModal(PopupWindow popupWindow, boolean touchModal) {
        PopupWindowHelper.setTouchModal(popupWindow, touchModal);
    }
}
