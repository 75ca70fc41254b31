/*
 * Launch screen with one button that looks up the fixed demo user's role and routes by it. A click
 * sends a GET with the login name and a token from Constanst.md5. The roleName in the JSON
 * response picks the next screen. The role is also stored in Constanst.role, and the token in
 * Constanst.tokeByLoginName, and later screens read both.
 */
package com.iflytek.EducationCloudClient.views.zhszpj;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.iflytek.EducationCloudClient.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

    private String loginName;
    private String userId;
    public String  roleName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Button button = (Button)findViewById(R.id.button);
        // Fixed login name and user id; the token and every extra passed on are built from these
        // values.
        loginName = "demo_teacher";
        userId ="1000000000000000001";
        // Stored in static state so RecordsActivity.getData can send the same token without
        // recomputing it.
        Constanst.tokeByLoginName = Constanst.md5(loginName);
        // Each tap sends a new request; nothing prevents several taps from opening several
        // screens.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OkGo.<String>get("http://evaluation.example/sgees/api/getUserInfo")
                        .params("loginName", loginName)
                        .params("token",Constanst.tokeByLoginName)
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                Log.e("userData-->",response.body());
                                try {
                                    JSONObject jObject = new JSONObject(response.body());
                                    // Expects the body to hold a data object with roleName; if
                                    // either is missing, a JSONException is thrown and caught
                                    // below.
                                    JSONObject dataObj = jObject.getJSONObject("data");
                                    // Sets both the field and Constanst.role; RecordsActivity
                                    // compares Constanst.role exactly with "student".
                                    roleName = Constanst.role = dataObj.getString("roleName");
                                    // Substring matches, so a role containing both "teacher" and
                                    // "student" takes this branch first.
                                    if(roleName.contains("teacher") || roleName.contains("classleader")) {//老师或班长
                                        Intent intent = new Intent(MainActivity.this, StudentActivity.class);
                                        intent.putExtra("right", "teacher");
                                        intent.putExtra("userId", userId);
                                        intent.putExtra("loginName", loginName);
                                        startActivity(intent);
                                    } else if(roleName.contains("student")) {//学生
                                        Intent intent = new Intent(MainActivity.this, RecordsActivity.class);
                                        intent.putExtra("right", "student");
                                        intent.putExtra("userId", userId);
                                        intent.putExtra("loginName", loginName);
                                        // Students go straight to the bundled records page;
                                        // RecordsActivity also picks this asset for the student
                                        // role whatever the extra says.
                                        intent.putExtra("dir", "file:///android_asset/records.html");
                                        startActivity(intent);
                                    } else {
                                        Toast.makeText(MainActivity.this, "您无权限访问该应用", Toast.LENGTH_SHORT).show();
                                    }
                                    Log.e("roleName-->", "onSuccess: "+roleName);
                                } catch (JSONException e) {
                                    // A bad response is only logged, so a tap can end with no
                                    // visible change.
                                    e.printStackTrace();
                                }
                            }
                        });

            }
        });
    }
}
