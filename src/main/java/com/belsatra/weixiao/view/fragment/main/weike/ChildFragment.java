/*
 * Shows one micro-lesson category page, named by the "title" argument. The page has a share-card
 * header fed by the whole reply and a list of content groups, or an empty-state image and text
 * when the group list is empty. onCreateView sets the user's role fields, then loadData asks
 * PigController for the page and rebuilds the list adapter from each good reply. Pull-to-refresh
 * simply calls loadData again.
 */
package com.belsatra.weixiao.view.fragment.main.weike;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belsatra.weixiao.R;
import com.belsatra.weixiao.controller.custom.AccountController;
import com.belsatra.weixiao.controller.custom.PigController;
import com.belsatra.weixiao.controller.utils.JsonUtils;
import com.belsatra.weixiao.controller.utils.SimpleCallback;
import com.belsatra.weixiao.model.dao.ConfigDao;
import com.belsatra.weixiao.view.customview.pulltorefresh.XListView;
import com.belsatra.weixiao.view.fragment.main.weike.bean.MainBean;
import com.belsatra.weixiao.view.fragment.main.weike.loop.ShareCardView;

import java.util.List;

/**
 * 微课
 * 分类列表 Fragment
 */

public class ChildFragment extends Fragment {
    private XListView mXListView;

    private WeikeMainListAdapter mAdapter;

    /**
     * Category sent to the server; it is overwritten from the "title" argument, so the fragment
     * must be created with an arguments bundle.
     */
    private String mTitle = "";

    /**
     * Role fields for the request: teachers send "0" and an empty number, parents and students
     * send "1" and their stored number id, and a user matching neither leaves both null.
     */
    private String is_student;
    private String student_number_id;

    private View headView;

    private RelativeLayout rl_loading;

    private List<MainBean.MessageBean.AdvertBean> mAdvertBeen;
    private List<MainBean.MessageBean.ContentBean> mContentBean;
    private ImageView iv_no_all;
    private TextView tv_no_all;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_child, container, false);
        mTitle = getArguments().getString("title");
        Log.e("ChildFragment", "onCreateView: " + mTitle);
        rl_loading = (RelativeLayout) rootView.findViewById(R.id.rl_loading);
        iv_no_all = (ImageView) rootView.findViewById(R.id.iv_no_all);
        tv_no_all = (TextView) rootView.findViewById(R.id.tv_no_all);
        mXListView = (XListView) rootView.findViewById(R.id.xlist_child);
        mXListView.setPullLoadEnable(false);
        mXListView.setPullRefreshEnable(true);
        mXListView.setXListViewListener(ixListViewListener);
        mXListView.setHeaderBackgroundResource(R.color.common_growth_bg);
        mXListView.setVerticalScrollBarEnabled(false);
        headView = LayoutInflater.from(getContext()).inflate(R.layout.item_weike_child_head, null);

        // Added before any adapter is set and marked not selectable, so taps on the card header
        // don't count as list items.
        mXListView.addHeaderView(headView, null, false);
        if (AccountController.isTeacher()) {
            is_student = "0";
            student_number_id = "";
        }
        // Checked after the teacher case, so it wins if both hold.
        if (AccountController.isParentOrStudent()) {
            is_student = "1";
            student_number_id = String.valueOf(ConfigDao.getInstance().getStudentNumberId());
        }
        loadData();
        return rootView;
    }


    public void loadData() {
        PigController.getInstance().getMileMain(student_number_id, mTitle, is_student, new SimpleCallback() {
            @Override
            public void onCallback(Object data) {
                // The fragment left before the answer came: nothing to show it in.
                if (getContext() == null) {
                    return;
                }
                if (data != null) {
                    // Any non-null reply hides the loading view, even one that fails to parse or
                    // reports no result.
                    rl_loading.setVisibility(View.GONE);
                    Log.e("MainCHILD", "onCallback: " + data.toString());
                    MainBean messageBean = JsonUtils.jsonToBean(data.toString(), MainBean.class);
                    if (messageBean != null) {

                        mAdvertBeen = messageBean.getMessage().getAdvert();
                        mContentBean = messageBean.getMessage().getContent();
                        // A false result leaves the list and header already on screen as they
                        // were.
                        if (messageBean.isResult()) {
                            if (mContentBean == null || mContentBean.size() == 0) {
                                iv_no_all.setVisibility(View.VISIBLE);
                                tv_no_all.setVisibility(View.VISIBLE);
                                mXListView.setVisibility(View.GONE);
                            } else {
                                mXListView.setVisibility(View.VISIBLE);
                                iv_no_all.setVisibility(View.GONE);
                                tv_no_all.setVisibility(View.GONE);
                            }
                            ShareCardView shareCardView = (ShareCardView) headView.findViewById(R.id.share_cardview);
                            shareCardView.setCardData(messageBean);
                            // Each good load replaces the adapter; the adapter keeps this fragment
                            // so it can ask for a reload after a deleted video.
                            mAdapter = new WeikeMainListAdapter(getContext(), mContentBean, ChildFragment.this);
                            mXListView.setAdapter(mAdapter);
                        }
                    }
                } else {
                    // A null reply is shown as a network error, and the content already on screen
                    // stays.
                    Toast.makeText(getContext(), "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    private XListView.IXListViewListener ixListViewListener = new XListView.IXListViewListener() {
        @Override
        public void onRefresh() {
            loadData();
            // The spinner is stopped at once, not when the reply arrives.
            onLoad();
        }

        @Override
        public void onLoadMore() {

        }
    };

    private void onLoad() {
        mXListView.stopRefresh();
        mXListView.stopLoadMore();
    }

}
