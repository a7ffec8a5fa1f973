/*
 * Holds the server base addresses and the relative paths of the app's API endpoints as constants.
 * The hosts carry scheme and port with no trailing slash, and every path begins with "/", so a
 * full address is a plain concatenation of host and path. Paths are grouped by feature:
 * examinations, encyclopedia, lab tests, pharmacy, user account, health tips, consultation, and
 * circles with their topics and replies. Being static final String literals, they are inlined into
 * calling classes at compile time, so a changed value only takes effect once those classes are
 * recompiled.
 */
package jalsavel.medical.comm;

/**
 * 接口地址
 */
public class KSUrl {

	/**
	 * KSStringUtil.getImageUrl prefixes relative image paths with this host plus "/", so the host
	 * must not end in a slash or those URLs would contain a double slash.
	 */
	public static final String URL_HOST = "http://api.example:83";
	public static final String URL_HOST2 = "http://api2.example:83";

	/**
	 * Unlike the two hosts, this address ends with a slash, so appending one of the "/"-prefixed
	 * paths to it would produce a double slash.
	 */
	public static final String URL_JALSAVEL_WEBSITE = "http://www.vendor.example/";

	/**
	 * This path and URL_CONFIG sit directly under the host root, without the "/app/" prefix the
	 * other endpoints share.
	 */
	public static final String URL_JALSAVEL_SERVICE = "/service.html";
	public static final String URL_SEEKTEST_QUERYALL = "/app/diseasetest/queryall.htm";// 找检查
	public static final String URL_SEEKTEST_LOAD = "/app/diseasetest/load.htm";// 找检查详情

	public static final String URL_SEEKBAIKE_QUERY = "/app/diseases/query.htm";// 找百科
	public static final String URL_SEEKBAIKE_LOAD = "/app/diseases/load.htm";// 找百科详情

	public static final String URL_ASSAYTEST_QUERT = "/app/assays/query.htm";// 化验
	public static final String URL_ASSAYTEST_LOAD = "/app/assays/load.htm";// 化验详情

	public static final String URL_DRUGSTORE_TYPEQUERT = "/app/drugs/querytypetree.htm";// 药房分类
	public static final String URL_DRUGSTORE_QUERT = "/app/drugs/query.htm";// 药房
	public static final String URL_DRUGSTORE_LOAD = "/app/drugs/load.htm";// 药房详情

	public static final String URL_CHECKVERSION = "/app/appuser/checkupdateversion.htm";
	public static final String URL_UPDATE = "/app/appuser/update.htm";// 修改个人信息
	public static final String URL_UPLOADPHOTO = "/app/appuser/uploadphoto.htm";// 上传头像
	public static final String URL_VERIFY = "/app/appuser/verify.htm";//发送短信验证码
	public static final String URL_REVERIFY = "/app/appuser/reverify.htm";//提交验证码
	public static final String URL_SUGGESTION = "/app/appuser/feedback.htm";// 发送用户建议
	/**
	 * The two favourite-list constants point to different paths, queryallcollect and querycollect,
	 * so they are not interchangeable.
	 */
	public static final String URL_FAVOUR_QUERYALL = "/app/appuser/queryallcollect.htm";// 收藏列表
	public static final String URL_MYFAVORS = "/app/appuser/querycollect.htm";// 收藏列表
	public static final String URL_FAVOUR_ADD = "/app/appuser/addcollect.htm";// 添加收藏
	public static final String URL_FAVOUR_DELETE = "/app/appuser/deletecollect.htm";// 收藏批量删除
	public static final String URL_LOGIN = "/app/appuser/login.htm";// 登录
	public static final String URL_REGISTER = "/app/appuser/regist.htm";// 注册
	public static final String URL_CONFIG = "/initparams.htm";// 获取配置

	public static final String URL_HEALTHTIPS_QUERY = "/app/healthtip/query.htm";// 健康贴士
	/**
	 * The detail endpoint here is preview.htm, not the load.htm used by the other detail
	 * endpoints.
	 */
	public static final String URL_HEALTHTIPS_LOAD = "/app/healthtip/preview.htm";// 健康贴士详情

	public static final String URL_ADVICE_ASK_QUERY = "/app/ask/query.htm";// 问询列表
	public static final String URL_ADVICE_ASK_ADD = "/app/ask/add.htm";// 提交问询
	public static final String URL_ADVICE_ASK_LOAD = "/app/ask/load.htm";// 问询详情

	public static final String URL_ADVICE_ANSWER_ADD = "/app/answer/add.htm";// 提交应答
	public static final String URL_ADVICE_HOSPITAL = "/app/hospital/query.htm";// 获取医院
	public static final String URL_ADVICE_HOSPITAL_LOAD = "/app/hospital/load.htm"; // 获取医院详情
	public static final String URL_ADVICE_HOSPITAL_ADDNUM = "/app/hospital/addnum.htm";// 医院咨询数目累加

	public static final String URL_ADVICE_DOCTOR_LOAD = "/app/doctor/load.htm";// 获取医生详情

	public static final String URL_ADVICE_KESHI_QUERYALL = "/app/keshi/queryall.htm";// 科室
	public static final String URL_ADVICE_KESHI_ADDNUM = "/app/keshi/addnum.htm";// 科室咨询数目累加

	public static final String URL_ADVICE_RAISAL_QUERY = "/app/appraisal/query.htm";// 咨询评价列表
	public static final String URL_ADVICE_RAISAL_ADD = "/app/appraisal/add.htm";// 添加咨询评价

	public static final String URL_CIRCLE = "/app/groups/queryusergroups.htm";// 获取圈子
	public static final String URL_CIRCLE_MORE = "/app/groups/querygroups.htm";// 查询更多的圈子

	public static final String URL_CIRCLE_TOPIC_QUERY = "/app/groups/querytopics.htm";// 获取圈子话题列表
	public static final String URL_CIRCLE_TOPIC_ADD = "/app/groups/addtopic.htm";// 添加话题
	public static final String URL_CIRCLE_TOPIC_UPATE = "/app/groups/updatetopic.htm";// 修改话题
	public static final String URL_CIRCLE_TOPIC_DELETE = "/app/groups/deletetopic.htm";// 删除话题

	public static final String URL_CIRCLE_REPLAY_QUERY = "/app/groups/queryreplys.htm";// 获取回复列表
	public static final String URL_CIRCLE_REPLAY_ADD = "/app/groups/addretopic.htm";// 添加回复
	public static final String URL_CIRCLE_REPLAY_UPDATE = "/app/groups/updateretopic.htm";// 修改回复
	public static final String URL_CIRCLE_REPLAY_DELETE = "/app/groups/deleteretopic.htm";// 删除回复

}
