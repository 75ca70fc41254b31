/*
 * Holds the server endpoint strings used by the client's HTTP calls. Each one is BaseUrl joined to
 * a script path and a fixed query string, so the host is set in one place. By path prefix they
 * form groups: SNS for login, user space, questions and answers, and version checks; track for
 * usage statistics; EduResource for news; search for resource queries. Callers add their own
 * parameters on top, as UserFollowAdapter does with act, fid and uid against USER_BASE_URL.
 */
package com.iflytek.EducationCloudClient.common;

/**
 * USER_BASE_URL fixes app and mod but leaves act to the caller, while the other UserSpace and
 * OnlineAnswer constants fix act in the string. Several also fix extra fields, such as the table
 * and row names for comments and shares, or the thumbnail size for feed image uploads. A caller
 * only supplies the remaining values, such as user and item ids. Every field is a public static
 * final String built from constant strings, so each is a compile-time constant.
 */
public class UrlConfig {

	/**
	 * Ends with a slash, so every path joined after it starts without one. Because the joined
	 * strings are constant expressions, javac copies their full text into the classes that use
	 * them. A change here reaches a caller only when that caller is recompiled too.
	 */
	public static final String BaseUrl = "http://www.educloud.example/";
	/**
	 * 登录接口
	 */
	public static final String loginUIL = BaseUrl + "SNS/index.php?app=api&mod=Login&act=login";

	/**
	 * 用户空间接口
	 */
	public static final String USER_BASE_URL = BaseUrl+"SNS/index.php?app=mobileapi&mod=UserSpace";
	/**
	 * 获取应用列表
	 */
	public static final String GET_APP= BaseUrl+"SNS/index.php?app=mobileapi&mod=UserSpace&act=getAppList";
	/**
	 * 修改个人信息
	 */
	public static final String MODIFY_INFO = BaseUrl+"SNS/index.php?app=mobileapi&mod=UserSpace&act=doSaveProfile";

    /**
     * 动态点赞
     */
	public static final String DYNAMIC_LIKE = BaseUrl+"SNS/index.php?app=mobileapi&mod=UserSpace&act=addDigg";
	/**
	 * 动态添加评论
	 */
	public static final String DYNAMIC_ADD_COMMENT = BaseUrl+"SNS/index.php?app=mobileapi&mod=UserSpace&act=addComment&app_name=public&table_name=feed&app_row_id=0&app_row_table=feed&ifShareFeed=0&comment_old=0";

	/**
	 * 发布新问题
	 */
	public static final String QUESTIONS_PUBLISH = BaseUrl + "SNS/index.php?app=mobileapi&mod=OnlineAnswer&act=publishQuestion";
	/**
	 * 获取所有问题列表
	 */
	public static final String QUESTIONS_GET_LIST = BaseUrl + "SNS/index.php?app=mobileapi&mod=OnlineAnswer&act=getAllQuestionList";

	/**
	 * 获取我的提问列表
	 */
	public static final String QUESTIONS_MY_QUESTIONS = BaseUrl + "SNS/index.php?app=mobileapi&mod=OnlineAnswer&act=getQuestionListByUid";

	/**
	 * 根据题目ID获取题目信息
	 */
	public static final String QUESTIONS_DETAIL = BaseUrl + "SNS/index.php?app=mobileapi&mod=OnlineAnswer&act=getQuestionById";

	/**
	 * 点赞解答
	 */
	public static final String QUESTIONS_SUPPORT = BaseUrl +"SNS/index.php?app=mobileapi&mod=OnlineAnswer&act=addAgree";

	/**
	 * 回复问题
	 */
	public static final String QUESTIONS_REPLY = BaseUrl +"SNS/index.php?app=mobileapi&mod=OnlineAnswer&act=answer";

	/**
	 * 采纳解答
	 */
	public static final String QUESTIONS_ADOPT = BaseUrl +"SNS/index.php?app=mobileapi&mod=OnlineAnswer&act=adoptAnswer";

	/**
	 * 删除解答
	 */
	public static final String QUESTIONS_DELETE = BaseUrl +"SNS/index.php?app=mobileapi&mod=OnlineAnswer&act=deleteAnswerByAid";

