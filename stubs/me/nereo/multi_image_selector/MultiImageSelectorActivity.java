// Stand-in for MultiImageSelector's picker screen (me.nereo.multi_image_selector.MultiImageSelectorActivity): a plain
// list of the image files under the external storage's DCIM, Pictures and download folders; single mode returns the
// tapped file, multi mode up to the given count with the "done" button, as paths in MultiImageSelector.EXTRA_RESULT.
// No camera tile (showCamera is accepted and ignored).
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class MultiImageSelectorActivity extends Activity {
    public static final String EXTRA_SELECT_COUNT = "max_select_count";
    public static final String EXTRA_SELECT_MODE = "select_count_mode";
    public static final String EXTRA_SHOW_CAMERA = "show_camera";
    public static final String EXTRA_DEFAULT_SELECTED_LIST = "default_list";
    public static final int MODE_SINGLE = 0;
    public static final int MODE_MULTI = 1;

    private final ArrayList<String> paths = new ArrayList<String>();
    private ListView list;
    private Button done;
    private int max;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        max = getIntent().getIntExtra(EXTRA_SELECT_COUNT, 9);
        final boolean single = getIntent().getIntExtra(EXTRA_SELECT_MODE, MODE_MULTI) == MODE_SINGLE;
        // This stub finds images only by walking these folders on disk, at most three levels of
        // subfolders deep, unlike MultiImageSelector, which queries the MediaStore for all images
        // on external storage.
        File root = Environment.getExternalStorageDirectory();
        for (String dir : new String[] {Environment.DIRECTORY_DCIM, Environment.DIRECTORY_PICTURES, "download"})
            collect(new File(root, dir), 3);
        Collections.sort(paths);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        done = new Button(this);
        list = new ListView(this);
        list.setChoiceMode(single ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<String>(this, single ? android.R.layout.simple_list_item_single_choice
                : android.R.layout.simple_list_item_multiple_choice, paths));
        if (!single) layout.addView(done);
        layout.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(layout);

        ArrayList<String> origin = getIntent().getStringArrayListExtra(EXTRA_DEFAULT_SELECTED_LIST);
        if (origin != null && !single)
            for (String p : origin)
                if (paths.indexOf(p) >= 0) list.setItemChecked(paths.indexOf(p), true);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (single) {
                    finishWith(Collections.singletonList(paths.get(position)));
                } else if (list.getCheckedItemCount() > max) {
                    list.setItemChecked(position, false);
                    Toast.makeText(MultiImageSelectorActivity.this, "最多选择 " + max + " 张", Toast.LENGTH_SHORT).show();
                }
                updateDone();
            }
        });
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> chosen = new ArrayList<String>();
                SparseBooleanArray checked = list.getCheckedItemPositions();
                for (int i = 0; i < paths.size(); i++)
                    if (checked.get(i)) chosen.add(paths.get(i));
                finishWith(chosen);
            }
        });
        updateDone();
    }

    private void updateDone() {
        done.setText("完成 (" + list.getCheckedItemCount() + "/" + max + ")");
    }

    private void finishWith(java.util.List<String> chosen) {
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(MultiImageSelector.EXTRA_RESULT,
                new ArrayList<String>(chosen)));
        finish();
    }

    private void collect(File dir, int depth) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            String name = f.getName().toLowerCase(Locale.ROOT);
            if (f.isDirectory() && depth > 0) collect(f, depth - 1);
            else if (name.matches(".*\\.(jpe?g|png|gif|bmp|webp)")) paths.add(f.getAbsolutePath());
        }
    }
}
