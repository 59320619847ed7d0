/*
 * Checks that BaseFragment registers its connection receiver once per view. Detaching and
 * reattaching the contacts fragment builds its view again, yet exactly one receiver stays
 * registered, and destroying the screen leaves none.
 */
package com.belsatra.weixiao.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.belsatra.weixiao.R;
import com.belsatra.weixiao.TestSupport;
import com.belsatra.weixiao.view.activity.contacts.ContactsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class BaseFragmentTest {

    /**
     * Counts application-level receivers by their type, so receivers from anything else are
     * ignored.
     */
    private static int connectionReceivers() {
        int count = 0;
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (wrapper.getBroadcastReceiver() instanceof BaseFragment.ConnectionStateChangedReceiver) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void aViewMadeAgainLeavesNoReceiverBehindTheFragment() throws Exception {
        TestSupport.signIn("teacher");
        ActivityController<ContactsActivity> screen = Robolectric.buildActivity(ContactsActivity.class).setup();
        FragmentManager manager = screen.get().getSupportFragmentManager();
        Fragment fragment = manager.findFragmentById(R.id.fl_contacts);
        // commitNow runs each transaction at once; detach removes the fragment's view and attach
        // creates it again.
        manager.beginTransaction().detach(fragment).commitNow();
        manager.beginTransaction().attach(fragment).commitNow();
        // One receiver, not two, means the earlier registration was removed when the first view
        // went away.
        assertEquals(1, connectionReceivers());
        screen.destroy();
        assertEquals(0, connectionReceivers());
    }
}
