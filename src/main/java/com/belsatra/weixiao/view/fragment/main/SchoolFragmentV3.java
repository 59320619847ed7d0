/*
 * Builds the school home tab: a pull-to-refresh news list whose header holds a paged grid of
 * school modules with indicator dots, school and class photo previews, and an update-time label.
 * Creating the view wires the layout and starts a first fetch, and getData's reply feeds
 * setHeaderUI, which fills the module grid, the photo slots and the news list. Load-more appends
 * further pages to the shared newList. The first time the tab becomes visible, a delayed handler
 * message leads through a worker thread to a second fetch and to more local-broadcast
 * registrations, all on one receiver that onDestroy removes. Tapping a module opens the activity
 * mapped to its type, with extras chosen by the module's kind.
 */
package com.belsatra.weixiao.view.fragment.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belsatra.weixiao.MainConfig;
import com.belsatra.weixiao.R;
import com.belsatra.weixiao.controller.custom.ModuleController;
import com.belsatra.weixiao.controller.custom.PigController;
import com.belsatra.weixiao.controller.custom.RedDotController;
import com.belsatra.weixiao.controller.utils.DateUtil;
import com.belsatra.weixiao.controller.utils.JsonUtils;
import com.belsatra.weixiao.controller.utils.Log;
import com.belsatra.weixiao.controller.utils.SimpleCallback;
import com.belsatra.weixiao.controller.utils.ToastUtil;
import com.belsatra.weixiao.model.dao.ConfigDao;
import com.belsatra.weixiao.model.dao.UserConfigDao;
import com.belsatra.weixiao.model.jentity.ModuleEntity;
import com.belsatra.weixiao.model.jentity.ResultEntity;
import com.belsatra.weixiao.model.jentity.SchoolFragmentAlbumsEntity;
import com.belsatra.weixiao.model.jentity.SchoolFragmentEntityV3;
import com.belsatra.weixiao.model.jentity.SchoolFragmentPreviewNews;
import com.belsatra.weixiao.model.jentity.SchoolFragmentPreviewPhotoEntity;
import com.belsatra.weixiao.model.jentity.SchoolPreviewNewListEntity;
import com.belsatra.weixiao.model.jentity.SchoolShopTestEntity;
import com.belsatra.weixiao.usage.UsageReportManager;
import com.belsatra.weixiao.view.activity.me.MeActivity;
import com.belsatra.weixiao.view.activity.news.NewsDetailActivity;
import com.belsatra.weixiao.view.activity.other.WebViewActivity;
import com.belsatra.weixiao.view.activity.schoolalbums.SchoolAlbumsActivity;
import com.belsatra.weixiao.view.adapter.SchoolFragmentMoudleAdapter;
import com.belsatra.weixiao.view.adapter.SchoolFragmentNewListAdapter;
import com.belsatra.weixiao.view.customview.ViewPagerForScrollView;
import com.belsatra.weixiao.view.customview.pulltorefresh.XListView;
import com.belsatra.weixiao.view.customview.viewpager.ImagePagerActivity;
import com.belsatra.weixiao.view.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SchoolFragmentV3 extends BaseFragment {
    private static final String TAG = "SchoolFragmentV3";
    /**
     * Handler message value that starts the deferred setup; any other value runs the fetch and the
     * receiver registration.
     */
    private static final int VISIBLE_TO_USER = 0;
    /**
     * Shared instance handed out by newInstance until clear resets it to null.
     */
    private static SchoolFragmentV3 sFragment;
    private View contextView;
    /**
     * Set in onCreate and cleared on the first visible hint, so the delayed setup runs once per
     * created fragment.
     */
    private boolean isFirstLoad;

    private SchoolFragmentMoudleAdapter mMoudleAdapter;
    private SchoolFragmentNewListAdapter mNewListAdapter;

    private XListView list_view;
    private RelativeLayout rl_loading;
    private RelativeLayout rl_module_bg_all;
    private RelativeLayout rl_null_data_tip;
    private ImageView iv_me_new;
    private ViewPagerForScrollView vp_school_moudle;
    private TextView tv_update_time;
    private LinearLayout ll_moudle_indicator;
    private ArrayList<ImageView> ivIndicators = new ArrayList<ImageView>();

    private LinearLayout ll_header_top_bg;

    /**
     * Image slots filled by setReviewPhotosUI, which indexes school slots 0 to 2 and class slots 0
     * to 3, so these lists must hold exactly three and four views.
     */
    private ArrayList<ImageView> schoolPhotoPreviewImg = new ArrayList<>();
    private ArrayList<ImageView> classPhotoPreviewImg = new ArrayList<>();

    /**
     * News currently shown; replaced by the first page of each header reply and extended by each
     * load-more page, and also used to map list clicks back to entries.
     */
    private ArrayList<SchoolPreviewNewListEntity> newList;

    /**
     * Last selected module page, kept so that rebuilt indicator dots highlight the same page.
     */
    private int indicatorIndex = 0;

    /**
     * Returns the cached fragment, creating it on the first call; after clear the next call builds
     * a new one.
     */
    public static SchoolFragmentV3 newInstance() {
        if (sFragment == null) {
            sFragment = new SchoolFragmentV3();
        }
        return sFragment;
    }

    public static void clear() {
        sFragment = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isFirstLoad = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contextView = inflater.inflate(R.layout.fragment_school_v3, container, false);
        setContextView(contextView);

        // This setup also calls getData, so a fetch starts when the view is built, before the tab
        // is necessarily shown.
        initUnLoadDataUI();
        registerNewDotReceivers();
        return contextView;
    }

    private void registerNewDotReceivers() {
        // From view creation only ACTION_UPDATE_SCHOOL is heard; the other actions join the same
        // receiver once the tab is first shown.
        IntentFilter orderFilter = new IntentFilter();
        orderFilter.addAction("ACTION_UPDATE_SCHOOL");
        // reuse the receiver when the view is built again, so the unregister in onDestroy still
        // removes every registration
        if (newReceiver == null) {
            newReceiver = new NewBroadcastReceiver();
        }
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(newReceiver, orderFilter);
    }

    private void initUnLoadDataUI() {
        rl_loading = (RelativeLayout) contextView.findViewById(R.id.rl_loading);
        list_view = (XListView) contextView.findViewById(R.id.list_view);

        // Load-more stays off until a news reply reports a further page through hasNext.
        list_view.setHeaderBackgroundResource(R.color.common_growth_bg);
        list_view.setPullRefreshEnable(true);
        list_view.setPullLoadEnable(false);
        list_view.setXListViewListener(ixListViewListener);
        list_view.setOnItemClickListener(mItemClickListener);
        // The header goes in before setAdapter below, since older Android releases reject ListView
        // headers added after an adapter is set.
        initHeaderView();
        mNewListAdapter = new SchoolFragmentNewListAdapter(getActivity(), true);
        list_view.setAdapter(mNewListAdapter);
        // setTitle needs iv_me_new, which initHeaderView looks up, so it has to come after the
        // header is built.
        setTitle();

        getData();
    }

    private void setTitle() {
        // Shows the school name and the stored avatar in the title; tapping the title opens
        // MeActivity.
        upDateFragmentTitleV3(MainConfig.schoolName, ConfigDao.getInstance().getAvatarUrl(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MeActivity.class);
                startActivity(intent);
            }
        });

        // The red dot shows when any of the four settings flags checked by systemSettingHasNew is
        // set.
        if (systemSettingHasNew()) {
            iv_me_new.setVisibility(View.VISIBLE);
        } else {
            iv_me_new.setVisibility(View.GONE);
        }
    }

    /**
     * 我的系统设置里面有新的消息
     * 包括清缓存红点，意见反馈红点，关于我们红点和新版本红点
     *
     * @return 是否有新的消息
     */
    private boolean systemSettingHasNew() {
        return ConfigDao.getInstance().isFeedbackNew()
                || ConfigDao.getInstance().hasNewVersion()
                || ConfigDao.getInstance().showContactUs()
                || ConfigDao.getInstance().showClearCacheNew();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the first visible hint after onCreate does anything; later hints leave the tab as
        // it is.
        if (isVisibleToUser) {
            if (isFirstLoad) {
                isFirstLoad = false;
                // The 500 ms delay puts the setup after the tab switch instead of running it
                // during it.
                handler.sendEmptyMessageDelayed(VISIBLE_TO_USER, 500);
                super.setUserVisibleHint(isVisibleToUser);
            }
        }
    }

    /**
     * Created along with the fragment, so its messages run on that thread; message 0 hands work to
     * a worker thread, and the message 1 it sends back brings control here again for the fetch and
     * the registration.
     */
    Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (msg.what == VISIBLE_TO_USER) {
                initUIAsynchronous();
            } else {
                initData();
                getData();
                registerNewReceivers();
            }
        }
    };

    private void initUIAsynchronous() {
        // initUI runs on this worker thread, so anything placed in it must not touch views.
        new Thread(() -> {
            initUI(contextView);
            handler.sendEmptyMessage(1);
        }).start();
    }

    @Override
    protected void initUI(View view) {
    }

    /**
     * Called from both fetch callbacks whatever the result, so the pull indicators never stay
     * spinning.
     */
    private void onLoad() {
        list_view.stopRefresh();
        list_view.stopLoadMore();
    }

    AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Clicks on the header rows, which report id -1, and clicks that arrive before any news
            // is loaded are ignored.
            if (id < 0 || newList == null || newList.size() == 0) {
                return;
            }
            Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
            // The row id, not position, indexes newList, because position also counts the header
            // rows above the news.
            SchoolPreviewNewListEntity newsJEntity = newList.get((int) id);
            intent.putExtra("newsId", newsJEntity.newsid);
            intent.putExtra("lastTime", newsJEntity.updatetime);
            intent.putExtra("moduleName", newsJEntity.module);
            // The title extra carries the module name as well, the same value as moduleName.
            intent.putExtra("title", newsJEntity.module);
            intent.putExtra("sid", MainConfig.sid);
            intent.putExtra("num", newsJEntity.viewnum);
            intent.putExtra("fromOtherSchool", false);
            startActivity(intent);
        }
    };

    private void initHeaderView() {
        // Cleared first so that building the header again does not leave the old views in the slot
        // lists ahead of the new ones.
        schoolPhotoPreviewImg.clear();
        classPhotoPreviewImg.clear();
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_school_header, null);
        iv_me_new = (ImageView) view.findViewById(R.id.iv_me_new);
        // Hidden until setTitle checks the settings flags.
        iv_me_new.setVisibility(View.GONE);
        tv_update_time = (TextView) view.findViewById(R.id.tv_update_time);

        rl_module_bg_all = (RelativeLayout) view.findViewById(R.id.rl_module_bg_all);
        rl_null_data_tip = (RelativeLayout) view.findViewById(R.id.rl_null_data_tip);
        ImageView niv_school_Photo_first = (ImageView) view.findViewById(R.id.niv_school_Photo_first);
        ImageView niv_school_Photo_second = (ImageView) view.findViewById(R.id.niv_school_Photo_second);
        ImageView niv_school_Photo_third = (ImageView) view.findViewById(R.id.niv_school_Photo_third);
        // Order matters: slot 0 gets the first photo in the reply, which also drives the
        // update-time label.
        schoolPhotoPreviewImg.add(niv_school_Photo_first);
        schoolPhotoPreviewImg.add(niv_school_Photo_second);
        schoolPhotoPreviewImg.add(niv_school_Photo_third);

        ImageView niv_class_Photo_first = (ImageView) view.findViewById(R.id.niv_class_Photo_first);
        ImageView niv_class_Photo_second = (ImageView) view.findViewById(R.id.niv_class_Photo_second);
        ImageView niv_class_Photo_third = (ImageView) view.findViewById(R.id.niv_class_Photo_third);
        ImageView niv_class_Photo_fourth = (ImageView) view.findViewById(R.id.niv_class_Photo_fourth);
        classPhotoPreviewImg.add(niv_class_Photo_first);
        classPhotoPreviewImg.add(niv_class_Photo_second);
        classPhotoPreviewImg.add(niv_class_Photo_third);
        classPhotoPreviewImg.add(niv_class_Photo_fourth);

        vp_school_moudle = (ViewPagerForScrollView) view.findViewById(R.id.vp_school_moudle);
        vp_school_moudle.setOnPageChangeListener(pageChangeListener);
        ll_moudle_indicator = (LinearLayout) view.findViewById(R.id.ll_moudle_indicator);
        mMoudleAdapter = new SchoolFragmentMoudleAdapter(getActivity());
        // On a module tap the monitor module's new marker is cleared once, the grid is redrawn,
        // and the module's activity is opened.
        mMoudleAdapter.setSimpleCallback(new SimpleCallback() {
            @Override
            public void onCallback(Object data) {
                ModuleEntity moduleEntity = (ModuleEntity) data;

                // The flag is cleared only the first time the monitor module is tapped while it is
                // set; other modules leave it alone.
                if (ConfigDao.getInstance().showMonitorNew() && moduleEntity.type == MainConfig.KEY_MonitorListActivity) {
                    ConfigDao.getInstance().setShowMonitorNew(false);
                    mMoudleAdapter.notifyDataSetChanged();
                }
                mMoudleAdapter.notifyDataSetChanged();

                startMyActivity(moduleEntity);
            }
        });
        vp_school_moudle.setAdapter(mMoudleAdapter);

        RelativeLayout rl_class_Photo_fifth = (RelativeLayout) view.findViewById(R.id.rl_class_Photo_fifth);
        // The fifth class slot opens the full album list instead of a single picture.
        rl_class_Photo_fifth.setOnClickListener(mClickListener);
        ll_header_top_bg = (LinearLayout) view.findViewById(R.id.ll_header_top_bg);
        // Kept hidden until a header reply arrives; setHeaderUI shows it.
        ll_header_top_bg.setVisibility(View.GONE);

        list_view.addHeaderView(view);
    }

    private XListView.IXListViewListener ixListViewListener = new XListView.IXListViewListener() {
        @Override
        public void onRefresh() {
            // A pull refreshes both the whole header and the red-dot state.
            getData();
            RedDotController.getInstance().getRedDots();
        }

        @Override
        public void onLoadMore() {
            // The count of news already loaded is passed as pageIndex, so with 20 items shown the
            // next request asks from 20; load-more is only enabled after newList has been set.
            getNewsListData(newList.size());
        }
    };

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Before any modules have been loaded there are no dots to move, so page changes are
            // ignored.
            if (ivIndicators == null || ivIndicators.size() == 0) {
                return;
            }
            // Kept so setIndicatorUI highlights this page after a refresh; if a refresh yields
            // fewer dots than this index, none is highlighted.
            indicatorIndex = position;
            for (int i = 0; i < ivIndicators.size(); i++) {
                if (indicatorIndex == i) {
                    ivIndicators.get(i).setBackgroundResource(R.drawable.icon_school_moudle_indicator_p);
                } else {
                    ivIndicators.get(i).setBackgroundResource(R.drawable.icon_school_moudle_indicator_d);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_class_Photo_fifth:
                    Intent intent = new Intent(getActivity(), SchoolAlbumsActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    };


    @Override
    protected void initData() {

    }

    private void getData() {
        // The loading view is hidden again in the callback whatever the outcome.
        rl_loading.setVisibility(View.VISIBLE);

        ModuleController.getInstance().getSchoolFragmentDataV3(new SimpleCallback() {
            @Override
            public void onCallback(Object data) {
                onLoad();
                rl_loading.setVisibility(View.GONE);
                // A reply that comes after the fragment left its activity has nothing to show.
                if (getActivity() == null) return;
                if (data != null) {
                    Log.e(TAG, "------>>data is " + data.toString());
                    if (data instanceof SchoolFragmentEntityV3) {
                        SchoolFragmentEntityV3 entity = (SchoolFragmentEntityV3) data;
                        // A full reply rebuilds modules, photos and the first news page together.
                        setHeaderUI(entity);
                    } else if (data instanceof ResultEntity) {
                        ToastUtil.showLongToast(((ResultEntity) data).getMessage());
                    }
                } else {
                    // If modules are already on screen, the old content stays and only a toast
                    // reports the failure; with nothing shown yet, the full-page tip replaces it.
                    if (mMoudleAdapter != null && (mMoudleAdapter.getCount() != 0)) {
                        ToastUtil.showLongToast(R.string.network_or_server_error);
                    } else {
                        showTipsView(contextView, getResources().getString(R.string.network_or_server_error));
                    }
                }
            }
        });
    }

    private void getNewsListData(int pageIndex) {
        // The size string resource must hold a plain integer; otherwise parsing throws before any
        // request is made.
        int pageSize = Integer.valueOf(getString(R.string.size));
        rl_loading.setVisibility(View.VISIBLE);

        ModuleController.getInstance().getSchoolNewsListV3(pageIndex, pageSize, new SimpleCallback() {
            @Override
            public void onCallback(Object data) {
                rl_loading.setVisibility(View.GONE);
                onLoad();
                if (data != null) {
                    android.util.Log.e(TAG, "onCallback: " + "getNewsListData is " + data.toString());
                    if (data instanceof SchoolFragmentPreviewNews) {
                        SchoolFragmentPreviewNews news = (SchoolFragmentPreviewNews) data;
                        // Appends to the existing list, so the adapter receives the whole
                        // accumulated list each time.
                        newList.addAll(news.list);
                        if (news.hasNext) {
                            list_view.setPullLoadEnable(true);
                        } else {
                            list_view.setPullLoadEnable(false);
                        }

                        mNewListAdapter.setData(newList);
                    } else {
                        // Any other non-null reply is handled as a ResultEntity carrying an error
                        // message.
                        ToastUtil.showLongToast(((ResultEntity) data).getMessage());
                    }
                } else {
                    ToastUtil.showLongToast(R.string.network_or_server_error);
                }
            }
        });
    }

    private void setHeaderUI(SchoolFragmentEntityV3 entity) {
        List<ModuleEntity> modules = entity.modules;

        // 仅对指定学校追加商城模块
        if (MainConfig.sid.equals("5303")) {
            // a reply without modules gets a list holding only the shop
            if (modules == null) {
                modules = new ArrayList<>();
            }
            // The shop entry is built on the client after the reply, so it always sits last in the
            // grid, and when the reply had modules, that list itself is extended.
            ModuleEntity moduleEntityShops = new ModuleEntity();
            moduleEntityShops.id = 1899999;
            moduleEntityShops.type = MainConfig.KEY_SCHOOL_SHOPING;
            moduleEntityShops.module = "商城";
            moduleEntityShops.name = "微商城";
            moduleEntityShops.note = "商城";
            moduleEntityShops.icon = "http://test.school-app.example/image/appmodule_dingzhi/new_app_img_on/26.png";
            moduleEntityShops.url = "";
            moduleEntityShops.haveNew = 0;
            moduleEntityShops.badge = 0;
            moduleEntityShops.html = "";

            modules.add(moduleEntityShops);
        }

        // An empty module list swaps the grid for the no-data tip; the tip's visibility is reset
        // on each reply.
        if (modules == null || modules.isEmpty() || modules.size() <= 0) {
            rl_module_bg_all.setVisibility(View.GONE);
            rl_null_data_tip.setVisibility(View.VISIBLE);
        } else {
            setHeaderMoudleUI(modules);
            rl_module_bg_all.setVisibility(View.VISIBLE);
            rl_null_data_tip.setVisibility(View.GONE);
        }

        SchoolFragmentAlbumsEntity albums = entity.albums;
        if (albums != null) {
            setReviewPhotosUI(albums);

            // The label is shown only with school photos, because its text is set from the first
            // school photo.
            if (albums.school != null && albums.school.size() > 0) {
                tv_update_time.setVisibility(View.VISIBLE);
            } else {
                tv_update_time.setVisibility(View.GONE);
            }
        }

        SchoolFragmentPreviewNews newEntity = entity.news;
        if (newEntity != null) {
            setNewListUI(newEntity);
        }

        // The header background stays hidden until the first reply, including one that only
        // reports an error.
        if (ll_header_top_bg.getVisibility() == View.GONE) {
            ll_header_top_bg.setVisibility(View.VISIBLE);
        }
        rl_loading.setVisibility(View.GONE);
    }

    private void setNewListUI(SchoolFragmentPreviewNews entity) {
        // Load-more follows the server's hasNext on each first-page reply.
        if (entity.hasNext) {
            list_view.setPullLoadEnable(true);
        } else {
            list_view.setPullLoadEnable(false);
        }

        // Assigned rather than appended, so each refresh restarts the news at the first page.
        newList = entity.list;
        mNewListAdapter.setData(newList);
    }

    private void setReviewPhotosUI(SchoolFragmentAlbumsEntity albums) {
        // Every slot is reset to the placeholder with no click first, so a slot that has no photo
        // in this reply does not keep an earlier picture or link.
        for (int i = 0; i < 3; i++) {
            ImageView imageView = schoolPhotoPreviewImg.get(i);
            imageView.setImageResource(R.drawable.icon_none_photo);
            imageView.setOnClickListener(null);
        }
        for (int i = 0; i < 4; i++) {
            ImageView imageView = classPhotoPreviewImg.get(i);
            imageView.setImageResource(R.drawable.icon_none_photo);
            imageView.setOnClickListener(null);
        }

        if (albums.school != null) {
            int sum = 0;
            for (final SchoolFragmentPreviewPhotoEntity entity : albums.school) {
                // At most three school photos are shown; with five in the reply the last two are
                // skipped, and with one the other two slots stay placeholders.
                if (sum == 3) {
                    break;
                }
                // Only the first school photo sets the update time.
                if (sum == 0) {
                    setPhotoUpDateTimeUi(entity);
                }
                ImageView imageView = schoolPhotoPreviewImg.get(sum);
                // The thumbnail is shown, with the placeholder on load error; the full picture url
                // is what a tap opens.
                Glide.with(getActivity()).load(entity.thumb).error(R.drawable.icon_none_photo).centerCrop().into(imageView);
                final SchoolFragmentPreviewPhotoEntity photo = entity;
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
                        // The pager receives a one-element array, so it shows just the tapped
                        // picture.
                        String urls[] = {photo.pic};
                        intent.putExtra("image_urls", urls);
                        startActivity(intent);
                    }
                });
                sum++;
            }
        }
        if (albums.classes != null) {
            int sum = 0;

            for (final SchoolFragmentPreviewPhotoEntity entity : albums.classes) {
                // Class photos stop after four, matching the four class slots.
                if (sum == 4) {
                    break;
                }
                ImageView imageView = classPhotoPreviewImg.get(sum);
                Glide.with(getActivity()).load(entity.thumb).error(R.drawable.icon_none_photo).centerCrop().into(imageView);
                final SchoolFragmentPreviewPhotoEntity photo = entity;
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
                        String urls[] = {photo.pic};
                        intent.putExtra("image_urls", urls);
                        startActivity(intent);
                    }
                });
                sum++;
            }
        }
    }

    private void setPhotoUpDateTimeUi(SchoolFragmentPreviewPhotoEntity entity) {
        // dateline is in seconds; casting to long before multiplying by 1000 avoids int overflow,
        // since 1,500,000,000 times 1000 is far above the int maximum of about 2.1 billion.
        int time = DateUtil.timeToNowDay(((long) entity.dateline) * 1000);
        // Zero days reads as today and one as yesterday, 2 to 6 give a count of days, and anything
        // else, including negative results, shows a formatted date.
        if (time == 0) {
            tv_update_time.setText("今天更新");
        } else if (time == 1) {
            tv_update_time.setText("昨天更新");
        } else if (time >= 2 && time <= 6) {
            tv_update_time.setText(time + "天前更新");
        } else {
            tv_update_time.setText(DateUtil.formatTimeWeather(((long) entity.dateline) * 1000) + "更新");
        }
    }

    private void setHeaderMoudleUI(List<ModuleEntity> list) {
        mMoudleAdapter.setData(list);
        setIndicatorUI(list);
    }

    private void setIndicatorUI(List<ModuleEntity> list) {
        if (list == null || list.size() == 0) {
            return;
        }

        int size = list.size();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins are in pixels, ten on each side of every dot.
        layoutParams.setMargins(10, 0, 10, 0);

        ivIndicators.clear();
        ll_moudle_indicator.removeAllViews();

        // The dots need an activity context; when detached, the old dots are still removed and
        // none are added.
        if (getActivity() != null) {
            // One dot per group of five modules, rounded up: 12 modules give (12 + 4) / 5 = 3
            // dots, and 5 modules give 1.
            for (int i = 0; i < (size + 4) / 5; i++) {
                ImageView iv_point = new ImageView(getActivity());

                iv_point.setLayoutParams(layoutParams);
                if (i == indicatorIndex) {
                    iv_point.setBackgroundResource(R.drawable.icon_school_moudle_indicator_p);
                } else {
                    iv_point.setBackgroundResource(R.drawable.icon_school_moudle_indicator_d);
                }

                ivIndicators.add(iv_point);
                ll_moudle_indicator.addView(iv_point);
            }
        }
    }

    private void registerNewReceivers() {
        IntentFilter orderFilter = new IntentFilter();
        // These six actions are added to the same receiver that already listens for
        // ACTION_UPDATE_SCHOOL.
        orderFilter.addAction("ACTION_MODULE_CHANGED");
        orderFilter.addAction("REFRESH_SCHOOL_ALBUM");
        orderFilter.addAction("ADD_OR_DELETE_ALBUM");
        orderFilter.addAction("ACTION_AVATAR_CHANGED");
        orderFilter.addAction("ACTION_PHOTOS_CHANGED");
        orderFilter.addAction("ACTION_REFRESH");
        // reuse the receiver so a single unregister removes every registration
        if (newReceiver == null) {
            newReceiver = new NewBroadcastReceiver();
        }
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(newReceiver, orderFilter);
    }

    private void unregisterNewReceivers() {
        if (newReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(newReceiver);
        }
    }

    private class NewBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();

                // Album, photo and refresh events reload the whole header from the server.
                if ("REFRESH_SCHOOL_ALBUM".equals(action) || "ADD_OR_DELETE_ALBUM".equals(action)
                        || "ACTION_PHOTOS_CHANGED".equals(action) || "ACTION_REFRESH".equals(action)) {
                    getData();
                } else if ("ACTION_AVATAR_CHANGED".equals(action)) {
                    setTitle();
                } else {
                    // ACTION_MODULE_CHANGED and ACTION_UPDATE_SCHOOL both land here: the title is
                    // redrawn and the tab's new flag is recomputed and announced, without
                    // refetching.
                    setTitle();
                    sendTabNewBroadcast();
                }
            }
        }
    }

    /**
     * 判断是否有新消息并且发送广播
     */
    private void sendTabNewBroadcast() {
        // The broadcast carries no extras; receivers must read the flag stored in UserConfigDao.
        Intent intent = new Intent("ACTION_TAB_NEW");

        boolean hasNew = systemSettingHasNew();
        // Saved before sending, so any receiver that reads it finds the new value.
        UserConfigDao.getInstance().setSchoolRed(hasNew);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    /**
     * Shared by both registration paths and created by whichever runs first; one unregister call
     * removes it from every action.
     */
    private BroadcastReceiver newReceiver = null;

    @Override
    public void onDestroy() {
        // Unregistered before the base teardown, while getActivity still gives a context.
        unregisterNewReceivers();
        super.onDestroy();
    }

    private void startMyActivity(ModuleEntity entity) {

        // A module type with no mapped activity class only shows the please-wait toast.
        Class target = MainConfig.classHashMap.get(entity.type);

        if (target != null) {
            Intent intent = new Intent(getActivity(), target);
            intent.putExtra("title", entity.name);
            intent.putExtra("sid", MainConfig.sid);
            intent.putExtra("mid", entity.id);
            intent.putExtra("type", entity.type);
            intent.putExtra("moduleName", entity.name);
            //针对url跳转过来的分类处理
            if (entity.type == MainConfig.KEY_SCHOOL_OUTER_LINK) {
                // 指定模块的url需要附加接口参数
                if (entity.id == 53163 || entity.id == 53176) {
                    // The API parameters are joined with a question mark, so the stored url for
                    // these two modules is expected to have no query string of its own.
                    String zhiMaUrl = entity.url + "?" + MainConfig.getAPI();
                    intent.putExtra("url", zhiMaUrl);
                    intent.putExtra("type", WebViewActivity.TYPE_OUTER_LINK);
                } else {
                    //一般的URL
                    UsageReportManager.getInstance().putHit(19001);
                    intent.putExtra("url", entity.url);
                    intent.putExtra("type", WebViewActivity.TYPE_OUTER_LINK);
                }
            } else if (entity.type == MainConfig.KEY_HTML) { //自定义html
                UsageReportManager.getInstance().putHit(19002); // 行为统计
                intent.putExtra("html", entity.html);
            } else if (entity.type == MainConfig.KEY_HOT_INFORMATION) {
                intent.putExtra("url", entity.url);
                intent.putExtra("type", WebViewActivity.TYPE_HOT_INFORMATION);
            }

            //商城模块
            if (entity.type == MainConfig.KEY_SCHOOL_SHOPING) {
                // The shop module waits for a server answer and opens WebViewActivity directly, so
                // the intent prepared above is not started in this branch.
                PigController.getInstance().getShoplDataFromTest(new SimpleCallback() {
                    @Override
                    public void onCallback(Object data) {
                        if (data != null) {
                            android.util.Log.e("SchoolFragment###", "onCallback: " + data.toString());
                            // the page opens only while the fragment is still in its activity
                            if (getActivity() == null) return;
                            // The reply is parsed from its string form, and on success its message
                            // field is used as the page url.
                            SchoolShopTestEntity shopTestEntity = JsonUtils.jsonToBean(data.toString(), SchoolShopTestEntity.class);
                            if (shopTestEntity.isResult()) {
                                UsageReportManager.getInstance().putHit(19001);
                                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                                intent.putExtra("url", shopTestEntity.getMessage());
                                intent.putExtra("type", WebViewActivity.TYPE_OUTER_LINK);
                                intent.putExtra("title", "微商城");
                                intent.putExtra("typeShop", entity.type);
                                startActivity(intent);
                            }
                        }
                    }
                });
            } else {
                startActivity(intent);
            }
        } else {
            // Shown for module types with no entry in MainConfig.classHashMap.
            ToastUtil.showShortToast(R.string.please_wait, false);
        }
    }
}
