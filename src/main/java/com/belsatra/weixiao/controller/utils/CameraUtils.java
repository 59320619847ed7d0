package com.belsatra.weixiao.controller.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

/**
 * Taking a photo with the camera and cropping a picture, answered to the fragment that asks.
 */
public class CameraUtils {

    /** Opens the camera to take a photo into a new picture of the media store, whose uri is returned. */
    public static Uri startCamera(Fragment fragment, int requestCode, Context context) {
        // This creates an empty media store entry for the camera to write into; the caller keeps
        // the returned uri to read the photo later.
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // The result arrives in this fragment's onActivityResult under requestCode.
        fragment.startActivityForResult(intent, requestCode);
        return uri;
    }

    /** Opens the cropper on the picture at uri, writing the cropped picture to output. */
    public static void cropPhoto(Fragment fragment, Uri uri, Uri output, int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // Without this grant the cropper may be unable to read a content uri owned by this app.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        // The cropped picture is written to output rather than returned in the result intent.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        fragment.startActivityForResult(intent, requestCode);
    }
}
