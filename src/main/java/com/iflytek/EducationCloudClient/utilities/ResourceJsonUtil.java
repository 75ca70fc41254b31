/*
 * Turns resource-center JSON responses into model objects: a zero-padded total, a resource list,
 * one resource's details, filter catalogs and a comment list. Every parser first strips any
 * leading U+FEFF byte-order marks so parsing starts at the JSON itself. Some fields are read with
 * opt getters that fall back to empty or zero; others use get getters that throw when a field is
 * absent. Each method catches JSONException itself: most return whatever was built before the
 * failure, while getResourceInfo returns null. The methods are static and share no state.
 */
package com.iflytek.EducationCloudClient.utilities;

import android.util.Log;

import com.iflytek.EducationCloudClient.models.ResCommentModel;
import com.iflytek.EducationCloudClient.models.ResFilterModel;
import com.iflytek.EducationCloudClient.models.ResourceInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资源中心数据解析工具类
 */
public class ResourceJsonUtil {
    /**
     * 获取资源总数
     * @return resourceCount: 000005(6位)
     */
    public static String getResourceCount(String json) {
    	// Stays 0 if parsing fails, which then pads to "000000".
    	int total = 0;
        try {
            // The loop repeats, so several stacked marks are all removed.
            while (json.startsWith("\ufeff")) {
                json = json.substring(1);
            }
            JSONObject jsonObject = new JSONObject(json);
            total = jsonObject.getInt("total");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Pads to exactly six characters: a total of 42 becomes "000042" and 123456 stays as it
        // is. A seven-digit total such as 1234567 keeps only its first six digits, "123456".
        String resCount = String.valueOf(total);
        if (resCount == null) {
            resCount = "000000";
        } else if (resCount.length() == 1) {
            resCount = "00000" + resCount;
        } else if (resCount.length() == 2) {
            resCount = "0000" + resCount;
        } else if (resCount.length() == 3) {
            resCount = "000" + resCount;
        } else if (resCount.length() == 4) {
            resCount = "00" + resCount;
        } else if (resCount.length() == 5) {
            resCount = "0" + resCount;
        } else if (resCount.length() == 6) {
            resCount = "" + resCount;
        } else {
            resCount = resCount.substring(0, 6);
        }
        return resCount;
    }

    /**
     * 资源首页资源列表
     * @param json
     * @return List<ResourceInfo>
     */
    public static List<ResourceInfo> getResourceList(String json) {
        // Returned even on failure. Entries parsed before a JSONException stay in it, so a bad
        // element shortens the list rather than emptying it.
        List<ResourceInfo> resList = new ArrayList<ResourceInfo>();
        try {
            while (json.startsWith("\ufeff")) {
                json = json.substring(1);
            }
            JSONObject jsonObject = new JSONObject(json);
            // Logs the full response body at error level on every call.
            Log.e("getResourceList",json);
            JSONArray dataJson = jsonObject.getJSONArray("data");
            // One formatter is reused for every entry, and it formats in the device's default time
            // zone.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            for (int i = 0; i < dataJson.length(); i++) {
                JSONObject temp = dataJson.getJSONObject(i);
                ResourceInfo resInfo = new ResourceInfo();
                resInfo.setResName(temp.optString("nametitle"));
                resInfo.setResId(temp.optString("vendorResId"));
                // utime is cut to whole seconds; the formatter expects milliseconds
                resInfo.setLastModify(dateFormat.format(Long.parseLong(temp.optString("utime").substring(0, 10)) * 1000L));
                resInfo.setExtension(temp.optString("extension"));
                // A missing vcount or commentscore becomes 0 through optInt.
                resInfo.setViewCount(temp.optInt("vcount"));
                resInfo.setThumbUrl(temp.optString("thumbUrl"));
                resInfo.setResUrl(temp.optString("fileurl"));
                resInfo.setResDescription(temp.optString("desc"));
                resInfo.setScoreCount(temp.optInt("commentscore"));
                resList.add(resInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resList;
    }

    /**
     * 获取资源详细信息
     * @param json
     * @return ResourceInfo
     */
    public static ResourceInfo getResourceInfo(String json) {
        // Replaced by null in the catch, so callers must handle a null result.
        ResourceInfo resourceInfo = new ResourceInfo();
        try {
            while (json.startsWith("\ufeff")) {
                json = json.substring(1);
            }
            JSONObject jsonObject = new JSONObject(json);
            JSONObject dataJson = jsonObject.getJSONObject("data");
            JSONObject resJson = dataJson.getJSONObject("res");
            resourceInfo.setResName(resJson.optString("title"));
            resourceInfo.setResId(resJson.optString("id"));
            resourceInfo.setLastModify(resJson.optString("lastmodify"));
            resourceInfo.setExtension(resJson.optString("extension"));
            // View count, score and comment count all come from res.statistics, while the size
            // below comes from data.prop.
            resourceInfo.setViewCount(resJson.optJSONObject("statistics").optInt("viewcount"));
            resourceInfo.setThumbUrl(resJson.optString("thumburl"));
            resourceInfo.setResUrl(resJson.optString("fileurl"));
            resourceInfo.setResDescription(resJson.optString("description"));
            resourceInfo.setPreviewUrl(resJson.optString("previewurl"));
            JSONObject propJson = dataJson.optJSONObject("prop");
            resourceInfo.setResSize(propJson.optString("size"));
            resourceInfo.setScoreCount(resJson.optJSONObject("statistics").optInt("score"));
            resourceInfo.setCommentCount(resJson.optJSONObject("statistics").optInt("commentcount"));
            resourceInfo.setResLength(resJson.optLong("length"));
            // scoreInfo and its info field are required; if either is absent, the exception makes
            // the whole result null.
            JSONObject scope = dataJson.getJSONObject("scoreInfo");
            String score = scope.getString("info");
            // getString turns a JSON null into the text "null", so both a JSON null and the
            // literal string set evaluate to false. Any other value, even an empty one, sets it to
            // true.
            if("null".equals(score)){
            	resourceInfo.setEvaluate(false);
            }else{
            	resourceInfo.setEvaluate(true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            resourceInfo = null;
            Log.d("JSON", "json解析出错");
        }
        return resourceInfo;
    }

    /**
     * 获取资源类型目录
     * @return Map<String, List<ResFilterModel>>
     */
    public static Map<String, List<ResFilterModel>> getResCatalog(String json) {
        // Keys are phases, subjects and publishers. A key is absent only when a JSONException
        // stopped parsing before its put.
        Map<String, List<ResFilterModel>> resCatalog = new HashMap<String, List<ResFilterModel>>();
        try {
            while (json.startsWith("\ufeff")) {
                json = json.substring(1);
            }
            JSONObject jsonObject = new JSONObject(json);
            // Phase
            JSONArray phaseArray = jsonObject.optJSONArray("phases");
            List<ResFilterModel> phaseList = new ArrayList<ResFilterModel>();
            // Each list begins with a "0000" entry at position 0, so real entries start at
            // position 1. Two phases give positions 0, 1 and 2.
            phaseList.add(new ResFilterModel("0000", "全部学段", false, 0));
            // A missing phases array ends the loop at once, leaving only the "0000" entry.
            for (int i = 0; phaseArray != null && i < phaseArray.length(); i++) {
            	ResFilterModel resFilterModel = new ResFilterModel();
                JSONObject temp = phaseArray.getJSONObject(i);
                // getString throws when a code or name is absent. The partly built list is then
                // never put, and the lists after it are skipped as well.
                resFilterModel.setFilterCode(temp.getString("phaseCode"));
                resFilterModel.setFilterName(temp.getString("phaseName"));
                resFilterModel.setSelected(false);
                resFilterModel.setPosition(i + 1);
                phaseList.add(resFilterModel);
            }
            resCatalog.put("phases", phaseList);
            // Subject
            JSONArray subjectArray = jsonObject.optJSONArray("subjects");
            List<ResFilterModel> subjectList = new ArrayList<ResFilterModel>();
            subjectList.add(new ResFilterModel("0000", "全部学科", false, 0));
            for (int i = 0; subjectArray != null && i < subjectArray.length(); i++) {
            	ResFilterModel resFilterModel = new ResFilterModel();
                JSONObject temp = subjectArray.getJSONObject(i);
                resFilterModel.setFilterCode(temp.getString("subCode"));
                resFilterModel.setFilterName(temp.getString("subName"));
                resFilterModel.setPosition(i + 1);
                resFilterModel.setSelected(false);
                subjectList.add(resFilterModel);
            }
            resCatalog.put("subjects", subjectList);
            // Published Version
            JSONArray versionArray = jsonObject.optJSONArray("publishers");
            List<ResFilterModel> versionList = new ArrayList<ResFilterModel>();
            versionList.add(new ResFilterModel("0000", "全部版本", false, 0));
            for (int i = 0; versionArray != null && i < versionArray.length(); i++) {
            	ResFilterModel resFilterModel = new ResFilterModel();
                JSONObject temp = versionArray.getJSONObject(i);
                resFilterModel.setFilterCode(temp.getString("pubverCode"));
                resFilterModel.setFilterName(temp.getString("pubverName"));
                resFilterModel.setPosition(i + 1);
                resFilterModel.setSelected(false);
                versionList.add(resFilterModel);
            }
            resCatalog.put("publishers", versionList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resCatalog;
    }

    /**
     * 获取资源评论列表
     * @param json
     * @return List<ResCommentModel>
     */
    public static List<ResCommentModel> getResCommentList(String json) {
        // As in getResourceList, comments parsed before a JSONException are still returned.
        List<ResCommentModel> resCommentList = new ArrayList<ResCommentModel>();
        try {
            while (json.startsWith("\ufeff")) {
                json = json.substring(1);
            }
            JSONObject jsonObject = new JSONObject(json);
            JSONArray commentArray = jsonObject.getJSONArray("commentLists");
            // commentCounts arrives as a string and is parsed once, and every model gets this same
            // total.
            int commentCount = Integer.parseInt(jsonObject.getString("commentCounts"));
            for (int i = 0; i < commentArray.length(); i++) {
                JSONObject temp = commentArray.getJSONObject(i);
                ResCommentModel resCommentModel = new ResCommentModel();
                // Every field uses getString, so one comment missing any field ends the loop and
                // drops that comment and all later ones.
                resCommentModel.setCommentId(temp.getString("comment_id"));
                resCommentModel.setAvatar(temp.getString("avatar"));
                resCommentModel.setCommentContent(temp.getString("content"));
                resCommentModel.setCommentTime(temp.getString("ctime"));
                resCommentModel.setLogin(temp.getString("login"));
                resCommentModel.setLoginName(temp.getString("uname"));
                resCommentModel.setToCommentId(temp.getString("to_comment_id"));
                resCommentModel.setResId(temp.getString("rid"));
                resCommentModel.setUserId(temp.getString("uid"));
                resCommentModel.setCommentCount(commentCount);
                resCommentList.add(resCommentModel);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resCommentList;
    }
}
