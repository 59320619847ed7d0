package com.belsatra.weixiao.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belsatra.weixiao.R;
import com.belsatra.weixiao.TestSupport;
import com.belsatra.weixiao.view.activity.classes.MyClassDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ClassDetailViewTest {

    private static TextView module(ViewGroup page, String name) {
        for (int i = 0; i < page.getChildCount(); i++) {
            View child = page.getChildAt(i);
            if (child instanceof TextView && name.equals(((TextView) child).getText().toString())) {
                return (TextView) child;
            }
        }
        return null;
    }

    @Test
    public void theCameraModuleRefusesAStudentWhoHasNotPaid() throws Exception {
        TestSupport.signIn("student");
        MyClassDetailActivity activity = Robolectric.buildActivity(MyClassDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyClassDetailActivity.class)
                        .putExtra("cid", 1001L).putExtra("className", "三年级一班")).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_school_moudle);
        TestSupport.waitFor(() -> pager.getAdapter() != null);
        ViewGroup page = (ViewGroup) pager.getAdapter().instantiateItem(pager, 0);

        module(page, "监控").performClick();
        Dialog pay = ShadowDialog.getLatestDialog();
        assertEquals("您未开通VIP会员，暂时无法观看视频监控", ((TextView) pay.findViewById(R.id.tv_title)).getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
