/*
 * Captures three identity photos with the camera app, shrinks each into a JPEG copy, and uploads
 * the copies. Each take button starts the camera, writing to a raw path, with request code 1, 2 or
 * 3. onActivityResult compresses that raw file into its matching compressed path, checks its size,
 * and refreshes the gallery adapter. Upload needs all three compressed files and sends them
 * Base64-encoded, together with the operator and customer ids, through IdPhotoUploadTask. All six
 * paths come from external storage plus PosConfig's prefix and are set in onCreate, so they are
 * null until it has run.
 */
package com.jalrinor.pay;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class IDPhotoActivity extends BaseActivity implements View.OnClickListener {

    Handler handler;
    File photoDir;
    String frontPhotoPath;
    String backPhotoPath;
    String handPhotoPath;
    String certFrontPath;
    String certBackPath;
    String custPicPath;

    protected ImageView photoViewer;
    private Gallery tipsGallery;

    Integer[] tipImages = {
            R.drawable.focus,
            R.drawable.situ
    };

    /**
     * Maps the keys "0", "1" and "2" to the three compressed paths; its size decides which gallery
     * item is selected after a capture.
     */
    Map photoPaths = new HashMap();

    Bitmap bitmap = null;
    /**
     * Set when a compressed photo passes checkPhotoFile or raw photos exist at start; cleared by
     * the back button.
     */
    boolean hasPhotos = false;

    /**
     * A missing file is simply skipped.
     */
    private static void deletePhoto(String photoPath) {
        File file = new File(photoPath);
        if (file.exists())
            file.delete();
    }

    /**
     * Does nothing when path is null or its file is missing. Otherwise it re-encodes the photo as
     * JPEG at quality 90 into outPath, downsampling large images first.
     */
    private static void compressPhoto(String path, String outPath) {

        if (path != null) {
            if (new File(path).exists()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                File f = new File(outPath);
                // Any earlier output is removed first, so a failed decode or write cannot leave an
                // old copy for checkPhotoFile to accept.
                if (f.exists())
                    f.delete();
                Bitmap bitmap = null;
                // This first pass fills only outWidth and outHeight; no pixels are loaded and the
                // returned bitmap is null.
                options.inJustDecodeBounds = true;
                bitmap = BitmapFactory.decodeFile(path, options);

                // Width times height times 2 estimates the bytes at two per pixel. Anything at or
                // above 40000 is downsampled; for example 100x150 gives 30000 and is kept at full
                // size.
                if (options.outHeight * options.outWidth * 2 >= 1000 * 40) {
                    boolean portrait = (options.outHeight > options.outWidth);
                    // Integer division by 400 on the longer side: 3264x2448 gives 8, and 2000x1500
                    // gives 5.
                    double sampleSize = portrait ? (options.outHeight / 400) : (options.outWidth / 400);

                    // Rounds down to a power of two, so 8 stays 8 and 5 becomes 4. A side under
                    // 400 gives 0, log(0) is negative infinity and the result is 0, which
                    // BitmapFactory treats as 1.
                    int i = (int) Math.pow(2.0, Math.floor(Math.log(sampleSize) / Math.log(2.0)));
                    options.inSampleSize = i;
                }

                options.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeFile(path, options);
                // An empty or undecodable photo writes no file; checkPhotoFile then asks for another.
                if (bitmap == null)
                    return;

                try {
                    FileOutputStream outStream = new FileOutputStream(f);
                    // A failed write leaves no partial file to be taken as the photo.
                    if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outStream))
                        f.delete();
                    outStream.close();
                    // The pixels are no longer needed once written, so their memory is freed right
                    // away.
                    bitmap.recycle();
                    System.gc();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                    f.delete();
                }
            }
        }
    }

    private static boolean fileExists(String path) {
        return new File(path).exists();
    }

    /**
     * A file over 409600 bytes (5 * 80 * 1024) is deleted and the user is asked to retake it, so
     * it also fails the upload check. A missing file only shows a toast. Returns true only for an
     * existing file within the limit.
     */
    private boolean checkPhotoFile(String imagePath, String index) {
        boolean exists = false;
        File f = new File(imagePath);
        if (f.exists()) {
            if (f.length() > (5 * 80 * 1024))// 400KB
            {
                f.delete();
                Toast.makeText(IDPhotoActivity.this, "拍摄不成功,请重新拍摄", Toast.LENGTH_LONG).show();
            } else {
                hasPhotos = true;
                exists = true;
            }
        } else {
            Toast.makeText(IDPhotoActivity.this, "未发现图片,请重新拍摄", Toast.LENGTH_LONG).show();
        }
        return exists;
    }

    /**
     * Returns null unless external storage is mounted; callers treat null as no place to store
     * photos.
     */
    private static String getStoragePath() {
        String state = Environment.getExternalStorageState();
        String path = null;
        if (state.equals(Environment.MEDIA_MOUNTED)) path = Environment.getExternalStorageDirectory().toString();
        return path;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK)
            if (getStoragePath() != null) {

                // Request codes match the take buttons in onClick: 1 is the front of the card, 2
                // the back, and 3 the hand-held photo.
                if (requestCode == 1) {
                    compressPhoto(frontPhotoPath, certFrontPath);

                    if (checkPhotoFile(certFrontPath, "0")) {
                        photoAdapter.notifyDataSetChanged();
                        tipsGallery.setSelection(0);
                    }
                } else if (requestCode == 2) {
                    compressPhoto(backPhotoPath, certBackPath);
                    if (checkPhotoFile(certBackPath, "1")) {
                        // With the three entries put in onCreate this is 3 - 1 = 2, capped to 1,
                        // so the gallery moves to the second item.
                        int size = photoPaths.size() - 1;
                        size = size > 1 ? 1 : size;

                        photoAdapter.notifyDataSetChanged();

                        tipsGallery.setSelection(size);
                    }
                } else if (requestCode == 3) {
                    compressPhoto(handPhotoPath, custPicPath);
                    if (checkPhotoFile(custPicPath, "2")) {
                        // 3 - 1 = 2, so the gallery moves to the third item.
                        int size = photoPaths.size() - 1;
                        photoAdapter.notifyDataSetChanged();

                        tipsGallery.setSelection(size);
                    }
                }
            }
    }

    @Override
    public void onClick(View view) {
        String storagePath = getStoragePath();
        // Every click, including back, is ignored when storage is not mounted.
        if (storagePath != null) {

            Intent intent;
            switch (view.getId()) {
                case R.id.take_id_front:
                    intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // EXTRA_OUTPUT makes the camera write the full-size picture to this file
                    // instead of returning a thumbnail.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(frontPhotoPath)));
                    startActivityForResult(intent, 1);
                    break;
                case R.id.take_id_back:
                    intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(backPhotoPath)));
                    startActivityForResult(intent, 2);
                    break;
                case R.id.take_id:
                    intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(handPhotoPath)));
                    startActivityForResult(intent, 3);
                    break;
                case R.id.upload_idphoto:
                    if (PosConfig.getInstance().checkUploadStatus(this)) {
                        boolean upload = false;
                        // All three compressed copies must exist; raw photos alone are not enough.
                        if (fileExists(certFrontPath) && fileExists(certBackPath) && fileExists(custPicPath)) {
                            upload = true;
                        } else {
                            Toast.makeText(IDPhotoActivity.this, "请拍齐三张照片,再上传", Toast.LENGTH_LONG).show();
                        }

                        if (upload) {
                            // Disabled so a second tap cannot start another upload; nothing in
                            // this class enables it again.
                            this.findViewById(R.id.upload_idphoto).setEnabled(false);
                            Map params = new LinkedHashMap();//LinkedHashMap保持参数的插入顺序
                            params.put("oper_id", PosConfig.getInstance().operatorId);
                            params.put("cust_id", PosConfig.getInstance().custId);

                            params.put("id_card_front", FileBase64Encoder.encodeFileToBase64(certFrontPath));
                            params.put("id_card_back", FileBase64Encoder.encodeFileToBase64(certBackPath));
                            params.put("cust_pic", FileBase64Encoder.encodeFileToBase64(custPicPath));
                            new IdPhotoUploadTask(IDPhotoActivity.this, this).execute(new Map[] { params });
                        }
                    }
                    break;
                // Removes both raw and compressed files, so the upload check fails until all three
                // photos are taken again, and returns the gallery to its first item.
                case R.id.back_idphoto:
                    if (bitmap != null && !bitmap.isRecycled())
                        bitmap.recycle();

                    hasPhotos = false;

                    deletePhoto(frontPhotoPath);
                    deletePhoto(backPhotoPath);
                    deletePhoto(handPhotoPath);

                    deletePhoto(certFrontPath);
                    deletePhoto(certBackPath);
                    deletePhoto(custPicPath);

                    photoAdapter.notifyDataSetChanged();
                    tipsGallery.setSelection(0);
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.idphoto);
        setTitle(R.string.real_name_mgr);
        setSignedVisible(View.VISIBLE);

        photoViewer = (ImageView) findViewById(R.id.photp_viewer);

        String path = getStoragePath();
        // finish() does not stop onCreate; the else branch is what keeps the paths and listeners
        // unset here.
        if (path == null) {
            Toast toast = Toast.makeText(IDPhotoActivity.this, "没有sd卡，无法拍照，请插入sd卡!", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            this.finish();
        } else {
            handler = new Handler();

            // The prefix is joined to the storage root with no separator added, so any slash must
            // come from getPathPrefix.
            frontPhotoPath = path +(PosConfig.getInstance().getPathPrefix()+"pay_id_card_file_front.png");
            backPhotoPath = path +(PosConfig.getInstance().getPathPrefix()+"pay_id_card_file_back.png");
            handPhotoPath = path +(PosConfig.getInstance().getPathPrefix()+"pay_id_card_file.png");

            certFrontPath = path +(PosConfig.getInstance().getPathPrefix()+"certpf.png");
            certBackPath = path +(PosConfig.getInstance().getPathPrefix()+"certpb.png");
            custPicPath = path +(PosConfig.getInstance().getPathPrefix()+"benrf.png");

            photoPaths.put("0", certFrontPath);
            photoPaths.put("1", certBackPath);
            photoPaths.put("2", custPicPath);


            // This file is used only to find the photo folder. The folder is created when the file
            // is absent, and mkdirs does nothing if it already exists.
            File tmpFile=new File(path+PosConfig.getInstance().getPathPrefix()+"front.jpg");
            if(!tmpFile.exists()){
                photoDir= tmpFile.getParentFile();
                photoDir.mkdirs();
            }

            findViewById(R.id.take_id_front).setOnClickListener(this);
            findViewById(R.id.take_id_back).setOnClickListener(this);
            findViewById(R.id.take_id).setOnClickListener(this);
            findViewById(R.id.upload_idphoto).setOnClickListener(this);

            // Raw photos left over from an earlier visit count as existing photos.
            if (fileExists(frontPhotoPath) || fileExists(backPhotoPath) || fileExists(handPhotoPath))
                hasPhotos = true;

            findViewById(R.id.back_idphoto).setOnClickListener(this);
            tipsGallery = (Gallery) findViewById(R.id.tips);

            photoAdapter = new IdPhotoAdapter(this, this);
            tipsGallery.setAdapter(photoAdapter);

            photoViewer.setVisibility(View.GONE);
        }
    }

    /**
     * Field initializers run when the object is constructed, before onCreate, so this null does
     * not overwrite the adapter assigned there.
     */
    private IdPhotoAdapter photoAdapter = null;


    @Override
    public void onDestroy() {
        // Frees any held bitmap before the activity goes away; nothing in this class assigns it,
        // so it is normally null.
        if (bitmap != null && !bitmap.isRecycled())
            bitmap.recycle();
        System.gc();
        super.onDestroy();

    }
}
