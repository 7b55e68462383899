package com.selvobex.findviewbyid;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Field;

/**
 * 类描述：findViewById 替代原生接口 。内部使用反射 较慢 ，只是不做字节码 修改<br>
 * <b> 使用方法 只需要在 字段上 添加@Luo 注解 <b/><br>
 * 例如：@Luo(id=R.id.text) public TextView textView;<br>
 */
public class FindViewById {
	private FindViewById(){
		throw new AssertionError("not instance FindViewById.class");
	}
	/**
	 * activity Window view initialize
	 * @param activity
	 */
	public static void init(Activity activity){
		if(activity == null){
			throw new NullPointerException("activity is null");
		}
		setValue(activity , null);
	}
	
	
	/**
	 * 非Activity 初始化
	 * @param obj
	 * @param v
	 */
	public static void init(Object obj , View v){
		if(obj == null){
			throw new NullPointerException("obj is null");
		}
		
		if(v == null){
			throw new NullPointerException("View is null");
		}
		
		setValue(obj , v);
	}
	
	
	static void setValue(Object obj , View view){
		Class<?> clazz = obj.getClass();
		// getDeclaredFields returns only fields declared on the runtime class itself, so @Luo
		// fields inherited from a superclass are never filled.
		Field[] fields = clazz.getDeclaredFields();
		for(Field field : fields){
			field.setAccessible(true);
			boolean hasAnno = field.isAnnotationPresent(Luo.class);
			if(hasAnno){
				Luo anno = field.getAnnotation(Luo.class);
				if(anno != null){
					//字段不是为view
					if(!superTypeJudge(View.class, field.getType()) ){
						throw new RuntimeException(field.getName()+" 字段 不是view,无法实例化");
					}
					int  annoVal = anno.id() ;
					// id() defaults to 0, so a @Luo without an id fails here rather than looking
					// up view 0.
					if(annoVal <=0){
						throw new RuntimeException(field.getName()+" 字段注解id配置小于等于0");
					}
					
					try {
						// A non-null view wins and the lookup is limited to its subtree; with a
						// null view, obj must be an Activity and its window is searched.
						if(view !=null){
							field.set(obj, view.findViewById(annoVal));
						}else{ //传入的对象必须为Activity
							if(obj instanceof Activity){
								field.set(obj, ((Activity)obj).findViewById(annoVal));
							}else{
								throw new RuntimeException("obj 不是activity类型");
							}
						}
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					}
				}
			}
			
		}
	}
	
	
	/**
	 * @param superType 超类
	 * @param type 类型
	 * @return true if  superType == type or interface or super;else false if 同为 null ,return false
	 */
	public static boolean superTypeJudge(Class<?> superType , Class<?> type){
		// False when either class is null; otherwise true when type equals or extends superType,
		// e.g. TextView against View.
		return (superType != null && type != null) ?(superType.isAssignableFrom(type)):(false);
	}
}
