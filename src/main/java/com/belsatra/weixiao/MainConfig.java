/*
 * Holds the app's process-wide configuration as mutable static fields and builds the signed query
 * that server requests carry. On class load, the field initializers set the environment flag and
 * school values first. The static block then derives the base addresses from isTestService and
 * fills classHashMap, which turns an integer module key into the Activity class to open. getAPI
 * assembles the query that newBaseUrl ends with, signing it with a random number and an MD5 over
 * the user id, sid and user key. Nothing here reacts when isTestService or sid change later, so
 * callers must rerun the init methods themselves.
 */
package com.belsatra.weixiao;

import android.annotation.SuppressLint;
import android.util.Log;

import com.belsatra.weixiao.controller.custom.AccountController;
import com.belsatra.weixiao.controller.utils.AppUtils;
import com.belsatra.weixiao.controller.utils.StringUtil;
import com.belsatra.weixiao.model.dao.ConfigDao;
import com.belsatra.weixiao.model.dao.UserConfigDao;
import com.belsatra.weixiao.view.activity.attence.ExamineResultListActivity;
import com.belsatra.weixiao.view.activity.camera.CameraActivity;
import com.belsatra.weixiao.view.activity.carpooling.CarPoolingActivity;
import com.belsatra.weixiao.view.activity.checkin.CheckInActivity;
import com.belsatra.weixiao.view.activity.circle.CircleActivity;
import com.belsatra.weixiao.view.activity.classes.ClassNewsActivity;
import com.belsatra.weixiao.view.activity.classes.ClassTableActivity;
import com.belsatra.weixiao.view.activity.classes.ClassThreadActivity;
import com.belsatra.weixiao.view.activity.classes.HomeworkListActivity;
import com.belsatra.weixiao.view.activity.classes.ManageClassMembersActivity;
import com.belsatra.weixiao.view.activity.cloudstorage.DocumentActivity;
import com.belsatra.weixiao.view.activity.contacts.ContactsActivity;
import com.belsatra.weixiao.view.activity.contacts.GroupChatActivity;
import com.belsatra.weixiao.view.activity.documentapproval.DocumentApprovalActivity;
import com.belsatra.weixiao.view.activity.eduin.EduinActivity;
import com.belsatra.weixiao.view.activity.eduin.EduinEntranceActivity;
import com.belsatra.weixiao.view.activity.event.EventListActivity;
import com.belsatra.weixiao.view.activity.forums.ForumsListActivity;
import com.belsatra.weixiao.view.activity.growthspace.GrowthMainActivity;
import com.belsatra.weixiao.view.activity.growthspace.SpaceListActivity;
import com.belsatra.weixiao.view.activity.leave.LeaveActivity;
import com.belsatra.weixiao.view.activity.mail.MailActivity;
import com.belsatra.weixiao.view.activity.monitor.MonitorListActivity;
import com.belsatra.weixiao.view.activity.news.HeadlineListActivity;
import com.belsatra.weixiao.view.activity.news.NewsListActivity;
import com.belsatra.weixiao.view.activity.other.CityServiceActivity;
import com.belsatra.weixiao.view.activity.other.HtmlActivity;
import com.belsatra.weixiao.view.activity.other.SchoolListBureauActivity;
import com.belsatra.weixiao.view.activity.other.WebViewActivity;
import com.belsatra.weixiao.view.activity.overturn.OverturnSchoolActivity;
import com.belsatra.weixiao.view.activity.radio.SchoolRadioHistoryActivity;
import com.belsatra.weixiao.view.activity.repairitems.RepairItemsActivity;
import com.belsatra.weixiao.view.activity.school2school.SchoolContactListActivity;
import com.belsatra.weixiao.view.activity.subscription.SubscriptionActivity;
import com.belsatra.weixiao.view.activity.wiki.WikiMainActivity;
import com.imitation.Zxing.CaptureActivity;

