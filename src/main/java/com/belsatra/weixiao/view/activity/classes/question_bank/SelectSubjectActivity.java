/*
 * Fetches the subject list once through PigController and fills two lists in step: subjects with
 * the raw JSON objects and names with the row labels. A tapped row's position therefore indexes
 * both lists. The chosen entry's ids then go back to the caller in the result intent.
 */
package com.belsatra.weixiao.view.activity.classes.question_bank;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belsatra.weixiao.R;
import com.belsatra.weixiao.controller.custom.PigController;
import com.belsatra.weixiao.controller.utils.SimpleCallback;
import com.belsatra.weixiao.view.activity.BaseActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the subjects with their grades that the homework API gives; the one tapped goes back as
 * "subjectId" and "gradeId" with RESULT_OK.
 */
public class SelectSubjectActivity extends BaseActivity {

    /**
     * Kept in the same order as the adapter's names, so a row position picks the matching object.
     */
    private final List<JSONObject> subjects = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_subject);
        updateSubTitleBar("选择科目", -1, null);

        final List<String> names = new ArrayList<>();
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.item_qb_subject, R.id.tv_subject_name, names);
        ListView listView = (ListView) findViewById(R.id.lv_subject);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Valid for any tapped row, because every label added to names came with its
                // subject in the same loop step.
                JSONObject subject = subjects.get(position);
                Intent intent = new Intent();
                // optInt gives 0 when the key is missing or not a number, so the caller can
                // receive 0 ids.
                intent.putExtra("subjectId", subject.optInt("subjectId"));
                intent.putExtra("gradeId", subject.optInt("gradeId"));
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        PigController.getInstance().getSubject("getSubject", new SimpleCallback() {
            @Override
            public void onCallback(Object data) {
                // Hidden first, before any outcome, so the loading view never stays over the tips
                // or the list.
                findViewById(R.id.rl_loading).setVisibility(View.GONE);
                JSONObject answer = (JSONObject) data;
                // A "result" other than 0, a missing "result" (read as -1) or a missing "data"
                // array all lead to the failure branch.
                JSONArray list = answer.optInt("result", -1) == 0 ? answer.optJSONArray("data") : null;
                if (list == null) {
                    // Shows the server's "msg", or the generic network error text when there is no
                    // "msg".
                    showTipsView(answer.optString("msg", getString(R.string.network_or_server_error)));
                    return;
                }
                for (int i = 0; i < list.length(); i++) {
                    JSONObject subject = list.optJSONObject(i);
                    subjects.add(subject);
                    // Example: gradeName "Grade 3" and subjectName "Math" give the label "Grade 3
                    // Math".
                    names.add(subject.optString("gradeName") + " " + subject.optString("subjectName"));
                }
                // names was changed directly rather than through the adapter, so the list
                // refreshes only on this call.
                adapter.notifyDataSetChanged();
                // An empty "data" array still counts as success, but the no-data tip is shown.
                if (subjects.isEmpty()) {
                    showTipsView("抱歉，此页没有数据");
                }
            }
        });
    }
}
