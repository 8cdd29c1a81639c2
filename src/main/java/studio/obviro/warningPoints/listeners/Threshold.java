/*
 * Holds one warning threshold: a point level, a message template with a {player} placeholder and a
 * list of command strings, all set by the constructor and read through getters.
 */
package studio.obviro.warningPoints.listeners;

import java.util.List;

public class Threshold
{
    private final int points;
    private final String message;
    private final List<String> commands;

    public Threshold(int points, String message, List<String> commands)
    {
        this.points = points;
        this.message = message;
        this.commands = commands;
    }

    public int getPoints()
    {
        return points;
    }

    public String getMessage()
    {
        return message;
    }

    public List<String> getCommands()
    {
        return commands;
    }

    public String getFormattedMessage(String playerName)
    {
        // Replaces every {player} occurrence with the given name; the stored message itself is
        // left unchanged.
        return message.replace("{player}", playerName);
    }
}
