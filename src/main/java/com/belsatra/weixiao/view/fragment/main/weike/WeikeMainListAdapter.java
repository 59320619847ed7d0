/*
 * Adapter for the category list: each row shows a group name, a link to the group's full list and
 * a horizontal strip of its videos backed by LevelOneHorListAdapter. Tapping a video asks
 * PigController for its detail. A reply with an id opens PlayVideoActivity, and one with an empty
 * id shows a deleted-video dialog whose confirm button makes the owning ChildFragment reload. The
 * group list is kept as the reference ChildFragment passes in.
 */
package com.belsatra.weixiao.view.fragment.main.weike;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belsatra.weixiao.R;
import com.belsatra.weixiao.controller.custom.PigController;
import com.belsatra.weixiao.controller.utils.JsonUtils;
import com.belsatra.weixiao.controller.utils.SimpleCallback;
import com.belsatra.weixiao.view.customview.CustomDialog;
import com.belsatra.weixiao.view.fragment.main.weike.bean.MainBean;
import com.belsatra.weixiao.view.fragment.main.weike.bean.VIdeoDetailBean;
import com.belsatra.weixiao.view.fragment.main.weike.utils.WeikeChildHorListView;

import java.util.List;

/**
 * 主页listview
 */

public class WeikeMainListAdapter extends BaseAdapter {
    private Context context;
    private List<MainBean.MessageBean.ContentBean> datas;
    /**
     * Only the most recently bound row's videos and strip adapter are kept; each getView
     * overwrites them.
     */
    private List<MainBean.MessageBean.ContentBean.ListBean> mListBeen;
    private LevelOneHorListAdapter mAdapter;
    /**
     * Owning fragment, called back to reload the page once a deleted video is confirmed.
     */
    private ChildFragment mFragment;

    public WeikeMainListAdapter(Context context, List<MainBean.MessageBean.ContentBean> datas, ChildFragment fragment) {
        this.context = context;
        this.datas = datas;
        mFragment = fragment;
    }

    @Override
    public int getCount() {
        // A null or empty list gives no rows.
        return datas != null && datas.size() > 0 ? datas.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null when there is no data; otherwise position must lie within the list.
        return datas != null && datas.size() > 0 ? datas.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyViewHolder holder = null;
        // Recycled rows reuse the holder stored in their tag, so findViewById runs once per
        // inflated row.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_weike_list_main, null);
            holder = new MyViewHolder();
            holder.tv = (TextView) convertView.findViewById(R.id.tv_weike_main_feilei);
            holder.tv_check_more_video_list = (TextView) convertView.findViewById(R.id.tv_check_more_video_list);
            holder.horList = (WeikeChildHorListView) convertView.findViewById(R.id.hor_list_weike_main);
            convertView.setTag(holder);
        } else {
            holder = (MyViewHolder) convertView.getTag();
        }
        holder.tv.setText(datas.get(position).getName());
        // Listeners are set again on every bind, so a recycled row acts on its current position,
        // not the one it was first built for.
        holder.tv_check_more_video_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, LevelListViewActivity.class);
                // The full-list screen gets the group's name, partner id and parent id; the parent
                // id is sent under both "pid_id" and "cate_id", and "state" is empty.
                intent.putExtra("name", datas.get(position).getName());
                intent.putExtra("partnerId", datas.get(position).getPartnerId());
                intent.putExtra("pid_id", datas.get(position).getPid_id());
                intent.putExtra("cate_id", datas.get(position).getPid_id());
                intent.putExtra("state", "");
                context.startActivity(intent);
            }
        });
        mListBeen = datas.get(position).getList();
        // A fresh strip adapter on every bind, so a recycled strip shows this row's videos.
        mAdapter = new LevelOneHorListAdapter(context, mListBeen);
        holder.horList.setAdapter(mAdapter);
        holder.horList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int i, long id) {
                // The video's id and mid are read from the list at tap time, with i as the strip's
                // tapped index, so they follow the data as it is then.
                PigController.getInstance().getVideoDetail(datas.get(position).getList().get(i).getId(),
                        datas.get(position).getList().get(i).getMid(), new SimpleCallback() {
                            @Override
                            public void onCallback(Object data) {
                                // A null reply does nothing, and no error is shown.
                                if (data != null) {
                                    Log.e("VideoDetail", "onCallback: " + data.toString());
                                    VIdeoDetailBean videoDetailBean = JsonUtils.jsonToBean(data.toString(), VIdeoDetailBean.class);
                                    // A failed request or a refusal gives no detail: nothing opens.
                                    if (videoDetailBean == null) {
                                        return;
                                    }
                                    // An empty id in the detail means the video is gone; any other
                                    // id opens the player with the video's url, id and name.
                                    if (!videoDetailBean.getMessage().getId().equals("")) {
                                        Intent intent = new Intent(context, PlayVideoActivity.class);
                                        intent.putExtra("videoUrl", videoDetailBean.getMessage().getVideo_url());
                                        intent.putExtra("vid", videoDetailBean.getMessage().getId());
                                        intent.putExtra("name", videoDetailBean.getMessage().getName());
                                        context.startActivity(intent);
                                    } else {
                                        String title = "该视频已删除";
                                        String ok = "确定";
                                        CustomDialog.createCustomDialogCommon(context, title,
                                                ok, null, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // The dialog only reloads and dismisses for its
                                                        // first button.
                                                        if (which == CustomDialog.FIRST_BUTTON_CLICK) {
                                                            mFragment.loadData();
                                                            dialog.dismiss();
                                                        }
                                                    }
                                                }).show();

                                    }
                                }

                            }
                        });

            }
        });
        return convertView;
    }

    /**
     * Caches a row's views in its tag.
     */
    private class MyViewHolder {
        private TextView tv;
        private TextView tv_check_more_video_list;
        private WeikeChildHorListView horList;
    }
}
