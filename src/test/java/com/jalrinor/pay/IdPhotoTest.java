/*
 * Robolectric tests of the real-name ID photo screen, reached from main-menu position 4. The test
 * plays the camera: capture clicks a photo button, takes the ACTION_IMAGE_CAPTURE request the
 * screen made, writes a JPEG to its EXTRA_OUTPUT path and sends RESULT_OK back. setUp registers
 * MediaScanner for the MediaStore authority before any screen opens. Each test sets the seed
 * merchant's status on its Gateway record first. It then reads the status and the received photo
 * count back afterwards.
 */
package com.jalrinor.pay;

import static com.jalrinor.pay.ProfileTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Gallery;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.Gateway;

/** Real-name ID photos, taken with the phone's camera and uploaded. */
@RunWith(RobolectricTestRunner.class)
public class IdPhotoTest {

    /**
     * The seed merchant's Gateway record: status 0 or 7 lets an upload go through, while its seed
     * status is refused as certified.
     */
    private Gateway.Merchant merchant;

    @Before
    public void setUp() {
        Phone.start();
        merchant = Gateway.start().merchantByMobile(Gateway.SEED_MOBILE);
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
    }

    /** The phone's media provider: for an old app's file:// camera target the system asks it to
     * scan the file; this one hands the file's own uri back, so the camera writes that file. */
    public static final class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }

        // nothing else is asked of it
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    private static IDPhotoActivity photos(ManagerActivity manager) {
        // Position 4 is the real-name item; ProfileTest.open then builds the IDPhotoActivity the
        // click started.
        manager.gridView.performItemClick(null, 4, 4);
        return open(manager, IDPhotoActivity.class);
    }

    /** The camera app (the host) takes an 800x600 picture where the app asked and returns OK. */
    private static void capture(IDPhotoActivity screen, int button) throws IOException {
        screen.findViewById(button).performClick();
        // The recorded request intent is kept so that the same intent goes back with the result
        // and the screen can match it.
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // This is the file the screen chose; its path is written directly, as a camera app would.
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream stream = new FileOutputStream(out.getPath())) {
            // A blank 800x600 bitmap compressed to JPEG at quality 90 gives a real, decodable
            // file.
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, stream);
        }
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
    }

    @Test
    public void threePhotosArePreviewedAndUploaded() throws IOException {
        merchant.status = 0;
        IDPhotoActivity screen = photos(ProfileTest.menu());
        capture(screen, R.id.take_id_front);
        capture(screen, R.id.take_id_back);
        capture(screen, R.id.take_id);
        Gallery gallery = screen.findViewById(R.id.tips);
        assertEquals(3, gallery.getAdapter().getCount());
        // Item 2 of the preview is the file held as custPicPath.
        assertEquals(screen.custPicPath, gallery.getAdapter().getItem(2));
        // The stored file is the scaled copy: 800 wide becomes 400.
        assertEquals(400, BitmapFactory.decodeFile(screen.custPicPath).getWidth()); // scaled down to about 400

        screen.findViewById(R.id.upload_idphoto).performClick();
        // The upload runs in the background. After idle, success sets status 5 both in PosConfig
        // and on the Gateway, and the screen closes.
        Phone.idle();
        assertEquals("上传成功,请等待审核", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        assertEquals(5, PosConfig.getInstance().custStatus);
        assertEquals(5, merchant.status);
        // photos counts what the Gateway received; any positive count passes.
        assertTrue(merchant.photos > 0);
    }

    @Test
    public void emptyPhotoIsAskedForAgain() throws IOException {
        merchant.status = 0;
        IDPhotoActivity screen = photos(ProfileTest.menu());
        ShadowBitmapFactory.setAllowInvalidImageData(false); // an undecodable file decodes to null, as on a phone
        screen.findViewById(R.id.take_id_front).performClick();
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        // createNewFile leaves a zero-byte file at the output path, so decoding yields null and
        // the screen asks for a retake.
        new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).createNewFile();
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals("未发现图片,请重新拍摄", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void uploadNeedsAllThreePhotos() throws IOException {
        merchant.status = 7; // ID refused: upload again
        IDPhotoActivity screen = photos(ProfileTest.menu());
        capture(screen, R.id.take_id_front);
        // The back photo is skipped, so only two of the three are taken.
        capture(screen, R.id.take_id);
        screen.findViewById(R.id.upload_idphoto).performClick();
        assertEquals("请拍齐三张照片,再上传", ShadowToast.getTextOfLatestToast());
        // The count is checked before sending, so the Gateway receives no photos.
        assertEquals(0, merchant.photos);
    }

    @Test
    public void certifiedMerchantOrNoSdCardIsRefused() {
        ManagerActivity manager = ProfileTest.menu(); // the seed merchant is certified
        IDPhotoActivity screen = photos(manager);
        // For a certified merchant the upload button only toasts and the screen stays open.
        screen.findViewById(R.id.upload_idphoto).performClick();
        assertEquals("身份证验证已通过,不用上传", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        // With storage removed, the menu refuses before starting the screen, so no intent is
        // recorded.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        manager.gridView.performItemClick(null, 4, 4);
        assertEquals("无SD卡,不能进行实名认证.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(manager).getNextStartedActivity());
    }
}
