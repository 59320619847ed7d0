/*
 * Runs a new search on every edit of the search box, over the static contacts tree in list. search
 * walks the tree depth first and collects matching people into found, adding each name to the
 * adapter in the same step. found and the adapter rows stay aligned, so a tapped row maps to its
 * person. That person's id and sid then open UserProfileActivity.
 */
package com.belsatra.weixiao.view.activity.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.belsatra.weixiao.R;
import com.belsatra.weixiao.model.jentity.ContactsPersonEntity;
import com.belsatra.weixiao.view.activity.BaseActivity;
import com.belsatra.weixiao.view.activity.me.UserProfileActivity;
import com.belsatra.weixiao.view.fragment.contacts.ContactsFragment;

import java.util.ArrayList;

/**
 * Searches the contacts tree that ContactsFragment hands over in list for the people whose name
 * holds the typed text; a tapped person opens the profile screen.
 */
public class SearchContactsActivity extends BaseActivity {

    /**
     * Static and set from outside this screen; when it is null, search returns at once and nothing
     * is found.
     */
    public static ArrayList<ContactsPersonEntity> list;

    /**
     * Parallel to the adapter's rows: entry i is the person shown on row i.
     */
    private final ArrayList<ContactsPersonEntity> found = new ArrayList<ContactsPersonEntity>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_contacts);
        updateSubTitleBar(getString(R.string.contacts_search), -1, null);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ListView lv_search = (ListView) findViewById(R.id.lv_search);
        lv_search.setAdapter(adapter);
        lv_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Safe to index because every adapter.add in search is paired with a found.add.
                ContactsPersonEntity entity = found.get(position);
                Intent intent = new Intent(SearchContactsActivity.this, UserProfileActivity.class);
                intent.putExtra("extra_uid_prifile", entity.id);
                intent.putExtra("sid", entity.sid);
                startActivity(intent);
            }
        });
        ((EditText) findViewById(R.id.et_search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both lists are emptied on each edit, so the rows reflect only the current text
                // and are never added to stale results.
                found.clear();
                adapter.clear();
                String key = s.toString().trim();
                // Empty or whitespace-only text lists nobody rather than everybody.
                if (key.length() > 0) {
                    search(list, key);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /** Adds each person of the tree whose name holds key, once per person. */
    private void search(ArrayList<ContactsPersonEntity> nodes, String key) {
        if (nodes == null) {
            return;
        }
        for (ContactsPersonEntity entity : nodes) {
            // Nodes with children are only descended into and never matched themselves; only
            // leaves can be added.
            if (entity.hasChild()) {
                search(entity.data, key);
            } else if (ContactsFragment.PERSONCHAT.equals(entity.node) && entity.name != null
                    && entity.name.contains(key) && !isFound(entity)) {
                // Reached only for a leaf whose node is PERSONCHAT and whose name contains key.
                // The match is case-sensitive String.contains, and isFound keeps a person listed
                // under two groups from being added twice.
                found.add(entity);
                adapter.add(entity.name);
            }
        }
    }

    private boolean isFound(ContactsPersonEntity entity) {
        for (ContactsPersonEntity e : found) {
            // A duplicate needs the same id and an equal non-null sid. For example, id 5 with sid
            // "a" seen twice is listed once. Two entries whose sid is null never count as
            // duplicates.
            if (e.id == entity.id && e.sid != null && e.sid.equals(entity.sid)) {
                return true;
            }
        }
        return false;
    }
}
