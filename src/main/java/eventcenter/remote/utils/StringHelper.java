package eventcenter.remote.utils;

/**
 * 字符串工具
 */
public class StringHelper {

	/**
	 * 字符串既不为null也不为空
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isNotEmpty(String str) {
		// Null is tested first, so it returns false instead of throwing; whitespace-only strings
		// count as not empty.
		return null != str && str.length() > 0;
	}

}
