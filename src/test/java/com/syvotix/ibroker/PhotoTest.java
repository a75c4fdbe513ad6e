/*
 * Tests the photo flow: tapping a photo view opens a popup dialog whose camera, gallery and view
 * buttons start PhotoSelectAct or ImageViewsAct. The chosen photo comes back as a file Uri tag on
 * the photo view, or through an ImageDataEvent on EventBus. Media stands in for the device media
 * store as an in-memory SQLite table registered under the authority "media". A new provider is set
 * up before each test and closed after it. The helpers chain: dialog returns the popup, press
 * returns the started Intent, open builds the picker from it, and takePicture answers its capture
 * request. Background uploads in UploadImgService are followed through NotificationManager
 * notifications, a Told subscriber and the server store.
 */
package com.syvotix.ibroker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;
import com.syvotix.cfph.library.Constants;
import com.syvotix.cfph.library.HoloBaseFragment;
import com.syvotix.cfph.library.act.ImageViewsAct;
import com.syvotix.cfph.library.act.PhotoSelectAct;
import com.syvotix.cfph.library.events.DataChangeEvent;
import com.syvotix.cfph.library.events.ImageDataEvent;
import com.syvotix.cfph.library.model.HttpBean;
import com.syvotix.cfph.library.model.LoginUserBean;
import com.syvotix.cfph.library.photup.PhotoItemLayout;
import com.syvotix.cfph.library.photup.PhotupUtils;
import com.syvotix.cfph.library.util.FileUtils;
import com.syvotix.cfph.library.view.AppTitleBar;
import com.syvotix.ibroker.act.MainAct;
import com.syvotix.ibroker.comm.ImgUploader;
import com.syvotix.ibroker.comm.LocalCookie;
import com.syvotix.ibroker.comm.UploadImgService;
import com.syvotix.ibroker.frags.UserEditFrag;
import com.syvotix.ibroker.frags.UserFrag;
import com.syvotix.ibroker.frags.UserValidateFrag;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.holoeverywhere.widget.GridView;
import org.holoeverywhere.widget.Spinner;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Photos: the photo dialog, gallery, camera and crop, single and background upload, the image browser. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoTest extends AppTestBase {

    /** The device's media store: one table of images, as much of it as the picker asks for. */
    public static class Media extends ContentProvider {
        /**
         * One in-memory database per provider instance.
         */
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database, so no rows outlive the provider.
            db = SQLiteDatabase.create(null);
            // orientation defaults to 0, so rows inserted without it still have a value.
            db.execSQL("create table images(_id integer primary key, _data text, bucket_id text,"
                    + " bucket_display_name text, date_added integer, orientation integer default 0)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] proj, String sel, String[] args, String sort) {
            if (uri.getPathSegments().size() > 3) {
                sel = "_id = ?";
                args = new String[] { uri.getLastPathSegment() };
            }
            return db.query("images", proj, sel, args, null, null, sort);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // db.insert returns the new row id, which is appended to the Uri to name the row.
            return ContentUris.withAppendedId(uri, db.insert("images", null, values));
        }

        /** The scan that a start of the camera makes of its output file (targetSdk below 30): a row and its Uri. */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Only _data is set, so bucket and date columns of a scanned row stay null.
            ContentValues row = new ContentValues();
            row.put("_data", arg);
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row));
            return out;
        }

        @Override
        public String getType(Uri uri) {
            // Every Uri reports image/jpeg, whatever it names.
            return "image/jpeg";
        }

        @Override
        public int delete(Uri uri, String sel, String[] args) {
            // Deletes and updates change nothing and report 0 rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String sel, String[] args) {
            return 0;
        }
    }

    Media media;

    @Before
    public void setUpMedia() {
        // "media" is the MediaStore authority, so the app's content resolver queries reach this
        // provider.
        media = Robolectric.setupContentProvider(Media.class, "media");
    }

    @After
    public void closeMedia() {
        // Closing drops the in-memory table, so the next test starts with no photos.
        media.db.close();
    }

    /** Writes a JPEG of noise, large enough (side 700) to be over the upload size limit. */
    static File jpeg(File f, int side) throws Exception {
        f.getParentFile().mkdirs();
        int[] px = new int[side * side];
        // Seeded with side, so the same side always gives the same pixels.
        Random r = new Random(side);
        // Opaque alpha with random RGB. Noise compresses poorly even as JPEG, which keeps the file
        // large at quality 100.
        for (int i = 0; i < px.length; i++) px[i] = 0xff000000 | r.nextInt(0xffffff);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(px, side, side, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return f;
    }

    static byte[] fetch(String url) throws Exception {
        // Reads the whole body from the test server so tests can compare it byte for byte with
        // what was uploaded.
        return new URL(url).openStream().readAllBytes();
    }


    /** Taps a photo view of a screen; returns the photo dialog that opened. */
    static View dialog(View photo) throws InterruptedException {
        click(photo);
        // The assertion fails if the tap did not leave the popup showing.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    /** Presses a button of the photo dialog; returns the screen it started. */
    static Intent press(MainAct main, View dialog, int button) {
        dialog.findViewById(button).performClick();
        // Returns null if the button started no activity.
        return shadowOf(main).getNextStartedActivity();
    }

    /** Puts photos (path, bucket id, bucket name; newest first) in the media store and opens the gallery from a photo view. */
    static PhotoSelectAct gallery(MainAct main, View photo, String[]... rows) throws Exception {
        for (int i = 0; i < rows.length; i++) {
            ContentValues v = new ContentValues();
            v.put("_data", rows[i][0]);
            v.put("bucket_id", rows[i][1]);
            v.put("bucket_display_name", rows[i][2]);
            // Earlier rows get later dates: three rows get 100, 99 and 98.
            v.put("date_added", 100 - i);
            RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        }
        PhotoSelectAct psa = open(press(main, dialog(photo), R.id.btn_gallery));
        GridView grid = psa.findViewById(R.id.gv_photos);
        // The grid fills asynchronously, so the wait is for one child per inserted row.
        waitFor(() -> grid.getChildCount() == rows.length);
        return psa;
    }

    static String path(Intent it) {
        // The capture and crop intents name their target as a Uri in EXTRA_OUTPUT. Resolving it
        // through the media store gives the file path the app will read.
        Uri out = it.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        return PhotupUtils.getPathFromContentUri(RuntimeEnvironment.getApplication().getContentResolver(), out);
    }

    /** Plays the camera: writes the photo where the capture intent asks, and answers OK. */
    static File takePicture(PhotoSelectAct psa, int side) throws Exception {
        // The camera is started for a result, so it is taken from the for-result queue.
        Intent capture = shadowOf(psa).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        File f = new File(path(capture));
        assertTrue(f.getName().startsWith("temp_"));
        jpeg(f, side);
        // The result carries no data, so the app must read the photo from the file it named.
        shadowOf(psa).receiveResult(capture, Activity.RESULT_OK, null);
        return f;
    }

    MainAct main;

    /** Signs in as the first user with the ID check in the given state and card photos; shows the ID check screen. */
    View idCheck(int cardVerifiy, String img1, String img2) throws Exception {
        LoginUserBean u = signIn("13800000001");
        u.setCardVerifiy(cardVerifiy);
        u.setCardNumberImg1(img1);
        u.setCardNumberImg2(img2);
        // Saved before startMain, so the main screen starts with this verification state and these
        // photo URLs.
        LocalCookie.saveLoginInfo(u);
        main = startMain();
        return show(main, UserValidateFrag.class);
    }

    /** Waits out uploads, which take a few seconds a file (the upload thread polls every 5 s). */
    static void waitLong(BooleanSupplier done) throws InterruptedException {
        // At most eight rounds of waitFor, stopping as soon as done holds.
        for (int i = 0; i < 8 && !done.getAsBoolean(); i++) waitFor(done);
    }

    /** Stands for the user centre: what the upload tells it. */
    public static class Told {
        /**
         * Keeps only the latest event. EventBus finds onEvent by name once the object is
         * registered.
         */
        DataChangeEvent<?> event;

        public void onEvent(DataChangeEvent<HttpBean> e) {
            event = e;
        }
    }

    static String title(Activity act) {
        return ((AppTitleBar) act.findViewById(R.id.id_titlebar)).getTitle().toString();
    }

    static PhotoSelectAct open(Intent it) {
        // setup runs the whole start-up lifecycle, so the picker has acted on its intent before it
        // is returned.
        return Robolectric.buildActivity(PhotoSelectAct.class, it).setup().get();
    }

    /** Shows a screen the way the app does; returns its view. */
    static View show(MainAct main, Class<? extends HoloBaseFragment<?>> frag) {
        main.getToastUtil().showFragment(frag);
        // Idling the main looper runs the fragment transaction, so the new fragment's view exists
        // before getView.
        shadowOf(Looper.getMainLooper()).idle();
        return main.getToastUtil().getCurrentFragment().getView();
    }

    @Test
    public void photoDialogOffersCameraGalleryAndViewOfAnImageThatIsThere() throws Exception {
        String url = serverUrl + "/files/card1.jpg";
        // img1 has a URL and img2 has none, which decides whether the view button shows.
        View v = idCheck(2, url, null);
        View img1 = v.findViewById(R.id.uv_cardimg1), img2 = v.findViewById(R.id.uv_cardimg2);

        View d = dialog(img2);
        assertEquals(View.GONE, d.findViewById(R.id.btn_view).getVisibility());
        Intent gallery = press(main, d, R.id.btn_gallery);
        assertEquals(PhotoSelectAct.class.getName(), gallery.getComponent().getClassName());
        // btnType is 1 for the gallery and 2 for the camera. requestCode carries the photo view's
        // id, so the result finds its view.
        assertEquals(1, gallery.getIntExtra("btnType", 0));
        assertEquals(R.id.uv_cardimg2, gallery.getIntExtra("requestCode", 0));
        assertEquals(2, press(main, dialog(img2), R.id.btn_camera).getIntExtra("btnType", 0));

        d = dialog(img1);
        assertEquals(View.VISIBLE, d.findViewById(R.id.btn_view).getVisibility());
        Intent view = press(main, d, R.id.btn_view);
        assertEquals(ImageViewsAct.class.getName(), view.getComponent().getClassName());
        // The browser receives a list holding only the existing image URL.
        assertEquals(Arrays.asList(url), view.getStringArrayListExtra("image_browse_extras"));
    }

    @Test
    public void galleryListsTheMediaStoreAndHandsTheSelectionBack() throws Exception {
        View img1 = idCheck(4, null, null).findViewById(R.id.uv_cardimg1);
        PhotoSelectAct psa = gallery(main, img1, new String[] { "/sdcard/DCIM/a.jpg", "1", "相机" },
                new String[] { "/sdcard/DCIM/b.jpg", "1", "相机" }, new String[] { "/sdcard/wx/c.jpg", "2", "微信" });
        GridView grid = psa.findViewById(R.id.gv_photos);
        Spinner buckets = psa.findViewById(R.id.sp_buckets);
        // The first bucket entry covers all photos, followed by the bucket names.
        assertEquals("[所有照片, 相机, 微信]", Arrays.toString(new Object[] { buckets.getItemAtPosition(0),
                buckets.getItemAtPosition(1), buckets.getItemAtPosition(2) }));

        PhotoItemLayout first = (PhotoItemLayout) grid.getChildAt(0), second = (PhotoItemLayout) grid.getChildAt(1);
        first.performClick();
        // Even a single tap sets img1's tag to the file Uri before OK is pressed.
        assertEquals("file:///sdcard/DCIM/a.jpg", img1.getTag());
        second.performClick();
        // Selection is single: tapping the second photo unchecks the first, and the title counts
        // 1.
        assertTrue(second.isChecked() && !first.isChecked());
        assertEquals(psa.getString(R.string.selected_photos, 1), title(psa));
        ((AppTitleBar) psa.findViewById(R.id.id_titlebar)).getBtn_Ok().performClick();
        assertTrue(psa.isFinishing());
        // After OK the tag holds the last chosen photo.
        assertEquals("file:///sdcard/DCIM/b.jpg", img1.getTag());
    }

    @Test
    public void backInTheGalleryFirstClearsTheSelection() throws Exception {
        View img1 = idCheck(4, null, null).findViewById(R.id.uv_cardimg1);
        PhotoSelectAct psa = gallery(main, img1, new String[] { "/sdcard/DCIM/a.jpg", "1", "相机" });
        ((GridView) psa.findViewById(R.id.gv_photos)).getChildAt(0).performClick();
        View back = ((AppTitleBar) psa.findViewById(R.id.id_titlebar)).getLeftBtn();
        back.performClick();
        // The first back only clears the selection and restores the prompt title. The second back
        // finishes.
        assertFalse(psa.isFinishing());
        assertEquals(psa.getString(R.string.selected_Please), title(psa));
        back.performClick();
        assertTrue(psa.isFinishing());
    }

    @Test
    public void cameraPhotoIsCroppedUploadedAndSavedAsTheAvatar() throws Exception {
        signIn("13800000001");
        main = startMain();
        View head = show(main, UserEditFrag.class).findViewById(R.id.uc_head_img);
        PhotoSelectAct psa = open(press(main, dialog(head), R.id.btn_camera));
        File photo = takePicture(psa, 300);

        Intent crop = shadowOf(psa).getNextStartedActivityForResult().intent;
        // Cropping starts on the camera file's own Uri.
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(Uri.fromFile(photo), crop.getData());
        // Plays the crop tool by writing a 200-pixel image where the crop intent asked.
        File cropped = jpeg(new File(path(crop)), 200);
        byte[] bytes = FileUtils.FileToByte(cropped);
        shadowOf(psa).receiveResult(crop, Activity.RESULT_OK, null);
        assertTrue(psa.isFinishing());

        waitFor(() -> server.store.first("user", "userId", "1").getString("headerImg") != null);
        String url = server.store.first("user", "userId", "1").getString("headerImg");
        // The stored avatar URL is a server file whose bytes match the cropped image.
        assertTrue(url, url.startsWith(serverUrl + "/files/"));
        assertArrayEquals(bytes, fetch(url));
        // The cropped file is removed after upload.
        assertFalse(cropped.exists());
    }

    @Test
    public void aMissingPhotoFileIsReportedAsError404() throws Exception {
        signIn("13800000001");
        main = startMain();
        show(main, UserEditFrag.class);
        // The event is posted directly, naming a file that does not exist; the screen answers with
        // the 404 error toast.
        EventBus.getDefault().post(new ImageDataEvent(new File("/nowhere/temp_1.jpg"), R.id.uc_head_img));
        assertEquals(main.getString(R.string.action_error, 404), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void idCheckPhotosAreCompressedUploadedAndPostedInTheBackground() throws Exception {
        View v = idCheck(4, null, null);
        for (int id : new int[] { R.id.uv_cardimg1, R.id.uv_cardimg2 }) {
            File f = takePicture(open(press(main, dialog(v.findViewById(id)), R.id.btn_camera)), 700);
            // A 700-pixel noise photo is larger than IMG_MAX_SIZE, so the upload must shrink it.
            assertTrue(f.length() > Constants.IMG_MAX_SIZE);
            assertEquals("file://" + f.getPath(), v.findViewById(id).getTag());
        }
        ((EditText) v.findViewById(R.id.txt_userName)).setText("张三");
        ((EditText) v.findViewById(R.id.txt_cardid)).setText("11010519491231002x");
        click(v.findViewById(R.id.uv_btn_submit));
        Told told = new Told();
        EventBus.getDefault().register(told);
        // The service is built by hand from the intent main started, as Robolectric does not run
        // started services itself.
        Robolectric.buildService(UploadImgService.class, shadowOf(main).getNextStartedService()).create().startCommand(0, 1);

        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        boolean[] progress = { false };
        waitLong(() -> {
            // Records whether any ongoing notification appeared at any point while waiting, to
            // prove progress was shown.
            for (Notification n : shadowOf(nm).getAllNotifications()) progress[0] |= (n.flags & Notification.FLAG_ONGOING_EVENT) != 0;
            return told.event != null;
        });
        assertTrue(progress[0]);
        JSONObject user = server.store.first("user", "userId", "1");
        // The lowercase x typed into the ID number is stored uppercase.
        assertEquals("11010519491231002X", user.getString("cardNumber"));
        for (String key : new String[] { "cardNumberImg1", "cardNumberImg2" }) {
            byte[] img = fetch(user.getString(key));
            // Each stored image is within IMG_MAX_SIZE but over 1000 bytes, so it was compressed
            // rather than emptied.
            assertTrue(img.length <= Constants.IMG_MAX_SIZE && img.length > 1000);
        }
        // The event targets the user centre by UserFrag's class hash code.
        assertTrue(told.event.Targets.contains(UserFrag.class.hashCode()));
        assertEquals("PushMsgArrived", told.event.Result.getMsg());
        assertEquals("提示:上传成功", shadowOf(nm).getAllNotifications().get(0).tickerText.toString());
        // The upload flag is cleared once the work ends.
        assertFalse(ImgUploader.IsUpload);
    }

    @Test
    public void aFailedUploadOffersARetryThatResumesAtTheFailedPhoto() throws Exception {
        String old = serverUrl + "/files/old1.jpg";
        View v = idCheck(2, old, null);
        File f = takePicture(open(press(main, dialog(v.findViewById(R.id.uv_cardimg2)), R.id.btn_camera)), 200);
        byte[] bytes = FileUtils.FileToByte(f);
        // The file is deleted so that uploading the second photo fails. Its bytes are kept to
        // restore it for the retry.
        assertTrue(f.delete());
        ((EditText) v.findViewById(R.id.txt_cardid)).setText("11010519491231002X");
        click(v.findViewById(R.id.uv_btn_submit));
        UploadImgService service = Robolectric.buildService(UploadImgService.class,
                shadowOf(main).getNextStartedService()).create().startCommand(0, 1).get();
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The expected failure ticker, clicktoRetry formatted with 1 and then ":图片上传失败!".
        String failed = main.getString(R.string.clicktoRetry, 1) + ":图片上传失败!";
        waitLong(() -> !shadowOf(nm).getAllNotifications().isEmpty()
                && failed.equals(shadowOf(nm).getAllNotifications().get(0).tickerText.toString()));
        assertFalse(ImgUploader.IsUpload);

        Files.write(f.toPath(), bytes);
        // The retry intent is the one saved in the failure notification's contentIntent, fed to
        // the same service instance as start id 2.
        Intent retry = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
        service.onStartCommand(retry, 0, 2);
        waitLong(() -> "提示:上传成功".equals(shadowOf(nm).getAllNotifications().get(0).tickerText.toString()));
        JSONObject user = server.store.first("user", "userId", "1");
        // The first photo keeps its old URL; only the restored second photo is uploaded.
        assertEquals(old, user.getString("cardNumberImg1"));
        assertArrayEquals(bytes, fetch(user.getString("cardNumberImg2")));
    }

    @Test
    public void imageBrowserPagesFromTheStartIndex() throws Exception {
        String a = serverUrl + "/files/a.jpg", b = serverUrl + "/files/b.jpg";
        // With cardVerifiy 1, tapping the second photo starts the browser directly rather than a
        // dialog.
        click(idCheck(1, a, b).findViewById(R.id.uv_cardimg2));
        ImageViewsAct views = Robolectric.buildActivity(ImageViewsAct.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        ViewPager pager = views.findViewById(R.id.vp_images);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // The title is the page number over the count, so start index 1 of 2 reads "2/2".
        assertEquals("2/2", title(views));
        pager.setCurrentItem(0);
        assertEquals("1/2", title(views));
    }

    /** Stands for a screen that takes the picked photo. */
    public static class Picked {
        ImageDataEvent event;

        public void onEvent(ImageDataEvent e) {
            event = e;
        }
    }

    @Test
    public void aPhotoUncheckedBeforeOkIsNotHandedBack() throws Exception {
        View img1 = idCheck(4, null, null).findViewById(R.id.uv_cardimg1);
        PhotoSelectAct psa = gallery(main, img1, new String[] { "/sdcard/DCIM/a.jpg", "1", "相机" });
        PhotoItemLayout a = (PhotoItemLayout) ((GridView) psa.findViewById(R.id.gv_photos)).getChildAt(0);
        // Throws if the selection is not serializable, which saving state needs.
        new java.io.ObjectOutputStream(new java.io.ByteArrayOutputStream()).writeObject(a.getPhotoSelection());
        Picked picked = new Picked();
        EventBus.getDefault().register(picked);
        a.performClick();
        // The second tap unchecks the photo. OK still posts an event, whose file is null.
        a.performClick();
        ((AppTitleBar) psa.findViewById(R.id.id_titlebar)).getBtn_Ok().performClick();
        assertEquals(null, picked.event.ImgFile);
    }

    @Test
    public void aCameraScreenRestoredWhileTheCameraIsOpenTakesItsPhoto() throws Exception {
        View v = idCheck(4, null, null);
        Intent it = press(main, dialog(v.findViewById(R.id.uv_cardimg1)), R.id.btn_camera);
        // The controller is kept so its state can be saved.
        org.robolectric.android.controller.ActivityController<PhotoSelectAct> first =
                Robolectric.buildActivity(PhotoSelectAct.class, it).setup();
        // Writes the photo at the capture target, as if the camera had finished while the picker
        // was gone.
        File f = jpeg(new File(path(shadowOf(first.get()).getNextStartedActivityForResult().intent)), 200);
        Bundle state = new Bundle();
        first.saveInstanceState(state);
        // Cleared, so the next check sees only what the restored picker starts.
        shadowOf(first.get()).clearNextStartedActivities();
        PhotoSelectAct again = Robolectric.buildActivity(PhotoSelectAct.class, it).setup(state).get();
        // The restored picker does not launch the camera again.
        assertEquals(null, shadowOf(again).getNextStartedActivity());
        // The result goes straight to the restored instance, which must still know the target
        // file.
        again.onActivityResult(101, Activity.RESULT_OK, null);
        assertTrue(f.exists());
        assertEquals("file://" + f.getPath(), v.findViewById(R.id.uv_cardimg1).getTag());
    }
}
