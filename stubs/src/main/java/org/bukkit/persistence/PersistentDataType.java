// Paper API stand-in: a type of stored value.
package org.bukkit.persistence;

/**
 * Only STRING and BYTE exist, unlike Bukkit.
 */
public final class PersistentDataType<T> {
    public static final PersistentDataType<String> STRING = new PersistentDataType<>(String.class);
    public static final PersistentDataType<Byte> BYTE = new PersistentDataType<>(Byte.class);
    private final Class<T> complexType;

    private PersistentDataType(Class<T> complexType) { this.complexType = complexType; }
    public Class<T> getComplexType() { return complexType; }
}