import java.security.SecureRandom;
import java.util.HashMap;

/**
 * No instances are made; every member is static, so all callers share one copy of each value.
 */
public class MainConfig {

    /**
     * Module keys sit in a small range up to 44, a large range from 10001, and the values 12345
     * and 99999. Each value must stay unique, because classHashMap uses them as keys and a
     * repeated value would make the later put replace the earlier Activity.
     */
    public final static int KEY_NewsListActivity = 1;  //新闻搜索界面
    public final static int KEY_ForumsListActivity = 2;  //微友圈搜索界面
    public final static int KEY_EventListActivity = 3;//活动搜索类型
    public final static int KEY_MyClassActivity = 4; // 我的班级（有）

    public final static int KEY_ClassNewsActivity = 14;      //班级新闻
    public final static int KEY_ClassTableActivity = 7;      //班级表
    public final static int KEY_HomeWorkActivity = 8;//作业
    public final static int KEY_WikiActivity = 9; // 维基首页
    public final static int KEY_ContactsActivity = 10;//通讯录
    public final static int KEY_EduinActivity = 11;
    public final static int KEY_OverturnSchoolActivity = 12;
    public final static int KEY_ClassThreadActivity = 13; // 班级动态
    public final static int KEY_ClassMemberActivity = 18; //班级成员
    public final static int KEY_ClassCircleActivity = 19; //班级微友圈
    public final static int KEY_SchoolRadioActivity = 20; //学校广播-
    public final static int KEY_SubscriptionActivity = 21;//订阅/关注
    public final static int KEY_ClassGroupActivity = 22;
    public final static int KEY_SCHOOL_OUTER_LINK = 23;//学校外部链接
    public final static int KEY_HTML = 24;
    public final static int KEY_MonitorListActivity = 25;
    public final static int KEY_GrowthSpaceActivity = 26; // 成长空间的入口
    public final static int KEY_SchoolListBureauActivity = 27; //教育局时候进入的切换学校的界面
    public final static int KEY_SchoolNewsListActivity = 28; //新闻列表页面
    public final static int KEY_SpaceListActivity = 29; // 成长空间的列表
    public final static int KEY_CLASS_LEAVE = 30; //班级请假（有）
    public final static int KEY_SCHOOL_HEADLINE = 31; //学校的头条

    public final static int KEY_CircleActivity = 10001;
    public final static int KEY_School2SchoolActivity = 10002;//跨校通讯录
    public final static int KEY_CaptureActivity = 10003;//二维码扫描
    public final static int KEY_CityServiceActivity = 10004; //城市服务
    public final static int KEY_ScoreModule = 10006;
    public final static int KEY_SCHOOL_LEAVE = 10007;
    public final static int KEY_DATA_ANALYSIS = 10008;
    public final static int KEY_SCHOOL_LEAVE_MINE = 10009;
    public final static int KEY_SCHOOL_LEAVE_APPROVAL = 10010;
    public final static int KEY_CHECK_IN = 10011;       //3.0的全校签到
    public final static int KEY_CAR_POOLING = 10012;    //拼车
    public final static int KEY_REPAIR_ITEMS = 10013;    //报修
    public final static int KEY_DOCUMENT_APPROVAL = 10014;    //审批
    public final static int KEY_SCHOOLMASTER_MAIL = 43;    //校长信箱
    public final static int KEY_SCHOOL_CIRCLE = 44;        //校友圈
    public final static int KEY_SCHOOL_TO_SCHOOL = 42;
    public final static int KEY_CLASS_FILE = 37;       //班级的文档
    public final static int KEY_SCHOOL_FILE = 36;       //校园的文档
    public final static int KEY_HOT_INFORMATION = 38; //热点  用于我关注的页面的内容列表
    public final static int KEY_EDUIN_FIND = 39;    //教育黄页
    public final static int KEY_CHECK_IN_CLASS = 40; //签到 三年级班级
    public final static int KEY_CAMERA = 41; //签到 摄像头
    public static final int KEY_CLAZZ_EXAMINE = 10031;   //智能手环 学生的考试结果列表
    public static final int KEY_CLAZZ_EXAMINE_STUDENT = 10032;   //智能手环 学生的考试结果列表
    public static final int KEY_CLAZZ_EXAMINE_NORMAL = 10037;   //智能手环 学生的考试结果列表
    public static final int KEY_CLAZZ_EXAMINE_STUDENT_NORMAL = 10038;   //普通考试列表的列表
    public static final int KEY_CLAZZ_CHOOSE_SUBJECTS = 11001;            //智能手环 选择科目

