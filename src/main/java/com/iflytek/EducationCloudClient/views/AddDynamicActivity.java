/*
 * Lets the user write a feed post made of text, @mentions, emoticon tags and photos, and publish
 * it over HTTP. The selectPhotoModels list is shared with the grid adapter and is kept ending with
 * one FROM_CAMERA placeholder entry, so the real photos are the entries before it; the album
 * intent, the camera result and the adapter's handler message all feed that list. Publishing has
 * two phases: with photos, attachPic uploads each one at once, every upload that succeeds posts an
 * ADD_DYNAMIC_ATTACH_PIC_SUCCESS event, and onEventMainThread counts them and calls seedFeed when
 * all have answered; without photos seedFeed runs straight away. seedFeed sends the text and the
 * collected attachment ids, and on a status of 1 broadcasts a refresh event and closes the screen.
 */
package com.iflytek.EducationCloudClient.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.EducationCloudClient.R;
import com.iflytek.EducationCloudClient.adapter.AddDynamicImageAdapter;
import com.iflytek.EducationCloudClient.common.BaseActivity;
import com.iflytek.EducationCloudClient.common.EduApplication;
import com.iflytek.EducationCloudClient.events.BaseEvents;
import com.iflytek.EducationCloudClient.events.DynamicEvents;
import com.iflytek.EducationCloudClient.events.EventsConfig;
import com.iflytek.EducationCloudClient.models.SelectPhotoModel;
import com.iflytek.EducationCloudClient.models.UserInfo;
import com.iflytek.EducationCloudClient.utilities.superEdit.ExpressionAdapter;
import com.iflytek.EducationCloudClient.utilities.superEdit.ScrollLayout;
import com.iflytek.utilities.DialogUtil;
import com.iflytek.utilities.ToastUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class AddDynamicActivity extends BaseActivity implements View.OnClickListener, Handler.Callback {

    private TextView back, send;
    private EditText editAddDynamic;
    private LinearLayout cammera, at, expression, input;
    /**
     * Request code for the camera capture. It has the value 1, the same as ON_RESULT and
     * SELECT_PHOTO, but those are used as a handler message code, not as request codes.
     */
    public static final int PHOTO_REQUEST_CAMERA = 1;
    /**
     * Static, so it is shared by every instance; it is set again in each onCreate before any click
     * can use it.
     */
    private static InputMethodManager imm;
    private NoScrollGridView noScrollGridView;
    private AddDynamicImageAdapter addDynamicImageAdapter;
    /**
     * Photo entries followed by one FROM_CAMERA placeholder at the end. Code that counts or
     * uploads photos uses size() - 1 for this reason.
     */
    private ArrayList<SelectPhotoModel> selectPhotoModels;
    /**
     * Message code that handleMessage answers by opening the album; the handler that receives it
     * is given to the grid adapter in init.
     */
    public static final int ON_RESULT = 1;
    public static final int SELECT_PHOTO = 1;
    private Handler handler;
    private TextView imageCount;
    private ImageView imgInput;
    public static final String FROM_CAMERA = "from_camera";
    public static final String FROM_ALBUM = "from_album";
    public static final String FROM_TYPE = "from_type";
    public static final String URLS = "urls";
    /**
     * Whether the soft keyboard is taken to be showing; the input button toggles it, and opening
     * the emoticon panel or publishing sets it false.
     */
    private boolean immStatus;
    private ScrollLayout expScrollLayout;
    /**
     * Emoticons per page. It is a float so the division in initExp keeps the fraction for
     * Math.ceil; with 6 columns a full page has 4 rows.
     */
    private final float APP_PAGE_SIZE = 24.0f;
    /**
     * Set by callCamera just before the camera starts and read back in onActivityResult to find
     * the captured picture.
     */
    private String tempFilePath = "";
    private UserInfo userInfo;
    private EduApplication app;
    private AsyncHttpClient client;
    /**
     * Attachment ids returned by the photo uploads, in the order the responses arrive; seedFeed
     * joins them.
     */
    private List<Integer> attachId = new ArrayList<Integer>();
    /**
     * Number of photo uploads that have reported success for the current publish attempt.
     */
    private int count = 0;
    /**
     * Request code for the mention picker, distinct from the camera code 1.
     */
    public static final int RESULT_FROM_AT = 0x2;
    private List<String> atList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_dynamic);
        app = (EduApplication)getApplicationContext();
        userInfo = app.getUserInfo();
        client = app.getClient();
        EventBus.getDefault().register(this);
        imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // The list and the handler must exist before init, because init passes both to the grid
        // adapter; init in turn must run before myGetIntent, which fills the edit box and notifies
        // that adapter.
        selectPhotoModels = new ArrayList<SelectPhotoModel>();
        handler = new Handler(this);
        init();
        //初始化表情
        initExp();
        myGetIntent();
    }

    /**
     * Fills the initial state from the starting intent: album paths become FROM_ALBUM entries, the
     * "msg" extra (the same key handleMessage puts on the album intent) restores the draft text,
     * and then the camera placeholder is appended.
     */
    private void myGetIntent() {
        if (getIntent() != null) {
            if (getIntent().getStringExtra(FROM_TYPE) != null) {
                String from = getIntent().getStringExtra(FROM_TYPE);
                if (from.equals(FROM_ALBUM)) { // 来自相册选择默认的图片
                    List<String> photoUrls = new ArrayList<String>();
                    ArrayList<String> urls = getIntent().getStringArrayListExtra(URLS);
                    for (String str : urls) {
                        SelectPhotoModel selectPhotoModel = new SelectPhotoModel();
                        selectPhotoModel.setPath(str);
                        selectPhotoModel.setType(FROM_ALBUM);
                        selectPhotoModels.add(selectPhotoModel);
                    }

                }
            }
        }
        // When "msg" is absent, msg is null and msg.length() throws; the empty catch leaves the
        // box empty and lets the placeholder still be added below.
        try {
            String msg = getIntent().getStringExtra("msg");
            editAddDynamic.setText(msg);
            editAddDynamic.setSelection(msg.length());
        } catch (Exception e) {
        }
        // Added after any album photos so the placeholder is the last entry, which the rest of the
        // class relies on.
        SelectPhotoModel selectPhotoModel = new SelectPhotoModel();
        selectPhotoModel.setType(FROM_CAMERA);
        selectPhotoModels.add(selectPhotoModel);
        addDynamicImageAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate so the bus stops delivering events to this
        // finished activity.
        EventBus.getDefault().unregister(this);
    };

    private void init() {
        back = (TextView)findViewById(R.id.add_dynamic_back);
        back.setOnClickListener(this);
        send = (TextView)findViewById(R.id.add_dynamic_send);
        send.setOnClickListener(this);
        noScrollGridView = (NoScrollGridView)findViewById(R.id.add_dynamic_gridview);
        addDynamicImageAdapter = new AddDynamicImageAdapter(this, selectPhotoModels, handler);
        noScrollGridView.setAdapter(addDynamicImageAdapter);
        imageCount = (TextView)findViewById(R.id.add_dynamic_text_count);
        cammera = (LinearLayout)findViewById(R.id.add_dynamic_cammera);
        cammera.setOnClickListener(this);
        at = (LinearLayout)findViewById(R.id.add_dynamic_at);
        at.setOnClickListener(this);
        expression = (LinearLayout)findViewById(R.id.add_dynamic_expression);
        expression.setOnClickListener(this);
        input = (LinearLayout)findViewById(R.id.add_dynamic_input);
        input.setOnClickListener(this);
        editAddDynamic = (EditText)findViewById(R.id.add_dynamic_new_editext);
        editAddDynamic.setOnClickListener(this);
        // 编辑栏收放图片
        imgInput = (ImageView)findViewById(R.id.img_dynamic_input);
        // The click listener is already set, so this runs the add_dynamic_new_editext case of
        // onClick: the emoticon panel is hidden and the icon shows the keyboard as open.
        editAddDynamic.performClick();
        immStatus = true;
        // 获取drawable资源
        Resources res = getResources();
        imgInput.setImageDrawable(res.getDrawable(R.drawable.down_bg));
        atList = new ArrayList<String>();
    }

    /**
     * @Description:初始化表情
     */
    private void initExp() {
        expScrollLayout = (ScrollLayout)findViewById(R.id.ScrollLayout);
        final String[] exps = new String[] { "shengli", "shenma", "shandian", "se", "ruo", "shuai", "shuijiao",
                "tiaosheng", "tiaowu", "tiaopi", "tiao", "taiyang", "quantou", "qiu", "no", "ok", "nanguo", "meng",
                "ma", "peifu", "pijiu", "qinqin", "qioudale", "qiang", "pizui", "pingpang", "touxiao", "tu", "zaijian",
                "zhadan", "yun", "yueliang", "youtaiji", "zhemo", "zhuakuang", "zuotaiji", "zuqiu", "zuohengheng",
                "zhutou", "zhuanquan", "yongbao", "weixiao", "wen", "weiqu", "wabi", "tuzi", "woshou", "xia", "xu",
                "yinxian", "xinsui", "xigua", "xianwen", "love", "liwu", "deyi", "diaoxie", "dao", "danu", "dangao",
                "e", "fadai", "feiwen", "fendou", "fanu", "fan", "fadou", "daku", "dajiao", "cahan", "caidao",
                "bizui", "bishi", "baiyan", "chajin", "cheer", "dabian", "dabing", "da", "ciya", "chong", "gangga",
                "geili", "kiss", "ku", "ketou", "kelian", "keai", "kuaikule", "kulou", "liuhan", "liulei", "lenghan",
                "lanqiu", "kun", "kafei", "jingya", "haixiu", "haqian", "haha", "guzhang", "gouyin", "hua", "huaixiao",
                "jidong", "jingkong", "huitou", "huishou", "hufen", "aoman" }; // 表情名称
        List<String> gl_str = new ArrayList<String>();
        for (int i = 0; i < exps.length; i++) { // 将数组中的字符串添加到动态数组中
            gl_str.add(exps[i]);
        }
        // With the current 110 names, 110 / 24 = 4.58, rounded up to 5 pages. Each page gets the
        // whole name list plus its own page index i.
        int PageCount = (int)Math.ceil(gl_str.size() / APP_PAGE_SIZE);
        Log.e("grid page", "size:" + gl_str.size() + " page:" + PageCount);
        for (int i = 0; i < PageCount; i++) {
            GridView appPage = new GridView(this);
            appPage.setAdapter(new ExpressionAdapter(this, gl_str, i));
            appPage.setNumColumns(6);
            appPage.setOnItemClickListener(itemclicklistener);
            expScrollLayout.addView(appPage);
        }
        expScrollLayout.setTagImage((ImageView)findViewById(R.id.page));
    }

    /**
     * Inserts the clicked cell's tag string at the cursor, then places the cursor after it; if
     * that position is rejected, position 140 is used instead.
     */
    private AdapterView.OnItemClickListener itemclicklistener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Editable et = editAddDynamic.getText();
            int start = editAddDynamic.getSelectionStart();
            et.insert(start, view.getTag().toString());
            editAddDynamic.setText(et);
            try {
                editAddDynamic.setSelection(start + view.getTag().toString().length());
            } catch (Exception e) {
                editAddDynamic.setSelection(140);
            }
        }
    };

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onClick(View v) {
        // Also read inside the confirm listener below, which changes the input icon when the post
        // is sent.
        Resources res = getResources();
        switch (v.getId()) {
        case R.id.add_dynamic_back:
            imm.hideSoftInputFromWindow(editAddDynamic.getWindowToken(), 0);
            finish();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
            break;
        case R.id.add_dynamic_send:
            DialogUtil.showChooseDialog(AddDynamicActivity.this, "确认发布？", "取消", "确认", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DialogUtil.cancleChooseDialog(AddDynamicActivity.this);
                }
            }, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    imm.hideSoftInputFromWindow(editAddDynamic.getWindowToken(), 0);
                    imgInput.setImageDrawable(res.getDrawable(R.drawable.up_bg));
                    immStatus = false;
                    DialogUtil.showLoadingDialog(AddDynamicActivity.this);
                    // More than one entry means at least one real photo besides the placeholder;
                    // for example, two photos plus the placeholder gives size 3, so the photos are
                    // uploaded first and seedFeed runs later from onEventMainThread.
                    if (selectPhotoModels.size() > 1) {
                        attachPic();
                    } else {
                        seedFeed();
                    }
                    DialogUtil.cancleChooseDialog(AddDynamicActivity.this);
                }
            });
            break;
        // Tapping the text box brings up the keyboard, so the emoticon panel is hidden and the
        // icon switches to its keyboard-open state.
        case R.id.add_dynamic_new_editext:
            findViewById(R.id.explinear).setVisibility(View.GONE);
            imgInput.setImageDrawable(res.getDrawable(R.drawable.down_bg));
            immStatus = true;
            break;
        case R.id.add_dynamic_cammera:
            callCamera();
            break;
        case R.id.add_dynamic_at:
            // The chosen name comes back in onActivityResult under RESULT_FROM_AT.
            Intent intent = new Intent(this, AtActivity.class);
            startActivityForResult(intent, RESULT_FROM_AT);
            break;
        // The keyboard and the emoticon panel are not shown together: the keyboard is hidden and
        // immStatus cleared before the panel is shown.
        case R.id.add_dynamic_expression:
            imm.hideSoftInputFromWindow(editAddDynamic.getWindowToken(), 0);
            imgInput.setImageDrawable(res.getDrawable(R.drawable.up_bg));
            immStatus = false;
            findViewById(R.id.explinear).setVisibility(View.VISIBLE);

            break;
        // Toggles the keyboard from immStatus; the icon is up_bg while the keyboard is hidden and
        // down_bg while it is shown.
        case R.id.add_dynamic_input:
            findViewById(R.id.explinear).setVisibility(View.GONE);
            if (immStatus) {
                imgInput.setImageDrawable(res.getDrawable(R.drawable.up_bg));
                imm.hideSoftInputFromWindow(editAddDynamic.getWindowToken(), 0);
                immStatus = false;
            } else {
                imgInput.setImageDrawable(res.getDrawable(R.drawable.down_bg));
                imm.showSoftInput(editAddDynamic, InputMethodManager.SHOW_FORCED);
                immStatus = true;
            }
            break;
        }
    }

    /**
     * @Description:调用系统相机拍照
     */
    public void callCamera() {
        // 选择调用系统相机
        // 先把文件路径和名字得到
        tempFilePath = Environment.getExternalStorageDirectory() + "/iflytek/EduCloud/PICS/"
                + System.currentTimeMillis() + ".jpg";
        // The timestamp in the name keeps each capture from overwriting an earlier one; mkdirs
        // creates the folder chain on first use.
        File tempFile = new File(tempFilePath);
        tempFile.getParentFile().mkdirs();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 文件保存的路径URI
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
        startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result is dropped entirely, including the call to super.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
            // 如果是调用相机拍照时
            case PHOTO_REQUEST_CAMERA:
                String url = "";
                // 拍照的原始大图片判断是否有内容
                File file = new File(tempFilePath);
                // 如果文件大小不为0，就是有内容就说明拍照的原始图片创建成功了
                if (file.length() != 0) {
                    url = tempFilePath;
                } else {// 如果文件大小为0，就是没有内容就要从系统中取拍照产生的原始文件
                        // 把默认图片文件夹内最新的图片赋值给 photoPath
                    String photoPath = "";
                    // Fallback: the newest image in the shared media store, sorted by
                    // DATE_MODIFIED descending, is taken as the picture just captured.
                    Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                            null, null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
                    if (cursor != null && cursor.moveToNext()) {
                        photoPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    File filePhoto = new File(photoPath);
                    if (filePhoto.length() != 0) {
                        url = photoPath;
                    } else {
                        Log.e("TakePhoto", "获取拍照图片失败");
                    }
                }
                // No photo was taken: nothing to add
                if (url.length() == 0) {
                    break;
                }
                SelectPhotoModel selectPhotoModel = new SelectPhotoModel();
                selectPhotoModel.setPath(url);
                selectPhotoModel.setType(FROM_ALBUM);
                // Replaces the placeholder with the new photo and appends a fresh placeholder, so
                // the list still ends with it; the photo is typed FROM_ALBUM like every other real
                // entry.
                selectPhotoModels.remove(selectPhotoModels.size() - 1);
                selectPhotoModels.add(selectPhotoModel);
                SelectPhotoModel selectPhotoModelTemp = new SelectPhotoModel();
                selectPhotoModelTemp.setType(FROM_CAMERA);
                selectPhotoModels.add(selectPhotoModelTemp);
                addDynamicImageAdapter.notifyDataSetChanged();
                break;
            case RESULT_FROM_AT:
                // The picker returns the bare name; it is stored with its "@" so seedFeed can find
                // it in the plain text.
                String name = "@" + data.getStringExtra("name");
                atList.add(name);
                String s = "<a href=" + "\"" + "" + "\"" + ">" + name + "</a>";
                Editable et = editAddDynamic.getText();
                int start = editAddDynamic.getSelectionStart();
                // Only the mention is parsed as HTML, so its anchor becomes a styled span that shows
                // "@name", the rest of the text stays as typed, and the cursor goes after it.
                et.insert(start, Html.fromHtml(s));
                try {
                    editAddDynamic.setSelection(start + name.length());
                } catch (Exception e) {
                    editAddDynamic.setSelection(140);
                }
                break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Opens the album in multi-select mode with a limit of 9 and passes the current text as "msg"
     * so the draft is not lost. Returning false reports the message as not handled.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
        case ON_RESULT:
            // 跳转到相册界面，进行多选
            Intent intentHead = new Intent(this, AlbumView.class);
            intentHead.putExtra("from", 0);
            intentHead.putExtra("maxnum", 9);
            // 保存添加动态的内容
            intentHead.putExtra("msg", editAddDynamic.getText().toString());
            startActivity(intentHead);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
            break;
        }
        return false;
    }

    /**
     * Sends the post with uid and body; when uploads produced ids they are joined with "|" and the
     * type is set to postimage, for example ids 12, 15 and 20 become "12|15|20". Without ids only
     * uid and body are sent.
     */
    private void seedFeed() {
        RequestParams params = new RequestParams();
        params.put("uid", userInfo.getUid());
        // getText().toString() drops the link spans made by Html.fromHtml, so each stored "@name"
        // is wrapped in an anchor tag again here before sending. Each name is taken once, a longer
        // name before any name it begins with ("@李教研" before "@李"), and a match already inside an
        // anchor (after its ">) is left, so no mention is wrapped twice.
        String body = editAddDynamic.getText().toString();
        for (String str : new TreeSet<String>(atList).descendingSet()) {
            body = body.replaceAll("(?<!\">)" + Pattern.quote(str), "<a href=" + "\"" + "" + "\"" + ">$0</a>");
        }
        params.put("body", body);
        if (attachId.size() > 0) {
            String s = String.valueOf(attachId.get(0));
            for (int i = 1; i < attachId.size(); i++) {
                s += ("|" + String.valueOf(attachId.get(i)));
            }
            params.put("attach_id", s);
            params.put("type", "postimage");
        }
        client.get("http://www.school-cloud.example/SNS/index.php?app=mobileapi&mod=UserSpace&act=sendFeed", params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // The bytes are decoded with the platform default charset; any leading
                        // byte order mark characters are removed because JSONObject would not
                        // parse text that starts with them.
                        String result = new String(responseBody);
                        while (result.startsWith("\uFEFF")) {
                            result = result.substring(1);
                        }
                        Log.e("ADD_DYNAMIC", result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // getInt throws JSONException when "status" is missing, which lands in
                            // the same failure path as a status other than 1.
                            int status = jsonObject.getInt("status");
                            if (status == 1) {
                                // Other screens listening for DYNAMIC_REFRESH can reload their
                                // feed before this one closes.
                                EventBus.getDefault().post(new DynamicEvents(EventsConfig.DYNAMIC_REFRESH));
                                ToastUtil.showHookToast(AddDynamicActivity.this, "发表成功");
                                DialogUtil.cancleLoadingDialog(AddDynamicActivity.this);
                                finish();
                                overridePendingTransition(R.anim.left_in, R.anim.right_out);
                            } else {
                                ToastUtil.showErrorToast(AddDynamicActivity.this, "发表失败");
                                DialogUtil.cancleLoadingDialog(AddDynamicActivity.this);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.showErrorToast(AddDynamicActivity.this, "发表失败");
                            DialogUtil.cancleLoadingDialog(AddDynamicActivity.this);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        ToastUtil.showErrorToast(AddDynamicActivity.this, "发表失败");
                        DialogUtil.cancleLoadingDialog(AddDynamicActivity.this);
                    }
                });
    }

    /**
     * Uploads every real photo (all entries but the last placeholder) at the same time. The ids
     * and the counter are reset first so a repeated publish attempt does not mix in results from
     * an earlier one.
     */
    private void attachPic() {
        attachId.clear();
        count = 0;
        for (int i = 0; i < selectPhotoModels.size() - 1; i++) {
            RequestParams params = new RequestParams();
            String url = selectPhotoModels.get(i).getPath();
            // The upload file name is the part after the last slash, for example
            // "/sdcard/pics/123.jpg" gives "123.jpg".
            params.put("Filename", url.substring(url.lastIndexOf("/") + 1));
            try {
                File file = new File(url);
                // RequestParams.put with a File throws FileNotFoundException when the file does
                // not exist; that photo is then not uploaded and the error toast is shown.
                params.put("Filedata", file);
                client.post(
                        "http://www.school-cloud.example/SNS/index.php?app=widget&mod=Upload&act=save&attach_type=feed_image&cut=1&upload_type=image&thumb=1&width=100&height=100",
                        params, new AsyncHttpResponseHandler() {

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            	String result = new String(responseBody);
                                while (result.startsWith("\uFEFF")) {
                                    result = result.substring(1);
                                }
                                Log.e("ADD_DYNAMIC_PIC", result);
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    // The id is read from the "data" object of the response; a
                                    // missing field throws JSONException and is treated as a
                                    // failure.
                                    int attachid = jsonObject.getJSONObject("data").getInt("attach_id");
                                    attachId.add(attachid);
                                    // The success is counted in onEventMainThread through the bus
                                    // instead of here, so each upload only reports and one place
                                    // decides when all have finished.
                                    EventBus.getDefault().post(new BaseEvents(EventsConfig.ADD_DYNAMIC_ATTACH_PIC_SUCCESS));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    ToastUtil.showErrorToast(AddDynamicActivity.this, "发表失败");
                                    DialogUtil.cancleLoadingDialog(AddDynamicActivity.this);
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                // A failed upload does not post the success event, so the counter
                                // never reaches the photo total and seedFeed is not called for
                                // this attempt.
                                ToastUtil.showErrorToast(AddDynamicActivity.this, "发表失败");
                                DialogUtil.cancleLoadingDialog(AddDynamicActivity.this);
                            }
                        });
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                ToastUtil.showErrorToast(AddDynamicActivity.this, "发表失败");
                DialogUtil.cancleLoadingDialog(AddDynamicActivity.this);
            }
        }
    }
    
    /**
     * Called by EventBus on the main thread for every BaseEvents posted while this activity is
     * registered.
     */
    public void onEventMainThread(BaseEvents event){
        switch (event.getType()) {
        case EventsConfig.ADD_DYNAMIC_ATTACH_PIC_SUCCESS:
            count++;
            // Sends the post once every real photo has reported; for example, three photos plus
            // the placeholder give size 4, so seedFeed runs on the third success.
            if (count >= selectPhotoModels.size() - 1) {
                seedFeed();
            }
            break;

        default:
            break;
        }
    }

}
