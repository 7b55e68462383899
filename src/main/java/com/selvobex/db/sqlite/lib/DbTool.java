/*
 * Static helpers: the working directory's src path, a test for luo_-prefixed XML names, and a
 * field lookup up a class hierarchy.
 */
package com.selvobex.db.sqlite.lib;

import java.io.File;
import java.lang.reflect.Field;

public class DbTool {
	private DbTool(){
		throw new AssertionError("not instance DbTools");
	}
	
	/**
	 * 取得配置文件config.xml 所在目录
	 * @return 
	 */
	public static String getRootPath() {
		return System.getProperty("user.dir") + File.separator + "src";
	}
	
	/**
	 * 判断是否是xml文件，并以luo_ 开头;是符合表创建条件的xml文件
	 * @param fName
	 * @return
	 */
	public static boolean isXmlAndFixStartWith(String fName) {
		boolean isXml = false;
		try {
			if (fName != null && fName.startsWith(Config.startWith)) {
				// The extension is the text after the last dot: "luo_user.xml" and "luo_a.XML"
				// pass, while "luo_a.Xml" and "user.xml" fail.
				String prefix = fName.substring(fName.lastIndexOf(".") + 1);
				if ("xml".equals(prefix) || "XML".equals(prefix))
					isXml = true;
			}
		} catch (Exception e) {
		}
		return isXml;
	}
	
	/**
	 * 向上转型查找到该class 中的 对应field ,field去掉权限判断
	 * @param clazz 需要查询的clazz
	 * @param filedName field 域名称
	 * @return
	 */
	public static Field getDeclaredField(Class<?> clazz,String filedName){
		 // Returns the first field with that name declared in the class or a superclass, at any
		 // access level, or null once Object is reached.
		 while(clazz != Object.class){
			 try {
				return clazz.getDeclaredField(filedName);
			} catch (Exception e) {
				clazz = clazz.getSuperclass();
			}
		 }
		return null;
	}
}