    public final static int KEY_BodyModule = 10005;
    public final static int KEY_MY_GZ = 12345;
    public final static int KEY_SCHOOL_SHOPING = 99999;

    private static final String TAG = "MainConfig";
    /**
     * Lint suggests SparseArray for Integer-keyed maps, and the annotation silences that check.
     * Keys that never get a put in the static block, such as KEY_MyClassActivity, KEY_ScoreModule
     * and KEY_BodyModule, make get return null, so lookups must handle null.
     */
    @SuppressLint("UseSparseArrays")
    public static HashMap<Integer, Class> classHashMap = new HashMap<Integer, Class>();

    //==以下为联锁标记信息==//
    public static boolean isTestService = false;
    public static boolean isBureau = false;     //当前登录的人是否是教育局用户
    /**
     * getAPI reads sid twice: raw inside the __api value, and with null turned into "0" inside the
     * MD5 input.
     */
    public static String sid = "21023";
    /**
     * Read and written through getPigToken and setPigToken; being public, it can also be assigned
     * directly.
     */
    public static String pigToken = "YOUR_PIG_TOKEN";
    public static boolean sendCrashMail = false;
    public static String schoolName = "示例县育才书院";
    public static String iconName = "育才书院";
    /**
     * Resolved from the generated R class at class load, so it holds a resource id, not image
     * data.
     */
    public static int icon_id = R.drawable.icon_common;

    //以下为三人猪猪通用信息
    public static String newBaseUrl = "";
    public static String imgUrl = "";

    public static String pigUrl = "";
    public static String weikeUrl = "";

    public static String pigVersion = "A3.5.0";
    public static String pigOutVersion = "a9.9.9";

    public static String userTeacher = "1";
    public static String userParent = "2";
    public static String userStudent = "3";
    public static String roleTeacher = "teacher";

    public static String getPigToken() {
        return pigToken;
    }

    public static void setPigToken(String pigToken) {
        MainConfig.pigToken = pigToken;
    }

