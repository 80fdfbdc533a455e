/*
 * Turns plain Java values into constant wrappers. Boxed primitives, strings and null each get
 * their own wrapper. Primitive arrays become an ArrayValue whose elements are converted one by one
 * through createConstant. An array's type is not computed here: it is attached as a function of a
 * module context, either looked up later from the component type or fixed from a type the caller
 * supplies. The single INSTANCE holds no state.
 */
package app.core;

import java.util.ArrayList;
import java.util.List;

public final class ConstantValueFactory {

	public static final ConstantValueFactory INSTANCE = new ConstantValueFactory();

	private ConstantValueFactory() {
	}

	/**
	 * Converts each element with createConstant and keeps only non-null results, so an element of
	 * an unmapped type is dropped rather than failing. For int[] {1, 2} the list holds two
	 * IntValue wrappers, and the provider resolves the ClassId3.INT array type once a module is
	 * supplied.
	 */
	private final ArrayValue createArrayValue(List<?> elements, ClassId3 componentType) {
		Iterable<?> items = CollectionUtils.asIterable(elements);
		ArrayList<ValueWrapper<?>> destination = new ArrayList<>();
		for (Object item : items) {
			ValueWrapper<?> element = this.createConstant(item);
			{
				if (element != null) {
					destination.add(element);
				}
			}
		}
		ArrayTypeProvider provider = new ArrayTypeProvider(componentType);
		return new ArrayValue(destination, provider);
	}

	/**
	 * The given wrappers are used as they are, and the array type is known up front, so the
	 * provider returns it for any module.
	 */
	public final ArrayValue createTypedArray(List<? extends ValueWrapper<?>> value, ActionResult type) {
		Checks.checkParameterNotNull(value, "value");
		{
			Checks.checkParameterNotNull(type, "type");
			{
				FixedTypeProvider provider = new FixedTypeProvider(type);
				return new ArrayValue(value, provider);
			}
		}
	}

	/**
	 * Branches are tried in order and the first matching type wins. Any other type, such as a List
	 * or an Object[], yields null. For example, Integer 5 becomes IntValue(5), and new short[]{3}
	 * becomes an ArrayValue holding one ShortValue.
	 */
	public final ValueWrapper<?> createConstant(Object value) {
		ValueWrapper<?> result = null;
		if (value instanceof Byte) {
			Byte boxedByte = (Byte) value;
			result = new ByteValue(boxedByte.byteValue());
		}
		else if (value instanceof Short) {
			Short boxedShort = (Short) value;
			result = new ShortValue(boxedShort.shortValue());
		}
		else if (value instanceof Integer) {
			Integer boxedInt = (Integer) value;
			result = new IntValue(boxedInt.intValue());
		}
		else if (value instanceof Long) {
			Long boxedLong = (Long) value;
			result = new LongValue(boxedLong.longValue());
		}
		else if (value instanceof Character) {
			result = new CharValue((Character) value);
		}
		else if (value instanceof Float) {
			Float boxedFloat = (Float) value;
			result = new FloatValue(boxedFloat.floatValue());
		}
		else if (value instanceof Double) {
			Double boxedDouble = (Double) value;
			result = new DoubleValue(boxedDouble.doubleValue());
		}
		else if (value instanceof Boolean) {
			result = new BooleanConstantValue((Boolean) value);
		}
		else if (value instanceof String) {
			result = new StringValue((String) value);
		}
		else if (value instanceof byte[]) {
			result = this.createArrayValue(ArrayOps.asList((byte[]) value), ClassId3.BYTE);
		}
		else if (value instanceof short[]) {
			result = this.createArrayValue(ArrayOps.asList((short[]) value), ClassId3.SHORT);
		}
		else if (value instanceof int[]) {
			result = this.createArrayValue(ArrayOps.asList((int[]) value), ClassId3.INT);
		}
		else if (value instanceof long[]) {
			result = this.createArrayValue(ArrayOps.asList((long[]) value), ClassId3.LONG);
		}
		else if (value instanceof char[]) {
			result = this.createArrayValue(ArrayOps.asList((char[]) value), ClassId3.CHAR);
		}
		else if (value instanceof float[]) {
			result = this.createArrayValue(ArrayOps.asList((float[]) value), ClassId3.FLOAT);
		}
		else if (value instanceof double[]) {
			result = this.createArrayValue(ArrayOps.asList((double[]) value), ClassId3.DOUBLE);
		}
		else if (value instanceof boolean[]) {
			result = this.createArrayValue(ArrayOps.asList((boolean[]) value), ClassId3.BOOLEAN);
		}
		else if (value == null) {
			result = new NullValue();
		}
		return result;
	}

}
