// Stand-in for the Bukkit API: one attribute of a living entity, with its base value.
package org.bukkit.attribute;

public class AttributeInstance {
    private final Attribute attribute;
    private double baseValue;

    public AttributeInstance(Attribute attribute, double baseValue) { this.attribute = attribute; this.baseValue = baseValue; }

    public Attribute getAttribute() { return attribute; }
    public double getBaseValue() { return baseValue; }
    public void setBaseValue(double value) { baseValue = value; }
    /** No modifiers exist in the stand-in, so the value is the base value. */
    public double getValue() { return baseValue; }
}
