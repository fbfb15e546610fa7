/*
 * Stand-in for MoonPillars' command definition: what an addon asks the host to register for one
 * command, built with Builder.
 */
package org.valredex.MoonPillars.PaperMC.AddonsManager;

import java.util.ArrayList;
import java.util.List;

public class CommandDefinition {
    private final String name;
    private final String description;
    private final String usage;
    private final String permission;
    private final String permissionMessage;
    private final List<String> aliases;

    private CommandDefinition(Builder builder) {
        this.name = builder.name;
        this.description = builder.description;
        this.usage = builder.usage;
        this.permission = builder.permission;
        this.permissionMessage = builder.permissionMessage;
        this.aliases = builder.aliases;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getUsage() {
        return usage;
    }

    public String getPermission() {
        return permission;
    }

    public String getPermissionMessage() {
        return permissionMessage;
    }

    public List<String> getAliases() {
        return aliases;
    }

    public static class Builder {
        private final String name;
        private String description = "";
        private String usage = "";
        private String permission;
        private String permissionMessage;
        private List<String> aliases = new ArrayList<>();

        public Builder(String name) {
            this.name = name;
        }

        public Builder description(String description) {
            this.description = description;
            return this;
        }

        public Builder usage(String usage) {
            this.usage = usage;
            return this;
        }

        public Builder permission(String permission) {
            this.permission = permission;
            return this;
        }

        public Builder permissionMessage(String permissionMessage) {
            this.permissionMessage = permissionMessage;
            return this;
        }

        public Builder aliases(List<String> aliases) {
            this.aliases = aliases;
            return this;
        }

        public CommandDefinition build() {
            return new CommandDefinition(this);
        }
    }
}
