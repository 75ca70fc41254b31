/*
 * Turns server JSON responses into the app's model objects: a login result, a user profile, a feed
 * list with attachments and liker names, space counters, and a follow list. Four of the methods
 * strip leading byte order marks before parsing; getUserInfo does not. Every method catches
 * JSONException, prints the stack trace and returns null, so callers must check for null. A null
 * input string throws NullPointerException instead. The two list parsers can append into a list
 * the caller passes in, for paging; in that case the list they return is empty.
 */
package com.iflytek.utilities;

import android.util.Log;

import com.iflytek.EducationCloudClient.models.AvatarInfo;
import com.iflytek.EducationCloudClient.models.LoginInfo;
import com.iflytek.EducationCloudClient.models.UserDynamicAttach;
import com.iflytek.EducationCloudClient.models.UserDynamicInfo;
import com.iflytek.EducationCloudClient.models.UserFollowingInfo;
import com.iflytek.EducationCloudClient.models.UserInfo;
import com.iflytek.EducationCloudClient.models.UserSpaceInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
	/**
	 * @category 用户登陆返回json解析
	 */
	public static LoginInfo login(String string) {
		LoginInfo loginInfo = new LoginInfo();
		try {
			String message = string; 				
			while(message.startsWith("\ufeff")) {
				message = message.substring(1);
			}
			Log.e("LoginInfo",message);
			JSONObject object = new JSONObject(message);
			// Android's getInt also accepts a numeric string, so both 1 and "1" work. A missing or
			// non-numeric status makes the whole method return null.
			loginInfo.setStatus(object.getInt("status"));
			loginInfo.setMsg(object.getString("msg"));
			loginInfo.setData(object.getString("data"));
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return loginInfo;
	}

	/**
	 * @category 解析用户详细信息
	 */
	public static UserInfo getUserInfo(String userinfo) {
		UserInfo userInfo = new UserInfo();
		try {
			JSONObject jsonObject = new JSONObject(userinfo);
			userInfo.setRole(jsonObject.getString("role"));
			userInfo.setUid(jsonObject.getString("uid"));
			userInfo.setLogin(jsonObject.getString("login"));
			userInfo.setLogin_salt(jsonObject.getString("login_salt"));
			userInfo.setUname(jsonObject.getString("uname"));
			userInfo.setEmail(jsonObject.getString("email"));
			userInfo.setSex(jsonObject.getString("sex"));
			userInfo.setLocation(jsonObject.getString("location"));
			userInfo.setSchool_id(jsonObject.getString("school_id"));
			userInfo.setSchool(jsonObject.getString("school"));
			userInfo.setIs_audit(jsonObject.getString("is_audit"));
			userInfo.setIs_active(jsonObject.getString("is_active"));
			userInfo.setIs_init(jsonObject.getString("is_init"));
			userInfo.setCtime(jsonObject.getString("ctime"));
			userInfo.setIdentity(jsonObject.getString("identity"));
			userInfo.setApi_key(jsonObject.getString("api_key"));
			userInfo.setDomain(jsonObject.getString("domain"));
			userInfo.setProvince(jsonObject.getString("province"));
			userInfo.setCity(jsonObject.getString("city"));
			userInfo.setArea(jsonObject.getString("area"));
			userInfo.setReg_ip(jsonObject.getString("reg_ip"));
			userInfo.setLang(jsonObject.getString("lang"));
			userInfo.setTimezone(jsonObject.getString("timezone"));
			userInfo.setIs_del(jsonObject.getString("is_del"));
			userInfo.setFirst_letter(jsonObject.getString("first_letter"));
			userInfo.setIntro(jsonObject.getString("intro"));
			userInfo.setLast_login_time(jsonObject.getString("last_login_time"));
			userInfo.setLast_feed_id(jsonObject.getString("last_feed_id"));
			userInfo.setLast_post_time(jsonObject.getString("last_post_time"));
			userInfo.setSearch_key(jsonObject.getString("search_key"));
			userInfo.setInvite_code(jsonObject.getString("invite_code"));
			userInfo.setCyuid(jsonObject.getString("cyuid"));
			userInfo.setUpdatetime(jsonObject.getString("updatetime"));
			userInfo.setGrade(jsonObject.getString("grade"));
			userInfo.setSubject(jsonObject.getString("subject"));
			userInfo.setTop_level(jsonObject.getString("top_level"));
			userInfo.setSpace_name(jsonObject.getString("space_name"));
			userInfo.setAvatar_original(jsonObject.getString("avatar_original"));
			userInfo.setAvatar_big(jsonObject.getString("avatar_big"));
			userInfo.setAvatar_middle(jsonObject.getString("avatar_middle"));
			userInfo.setAvatar_small(jsonObject.getString("avatar_small"));
			userInfo.setAvatar_tiny(jsonObject.getString("avatar_tiny"));
			userInfo.setAvatar_url(jsonObject.getString("avatar_url"));
			userInfo.setSpace_url(jsonObject.getString("space_url"));
			userInfo.setSpace_link(jsonObject.getString("space_link"));
			userInfo.setSpace_link_no(jsonObject.getString("space_link_no"));
			userInfo.setUser_position(jsonObject.getJSONObject("cyuser").getJSONObject("userExt1").getString("position"));
			userInfo.setUser_title(jsonObject.getJSONObject("cyuser").getJSONObject("userExt1").getString("job_title"));
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return userInfo;
	}

	/**
	 * @category 用户动态信息解析
	 */
	public static ArrayList<UserDynamicInfo> getDynamicInfo(String userinfo, ArrayList<UserDynamicInfo> checkdiggdata) {
		try {
			ArrayList<UserDynamicInfo> listDynamicInfo = new ArrayList<UserDynamicInfo>();
			String message = userinfo; 								
			while(message.startsWith("\ufeff")) {
				message = message.substring(1);
			}
			JSONObject object = new JSONObject(message);
			if(object.getInt("statusCode")==1) {
				JSONArray array = object.getJSONArray("data");
				for (int i = 0; i < array.length(); i++) {
					JSONObject dynamicObject = array.getJSONObject(i);
					UserDynamicInfo dynamicinfo = new UserDynamicInfo();
					dynamicinfo.setFeed_id(dynamicObject.getString("feed_id"));
					dynamicinfo.setUid(dynamicObject.getString("uid"));
					dynamicinfo.setType(dynamicObject.getString("type"));
					dynamicinfo.setApp(dynamicObject.getString("app"));
					dynamicinfo.setPublish_time(dynamicObject.getLong("publish_time"));
					dynamicinfo.setFrom(dynamicObject.getString("from"));
					dynamicinfo.setComment_count(dynamicObject.getString("comment_count"));
					dynamicinfo.setRepost_count(dynamicObject.getString("repost_count"));
					dynamicinfo.setComment_all_count(dynamicObject.getString("comment_all_count"));
					dynamicinfo.setDigg_count(dynamicObject.getString("digg_count"));
					dynamicinfo.setIs_repost(dynamicObject.getString("is_repost"));
					dynamicinfo.setGid(dynamicObject.getString("gid"));
					dynamicinfo.setClient_ip(dynamicObject.getString("client_ip"));
					dynamicinfo.setFeed_content(dynamicObject.getString("feed_content"));
					dynamicinfo.setDescription(dynamicObject.getString("description"));
					dynamicinfo.setOther(dynamicObject.getString("other"));
					dynamicinfo.setCtime(dynamicObject.getString("ctime"));
					dynamicinfo.setUname(dynamicObject.getString("uname"));
					dynamicinfo.setUser_group(dynamicObject.getString("user_group"));
					dynamicinfo.setAvatar_big(dynamicObject.getString("avatar_big"));
					dynamicinfo.setAvatar_middle(dynamicObject.getString("avatar_middle"));
					dynamicinfo.setAvatar_small(dynamicObject.getString("avatar_small"));					
					dynamicinfo.setRecord_id(dynamicObject.getString("record_id"));
					dynamicinfo.setHas_attach(dynamicObject.getString("has_attach"));
					// Attachments are read only when has_attach parses as an int above 0 and an
					// attach array exists. For example, "0" skips them. A non-numeric has_attach
					// throws and drops the whole page.
					if(dynamicObject.getInt("has_attach") > 0 && dynamicObject.has("attach")) {
						JSONArray userDynamicAttachArray = dynamicObject.getJSONArray("attach");
						ArrayList<UserDynamicAttach> listUserDynamicAttach = new ArrayList<UserDynamicAttach>();
						for(int j = 0; j < userDynamicAttachArray.length(); j++) {
							JSONObject attachobj = userDynamicAttachArray.getJSONObject(j);
							UserDynamicAttach dynamicattach = new UserDynamicAttach();
							dynamicattach.setAttach_id(attachobj.getString("attach_id"));
							dynamicattach.setAttach_name(attachobj.getString("attach_name"));
							dynamicattach.setAttach_url(attachobj.getString("attach_url"));
							dynamicattach.setExtension(attachobj.getString("extension"));
							dynamicattach.setSize(attachobj.getString("size"));
							listUserDynamicAttach.add(dynamicattach);
						}
						dynamicinfo.setAttach(listUserDynamicAttach);
					}
					dynamicinfo.setFeedType(dynamicObject.getString("feedType"));
					// A JSON null in diggUsers reads back as the text "null" and is skipped.
					// Otherwise it must be an array of objects with uname, and only those names
					// are kept, in order.
					if(!"null".equals(dynamicObject.getString("diggUsers"))) {
						JSONArray digguserObject = dynamicObject.getJSONArray("diggUsers");
						ArrayList<String> listDigg = new ArrayList<String>();
						for(int k = 0; k < digguserObject.length(); k++) {
							String diggobject = digguserObject.getJSONObject(k).getString("uname");
							listDigg.add(diggobject);
						}
						dynamicinfo.setDiggList(listDigg);
					}
					dynamicinfo.setApi_source(dynamicObject.getString("api_source"));
					// For a repost, the source author and content are appended as an HTML
					// fragment. For example, content "hi" with source author "a" and content "x"
					// becomes "hi<font color= 'blue'>//@a </font>x". has_attach then takes the
					// source's value. The source's attachments replace the outer list only when
					// they exist.
					if(dynamicObject.has("sourceInfo")) {
						JSONObject respicObject = dynamicObject.getJSONObject("sourceInfo");
						String re = "<font color= 'blue'>//@"+respicObject.getString("uname")+" </font>"+respicObject.getString("feed_content");
						String current = dynamicinfo.getFeed_content() + re;
						dynamicinfo.setFeed_content(current);
						dynamicinfo.setHas_attach(respicObject.getString("has_attach"));
						if(respicObject.getInt("has_attach") > 0 && respicObject.has("attach")) {
							JSONArray userDynamicAttachArray = respicObject.getJSONArray("attach");
							ArrayList<UserDynamicAttach> listUserDynamicAttach = new ArrayList<UserDynamicAttach>();
							for(int j = 0; j < userDynamicAttachArray.length(); j++) {
								JSONObject attachobj = userDynamicAttachArray.getJSONObject(j);
								UserDynamicAttach dynamicattach = new UserDynamicAttach();
								dynamicattach.setAttach_id(attachobj.getString("attach_id"));
								dynamicattach.setAttach_name(attachobj.getString("attach_name"));
								dynamicattach.setAttach_url(attachobj.getString("attach_url"));
								dynamicattach.setExtension(attachobj.getString("extension"));
								dynamicattach.setSize(attachobj.getString("size"));
								listUserDynamicAttach.add(dynamicattach);
							}
							dynamicinfo.setAttach(listUserDynamicAttach);
						}
					}
					// When the caller's list receives the item, the local list stays empty.
					if(checkdiggdata != null) {
						checkdiggdata.add(dynamicinfo);
					} else {
						listDynamicInfo.add(dynamicinfo);
					}
				}
				return listDynamicInfo;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * @category 提取用户空间信息
	 */
	public static UserSpaceInfo getUserSpaceinfo(String string) {
		String message = string; 								
		while(message.startsWith("\ufeff")) {
			message = message.substring(1);
		}
		Log.e("UserSpaceInfo", message);
		
		UserSpaceInfo userSpaceInfo = new UserSpaceInfo();
		try {
			JSONObject jsonObject = new JSONObject(message);
			if(	jsonObject.has("statusCode") && "-1".equals(jsonObject.getString("statusCode")) ) {
				userSpaceInfo = null;
			} else {
				if(jsonObject.has("feed_count")) {
					userSpaceInfo.setFeed_count(String.valueOf(jsonObject.getInt("feed_count")));
				} else {
					userSpaceInfo.setFeed_count("0");
				}
				if(jsonObject.has("follower_count")) {
					userSpaceInfo.setFollower_count(String.valueOf(jsonObject.getInt("follower_count")));
				} else {
					userSpaceInfo.setFollower_count("0");
				}
				if(jsonObject.has("following_count")) {
					userSpaceInfo.setFollowing_count(String.valueOf(jsonObject.getInt("following_count")));
				} else {
					userSpaceInfo.setFollowing_count("0");
				}
				if(jsonObject.has("userCredit")) {
					userSpaceInfo.setUserCredit(String.valueOf(jsonObject.getInt("userCredit")));
				} else {
					userSpaceInfo.setUserCredit("0");
				}
				if(jsonObject.has("unread_information_total")) {
					userSpaceInfo.setUnread_information_total(String.valueOf(jsonObject.getInt("unread_information_total")));
				} else {
					userSpaceInfo.setUnread_information_total("0");
				}
				// Unlike the counters above, share is required.
				userSpaceInfo.setShare(String.valueOf(jsonObject.getInt("share")));
				JSONObject avatarobj = jsonObject.getJSONObject("avatar");
				AvatarInfo avatarInfo = new AvatarInfo();
				avatarInfo.setAvatar_original(avatarobj.getString("avatar_original"));
				avatarInfo.setAvatar_big(avatarobj.getString("avatar_big"));
				avatarInfo.setAvatar_middle(avatarobj.getString("avatar_middle"));
				avatarInfo.setAvatar_small(avatarobj.getString("avatar_small"));
				avatarInfo.setAvatar_tiny(avatarobj.getString("avatar_tiny"));
				userSpaceInfo.setAvatar(avatarInfo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return userSpaceInfo;
	}

	/**
	 * @category 提取用户关注/粉丝信息
	 */
	public static ArrayList<UserFollowingInfo> getUserFollowInfo(String string, ArrayList<UserFollowingInfo> listFollowInfo) {
		try {
			String message = string; 								
			while(message.startsWith("\ufeff")) {
				message = message.substring(1);
			}
			Log.e("UserFollowingInfo", message);
			JSONObject jsonObject = new JSONObject(message);
			if("true".equals(jsonObject.getString("status"))) {
				ArrayList<UserFollowingInfo> listUserFollowingInfos = new ArrayList<UserFollowingInfo>();
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject followinfo = jsonArray.getJSONObject(i);
					UserFollowingInfo userFollowingInfo = new UserFollowingInfo();
					userFollowingInfo.setUid(followinfo.getString("uid"));
					userFollowingInfo.setUname(followinfo.getString("uname"));
					if(followinfo.has("school")) {
						userFollowingInfo.setSchool(followinfo.getString("school"));
					}
					JSONObject followstate = followinfo.getJSONObject("follow_state");
					userFollowingInfo.setFollowing(followstate.getInt("following"));
					userFollowingInfo.setFollower(followstate.getInt("follower"));
					userFollowingInfo.setAvatar_middle(followinfo.getString("avatar_middle"));
					// Paging callers pass their current list so new entries follow the old ones.
					// An error partway through returns null, but entries already appended remain.
					if(listFollowInfo != null) {
						listFollowInfo.add(userFollowingInfo);
					} else {
						listUserFollowingInfos.add(userFollowingInfo);
					}
				}
				return listUserFollowingInfos;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
}
