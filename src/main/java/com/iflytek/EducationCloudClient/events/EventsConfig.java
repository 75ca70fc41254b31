/*
 * Holds the int codes that tag events, grouped by feature into separate hexadecimal blocks such as
 * 0x190, 0x800, 0x900 and 0xA00. Within most blocks a failure code is its success code plus one.
 * Every value in the class is distinct, so a handler can switch on a type without two names
 * landing on the same case. A new code must avoid all existing values, not just those in its own
 * block.
 */
package com.iflytek.EducationCloudClient.events;

/**
 * 消息类
 * 
 * 
 */
public class EventsConfig {

	// 查询数量
	public static final int GET_RESOURCE_COUNT_SUCCESS = 0x00000191;
	/**
	 * Success codes here are odd and each failure is the next even number, from 0x191 and 0x192
	 * through 0x1A9 and 0x1AA, with no gaps.
	 */
	public static final int GET_RESOURCE_COUNT_FAILURE = 0x00000192;

	// 资源列表
	public static final int GET_RESOURCE_LIST_SUCEESS = 0x00000193;

	public static final int GET_RESOURCE_LIST_FAILURE = 0x00000194;

	// 资源详情
	public static final int GET_RESOURCE_DETAIL_SUCCESS = 0x00000195;

	public static final int GET_RESOURCE_DETAIL_FAILURE = 0x00000196;

	// 资源评论
	public static final int GET_RESOURCE_COMMENT_SUCCESS = 0x00000197;

	public static final int GET_RESOURCE_COMMENT_FAILURE = 0x00000198;

	// 加载更多

	public static final int LOAD_MORE_RESOURCE_SUCCESS = 0x00000199;

	public static final int LOAD_MORE_RESOURCE_FAILURE = 0x0000019A;

	// 通过关键字获取资源
	public static final int GET_RESOURCES_BY_KEYWORDS_SUCCESS = 0x0000019B;

	public static final int GET_RESOURCES_BY_KEYWORDS_FAILURE = 0x0000019C;

	// 通过关键字加载更多资源
	public static final int LOAD_RESOURCES_BY_KEYWORDS_SUCCESS = 0x0000019D;

	public static final int LOAD_RESOURCES_BY_KEYWORDS_FAILURE = 0x0000019E;

	// 获取资源目录
	public static final int GET_RESOURCES_CATALOG_SUCCESS = 0x0000019F;

	public static final int GET_RESOURCES_CATALOG_FAILURE = 0x000001A0;

	// 资源收藏
	public static final int COLLECT_RESOURCES_SUCCESS = 0x000001A1;
	public static final int COLLECT_RESOURCES_FAILURE = 0x000001A2;

	// 资源下载
	public static final int DOWNLOAD_RESOURCES_SUCCESS = 0x000001A3;
	public static final int DOWNLOAD_RESOURCES_FAILURE = 0x000001A4;

	// 资源评分
	public static final int RATING_RESOURCES_SUCCESS = 0x000001A5;
	public static final int RATING_RESOURCES_FAILURE = 0x000001A6;

	// 评论
	public static final int COMMENT_RESOURCES_SUCCESS = 0x000001A7;
	public static final int COMMENT_RESOURCES_FAILURE = 0x000001A8;

	// 获取评论列表
	public static final int LOAD_RESOURCE_COMMENT_SUCCESS = 0x000001A9;
	public static final int LOAD_RESOURCE_COMMENT_FAILURE = 0x000001AA;

	// 获取应用商店列表
	public static final int GET_APP_SUCCESS = 0x00000101;
	/**
	 * These sit at 0x101 and 0x102, below the resource block, so they cannot collide with the
	 * codes from 0x191 upward.
	 */
	public static final int GET_APP_FAIL = 0x00000102;

	// 登录流程
	public static final int LOGIN_DELAY = 0x00000801;
	/**
	 * The login codes run 0x801 to 0x803 and have no success and failure pairing.
	 */
	public static final int LOGIN_CHECK = 0x00000802;
	public static final int LOGIN_LOGIN = 0x00000803;

	// 空间学习轨迹EventsConfig

	// 空间学习轨迹获取资源所属学科贡献次数
	public static final int GET_RESOURCE_CONTRIBUTION_SUCCESS = 0x000001F6;
	/**
	 * This block starts at 0x1F6, above the last resource code 0x1AA, and here success is even and
	 * failure is the odd number after it.
	 */
	public static final int GET_RESOURCE_CONTRIBUTION_FAILURE = 0x000001F7;

	// 空间学习轨迹获取资源贡献分数
	public static final int GET_RESOURCE_USAGE_SUCCESS = 0x000001F8;
	public static final int GET_RESOURCE_USAGE_FAILURE = 0x000001F9;

	// 空间学习轨迹获取空间建立信息
	public static final int GET_SPACE_ESTABLISH_SUCCESS = 0x000001FA;
	public static final int GET_SPACE_ESTABLISH_FAILURE = 0x000001FB;

	// 空间学习轨迹获取设备使用时间
	public static final int GET_DEVICE_USAGE_SUCCESS = 0x000001FC;
	public static final int GET_DEVICE_USAGE_FAILURE = 0x000001FD;

