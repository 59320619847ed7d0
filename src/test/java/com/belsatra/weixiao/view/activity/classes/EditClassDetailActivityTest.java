/*
 * Tests the class-settings screen for class 1001 as a teacher. Its rows follow the edit_class_list
 * string array and are filled with the server's values. A name edited on its own screen appears
 * after the result comes back, and leaving the screen broadcasts CLASS_CHANGED. An avatar goes
 * through pick, crop and upload. open() signs in and waits until the list has an adapter, and
 * value() reads a row's value from the adapter's entity.
 */
package com.belsatra.weixiao.view.activity.classes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;
import android.widget.ListView;

import com.belsatra.weixiao.R;
import com.belsatra.weixiao.TestSupport;
import com.belsatra.weixiao.controller.utils.FileUtil;
import com.belsatra.weixiao.model.jentity.EditClassDetailEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class EditClassDetailActivityTest {

    private EditClassDetailActivity activity;

    private EditClassDetailActivity open() throws Exception {
        TestSupport.signIn("teacher");
        activity = Robolectric.buildActivity(EditClassDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EditClassDetailActivity.class).putExtra("cid", 1001L))
                .setup().get();
        TestSupport.waitFor(() -> list().getAdapter() != null);
        return activity;
    }

    private ListView list() {
        return (ListView) activity.findViewById(R.id.lv_edit);
    }

    private String value(int row) {
        return ((EditClassDetailEntity) list().getAdapter().getItem(row)).value;
    }

    @Test
    public void settingsInTheArraysOrderAndANameSavedThroughItsScreenIsShownAfterTheReload() throws Exception {
        open();
        String[] titles = activity.getResources().getStringArray(R.array.edit_class_list);
        String[] values = {"三年级一班", "三年级", "普通班", "1", "团结友爱，勤奋好学"};
        // Six titles are checked. Row 0 is the avatar, whose value starts empty, so the values
        // array is matched from row 1 on.
        for (int row = 0; row < 6; row++) {
            assertEquals(titles[row], ((EditClassDetailEntity) list().getAdapter().getItem(row)).title);
        }
        for (int row = 1; row < 6; row++) {
            assertEquals(values[row - 1], value(row));
        }

        // Row 1 opens the name editor with the current name filled in.
        list().performItemClick(null, 1, 1);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditClassIntroActivity.class.getName(), edit.getComponent().getClassName());
        EditClassIntroActivity intro = Robolectric.buildActivity(EditClassIntroActivity.class, edit).setup().get();
        EditText text = (EditText) intro.findViewById(R.id.et_class_intro);
        assertEquals("三年级一班", text.getText().toString());
        text.setText("三年级（1）班");
        intro.findViewById(R.id.sub_title_bar_ll_btn_right).performClick();
        // The editor finishes asynchronously after saving, so the finish is awaited before its
        // result code is read.
        TestSupport.waitFor(intro::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(intro).getResultCode());

        // After the editor's result is delivered, row 1 is expected to show the saved name once
        // the data comes in again.
        shadowOf(activity).receiveResult(edit, Activity.RESULT_OK, null);
        TestSupport.waitFor(() -> "三年级（1）班".equals(value(1)));

        final boolean[] changed = {false};
        // The receiver is registered before leaving so the CLASS_CHANGED broadcast sent on back
        // press is caught.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                changed[0] = true;
            }
        }, new IntentFilter("CLASS_CHANGED"));
        activity.onBackPressed();
        TestSupport.waitFor(() -> changed[0]);
    }

    @Test
    public void aPickedAndCroppedPictureIsUploadedAsTheAvatarButNotBeforeOneIsSaved() throws Exception {
        open();
        // setLogo is private and is called by reflection before any picture is chosen. With
        // nothing saved, it only shows the tip, and row 0 stays empty.
        Method setLogo = EditClassDetailActivity.class.getDeclaredMethod("setLogo");
        setLogo.setAccessible(true);
        setLogo.invoke(activity);
        assertEquals(activity.getString(R.string.tip_please_set_logo), ShadowToast.getTextOfLatestToast());
        assertEquals("", value(0));

        list().performItemClick(null, 0, 0);
        // Dialog item 1 is the gallery choice, which yields an ACTION_PICK intent.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picked = new File(FileUtil.getCommonFileDir(), "picked.png");
        FileOutputStream out = new FileOutputStream(picked);
        // A 16 by 16 PNG written to the common file directory is returned to the screen as the
        // picked picture through its file URI.
        Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        // The pick result leads straight to a crop request 500 pixels wide. No crop app runs, so
        // the picked file is copied to the crop's output path before the crop result is delivered.
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(500, crop.getIntExtra("outputX", 0));
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.copy(picked.toPath(), new File(output.getPath()).toPath());
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, null);

        // After the upload, the avatar row holds the server's url under the class's path.
        TestSupport.waitFor(() -> value(0).contains("/classes/1001/avatar_"));
        assertEquals(activity.getString(R.string.tip_set_avatar_ok), ShadowToast.getTextOfLatestToast());

        // the new pic is served with the bytes uploaded
        Field path = EditClassDetailActivity.class.getDeclaredField("path");
        path.setAccessible(true);
        HttpURLConnection served = (HttpURLConnection) new URL(value(0)).openConnection();
        assertEquals("image/jpeg", served.getContentType());
        // The served bytes must equal the file named by the screen's private path field, which is
        // the file it uploaded.
        assertArrayEquals(Files.readAllBytes(new File((String) path.get(activity)).toPath()), served.getInputStream().readAllBytes());
    }
}
