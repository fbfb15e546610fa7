/*
 * Stand-in for MoonPillars' permission definition: a permission an addon asks the host to declare.
 */
package org.valredex.MoonPillars.PaperMC.AddonsManager;

public class PermissionDefinition {
    private final String name;
    private final String description;
    private final String defaultValue;

    public PermissionDefinition(String name, String description, String defaultValue) {
        this.name = name;
        this.description = description;
        this.defaultValue = defaultValue;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getDefaultValue() {
        return defaultValue;
    }
}
