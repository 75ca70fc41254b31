/*
 * Lets the user add text to a share of a feed item, then publishes that text together with the
 * item's feed id on the default EventBus. The caller must pass the item to setMsg before the
 * submit button is pressed, because the click handler casts msg to UserDynamicInfo. The
 * constructor registers the dialog with the bus and dismiss unregisters it. The window is
 * stretched to the display width and pinned to the bottom.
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
import com.iflytek.EducationCloudClient.models.UserDynamicInfo;
import com.iflytek.utilities.ToastUtil;

import de.greenrobot.event.EventBus;

/**
 * Share dialog anchored full-width at the bottom. A submit posts a DynamicEvents with code
 * DYNAMIC_SHARE built from the typed text and the feed id of the UserDynamicInfo passed to setMsg.
 */
public class InputDialogShare extends Dialog {
    private Context context;
    /**
     * The item being shared. It is typed as Object but must be a UserDynamicInfo by the time
     * submit is pressed.
     */
    private Object msg;
    public EditText editText;
    private Button button;
    /**
     * Placeholder for the text field; applied in onCreate only when non-null.
     */
    private String hint = null;

    public InputDialogShare(Context context, int theme) {
        super(context, theme);
        this.context = context;
        EventBus.getDefault().register(this);
    }

    public InputDialogShare(Context context, int theme, String hint) {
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
     * Does nothing on its own; it is the public onEvent method the bus binds when the constructor
     * registers this dialog.
     */
    public void onEvent(BaseEvents events) {

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.input_dialog_share);
        editText = (EditText)findViewById(R.id.homework_edit_comment_dialog);
        button = (Button)findViewById(R.id.homework_btn_submit_dialog);

        if (hint != null) {
            editText.setHint(hint);
        }

        Window dialogWindow = getWindow();
        WindowManager m = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        // Full display width with bottom gravity docks the dialog along the lower edge.
        p.width = d.getWidth();
        p.alpha = 1.0f;
        dialogWindow.setAttributes(p);
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // Empty input only shows the toast and leaves the dialog open; the feed item is not
              // read in that case.
              if (editText.getText().length() <= 0) {
                  ToastUtil.showNoticeToast(context, "请输入内容");
              } else {
                  UserDynamicInfo userDynamicInfo = (UserDynamicInfo)msg;
                  // Text "hi" with feed id 12 posts {"hi", "12"}: the body and the sid.
                  EventBus.getDefault().post(new DynamicEvents(EventsConfig.DYNAMIC_SHARE, new String[] { editText.getText().toString(), userDynamicInfo.getFeed_id() }));
                  // The text is cleared before dismiss, so a reused instance opens empty.
                  editText.setText("");
                  dismiss();
              }
            }
        });
    }

}
