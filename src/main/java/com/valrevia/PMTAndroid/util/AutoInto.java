/*
 * Turns JSON text into instances of a caller-given class by reflection. getInstanceEntity parses
 * an array, a quoted array or a single object into JSONObjects, using get_entry for arrays, then
 * creates one instance per object through the no-argument constructor and calls a matching setter
 * for each key. getOneInstanceEntity does the same for one already parsed object. Each key is
 * matched through its getter, whose return type picks the conversion, so only int, Integer,
 * String, float, Float, double, Double and BigDecimal properties are filled. JSON errors are
 * printed and skipped, while the caught reflection failures make either method return null.
 */
package com.valrevia.PMTAndroid.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods; the public constructor creates an instance with no state.
 */
public class AutoInto {
	public AutoInto() {
	}

	/**
	 * 通过反射把json字符串（数组或单个对象）转换成实体类集合
	 */
	public static List<Object> getInstanceEntity(String json, Class<?> className) {
		/**
		 * arrayList保存jsonObject的集合
		 */
		List<JSONObject> lists = new ArrayList<JSONObject>();
		try {
			// The three prefix checks are independent. Input starting any other way, including
			// with leading whitespace, yields an empty list, and a null json throws
			// NullPointerException here.
			if (json.startsWith("[")) {
				/**
				 * 调用方法获取迭代元素
				 */
				lists = get_entry(new JSONArray(json));
			}
			// Handles an array that was itself sent as a JSON string, e.g. "[{\"a\":1}]" with its
			// outer quotes: cutting the first and last character and deleting every backslash
			// gives [{"a":1}].
			if (json.startsWith("\"[")) {
				/**
				 * 首先去掉首尾的引号，再去掉所有的反斜杠
				 */
				String jsonArrays = json.substring(1, json.length() - 1).replace("\\", "");
				/**
				 * 调用方法获取迭代元素
				 */
				lists = get_entry(new JSONArray(jsonArrays));
			}
			if (json.startsWith("{")) {
				// A single object goes into the same list, so the caller still gets a list, here
				// with one element.
				lists.add(new JSONObject(json));
			}

		} catch (JSONException e) {
			// lists is reassigned only after a parse succeeds, so a parse error leaves it empty;
			// the loop below then runs zero times and an empty list, not null, is returned.
			e.printStackTrace();
		}
		/**
		 * 保存实体类实例的集合
		 */
		List<Object> list = new ArrayList<Object>();
		try {
			// Builds one instance per JSONObject and keeps input order, so result index p matches
			// array index p.
			for (int p = 0; p < lists.size(); p++) {
				/**
				 * 创建实体类的实例
				 */
				Object o = className.newInstance();
				// A JSONException while reading one object stops filling that instance, but the
				// partly filled instance is still added to the result.
				try {
					JSONObject jb = lists.get(p);
					/**
					 * 遍历jsonObject的key值
					 */
					Iterator<?> keys = jb.keys();
					while (keys.hasNext()) {
						/**
						 * key是json读取得key值
						 */
						String key = keys.next().toString();
						/**
						 * value_json是json读取得值
						 */
						String value_json = jb.getString(key);
						Method getter;
						Method setter;
						/**
						 * jsonobject的值不一定和bean对象的属性全部匹配，找不到对应方法时跳过
						 */
						try {
							// Key "pay_time" gives "Pay_time", so getPay_time and setPay_time are
							// looked up, and the setter must take exactly the getter's return
							// type. An empty key makes substring throw
							// StringIndexOutOfBoundsException, which none of the catches here
							// handle.
							String upper = key.substring(0, 1).toUpperCase();
							String setMethodName = "set" + upper + key.substring(1);
							String getMethodName = "get" + upper + key.substring(1);
							getter = className.getMethod(getMethodName);
							setter = className.getMethod(setMethodName, getter.getReturnType());
						} catch (NoSuchMethodException e) {
							// Keys without a matching getter and setter pair are skipped silently,
							// unlike getOneInstanceEntity, which prints a trace for each.
							continue;
						}
						// 通过get方法获取类成员的类型
						String returnType = getter.getReturnType().getSimpleName();
						// A JSON null leaves a number property unset; a String property gets "null".
						if (key != null && (returnType.equals("String") || !jb.isNull(key))) {
							// 按set方法要求的参数类型转换后执行set方法
							if (returnType.equals("int") || returnType.equals("Integer")) {
								// getInt also takes 3.0 or "3", and cuts 2.5 to 2.
								setter.invoke(o, jb.getInt(key));
							} else if (returnType.equals("String")) {
								setter.invoke(o, value_json);
							} else if (returnType.equals("float") || returnType.equals("Float")) {
								// Parses the value's text, e.g. "2.5" gives 2.5f; non-numeric text
								// throws NumberFormatException, which is not caught here and
								// leaves this method.
								setter.invoke(o, Float.parseFloat(value_json));
							} else if (returnType.equals("double") || returnType.equals("Double")) {
								setter.invoke(o, Double.parseDouble(value_json));
							} else if (returnType.equals("BigDecimal")) {
								// Built from the text, so the written scale is kept: "0.10" gives
								// scale 2. Return types such as boolean, long or nested objects
								// match no branch and stay at their defaults.
								setter.invoke(o, new BigDecimal(value_json));
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				/**
				 * 数组list保存实体类的数据
				 */
				list.add(o);

			}
			return list;

		} catch (InstantiationException e) {
			e.printStackTrace();
			// A reflection failure abandons the whole batch: even instances already built are
			// dropped and null is returned.
			return null;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			return null;
		} catch (SecurityException e) {
			e.printStackTrace();
			return null;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return null;
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 返回JSONObject集合
	 * 
	 * @param obj
	 * @return
	 */
	public static List<JSONObject> get_entry(JSONArray obj) {
		// Elements that are not objects are skipped after a printed trace, so [{"a":1}, 5] gives a
		// one-element list.
		List<JSONObject> arrayList = new ArrayList<JSONObject>();
		if (obj != null)
			// 获取JSONObject数组的个数
			for (int i = 0; i < obj.length(); i++) {
				try {
					// 获取jsonObject数组的每一个对象元素
					arrayList.add(obj.getJSONObject(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		else {
			// A null array yields null rather than an empty list.
			return null;
		}
		return arrayList;
	}

	/**
	 * 通过反射给没有数组的数据，实体赋值
	 * 
	 * @param jb
	 * @param className
	 * @return
	 */
	public static Object getOneInstanceEntity(JSONObject jb, Class<?> className) {
		// Reflection failures return null; a JSONException part way through returns the instance
		// filled up to that key.
		try {
			Object o = className.newInstance();
			try {
				Iterator<?> keys = jb.keys();
				while (keys.hasNext()) {
					String key = keys.next().toString();

					String value_json = jb.getString(key);
					Method getter;
					Method setter;
					try {
						String upper = key.substring(0, 1).toUpperCase();
						String setMethodName = "set" + upper + key.substring(1);
						String getMethodName = "get" + upper + key.substring(1);
						getter = className.getMethod(getMethodName);
						setter = className.getMethod(setMethodName, getter.getReturnType());
					} catch (NoSuchMethodException e) {
						// An unmatched key prints a trace here and is skipped, so the remaining
						// keys are still applied.
						e.printStackTrace();
						continue;
					}

					String returnType = getter.getReturnType().getSimpleName();

					if (key != null && (returnType.equals("String") || !jb.isNull(key))) {

						if (returnType.equals("int") || returnType.equals("Integer")) {
							setter.invoke(o, jb.getInt(key));
						} else if (returnType.equals("String")) {
							setter.invoke(o, value_json);
						} else if (returnType.equals("float") || returnType.equals("Float")) {
							setter.invoke(o, Float.parseFloat(value_json));
						} else if (returnType.equals("double") || returnType.equals("Double")) {
							setter.invoke(o, Double.parseDouble(value_json));
						} else if (returnType.equals("BigDecimal")) {
							setter.invoke(o, new BigDecimal(value_json));
						}
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return o;

		} catch (InstantiationException e) {
			e.printStackTrace();
			return null;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			return null;
		} catch (SecurityException e) {
			e.printStackTrace();
			return null;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return null;
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			return null;
		}
	}

}
