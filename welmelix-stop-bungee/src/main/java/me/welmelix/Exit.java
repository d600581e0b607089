/*
 * Handles the exit command, which Main registers only when the config key exit is true. A sender
 * holding stopbungee.use gets the confirm text, the console logs who ran it, and the proxy stops;
 * any other sender gets no reply.
 */
package me.welmelix;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.plugin.Command;

public class Exit extends Command {

    public Exit() {
        super("exit");
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        // definindo que a variavel mensagem_1 recebera um valor de tipo string que pegara da config mensagemingame.
        String mensagem_1 = Main.getInstance().msg_1;
        // Caso possua &, substituira por §.
        mensagem_1 = mensagem_1.replaceAll("&", "§");

        String mensagem_2 = Main.getInstance().msg_2;
        mensagem_2 = mensagem_2.replaceAll("&", "§");

        String mensagem_3 = Main.getInstance().msg_3;
        mensagem_3 = mensagem_3.replaceAll("&", "§");

        if (sender.hasPermission("stopbungee.use")) {

            sender.sendMessage(new TextComponent(mensagem_3));
            BungeeCord.getInstance().getConsole().sendMessage(new TextComponent("§4O Bungeecord foi desligado por " + sender.getName() + "."));
            // Stops with no reason argument and without the per-player notice that the stop
            // command sends.
            BungeeCord.getInstance().stop();

        }

    }
}
