package com.belsatra.weixiao.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belsatra.weixiao.R;
import com.belsatra.weixiao.controller.custom.AccountController;
import com.belsatra.weixiao.controller.custom.RegisterController;
import com.belsatra.weixiao.model.dao.ConfigDao;
import com.belsatra.weixiao.model.dao.UserConfigDao;

import java.util.ArrayList;
import java.util.List;

/**
 * The Me screen's entries: a row for each entry of the list that the account's role has, its id the
 * entry's index in the list, with a new-mark where the account has something new.
 */
public class MeFragmentAdapter extends BaseAdapter {

    private final Context context;
    private final String[] entries;
    /**
     * Indices into entries of the rows shown, in order. They are chosen once here, so a role
     * change after construction needs a new adapter.
     */
    private final List<Integer> shown = new ArrayList<Integer>();

    public MeFragmentAdapter(Context context, String[] entries) {
        this.context = context;
        this.entries = entries;
        for (int i = 0; i < entries.length; i++) {
            if (hasEntry(entries[i])) {
                shown.add(i);
            }
        }
    }

    /** Children are a parent's, VIP pages a family's; wages, knowledge and the school's code a teacher's; a bureau has no circle or credit. */
    private static boolean hasEntry(String entry) {
        // Entries that match none of the names below are shown for every role.
        boolean bureau = RegisterController.getInstance().isBureau();
        if ("切换子女".equals(entry)) {
            return AccountController.isParent();
        } else if ("VIP专区".equals(entry)) {
            return AccountController.isParentOrStudent();
        } else if ("我的工资".equals(entry) || "我的知识库".equals(entry) || "学校二维码".equals(entry)) {
            return AccountController.isTeacher() && !bureau;
        } else if ("我的动态".equals(entry) || "我的积分".equals(entry)) {
            return !bureau;
        }
        return true;
    }

    /**
     * Only the credit and message entries ever carry a new-mark.
     */
    private static boolean isNew(String entry) {
        if ("我的积分".equals(entry)) {
            return ConfigDao.getInstance().isShowCreditNew();
        } else if ("我的消息".equals(entry)) {
            return UserConfigDao.getInstance().getSystemMessageNewCount() > 0;
        }
        return false;
    }

    /** Whether any row carries its new-mark. */
    public boolean hasNew() {
        // Only shown rows count, so news on an entry hidden for this role never sets the mark.
        for (int i : shown) {
            if (isNew(entries[i])) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public String getItem(int position) {
        return entries[shown.get(position)];
    }

    @Override
    public long getItemId(int position) {
        // The id is the entry's index in entries, not the row's position. For example, if entry 0
        // is hidden, row 0 has id 1.
        return shown.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_me_fragment, null);
        }
        String entry = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(entry);
        TextView value = (TextView) convertView.findViewById(R.id.tv_value);
        // Only the credit row shows a value; the others are cleared, so a recycled row doesn't
        // keep the credit number.
        value.setText("我的积分".equals(entry) ? String.valueOf(ConfigDao.getInstance().getUserCredit()) : "");
        ImageView iv_new = (ImageView) convertView.findViewById(R.id.iv_new);
        iv_new.setVisibility(isNew(entry) ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
