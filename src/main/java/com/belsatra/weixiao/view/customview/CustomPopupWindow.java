/*
 * Builds drop-down PopupWindows that hold a ListView of string items filled by PopupAdapter on the
 * popup_custom layout. getCustomPopupWindow also shows a tv_all row whose label depends on whether
 * RegisterController reports a bureau account, and passes its clicks to the caller.
 * getLeaveListPopupWindow hides that row and ll_my_class. Both make a focusable window that closes
 * on an outside touch, fix the list width at 200 dp and cap its height at 235 dp when there are
 * more than five items. update swaps the adapter and item listener on a window built here.
 */
package com.belsatra.weixiao.view.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belsatra.weixiao.R;
import com.belsatra.weixiao.controller.custom.RegisterController;
import com.belsatra.weixiao.model.dao.ConfigDao;
import com.belsatra.weixiao.view.adapter.PopupAdapter;

public class CustomPopupWindow extends PopupWindow {
    /**
     * @param items
     * @param context
     * @return PopupWindow
     */
    public static PopupWindow getCustomPopupWindow(Context context, String[] items, AdapterView.OnItemClickListener onItemClickListener, View.OnClickListener onClickListener){
        View view = LayoutInflater.from(context).inflate(R.layout.popup_custom, null);
        LinearLayout ll_bg_all = (LinearLayout) view.findViewById(R.id.ll_bg_all);
        ll_bg_all.setBackgroundResource(R.drawable.bg_contacts_more_black_edu);
        TextView tv_all = (TextView) view.findViewById(R.id.tv_all);
        ListView listView = (ListView) view.findViewById(R.id.lv_popup);
        PopupAdapter adapter = new PopupAdapter(items ,context, false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(onItemClickListener);
        // Turns off overscroll. The check guards setOverScrollMode, which exists only above FROYO.
        if(Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.FROYO){
            listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        if(RegisterController.getInstance().isBureau()){
            tv_all.setText("全员");
        }else {
            tv_all.setText("全校");
        }
        tv_all.setOnClickListener(onClickListener);
        // The final true makes the window focusable, so it takes key and touch focus while it is
        // shown.
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // Gives the window a non-null but empty background. Older platform versions dismiss on an
        // outside touch only when a background is set.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap) null));
        // Sizes come from dp multiplied by the stored density and truncated. At density 2.0, more
        // than five items gives a 470 by 400 px list; at 1.5 it gives 352 by 300 px. Null or five
        // or fewer items keep the height at wrap_content.
        if(items != null && items.length > 5){
            ViewGroup.LayoutParams lp =listView.getLayoutParams();
            lp.height =(int) (235 * ConfigDao.getInstance().getDensity());
            lp.width =(int) (200 * ConfigDao.getInstance().getDensity());
            listView.setLayoutParams(lp);
        }else{
            ViewGroup.LayoutParams lp =listView.getLayoutParams();
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.width =(int) (200 * ConfigDao.getInstance().getDensity());
            listView.setLayoutParams(lp);
        }
        return popupWindow;
    }

    public static PopupWindow getLeaveListPopupWindow(Context context, String[] items, AdapterView.OnItemClickListener onItemClickListener){
        View view = LayoutInflater.from(context).inflate(R.layout.popup_custom, null);
        LinearLayout ll_bg_all = (LinearLayout) view.findViewById(R.id.ll_bg_all);
        ll_bg_all.setBackgroundResource(R.drawable.bg_contacts_more_black_edu);
        TextView tv_all = (TextView) view.findViewById(R.id.tv_all);
        ListView listView = (ListView) view.findViewById(R.id.lv_popup);
        LinearLayout ll_my_class = (LinearLayout) view.findViewById(R.id.ll_my_class);
        // The adapter flag is true here, while getCustomPopupWindow and update pass false.
        PopupAdapter adapter = new PopupAdapter(items ,context, true);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(onItemClickListener);
        if(Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.FROYO){
            listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        tv_all.setVisibility(View.GONE);
        ll_my_class.setVisibility(View.GONE);
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap) null));
        // Replaces the list's layout params from the layout with fresh wrap_content params with
        // zero margins. The sizing below then edits these new params.
        LinearLayout.LayoutParams lp =  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0,0,0,0);
        listView.setLayoutParams(lp);
        // items must be non-null here. More than five items gets the same 235 by 200 dp cap as
        // getCustomPopupWindow.
        if(items.length >5){
            ViewGroup.LayoutParams lp1 =listView.getLayoutParams();
            lp1.height =(int) (235 * ConfigDao.getInstance().getDensity());
            lp1.width =(int) (200 * ConfigDao.getInstance().getDensity());
            listView.setLayoutParams(lp1);
        }else{
            ViewGroup.LayoutParams lp1 =listView.getLayoutParams();
            lp1.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp1.width =(int) (200 * ConfigDao.getInstance().getDensity());
            listView.setLayoutParams(lp1);
        }
        return popupWindow;
    }

     /**
     * 更新listView的数据
     * @param context
     * @param window
     * @param items
     * @param onItemClickListener
     */
    public static void update(Context context, PopupWindow window, String[] items, AdapterView.OnItemClickListener onItemClickListener){
         // Expects a window built by this class, because it looks up lv_popup in its content. It
         // always passes false to the adapter, whichever builder made the window, and it does not
         // recompute the list's height cap.
         ListView listView = (ListView) window.getContentView().findViewById(R.id.lv_popup);
         PopupAdapter adapter = new PopupAdapter(items ,context, false);
         listView.setAdapter(adapter);
         listView.setOnItemClickListener(onItemClickListener);
    }
}
