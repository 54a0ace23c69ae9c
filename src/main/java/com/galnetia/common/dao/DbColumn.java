/*
 * Describes one entity field as a database column, using reflection so that values can be read
 * from and written to entity objects. The constructor resolves the field's getter and setter once,
 * searching up the class hierarchy, and getValue and setValue call them, or touch the field
 * directly when no accessor was found. Column types come from a static map keyed by Java type
 * name. Constraints come from the nested Column annotation, whose constraint value is a bit mask
 * of the int flags declared here.
 */
package com.galnetia.common.dao;

import com.galnetia.common.utils.FormatUtils;
import com.galnetia.common.utils.LogUtils;
import com.galnetia.common.utils.StringUtils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;

public class DbColumn{
	/**
	 * Null when the field carries no Column annotation; every constraint check and
	 * getCheck/getDefaultValue then report false or null.
	 */
	private final Column mAnnotation;
	private final Field mField;
	private final Class<?> mType;
	private final String mName;
	/**
	 * Either accessor may be null when no matching method exists in the class or its superclasses
	 * below Object.
	 */
	private final Method mGet;
	private final Method mSet;
	
	/**
	 * Each flag is a distinct bit so they combine with |, e.g. ID | AUTOINCREMENT = 0x0009, and
	 * each isX method tests its own bit with &.
	 */
	public static final int NONE = 0x0000;								// 没有设置属性
	public static final int ID = 0x0001;									// 设置为主键
	public static final int UNIQUE = 0x0002;							// 设置唯一
	public static final int NOTNULL = 0x0004;							// 设置非空
	public static final int AUTOINCREMENT = 0x0008;				// 设置自增长
	public static final int FOREIGN = 0x0010;							// 外键
	public static final int TRANSIENT = 0x0020;						// 不数据库中保存该字段
	
	/**
	 * Keys are Class.getName(), so primitives and wrappers need separate entries; both Date types
	 * are stored as INTEGER.
	 */
	private static final ConcurrentHashMap<String,String> mFieldTypesToDb = new ConcurrentHashMap<String,String>();		// 字段对应数据库列的类型
	
	static{
		mFieldTypesToDb.put(boolean.class.getName(), "INTEGER");
		mFieldTypesToDb.put(Boolean.class.getName(), "INTEGER");
		mFieldTypesToDb.put(byte[].class.getName(), "BLOB");
		mFieldTypesToDb.put(byte.class.getName(), "INTEGER");
		mFieldTypesToDb.put(Byte.class.getName(), "INTEGER");
		mFieldTypesToDb.put(char.class.getName(), "INTEGER");
		mFieldTypesToDb.put(Character.class.getName(), "INTEGER");
		mFieldTypesToDb.put(short.class.getName(), "INTEGER");
		mFieldTypesToDb.put(Short.class.getName(), "INTEGER");
		mFieldTypesToDb.put(int.class.getName(), "INTEGER");
		mFieldTypesToDb.put(Integer.class.getName(), "INTEGER");
		mFieldTypesToDb.put(long.class.getName(), "INTEGER");
		mFieldTypesToDb.put(Long.class.getName(), "INTEGER");
		mFieldTypesToDb.put(double.class.getName(), "REAL");
		mFieldTypesToDb.put(Double.class.getName(), "REAL");
		mFieldTypesToDb.put(float.class.getName(), "REAL");
		mFieldTypesToDb.put(Float.class.getName(), "REAL");
		mFieldTypesToDb.put(Date.class.getName(), "INTEGER");
		mFieldTypesToDb.put(java.sql.Date.class.getName(), "INTEGER");
		mFieldTypesToDb.put(String.class.getName(), "TEXT");
	}

	/**
	 * Null arguments throw. Accessor lookup happens here once, so later reads and writes do not
	 * repeat the reflection search.
	 */
	public DbColumn(Class<?> clazz, Field field) {
		if(clazz == null || field == null){
			throw new RuntimeException("构建Column时，实体类型和字段不能为null");
		}
		this.mField = field;
		this.mType = mField.getType();
		this.mAnnotation = mField.getAnnotation(Column.class);
		this.mName = mField.getName();
		this.mGet = getColumnGetMethod(clazz, mField);
		this.mSet = getColumnSetMethod(clazz, mField);
	}
	
