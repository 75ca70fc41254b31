/*
 * Holds the server endpoints, the asset page prefix, tokens that screens set and later requests
 * read, and two helpers: a query-string lookup and a salted MD5 hex digest. The token fields are
 * static and mutable, so a value set on one screen, such as tokenByStuId in AddActivity, is seen
 * by requests made anywhere afterwards. Until set, each token is "".
 */
package com.iflytek.EducationCloudClient.views.zhszpj;

import org.apache.shiro.crypto.hash.Md5Hash;

public final class Constanst {
    public static final String SALT = "<SALT>";
    // 服务器地址
    public static final String BaseH5Url = "http://school-eval.example";
    // 删除一条提交记录
    public static final String delUrl = "http://school-eval.example/sgees/api/growthRecord/delete";
    // h5路径前缀
    public static final String URLHEAD = "file:///android_asset/";
    // 检索班级列表方法Map
    public static final String searchUrl = "http://school-eval.example/sgees/api/getUserClassList";
    // 检索当前班主任下的全部学生
    public static final String getStudentListUrl = "http://school-eval.example/sgees/api/listStudentByCharge";
    // 获取(操行)提交记录
    public static final String getRecordsUrl = "http://school-eval.example/sgees/api/getAllRecords";
    // 获取用户个人信息
    public static final String getUserInfoUrl = "http://school-eval.example/sgees/api/getUserInfo";
    // 获取个人提交记录详情
    public static final String getDetailUrl = "http://school-eval.example/sgees/api/moral/editRecord";
    // 获取上传前的objType
    public static final String getObjTypeURL = "http://school-eval.example/sgees/api/addBefore";
    // 上传照片
    public static final String uploadPhotoUrl = "http://school-eval.example/sgees/api/attach/upload";
    // 上传文字内容
    public static final String uploadContentUrl = "http://school-eval.example/sgees/api/growth/add";
    /**
     * Mutable statics shared across activities; they keep their values only for the life of the
     * process.
     */
    public static String jsessionId;
    // 以登陆帐号生成令牌
    public static String tokeByLoginName = "";
    // 以0为token生成令牌,意在照片上传
    public static String tokenByObjId = "";
    // 以学生号为token生成令牌
    public static String tokenByStuId = "";
    // 以record为token生成令牌
    public static String tokenByRecordId = "";
    // 分页每次获取的数据量
    public static int pageLimit = 10;
    // 取得学生号或记录号
    public static String getValueByName(String str, String name) {
        String flag = "";
        String temp = "";
        int stuIdIndex = str.indexOf("?");
        String endWebUrl = str.substring(stuIdIndex + 1);
        String[] ids = endWebUrl.split("&");
        for (int i = 0; i < ids.length; i++) {
            boolean result = ids[i].contains(name);
            if (result) {
                temp = ids[i].replace(name + "=", "");
                flag = temp;
                break;
            }
        }
        return flag;
    }

    //更新应用名，url
    public static final String updateAppName = "皖教云";
    public static final String updateAppTitle = "皖教云更新";
    public static final String updateAppURL = "http://files.example/rrt/disk/2017/08/22/140407/184597.apk?fileName=wjy1_1.apk";

    public static String role = "";
    /**
     * Hashes text with Shiro's Md5Hash using a fixed salt and returns lowercase hex, so the same
     * input always gives the same token.
     */
    public static String md5(String text) {
        String saltStr = "<API_SALT>";
        Md5Hash md5Hash = new Md5Hash(text, saltStr);
        return md5Hash.toHex();
    }
}
