/*
 * Lets a teacher choose question options and save them: a way tab, a set of range entries and, for
 * the second tab, a textbook version. onCreate builds the views and listeners, then initData
 * fetches the current settings through PigController. On success the response fills three lists,
 * which the tab labels, the list adapter, the version dialog and the save request all read.
 * curTabId, editionId and the selected flags on the range entries are the shared state that clicks
 * change and saveOption sends. A successful save returns the chosen way id to the caller as the
 * "wayId" extra and closes the screen.
 */
package com.belsatra.weixiao.view.activity.classes.question_bank;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belsatra.weixiao.MainApplication;
import com.belsatra.weixiao.R;
import com.belsatra.weixiao.controller.custom.PigController;
import com.belsatra.weixiao.controller.utils.JsonUtils;
import com.belsatra.weixiao.controller.utils.SimpleCallback;
import com.belsatra.weixiao.controller.utils.ToastUtil;
import com.belsatra.weixiao.model.jentity.OptionInfoEntity;
import com.belsatra.weixiao.model.jentity.OptionInfoEntity.DataBean.TeachVersionListBean;
import com.belsatra.weixiao.model.jentity.PigResultEntity;
import com.belsatra.weixiao.view.activity.BaseActivity;
import com.belsatra.weixiao.view.adapter.OptionInfoAdapter;

import java.util.ArrayList;
import java.util.List;

public class OptionActivity extends BaseActivity {
    private final static String TAG = "OptionActivity";

    /**
     * mHiddenView is the textbook version row, shown only while the second tab is active;
     * mLoadingRl covers the screen while a request is pending.
     */
    private RelativeLayout mHiddenView, mLoadingRl;

    private TextView mLeftTabTv, mLeftTabLineTv, mRightTabTv, mRightTabLineTv;

    private ListView mListView;

    private OptionInfoAdapter mAdapter;

    private MainApplication mApp;

    /**
     * Id of the active way tab; seeded from MainApplication, changed by tab clicks and sent as
     * assignWayId on save.
     */
    private int curTabId;

    private String teacVersionName, editionId;//当前教材版本名称，当前教材版本ID

    /**
     * Range entries shown in the list; item clicks toggle their selected flags in place, and
     * getRangeIds reads those flags.
     */
    private List<OptionInfoEntity.DataBean.AssignRangeBean> mContentBeans;

    /**
     * Way entries from the server; index 0 backs the left tab and index 1 the right tab.
     */
    private List<OptionInfoEntity.DataBean.AssignWayBean> mTabBeans;

    /**
     * Textbook versions; getEditionId and showHiddenView read their ids, and the dialog lists
     * their names.
     */
    private List<OptionInfoEntity.DataBean.TeachVersionListBean> mTeachVersionBeans;