    /**
     * 修改密码
     */
	public static final String MODIFY_PASSWORD = BaseUrl+"SNS/index.php?app=mobileapi&mod=UserSpace&act=doModifyPassword";
	/**
	 * 上传头像
	 */
	public static final String UPLOAD_HEAD= BaseUrl+"SNS/index.php?app=mobileapi&mod=UserSpace&act=doSaveAvatar";
	/**
	 * 年级学科
	 */
	public static final String SUBJECT_GRADE= BaseUrl+"SNS/index.php?app=mobileapi&mod=UserSpace&act=getGradeSubjectList";
    /**
     * 发动态上传图片
     */
	public static final String ADD_DYNAMIC_PIC = BaseUrl+"SNS/index.php?app=widget&mod=Upload&act=save&attach_type=feed_image&cut=1&upload_type=image&thumb=1&width=100&height=100";
    /**
     * 发动态
     */
	public static final String ADD_DYNAMIC = BaseUrl+"SNS/index.php?app=mobileapi&mod=UserSpace&act=sendFeed";
	/**
	 * 转发动态
	 */
	public static final String SHARE_DYNAMIC = BaseUrl+"SNS/index.php?app=mobileapi&mod=UserSpace&act=shareFeed&type=feed&app_name=public&curtable=feed";
	/**
	 * 获取动态评论列表
	 */
	public static final String GET_DYNAMIC_COMMENT = BaseUrl + "SNS/index.php?app=mobileapi&mod=UserSpace&act=getCommentList&app_name=public&table=feed";

	/**
	 * 版本检测
	 */
	public static final String CHECK_URL = BaseUrl+"SNS/index.php?app=api&mod=Version&act=update";
	/**
	 * 空间建立情况
	 */
	public static final String SPACE_ESTABLISH_URL = BaseUrl+"track/index.php?m=Home&c=Space&a=getTeacher";
	/**
	 * 资源贡献量排行榜
	 */
	public static final String RESOURCE_CONTRIBUTION_URL = BaseUrl+"track/index.php?m=Home&c=ResourceRadar&a=getUGCCityData";
	/**
	 * 各地区资源下载量
	 */
	public static final String RESOURCE_USAGE_URL = BaseUrl+"track/index.php?m=Home&c=ResourceRadar&a=getDownCountInArea";
	/**
	 * 热门资源top榜
	 */
	public static final String TEACHING_NOTIFICATION_URL= BaseUrl+"track/index.php?m=Home&c=ResourceRadar&a=topList";
	/**
	 *  设备使用频率
	 */
	public static final String DEVICE_USAGE_URL = BaseUrl+"track/index.php?m=Home&c=Home&a=getpreview&searchType=1&province=安徽省";
	/**
	 * 获取新闻列表
	 */
	public static final String NEWS_GET_LIST = BaseUrl+"EduResource/index.php?app=api&mod=News&act=news";
	/**
	 * 获取新闻详情
	 */
	public static final String NEWS_DETAIL = BaseUrl+"EduResource/index.php?app=api&mod=News&act=getNewsById";
	/**
	 * 获取新闻图片网址
	 */
	public static final String NEWS_IMG = BaseUrl+"EduResource/index.php?app=api&mod=Images&act=images";

	/**
	 * 根据关键字模糊搜索资源
	 */
	public static final String GET_RESOURCES_BY_KEYWORDS = BaseUrl + "search/index.php?m=Search&c=ResourceApi&a=keySearch";

	/**
	 * 获取资源目录树
	 */
	public static final String GET_RESOURCES_CATALOG = BaseUrl + "search/index.php?m=Search&c=ResourceApi&a=initNavs";

	/**
	 * 统计资源个数
	 */
	public static final String GET_RESOURCE_COUNT = BaseUrl + "search/index.php?m=Search&c=ResourceApi&a=resourceCount";

	/**
	 * 查询资源
	 */
	public static final String GET_RESOURCE_LIST = BaseUrl + "search/index.php?m=Search&c=ResourceApi&a=search";

	/**
	 * 获取资源的详细信息
	 */
	public static final String GET_RESOURCE_DETAIL = BaseUrl + "search/index.php?m=Search&c=ResourceApi&a=preview";

	/**
	 * 获取资源的评论
	 */
	public static final String GET_RESOURCE_COMMENT = BaseUrl + "search/index.php?m=Search&c=ResourceApi&a=getComment";

	/**
	 * 资源收藏
	 */
	public static final String RESOURCE_COLLECT = BaseUrl +"search/index.php?m=Search&c=ResourceApi&a=collect";

	/**
	 * 资源试看页面的接口
	 */
	public static final String RESOURCE_PREVIEW_URL = BaseUrl + "search/index.php?m=Search&c=ResourceApi&a=previewing";

	/**
	 * 资源评分
	 */
	public static final String RESOURCE_RATING = BaseUrl + "search/index.php?m=Search&c=ResourceApi&a=addScore";

	/**
	 * 资源评论
	 */
	public static final String RESOURCE_COMMENT = BaseUrl + "search/index.php?m=Search&c=ResourceApi&a=comment";


}
