/*
 * Checks that contact search on the contacts screen matches part of a name, lists each person once
 * and opens the matching profile. The contacts screen must finish loading before its search entry
 * is tapped. The static SearchContactsActivity.list must already be filled when that happens,
 * because the search screen is built from the intent alone.
 */
package com.belsatra.weixiao.view.activity.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.belsatra.weixiao.R;
import com.belsatra.weixiao.TestSupport;
import com.belsatra.weixiao.view.activity.me.UserProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SearchContactsActivityTest {

    @Test
    public void searchFindsPeopleByPartOfTheirNameOnceEach() throws Exception {
        TestSupport.signIn("teacher");
        ActivityController<ContactsActivity> contacts = Robolectric.buildActivity(ContactsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ContactsActivity.class)).setup();
        // The loading view hides only after the contact list has arrived, and search is tapped
        // after that.
        TestSupport.waitFor(() -> contacts.get().findViewById(R.id.rl_loading).getVisibility() == View.GONE);
        contacts.get().findViewById(R.id.ll_search).performClick();
        Intent intent = shadowOf(contacts.get()).getNextStartedActivity();
        assertEquals(SearchContactsActivity.class.getName(), intent.getComponent().getClassName());
        assertNotNull(SearchContactsActivity.list);

        SearchContactsActivity search = Robolectric.buildActivity(SearchContactsActivity.class, intent).setup().get();
        ListView found = (ListView) search.findViewById(R.id.lv_search);
        EditText name = (EditText) search.findViewById(R.id.et_search);
        // The count is asserted without waiting, so filtering must run synchronously on each text
        // change.
        name.setText("王");
        assertEquals(1, found.getAdapter().getCount());
        assertEquals("王丽", found.getAdapter().getItem(0));
        name.setText("张");
        // Two contacts contain "张", and each is listed once.
        assertEquals(2, found.getAdapter().getCount());
        name.setText("小明");
        assertEquals("张小明", found.getAdapter().getItem(0));

        shadowOf(found).performItemClick(0);
        Intent profile = shadowOf(search).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The first match for "小明" carries uid 301; the extra key is read exactly as the profile
        // screen spells it.
        assertEquals(301L, profile.getLongExtra("extra_uid_prifile", 0));
        // Destroys the contacts screen built at the start of the test.
        contacts.destroy();
    }
}
