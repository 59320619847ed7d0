/*
 * Binds each item of the circle entity's list to a recycled row and sends reply taps to the shared
 * send view. The entity is swapped with setData. getCount copes with a missing entity or list, and
 * getView reads its items through getItem. Each item's position field decides whether it is an ad,
 * which changes the time text and hides the reply button.
 */
package com.belsatra.weixiao.view.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belsatra.weixiao.R;
import com.belsatra.weixiao.model.jentity.CircleEntity;
import com.belsatra.weixiao.model.jentity.CircleItemEntity;
import com.belsatra.weixiao.model.jentity.CircleReplyEntity;
import com.belsatra.weixiao.view.customview.SendView;
import com.belsatra.weixiao.view.customview.glide.GlideCircleTransform;
import com.bumptech.glide.Glide;

/**
 * The rows of the circle: each post (or ad, marked as such) with its author, text, link and replies;
 * a post's reply button opens the send view for that post.
 */
public class CircleAdapter extends BaseAdapter {

    private final Activity activity;
    private final SendView sendView;
    private CircleEntity entity;

    public CircleAdapter(Activity activity, CircleEntity entity, SendView sendView, long cid) {
        this.activity = activity;
        this.entity = entity;
        this.sendView = sendView;
    }

    public void setData(CircleEntity entity) {
        // Does not notify the list, so the rows change only when the caller refreshes the adapter.
        this.entity = entity;
    }

    @Override
    public int getCount() {
        // A null entity or a null list gives zero rows, so getItem and getView are never asked for
        // a row.
        return entity == null || entity.list == null ? 0 : entity.list.size();
    }

    @Override
    public CircleItemEntity getItem(int position) {
        return entity.list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(R.layout.item_circle, parent, false);
        final CircleItemEntity item = getItem(position);
        // Any position above 0 marks an ad; 0 or less is an ordinary post.
        boolean ad = item.position > 0;
        ImageView avatar = (ImageView) view.findViewById(R.id.iv_avatar);
        // The avatar is cropped to its centre and drawn as a circle.
        Glide.with(activity).load(item.avatar).centerCrop().transform(new GlideCircleTransform(activity)).into(avatar);
        ((TextView) view.findViewById(R.id.tv_name)).setText(item.realName);
        ((TextView) view.findViewById(R.id.tv_time)).setText(ad ? activity.getString(R.string.circle_ad) : item.dateline);
        ((TextView) view.findViewById(R.id.tv_content)).setText(item.content);
        TextView url = (TextView) view.findViewById(R.id.tv_url);
        url.setText(item.url);
        // A null or empty link hides the link line.
        url.setVisibility(item.url == null || item.url.isEmpty() ? View.GONE : View.VISIBLE);
        StringBuilder replies = new StringBuilder();
        if (item.comments != null && item.comments.list != null) {
            for (CircleReplyEntity reply : item.comments.list) {
                // Puts one reply on each line as name, full-width colon, then content, so two
                // replies give "A：hi", then "B：ok" on the next line.
                replies.append(replies.length() > 0 ? "\n" : "").append(reply.realName).append("：").append(reply.content);
            }
        }
        TextView tv_comments = (TextView) view.findViewById(R.id.tv_comments);
        tv_comments.setText(replies);
        // With no replies the block is hidden, so a recycled row never keeps another post's
        // replies.
        tv_comments.setVisibility(replies.length() > 0 ? View.VISIBLE : View.GONE);
        TextView tv_reply = (TextView) view.findViewById(R.id.tv_reply);
        // The count comes from comments.count, not from the number of replies listed, and it is 0
        // when there are no comments.
        tv_reply.setText(activity.getString(R.string.circle_reply, item.comments == null ? 0 : item.comments.count));
        tv_reply.setVisibility(ad ? View.GONE : View.VISIBLE);
        // The listener is set again on each bind, so a recycled row opens the send view for the
        // post it shows now.
        tv_reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendView.showView(item.id);
            }
        });
        return view;
    }
}
