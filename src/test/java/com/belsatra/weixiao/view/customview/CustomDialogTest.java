/*
 * Checks the static dialog factories of CustomDialog on a plain Activity, which JUnit builds again
 * for each test method. The tests cover the codes the two buttons report, the tap guard after
 * another dialog, the loading dialog that ignores back and outside taps, and reading text from an
 * edit dialog.
 */
package com.belsatra.weixiao.view.customview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import com.belsatra.weixiao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomDialogTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void buttonsReachTheListenerAsTheirCodes() {
        final List<Integer> codes = new ArrayList<>();
        Dialog dialog = CustomDialog.createCustomDialogCommon(activity, "退出班级？", "取消", "确定",
                (d, which) -> codes.add(which));
        dialog.show();
        dialog.findViewById(R.id.btn_first).performClick();
        dialog.findViewById(R.id.btn_second).performClick();
        // In click order, the first button reports 12345 and the second 54321.
        assertEquals(List.of(12345, 54321), codes);
    }

    @Test
    public void guardedDialogShownAgainAfterAListDialogTakesTapsAgain() {
        Dialog dialog = CustomDialog.createCustomLoadingDialog(activity);
        CustomDialog.ConsoleClickErro(dialog); // as createCustomDialogCommon arms it on API 19 and below
        // The main looper is driven by hand; idleFor(500 ms) runs the work each dialog delays
        // after being shown.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        dialog.show();
        looper.idleFor(Duration.ofMillis(500));
        dialog.dismiss();
        Dialog list = CustomDialog.createAlertDialog(new String[] {"拍照"}, activity, null);
        list.show();
        looper.idleFor(Duration.ofMillis(500));
        list.dismiss();
        // Runs whatever the list dialog's dismiss posted, before the guarded dialog is shown
        // again.
        looper.idle();
        dialog.show();
        looper.idleFor(Duration.ofMillis(500));
        // dialogItemCanClick is a static flag shared by all dialogs, so the list dialog's show and
        // dismiss must not leave it blocking taps on the guarded one.
        assertTrue(CustomDialog.dialogItemCanClick);
    }

    @Test
    public void loadingDialogIgnoresBackAndOutsideTouch() {
        Dialog dialog = CustomDialog.createCustomLoadingDialog(activity);
        dialog.show();
        // Back press leaves the loading dialog showing.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelableOnTouchOutside());
    }

    @Test
    public void editContentIsEmptyWithoutTheEditField() {
        // A dialog without the multi-line edit field gives an empty string, not an exception.
        assertEquals("", CustomDialog.getEditContent(CustomDialog.createCustomDialogCommon(activity, "t", "a", "b", null)));
        Dialog edit = CustomDialog.createEditDialog("说明", "取消", "确定", activity, null);
        ((EditText) edit.findViewById(R.id.edit_multi_msg)).setText("班级简介");
        assertEquals("班级简介", CustomDialog.getEditContent(edit));
    }
}