    static {
        // This block runs after every field initializer above it, because Java runs static
        // initializers in textual order. That is why isTestService, sid and classHashMap already
        // hold their values here. If the block were moved above those fields, classHashMap would
        // still be null at the first put, and sid would be null.
        initUrl();
        initPigUrl();
        initWeikeUrl();
        // Several keys share one Activity: WebViewActivity has seven, ExamineResultListActivity
        // four and CircleActivity three. Because of this, an Activity class cannot be mapped back
        // to a single key.
        classHashMap.put(KEY_SchoolNewsListActivity, NewsListActivity.class);
        classHashMap.put(KEY_NewsListActivity, NewsListActivity.class);
        classHashMap.put(KEY_ForumsListActivity, ForumsListActivity.class);
        classHashMap.put(KEY_EventListActivity, EventListActivity.class);
        classHashMap.put(KEY_WikiActivity, WikiMainActivity.class);
        classHashMap.put(KEY_ContactsActivity, ContactsActivity.class);
        classHashMap.put(KEY_EduinActivity, EduinActivity.class);
        classHashMap.put(KEY_OverturnSchoolActivity, OverturnSchoolActivity.class);
        classHashMap.put(KEY_ClassNewsActivity, ClassNewsActivity.class);
        classHashMap.put(KEY_ClassThreadActivity, ClassThreadActivity.class);
        classHashMap.put(KEY_ClassTableActivity, ClassTableActivity.class);
        classHashMap.put(KEY_HomeWorkActivity, HomeworkListActivity.class);
        classHashMap.put(KEY_ClassMemberActivity, ManageClassMembersActivity.class);
        classHashMap.put(KEY_ClassCircleActivity, CircleActivity.class);
        classHashMap.put(KEY_SchoolRadioActivity, SchoolRadioHistoryActivity.class);
        classHashMap.put(KEY_SubscriptionActivity, SubscriptionActivity.class);
        classHashMap.put(KEY_CircleActivity, CircleActivity.class);
        classHashMap.put(KEY_SCHOOL_CIRCLE, CircleActivity.class);
        classHashMap.put(KEY_School2SchoolActivity, SchoolContactListActivity.class);
        classHashMap.put(KEY_SCHOOL_TO_SCHOOL, SchoolContactListActivity.class);
        classHashMap.put(KEY_ClassGroupActivity, GroupChatActivity.class);
        classHashMap.put(KEY_CaptureActivity, CaptureActivity.class);
        classHashMap.put(KEY_SCHOOL_OUTER_LINK, WebViewActivity.class);
        classHashMap.put(KEY_SCHOOL_SHOPING, WebViewActivity.class);  //商品页面
        classHashMap.put(KEY_HTML, HtmlActivity.class);
        classHashMap.put(KEY_CityServiceActivity, CityServiceActivity.class);
        classHashMap.put(KEY_MonitorListActivity, MonitorListActivity.class);
        classHashMap.put(KEY_GrowthSpaceActivity, GrowthMainActivity.class);
        classHashMap.put(KEY_SchoolListBureauActivity, SchoolListBureauActivity.class);
        classHashMap.put(KEY_SpaceListActivity, SpaceListActivity.class);   // 班级荣誉等相册的列表
        classHashMap.put(KEY_CLASS_LEAVE, WebViewActivity.class);   //  班级请假（非有）
        classHashMap.put(KEY_SCHOOL_LEAVE, LeaveActivity.class);   //  校园请假（非有）
        classHashMap.put(KEY_SCHOOL_FILE, DocumentActivity.class);    // 资料 校园
        classHashMap.put(KEY_CLASS_FILE, DocumentActivity.class);    // 资料 班级
        classHashMap.put(KEY_HOT_INFORMATION, WebViewActivity.class);    //热点页面
        classHashMap.put(KEY_EDUIN_FIND, EduinEntranceActivity.class);     //教育黄页  吧黄页中的内容聚合到一起
        classHashMap.put(KEY_SCHOOL_HEADLINE, HeadlineListActivity.class);     //学校的头条列表
        classHashMap.put(KEY_DATA_ANALYSIS, WebViewActivity.class);     //校风校貌
        classHashMap.put(KEY_CHECK_IN, CheckInActivity.class);     //3.0校易勤 全校签到
        classHashMap.put(KEY_CHECK_IN_CLASS, CheckInActivity.class);     //三年级班级的签到
        classHashMap.put(KEY_MY_GZ, WebViewActivity.class);      //我的关注中的链接
        classHashMap.put(KEY_CAR_POOLING, CarPoolingActivity.class);      //拼车
        classHashMap.put(KEY_REPAIR_ITEMS, RepairItemsActivity.class);      //报修
        classHashMap.put(KEY_CAMERA, CameraActivity.class);      //监控
        classHashMap.put(KEY_DOCUMENT_APPROVAL, DocumentApprovalActivity.class);      //审批
        classHashMap.put(KEY_SCHOOLMASTER_MAIL, MailActivity.class);      //校长信箱
        classHashMap.put(KEY_CLAZZ_EXAMINE, ExamineResultListActivity.class);      //智能手环 班级的列表
        classHashMap.put(KEY_CLAZZ_EXAMINE_STUDENT, ExamineResultListActivity.class);      //智能手环 学生的列表 可以选择科目
        classHashMap.put(KEY_CLAZZ_EXAMINE_NORMAL, ExamineResultListActivity.class);      //智能手环 班级的列表
        classHashMap.put(KEY_CLAZZ_EXAMINE_STUDENT_NORMAL, ExamineResultListActivity.class);      //智能手环 学生的列表 可以选择科目
        classHashMap.put(KEY_CLAZZ_CHOOSE_SUBJECTS, WebViewActivity.class);      //智能手环 选择科目
    }

