package cn.zalvalia.star.app;

/**
 * 全局常量
 */
public class Constants {

	/** 服务器地址: every XWHttpClient action is SERVER_URL + action name */
	public static final String SERVER_URL = "http://127.0.0.1:18090/";

	/** 支付页面 */
	public static final String ALIPAYURL = SERVER_URL + "AlipayPage";

	/** 用户协议页面 */
	public static final String PROTOCOLURL = SERVER_URL + "ProtocolPage";

	/** 当前表情所在的 assets 目录 ("expression1" 或 "expression2") */
	public static String EXPRESSION = "expression1";

	/** 表情正则: the asset file names of both expression folders, as they stand in a text */
	public static final String EXPRESSION_ZHENGZE = "face[12]_[0-9]{2}\\.png";
}
