// Stand-in for the Paper server API (stubs/), written from WarningPoints' calls.
package org.bukkit.command;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

/**
 * Prints what it is sent and keeps it, in plain text, for tests to read.
 */
public abstract class CommandSender {
    private final String name;
    private final List<String> messages = new CopyOnWriteArrayList<>();

    protected CommandSender(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public abstract boolean hasPermission(String node);

    public void sendMessage(String message) {
        messages.add(message);
        System.out.println(this instanceof org.bukkit.entity.Player ? "[" + name + "] " + message : message);
    }

    public void sendMessage(Component message) {
        sendMessage(PlainTextComponentSerializer.plainText().serialize(message));
    }

    /** Everything this sender was sent, oldest first. */
    public List<String> getMessages() {
        return messages;
    }
}
