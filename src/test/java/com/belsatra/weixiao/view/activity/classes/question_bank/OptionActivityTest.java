/*
 * Tests the question-bank option screen: which ranges and way it shows, saving them, how the
 * question bank screen reacts to the returned way, and that a save with no range is refused. It
 * reuses QuestionBankActivityTest's setup, sign-in, subject and grade choice, and tree helper, so
 * both classes prepare server state the same way. ranges() waits until the option list holds its
 * four ranges before anything is checked.
 */
package com.belsatra.weixiao.view.activity.classes.question_bank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belsatra.weixiao.MainApplication;
import com.belsatra.weixiao.R;
import com.belsatra.weixiao.TestSupport;
import com.belsatra.weixiao.model.jentity.OptionInfoEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OptionActivityTest {

    /**
     * Waiting for exactly four items keeps checks from running on a list that is still loading.
     */
    private static ListView ranges(Activity activity) throws Exception {
        ListView list = (ListView) activity.findViewById(R.id.lv_option);
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        return list;
    }

    private static boolean selected(ListView list, int position) {
        return ((OptionInfoEntity.DataBean.AssignRangeBean) list.getAdapter().getItem(position)).isSelected();
    }

    @Before
    public void freshPages() throws Exception {
        // Runs the other test class's per-test setup so the pages start fresh here too.
        new QuestionBankActivityTest().freshPages();
    }

    @Test
    public void optionsAreSavedAndReadBackAndTheWayReloadsThePages() throws Exception {
        QuestionBankActivityTest.signIn("teacher");
        QuestionBankActivityTest.choose(2, 3);
        QuestionBankActivity bank = Robolectric.buildActivity(QuestionBankActivity.class).setup().get();
        ListView before = QuestionBankActivityTest.tree(bank);
        ((View) before.getParent().getParent()).findViewById(R.id.iv_bottom_left).performClick(); // automatic mode
        // The right title button opens a popup menu, whose item 1 starts the option screen for a
        // result.
        bank.findViewById(R.id.sub_title_bar_ll_right).performClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.performItemClick(null, 1, 1);
        Intent asked = shadowOf(bank).getNextStartedActivityForResult().intent;
        assertEquals(OptionActivity.class.getName(), asked.getComponent().getClassName());

        OptionActivity options = Robolectric.buildActivity(OptionActivity.class, asked).setup().get();
        ListView list = ranges(options);
        assertEquals("按知识点", ((TextView) options.findViewById(R.id.tab_left_tv)).getText().toString());
        // The saved options start with ranges 0 and 1 selected, range 2 unselected, and the
        // textbook row hidden on the knowledge-point tab.
        assertTrue(selected(list, 0) && selected(list, 1) && !selected(list, 2));
        assertEquals(View.GONE, options.findViewById(R.id.rl_teaching_material).getVisibility());

        // the textbook way shows the saved edition; ranges 提高练习 and 单元测试
        options.findViewById(R.id.tab_right_tv).performClick();
        assertEquals(View.VISIBLE, options.findViewById(R.id.rl_teaching_material).getVisibility());
        assertEquals("人教版", ((TextView) options.findViewById(R.id.tv_teaching_material)).getText().toString());
        // Each click toggles a range, so range 0 goes off and range 2 on, leaving 1 and 2 as read
        // back below.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 2, 2);
        options.findViewById(R.id.sub_title_bar_ll_btn_right).performClick();
        TestSupport.waitFor(options::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(options).getResultCode());
        // The textbook way comes back as wayId 2.
        assertEquals(2, shadowOf(options).getResultIntent().getIntExtra("wayId", 0));

        // the way returned is kept and the question bank page reloads the textbook's tree
        shadowOf(bank).receiveResult(asked, Activity.RESULT_OK, shadowOf(options).getResultIntent());
        // The returned way is kept both in the application and in preferences under the key
        // prefixed with 101.
        assertEquals(2, ((MainApplication) bank.getApplication()).getWayId());
        assertEquals(2, bank.getSharedPreferences("101subject&grade&wayId", Context.MODE_PRIVATE).getInt("wayId", 0));
        ListView tree = (ListView) bank.findViewById(R.id.treeview);
        // The tree reloads to a single element with id 300, whose tick is shown.
        TestSupport.waitFor(() -> tree.getAdapter() != null && tree.getAdapter().getCount() == 1
                && "300".equals(((com.belsatra.weixiao.controller.utils.treeview.Element) tree.getAdapter().getItem(0)).getId()));
        assertEquals(View.VISIBLE, tree.getAdapter().getView(0, null, tree).findViewById(R.id.iv_tree_tick).getVisibility());

        // read back
        OptionActivity again = Robolectric.buildActivity(OptionActivity.class).setup().get();
        ListView saved = ranges(again);
        assertTrue(!selected(saved, 0) && selected(saved, 1) && selected(saved, 2) && !selected(saved, 3));
        assertEquals(View.VISIBLE, again.findViewById(R.id.rl_teaching_material).getVisibility());
    }

    @Test
    public void aSaveWithNoRangeIsRefused() throws Exception {
        QuestionBankActivityTest.signIn("teacher");
        ((MainApplication) RuntimeEnvironment.getApplication()).setWayId(1);
        OptionActivity options = Robolectric.buildActivity(OptionActivity.class).setup().get();
        ListView list = ranges(options);
        // These two clicks deselect ranges 0 and 1, the ones selected at start, so no range is
        // left.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 1, 1);
        options.findViewById(R.id.sub_title_bar_ll_btn_right).performClick();
        // The toast is checked right after the click with no wait, so the refusal happens before
        // any request, and the screen stays open.
        assertEquals("出题选项至少选择一项", ShadowToast.getTextOfLatestToast());
        assertFalse(options.isFinishing());
    }
}
