/*
 * Collects answer text in a bottom-anchored, full-width dialog and publishes it on the default
 * EventBus instead of returning it to the caller. Construction registers the dialog with the bus,
 * and dismiss unregisters it. The submit handler either refuses an empty field with a toast, or
 * posts the text, clears the field and closes.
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
import com.iflytek.EducationCloudClient.events.EventsConfig;
import com.iflytek.EducationCloudClient.events.QuestionsEvents;
import com.iflytek.utilities.ToastUtil;

import de.greenrobot.event.EventBus;

/**
 * Question input dialog shown full-width at the bottom. A non-empty submit posts a
 * QuestionsDetailEvents with code QUESTIONS_ANSWER carrying only the typed text.
 */
public class InputDialog extends Dialog {
    private Context context;
    private Object msg;
    /**
     * Public, but null until onCreate finds it in the inflated layout.
     */
    public EditText editText;
    private Button button;
    /**
     * Optional placeholder; null leaves the field's hint as the layout sets it.
     */
    private String hint = null;

    public InputDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        EventBus.getDefault().register(this);
    }

    public InputDialog(Context context, int theme, String hint) {
        super(context, theme);
        this.context = context;
        this.hint = hint;
        EventBus.getDefault().register(this);
    }

    public void setMsg (Object msg) {
        this.msg = msg;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        EventBus.getDefault().unregister(this);
    }

    /**
     * No-op subscriber method, present so the bus registration in the constructors has an onEvent
     * method to bind.
     */
    public void onEvent(BaseEvents events) {

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.input_dialog);
        editText = (EditText)findViewById(R.id.homework_edit_comment_dialog);
        button = (Button)findViewById(R.id.homework_btn_submit_dialog);

        if (hint != null) {
            editText.setHint(hint);
        }

        Window dialogWindow = getWindow();
        WindowManager m = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        // The screen width plus bottom gravity turns the window into a strip across the bottom of
        // the display.
        p.width = d.getWidth();
        p.alpha = 1.0f;
        dialogWindow.setAttributes(p);
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // A zero-length field only triggers the notice toast; any other text, even spaces,
              // is posted.
              if (editText.getText().length() <= 0) {
                  ToastUtil.showNoticeToast(context, "请输入内容");
              } else {
                  EventBus.getDefault().post(new QuestionsEvents.QuestionsDetailEvents(EventsConfig.QUESTIONS_ANSWER, editText.getText().toString()));
                  // The field is emptied before closing, so reopening this instance starts blank.
                  editText.setText("");
                  dismiss();
              }
            }
        });
    }

}
