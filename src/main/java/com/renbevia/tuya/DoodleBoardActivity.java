/*
 * An activity for drawing over an optional background image whose path arrives in the "imagePath"
 * extra. When the drawing is saved, it is written as a PNG and its path goes back to the caller as
 * the result. One shared click listener sends undo, redo, clear, save and pen taps to the drawing
 * view or to local helpers. The eraser checkbox switches the view between eraser and pen mode. The
 * pen button opens a size popup just above itself, and that popup is built in onCreate before the
 * user can open it.
 */
package com.renbevia.tuya;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.PelbeVan.print.R;
import com.PelbeVan.print.base.BaseFragment;
import com.mivonia.base.core.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DoodleBoardActivity extends BaseActivity {
    private MyView doodleView;
    private TextView undoButton;
    private TextView redoButton;
    private TextView clearButton;
    private TextView saveButton;
    private TextView penButton;
    private CheckBox eraserBox;

    private PopupWindow sizePopup;

    private View popupView;

    /**
     * Holds the incoming path only; saveImage declares its own local of the same name for the
     * saved file.
     */
    String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // May be null when the extra is absent, which is why it passes the allNotBlank check
        // before it reaches the drawing view.
        imagePath = getIntent().getStringExtra("imagePath");
        setContentView(R.layout.activity_doodle_board);
        initViews();
        // initPopupView must run before initPopup, because the PopupWindow is built from the
        // inflated popupView.
        initPopupView();
        initPopup();
        if(allNotBlank(imagePath))
        doodleView.setBgBitmap(imagePath);//设置图涂鸦图像
    }

    private void initViews() {
        doodleView = (MyView) findViewById(R.id.myView);
        undoButton = (TextView) findViewById(R.id.undo);
        undoButton.setOnClickListener(clickListener);
        redoButton = (TextView) findViewById(R.id.redo);
        redoButton.setOnClickListener(clickListener);
        clearButton = (TextView) findViewById(R.id.clear);
        clearButton.setOnClickListener(clickListener);
        saveButton = (TextView) findViewById(R.id.savePic);
        saveButton.setOnClickListener(clickListener);
        penButton = (TextView) findViewById(R.id.pen);
        penButton.setOnClickListener(clickListener);
        eraserBox = (CheckBox) findViewById(R.id.cb_eraser);
        // Checked switches doodleView to eraser mode, unchecked back to pen mode, so the checkbox
        // state and the drawing mode change together.
        eraserBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                {
                    //橡皮擦
                    doodleView.setEraserMode();
                }
                else
                {
                    doodleView.setPenMode();
                }
            }
        });
    }

    private void showPenSizePopup()
    {
        showPopupAt(popupView, penButton);
    }

    private void saveImage()
    {
        // saveBitmap returns null when writing fails, so the blank check below chooses between
        // returning a result and showing a toast.
        String imagePath = saveBitmap(doodleView.getBitmap());
        if (allNotBlank(imagePath))
        {
            // The saved path goes back under the same "imagePath" key this activity reads on
            // start, and finish closes the board only after a successful save.
            Intent resultIntent = new Intent();
            resultIntent.putExtra("imagePath", imagePath);
            setResult(RESULT_OK, resultIntent);
            finish();
        }
        else
        {
            // On failure the activity stays open, so the user can try saving again.
            showShortToast("保存失敗");
        }
    }

    /**
    * 保存图片到文件
    */
    private String saveBitmap(Bitmap b)
    {

        // The file goes to "<external storage>/download/image/<current millis>-tuya", with no file
        // extension on the name.
        String path = Environment.getExternalStorageDirectory() + "/download/image/";
        String imageName = System.currentTimeMillis() + "-tuya";
        File folder = new File(path);
        if (!folder.exists())
        {
            // If the folder cannot be created, opening the stream below throws, and the method
            // returns null.
            folder.mkdirs();
        }
        File file = new File(path, imageName);

        // Built the same way as the File above, so the returned string names the file just
        // written.
        String  realPath = path + imageName;
        try
        {
            FileOutputStream fos = new FileOutputStream(file);

            // PNG is lossless, so the quality value 100 has no effect on the output.
            b.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            // Null is the failure signal that saveImage tests.
            realPath = null;
        }
        return realPath;
    }

    /**
     * Dispatches by view id, so any button registered in initViews with an id missing from this
     * switch does nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.undo:
                    doodleView.undo();//撤消一笔
                    break;
                case R.id.redo:
                    doodleView.redo();//恢复一笔
                    break;
                case R.id.clear:
                    doodleView.clear();//清屏
                    break;
                case R.id.savePic:
                    saveImage();//保存
                    break;
                case R.id.pen:
                    showPenSizePopup();
                    break;
            }
        }
    };

    private void initPopup()
    {
        // The final true makes the popup focusable when it is created, and outside touches plus a
        // background drawable let a tap outside dismiss it.
        sizePopup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        sizePopup.setOutsideTouchable(true);
        sizePopup.setFocusable(true);
        sizePopup.setBackgroundDrawable(new BitmapDrawable());
        BaseFragment.setPopupTouchModal(sizePopup, false);
    }

    private void initPopupView()
    {
        popupView = LayoutInflater.from(DoodleBoardActivity.this).inflate(R.layout.popwindow_pensize, null);
        // Measuring with zero (UNSPECIFIED) specs gives the popup its natural size before it is
        // ever shown, and showPopupAt uses that size for placement.
        popupView.measure(0, 0);

        RadioGroup radioGroup = (RadioGroup) popupView.findViewById(R.id.radioGroup);
        ((RadioButton)radioGroup.getChildAt(0)).setChecked(true);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId)
                {
                    case R.id.point_0:
                        // The four radio ids map to stroke sizes 5, 10, 20 and 30.
                        doodleView.setSize(5);
                        break;
                    case R.id.point_1:
                        doodleView.setSize(10);
                        break;
                    case R.id.point_2:
                        doodleView.setSize(20);
                        break;
                    case R.id.point_3:
                        doodleView.setSize(30);
                        break;
                }
                // Any selection closes the popup, including an id that matches no case.
                sizePopup.dismiss();
            }
        });
    }


    private void showPopupAt(View popupView, View hostView)
    {
        int[] location = new int[2];
        hostView.getLocationOnScreen(location);

        int x = popupView.getMeasuredWidth();
        int y = popupView.getMeasuredHeight();

        // Centers the popup horizontally over the host and puts its bottom edge at the host's top;
        // for example, a host at x=100, width 80 and a popup width 60 give x = 100 + 40 − 30 =
        // 110.
        sizePopup.showAtLocation(hostView, Gravity.NO_GRAVITY, location[0] + hostView.getWidth() / 2 - x / 2, location[1] - y);
    }
}
