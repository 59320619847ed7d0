/*
 * Drives the Me screen under Robolectric for several signed-in accounts. It checks the header
 * texts, which views show or stay gone, the entries the list holds, and the screens that clicks
 * start. Each test signs in first and then builds MeActivity through open(). The helpers read a
 * TextView's text, collect the list's entries, and click an entry by the text it shows. The last
 * two tests follow the intro editor: a saved edit reaches the server and the Me page, and a
 * refused field leaves the account unchanged.
 */
package com.belsatra.weixiao.view.fragment.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belsatra.weixiao.R;
import com.belsatra.weixiao.TestSupport;
import com.belsatra.weixiao.controller.custom.AccountController;
import com.belsatra.weixiao.view.activity.me.EditPersonalIntroActivity;
import com.belsatra.weixiao.view.activity.me.MeActivity;
import com.belsatra.weixiao.view.activity.me.PersonalInfoActivity;
import com.belsatra.weixiao.view.activity.other.VIPWebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.ServerState;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest {

    /**
     * Runs MeFragment.clear() before every test, so each open() starts a fresh page rather than
     * one left by an earlier test or account.
     */
    @Before
    public void freshFragment() {
        MeFragment.clear();
    }

    /**
     * setup() drives the activity through create, start and resume, so the fragment's views are
     * laid out and filled before any caller reads them.
     */
    private static MeActivity open() {
        return Robolectric.buildActivity(MeActivity.class).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Collects the string form of every row whose adapter item id is zero or more and skips rows
     * with a negative id. Only rows with a non-negative id count as entries for the assertions; a
     * null item would appear as "null".
     */
    private static List<String> entries(Activity activity) {
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.list_view)).getAdapter();
        List<String> entries = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItemId(i) >= 0) {
                entries.add(String.valueOf(adapter.getItem(i)));
            }
        }
        return entries;
    }

    /**
     * Clicks the first row whose item's string form equals entry, passing that row's adapter id.
     * Unlike entries(), it does not skip negative-id rows. If no row matches it throws an
     * AssertionError naming the entry, so a missing entry fails the test instead of passing
     * silently.
     */
    private static void tap(Activity activity, String entry) {
        ListView list = (ListView) activity.findViewById(R.id.list_view);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (entry.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError(entry);
    }

    /**
     * Account teacher2 is a teacher still waiting for approval. The checked notice shows, while
     * the check-failure view and the child id stay gone. The intro falls back to the whats_up_1
     * string. The list has the salary and school QR entries but neither the child switch nor the
     * VIP entry.
     */
    @Test
    public void teacherWaitingForApprovalSeesTheNoticeAndTheTeachersEntries() throws Exception {
        TestSupport.signIn("teacher2");
        MeActivity activity = open();

        assertEquals("李强", text(activity, R.id.tv_real_name));
        assertEquals("注册手机:13800000102", text(activity, R.id.tv_class));
        assertEquals(" 老师 ", text(activity, R.id.tv_status));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_checked).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_check_fail).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_children_id).getVisibility());
        assertEquals(activity.getString(R.string.whats_up_1), text(activity, R.id.tv_whats_up));
        List<String> entries = entries(activity);
        assertTrue(entries.contains("我的工资"));
        assertTrue(entries.contains("学校二维码"));
        assertFalse(entries.contains("切换子女"));
        assertFalse(entries.contains("VIP专区"));

        // the header: the avatar opens at its full size, the rest opens the personal info under its title
        activity.findViewById(R.id.iv_avatar).performClick();
        // The expected URL is built from the test server's own base URL, with uid 102 and
        // original=1, and it is the only element of image_urls.
        assertArrayEquals(new String[]{TestSupport.server().url() + "/weixiao/pic.php?uid=102&original=1"},
                shadowOf(activity).getNextStartedActivity().getStringArrayExtra("image_urls"));
        activity.findViewById(R.id.ll_all).performClick();
        Intent info = shadowOf(activity).getNextStartedActivity();
        // The started intent is built into a real PersonalInfoActivity so the check covers the
        // title it actually shows, not only the intent's target.
        assertEquals("个人信息", text(Robolectric.buildActivity(PersonalInfoActivity.class, info).setup().get(), R.id.sub_title_bar_tv_title));
    }

    /**
     * A student shows its student number as the ID, its own intro, and no checked notice or salary
     * entry. Its credit and VIP pages get its grade, class id and student number.
     */
    @Test
    public void studentSeesItsIdCreditAndVipPageWithItsClass() throws Exception {
        TestSupport.signIn("student");
        MeActivity activity = open();

        assertEquals("ID: 30001", text(activity, R.id.tv_children_id));
        assertEquals(" 学生 ", text(activity, R.id.tv_status));
        assertEquals("好好学习", text(activity, R.id.tv_whats_up));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_checked).getVisibility());
        assertFalse(entries(activity).contains("我的工资"));
        // The credit is stored after the page opens, so the test waits for config's userCredit to
        // reach 60. The default of -1 keeps an unset value from ever matching.
        TestSupport.waitFor(() -> activity.getSharedPreferences("config", Context.MODE_PRIVATE).getInt("userCredit", -1) == 60);

        // the credit's new-mark lights the Me tab until the credit page is opened
        assertTrue(activity.getSharedPreferences("user_config", Context.MODE_PRIVATE).getBoolean("meRed", false));
        tap(activity, "我的积分");
        // This read defaults to true, so the assertion passes only if meRed was actually written
        // as false, not merely absent.
        assertFalse(activity.getSharedPreferences("user_config", Context.MODE_PRIVATE).getBoolean("meRed", true));
        Intent credit = shadowOf(activity).getNextStartedActivity();
        assertEquals(VIPWebViewActivity.class.getName(), credit.getComponent().getClassName());
        // The pattern fixes the path, the start of the __api value and the grade, cid and
        // student_number_id parameters at the end, and leaves the rest of __api free to vary.
        assertTrue(credit.getStringExtra("url").matches(".*/integralNew\\?__api=21023_301_.*&grade=3&cid=1001&student_number_id=30001"));

        // The VIP entry carries the same trailing parameters as the credit page but uses the
        // k12Pay path.
        tap(activity, "VIP专区");
        Intent vip = shadowOf(activity).getNextStartedActivity();
        assertTrue(vip.getStringExtra("url").matches(".*/k12Pay\\?__api=21023_301_.*&grade=3&cid=1001&student_number_id=30001"));
    }

    /**
     * The title is the fourth comma-separated name in user_config's tabNames. The parent account
     * also gets the child-switch entry.
     */
    @Test
    public void titleIsTheFourthTabName() throws Exception {
        TestSupport.signIn("parent");
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("user_config", Context.MODE_PRIVATE).edit().putString("tabNames", "学校,班级,消息,我的家").commit();
        MeActivity parent = open();
        assertEquals("我的家", text(parent, R.id.sub_title_bar_tv_title));
        assertEquals(" 家长 ", text(parent, R.id.tv_status));
        assertTrue(entries(parent).contains("切换子女"));

        // The fragment is cleared again so the second page reads the new tabNames. With only three
        // names there is no fourth, and the title falls back to the default checked below.
        MeFragment.clear();
        context.getSharedPreferences("user_config", Context.MODE_PRIVATE).edit().putString("tabNames", "学校,班级,消息").commit();
        assertEquals("我", text(open(), R.id.sub_title_bar_tv_title));
    }

    @Test
    public void introEditedIsSavedAndShown() throws Exception {
        TestSupport.signIn("teacher2");
        StandInServer server = TestSupport.server();
        MeActivity me = open();

        // Clicking the intro starts the editor with field set to spacenote. The intent is then
        // built into a real editor activity so its save path actually runs.
        me.findViewById(R.id.tv_whats_up).performClick();
        Intent edit = shadowOf(me).getNextStartedActivity();
        assertEquals("spacenote", edit.getStringExtra("field"));
        EditPersonalIntroActivity editor = Robolectric.buildActivity(EditPersonalIntroActivity.class, edit).setup().get();
        assertEquals(me.getString(R.string.personal_intro_hint), ((EditText) editor.findViewById(R.id.et_content)).getHint().toString());
        ((EditText) editor.findViewById(R.id.et_content)).setText("热爱教育");
        editor.findViewById(R.id.sub_title_bar_ll_btn_right).performClick();
        // The save goes through the server, so the test waits until the editor is finishing rather
        // than checking right after the click.
        TestSupport.waitFor(editor::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // Reads whatsUp from the second element of the server state's accounts array, which this
        // test expects to hold teacher2's new text.
        assertEquals("热爱教育", ServerState.of(server).getAsJsonArray("accounts").get(1).getAsJsonObject().get("whatsUp").getAsString());
        assertEquals("热爱教育", text(me, R.id.tv_whats_up));
        // Once the intro holds text, the test expects its view to be no longer clickable.
        assertFalse(me.findViewById(R.id.tv_whats_up).isClickable());
    }

    /**
     * The editor is started directly with field nickname and an empty value. The test expects the
     * save to be refused: an error toast, an open editor, and an account whatsUp that is still
     * empty.
     */
    @Test
    public void fieldTheServerRefusesIsNotSaved() throws Exception {
        TestSupport.signIn("teacher2");
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), EditPersonalIntroActivity.class)
                .putExtra("field", "nickname").putExtra("value", "");
        EditPersonalIntroActivity editor = Robolectric.buildActivity(EditPersonalIntroActivity.class, edit).setup().get();
        ((EditText) editor.findViewById(R.id.et_content)).setText("热爱教育");
        editor.findViewById(R.id.sub_title_bar_ll_btn_right).performClick();
        // The toast is the only sign that the refused save has ended, so the test waits for one
        // before asserting.
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(editor.getString(R.string.network_or_server_error), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        assertEquals("", AccountController.getAccount().whatsUp);
    }
}
