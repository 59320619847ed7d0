package com.belsatra.weixiao.controller.utils;

import android.content.Intent;
import android.net.Uri;

import com.belsatra.weixiao.MainApplication;

import java.io.File;
import java.net.URLConnection;

public class FileUtil {

    /** The path of the file of that name in the app's Belsatra folder (created when missing). */
    public static String getBelsatraFile(String fileName) {
        // The folder is inside the app's external files, so it is removed with the app.
        return new File(MainApplication.getContext().getExternalFilesDir("Belsatra"), fileName).getPath();
    }

    /** The intent that opens the file at path in an app for its type (known from its name). */
    public static Intent openFile(String path) {
        String type = URLConnection.guessContentTypeFromName(path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), type == null ? "*/*" : type);
        return intent;
    }

    /** The file path of the picture at uri: a file uri's own path, or the path the media store gives for it. */
    public static String getRealPathFromUri(android.content.Context context, Uri uri) {
        // File uris, and uris with no scheme, give their own path without a query.
        if (!"content".equals(uri.getScheme())) {
            return uri.getPath();
        }
        android.database.Cursor cursor = context.getContentResolver().query(uri,
                new String[]{android.provider.MediaStore.Images.Media.DATA}, null, null, null);
        try {
            // Returns null when the query returns no cursor or no row.
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** The folder (with its trailing separator) of the app's own working files. */
    public static String getCommonFileDir() {
        // The trailing separator lets callers append a file name directly, as PictureTools.getUri
        // does.
        return MainApplication.getContext().getExternalFilesDir("common").getPath() + File.separator;
    }
}
