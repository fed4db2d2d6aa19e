/*
 * Records a value together with its name, declared type, type-name string and modifier bits, taken
 * either from a reflected Field or from explicit parts.
 */
package umm.lient.xml;

import java.lang.reflect.Field;

public class ObjectInfo {

	private Object value;
	private String name;
	private Class declaredType;
	private String typeName;
	private int modifiers;

	public ObjectInfo(Object value, Field field) {
		this.value = value;
		name = field.getName();
		declaredType = field.getType();
		typeName = Types.typeString(declaredType);
		modifiers = field.getModifiers();
	}

	public ObjectInfo(Object value, String name, Class declaredType, int modifiers )
	{
		this.value = value;
		this.name = name;
		this.declaredType = declaredType;
		// A null declared type leaves the type name null rather than calling Types.typeString.
		typeName = (declaredType == null) ? null : Types.typeString(declaredType);
		this.modifiers = modifiers;
	}

	public Object getValue() {
		return value;
	}


	public String getName() {
		return name;
	}

	public Class getDeclaredType() {
		return declaredType;
	}

	public String getTypeName() {
		return typeName;
	}

	/**
	 * The type name is the only part that can change after construction.
	 */
	public void setTypeName( String arg ) {
		typeName = arg;
	}

	public int getModifiers() {
		return modifiers;
	}

}
