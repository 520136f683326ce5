package cn.zaldarix.app.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Pictures from the camera and the gallery: picking, scaled decoding and saving.
 */
public class ImageUtils {
    /** The file the camera was last asked to write to. */
    private static File cameraFile;

    /** The device's camera app, writing its picture to a temp file. */
    public static void openCamera(Activity activity, int requestCode) {
        cameraFile = new File(activity.getCacheDir(), "camera/" + System.currentTimeMillis() + ".jpg");
        cameraFile.getParentFile().mkdirs();
        Uri output = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", cameraFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openGallery(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /** The camera's picture, or null when it wrote none. */
    public static String getImgPathFromCamera() {
        return cameraFile != null && cameraFile.length() > 0 ? cameraFile.getPath() : null;
    }

    /** A copy of the picked picture in the cache, or null when none was picked or it can't be read. */
    public static String getImgPathFromGallery(Context context, Intent data) {
        if (data == null || data.getData() == null) {
            return null;
        }
        File copy = new File(context.getCacheDir(), "gallery.jpg");
        try (InputStream in = context.getContentResolver().openInputStream(data.getData());
             OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            return copy.getPath();
        } catch (IOException | NullPointerException e) {
            return null;
        }
    }

    /** The picture decoded at the largest power-of-two reduction that keeps it at least width x height. */
    public static Bitmap getLocImg(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /** Saves the bitmap as JPEG; the path, or null when it could not be written. */
    public static String saveBitmap2File(Bitmap bitmap, String path) {
        try (OutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out) ? path : null;
        } catch (IOException e) {
            return null;
        }
    }

    /** The picture at path; the old bitmap is recycled once the new one has loaded. null when it won't load. */
    public static Bitmap loadBitmap(Context context, Bitmap old, String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap != null && old != null && old != bitmap) {
            old.recycle();
        }
        return bitmap;
    }
}
