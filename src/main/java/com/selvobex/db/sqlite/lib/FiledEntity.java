/*
 * Holds one column definition for the sqlite helper: name, type, size, nullability, default value
 * and primary marker. Unset fields default to varchar, size 10 and nullable.
 */
package com.selvobex.db.sqlite.lib;

/**
 * 对应 xml 中表的一个字段：标签名即字段名、列名。
 */
public class FiledEntity {
	private String name;
	private String type = "varchar";
	private int size = 10;
	private boolean isNull = true;
	private String defaultValue;
	private String primary;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public boolean isNull() {
		return isNull;
	}

	public void setNull(boolean isNull) {
		this.isNull = isNull;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String getPrimary() {
		return primary;
	}

	public void setPrimary(String primary) {
		this.primary = primary;
	}

	/**
	 * 没有值（null 或空文本）时为 true；主键字段的 primary 有值。
	 */
	public boolean isNullValue(String s) {
		// trim makes text of only spaces count as having no value. Example: " " gives true, "0"
		// gives false.
		return s == null || s.trim().length() == 0;
	}
}
