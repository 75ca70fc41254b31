/*
 * Shows a screen-wide comment box pinned to the bottom of the window and delivers the typed text
 * over the default EventBus instead of returning it. Each constructor registers the dialog with
 * the bus, and dismiss undoes that. onCreate must run, by showing the dialog, before editText and
 * the button exist. setMsg only changes the suffix added to the posted text.
 */
package com.iflytek.EducationCloudClient.utilities;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.iflytek.EducationCloudClient.R;
import com.iflytek.EducationCloudClient.events.BaseEvents;
import com.iflytek.EducationCloudClient.events.DynamicEvents;
import com.iflytek.EducationCloudClient.events.EventsConfig;
import com.iflytek.utilities.ToastUtil;

import de.greenrobot.event.EventBus;

/**
 * Comment input dialog shown full-width at the bottom of the screen. A non-empty submit posts a
 * DynamicEvents with code DYNAMIC_COMMENT and then closes the dialog.
 */
public class DynamicComment extends Dialog {
    private Context context;
    public EditText editText;
    private Button button;
    /**
     * Suffix appended to the typed text on submit; the empty default posts the text unchanged.
     */
    private String msg = "";
    private String hint = null;

    public DynamicComment(Context context, int theme) {
        super(context, theme);
        this.context = context;
        EventBus.getDefault().register(this);
    }

    public DynamicComment(Context context, int theme, String hint) {
        super(context, theme);
        this.context = context;
        this.hint = hint;
        EventBus.getDefault().register(this);
    }

    public void setMsg (String msg) {
        this.msg = msg;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Empty handler that gives the dialog a public onEvent method for EventBus's register to find.
     */
    public void onEvent(BaseEvents events) {

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.input_dialog_dy_comment);
        editText = (EditText)findViewById(R.id.homework_edit_comment_dialog);
        button = (Button)findViewById(R.id.homework_btn_submit_dialog);

        if (hint != null) {
            editText.setHint(hint);
        }

        Window dialogWindow = getWindow();
        WindowManager m = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        // Matching the display width, together with the bottom gravity set below, makes the dialog
        // a full-width strip along the bottom edge.
        p.width = d.getWidth();
        p.alpha = 1.0f;
        dialogWindow.setAttributes(p);
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // Only a zero-length field is refused and keeps the dialog open; whitespace-only
              // text passes and is posted.
              if (editText.getText().length() <= 0) {
                  ToastUtil.showNoticeToast(context, "请输入内容");
              } else {
                  // With typed text "nice" and msg "@3" the event carries "nice@3".
                  EventBus.getDefault().post(new DynamicEvents(EventsConfig.DYNAMIC_COMMENT, editText.getText().toString()+msg));
                  // Clearing before dismiss leaves the field empty if the same dialog instance is
                  // shown again.
                  editText.setText("");
                  dismiss();
              }
            }
        });
    }

}
