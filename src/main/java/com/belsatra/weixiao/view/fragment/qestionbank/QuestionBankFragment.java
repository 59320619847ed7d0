/*
 * Shows a four-level tree of named nodes from the server and lets the user pick questions by hand
 * or have the server pick them. initTreeData requests the data, and its callback passes it to
 * mHandler with code 100, which flattens the levels into Element lists and binds a
 * TreeViewAdapter. The bottom bar switches between two modes. Manual mode opens
 * QuestionsSelectedActivity with ids kept in MainApplication. Auto mode sends the chosen nodes and
 * a question count to the server. The mode and count are saved to and restored from
 * MainApplication.mSaveStatusEntity as the fragment is hidden and shown.
 */
package com.belsatra.weixiao.view.fragment.qestionbank;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belsatra.weixiao.MainApplication;
import com.belsatra.weixiao.R;
import com.belsatra.weixiao.controller.custom.PigController;
import com.belsatra.weixiao.controller.utils.JsonUtils;
import com.belsatra.weixiao.controller.utils.SimpleCallback;
import com.belsatra.weixiao.controller.utils.ToastUtil;
import com.belsatra.weixiao.controller.utils.treeview.Element;
import com.belsatra.weixiao.controller.utils.treeview.TreeViewAdapter;
import com.belsatra.weixiao.controller.utils.treeview.TreeViewItemClickListener;
import com.belsatra.weixiao.model.jentity.AutoCreateHomeworkEntity;
import com.belsatra.weixiao.model.jentity.QuestionBankEntity;
import com.belsatra.weixiao.view.activity.classes.question_bank.QuestionBankActivity;
import com.belsatra.weixiao.view.activity.classes.question_bank.QuestionsSelectedActivity;
import com.belsatra.weixiao.view.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class QuestionBankFragment extends BaseFragment {
    private static final String TAG = "QuestionBankFragment";
    /**
     * Shared single instance: newInstance creates it once and returns the same object afterwards.
     * The static activity reference is stored only on that first call, so later calls with another
     * activity leave it unchanged.
     */
    public static QuestionBankFragment mInstance;
    public static int ROUTER = 0;
    private View mView;
    private static QuestionBankActivity mActivity;

    private ListView mTreeView;
    private List<Element> elementsData; // 所有节点数据
    private List<Element> topElements; // 根节点数据
    private TreeViewAdapter mAdapter;
    private LayoutInflater mInflater;
    private MainApplication mApp;
    private RelativeLayout mLoadingRl;
    private ImageView bottomLeftIv, bottomRightIv;
    private TextView bottomTv, plusTv, minusTv, numTv, nextAuto;
    private RelativeLayout bottomRL;

    private LinearLayout autoCenterLL;

    /**
     * Current mode: false is manual selection and true is automatic selection. It starts manual,
     * is flipped by the left bottom icon and is restored in setUserVisibleHint.
     */
    private boolean isAuto = false;
    /**
     * Question count asked for in auto mode. The minus button keeps it at zero or above, and the
     * plus button has no upper limit. Zero is still sent as-is by commitAutoBank.
     */
    private int number = 0;
    /**
     * Stays true until initBottomView first looks up the bottom views. Until then
     * setUserVisibleHint returns early, because those view fields are still null.
     */
    private boolean isFirst = true;

    private String mKnowledgeIds, mGradeId, mSubjectId, mWayId;

    private List<QuestionBankEntity.DataBean> mEntities = new ArrayList<>();
    /**
     * Ids of questions picked by hand, read from MainApplication. They are refreshed in onStart,
     * when the fragment becomes visible in manual mode, and when switching back to manual.
     */
    private List<Integer> savedIds = new ArrayList<>();

    public static QuestionBankFragment newInstance(QuestionBankActivity activity) {
        if (mInstance == null) {
            mInstance = new QuestionBankFragment();
            mActivity = activity;
        }
        return mInstance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApp = (MainApplication) getActivity().getApplication();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without the container as parent, so the container's layout parameters are not
        // applied to the layout's root element. The view is kept in mView for initBottomView and
        // the tips views.
        mView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_question_bank, null);
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The bottom bar is built with the current mode, so a recreated view keeps the last mode.
        // The list and loading views below must be looked up before initTreeData, which uses both.
        initBottomView(isAuto);
        mTreeView = (ListView) view.findViewById(R.id.treeview);
        mLoadingRl = (RelativeLayout) view.findViewById(R.id.rl_loading);
        initTreeData();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on each start, such as on return from QuestionsSelectedActivity, so the label count
        // follows the ids saved elsewhere. For example, three saved ids give "已选题目(3)". It relies
        // on onViewCreated having already set bottomTv.
        savedIds = mApp.getManualIds();
        if (savedIds != null && savedIds.size() > 0) {
            Log.e(TAG, "----->>onStart savedIds is " + savedIds.toString());
            bottomTv.setText("已选题目(" + savedIds.size() + ")");
        } else {
            bottomTv.setText("已选题目");
        }
    }

    public void initTreeData() {
        // Fresh lists on each call, so the handler appends the next response to empty lists
        // instead of adding its nodes a second time.
        topElements = new ArrayList<>();
        elementsData = new ArrayList<>();
        mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        String url = "getHomeworkSelected";
        mGradeId = ""+ mApp.getGradeId();
        mSubjectId = ""+ mApp.getSubjectId();
        // A way id of 0 is sent as "1", and any other value as its own digits, e.g. 3 becomes "3".
        // Grade and subject ids are sent unchanged. All three are reused later by commitAutoBank.
        mWayId = (mApp.getWayId() == 0)?"1":""+mApp.getWayId();
        Log.e(TAG, "initTreeData: gradeId is " + mGradeId);
        Log.e(TAG, "initTreeData: subjectId is " + mSubjectId);
        Log.e(TAG, "initTreeData: wayId is " + mWayId);
        // The callback hides the loading view in every case. Only result 0 posts the data to
        // mHandler with code 100, and a non-zero result shows nothing. A null or
        // non-QuestionBankEntity response shows the network error toast.
        PigController.getInstance().getQuestionBank(url, mGradeId, mSubjectId, mWayId, (new SimpleCallback() {
            @Override
            public void onCallback(Object data) {
                mLoadingRl.setVisibility(View.GONE);
                if(data != null && data instanceof QuestionBankEntity){
                    if(((QuestionBankEntity) data).getResult() == 0){
                        Message msg = new Message();
                        msg.obj = ((QuestionBankEntity) data).getData();
                        msg.what = 100;
                        mHandler.sendMessage(msg);
                    }
                } else {
                    ToastUtil.showShortToast(R.string.network_or_server_error);
                }
            }
        }));
        // In auto mode a tap here only ever marks an element as chosen, never clears it. Once the
        // tree is built, this listener is replaced by the TreeViewItemClickListener set in
        // mHandler.
        mTreeView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 自动选题模式下，点击即选中
                if(isAuto){
                    elementsData.get(position).setChoosed(true);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }


    /**
     * Created with the fragment and given no looper, so it is bound to the looper of the thread
     * that constructs the fragment. The tree is built there, whichever thread the network callback
     * ran on.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(msg != null) {
                switch(msg.what) {
                    case 100:
                        mEntities = (List<QuestionBankEntity.DataBean>)msg.obj;
                        if (mEntities == null || mEntities.size() == 0) {
                            // With no data the adapter is never created, so mAdapter stays null
                            // and the left icon cannot switch to auto mode.
                            showTipsView(mView, "抱歉，此页没有数据！");
                            return true;
                        } else {
                            for (QuestionBankEntity.DataBean dataBean : mEntities) {
                                Log.e(TAG, "handleMessage: dataBean is " + dataBean.toString());

                                // A book node is only added when it has children; a book with an
                                // empty child list is left out and the others are still shown.
                                if(dataBean.getChildList() != null && dataBean.getChildList().size() > 0){
                                    // Each Element gets its name, depth 0 to 3, id and parent id.
                                    // The fifth argument is true exactly when that node has a
                                    // non-empty child list, and the sixth is always false here.
                                    // Children below a depth-3 node are never read.
                                    Element topElement = new Element(dataBean.getName(), 0, dataBean.getId(), null, true, false);
                                    // 添加二级目录数据
                                    for(QuestionBankEntity.DataBean.ChildListBeanXX child2 : dataBean.getChildList()){
                                        Element child2Element;
                                        if(child2.getChildList() != null && child2.getChildList().size() > 0){
                                            child2Element = new Element(child2.getName(), 1, child2.getId(), topElement.getId(), true, false);
                                            // 添加三级目录数据
                                            for(QuestionBankEntity.DataBean.ChildListBeanXX.ChildListBeanX child3 : child2.getChildList()){
                                                Element child3Element;
                                                if(child3.getChildList() != null && child3.getChildList().size() > 0){
                                                    child3Element = new Element(child3.getName(), 2, child3.getId(), child2Element.getId(), true, false);
                                                    // 添加四级目录数据
                                                    for(QuestionBankEntity.DataBean.ChildListBeanXX.ChildListBeanX.ChildListBean child4 : child3.getChildList()){
                                                        Element child4Element;
                                                        if(child4.getChildList() != null && child4.getChildList().size() > 0){
                                                            child4Element = new Element(child4.getName(), 3, child4.getId(), child3Element.getId(), true, false);
                                                        } else {
                                                            child4Element = new Element(child4.getName(), 3, child4.getId(), child3Element.getId(), false, false);
                                                        }
                                                        elementsData.add(child4Element);
                                                    }
                                                } else {
                                                    child3Element = new Element(child3.getName(), 2, child3.getId(), child2Element.getId(), false, false);
                                                }
                                                elementsData.add(child3Element);
                                            }
                                        } else {
                                            child2Element = new Element(child2.getName(), 1, child2.getId(), topElement.getId(), false, false);
                                        }
                                        elementsData.add(child2Element);
                                    }

                                    // Each node is appended after all of its descendants. For
                                    // example, a book with one chapter holding one childless
                                    // section yields section (level 2), chapter (level 1), then
                                    // book (level 0) in elementsData. Only the book also goes into
                                    // topElements.
                                    topElements.add(topElement);
                                    elementsData.add(topElement);
                                }
                            }

                            // Reached when every book had a missing or empty child list, since
                            // such books are skipped.
                            if (topElements.size() == 0) {
                                // 教材为空，提示
                                showTipsView(mView, "暂无数据");
                                return true;
                            }
                            // The adapter receives both lists and the current mode, so a mode
                            // chosen before loading finished is shown at once.
                            mAdapter = new TreeViewAdapter(topElements, elementsData, mInflater, getActivity());
                            mAdapter.setAuto(isAuto);
                            mTreeView.setAdapter(mAdapter);
                            mTreeView.setOnItemClickListener(new TreeViewItemClickListener(mAdapter));
                        }
                        break;
                    default:
                        break;
                }
            }

            return true;
        }
    });

    @Override
    protected void initUI(View view) {

    }

    @Override
    protected void initData() {

    }

    /**
     * Hosts such as a pager call this when the fragment is shown or hidden. On showing, it
     * restores mode and count from MainApplication.mSaveStatusEntity and redraws the bottom bar.
     * On hiding, it saves them, and in auto mode also the ids of the chosen nodes. Manual mode
     * leaves the stored ids as they were.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isFirst) {
            return;
        }

        if(isVisibleToUser){
            isAuto = MainApplication.mSaveStatusEntity.isAuto();
            number = MainApplication.mSaveStatusEntity.getNumber();
            if(isAuto){
                bottomLeftIv.setBackground(getResources().getDrawable(R.drawable.pig_icon_auto));
                bottomTv.setVisibility(View.GONE);
                bottomRightIv.setVisibility(View.GONE);
                autoCenterLL.setVisibility(View.VISIBLE);
                nextAuto.setVisibility(View.VISIBLE);
                // 还原上一次自动选题的状态
                numTv.setText(""+number);
                // mAdapter is null until the tree data has loaded, as the manual branch checks too.
                if(mAdapter != null){
                    mAdapter.setAuto(true);
                    mAdapter.notifyDataSetChanged();
                }
            } else {
                // Fragment.getResources throws IllegalStateException when the fragment is not
                // attached to an activity. In that case the method returns and the rest of the
                // manual bar is left unchanged.
                try {
                    bottomLeftIv.setBackground(getResources().getDrawable(R.drawable.pig_icon_manual));
                } catch (Exception e) {
                    return;
                }
                bottomTv.setVisibility(View.VISIBLE);
                bottomRightIv.setVisibility(View.GONE);
                autoCenterLL.setVisibility(View.GONE);
                nextAuto.setVisibility(View.GONE);
                if(mAdapter != null){
                    mAdapter.setAuto(false);
                    mAdapter.notifyDataSetChanged();
                }
                // Re-reads the saved ids so the label count matches what was picked while the
                // fragment was hidden.
                savedIds = mApp.getManualIds();
                if(savedIds != null && savedIds.size() > 0){
                    bottomTv.setText("已选题目（" + savedIds.size() + ")");
                } else {
                    bottomTv.setText("已选题目");
                }
            }
        } else {
            if(isAuto){
                //保存当前自动选题出题页面
                MainApplication.mSaveStatusEntity.setAuto(isAuto);
                MainApplication.mSaveStatusEntity.setNumber(number);
                MainApplication.mSaveStatusEntity.setKnowledgeIds(getKnowledgeIds());
            } else {
                //保存当前手动选题出题页面
                MainApplication.mSaveStatusEntity.setAuto(isAuto);
                MainApplication.mSaveStatusEntity.setNumber(number);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void initBottomView(boolean isAuto){
        // Clearing the flag here lets later setUserVisibleHint calls touch the bottom views found
        // below.
        isFirst = false;
        bottomRL = (RelativeLayout) mView.findViewById(R.id.rl_bottom_three);
        bottomTv = (TextView) mView.findViewById(R.id.tv_center);
        bottomLeftIv = (ImageView) mView.findViewById(R.id.iv_bottom_left);
        bottomRightIv = (ImageView) mView.findViewById(R.id.iv_bottom_camera);
        autoCenterLL = (LinearLayout) mView.findViewById(R.id.ll_manual);
        nextAuto = (TextView) mView.findViewById(R.id.tv_bottom_next);
        minusTv = (TextView) mView.findViewById(R.id.tv_manual_minus);
        numTv = (TextView) mView.findViewById(R.id.tv_manual_num);
        plusTv = (TextView) mView.findViewById(R.id.tv_manual_plus);

        bottomLeftIv.setOnClickListener(mListener);
        bottomRightIv.setOnClickListener(mListener);
        bottomTv.setOnClickListener(mListener);
        minusTv.setOnClickListener(mListener);
        plusTv.setOnClickListener(mListener);
        nextAuto.setOnClickListener(mListener);

        bottomRL.setVisibility(View.VISIBLE);
        if(isAuto){
            bottomLeftIv.setBackground(getResources().getDrawable(R.drawable.pig_icon_auto));
            bottomTv.setVisibility(View.GONE);
            bottomRightIv.setVisibility(View.GONE);
            autoCenterLL.setVisibility(View.VISIBLE);
            nextAuto.setVisibility(View.VISIBLE);
        } else {
            bottomLeftIv.setBackground(getResources().getDrawable(R.drawable.pig_icon_manual));
            bottomTv.setVisibility(View.VISIBLE);
            // The right icon stays hidden here, as in the manual branch of setUserVisibleHint.
            bottomRightIv.setVisibility(View.GONE);
            autoCenterLL.setVisibility(View.GONE);
            nextAuto.setVisibility(View.GONE);
        }
    }

    private View.OnClickListener mListener = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.iv_bottom_left: //切换按钮
                    // Switching to manual always succeeds and re-reads the saved ids used by the
                    // preview button.
                    if(isAuto){
                        isAuto = false;
                        initBottomView(isAuto);
                        if(mAdapter != null){
                            mAdapter.setAuto(isAuto);
                            mAdapter.notifyDataSetChanged();
                        }
                        savedIds = mApp.getManualIds();
                    } else {
                        // Switching to auto needs the tree, whose adapter is set only once the
                        // tree data has loaded with at least one book.
                        if(mAdapter != null){
                            isAuto = true;
                            initBottomView(isAuto);
                            mAdapter.setAuto(isAuto);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case R.id.tv_center://手动选题——跳转试题预览
                    // The manual preview needs at least one saved id; otherwise a toast asks the
                    // user to choose questions first.
                    if(savedIds == null || savedIds.size() <= 0){
                        ToastUtil.showShortToast("请先选择题目");
                        return ;
                    }
                    Intent it = new Intent(getActivity(), QuestionsSelectedActivity.class);
                    // Passed as one comma-joined string, e.g. ids 5 and 9 become "5,9,".
                    it.putExtra("ids", getChoseQuestionsId(savedIds));
                    startActivity(it);
                    break;
                case R.id.tv_bottom_next://自动选题——确认提交查询接口
                    commitAutoBank();
                    break;
                case R.id.tv_manual_minus:
                    // At zero the count stays put and a toast says it cannot go below zero.
                    if(number > 0) {
                        number -= 1;
                        numTv.setText("" + number);
                        numTv.invalidate();
                    } else {
                        ToastUtil.showShortToast("题数不能小于0");
                    }
                    break;
                case R.id.tv_manual_plus:
                    number += 1;
                    numTv.setText(""+ number);
                    break;
            }
        }
    };

    /**
     * Builds the request from the ids of all chosen nodes, the grade, subject and way ids set by
     * initTreeData, and the current count. With no node chosen it only shows a toast. The reply is
     * parsed from its string form. Result 0 opens the preview with the returned question ids, 1
     * shows the server's message, 2 shows nothing, and any other value shows the generic error. A
     * null or unparsable reply only hides the loading view.
     */
    private void commitAutoBank() { // 自动选题——提交选中的知识点和题数
        String url = "autoCreateHomework";
        mKnowledgeIds = getKnowledgeIds();

        if(TextUtils.isEmpty(mKnowledgeIds)){
            ToastUtil.showShortToast("请先选择题型");
            return;
        }

        Log.e(TAG, "commitAutoBank: gradeId is "+ mGradeId);
        Log.e(TAG, "commitAutoBank: mSubjectId is "+ mSubjectId);
        Log.e(TAG, "commitAutoBank: mWayId is "+ mWayId);

        mLoadingRl.setVisibility(View.VISIBLE);
        PigController.getInstance().getAutoBank(url, mGradeId, mSubjectId, mWayId, mKnowledgeIds, number, new SimpleCallback() {
            @Override
            public void onCallback(Object data) {
                mLoadingRl.setVisibility(View.GONE);
                if(data != null){
                    AutoCreateHomeworkEntity entity = JsonUtils.jsonToBean(data.toString(), AutoCreateHomeworkEntity.class);
                    if(entity != null){
                        if(entity.getResult() == 0){
                            Intent it = new Intent(getActivity(), QuestionsSelectedActivity.class);
                            it.putExtra("ids", getChoseQuestionsId(entity.getData()));
                            startActivity(it);
                        } else if(entity.getResult() == 1) {
                            ToastUtil.showShortToast(entity.getMsg());
                        } else if(entity.getResult() != 2) {
                            ToastUtil.showShortToast(getResources().getString(R.string.network_or_server_error));
                        }
                    }
                }
            }
        });

    }

    /**
     * Joins the ids with a comma after each one, e.g. [5, 9] gives "5,9," and an empty list gives
     * "". A null list throws NullPointerException in the loop.
     */
    public String getChoseQuestionsId(List<Integer> list){
        StringBuffer sb = new StringBuffer();
        for(Integer id : list){
            sb.append(id+",");
        }
        Log.e(TAG, "getChoseQuestionsId: ids = "+sb.toString() );
        return sb.toString();
    }

    /**
     * Collects the ids of chosen elements in elementsData order, where children come before their
     * parents, each followed by a comma. For example, chosen ids 12 then 7 give "12,7,". An empty
     * result means nothing is chosen, which commitAutoBank checks before sending.
     */
    private String getKnowledgeIds(){
        StringBuffer sb = new StringBuffer();
        for(Element element : elementsData){
            if(element.isChoosed()){
                sb.append(element.getId()+",");
            }
        }
        Log.e(TAG, "getKnowledgeIds is "+ sb.toString());
        return sb.toString();
    }
}
