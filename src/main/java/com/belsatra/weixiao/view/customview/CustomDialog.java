/*
 * Builds and adjusts this app's dialogs: two-button confirm dialogs, a loading dialog whose
 * spinner gives way to a success message, text-input dialogs and a list-of-items dialog, each
 * inflated from its own layout on the dialog_common style. Button presses reach the caller's
 * DialogInterface.OnClickListener with FIRST_BUTTON_CLICK or SECOND_BUTTON_CLICK as the which
 * value; list taps pass the item position. Helpers such as setDialogTitle, resultOk,
 * getEditContent and setEditDialogListener find views by id in a dialog that one of the builders
 * has already filled. On KitKat and older, a touch guard uses the static dialogItemCanClick flag
 * and handler, which every dialog shares.
 */
package com.belsatra.weixiao.view.customview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belsatra.weixiao.R;
import com.belsatra.weixiao.controller.utils.SimpleCallback;
import com.belsatra.weixiao.controller.utils.StringUtil;

public class CustomDialog {
    /**
     * Custom which values for the caller's listener. They differ from each other and from the
     * platform's negative BUTTON_ constants, so a listener can tell the two buttons apart.
     */
    public static final int FIRST_BUTTON_CLICK = 12345;
    public static final int SECOND_BUTTON_CLICK = 54321;

    /**
     * Shared by every guarded dialog. While it is false, the decor-view touch listeners consume
     * ACTION_DOWN. Arming a guard, showing a dialog and dismissing one set it false. A guard
     * handler's message sets it true 500 ms after a show. Because it is static, one dialog's
     * dismiss also affects another dialog's guard.
     */
    public static boolean dialogItemCanClick = true;
    /**
     * Holds the most recent guard handler. Each guarded build replaces it, and createAlertDialog's
     * dismiss listener sets it to null.
     */
    private static Handler handler;

    /**
     * 创建弹出框的公用方法
     * @param layoutID 布局id
     * @param context
     * @param title 标题
     * @param firstString 左按钮文字
     * @param secondString 右按钮文字
     * @param listener 监听
     * @return 弹出框
     */
    public static Dialog createCustomDialogCommon(int layoutID, Context context, String mainTitle, String title, String firstString, String secondString, final DialogInterface.OnClickListener listener) {
        // The title argument selects the mode. A non-null title gives a button dialog that closes
        // on an outside touch. A null title gives a blocking dialog that neither an outside touch
        // nor back can cancel, and whose buttons are never wired.
        final Dialog dialog = new Dialog(context, R.style.dialog_common);
        LayoutInflater inflater = LayoutInflater.from(context);

        // On API 19 and below, arms the touch guard, which also installs this dialog's show and
        // dismiss listeners. Nothing later in this method replaces those listeners.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            ConsoleClickErro(dialog);
        }
        // Views are looked up in this inflated tree because the dialog has no content until
        // setContentView runs below.
        final View contentView = inflater.inflate(layoutID, null);
        LinearLayout leftButton = (LinearLayout) contentView.findViewById(R.id.btn_first);
        LinearLayout rightButton = (LinearLayout) contentView.findViewById(R.id.btn_second);
        TextView tvLeft = (TextView) contentView.findViewById(R.id.tv_left);
        TextView tvRight = (TextView) contentView.findViewById(R.id.tv_right);
        TextView titleText = (TextView) contentView.findViewById(R.id.tv_title);
        TextView tvMainTitle = (TextView) contentView.findViewById(R.id.tv_main_title);
        // Only some layouts have tv_main_title, so it is optional here. When StringUtil.isEmpty
        // reports mainTitle empty, the view is removed from layout.
        if(tvMainTitle != null){
            if(StringUtil.isEmpty(mainTitle)){
                tvMainTitle.setVisibility(View.GONE);
            }else{
                tvMainTitle.setVisibility(View.VISIBLE);
                tvMainTitle.setText(mainTitle);
            }
        }
        // This branch reads tv_title, both button containers and both labels without null checks,
        // so any layout used with a non-null title must contain all of them.
        if (title != null) {
            titleText.setText(title);

            // Only null hides a button; an empty string still shows it. For example, ("Delete?",
            // "Cancel", null) shows only the left button.
            if (firstString != null) {
                tvLeft.setText(firstString);
                leftButton.setVisibility(View.VISIBLE);
            } else {
                leftButton.setVisibility(View.GONE);
            }

            if (secondString != null) {
                tvRight.setText(secondString);
                rightButton.setVisibility(View.VISIBLE);
            } else {
                rightButton.setVisibility(View.GONE);
            }

            // One listener serves both buttons by mapping the clicked view's id to the constants.
            // It never dismisses the dialog, so closing is left to the caller's listener.
            View.OnClickListener btnOnClickListener = new View.OnClickListener() {
                public void onClick(View v) {
                    if (listener != null) {
                        switch (v.getId()) {
                            case R.id.btn_second:
                                listener.onClick(dialog, SECOND_BUTTON_CLICK);
                                break;
                            case R.id.btn_first:
                                listener.onClick(dialog, FIRST_BUTTON_CLICK);
                            default:
                                break;
                        }
                    }
                }
            };
            leftButton.setOnClickListener(btnOnClickListener);
            rightButton.setOnClickListener(btnOnClickListener);
            dialog.setCanceledOnTouchOutside(true);
        } else {
            // The loading mode used by createCustomLoadingDialog. The caller must dismiss it, for
            // example through resultOk.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);//loading的时候不能点击back键退出
        }

