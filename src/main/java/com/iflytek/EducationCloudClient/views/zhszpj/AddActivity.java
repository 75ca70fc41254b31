/*
 * Hosts a local HTML page in a WebView where the user writes a text entry, attaches up to nine
 * photos and submits it. The page calls into the activity through the "toPage" JavaScript bridge
 * to take or pick photos, delete them, show toasts, navigate and submit. The activity answers by
 * running page functions with loadUrl("JavaScript:..."), for example after a photo is stored.
 * Photos are held in photoMap under ever-increasing ids, and PhotoCount tracks how many are held.
 * Submitting chains requests: fetch objType, upload every photo, and once successful uploads equal
 * PhotoCount, post the text and finish with RESULT_OK.
 */
package com.iflytek.EducationCloudClient.views.zhszpj;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.iflytek.EducationCloudClient.R;
import com.iflytek.EducationCloudClient.common.EduApplication;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddActivity extends Activity {
    private WebView webView;
    private EduApplication app;
    private String loginName, stuId, fileId;
    /**
     * Request codes that let onActivityResult tell a camera result from a gallery result.
     */
    private static int REQUEST_TKKE_PHOTO = 1;
    private static int REQUEST_GET_PHOTO = 2;
    /**
     * Set by getCamera before the camera starts and read back in onActivityResult, because the
     * capture result intent carries no file path; cameraFileName is what lets the file be found
     * again.
     */
    private File cameraFile = null;
    private String cameraPath;
    private String cameraFileName;
    private AlertDialog.Builder normalDialog;
    private String stuTermId;
    /**
     * Number of photos currently held. It is compared with runCount to decide when all uploads are
     * done, and the "> 8" checks in onActivityResult cap it at nine.
     */
    private int PhotoCount = 0;
    private int photoId = 0; //照片编号,删除照片后不再复用
    /**
     * Keys are Integer ids boxed from ++photoId, which is why deletePhoto converts its string
     * argument with Integer.valueOf before removing.
     */
    private HashMap photoMap;//<key, file>
    /**
     * Filled from the addBefore response; sent with every photo upload and as tempObjType with the
     * text.
     */
    private String objType;
    private ProgressBar bar_add;
    /**
     * Reset to 0 on each submit and incremented once per photo upload whose response code is "0".
     */
    private int runCount; //照片上传成功计数

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 拦截返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back only opens the confirmation dialog; the screen is left from the dialog's confirm
        // button, not by the key itself.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            showNormalDialog();
        }
        return false;
    }

    /**
     * Order matters: tokenByStuId is set before the page can submit, and a bad "dir" ends the
     * activity before the bridge is attached or anything is loaded.
     */
    private void initView() {
        webView = findViewById(R.id.webView_add);
        bar_add = findViewById(R.id.bar_add);
        photoMap = new HashMap<>();
        app = (EduApplication) getApplicationContext();
        loginName = app.getUserInfo().getLogin();
        stuId = getIntent().getStringExtra("stuId");
        // Stored statically in Constanst, so the text upload in sendItToServer sends it as
        // "token".
        Constanst.tokenByStuId = Constanst.md5(stuId);
        webSittings();
        String dir = getIntent().getStringExtra("dir");
        // The bridge is only exposed to pages under URLHEAD; any other "dir" closes the activity.
        if (!isAssetPage(dir)) {
            finish();
            return;
        }
        stuTermId = Constanst.getValueByName(dir, "stuTermId");
        webView.addJavascriptInterface(new AndroidToJs(),"toPage");
        webView.loadUrl(dir);
    }

    private static boolean isAssetPage(String url) {
        if (url == null || !url.startsWith(Constanst.URLHEAD)) {
            return false;
        }
        String path = Uri.parse(url).getPath();
        return path != null && !path.contains("..");
    }

    /**
     * JavaScript and file access are enabled so the asset page can run and reach local files; a
     * plain WebViewClient makes navigation stay inside this WebView, and the WebChromeClient
     * handles the page's JS dialogs.
     */
    private void webSittings() {
        WebSettings webSettings = webView.getSettings();
        if ( Build.VERSION.SDK_INT>= Build.VERSION_CODES.JELLY_BEAN) {
            //允许file URL中的JS访问其他文件
            webSettings.setAllowFileAccessFromFileURLs(true);
        }
        //允许JS执行
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAllowFileAccess(true);//设置可以访问文件
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//支持通过JS打开新窗口
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
    }


    public class AndroidToJs {
        /**
         * 去详情页
         */
        @JavascriptInterface
        public void goToPage(String msg) {
            String page = msg;
            Log.d("topage", page);
            String dir = Constanst.URLHEAD + page;
            Intent intent = new Intent();
            intent.setClass(AddActivity.this, DetailActivity.class);
            intent.putExtra("dir", dir);
            startActivity(intent);
        }

        //返回列表
        @JavascriptInterface
        public void goback() {
            Log.d("goback", "goback");
            AddActivity.this.finish();
        }

        //提示框
        @JavascriptInterface
        public void popTips(String msg) {
            Log.d("popTips", "popTips");
            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        }

        //调用相机拍照
        @JavascriptInterface
        public void getCamera() {
            // Builds the file name from the current time, creates an empty file in
            // Pictures/czdadpic for the camera to write into, and asks for REQUEST_TKKE_PHOTO.
            // From KitKat a MediaStore row pointing at the file path supplies a content URI; older
            // versions pass the file URI directly.
            SimpleDateFormat timeformat = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
            String time = timeformat.format(new Date());
            //用当前时间给取得的图片命名
            cameraFileName = time + ".jpg";
            // If the file cannot be created, the user gets a toast and the camera is never
            // started.
            try {
                //创建新照的照片文件
                cameraFile = createFileIfNeed(cameraFileName);
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(AddActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                ContentValues contentValues = new ContentValues(1);
                contentValues.put(MediaStore.Images.Media.DATA, cameraFile.getPath());
                Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            } else {
                Uri uri = Uri.fromFile(cameraFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            }
            startActivityForResult(intent, REQUEST_TKKE_PHOTO);
            Log.d("getCamera", "getCamera");
        }

        //调用相册
        @JavascriptInterface
        public void getPhoto() {
            Log.d("getCamera", "getCamera");
            Intent intent;
            // Below KitKat uses GET_CONTENT with an image type; from KitKat picks from the
            // external images table. Either way the result arrives under REQUEST_GET_PHOTO.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {//4.4以下
                intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
            } else {//4.4以上
                intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            }
            startActivityForResult(intent, REQUEST_GET_PHOTO);


        }

        //返回提示框
        @JavascriptInterface
        public void popConfirm() {
            Log.d("goback", "goback");
            showNormalDialog();
        }

        //删除照片
        @JavascriptInterface
        public void deletePhoto(String id) {
            Log.d("goback", "goback");
            photoMap.remove(Integer.valueOf(id));
            PhotoCount--;
            Log.d("AndroidToJs", "PhotoCount--:" + PhotoCount);
        }

        //上传
        @JavascriptInterface
        public void sendItToServer(final String content) {
            // Only spaces are stripped, so input made only of spaces is rejected with a toast;
            // other whitespace counts as content.
            if ("".equals(content.replace(" ", ""))) {
                Toast.makeText(AddActivity.this, "请输入内容", Toast.LENGTH_SHORT).show();
            } else {
                // Tells the page submission has started with onSendItToServer(true) and shows the
                // progress bar on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("JavaScript:onSendItToServer(" + true + ")");
                        bar_add.setVisibility(View.VISIBLE);
                    }
                });
                // Cleared before a new round so counts from an earlier submit do not finish this
                // one early.
                runCount = 0;
                // First request: the objType in the response's "data" object is required before
                // any photo or text can be sent.
                PostRequest request = OkGo.<String>post(Constanst.getObjTypeURL)
                        .params("stuId", stuId)
                        .params("stuTermId", stuTermId)
                        .params("loginName", loginName);
                request.execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.e("response-->", response.body());
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(response.body());
                            jsonObject = jsonObject.getJSONObject("data");
                            objType = jsonObject.getString("objType");
                            // Photo uploads send objId 0, and their token is the salted hash of
                            // "0" to match.
                            Constanst.tokenByObjId = Constanst.md5("0");
                            Log.d("objType", objType);
                            // All photo uploads are started at once, one per non-null map entry.
                            // Whichever success callback raises runCount to PhotoCount posts the
                            // text. Example: three photos all answered with code "0" give runCount
                            // 1, 2, 3; the third callback sees 3 == 3 and sends the text.
                            if (objType != null && PhotoCount > 0) {
                                Iterator iter = photoMap.entrySet().iterator();
                                while (iter.hasNext()) {
                                    Map.Entry entry = (Map.Entry) iter.next();
                                    File photoFile = (File) entry.getValue();
                                    if (photoFile != null) {
                                        OkGo.<String>post(Constanst.uploadPhotoUrl)
                                                .params("objId", 0)
                                                .params("objType", objType)
                                                .params("file", photoFile)
                                                .params("loginName", loginName)
                                                .params("token", Constanst.tokenByObjId)
                                                .execute(new StringCallback() {
                                                    @Override
                                                    public void onSuccess(Response<String> response) {
                                                        Log.e("response-->", response.body().toString());
                                                        try {
                                                            JSONObject jsonObject = new JSONObject(response.body().toString());
                                                            String code = jsonObject.getString("code");
                                                            // Code "0" means the upload counts; any other code
                                                            // shows a toast and hides the progress bar without
                                                            // counting.
                                                            if ("0".equals(code)) {
                                                                runCount++;
                                                            } else {
                                                                webView.getSettings().setJavaScriptEnabled(true);
                                                                Toast.makeText(AddActivity.this, "上传失败,请稍后重试", Toast.LENGTH_SHORT).show();
                                                                bar_add.setVisibility(View.GONE);
                                                            }
                                                            if (PhotoCount == runCount) {
                                                                // 照片全部上传后向服务器上传文字
                                                                PostRequest postRequest = OkGo.<String>post(Constanst.uploadContentUrl)
                                                                        .params("stuId", stuId)
                                                                        .params("content", content)
                                                                        .params("stuTermId", stuTermId)
                                                                        .params("tempObjType", objType)
                                                                        .params("loginName", loginName)
                                                                        .params("token", Constanst.tokenByStuId);
                                                                postRequest.execute(new StringCallback() {
                                                                    @Override
                                                                    public void onSuccess(Response<String> response) {
                                                                        Log.e("response-->", response.body().toString());
                                                                        bar_add.setVisibility(View.GONE);
                                                                        Toast.makeText(AddActivity.this, "上传成功!", Toast.LENGTH_SHORT).show();
                                                                        Intent intent = new Intent();
                                                                        // RESULT_OK tells the calling screen a new entry was
                                                                        // added before this one closes.
                                                                        AddActivity.this.setResult(RESULT_OK, intent);
                                                                        AddActivity.this.finish();
                                                                    }
                                                                });
                                                            }
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                            Toast.makeText(AddActivity.this, "上传失败,请稍后重试", Toast.LENGTH_SHORT).show();
                                                            bar_add.setVisibility(View.GONE);
                                                        }
                                                    }
                                                });
                                    }
                                }
                            } else if (objType != null && PhotoCount == 0) {
                                PostRequest postRequest = OkGo.<String>post(Constanst.uploadContentUrl)
                                        .params("stuId", stuId)
                                        .params("content", content)
                                        .params("stuTermId", stuTermId)
                                        .params("tempObjType", objType)
                                        .params("loginName", loginName)
                                        .params("token", Constanst.tokenByStuId);
                                postRequest.execute(new StringCallback() {
                                    @Override
                                    public void onSuccess(Response<String> response) {
                                        Log.e("response-->", response.body().toString());
                                        bar_add.setVisibility(View.GONE);
                                        Toast.makeText(AddActivity.this, "上传成功!", Toast.LENGTH_SHORT).show();
                                        Intent intent = new Intent();
                                        AddActivity.this.setResult(RESULT_OK, intent);
                                        AddActivity.this.finish();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(AddActivity.this, "上传失败,请稍后重试", Toast.LENGTH_SHORT).show();
                            bar_add.setVisibility(View.GONE);
                        }

                    }
                });
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any camera result other than cancel is handled, and only while external storage is
        // mounted. The file is found again by cameraFileName and replaced by what
        // PicCompressUtils.scal returns; a null return adds nothing.
        if (requestCode == REQUEST_TKKE_PHOTO && resultCode != RESULT_CANCELED) {//拍照后回调
            String str = "";
            //判断内存卡是否可用，可用的话就进行存储操作
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                cameraFile = readFile(cameraFileName);
                if (cameraFile.exists()) {
                    Uri photo = Uri.fromFile(cameraFile);
                    cameraFile = PicCompressUtils.scal(photo);
                    // PhotoCount > 8 means nine photos are held already. Example: with PhotoCount
                    // 9 the tenth is refused with a toast.
                    if (PhotoCount > 8) {
                        Toast.makeText(AddActivity.this, "最多只能添加9张照片", Toast.LENGTH_SHORT).show();
                    } else if (cameraFile != null) {
                        PhotoCount++;
                        // Pre-increment makes the first id 1. The id goes to the page with the
                        // path and comes back in deletePhoto.
                        photoMap.put(++photoId, cameraFile);
                        fileId = String.valueOf(photoId);
                        Log.d("AndroidToJs", "PhotoCount++:" + PhotoCount);
                        // The page is given the path of the captured file in Pictures/czdadpic,
                        // not the file returned by scal.
                        String fileAddr = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/czdadpic/" + cameraFileName;
                        webView.loadUrl("JavaScript:onSaveCallback('" + fileAddr + "'," + fileId + ")");
                    }
                }
                Log.i("bitmap", "onActivityResult: " + str);
            }
        } else if (requestCode == REQUEST_GET_PHOTO && resultCode == RESULT_OK && data != null) {//打开图库返回回调
            // The picked content URI is resolved to a file path through the DATA column. If the
            // query returns no cursor, photoPath stays "", the file does not exist and nothing is
            // added.
            Uri uri = data.getData();
            String photoPath = "";
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                photoPath = cursor.getString(columnIndex);
                Log.e("photoPath---->", photoPath);
                cursor.close();
            }
            File file = new File(photoPath);
            File cameraFile;
            String photoName = file.getName();
            if (file.exists()) {
                // Names containing "gif" are kept as they are; all other images go through
                // PicCompressUtils.scal.
                if (photoName.contains("gif")) {
                    cameraFile = file;
                } else {
                    Uri photo = Uri.fromFile(file);
                    cameraFile = PicCompressUtils.scal(photo);
                }
                if (PhotoCount > 8) {
                    Toast.makeText(AddActivity.this, "最多只能添加9张照片", Toast.LENGTH_SHORT).show();
                } else if (cameraFile != null) {
                    photoMap.put(++photoId, cameraFile);
                    fileId = String.valueOf(photoId);
                    PhotoCount++;
                    Log.d("AndroidToJs", "PhotoCount++:" + PhotoCount);
                    // The page receives the original gallery path, while photoMap holds the file
                    // that will be uploaded.
                    webView.loadUrl("JavaScript:onSaveCallback('" + photoPath + "'," + fileId + ")");
                }
            }
        }
    }

    /**
     * 图片转成String
     */
    public String bitmaptoString(Bitmap bitmap) {
        StringBuffer buffer = new StringBuffer();
        ByteArrayOutputStream bStream = new ByteArrayOutputStream();
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bStream);
            bStream.flush();
            bStream.close();
            buffer.append(Base64.encodeToString(bStream.toByteArray(), Base64.NO_WRAP));
        } catch (IOException e) {
            e.printStackTrace();
        }
        System.out.println("string.." + buffer.length());
        return buffer.toString();
    }

    /**
     * 压缩图片
     */
    public static Bitmap compressImage(Bitmap image, String srcPath) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 100;
        while (baos.toByteArray().length / 1024 > 150) {
            //重置baos即清空baos
            baos.reset();
            options -= 10;
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
        }
        //把压缩后的数据baos存放到ByteArrayInputStream中
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);
        try {
            FileOutputStream out = new FileOutputStream(srcPath);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 提示框
     */
    private void showNormalDialog() {
        normalDialog = new AlertDialog.Builder(this);
        normalDialog.setTitle("提示");
        normalDialog.setMessage("返回将不会保存该页面?");
        normalDialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        AddActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AddActivity.this.finish();
                                webView.loadUrl("javascript:goBackSure()");
                            }
                        });
                    }
                });
        normalDialog.setNegativeButton("返回",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        normalDialog.show();
    }

    //创建图片文件
    private File createFileIfNeed(String fileName) throws IOException {
        String dirPath = Environment.getExternalStoragePublicDirectory(Environment
                .DIRECTORY_PICTURES).getAbsolutePath() + "/czdadpic";
        File fileDir = new File(dirPath);
        if (!fileDir.exists())
            fileDir.mkdirs();
        File file = new File(dirPath, fileName);
        if (!file.exists()) {
            file.createNewFile();
        }
        return file;
    }

    //读取图片文件
    private File readFile(String fileName) {
        String dirPath = Environment.getExternalStoragePublicDirectory(Environment
                .DIRECTORY_PICTURES).getAbsolutePath() + "/czdadpic/" + fileName;
        File file = new File(dirPath);
        return file;
    }

    /**
     * 创建一个文件
     *
     * @param dir       文件路径
     * @param fileName  文件名字
     */
    private File getCacheFile(File dir, String fileName) {
        File file = new File(dir, fileName);
        if (file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * 获取系统cache路径getExternalCacheDir这个需要注意安卓系统版本大于8
     */
    public String getDiskCacheDir(Context context) {
        String cachePath;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            cachePath = context.getExternalCacheDir().getPath();
        } else {
            cachePath = context.getCacheDir().getPath();
        }
        return cachePath;
    }
}
