/*
 * isMobile only checks that the string is neither null nor empty.
 */
package com.brivetia.fm.tools;

/**@see 检查对象的数据是否合法*/
public class ValueCheckTool {

	public static boolean isMobile(String mobile){
		return mobile!=null&&!mobile.equals("");
	}

}