    /**
     * isTestService picks the test or the live host. newBaseUrl gets the result of getAPI
     * appended, while imgUrl ends at the bare "?".
     */
    public static void initUrl() {
        if (isTestService) {
            newBaseUrl = "http://api-test.campus.example/weixiao/api.php?" + getAPI();
            imgUrl = "http://api-test.campus.example/weixiao/pic.php?";
        } else {
            newBaseUrl = "http://api.campus.example/weixiao/api.php?" + getAPI();
            imgUrl = "http://www.campus.example/weixiao/pic.php?";
        }
    }

    /**
     * Depends only on isTestService, so it needs rerunning only when that flag changes.
     */
    public static void initPigUrl() {
        if (isTestService) {
            pigUrl = "http://hw-test.homework.example/me2/api/";
        } else {
            pigUrl = "http://hw.homework.example/me2/api/";
        }
    }

    /**
     * Same host and script as newBaseUrl, but without the "?" and without the signed query.
     */
    public static void initWeikeUrl() {
        if (isTestService) {
            weikeUrl = "http://api-test.campus.example/weixiao/api.php";
        } else {
            weikeUrl = "http://api.campus.example/weixiao/api.php";
        }
    }

    /**
     * Builds the signed query fragment. The __api value joins sid, the uid, a fixed 3, the app
     * version code and name, the device and the OS version with underscores. love, key and grade
     * then follow as separate parameters. Every call draws a new love, so two calls give different
     * key values.
     */
    public static String getAPI() {

        final String api = "__api=" + sid + "_" + ConfigDao.getInstance().getUID() + "_" + "3" + "_" + AppUtils.getVersionCode() + "_" + AppUtils.getVersionName() + "_" + AppUtils.getDevice() + "_" + AppUtils.getOSVersion();//参数拼装
        // nextInt(900000) returns 0 to 899999, so love always has six digits, from 100000 (draw 0)
        // to 999999 (draw 899999).
        final int love = 100000 + new SecureRandom().nextInt(900000);
        String sidOrZero;
        if (sid == null) {
            sidOrZero = "0";
        } else {
            sidOrZero = sid;
        }
        Log.e(TAG, "getAPI: uid is " + ConfigDao.getInstance().getUID());
        Log.e(TAG, "getAPI: sid is " + sidOrZero);
        Log.e(TAG, "getAPI: love is " + love);
        // Example: uid 7, sid "21023" and love 123456 hash the string "721023123456" followed by
        // the user key. Changing the order of these fields changes the hash.
        String key_md5 = StringUtil.getMD5Str(ConfigDao.getInstance().getUID() + sidOrZero + love + UserConfigDao.getInstance().getUserKey());
        final String str = api + "&love=" + love + "&key=" + key_md5 + "&grade=" + ConfigDao.getInstance().getUserType();
        // Removes every space anywhere in the assembled string, so a device value such as "ab cd"
        // is sent as "abcd".
        return str.replace(" ", "");
    }

    /**
     * Calls AccountController.finishAll before MainApplication.clearCache. Neither the URLs, the
     * token nor classHashMap are reset here.
     */
    public static void exit() {
        AccountController.finishAll();
        MainApplication.clearCache();
    }
}
