/*
 * Reflection-based DAO mapping beans to the tables in TableCash. Each call finds the TableEntity
 * whose bean class path equals the bean's class name, then reads or writes each listed field by
 * name, converting only varchar, integer and double; fields of other types are skipped. Inserts
 * report failures to the callback and then throw, while queries print failures and return what
 * they built.
 */
package com.selvobex.db.sqlite.lib;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class GeneralDAO extends AbDBDao {

	@Override
	public <T> void add(T t) {
		if (t != null)
			addInner(t, null);
	}

	@Override
	public <T> void add(T t, IDbCallback callback) {
		if (t != null)
			addInner(t, callback);
	}

	/**
	 * Linear scan over a copy of the cached tables; a bean matches only by exact Class.getName(),
	 * so a subclass of a mapped bean returns null.
	 */
	TableEntity findTable(Class<?> clz) {
		if (clz != null) {
			for (TableEntity table : TableCash.getCash().list()) {
				if (table.getBeanClassPath().equals(clz.getName()))
					return table;
			}
		}
		return null;
	}

	<T> void addInner(T t, IDbCallback callback) {
		if (t != null) {
			Class<?> tClass = t.getClass();
			TableEntity te = findTable(tClass);
			if (te == null) {
				if (callback != null) {
					callback.onError(new RuntimeException("配置文件中找不到对应的 bean路径"),
							"配置文件中找不到对应的 bean路径");
				}
				throw new RuntimeException("配置文件中找不到对应的 bean路径");
			}

			try {
				Field field = null;
				ContentValues values = new ContentValues();
				for (FiledEntity f : te.getFiledEntities()) {
					try {
						// The bean's own class is tried first, then DbTool walks up the
						// superclasses, so a private field inherited from a parent bean is found
						// too.
						field = tClass.getDeclaredField(f.getName());
					} catch (Exception e) {
						field = DbTool.getDeclaredField(tClass, f.getName());
					}
					if (field == null) {
						// The catch below reports this to the callback and throws it on to the
						// caller.
						throw new RuntimeException("配置文件字段" + f.getName()
								+ "与bean对象字段不一致");
					}
					field.setAccessible(true);
					if ("varchar".equals(f.getType())) {
						String fieldValue = (String) field.get(t);
						// A null string is stored as an empty string, so varchar columns get no
						// NULL from this insert.
						if (fieldValue == null) fieldValue = "";
						values.put(f.getName(), fieldValue);
					} else if ("integer".equals(f.getType())) {
						// For the primary-key field (isNullValue false, the same test SqlExecutor
						// uses for AUTOINCREMENT), a value of 0 leaves the column out so SQLite
						// assigns the id; a bean with id 0 gets the next key, while id 7 is
						// inserted as 7.
						if (!f.isNullValue(f.getPrimary()) && field.getInt(t) == 0)
							continue;
						values.put(f.getName(), field.getInt(t));
					} else if ("double".equals(f.getType()))
						values.put(f.getName(), field.getDouble(t));
				}
				getDb().insert(te.getName(), null, values);

				if (callback != null) {
					callback.onSuccess(t);
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (callback != null) {
					callback.onError(e, e.getMessage());
				}
				// Nothing was inserted, and the caller is told, as for an unmapped bean above.
				throw e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
			}
		}
	}

	/**
	 * Each cursor row becomes a new bean made with the no-argument constructor. Any exception is
	 * printed and ends the loop, so the list keeps only completed beans; a failure on the third
	 * row returns two. The cursor is closed in every case.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T> List<T> query(Class<?> tClass, String[] columns,
			String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy, String limit) {
		// A null class or an unmapped class throws here, before the try that swallows later
		// failures.
		if (tClass == null)
			throw new NullPointerException("Class is null");
		TableEntity te = findTable(tClass);
		if (te == null)
			throw new RuntimeException("配置文件中找不到对应的 bean路径");

		Cursor cursor = null;
		List<T> list = new ArrayList<T>();
		T t = null;
		try {
			cursor = getDb().query(te.getName(), columns, selection,
					selectionArgs, groupBy, having, orderBy, limit);
			while (cursor.moveToNext()) {
				Field fBean = null;
				t = (T) tClass.newInstance();
				for (FiledEntity f : te.getFiledEntities()) {
					try {
						fBean = tClass.getDeclaredField(f.getName());
					} catch (Exception e) {
						fBean = DbTool.getDeclaredField(tClass, f.getName());
					}
					if (fBean == null)
						throw new RuntimeException("配置文件字段" + f.getName()
								+ "与bean对象字段不一致");

					fBean.setAccessible(true);
					if (f.getType().equals("varchar")) {
						fBean.set(t, cursor.getString(cursor.getColumnIndex(f.getName())));
					} else if (f.getType().equals("integer")) {
						fBean.setInt(t, cursor.getInt(cursor.getColumnIndex(f.getName())));
					}
					else if (f.getType().equals("double"))
						fBean.setDouble(t, cursor.getDouble(cursor.getColumnIndex(f.getName())));
				}
				list.add(t);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) cursor.close();
		}
		return list;
	}

	@Override
	public <T> List<T> query(Class<?> clazz, String[] columns,	String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy) {
		return query(clazz, columns, selection, selectionArgs, groupBy, having, orderBy, null);
	}

	@Override
	public <T> List<T> queryAll(Class<?> clazz) {
		// Null columns, selection and ordering read every row and column of the bean's table.
		return query(clazz, null, null, null, null, null, null);
	}

	@Override
	public <T> void delete(Class<?> clz, String whereClause, String[] whereArgs) {
		deleteInner(clz, whereClause, whereArgs, null);
	}

	@Override
	public <T> void delete(Class<?> clz, String whereClause,
			String[] whereArgs, IDbCallback callback) {
		deleteInner(clz, whereClause, whereArgs, callback);
	}

	<T> void deleteInner(Class<?> clazz, String whereClause,
			String[] whereArgs, IDbCallback callback) {
		if (clazz != null) {
			TableEntity table = findTable(clazz);
			int numbers = getDb().delete(table.getName(), whereClause,
					whereArgs);
			if (callback != null)
				callback.onSuccess(numbers);
		}
	}

	@Override
	public <T> void deleteByKey(Class<?> clz, Object keyValue) {
		TableEntity table = findTable(clz);
		// Deletes where the first primary-key field equals keyValue.toString(), e.g. key 5 gives
		// "<column>=?" with args {"5"}; a table with no primary field deletes nothing.
		for (FiledEntity f : table.getFiledEntities()) {
			if (f.isNullValue(f.getPrimary()))
				continue;
			getDb().delete(table.getName(), f.getName() + "=?", new String[]{keyValue.toString()});
			break;
		}
	}

	@Override
	public <T> void deleteByKey(Class<?> clz, Object keyValue,
			IDbCallback callback) {
		int numbers = 0;
		TableEntity table = findTable(clz);
		for (FiledEntity f : table.getFiledEntities()) {
			if (f.isNullValue(f.getPrimary()))
				continue;
			numbers = getDb().delete(table.getName(), f.getName() + "=?", new String[]{keyValue.toString()});
			if(callback != null){
				callback.onSuccess(numbers);
			}
			break;
		}
	}

	@Override
	public void update(Class<?> clazz, ContentValues values, String whereClause,
			String[] whereArgs) {
		// A null or unmapped class makes no update and no callback.
		if (clazz != null) {
			TableEntity table = findTable(clazz);
			if (table != null) {
				getDb().update(table.getName(), values, whereClause, whereArgs);
			}
		}
	}

	@Override
	public void update(Class<?> clazz, ContentValues values, String whereClause,
			String[] whereArgs, IDbCallback callback) {
		if (clazz != null) {
			TableEntity table = findTable(clazz);
			if (table != null) {
				int num = getDb().update(table.getName(), values, whereClause, whereArgs);
				if (callback != null)
					callback.onSuccess(num);
			}
		}
	}

}
