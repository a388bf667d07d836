// Part of the stand-in Paper 1.20.4 server (stubs/, see README): not the real API.
package org.bukkit.attribute;

public interface AttributeInstance {
    Attribute getAttribute();
    double getBaseValue();
    void setBaseValue(double value);
    double getValue();
}
