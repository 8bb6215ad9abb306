/*
 * Manages a vertical editor of mixed text fields and images inside one LinearLayout, where every
 * text child is a KnifeText and every picture is an ImageView. Text fields get a text watcher, a
 * delete-key handler and the shared focus listener when added through addLayoutView, so the Enter
 * and Backspace rules below apply only to fields added that way. Pressing Enter appends a new
 * field, and Backspace at the start of a field merges into or removes the previous child.
 * collectEntities later walks the children in order, renders each non-empty text field to a PNG
 * file and pairs each image with the bitmap cached when it loaded.
 */
package com.PelbeVan.print.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.PelbeVan.print.R;
import com.PelbeVan.print.bean.PrintEntity;
import com.PelbeVan.print.util.PrintPreferences;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import io.github.mthli.knife.KnifeText;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class EditorContentHelper {

    private Context context;
    private LayoutInflater inflater;
    private LinearLayout container;
    private DisplayImageOptions imageOptions;
    /**
     * Universal Image Loader's shared singleton, so every helper instance uses the same loader and
     * cache.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Text length at or above which the one-time length tip dialog is offered.
     */
    private final int maxTextLength = 100;
    private PrintPreferences tipsPrefs;
    private View.OnClickListener emptyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    public EditorContentHelper(Context context, LinearLayout container) {
        this.context = context;
        this.container = container;

        this.inflater = LayoutInflater.from(context);
        // RGB_565 uses two bytes per pixel and keeps no alpha channel, halving bitmap memory
        // against ARGB_8888.
        this.imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_empty)
                .showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_error)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        this.tipsPrefs = new PrintPreferences(context);
    }

    /**
     * Appends count new text fields and focuses container child 0, which is cast to KnifeText, so
     * the first child must already be a text field or count must be at least 1 on an empty
     * container.
     */
    public void addEditors(int count) {
        for (int i = 0; i < count; i++) {
            KnifeText kt = createTextItem();
            addLayoutView(kt);
        }
        KnifeText firstVisibleKT = (KnifeText) container.getChildAt(0);
        firstVisibleKT.requestFocus();
    }

    /**
     * Applied only inside addLayoutView, so it must be set before fields are added; fields added
     * earlier keep whatever listener was set at that time, which may be null.
     */
    private View.OnFocusChangeListener focusListener;

    public void setFocusListener(View.OnFocusChangeListener focusListener) {
        this.focusListener = focusListener;
    }

    public KnifeText createTextItem() {
        // Inflated with a null parent, so layout parameters come from the container when the view
        // is added.
        KnifeText knifeText = (KnifeText) inflater.inflate(R.layout.edit_item, null);
        knifeText.setDrawingCacheEnabled(false);
        return knifeText;
    }

    public ImageView createImageItem(String imagePath) {
        final ImageView imageView = (ImageView) inflater.inflate(R.layout.edit_item_image, null);
        // The content description carries the image path, which collectEntities reads back as the
        // entity's path.
        imageView.setContentDescription(imagePath);

        imageLoader.displayImage(imagePath, imageView, imageOptions, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                // The tag stays null until loading completes; collectEntities passes whatever
                // bitmap is in the tag at that moment.
                imageView.setTag(bitmap);
            }
        });
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                new AlertDialog.Builder(context)
                        .setTitle("提示")
                        .setMessage("是否删除本图片?")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                container.removeView(imageView);
                            }
                        }).setNegativeButton("取消", null)
                        .create().show();
                return true;
            }
        });
        return imageView;
    }

    /**
     * Counts direct ImageView children only; text fields are not counted.
     */
    public int countImages() {
        int imageCount = 0;
        for (int i = 0; i < container.getChildCount(); i++) {
            View childView = container.getChildAt(i);
            if (childView instanceof ImageView) {
                imageCount++;
            }
        }
        return imageCount;
    }

    /**
     * Compares by identity and returns -1 when the view is not a direct child.
     */
    public int indexOfChild(View child) {
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) == child) {
                return i;
            }
        }
        return -1;
    }

    public void addLayoutView(View view) {
        if (view instanceof KnifeText) {
            KnifeText knifeText = (KnifeText) view;
            addTextWatcher(knifeText);
            bindKeyListener(knifeText);
            knifeText.setOnFocusChangeListener(focusListener);
        }
        container.addView(view);
    }

    /**
     * After inserting, guarantees a text field at or after the inserted position. Example: with
     * children [text, image], inserting an image at index 2 finds no text from index 2 on, so a
     * new text field is appended after it.
     */
    public void insertView(View view, int index) {
        container.addView(view, index);
        boolean next = false;
        for (int i = index; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof KnifeText) {
                next = true;
                break;
            }
        }
        if (!next) {
            KnifeText knifeText = createTextItem();
            addLayoutView(knifeText);
        }
    }

    /**
     * Every path returns false, so the key event still reaches the field's normal delete handling
     * after any view removal done here.
     */
    private void bindKeyListener(final KnifeText knifeText) {
        knifeText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    KnifeText kt = (KnifeText) v;
                    int selectionStart = kt.getSelectionStart();
                    // A non-empty field with the caret past position 0 deletes characters as
                    // usual; only an empty field or a caret at the start acts on the previous
                    // child.
                    if (kt.length() > 0 && selectionStart > 0) {
                        return false;
                    }

                    int index = indexOfChild(v);
                    // For the first child the lookup returns the field itself, which the identity
                    // check below turns into a no-op.
                    View preView = container.getChildAt(index == 0 ? 0 : index - 1);
                    if (preView instanceof KnifeText) {
                        if (preView == v) {
                            return false;
                        }

                        KnifeText preKT = (KnifeText) preView;
                        if (preKT.length() == 0) {
                            //空文本框，直接删除
                            container.removeView(preView);
                            return false;
                        }

                        // The caret moves to the end of the previous field, and the current field
                        // is removed only when it is empty, so its text is not lost.
                        preKT.requestFocus();
                        preKT.setSelection(preKT.length());

                        if (kt.length() == 0) {
                            container.removeView(kt);
                        }
                    } else {
                        // The previous child is an image, so Backspace at the start of a text
                        // field deletes that image.
                        container.removeView(preView);
                    }
                }
                return false;
            }
        });
    }

    private void addTextWatcher(final KnifeText knifeText) {
        knifeText.addTextChangedListener(new TextWatcher() {
            // Set before the watcher calls setText itself, so the afterTextChanged that setText
            // triggers is skipped and resets the flag.
            private boolean ignoreChange = false;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (ignoreChange) {
                    ignoreChange = false;
                    return;
                }

                int childCount = container.getChildCount();
                // Once the container holds more than 10 children, neither Enter splitting nor the
                // length tip runs.
                if (childCount > 10) {
                    return;
                }

                if (s.toString().endsWith("\n")) {
                    ignoreChange = true;
                    // Example: typing "abc" then Enter gives "abc\n"; the field is set back to
                    // "abc" and a new empty field is appended at the end of the container, not
                    // directly after this one.
                    knifeText.setText(s.subSequence(0, s.length() - 1));
                    //创建新的EditText
                    final KnifeText kt = createTextItem();
                    addLayoutView(kt);
                    kt.requestFocus();
                } else if (s.length() >= maxTextLength) {
                    //文字过长时弹出提示
                    showLengthTips();
                }
            }
        });
    }

    /**
     * Limits the tip to one showing per helper instance, even if the preference is never saved.
     */
    boolean tipsShown = false;

    private void showLengthTips() {
        if (tipsShown || tipsPrefs.isTextLengthTips()) {
            return;
        }
        tipsShown = true;
        View checkView = inflater.inflate(R.layout.dialog_text_length_tips, null, false);
        final CheckBox checkBox = (CheckBox) checkView.findViewById(R.id.isTips);

        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("温馨提示")
                .setView(checkView)
                .setPositiveButton("去看看", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(context, TextPrinterActivity.class));
                    }
                })
                .setNegativeButton("取消", null)
                .setNeutralButton("不再提示", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The preference is written only when the box is checked and the neutral
                        // button is pressed; other buttons leave it unchanged.
                        if (checkBox.isChecked()) {
                            tipsPrefs.setTextLengthTips(checkBox.isChecked());
                        }
                    }
                }).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 把文字和图片混合内容封装成实体对象
     */
    public List<PrintEntity> collectEntities() {
        // Text fields become type 0 entities with a rendered PNG, images become type 1 with their
        // original path; empty text fields produce no entity, so the list can be shorter than the
        // child count.
        List<PrintEntity> entities = new ArrayList<PrintEntity>();

        for (int i = 0; i < container.getChildCount(); i++) {
            View childView = container.getChildAt(i);

            PrintEntity pe = new PrintEntity();
            if (childView instanceof KnifeText) {
                pe.setPrintEntityType(0);
                KnifeText knifeText = (KnifeText) childView;
                if (knifeText.getText().toString().length() == 0) {
                    continue;
                }
                // Each call writes a new file named by the current time in milliseconds, so
                // repeated collection leaves one file per text field per call.
                Bitmap bitmap = drawViewToBitmap(childView);
                String imagePath = saveBitmapToDefaultDir(bitmap);

                pe.setImagePath("file://" + imagePath);
                pe.setImageBitmap(bitmap);
                pe.setContent(knifeText.getText().toString());

                entities.add(pe);
            } else if (childView instanceof ImageView) {
                pe.setPrintEntityType(1);
                pe.setImagePath(childView.getContentDescription().toString());
                //获取加载过的Bitmap
                pe.setImageBitmap((Bitmap) childView.getTag());
                entities.add(pe);
            }
        }

        return entities;
    }

    /**
     * 获取View的Bitmap，方式一
     */
    public static Bitmap measureViewBitmap(View view) {
        // UNSPECIFIED lets the view take its natural size regardless of any parent, then it is
        // laid out at the origin with that size before the drawing cache is built.
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);

        view.measure(w, h);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        return view.getDrawingCache();
    }

    /**
     * 获取View的Bitmap，方式二
     */
    public static Bitmap drawViewToBitmap(View view) {
        // Uses the view's current laid-out size, so it must already have a non-zero width and
        // height, which Bitmap.createBitmap requires.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * 保存位图到本地
     */
    public static String saveBitmapToDefaultDir(Bitmap bitmap) {
        // The directory string ends in "/" because saveBitmapTo joins path and name by plain
        // concatenation for its return value.
        return saveBitmapTo(bitmap, Environment.getExternalStorageDirectory() + "/download/image/", System.currentTimeMillis() + "");
    }

    /**
     * Creates the directory if needed, replaces any file with the same name, writes a PNG (the
     * quality value is ignored for lossless PNG) and returns the joined path, or null when opening
     * or writing the file fails.
     */
    public static String saveBitmapTo(Bitmap bitmap, String filePath, String fileName) {
        try {
            File dirFile = new File(filePath);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            File myCaptureFile = new File(filePath, fileName);
            if (myCaptureFile.exists()) {
                myCaptureFile.delete();
            }
            FileOutputStream out = new FileOutputStream(myCaptureFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();

            return filePath + fileName;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
