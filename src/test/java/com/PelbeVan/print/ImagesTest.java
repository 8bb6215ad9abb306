/*
 * These tests drive the app's own activities and fragments for image materials, image editing and
 * doodling, ticket templates, print history and the product library, against a StubServer and a
 * simulated Bluetooth printer. setUp logs user USER in, gives the StubServer a matching account
 * and grants storage permissions. Helpers then start screens, host fragments in a bare activity,
 * press swipe-menu buttons and poll with await until background work has landed. Assertions read
 * the views, the StubServer's store (pictures, ticketModels, printJobs, products) and the local
 * DAOs. Rows read with getChildAt must be laid out, which the tall screen in @Config leaves room
 * for.
 */
package com.PelbeVan.print;

import static org.junit.Assert.*;
import static com.PelbeVan.print.TestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.PelbeVan.print.activity.ImageEditorActivity;
import com.PelbeVan.print.activity.PrinterLinkedListActivity;
import com.PelbeVan.print.activity.PrinterPreviewActivity;
import com.PelbeVan.print.activity.SelectorImageActivity;
import com.PelbeVan.print.activity.SmallTicketCreateActivity;
import com.PelbeVan.print.activity.SmallTicketHistoryActivity;
import com.PelbeVan.print.activity.SmallTicketItemCreateActivity;
import com.PelbeVan.print.activity.StandardImagePrinterActivity;
import com.PelbeVan.print.activity.StandardImageViewActivity;
import com.PelbeVan.print.adapter.ProductLibraryAdapter;
import com.PelbeVan.print.base.Application;
import com.PelbeVan.print.bean.MyImages;
import com.PelbeVan.print.bean.SmallTicket;
import com.PelbeVan.print.bean.SmallTicketDB;
import com.PelbeVan.print.bean.SmallTicketItem;
import com.PelbeVan.print.bean.SourceMaterial;
import com.PelbeVan.print.dao.PrintHistoryDao;
import com.PelbeVan.print.dao.SmallTicketDbDao;
import com.PelbeVan.print.dao.SmallTicketItemDao;
import com.PelbeVan.print.db.PrintDbHelper;
import com.PelbeVan.print.image.CloudImageFragment;
import com.PelbeVan.print.image.MyImagesFragment;
import com.PelbeVan.print.image.StandardImageProgrammatic;
import com.PelbeVan.print.main.MainActivity;
import com.PelbeVan.print.main.SmallTicketFragment;
import com.PelbeVan.print.main.SourceMaterialFragment;
import com.PelbeVan.print.util.FilePathResolver;
import com.google.gson.JsonObject;
import com.mivonia.view.swipemenulistview.SwipeMenuListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renbevia.tuya.DoodleBoardActivity;
import com.renbevia.tuya.MyView;
import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.StubServer;

