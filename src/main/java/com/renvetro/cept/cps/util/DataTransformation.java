/*
 * Turns query rows, maps from column name to string value, into objects of a class by reflection.
 * For each row, map creates an instance, matches the class's declared fields to columns ignoring
 * case, picks a DataType from the field's Java type with dataType, and parses the string with
 * convert. Every reflection or parse failure surfaces as SerializationException.
 */
package com.renvetro.cept.cps.util;

import com.renvetro.cept.cps.client.SerializationException;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Converts the rows of a query, column name to string value, into objects of a given class.
 */
public class DataTransformation {

	/**
	 * Makes one new instance per row and sets each value on the field named like its column
	 * (ignoring case), converted by the field's DataType. A null value leaves the field as it is;
	 * a column without a field is skipped.
	 * @param rows the rows
	 * @param clazz the class of the objects, with a no-arg constructor
	 * @return one object per row
	 * @throws SerializationException when an object cannot be made or a value cannot be converted
	 */
	public <T> List<T> map(List<Map<String, String>> rows, Class<T> clazz) throws SerializationException {
		// An empty list of rows gives an empty result; the order of the result follows the order
		// of the rows.
		List<T> result = new ArrayList<T>();
		for (Map<String, String> row : rows) {
			T object;
			try {
				// Needs a no-arg constructor; one that is missing or not accessible causes a
				// ReflectiveOperationException, which is reported as SerializationException.
				object = clazz.getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new SerializationException("Cannot create " + clazz.getName() + ": " + e);
			}
			// getDeclaredFields covers only fields declared by clazz itself, so fields inherited
			// from a superclass are never set.
			for (Field field : clazz.getDeclaredFields()) {
				for (Map.Entry<String, String> column : row.entrySet()) {
					// Case is ignored, so columns QTY and qty both match field qty; if a row has
					// both, the one iterated last wins.
					if (column.getKey().equalsIgnoreCase(field.getName())) {
						try {
							// For example, the row {QTY=12, PRICE=1.50, NAME=null} sets qty to 12
							// and price to 1.50, and leaves name untouched.
							Object value = convert(column.getValue(), dataType(field.getType(), column.getValue()));
							if (value != null) {
								// Makes private fields settable; a primitive field such as int qty
								// receives the Integer by unboxing.
								field.setAccessible(true);
								field.set(object, value);
							}
						} catch (IllegalArgumentException | ReflectiveOperationException e) {
							throw new SerializationException("Cannot set column " + column.getKey() + " on "
									+ clazz.getName() + ": " + e);
						}
					}
				}
			}
			result.add(object);
		}
		return result;
	}

	/**
	 * The value is checked before the type, so a null value gives NULL for any field type and an
	 * unsupported type fails only when its value is not null.
	 */
	private static DataType dataType(Class<?> type, String value) {
		if (value == null) {
			return DataType.NULL;
		} else if (type == String.class) {
			return DataType.STRING;
		} else if (type == int.class || type == Integer.class) {
			return DataType.INT;
		} else if (type == long.class || type == Long.class) {
			return DataType.LONG;
		} else if (type == byte.class || type == Byte.class) {
			return DataType.BYTE;
		} else if (type == short.class || type == Short.class) {
			return DataType.SHORT;
		} else if (type == float.class || type == Float.class) {
			return DataType.FLOAT;
		} else if (type == double.class || type == Double.class) {
			return DataType.DOUBLE;
		} else if (type == boolean.class || type == Boolean.class) {
			return DataType.BOOLEAN;
		} else if (type == BigDecimal.class) {
			return DataType.BIG_DECIMAL;
		} else if (type == Timestamp.class) {
			return DataType.TIME_STAMP;
		} else if (type == Date.class || type == java.sql.Date.class) {
			return DataType.DATE;
		}
		// For example, a char field with a non-null value ends up here.
		throw new IllegalArgumentException("unsupported type " + type.getName());
	}

	/**
	 * Parses the string for the chosen DataType; NULL, and any other constant not listed, falls to
	 * the default case and returns null, which map treats as leaving the field unchanged.
	 */
	private static Object convert(String value, DataType type) {
		switch (type) {
		case STRING:
			return value;
		case INT:
			return Integer.valueOf(value);
		case LONG:
			return Long.valueOf(value);
		case BYTE:
			return Byte.valueOf(value);
		case SHORT:
			return Short.valueOf(value);
		case FLOAT:
			return Float.valueOf(value);
		case DOUBLE:
			return Double.valueOf(value);
		case BOOLEAN:
			// Boolean.valueOf would turn any other text into false, so only true or false in any
			// case is accepted; for example yes is rejected.
			if (!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false")) {
				throw new IllegalArgumentException("not a boolean: " + value);
			}
			return Boolean.valueOf(value);
		case BIG_DECIMAL:
			return new BigDecimal(value);
		case TIME_STAMP:
			// Timestamp.valueOf expects the form yyyy-mm-dd hh:mm:ss with optional fractional
			// seconds; any other form throws IllegalArgumentException.
			return Timestamp.valueOf(value);
		case DATE:
			// A java.sql.Date is also a java.util.Date, so the same value fits fields of either
			// type; the text must have the form yyyy-mm-dd.
			return java.sql.Date.valueOf(value);
		default:
			return null;
		}
	}
}
