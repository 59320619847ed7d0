package com.belsatra.weixiao.view.activity.contacts;

import android.os.Bundle;

import com.belsatra.weixiao.R;
import com.belsatra.weixiao.view.activity.BaseActivity;
import com.belsatra.weixiao.view.fragment.contacts.ContactsFragment;

/**
 * The contacts screen: the title bar over ContactsFragment, which reads this screen's intent extra
 * "otherSchool" (true: the other school's contacts).
 */
public class ContactsActivity extends BaseActivity {

    /** Whether the chat list of the messages tab is on screen (set by MessageFragmentV3). */
    public static boolean ChatLive;

    private ContactsFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);
        String title = getIntent().getStringExtra("title");
        // Without a "title" extra the default contacts title is used.
        updateSubTitleBar(title != null ? title : getString(R.string.contacts_title), -1, null);
        fragment = ContactsFragment.newInstance();
        // The fragment reads "otherSchool" from this screen's intent, so the caller sets it there.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_contacts, fragment).commit();
    }

    @Override
    protected void onDestroy() {
        // fragment is always set in onCreate; its clear runs before the screen is destroyed.
        fragment.clear();
        super.onDestroy();
    }
}
