/*
 * Tests the profile editing screen and log-out against BackendServer, with native graphics so that
 * bitmap pixels can be read. Before each test a device is registered for a token and user id, and
 * open() stores a logged-in user through SharedPUtils before building the screen. Images are
 * single-colour PNGs, checked by the colour of their centre pixel with a small tolerance.
 * assertUploaded confirms that the n-th UpdateUser request carried the image and that the stored
 * user was refreshed afterwards. Album picking goes through a fake MediaStore provider, and the
 * camera tests feed capture results back by hand.
 */
package com.jalbedor.login.ui.activity;

import static android.app.Activity.RESULT_OK;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.jalbedor.BackendTest;
import com.jalbedor.lib.R;
import com.jalbedor.login.ui.common.Conts;
import com.jalbedor.login.ui.imagePicker.ImagePickerActivity;
import com.jalbedor.login.ui.utils.SharedPUtils;
import com.jalbedor.stub.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

/** Issue 7: profile editing and log-out. Native graphics, so the avatar's pixels can be read. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditeUserActivityTest extends BackendTest {

    /**
     * The application context for stored preferences, permission grants and the cache directory.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private String token, userId;

    @Before
    public void register() throws IOException {
        // Registers with the app's own package name; the token and user id are stored by open() as
        // the logged-in user.
        JsonObject r = postForm(Conts.USERDEVICEREGIST, "deviceId", "dev-profile", "pkgname", app.getPackageName());
        token = r.get("Token").getAsString();
        userId = r.get("Userid").getAsString();
    }

    private EditeUserActivity open(String nick, String sex, String mobile, String icon) {
        // setUserLogin takes nickname, token, icon, sex, user id and mobile, in an order that
        // differs from open's parameters.
        SharedPUtils.setUserLogin(app, nick, token, icon, sex, userId, mobile);
        SharedPUtils.setUserSuccess(app, true);
        return Robolectric.buildActivity(EditeUserActivity.class).setup().get();
    }

    private static byte[] png(int color) {
        // A 40 by 30 bitmap filled with one colour; PNG output is lossless, so the colour is exact
        // until the screen recompresses it.
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static void write(String path, int color) throws IOException {
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(png(color));
        }
    }

    /** The centre pixel is near the colour (JPEG round trips shift it a little). */
    private static boolean shows(Bitmap b, int color) {
        // For the 40 by 30 images this is pixel (20, 15). Each channel must differ by less than
        // 24, so blue read back as (10, 5, 240) still matches pure blue.
        int p = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        return Math.abs(Color.red(p) - Color.red(color)) < 24 && Math.abs(Color.green(p) - Color.green(color)) < 24
                && Math.abs(Color.blue(p) - Color.blue(color)) < 24;
    }

    private static void assertAvatar(Activity a, int color) {
        assertShows(a.findViewById(R.id.user_img), color);
    }

    private static void assertShows(ImageView v, int color) {
        // Image loading is asynchronous, so this waits until the view holds a BitmapDrawable
        // showing the colour.
        waitFor("the image", () -> v.getDrawable() instanceof BitmapDrawable
                && shows(((BitmapDrawable) v.getDrawable()).getBitmap(), color));
    }

    /** The device's images, as MediaStore lists them. */
    private static class MediaImages extends ContentProvider {
        /**
         * The file paths returned as the DATA column of image queries, in the given order.
         */
        private final String[] paths;

        MediaImages(String... paths) {
            this.paths = paths;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            // Only the external images URI returns rows; any other URI gets an empty cursor with
            // the same single column.
            for (String p : uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) ? paths : new String[0]) {
                c.addRow(new Object[]{p});
            }
            return c;
        }

        /**
         * The remaining provider operations do nothing, which is enough for a picker that only
         * queries.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The n-th UpdateUser sent the image as Base64 Icon, and the refreshed stored user holds its URL. */
    private void assertUploaded(int n, int color) {
        // n counts from 1, so for n = 2 the second request, index 1, is decoded.
        waitFor("upload " + n, () -> BackendServer.requests(Conts.UPDATEUSER).size() == n);
        byte[] icon = Base64.decode(BackendServer.requests(Conts.UPDATEUSER).get(n - 1).get("Icon"), Base64.DEFAULT);
        assertTrue(shows(BitmapFactory.decodeByteArray(icon, 0, icon.length), color));
        // Uploaded files are numbered from 0, so the first upload must leave a URL ending in
        // "/files/0/avatar.jpg".
        waitFor("the stored avatar URL", () -> SharedPUtils.getUserLogin(app).getHeadimgurl()
                .endsWith("/files/" + (n - 1) + "/avatar.jpg"));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Dialog tap(Activity a, int id) {
        a.findViewById(id).performClick();
        // Returns the dialog most recently shown, which the click is expected to have opened.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void showsTheStoredUser() throws IOException {
        // Uploads a red avatar straight to the backend and stores its URL, so the screen has to
        // load the image from that URL.
        postForm(Conts.UPDATEUSER, "Token", token, "Icon", Base64.encodeToString(png(Color.RED), Base64.NO_WRAP));
        String icon = postForm(Conts.GETUSERINFO, "Token", token).getAsJsonObject("Detail").get("Icon").getAsString();
        EditeUserActivity a = open("小明", "男", "13800138000", icon);
        assertEquals("小明", text(a, R.id.user_nickname_text));
        assertEquals("男", text(a, R.id.user_sex));
        assertAvatar(a, Color.RED);

        // With an empty nickname the label falls back to the mobile number.
        a = open("", "女", "13800138000", "");
        assertEquals("13800138000", text(a, R.id.user_nickname_text));
        assertEquals("女", text(a, R.id.user_sex));
    }

    @Test
    public void nicknameDialogUpdatesLabelBackendAndStoredUser() {
        EditeUserActivity a = open("小明", "男", "13800138000", "");
        Dialog d = tap(a, R.id.user_nickname_menu);
        EditText input = d.findViewById(R.id.input_edit);
        assertEquals("小明", input.getText().toString());
        input.setText("阿强");
        d.findViewById(R.id.input_positive_btn).performClick();
        assertFalse(d.isShowing());
        assertEquals("阿强", text(a, R.id.user_nickname_text));
        waitFor("the refreshed user", () -> "阿强".equals(SharedPUtils.getUserLogin(app).getNickname()));
        Map<String, String> sent = BackendServer.requests(Conts.UPDATEUSER).get(0);
        // A nickname change sends only the nickname; sex and icon are sent empty.
        assertEquals(Arrays.asList("阿强", "", ""), Arrays.asList(sent.get("NickName"), sent.get("Sex"), sent.get("Icon")));
        assertEquals(token, sent.get("Token"));

        // Confirming an empty nickname closes the dialog without a request, and cancelling
        // discards the typed text; both leave one request in total.
        d = tap(a, R.id.user_nickname_menu);
        ((EditText) d.findViewById(R.id.input_edit)).setText("");
        d.findViewById(R.id.input_positive_btn).performClick();
        assertFalse(d.isShowing());
        d = tap(a, R.id.user_nickname_menu);
        ((EditText) d.findViewById(R.id.input_edit)).setText("别的");
        d.findViewById(R.id.input_negative_btn).performClick();
        assertFalse(d.isShowing());
        settle();
        assertEquals("阿强", text(a, R.id.user_nickname_text));
        assertEquals(1, BackendServer.requests(Conts.UPDATEUSER).size());
    }

    @Test
    public void sexDialogUpdatesLabelAndBackend() {
        EditeUserActivity a = open("小明", "男", "", "");
        String[] values = {"女", "男"};
        // Buttons and values pair by index, so the first pass selects "女" and the second "男".
        int[] buttons = {R.id.sex_wma, R.id.sex_man};
        for (int i = 0; i < 2; i++) {
            Dialog d = tap(a, R.id.user_sex_menu);
            d.findViewById(buttons[i]).performClick();
            assertFalse(d.isShowing());
            String value = values[i];
            assertEquals(value, text(a, R.id.user_sex));
            // A final copy of the expected request count for the lambda below.
            int n = i + 1;
            // Waits until the request count matches and the stored user's sex has been refreshed
            // to the new value.
            waitFor(value + " stored", () -> BackendServer.requests(Conts.UPDATEUSER).size() == n
                    && value.equals(SharedPUtils.getUserLogin(app).getSex()));
            assertEquals(value, BackendServer.requests(Conts.UPDATEUSER).get(i).get("Sex"));
        }
        Dialog d = tap(a, R.id.user_sex_menu);
        assertTrue(d.isShowing());
        // Cancelling the sex dialog closes it and leaves the label unchanged.
        d.findViewById(R.id.tv_cancel).performClick();
        assertFalse(d.isShowing());
        assertEquals("男", text(a, R.id.user_sex));

        // issue 24 find 11: a failed update is told
        BackendServer.stop();
        tap(a, R.id.user_sex_menu).findViewById(R.id.sex_wma).performClick();
        waitFor("the failure toast", () -> ShadowToast.showedCustomToast("修改失败,请重新修改", android.R.id.message));
    }

    /** Issue 24 find 4: with no stored login an edit sends nothing and says so. */
    @Test
    public void editWithoutStoredLoginAsksToLogIn() {
        // Built without open(), so no user is stored, and editing the sex must not reach the
        // backend.
        EditeUserActivity a = Robolectric.buildActivity(EditeUserActivity.class).setup().get();
        tap(a, R.id.user_sex_menu).findViewById(R.id.sex_man).performClick();
        assertTrue(ShadowToast.showedCustomToast("请先登录", android.R.id.message));
        assertTrue(BackendServer.requests(Conts.UPDATEUSER).isEmpty());
    }

    @Test
    public void albumChoiceIsShownAndUploaded() throws IOException {
        // Two PNG files in the cache directory, listed by the fake provider as red first and then
        // blue.
        File photo = new File(app.getCacheDir(), "blue.png"), red = new File(app.getCacheDir(), "red.png");
        write(photo.getPath(), Color.BLUE);
        write(red.getPath(), Color.RED);
        EditeUserActivity a = open("小明", "男", "", "");
        Dialog d = tap(a, R.id.head_menu);
        d.findViewById(R.id.phone_select_btn).performClick();
        assertFalse(d.isShowing());
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(ImagePickerActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The album button closes the dialog and starts ImagePickerActivity for result with
        // request code 889.
        assertEquals(889, pick.requestCode);
        // The provider is registered under the "media" authority and the read permission is
        // granted before the picker is built, so its query finds both files.
        ShadowContentResolver.registerProviderInternal("media", new MediaImages(red.getPath(), photo.getPath()));
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, pick.intent).setup().get();
        assertEquals("选择图片", text(picker, R.id.toolbar_title));
        RecyclerView grid = picker.findViewById(R.id.picker_recycler);
        waitFor("the grid", () -> grid.getChildCount() == 2);
        // The grid keeps the provider's order, so red is first and blue second.
        assertShows(grid.getChildAt(0).findViewById(R.id.picker_item_img), Color.RED);
        assertShows(grid.getChildAt(1).findViewById(R.id.picker_item_img), Color.BLUE);
        // A single tap picks an image and finishes the picker with a one-element list of its path.
        grid.getChildAt(1).performClick();
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(Collections.singletonList(photo.getPath()), result.getStringArrayListExtra("selectItems"));
        // The picker's own result code and intent are passed back, just as the platform would
        // deliver them.
        shadowOf(a).receiveResult(pick.intent, shadowOf(picker).getResultCode(), result);
        assertAvatar(a, Color.BLUE);
        assertUploaded(1, Color.BLUE);
    }

    @Test
    public void cameraAsksPermissionsThenItsPhotoIsShownAndUploaded() throws IOException {
        EditeUserActivity a = open("小明", "男", "", "");
        String[] perms = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};
        // All three permissions start denied, so the camera button has to ask for them.
        shadowOf(app).denyPermissions(perms);
        Dialog d = tap(a, R.id.head_menu);
        d.findViewById(R.id.open_camera).performClick();
        assertFalse(d.isShowing());
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        // The camera asks for all three permissions under request code 2.
        assertEquals(2, asked.requestCode);
        assertEquals(Arrays.asList(perms), Arrays.asList(asked.requestedPermissions));
        // A denied camera permission shows a toast even with the other two granted.
        a.onRequestPermissionsResult(2, perms, new int[]{PERMISSION_DENIED, PERMISSION_GRANTED, PERMISSION_GRANTED});
        assertEquals("相机权限获取失败", ShadowToast.getTextOfLatestToast());
        // Exactly one activity start was recorded and it is not an image capture.
        assertNotEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(a).getNextStartedActivity().getAction());
        assertNull(shadowOf(a).getNextStartedActivity());

        shadowOf(app).grantPermissions(perms);
        tap(a, R.id.head_menu).findViewById(R.id.open_camera).performClick();
        // Once granted, the capture is started for result with code 990 and an output Uri.
        ShadowActivity.IntentForResult shot = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(990, shot.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test writes a green PNG to the output file and returns no data, so the screen must
        // read the photo from that file.
        write(output.getPath(), Color.GREEN);
        shadowOf(a).receiveResult(shot.intent, RESULT_OK, null);
        assertAvatar(a, Color.GREEN);
        assertUploaded(1, Color.GREEN);

        Bitmap thumb = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        thumb.eraseColor(Color.YELLOW);
        // Code 890 with a "data" bitmap takes the thumbnail path; it becomes the avatar and the
        // second upload.
        a.onActivityResult(890, RESULT_OK, new Intent().putExtra("data", thumb));
        assertAvatar(a, Color.YELLOW);
        assertUploaded(2, Color.YELLOW);
    }

    /** Issue 24 find 6: on the older-SDK path the photo comes back in the camera's output file only. */
    @Test
    public void olderSdkCameraPhotoIsReadFromItsOutputFile() throws IOException {
        EditeUserActivity a = open("小明", "男", "", "");
        int sdk = Build.VERSION.SDK_INT;
        // SDK 23 is set only while the camera is launched and is restored in finally, so a failed
        // click cannot leave the field changed for later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
        try {
            tap(a, R.id.head_menu).findViewById(R.id.open_camera).performClick();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        ShadowActivity.IntentForResult shot = shadowOf(a).getNextStartedActivityForResult();
        // On this path the capture uses request code 890, the same code as the thumbnail result.
        assertEquals(890, shot.requestCode);
        write(((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), Color.GREEN);
        shadowOf(a).receiveResult(shot.intent, RESULT_OK, null);
        assertAvatar(a, Color.GREEN);
        assertUploaded(1, Color.GREEN);
    }

    @Test
    public void logOutClearsLoginAndVipStateOnlyWhenLoggedIn() {
        EditeUserActivity a = open("小明", "男", "13800138000", "");
        // VIP state is set so the log-out check can show it is cleared as well.
        SharedPUtils.setIsVip(app, true);
        SharedPUtils.setIsVipLife(app, true);
        SharedPUtils.setVipExpire(app, "2099-12-31 23:59:59");
        SharedPUtils.setVipName(app, "您已经是终身VIP会员");
        a.findViewById(R.id.tv_out).performClick();
        assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        assertNull(SharedPUtils.getUserLogin(app));
        assertFalse(SharedPUtils.getUserSuccess(app) || SharedPUtils.getIsVip(app) || SharedPUtils.getIsVipLife(app));
        // The concatenation equals "" only when both the expiry and the VIP name are empty.
        assertEquals("", SharedPUtils.getVipExpire(app) + SharedPUtils.getVipName(app));

        // Toasts are reset, so any toast from the logged-out screen would be seen.
        ShadowToast.reset();
        a = Robolectric.buildActivity(EditeUserActivity.class).setup().get();
        // With no stored user, log-out does nothing: the screen stays open and no toast appears.
        a.findViewById(R.id.tv_out).performClick();
        assertFalse(a.isFinishing());
        assertNull(ShadowToast.getLatestToast());
    }
}