        dialog.setContentView(contentView);
        // Returning true consumes only the search key. Every other key returns false and gets
        // normal handling, including back whenever the dialog is cancelable.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_SEARCH;//屏蔽搜索键
            }
        });
        return dialog;
    }

    /**
     * Confirm dialog on custom_dialog_common with the main title hidden.
     */
    public static Dialog createCustomDialogCommon(final Context context, String title, String firstString, String secondString, final DialogInterface.OnClickListener listener) {
        return createCustomDialogCommon(R.layout.custom_dialog_common, context, null, title, firstString, secondString, listener);
    }

    /**
     * Same layout as the overload above, with a main title shown when it is not empty.
     */
    public static Dialog createCustomDialogCommon(final Context context, String mainTitle, String title, String firstString, String secondString, final DialogInterface.OnClickListener listener) {
        return createCustomDialogCommon(R.layout.custom_dialog_common, context, mainTitle, title, firstString, secondString, listener);
    }

    /**
     * Single-button variant on the special layout; secondString is forced to null, so the right
     * button is always hidden.
     */
    public static Dialog createCustomDialogCommon(final Context context, String title, String firstString, final DialogInterface.OnClickListener listener) {
        return createCustomDialogCommon(R.layout.customg_dialog_special_activity, context, null, title, firstString, null, listener);
    }

    /**
     * The dialog must contain tv_main_title. Only the main title's gravity changes.
     */
    public static void setTitleLeft(Dialog dialog) {
        TextView titleText = (TextView) dialog.findViewById(R.id.tv_main_title);
        titleText.setGravity(Gravity.LEFT);
    }

    /**
     * 设置Dialog内容
     *
     * @param dialog
     * @param title
     */
    public static void setDialogTitle(Dialog dialog, String title) {
        // A null dialog, or a layout without tv_title, makes this call do nothing.
        if (dialog != null) {
            TextView titleText = (TextView) dialog.findViewById(R.id.tv_title);
            if (titleText != null) {
                titleText.setText(title);
            }
        }
    }

    /**
     * 创建弹出loading框
     *
     * @param context
     * @return 弹出框
     */
    public static Dialog createCustomLoadingDialog(Context context) {
        // Everything is null, so the null-title branch makes this dialog non-cancelable. resultOk
        // later hides its rl_loading and shows rl_loading_ok.
        return createCustomDialogCommon(R.layout.custom_dialog_loading, context, null, null, null, null, null);
    }

    /**
     * 提交成功提示语句
     *
     * @param dialog
     * @param text
     * @param activity
     * @return void
     */
    public static void resultOk(final Dialog dialog, String text, final Activity activity) {
        // Passes no callback; the activity is still finished after the delay.
        resultOk(dialog, text, activity, null);
    }

    /**
     * 提交成功提示语句
     *
     * @param dialog
     * @param text
     * @param activity
     * @return void
     */
    public static void resultOk(final Dialog dialog, String text, final Activity activity, final SimpleCallback callback) {
        // Hides the spinner, sets the success text and, 1000 ms later, dismisses the dialog,
        // finishes the activity and then calls the callback with null. If the layout lacks
        // rl_loading_ok, nothing is scheduled and the dialog stays open. The activity must be
        // non-null when the timer fires.
        if (dialog != null) {
            RelativeLayout rl_loading = (RelativeLayout) dialog.findViewById(R.id.rl_loading);
            RelativeLayout rl_loading_ok = (RelativeLayout) dialog.findViewById(R.id.rl_loading_ok);

            TextView tv_ok = (TextView) dialog.findViewById(R.id.tv_ok);
            if (rl_loading != null) {
                rl_loading.setVisibility(View.GONE);
            }
            if (rl_loading_ok != null) {
                rl_loading_ok.setVisibility(View.VISIBLE);
                // postDelayed on the view runs the runnable on the UI thread, and the runnable
                // holds the dialog, activity and callback until it runs.
                rl_loading_ok.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        activity.finish();
                        if (callback != null) {
                            callback.onCallback(null);
                        }
                    }
                }, 1000);
            }
            // The text is set even when there is no success panel to show it in.
            if (tv_ok != null) {
                tv_ok.setText(text);
            }
        }
    }

    /**
     * Works like the four-argument resultOk, but finish decides whether the activity closes. With
     * finish false, only the dialog is dismissed before the callback runs.
     */
    public static void resultOk(final Dialog dialog, String text, final Activity activity, final SimpleCallback callback, final boolean finish) {
        if (dialog != null) {
            RelativeLayout rl_loading = (RelativeLayout) dialog.findViewById(R.id.rl_loading);
            RelativeLayout rl_loading_ok = (RelativeLayout) dialog.findViewById(R.id.rl_loading_ok);

            TextView tv_ok = (TextView) dialog.findViewById(R.id.tv_ok);
            if (rl_loading != null) {
                rl_loading.setVisibility(View.GONE);
            }
            if (rl_loading_ok != null) {
                rl_loading_ok.setVisibility(View.VISIBLE);
                rl_loading_ok.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        if (finish) {
                            activity.finish();
                        }
                        if (callback != null) {
                            callback.onCallback(null);
                        }
                    }
                }, 1000);
            }
            if (tv_ok != null) {
                tv_ok.setText(text);
            }
        }
    }

    /**
     * 点评成功提示语句
     *
     * @param dialog
     * @param activity
     * @return void
     */
    public static void resultOkTeacherComment(final Dialog dialog, final Activity activity, final boolean firstComment) {
        // When firstComment is true, shows ll_first_know and waits for a tap on tv_ok_and_close
        // before dismissing and finishing. Otherwise it closes on its own after 1000 ms. Whenever
        // ll_loading_ok_teacher_comment exists, ll_first_know must also exist, and so must
        // tv_ok_and_close in the first-comment case.
        if (dialog != null) {
            RelativeLayout rl_loading = (RelativeLayout) dialog.findViewById(R.id.rl_loading);
            LinearLayout ll_loading_ok_teacher_comment = (LinearLayout) dialog.findViewById(R.id.ll_loading_ok_teacher_comment);
            TextView tv_ok_and_close = (TextView) dialog.findViewById(R.id.tv_ok_and_close);
            LinearLayout ll_first_know = (LinearLayout) dialog.findViewById(R.id.ll_first_know);

            if (rl_loading != null) {
                rl_loading.setVisibility(View.GONE);
            }

            if (ll_loading_ok_teacher_comment != null) {
                ll_loading_ok_teacher_comment.setVisibility(View.VISIBLE);
                if (firstComment) {
                    ll_first_know.setVisibility(View.VISIBLE);
                    tv_ok_and_close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            activity.finish();
                        }
                    });
                } else {
                    // INVISIBLE rather than GONE keeps the hint's space, so the panel keeps the
                    // same size in both cases.
                    ll_first_know.setVisibility(View.INVISIBLE);
                    ll_loading_ok_teacher_comment.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            activity.finish();
                        }
                    }, 1000);
                }
            }
        }
    }

    /**
     * 带输入框的Dialog
     *
     * @param title
     * @param firstString
     * @param secondString
     * @param ctx
     * @param listener
     * @return
     */
    public static Dialog createEditDialog(String title, String firstString, String secondString, Context ctx, final DialogInterface.OnClickListener listener) {
        // Unlike the common builder, this method uses StringUtil.isEmpty, so an empty label also
        // hides its button. It adds no touch guard and no key listener and leaves the cancel
        // defaults as they are. getEditContent reads the typed text.
        final Dialog dialog = new Dialog(ctx, R.style.dialog_common);
        LayoutInflater inflater = LayoutInflater.from(ctx);
        final View contentView = inflater.inflate(R.layout.custom_edit_dialog, null);
        LinearLayout leftButton = (LinearLayout) contentView.findViewById(R.id.btn_first);
        LinearLayout rightButton = (LinearLayout) contentView.findViewById(R.id.btn_second);
        TextView tv_left = (TextView) contentView.findViewById(R.id.tv_left);
        TextView tv_right = (TextView) contentView.findViewById(R.id.tv_right);
        TextView tv_title = (TextView) contentView.findViewById(R.id.tv_title);

        // With an empty title, tv_title keeps whatever text the layout gives it.
        if (!StringUtil.isEmpty(title)) {
            tv_title.setText(title);
        }

        if (!StringUtil.isEmpty(firstString)) {
            tv_left.setText(firstString);
            leftButton.setVisibility(View.VISIBLE);
        } else {
            leftButton.setVisibility(View.GONE);
        }

        if (!StringUtil.isEmpty(secondString)) {
            tv_right.setText(secondString);
            rightButton.setVisibility(View.VISIBLE);
        } else {
            rightButton.setVisibility(View.GONE);
        }

        // Uses the same id-to-constant mapping as the common builder, and it also leaves
        // dismissing to the caller.
        View.OnClickListener btnOnClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                if (listener != null) {
                    switch (v.getId()) {
                        case R.id.btn_second:
                            listener.onClick(dialog, SECOND_BUTTON_CLICK);
                            break;
                        case R.id.btn_first:
                            listener.onClick(dialog, FIRST_BUTTON_CLICK);
                        default:
                            break;
                    }
                }
            }
        };

        leftButton.setOnClickListener(btnOnClickListener);
        rightButton.setOnClickListener(btnOnClickListener);

        dialog.setContentView(contentView);
        return dialog;
    }

    /**
     * Same as createEditDialog on custom_edit_dialog_new, with a main title. An empty mainTitle
     * keeps the layout's text instead of hiding the view, as the common builder would.
     */
    public static Dialog createEditNewDialog(String mainTitle, String title, String firstString, String secondString, Context ctx, final DialogInterface.OnClickListener listener) {
        final Dialog dialog = new Dialog(ctx, R.style.dialog_common);
        LayoutInflater inflater = LayoutInflater.from(ctx);
        final View contentView = inflater.inflate(R.layout.custom_edit_dialog_new, null);
        LinearLayout leftButton = (LinearLayout) contentView.findViewById(R.id.btn_first);
        LinearLayout rightButton = (LinearLayout) contentView.findViewById(R.id.btn_second);
        TextView tv_left = (TextView) contentView.findViewById(R.id.tv_left);
        TextView tv_right = (TextView) contentView.findViewById(R.id.tv_right);
        TextView tv_main_title = (TextView) contentView.findViewById(R.id.tv_main_title);
        TextView tv_title = (TextView) contentView.findViewById(R.id.tv_title);

        if (!StringUtil.isEmpty(mainTitle)) {
            tv_main_title.setText(mainTitle);
        }
        if (!StringUtil.isEmpty(title)) {
            tv_title.setText(title);
        }

        if (!StringUtil.isEmpty(firstString)) {
            tv_left.setText(firstString);
            leftButton.setVisibility(View.VISIBLE);
        } else {
            leftButton.setVisibility(View.GONE);
        }

        if (!StringUtil.isEmpty(secondString)) {
            tv_right.setText(secondString);
            rightButton.setVisibility(View.VISIBLE);
        } else {
            rightButton.setVisibility(View.GONE);
        }

        View.OnClickListener btnOnClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                if (listener != null) {
                    switch (v.getId()) {
                        case R.id.btn_second:
                            listener.onClick(dialog, SECOND_BUTTON_CLICK);
                            break;
                        case R.id.btn_first:
                            listener.onClick(dialog, FIRST_BUTTON_CLICK);
                        default:
                            break;
                    }
                }
            }
        };
        leftButton.setOnClickListener(btnOnClickListener);
        rightButton.setOnClickListener(btnOnClickListener);
        dialog.setContentView(contentView);
        return dialog;
    }

    /**
     * 选择列表dialog
     *
     * @param items        选项列表
     * @param ctx
     * @param listener
     * @return
     */
    public static Dialog createAlertDialog(String[] items, Context ctx, final DialogInterface.OnClickListener listener) {
        // Builds the guard inline instead of calling ConsoleClickErro, because this method
        // installs its own show and dismiss listeners. Item touches are blocked from creation.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            handler = new Handler() {
                @Override
                public void dispatchMessage(Message msg) {
                    super.dispatchMessage(msg);
                    dialogItemCanClick = true;
                }
            };
            dialogItemCanClick = false;
        }
        // Captured so that this dialog's listeners keep using the handler current at build time,
        // even after the static field is replaced or cleared.
        final Handler clickHandler = handler;

        final Dialog dialog = new Dialog(ctx, R.style.dialog_common);
        LayoutInflater inflater = LayoutInflater.from(ctx);
        final View contentView = inflater.inflate(R.layout.custom_alert_dialog, null);
        ListView lv_dialog = (ListView) contentView.findViewById(R.id.lv_dialog);

        // While the flag is false, ACTION_DOWN events that reach the decor view's own touch
        // handling are consumed. Once the flag is true, every event returns false and gets default
        // handling.
        dialog.getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return event.getAction() == MotionEvent.ACTION_DOWN &&
                        !dialogItemCanClick;
            }

        });

        // Here which is the zero-based row position, not a button constant. The dialog stays open
        // unless the listener dismisses it.
        lv_dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(listener != null){
                        listener.onClick(dialog, position);
                }
            }
        });

        DialogItemDialogAdapter adapter = new DialogItemDialogAdapter(ctx, items);
        lv_dialog.setAdapter(adapter);

        dialog.setContentView(contentView);
        dialog.setCanceledOnTouchOutside(true);//点击对话框外时dialog是否能被关闭

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The handler is null on newer APIs. Each dialog keeps the handler it was made
                // with, so a second show re-enables clicks even after the dismiss listener below
                // cleared the shared one.
                if(clickHandler != null){
                    // About 500 ms later, the overridden dispatchMessage sets the shared flag
                    // true. The message's what value is not read.
                    clickHandler.sendEmptyMessageDelayed(0, 500);
                }
            }
        });

        // Clears only the static handler. dialogItemCanClick keeps its current value.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                handler = null;
            }
        });
        return dialog;
    }

    /**
     * 获取输入框的内容
     * @param editDialog
     * @return
     */
    public static String getEditContent(Dialog editDialog){
        // Returns "" for a null dialog or for a layout without edit_multi_msg, and the field's
        // current text otherwise, so callers never get null.
        String s;
        if(editDialog == null){
            s = "";
        }else{
            EditText edit = (EditText) editDialog.findViewById(R.id.edit_multi_msg);
            if(edit != null){
                s = edit.getText().toString();
            }else{
                s = "";
            }
        }
        return s;
    }
    /**
     * 设置dialog输入内容改变时监听
     * @param editDialog
     * @param context
     */
    public static void setEditDialogListener(Dialog editDialog,final Context context){
        // Requires edit_multi_msg and tv_right in the dialog. The right label is colored
        // tv_dialog_no_text when the field is empty and bg_growth_space_blue otherwise. It is
        // colored once for any prefilled text and again after every edit. Each call adds another
        // watcher.
        if(editDialog != null){
            final EditText edit = (EditText) editDialog.findViewById(R.id.edit_multi_msg);
            final TextView tv_right = (TextView) editDialog.findViewById(R.id.tv_right);
            if(StringUtil.isEmpty(edit.getText().toString())){
                tv_right.setTextColor(context.getResources().getColor(R.color.tv_dialog_no_text));
            } else{
                tv_right.setTextColor(context.getResources().getColor(R.color.bg_growth_space_blue));
            }
            // Only afterTextChanged does work; the other two methods are required by TextWatcher.
            edit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    if(StringUtil.isEmpty(edit.getText().toString())){
                        tv_right.setTextColor(context.getResources().getColor(R.color.tv_dialog_no_text));
                    } else{
                        tv_right.setTextColor(context.getResources().getColor(R.color.bg_growth_space_blue));
                    }
                }
            });
        }
    }

    /**
     * Arms the touch guard: ACTION_DOWN on the decor view is dropped until 500 ms after each show.
     * This replaces the dialog's show and dismiss listeners. It also overwrites the static
     * handler; the dialog keeps its own, so a later dismiss that clears the static one does not
     * block it.
     */
    public static void ConsoleClickErro(final Dialog dialog){
        handler = new Handler(){
            @Override
            public void dispatchMessage(Message msg) {
                super.dispatchMessage(msg);
                dialogItemCanClick = true;
            }
        };
        // The show listener posts to this local copy, so replacing the static field later does not
        // affect this dialog.
        final Handler clickHandler = handler;
        // Blocks touches immediately, before the dialog is shown.
        dialogItemCanClick = false;

        dialog.getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return event.getAction() == MotionEvent.ACTION_DOWN &&
                        !dialogItemCanClick;
            }

        });

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Resets the flag on every show, because an earlier timer may already have set it
                // true.
                dialogItemCanClick = false;
                clickHandler.sendEmptyMessageDelayed(0, 500);
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Blocks touches again until the next show starts a new 500 ms timer. Because the
                // flag is shared, this also blocks other guarded dialogs until a handler message
                // arrives.
                dialogItemCanClick = false;
            }
        });
    }
}