    private TextView mTeacMaterialTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initView must run first: setContentView creates the views that initListener attaches to
        // and that the request callback later updates.
        initView();
        initListener();
        initData();
    }

    private void initData() {

        // The lists start empty so that clicks made before the response arrives find nothing to
        // act on rather than null; the tab handler's size check relies on this.
        mContentBeans = new ArrayList<>();
        mTabBeans = new ArrayList<>();
        mTeachVersionBeans = new ArrayList<>();

        mApp = (MainApplication) getApplication();

        // The way id cached in MainApplication decides which tab is highlighted once data arrives.
        curTabId = mApp.getWayId();
        Log.e(TAG, "initData: curTabId is " + curTabId);

        String url = "getTeachAssignInfo";
        PigController.getInstance().getOptionsInfo(url, new SimpleCallback() {
            @Override
            public void onCallback(Object data) {
                // The loading cover is hidden on every response; for null or unparsable data
                // nothing else happens.
                mLoadingRl.setVisibility(View.GONE);

                if (data != null) {
                    OptionInfoEntity entity = JsonUtils.jsonToBean(data.toString(), OptionInfoEntity.class);
                    if (entity != null) {
                        // Result 0 replaces all three lists with the server's; results 1 and 2
                        // leave the screen as it is with no message, and any other code shows the
                        // generic network error.
                        if (entity.getResult() == 0) {
                            //成功
                            mContentBeans = entity.getData().getAssignRange();
                            mTabBeans = entity.getData().getAssignWay();
                            mTeachVersionBeans = entity.getData().getTeachVersionList();

                            // Order matters: changeTabUI reads mTabBeans.get(0) and may call
                            // showHiddenView, which walks mTeachVersionBeans for editionId's name.
                            // Both must be loaded, and editionId seeded, first.
                            initTab();
                            initContent();
                            getEditionId();
                            changeTabUI();

                        } else if (entity.getResult() == 1) {
                            //无需提示

                        } else if (entity.getResult() == 2) {
                            //无需提示

                        } else {
                            //请求失败
                            ToastUtil.showShortToast(getResources().getString(R.string.network_or_server_error));
                        }
                    }
                }
            }
        });
    }

    private void initContent() {

        // The adapter is given the list itself, so selection changes made on mContentBeans show
        // after notifyDataSetChanged.
        mAdapter = new OptionInfoAdapter(this, mContentBeans);
        Log.e(TAG, "initContent: option info beans is " + mContentBeans);
        mListView.setAdapter(mAdapter);
        // A null range list still gets the adapter but no tip; only an empty, non-null list shows
        // the "no data" tips view.
        if (mContentBeans != null && mContentBeans.size() == 0) {
            showTipsView("抱歉，此页没有数据");
        }
    }

    private void initTab() {
        if (mTabBeans != null) {
            // Labels come from the first two way entries; the right tab always takes index 1.
            mLeftTabTv.setText(mTabBeans.get(0).getName());
            mRightTabTv.setText(mTabBeans.get(1).getName());
        }
    }

    private void initListener() {
        mLeftTabTv.setOnClickListener(mListener);
        mRightTabTv.setOnClickListener(mListener);
        mTeacMaterialTv.setOnClickListener(mListener);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a selected entry clears it and tapping again selects it; the adapter
                // redraws from the same objects.
                boolean curStatus = mContentBeans.get(position).isSelected();
                mContentBeans.get(position).setSelected(!curStatus);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    private void initView() {
        setContentView(R.layout.activity_option);

        mLeftTabTv = (TextView) findViewById(R.id.tab_left_tv);
        mLeftTabLineTv = (TextView) findViewById(R.id.tab_left_line);
        mRightTabTv = (TextView) findViewById(R.id.tab_right_tv);
        mRightTabLineTv = (TextView) findViewById(R.id.tab_right_line);
        mLoadingRl = (RelativeLayout) findViewById(R.id.rl_loading);
        mHiddenView = (RelativeLayout) findViewById(R.id.rl_teaching_material);
        mTeacMaterialTv = (TextView) findViewById(R.id.tv_teaching_material);
        mListView = (ListView) findViewById(R.id.lv_option);
        // The title bar's right-hand save action is the only path to saveOption.
        updateSubTitleTextBar("出题选项", "保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveOption();
            }
        });
    }

    private void saveOption() {
        // Sends whichever tab is active at save time; for example, curTabId 2 becomes "2".
        String assignWayId = "" + curTabId;
        String rangeIds = getRangeIds();
        String url = "saveTeachAssignInfo";

        //参数判断
        if (TextUtils.isEmpty(rangeIds)) {
            ToastUtil.showShortToast("出题选项至少选择一项");
        } else {
            Log.e(TAG, "saveOption: assignWayId is " + assignWayId + "  rangeIds is " + rangeIds
                    + "  editionId is " + editionId);
            // The cover stays up until the callback hides it. The request sends editionId as last
            // set by getEditionId or the version dialog; it stays null if neither set it.
            mLoadingRl.setVisibility(View.VISIBLE);
            PigController.getInstance().saveOptionsInfo(url, assignWayId, editionId, rangeIds, new SimpleCallback() {
                @Override
                public void onCallback(Object data) {
                    mLoadingRl.setVisibility(View.GONE);

                    if (data != null) {
                        PigResultEntity entity = JsonUtils.jsonToBean(data.toString(), PigResultEntity.class);
                        if (entity != null) {
                            // On result 0 the caller receives curTabId as "wayId" with RESULT_OK
                            // before this screen finishes; result 1 shows the server's message and
                            // keeps the screen open so the choice can be changed.
                            if (entity.getResult() == 0) {
                                //成功
                                ToastUtil.showShortToast(entity.getMsg());
                                //返回上一个界面并传递wayId
                                Intent intent = new Intent();
                                intent.putExtra("wayId", curTabId);
                                setResult(RESULT_OK, intent);
                                finish();

                            } else if (entity.getResult() == 1) {
                                //失败 提示
                                ToastUtil.showShortToast(entity.getMsg());

                            } else if (entity.getResult() == 2) {
                                //无需提示

                            } else {
                                //请求失败
                                ToastUtil.showShortToast(getResources().getString(R.string.network_or_server_error));
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * 获取出题范围 ids
     */
    private String getRangeIds() {
        // Each selected id is followed by a comma, so the string ends with one. For example, ids 3
        // and 7 give "3,7,". No selection, or no range list from the server, gives "", which
        // saveOption rejects.
        StringBuffer sb = new StringBuffer();
        if (mContentBeans != null) {
            for (OptionInfoEntity.DataBean.AssignRangeBean bean : mContentBeans) {
                if (bean.isSelected()) {
                    sb.append(bean.getId() + ",");
                }
            }
        }
        Log.e(TAG, "getRangeIds: " + sb.toString());
        return sb.toString();
    }

    /**
     * 获得教材版本ID
     */
    private void getEditionId() {
        // Scans every version: if more than one is flagged selected the last one wins, and if none
        // is, editionId is left unchanged.
        for (OptionInfoEntity.DataBean.TeachVersionListBean bean : mTeachVersionBeans) {
            Log.e(TAG, "getEditionId: selected is " + bean.isSelected());
            if (bean.isSelected()) {
                editionId = "" + bean.getId();
            }
        }
    }

    private void showTeacVersion() {
        // The dialog lists the same mTeachVersionBeans. Picking an entry changes editionId and the
        // label but no selected flag, so the dialog's highlight stays on the server-selected
        // version.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.custom_teac_version_dialog, null);
        final ListView listView = (ListView) dialogView.findViewById(R.id.lv_dialog_teac);
        DialogViewAdapter adapter = new DialogViewAdapter(this, mTeachVersionBeans);
        listView.setAdapter(adapter);

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView).setCancelable(true);

        // show() both creates and displays the dialog; the item listener dismisses the returned
        // reference.
        final AlertDialog alertDialog = builder.show();
        alertDialog.setCanceledOnTouchOutside(true);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //被选到的教材版本显示在布局中
                teacVersionName = mTeachVersionBeans.get(position).getName();
                // Stored as getId returns it, so it matches the id comparison in showHiddenView
                // the next time the row is shown.
                editionId = mTeachVersionBeans.get(position).getId();
                mTeacMaterialTv.setText(teacVersionName);
                alertDialog.dismiss();
            }
        });
    }

    /**
     * An inner, non-static class, so getView can use the activity's getResources for the highlight
     * color.
     */
    class DialogViewAdapter extends BaseAdapter {
        Context context;
        List<TeachVersionListBean> list;

        public DialogViewAdapter(Context c, List<TeachVersionListBean> beans) {
            context = c;
            list = beans;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the dialog simply shows no rows.
            return (list != null) ? list.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions; the click handler also indexes mTeachVersionBeans by
            // position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call and convertView is not reused, so unselected
            // rows never inherit the blue text of a selected row.
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_dialog_teac_version, null);
            TextView nameTv = (TextView) itemView.findViewById(R.id.tv_teac_version);
            //选择当前教材高亮
            if (list.get(position).isSelected()) {
                nameTv.setTextColor(getResources().getColor(R.color.qb_title_blue));
            }
            nameTv.setText(list.get(position).getName());
            return itemView;
        }
    }


    //点击事件封装
    View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each tab handler sets curTabId from the way entry behind that tab, restyles both
            // tabs, and shows the version row only for the right tab.
            switch (v.getId()) {
                case R.id.tv_teaching_material:
                    showTeacVersion();
                    break;

                case R.id.tab_left_tv:
                    // Before the server responds the list is empty, so the click is ignored.
                    if (mTabBeans == null || mTabBeans.size() < 1) break;
                    curTabId = mTabBeans.get(0).getId();
                    changeTabUI();
                    showHiddenView(false);
                    break;

                case R.id.tab_right_tv:
                    if (mTabBeans == null || mTabBeans.size() < 1) break;
                    curTabId = mTabBeans.get(1).getId();
                    changeTabUI();
                    showHiddenView(true);
                    break;
            }
        }
    };

    /**
     * 设置view的显示还是隐藏
     * view显示时默认教材版本为当前选中的教材版本
     */
    private void showHiddenView(final boolean isShow) {
        if (isShow) {
            mHiddenView.setVisibility(View.VISIBLE);
            // Each time the row is shown, it shows the name of the version that a save sends:
            // the server-selected one, or the one picked earlier in the dialog.
            for (TeachVersionListBean bean : mTeachVersionBeans) {
                // TextUtils.equals accepts nulls, so a null editionId matches no entry and
                // teacVersionName keeps its previous value, which may be null.
                if (TextUtils.equals(bean.getId(), editionId)) {
                    teacVersionName = bean.getName();
                }
            }
            mTeacMaterialTv.setText(teacVersionName);
        } else {
            mHiddenView.setVisibility(View.GONE);
        }
    }

    private void changeTabUI() {
        // Only an exact match with the first way's id selects the left tab. Any other value,
        // including an id that matches neither tab, falls to the right-tab branch and shows the
        // version row.
        if (curTabId == mTabBeans.get(0).getId()) {
            //显示左边
            mLeftTabTv.setTextColor(getResources().getColor(R.color.qb_title_blue));
            mLeftTabLineTv.setVisibility(View.VISIBLE);
            mLeftTabLineTv.setBackgroundColor(getResources().getColor(R.color.qb_title_blue));
            mRightTabTv.setTextColor(getResources().getColor(R.color.text_note_color));
            mRightTabLineTv.setVisibility(View.GONE);
            showHiddenView(false);

        } else {
            //显示右边
            mRightTabTv.setTextColor(getResources().getColor(R.color.qb_title_blue));
            mRightTabLineTv.setVisibility(View.VISIBLE);
            mRightTabLineTv.setBackgroundColor(getResources().getColor(R.color.qb_title_blue));
            mLeftTabTv.setTextColor(getResources().getColor(R.color.text_note_color));
            mLeftTabLineTv.setVisibility(View.GONE);
            showHiddenView(true);
        }
    }
}
