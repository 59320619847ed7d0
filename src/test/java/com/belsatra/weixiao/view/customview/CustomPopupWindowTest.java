/*
 * Checks how CustomPopupWindow builds its list popups. The header text of the standard popup
 * depends on the "bureau" flag in the "config" preferences, and a six-item list has its height
 * capped. The leave-list popup hides both the header and the "my class" row.
 */
package com.belsatra.weixiao.view.customview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belsatra.weixiao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomPopupWindowTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final String[] six = {"一", "二", "三", "四", "五", "六"};

    /**
     * commit writes synchronously, so the factory called next reads the new flag.
     */
    private void setBureau(boolean bureau) {
        activity.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putBoolean("bureau", bureau).commit();
    }

    @Test
    public void headerFollowsTheAccountAndLongListsAreCapped() {
        setBureau(true);
        PopupWindow bureau = CustomPopupWindow.getCustomPopupWindow(activity, six, null, null);
        assertEquals("全员", ((TextView) bureau.getContentView().findViewById(R.id.tv_all)).getText().toString());
        float density = activity.getResources().getDisplayMetrics().density;
        // 235 dp times the screen density, truncated to int: for example 470 pixels at density
        // 2.0.
        assertEquals((int) (235 * density), bureau.getContentView().findViewById(R.id.lv_popup).getLayoutParams().height);

        setBureau(false);
        PopupWindow school = CustomPopupWindow.getCustomPopupWindow(activity, new String[]{"一"}, null, null);
        assertEquals("全校", ((TextView) school.getContentView().findViewById(R.id.tv_all)).getText().toString());
        // A single item keeps wrap_content and is not capped.
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, school.getContentView().findViewById(R.id.lv_popup).getLayoutParams().height);
    }

    @Test
    public void leaveListHidesTheHeader() {
        PopupWindow leave = CustomPopupWindow.getLeaveListPopupWindow(activity, six, null);
        assertEquals(View.GONE, leave.getContentView().findViewById(R.id.tv_all).getVisibility());
        assertEquals(View.GONE, leave.getContentView().findViewById(R.id.ll_my_class).getVisibility());
    }
}
