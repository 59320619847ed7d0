package com.belsatra.weixiao.controller.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Taking, picking and cropping a picture: the camera answers request 1001, the gallery 1005 and the
 * cropper 1006; the pictures are files of FileUtil.getCommonFileDir().
 */
public class PictureTools {

    /**
     * The request codes callers match in onActivityResult.
     */
    public static final int REQUEST_CAMERA = 1001;
    public static final int REQUEST_GALLERY = 1005;
    public static final int REQUEST_CROP = 1006;

    /** What the picture being taken is for (the caller's type), handed on to the cropper. */
    public static int currentType;

    /** A new file for a picture. */
    public static Uri getUri() {
        // Files are named by the millisecond, so two calls in the same millisecond share one file.
        return Uri.fromFile(new File(FileUtil.getCommonFileDir() + "picture_" + System.currentTimeMillis() + ".jpg"));
    }

    /** Takes a picture with the camera into a new file (its uri returned) for the type. */
    public static Uri taskCameraPhoto2(Activity activity, int type) {
        // Stored before the camera starts so the result handler can read it back. A second call
        // overwrites it, so only one picture flow runs at a time.
        currentType = type;
        Uri uri = getUri();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        activity.startActivityForResult(intent, REQUEST_CAMERA);
        return uri;
    }

    /** Picks a picture of the gallery. */
    public static void customGallery(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_GALLERY);
    }

    /** Crops the picture at uri into output, as the bundle says (outputX, outputY, aspectX, aspectY). */
    public static void doCropPhoto(Uri uri, Activity activity, Bundle bundle, Uri output) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // The bundle is added after "crop", and "return-data" and the output are set after it, so
        // the bundle cannot change those two.
        intent.putExtras(bundle);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        activity.startActivityForResult(intent, REQUEST_CROP);
    }

    public static byte[] streamToByteArray(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // The loop stops at the first read that returns 0 or -1. The stream is closed once fully
        // read.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    public static Bitmap bytesToBitmap(byte[] bytes) {
        // Returns null when the bytes are not a decodable image.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /** Writes the bitmap as a JPEG to the file fileName of dir. */
    public static void saveBitmap(Bitmap bitmap, String dir, String fileName) {
        try {
            // Creates dir and any missing parent folders.
            new File(dir).mkdirs();
            FileOutputStream out = new FileOutputStream(new File(dir, fileName));
            // JPEG at quality 90.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            // Rethrown unchecked so callers need no try block; any failure still reaches them.
            throw new IllegalStateException(e);
        }
    }

    /** The media store's uri of the picture file at that path, or the file's own uri when the store has none. */
    public static Uri getContentUri(Context context, Uri pathUri) {
        String path = pathUri.getPath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=?", new String[]{path}, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                // The row's id appended to the images uri gives that picture's content uri.
                return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getString(0));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return Uri.fromFile(new File(path));
    }
}
