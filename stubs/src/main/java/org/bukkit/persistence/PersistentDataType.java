// Stand-in for the Bukkit API: the value types stored in a persistent data container.
package org.bukkit.persistence;

public final class PersistentDataType<T> {
    public static final PersistentDataType<String> STRING = new PersistentDataType<>(String.class);
    public static final PersistentDataType<Integer> INTEGER = new PersistentDataType<>(Integer.class);
    public static final PersistentDataType<Double> DOUBLE = new PersistentDataType<>(Double.class);

    private final Class<T> complexType;

    private PersistentDataType(Class<T> complexType) { this.complexType = complexType; }

    public Class<T> getComplexType() { return complexType; }
}