	/**
	 * 获得字段名
	 * @return
	 */
	public String getName() {
		return mName;
	}
	
	/**
	 * 获得字段get方法，如果没有则返回null
	 * @return
	 */
	public Method getGet() {
		return mGet;
	}
	
	/**
	 * 获得字段set方法，如果没有则返回null
	 * @return
	 */
	public Method getSet() {
		return mSet;
	}
	
	/**
	 * 获得字段类型
	 * @return
	 */
	public Class<?> getType() {
		return mType;
	}
	
	/**
	 * 获得字段对应的数据库列类型
	 * @return
	 */
	public String getColumnDbType(){
		// Types missing from the map fall back to TEXT, although isSupportType reports them as
		// unsupported.
		String columnType = mFieldTypesToDb.get(mType.getName());
		if(columnType == null){
			columnType = "TEXT";
		}
		return columnType;
	}
	
	/**
	 * 获得字段类型对应的数据库列类型
	 * @param clazz
	 * @return
	 */
	public static String getColumnDbType(Class<?> clazz) {
		String columnType = mFieldTypesToDb.get(clazz.getName());
		if(columnType == null) {
			columnType = "TEXT";
		}
		return columnType;
	}
	
	/**
	 * 获得字段的get方法
	 * @param clazz
	 * @param field
	 * @return
	 */
	public Method getColumnGetMethod(Class<?> clazz,Field field){
		String fieldName = field.getName();
		Method getMethod = null;
		String getMethodName = null;
		// Only primitive boolean uses the "is" prefix: field "active" gives "isActive", while a
		// Boolean field gives "getActive".
		if(field.getType() == boolean.class){
			getMethodName = "is" + fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1);
		}else{
			getMethodName = "get" + fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1);
		}
		try {
			// getDeclaredMethod sees only this class's own methods, of any visibility, so
			// inherited getters are found by the recursion below; each miss logs the exception.
			getMethod = clazz.getDeclaredMethod(getMethodName);
		} catch (NoSuchMethodException e) {
			LogUtils.e(e);
		}
		// The search climbs until the direct superclass is Object, so Object's own methods are
		// never searched.
		if(getMethod == null && !Object.class.equals(clazz.getSuperclass())){
			getMethod = getColumnGetMethod(clazz.getSuperclass(), field);
		}
		return getMethod;
	}
	
	/**
	 * 获得字段的set方法
	 * @param clazz
	 * @param field
	 * @return
	 */
	public Method getColumnSetMethod(Class<?> clazz,Field field){
		String fieldName = field.getName();
		Method setMethod = null;
		String setMethodName = "set" + fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1);
		try {
			// The parameter type must equal the field type exactly: an int field needs setX(int),
			// not setX(Integer).
			setMethod = clazz.getDeclaredMethod(setMethodName,field.getType());
		} catch (NoSuchMethodException e) {
			LogUtils.e(e);
		} 
		if(setMethod == null && !Object.class.equals(clazz.getSuperclass())){
			setMethod = getColumnSetMethod(clazz.getSuperclass(), field);
		}
		return setMethod;
	}
	
	/**
	 * 设置一个实体值
	 * @param entity
	 * @param value
	 */
	public void setValue(Object entity, Object value){
		try{
			// With no setter, or with a null value, the field is assigned directly and no
			// conversion is applied.
			if(mSet != null && value != null){
				Object setValue;
				// Each conversion goes through toString, so a Long 5 becomes "5" and then int 5.
				// "5.0" for an int field throws NumberFormatException, which is logged, and the
				// entity is left unchanged.
				if(mType == String.class){
					setValue = value.toString();
				}else if(mType == int.class || mType == Integer.class){
					setValue = Integer.parseInt(value.toString());
				}else if(mType == float.class || mType == Float.class){
					setValue = Float.parseFloat(value.toString());
				}else if(mType == double.class || mType == Double.class){
					setValue = Double.parseDouble(value.toString());
				}else if(mType == long.class || mType == Long.class){
					setValue = Long.parseLong(value.toString());
				}else if(mType == Date.class || mType == java.sql.Date.class){
					setValue = FormatUtils.string2Date(value.toString());
					// The parsed value is rebuilt from its milliseconds because the setter needs a
					// java.sql.Date parameter.
					if(mType == java.sql.Date.class){
						setValue = new java.sql.Date(((Date) setValue).getTime());
					}
				}else if(mType == boolean.class || mType == Boolean.class){
					// Only the text "0" gives false; "1", "true" and "false" all give true.
					setValue = !"0".equals(value.toString());
				}else {
					// Types not handled above, such as byte, short, char and byte[], are passed
					// unchanged, so the value must already match the setter's parameter type.
					setValue = value;
				}
				mSet.invoke(entity, setValue);
			}else{
				// setAccessible lets private fields be written when there is no setter.
				mField.setAccessible(true);
				mField.set(entity, value);
			}
		}catch(Exception e){
			LogUtils.e(e);
		}
	}
	
	/**
	 * 获得实体的值
	 * @param entity
	 * @return
	 */
	public <T> T getValue(Object entity){
		// A null entity or any reflection failure yields null. The cast is unchecked, so a type
		// mismatch only appears as a ClassCastException where the caller assigns the result.
		T value = null;
		if(entity == null){
			return value;
		}
		try{
			if(mGet != null){
				value = (T) mGet.invoke(entity);
			}else{
				mField.setAccessible(true);
				value = (T) mField.get(entity);
			}
		}catch(Exception e){
			LogUtils.e(e);
		}
		return value;
	}

	/**
	 * 判断字段类型是否支持
	 * @return
	 */
	public boolean isSupportType(){
		return mFieldTypesToDb.containsKey(mType.getName());
	}
	
	/**
	 * 判断该属性是否是Id
	 * @return
	 */
	public boolean isId(){
		return mAnnotation != null && (mAnnotation.constraint() & ID) == ID;
	}
	
	/**
	 * 判断该属性是否是非映射字段
	 * @return
	 */
	public boolean isTransient(){
		return mAnnotation != null && (mAnnotation.constraint() & TRANSIENT) == TRANSIENT;
	}
	
	/**
	 * 判断该属性是否是外键
	 * @return
	 */
	public boolean isForeign(){
		return mAnnotation != null && (mAnnotation.constraint() & FOREIGN) == FOREIGN;
	}
	
	/**
	 * 判断该属性是否是自增长
	 * @return
	 */
	public boolean isAutoIncrement(){
		// The flag counts only on int, Integer, long or Long fields; on any other type it is
		// ignored.
		return mAnnotation != null && (mAnnotation.constraint() & AUTOINCREMENT) == AUTOINCREMENT && (mType == int.class || mType == Integer.class || mType == long.class || mType == Long.class);
	}
	
	/**
	 * 判断字段是否唯一
	 * @return
	 */
	public boolean isUnique(){
		return mAnnotation != null && (mAnnotation.constraint() & UNIQUE) == UNIQUE;
	}
	
	/**
	 * 判断字段是否非空
	 */
	public boolean isNotNull(){
		return mAnnotation != null && (mAnnotation.constraint() & NOTNULL) == NOTNULL;
	}
	
	/**
	 * 获得字段的check条件
	 * @return
	 */
	public String getCheck(){
		// An empty annotation value, which is the default, is reported as null.
		return mAnnotation != null && !StringUtils.isEmpty(mAnnotation.check()) ? mAnnotation.check() : null;
	}
	
	/**
	 * 获得字段的默认值
	 * @return
	 */
	public String getDefaultValue(){
		return mAnnotation != null && !StringUtils.isEmpty(mAnnotation.defaultValue()) ? mAnnotation.defaultValue() : null;
	}
	
	/**
	 * Runtime retention is required so the constructor's getAnnotation call can see it.
	 */
	@Target(value={ElementType.FIELD})
	@Retention(value=RetentionPolicy.RUNTIME)
	public @ interface Column{
		public abstract String check() default "";
		// Holds the OR of the flag constants above, with NONE meaning no constraints.
		public abstract int constraint() default NONE;
		public abstract String defaultValue() default "";
	}
}