	// 通知公告
	public static final int GET_TEACHING_NOTIFICATION_SUCCESS = 0x000001FE;
	/**
	 * 0x1FF closes this block, and another pair would reach 0x200.
	 */
	public static final int GET_TEACHING_NOTIFICATION_FAILURE = 0x000001FF;

	// 设置
	// 修改用户信息
	public static final int SETTING_MODIFY_STDIO_SUCCESS = 0x00000c01;
	/**
	 * Settings use 0xC01 to 0xC04 as two success and failure pairs.
	 */
	public static final int SETTING_MODIFY_STDIO_FAILURE = 0x00000c02;

	public static final int SETTING_MODIFY_RESUME_SUCCESS = 0x00000c03;
	public static final int SETTING_MODIFY_RESUME_FAILURE = 0x00000c04;

	// 问答模块
	public static final int QUESTIONS_NEW_PUBLISH = 0x00000901;// 更新最新问题
	/**
	 * 0x999 stands apart from the rest of the 0x900 block, which leaves the range between 0x914
	 * and 0x999 free.
	 */
	public static final int QUESTIONS_REFRESH = 0x00000999;// 更新
	public static final int QUESTIONS_GET_LIST = 0x00000902;// 获取问题大厅问题事件
	public static final int QUESTIONS_GET_LIST_SUCCESS = 0x00000903;// 获取问题大厅问题成功事件
	public static final int QUESTIONS_GET_LIST_ALL = 0x00000904;// 获取问题大厅问题事件(下拉列表有更多)
	/**
	 * Failure partner of 0x904, offset by 0x10 rather than by one as in the other blocks.
	 */
	public static final int QUESTIONS_GET_LIST_ALL_F = 0x00000914;// 获取问题大厅问题事件(下拉列表有更多)
																	// 失败
	public static final int QUESTIONS_GET_MY_QUESTIONS_SUCCESS = 0x00000905;// 获取我的提问事件
	public static final int QUESTIONS_GET_MY_ANSWERS_SUCCESS = 0x00000906;// 获取我的回答事件
	public static final int QUESTIONS_GET_DETAIL_SUCCESS = 0x00000907;// 获取问题详情成功事件
	public static final int QUESTIONS_REFRESH_ANSWERS_LIST = 0x00000908;// 刷新答案列表

	public static final int QUESTIONS_PUBLISH_SUCESS = 0x00000909;// 发布问题成功
	public static final int QUESTIONS_ANSWER = 0x00000911;// 回答问题
	public static final int QUESTIONS_ANSWER_SUCCESS = 0x00000912;// 回答问题成功
	public static final int QUESTIONS_ANSWER_FAILURE = 0x00000913;// 回答问题失败
	/**
	 * 0x910 fills the gap between publish success 0x909 and answer 0x911, so every question code
	 * from 0x901 to 0x914 is taken.
	 */
	public static final int QUESTIONS_PUBLISH_FAILED = 0x00000910;// 发布问题失败

	public static final int REFRESH_AVATAR = 0x00000b03;// 刷新头像
	public static final int DESTROY_ALBUMVIEW = 0x00000b04;// 清理相册缓存

	/**
	 * The 0xB00 block is declared out of order: these two take 0xB01 and 0xB02, and the avatar and
	 * album codes above take 0xB03 and 0xB04.
	 */
	public static final int SEARCH_PICTURE = 0x00000b01;// 搜图
	public static final int SEARCH_PICTURE_SUCCESS = 0x00000b02;// 搜图成功

	// 学校新闻事件
	public static final int GET_NEWS_LIST_SUCCESS = 0x00000a01;// 获取列表成功
	/**
	 * News pairs run 0xA01 to 0xA06, with each failure one above its success.
	 */
	public static final int GET_NEWS_LIST_FAILURE = 0x00000a02;// 获取列表失败
	public static final int NEWS_DETAIL_GET_SUCCESS = 0x00000a03;// 获取新闻详情成功
	public static final int NEWS_DETAIL_GET_FAILURE = 0x00000a04;// 获取新闻详情失败
	public static final int NEWS_IMG_GET_SUCCESS = 0x00000a05;// 获取大图
	public static final int NEWS_IMG_GET_FAILURE = 0x00000a06;

	// 动态任务类
	public static final int DYNAMIC_COMMENT = 0x00000d03;// 评论
	/**
	 * Dynamic codes fill 0xD01 to 0xD06 but are declared out of order, and 0xD01 comes last under
	 * a repeated heading.
	 */
	public static final int DYNAMIC_SHARE = 0x00000d02;// 分享
	public static final int DYNAMIC_REFRESH = 0x00000d06;// 刷新

	public static final int DYNAMIC_GET_COMMENT_SUCCESS = 0x00000d04;// 获取评论成功

	public static final int DYNAMIC_LIKE_CLICK = 0x00000d05;// 点赞

	// 动态任务类
	public static final int ADD_DYNAMIC_ATTACH_PIC_SUCCESS = 0x00000d01;// 添加动态图片

}