/** Image materials and small tickets, through the app's own screens against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class ImagesTest {
    /**
     * The one user id used for the login, the StubServer account, the DAO lookups and the
     * printJobs key.
     */
    private static final int USER = 7;
    /**
     * The Bluetooth address of the paired printer that MainActivity connects to at start.
     */
    private static final String MAC = "00:11:22:33:44:55";
    /**
     * Set only by connectPrinter, so printedText may be called only after it.
     */
    private ByteArrayOutputStream printed;
    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = (Application) RuntimeEnvironment.getApplication();
        fileProviderRootsCleared();
        server = serve(app);
        logIn(app, USER, null, "店主", false);
        // The account's nickName must match the name used at login, because the upload test reads
        // it back as the picture's userName.
        account(server, USER, "13800000007").addProperty("nickName", "店主");
        // Both storage permissions are granted up front, and the picker test later withdraws read
        // access on its own.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // The Bluetooth printer stand-in on the bound, paired printer: records what is printed and answers the model
    // query (GS g k), not the identity challenge (an account without a woid is accepted); MainActivity connects it.
    private void connectPrinter() throws Exception {
        printed = printerOn(pairedPrinter(MAC), "BT58");
        printerDisconnected(); // left from an earlier test's MainActivity
        connectAtStart(app, MAC);
    }

    private String printedText() {
        // ByteArrayOutputStream synchronizes its writes on itself, so holding its lock gives a
        // consistent snapshot while the printer thread may still be writing.
        synchronized (printed) {
            // The bytes are decoded as GBK, so the Chinese titles and item names the tests search
            // for can be matched.
            return new String(printed.toByteArray(), java.nio.charset.Charset.forName("GBK"));
        }
    }

    private static void await(BooleanSupplier done) {
        TestSupport.await(10000, 10, done);
    }

    private Intent intent(Class<?> type) {
        return new Intent(app, type);
    }

    private static String started(Activity from) {
        // getNextStartedActivity removes the intent it returns, so each call sees the next started
        // activity. The result is null when nothing was started.
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private static File png(String name, int size) throws Exception {
        // The file lives under external storage, and missing directories are created.
        File file = new File(Environment.getExternalStorageDirectory(), name);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        // A plain white square lets the history test tell a loaded logo by its pixel colour.
        bitmap.eraseColor(Color.WHITE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static <T extends Fragment> T host(T fragment) {
        // commitNow adds the fragment at once, so its view exists when host returns.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    private static <T> T child(Fragment parent, Class<T> type) {
        // Returns the first child fragment of the given type, or null while none is added, which
        // lets await poll until a tab appears.
        for (Fragment f : parent.getChildFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    private static void swipeMenu(ListView list, int row, int index) {
        // Running pending main-thread work lays out the rows first. Row numbers are turned into
        // child indexes by subtracting the first visible position.
        shadowOf(Looper.getMainLooper()).idle();
        // The row's first child is taken as its swipe menu, and its index-th button is clicked
        // without performing a swipe.
        ViewGroup menu = (ViewGroup) ((ViewGroup) list.getChildAt(row - list.getFirstVisiblePosition())).getChildAt(0);
        menu.getChildAt(index).performClick();
    }

    private void wifiTarget() {
        // commit writes synchronously, so the next print press already reads the WIFI target.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("print_target", "WIFI").commit();
    }

    private List<JsonObject> printJobs() {
        List<JsonObject> jobs = server.store().printJobs.get(USER);
        // The store keeps jobs per user. An empty list before the first job lets await compare
        // sizes without a null check.
        return jobs == null ? Collections.<JsonObject>emptyList() : jobs;
    }

    // Job 1: a local image is scaled and uploaded as material of a category and of the circle; the cloud and
    // circle tabs list them from the server; the local tab opens the picker in preview mode.
    @Test
    public void uploadedImagesAreListedInTheCloudAndCircleTabs() throws Exception {
        JsonObject type = new JsonObject();
        // Registers category 3 so the cloud tab can show its name for the picture uploaded under
        // it.
        type.addProperty("type", 3);
        type.addProperty("typeName", "节日");
        server.store().pictureTypes.add(type);
        File image = png("Pictures/a.png", 600);
        // Upload mode (START_TYPE 2) runs once for category 3 and once for -1. Each pass waits for
        // the store to reach 1 and then 2 pictures, so the uploads do not overlap.
        for (int typeId : new int[]{3, -1}) {
            start(SelectorImageActivity.class, intent(SelectorImageActivity.class).putExtra("START_TYPE", 2)
                    .putExtra("image_type", typeId).putExtra("image_path", "file://" + image));
            int count = typeId == 3 ? 1 : 2;
            await(() -> server.store().pictures.size() == count);
        }
        JsonObject saved = server.store().pictures.get(0);
        // The StubServer records the uploader's id and the nickname from setUp.
        assertEquals(USER, saved.get("userId").getAsInt());
        assertEquals("店主", saved.get("userName").getAsString());

        SourceMaterialFragment tab = host(new SourceMaterialFragment());
        AdapterView<?> cloud = child(tab, CloudImageFragment.class).getView().findViewById(R.id.gridView);
        // Only the category upload is listed in the cloud tab, so its count is 1 while the store
        // holds 2.
        await(() -> cloud.getAdapter().getCount() == 1);
        assertEquals("节日", CloudImageFragment.getCachedMaterials().get(0).getTypeName());
        String url = ((MyImages) cloud.getAdapter().getItem(0)).getUrl();
        // Picture URLs point back at the StubServer's /files/ path on the loopback address.
        assertTrue(url.startsWith("http://127.0.0.1:") && url.contains("/files/"));

        tab.getView().findViewById(R.id.circle).performClick();
        // The circle tab's fragment and view appear only after the click is handled, so each step
        // is null-checked inside the poll.
        await(() -> child(tab, MyImagesFragment.class) != null && child(tab, MyImagesFragment.class).getView() != null
                && ((AdapterView<?>) child(tab, MyImagesFragment.class).getView().findViewById(R.id.gridView)).getAdapter().getCount() == 1);

        tab.getView().findViewById(R.id.local).performClick();
        Intent local = shadowOf(tab.getActivity()).getNextStartedActivity();
        assertEquals(SelectorImageActivity.class.getName(), local.getComponent().getClassName());
        // The local button reopens the picker with START_TYPE 3, the preview mode used in the next
        // test.
        assertEquals(3, local.getIntExtra("START_TYPE", 0));
    }

    // Job 1: the picker's pick mode returns the path; its preview mode opens the image programmer.
    @Test
    public void selectorReturnsAPathOrOpensTheImageProgrammer() {
        ArrayList<String> chosen = new ArrayList<>(Collections.singletonList("/sdcard/Pictures/b.png"));
        // Without START_TYPE the picker opens the image selector for a result and passes the first
        // chosen path back as imagePath.
        SelectorImageActivity pick = start(SelectorImageActivity.class, intent(SelectorImageActivity.class));
        shadowOf(pick).receiveResult(shadowOf(pick).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", chosen));
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        assertEquals("/sdcard/Pictures/b.png", shadowOf(pick).getResultIntent().getStringExtra("imagePath"));

        SelectorImageActivity preview = start(SelectorImageActivity.class, intent(SelectorImageActivity.class).putExtra("START_TYPE", 3));
        shadowOf(preview).receiveResult(shadowOf(preview).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", chosen));
        Intent next = shadowOf(preview).getNextStartedActivity();
        assertEquals(StandardImageProgrammatic.class.getName(), next.getComponent().getClassName());
        assertEquals("file:///sdcard/Pictures/b.png", ((SourceMaterial) next.getSerializableExtra("imageData")).getImages().get(0).getUrl());
        assertTrue(next.getBooleanExtra("isLocalView", false));
    }

    // Job 2: the pager over a local image copies, previews, prints on the WiFi target, uploads and queues.
    @Test
    public void imagePagerPreviewsPrintsUploadsAndQueues() throws Exception {
        // With the WiFi target, printing posts a job to the StubServer instead of writing to
        // Bluetooth.
        wifiTarget();
        SourceMaterial material = new SourceMaterial();
        material.addImages("file://" + png("Pictures/c.png", 200));
        StandardImageProgrammatic screen = start(StandardImageProgrammatic.class, intent(StandardImageProgrammatic.class)
                .putExtra("imageData", material).putExtra("isLocalView", true));
        // The image loads in the background, so the poll waits until it is decoded into a
        // BitmapDrawable.
        await(() -> screen.findViewById(R.id.image) != null
                && ((ImageView) screen.findViewById(R.id.image)).getDrawable() instanceof BitmapDrawable);
        // The title shows the position over the count of images.
        assertEquals("1/1", ((TextView) screen.findViewById(R.id.title)).getText().toString());

        screen.findViewById(R.id.copy).performClick();
        assertEquals("图片已经复制", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.preview).performClick();
        assertEquals(PrinterPreviewActivity.class.getName(), started(screen));

        screen.findViewById(R.id.printer).performClick();
        await(() -> printJobs().size() == 1);
        // An image job has dataType 1, while the ticket test expects 2 for a template. Its first
        // data entry must not be empty.
        assertEquals(1, printJobs().get(0).get("dataType").getAsInt());
        assertFalse(printJobs().get(0).getAsJsonArray("datas").get(0).getAsString().isEmpty());

        screen.findViewById(R.id.uplpad).performClick();
        AlertDialog types = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Picking the first category and confirming opens upload mode with image_type -1, the same
        // value the upload test uses for the circle.
        shadowOf(types).clickOnItem(0);
        types.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent upload = shadowOf(screen).getNextStartedActivity();
        assertEquals(2, upload.getIntExtra("START_TYPE", 0));
        assertEquals(-1, upload.getIntExtra("image_type", 0));

        screen.findViewById(R.id.insertList).performClick();
        assertEquals(PrinterLinkedListActivity.class.getName(), started(screen));

        screen.findViewById(R.id.back).performClick();
        // Finishing happens after the click returns, so the test polls for it.
        await(screen::isFinishing);

        // Turned, the screen gets its one pager back as it was.
        ActivityController<StandardImageProgrammatic> turned = Robolectric.buildActivity(StandardImageProgrammatic.class,
                intent(StandardImageProgrammatic.class).putExtra("imageData", material).putExtra("isLocalView", true)).setup();
        // After recreate the restored screen must hold one pager fragment and the same title, with
        // no duplicate added and without finishing.
        turned.recreate();
        assertEquals("1/1", ((TextView) turned.get().findViewById(R.id.title)).getText().toString());
        assertEquals(1, turned.get().getSupportFragmentManager().getFragments().size());
        assertFalse(turned.get().isFinishing());
    }

    // Job 3: an image shared from another app opens the image programmer; a share without a file is refused;
    // the viewer shows an image path.
    @Test
    public void sharedImageOpensTheImageProgrammer() throws Exception {
        File image = png("Pictures/d.png", 100);
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
        // The manifest must route an ACTION_SEND of image/png to StandardImagePrinterActivity.
        assertEquals(StandardImagePrinterActivity.class.getName(),
                app.getPackageManager().queryIntentActivities(send, 0).get(0).activityInfo.name);
        StandardImagePrinterActivity share = start(StandardImagePrinterActivity.class,
                new Intent(send).setClass(app, StandardImagePrinterActivity.class));
        Intent next = shadowOf(share).getNextStartedActivity();
        assertEquals(StandardImageProgrammatic.class.getName(), next.getComponent().getClassName());
        assertEquals("file://" + image.getPath(), ((SourceMaterial) next.getSerializableExtra("imageData")).getImages().get(0).getUrl());
        assertTrue(share.isFinishing());
        // Shared as content:// without a _data column (a FileProvider share): the programmer gets a copy of the file.
        Intent provided = new Intent(send).setClass(app, StandardImagePrinterActivity.class)
                .putExtra(Intent.EXTRA_STREAM, FilePathResolver.getImageUriFromFile(app, image));
        String copy = ((SourceMaterial) shadowOf(start(StandardImagePrinterActivity.class, provided)).getNextStartedActivity()
                .getSerializableExtra("imageData")).getImages().get(0).getUrl();
        assertArrayEquals(Files.readAllBytes(image.toPath()), Files.readAllBytes(Paths.get(copy.substring("file://".length()))));
        String viewed = ((SourceMaterial) shadowOf(start(StandardImageViewActivity.class, new Intent(provided)
                .setClass(app, StandardImageViewActivity.class))).getNextStartedActivity().getSerializableExtra("imageData")).getImages().get(0).getUrl();
        // StandardImageViewActivity resolves the same content URI to a byte-identical copy too.
        assertArrayEquals(Files.readAllBytes(image.toPath()), Files.readAllBytes(Paths.get(viewed.substring("file://".length()))));

        StandardImagePrinterActivity refused = start(StandardImagePrinterActivity.class, new Intent(Intent.ACTION_SEND)
                .setClass(app, StandardImagePrinterActivity.class).putExtra(Intent.EXTRA_STREAM, Uri.parse("content://nowhere/1")));
        // A content URI that resolves to nothing starts no screen, and the activity still
        // finishes.
        assertNull(shadowOf(refused).getNextStartedActivity());
        assertTrue(refused.isFinishing());

        StandardImageViewActivity viewer = start(StandardImageViewActivity.class,
                intent(StandardImageViewActivity.class).putExtra("imagePath", "file://" + image.getPath()));
        // The progress bar is hidden once loading ends. The drawable's width of 100 matches the
        // side of the PNG.
        await(() -> viewer.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals(100, ((ImageView) viewer.findViewById(R.id.imageView)).getDrawable().getIntrinsicWidth());
    }

    // Job 4: crop, doodle (pen sizes, eraser, undo and redo, save as PNG), undo the crop, save.
    @Test
    public void imageEditorCropsDoodlesAndSaves() throws Exception {
        File image = png("Pictures/e.png", 300);
        // listPosition is handed back unchanged when the editor saves.
        ImageEditorActivity editor = start(ImageEditorActivity.class, intent(ImageEditorActivity.class)
                .putExtra("imageURL", "file://" + image.getPath()).putExtra("listPosition", 2));
        editor.findViewById(R.id.tailoring).performClick();
        Intent crop = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop result is simulated: a 150-pixel PNG is written where the output URI points,
        // with its "/external/" prefix taken as external storage, and RESULT_OK is then delivered.
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File cropped = png(output.getPath().substring("/external/".length()), 150);
        shadowOf(editor).receiveResult(crop, Activity.RESULT_OK, new Intent());

        editor.findViewById(R.id.graffiti).performClick();
        Intent doodle = shadowOf(editor).getNextStartedActivityForResult().intent;
        // The doodle board gets the cropped file, not the original.
        assertEquals(cropped.getPath(), doodle.getStringExtra("imagePath"));
        DoodleBoardActivity board = start(DoodleBoardActivity.class, doodle);
        board.findViewById(R.id.pen).performClick();
        PopupWindow sizes = shadowOf(app).getLatestPopupWindow();
        sizes.getContentView().findViewById(R.id.point_3).performClick();
        // Choosing a pen size closes the size popup.
        assertFalse(sizes.isShowing());
        View canvas = board.findViewById(R.id.myView);
        long t = SystemClock.uptimeMillis();
        // One stroke at y 40 from x 20 to x 100: down, two moves, then up. The event action is
        // stored as a float and cast back.
        for (float[] e : new float[][]{{MotionEvent.ACTION_DOWN, 20}, {MotionEvent.ACTION_MOVE, 60}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_UP, 100}}) {
            canvas.onTouchEvent(MotionEvent.obtain(t, t, (int) e[0], e[1], 40, 0));
        }
        board.findViewById(R.id.undo).performClick();
        board.findViewById(R.id.redo).performClick();
        board.findViewById(R.id.cb_eraser).performClick();
        board.findViewById(R.id.savePic).performClick();
        String drawn = shadowOf(board).getResultIntent().getStringExtra("imagePath");
        // The saved drawing ends in "-tuya" and is not empty. Its result intent is then handed to
        // the editor as the doodle's answer.
        assertTrue(drawn.endsWith("-tuya") && new File(drawn).length() > 0);
        shadowOf(editor).receiveResult(doodle, Activity.RESULT_OK, shadowOf(board).getResultIntent());

        // Undoing the crop makes save return the original image path together with the
        // listPosition it was given.
        editor.findViewById(R.id.tailoringClean).performClick();
        editor.findViewById(R.id.save).performClick();
        assertEquals(image.getPath(), shadowOf(editor).getResultIntent().getStringExtra("imageURL"));
        assertEquals(2, shadowOf(editor).getResultIntent().getIntExtra("listPosition", -1));

        // An image from an https address is doodled on from its cached copy.
        String web = "https://127.0.0.1:1/e.png";
        // Seeding the image loader's disk cache means the https address is never fetched. The
        // doodle board must get the cached file's path.
        ImageLoader.getInstance().getDiskCache().save(web, Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
        ImageEditorActivity webEditor = start(ImageEditorActivity.class, intent(ImageEditorActivity.class).putExtra("imageURL", web));
        webEditor.findViewById(R.id.graffiti).performClick();
        assertEquals(ImageLoader.getInstance().getDiskCache().get(web).getPath(),
                shadowOf(webEditor).getNextStartedActivityForResult().intent.getStringExtra("imagePath"));
    }

    // Job 4: a background file that is no image keeps the board's own background; redo after a new stroke or stamp
    // adds nothing.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes files as a device does
    public void doodleBoardTakesAnUnreadableBackgroundAndRedoAddsNoCopy() throws Exception {
        File text = new File(Environment.getExternalStorageDirectory(), "note.txt");
        Files.write(text.toPath(), "no image".getBytes());
        DoodleBoardActivity board = start(DoodleBoardActivity.class, intent(DoodleBoardActivity.class).putExtra("imagePath", text.getPath()));
        MyView canvas = board.findViewById(R.id.myView);
        long t = SystemClock.uptimeMillis();
        canvas.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 40, 0));
        canvas.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 60, 40, 0));
        // A stamp is added after the stroke, so the list holds a stroke and a stamp.
        canvas.addStamp(new Matrix(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        board.findViewById(R.id.redo).performClick();
        java.lang.reflect.Field strokes = MyView.class.getDeclaredField("strokes");
        strokes.setAccessible(true);
        // The private strokes list is read by reflection. Its size of 2 shows the redo after new
        // actions added nothing.
        assertEquals(2, ((List<?>) strokes.get(canvas)).size());
    }

    private SmallTicketCreateActivity openCreate(Intent intent) {
        SmallTicketCreateActivity create = start(SmallTicketCreateActivity.class, intent);
        // Pending main-thread work is run, so the ticket's rows and loaded data are in place
        // before the test reads views.
        shadowOf(Looper.getMainLooper()).idle();
        return create;
    }

    // Job 5: a template is made, saved to the server and the local table, printed on the Bluetooth printer and on
    // the WiFi target (each print writes the history), synced into the tab and deleted by swipe.
    @Test
    public void ticketTemplateIsSavedPrintedSyncedAndDeleted() throws Exception {
        // Connected before the tab is hosted, so the first print from the ticket can go to
        // Bluetooth.
        connectPrinter();
        SmallTicketFragment tab = host(new SmallTicketFragment());
        ListView list = tab.getView().findViewById(R.id.listView);
        await(() -> list.getVisibility() == View.VISIBLE);
        tab.getView().findViewById(R.id.create).performClick();
        Intent create = shadowOf(tab.getActivity()).getNextStartedActivityForResult().intent;
        assertEquals(SmallTicketCreateActivity.class.getName(), create.getComponent().getClassName());

        SmallTicketCreateActivity ticket = openCreate(create);
        ((EditText) ticket.findViewById(R.id.name)).setText("早餐");
        ((EditText) ticket.findViewById(R.id.bigTitle)).setText("小店");
        // The row at list index 1 holds the item fields being edited.
        ViewGroup row = (ViewGroup) ((ListView) ticket.findViewById(R.id.listView)).getChildAt(1);
        ((EditText) row.findViewById(R.id.edit1)).setText("豆浆");
        ((EditText) row.findViewById(R.id.edit2)).setText("3.5");
        ((EditText) row.findViewById(R.id.edit2)).setText("3.555");
        // The later "3.555" does not change the total, which stays at two decimals, so a third
        // decimal is refused while typing.
        assertEquals("合计: 3.50", ((TextView) ticket.findViewById(R.id.total)).getText().toString());
        ticket.findViewById(R.id.save).performClick();
        // Saving first reaches the server, and the stored JSON must not hold the refused price.
        // RESULT_OK and the local row follow.
        await(() -> server.store().ticketModels.size() == 1);
        assertTrue(server.store().ticketModels.get(0).get("dataJson").getAsString().contains("豆浆"));
        assertFalse(server.store().ticketModels.get(0).get("dataJson").getAsString().contains("3.555"));
        await(() -> shadowOf(ticket).getResultCode() == Activity.RESULT_OK);
        assertEquals(1, new SmallTicketDbDao(app).listTickets(USER).size());

        ticket.findViewById(R.id.printer).performClick();
        // The Bluetooth print is checked through the GBK text the printer received.
        await(() -> printedText().contains("小店") && printedText().contains("豆浆"));
        wifiTarget();
        ticket.findViewById(R.id.printer).performClick();
        await(() -> printJobs().size() == 1);
        // The same ticket sent to the WiFi target becomes a job with dataType 2.
        assertEquals(2, printJobs().get(0).get("dataType").getAsInt());
        // Both prints, Bluetooth and WiFi, wrote a history row.
        assertEquals(2, new PrintHistoryDao(app).listByUser(USER).size());
        assertEquals("早餐", new PrintHistoryDao(app).listByUser(USER).get(0).getName());

        tab.getView().findViewById(R.id.synchronous).performClick();
        await(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 1);
        // The first swipe button deletes the template from the StubServer, the list and the local
        // table.
        swipeMenu(list, 0, 0);
        await(() -> server.store().ticketModels.isEmpty() && list.getAdapter().getCount() == 0);
        assertTrue(new SmallTicketDbDao(app).listTickets(USER).isEmpty());
    }

    // Job 5, error path: an empty sync reply keeps the local templates.
    @Test
    public void emptySyncReplyKeepsTheLocalTemplates() {
        SmallTicketDB local = new SmallTicketDB();
        local.setUserID(USER);
        local.setName("旧模板");
        local.setDataJson("{}");
        // The template is written straight into the local table, while the StubServer holds no
        // templates.
        new SmallTicketDbDao(app).insertTicket(local);
        SmallTicketFragment tab = host(new SmallTicketFragment());
        ListView list = tab.getView().findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        tab.getView().findViewById(R.id.synchronous).performClick();
        await(() -> list.getVisibility() == View.VISIBLE);
        // After a sync that returns nothing the list and the table still hold the local template.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, new SmallTicketDbDao(app).listTickets(USER).size());
    }

    // Job 6: the history purges what is older than three days, filters by day, edits, reprints, deletes checked rows.
    @Test
    public void printHistoryFiltersEditsReprintsAndDeletes() throws Exception {
        SmallTicket printed = new SmallTicket("早餐");
        printed.setBigTitle("小店");
        printed.setLogoPath(png("Pictures/logo.png", 48).getPath());
        // saveToHistory writes one row dated now.
        SmallTicketCreateActivity.saveToHistory(printed, app);
        for (int days : new int[]{1, 5}) {
            // Two more rows are dated 1 and 5 days back through SQLite's datetime modifiers. The
            // 5-day row is older than three days.
            new PrintDbHelper(app).getWritableDatabase().execSQL(
                    "insert into TAB_PRINT_HISTORY (userID,name,dataJson,date) values(?,?,?,datetime('now','localtime',?))",
                    new Object[]{USER, "旧" + days, "{}", "-" + days + " days"});
        }
        SmallTicketHistoryActivity history = start(SmallTicketHistoryActivity.class, intent(SmallTicketHistoryActivity.class));
        TextView count = history.findViewById(R.id.historyCount);
        // Only 2 rows are counted, so the 5-day row was purged when the screen opened.
        assertEquals("2 条记录", count.getText().toString());
        Spinner days = history.findViewById(R.id.dateSpinner);
        // Spinner position 2 leaves only the 1-day-old row, the same row the DAO returns for -1.
        days.setSelection(2);
        await(() -> "1 条记录".equals(count.getText().toString()));
        assertEquals("旧1", new PrintHistoryDao(app).listByUserAndDate(USER, -1).get(0).getName());
        days.setSelection(0);
        await(() -> "2 条记录".equals(count.getText().toString()));

        ListView list = history.findViewById(R.id.listView);
        // The first swipe button opens the ticket editor with the saved data, and the second opens
        // the preview with PrintEntity 2.
        swipeMenu(list, 0, 0);
        Intent edit = shadowOf(history).getNextStartedActivity();
        assertEquals(SmallTicketCreateActivity.class.getName(), edit.getComponent().getClassName());
        SmallTicketCreateActivity editor = openCreate(edit);
        assertEquals("小店", ((EditText) editor.findViewById(R.id.bigTitle)).getText().toString());
        swipeMenu(list, 0, 1);
        Intent reprint = shadowOf(history).getNextStartedActivity();
        assertEquals(PrinterPreviewActivity.class.getName(), reprint.getComponent().getClassName());
        assertEquals(2, reprint.getIntExtra("PrintEntity", 0));
        ListView preview = start(PrinterPreviewActivity.class, reprint).findViewById(R.id.listView);
        ImageView logo = preview.getAdapter().getView(0, null, preview).findViewById(R.id.logo);
        // The logo loads in the background from the white PNG, so the poll checks its first pixel.
        await(() -> ((BitmapDrawable) logo.getDrawable()).getBitmap().getPixel(0, 0) == Color.WHITE);

        ((ViewGroup) list.getChildAt(1)).findViewById(R.id.checkBox).performClick();
        // The second row is checked, deleted through the menu and confirmed. After running pending
        // work one row is left on screen and in the table.
        shadowOf(history).clickMenuItem(R.id.delete);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1 条记录", count.getText().toString());
        assertEquals(1, new PrintHistoryDao(app).listByUser(USER).size());
    }

    private void saveProduct(SmallTicketItemCreateActivity library, String name, String price) {
        ((EditText) library.findViewById(R.id.name)).setText(name);
        ((EditText) library.findViewById(R.id.unitPrice)).setText(price);
        // Nothing is awaited here, so callers poll for the outcome.
        library.findViewById(R.id.save).performClick();
    }

    // Job 7: the product library adds, updates, pins, syncs, deletes by swipe and returns the checked items;
    // an empty name and a price over 999.99 are refused.
    @Test
    public void productLibraryKeepsProductsAndReturnsTheChecked() {
        SmallTicketItemCreateActivity library = start(SmallTicketItemCreateActivity.class, intent(SmallTicketItemCreateActivity.class));
        // The library syncs when it opens. The test waits for that sync to succeed before it edits
        // anything.
        await(() -> "同步成功".equals(ShadowToast.getTextOfLatestToast()));
        ListView list = library.findViewById(R.id.listView);

        saveProduct(library, "", "2");
        // An empty name is refused with a toast and nothing is saved.
        assertEquals("请输入品名", ShadowToast.getTextOfLatestToast());
        EditText price = library.findViewById(R.id.unitPrice);
        price.setText("999.99");
        price.setText("1000");
        // Text above 999.99 is refused by the field, which keeps its previous value.
        assertEquals("999.99", price.getText().toString());

        saveProduct(library, "豆浆", "3.5");
        await(() -> list.getAdapter().getCount() == 1);
        // Saving an existing name updates it instead of adding a row, and the price is stored as
        // "4.00".
        saveProduct(library, "豆浆", "4");
        await(() -> "已更新".equals(ShadowToast.getTextOfLatestToast()));
        saveProduct(library, "油条", "2");
        await(() -> list.getAdapter().getCount() == 2);
        // Two distinct names give two products on the StubServer.
        assertEquals(2, server.store().products.size());
        assertEquals("4.00", new SmallTicketItemDao(app).findItemByUserAndName(USER, "豆浆").getEdit2());

        shadowOf(Looper.getMainLooper()).idle();
        ((ViewGroup) list.getChildAt(1)).findViewById(R.id.checkBox).performClick();
        String second = ((TextView) ((ViewGroup) list.getChildAt(1)).findViewById(R.id.name)).getText().toString();
        // Pinning the checked second row moves it to the top of the list.
        library.findViewById(R.id.setTop).performClick();
        assertEquals("已置顶", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(second, ((TextView) ((ViewGroup) list.getChildAt(0)).findViewById(R.id.name)).getText().toString());

        library.findViewById(R.id.synchronous).performClick();
        await(() -> "同步成功".equals(ShadowToast.getTextOfLatestToast()) && list.getAdapter().getCount() == 2);
        // After a sync keeps both products, the first swipe button deletes one from the StubServer
        // and the list.
        swipeMenu(list, 0, 0);
        await(() -> server.store().products.size() == 1 && list.getAdapter().getCount() == 1);

        shadowOf(Looper.getMainLooper()).idle();
        ((ViewGroup) list.getChildAt(0)).findViewById(R.id.checkBox).performClick();
        library.findViewById(R.id.returnData).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(library).getResultCode());
        // The returned selectData contains the name of the one checked, remaining product.
        assertTrue(shadowOf(library).getResultIntent().getStringExtra("selectData")
                .contains(server.store().products.get(0).get("edit1").getAsString()));
    }

    // Job 7: a price of a lone point is saved as 0.00; past 20 checked products a box can still be unchecked;
    // removing a row keeps the checkmarks on the rows after it.
    @Test
    public void productLibraryTakesALonePointAndKeepsTheChecksInStep() {
        SmallTicketItemCreateActivity library = start(SmallTicketItemCreateActivity.class, intent(SmallTicketItemCreateActivity.class));
        await(() -> "同步成功".equals(ShadowToast.getTextOfLatestToast()));
        saveProduct(library, "豆浆", ".");
        await(() -> new SmallTicketItemDao(app).findItemByUserAndName(USER, "豆浆") != null);
        // A lone point is stored as 0.00.
        assertEquals("0.00", new SmallTicketItemDao(app).findItemByUserAndName(USER, "豆浆").getEdit2());

        List<SmallTicketItem> items = new ArrayList<>();
        for (int i = 0; i < 22; i++) {
            items.add(new SmallTicketItem());
            items.get(i).setEdit1("品" + i);
        }
        ProductLibraryAdapter adapter = new ProductLibraryAdapter(app, items, new SwipeMenuListView(app));
        FrameLayout parent = new FrameLayout(app);
        // Boxes 0 to 20 are clicked once and box 20 once more, which leaves 20 selected.
        for (int i = 0; i <= 21; i++) adapter.getView(i == 21 ? 20 : i, null, parent).findViewById(R.id.checkBox).performClick();
        assertEquals(20, adapter.getSelectedItems().size());
        adapter.removeItem(0);
        // Removing row 0 moves the checked former row 1 up to index 0, and it stays checked.
        assertTrue(((CheckBox) adapter.getView(0, null, parent).findViewById(R.id.checkBox)).isChecked());
    }

    // Job 1: asked for storage first, the picker opens with its own single-image arguments once it is granted.
    @Test
    public void pickerOpensWithItsArgumentsOnceStorageIsGranted() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        SelectorImageActivity pick = start(SelectorImageActivity.class, intent(SelectorImageActivity.class));
        // With read access denied, the permission request is recorded as an activity started for
        // result with code 101.
        assertEquals(101, shadowOf(pick).getNextStartedActivityForResult().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Once the permission is granted the selector opens in single mode with a count of 1.
        pick.onRequestPermissionsResult(101, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        Intent selector = shadowOf(pick).getNextStartedActivityForResult().intent;
        assertEquals(1, selector.getIntExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 0));
        assertEquals(MultiImageSelectorActivity.MODE_SINGLE, selector.getIntExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, -1));
    }
}
