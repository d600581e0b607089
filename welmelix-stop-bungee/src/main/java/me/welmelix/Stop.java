/*
 * Handles the stop command in two forms, chosen by argument count. With no arguments, a sender
 * holding stopbungee.use is sent the confirm text, the console logs the sender's name, every
 * connected player gets the disconnect notice, and the proxy stops using the in-game message as
 * the kick reason. With the single argument avisar, it only broadcasts the warning, plus a
 * clickable link when sabermais is set.
 */
package me.welmelix;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class Stop extends Command {

    public Stop() {
        super("stop");
    }

    @Override
    public void execute(CommandSender sender, String[] args) {

        // Any other argument count, or a single argument other than avisar, falls through with no
        // reply.
        if (args.length == 0) {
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
                for (ProxiedPlayer all : BungeeCord.getInstance().getPlayers()) {
                    all.sendMessage(new TextComponent(mensagem_2));
                }
                // desliga o proxy usando mensagem_1 como motivo da desconexao.
                BungeeCord.getInstance().stop(mensagem_1);

            }
        }
        if (args.length == 1) {
            if (args[0].equalsIgnoreCase("avisar")) {
                if (sender.hasPermission("stopbungee.use")) {
                    for (ProxiedPlayer all : BungeeCord.getInstance().getPlayers()) {
                        // msg_4 and msg_5 are sent as stored, without the & to § replacement
                        // applied to the shutdown messages.
                        all.sendMessage(new TextComponent(Main.getInstance().msg_4));
                        if(Main.getInstance().sabermais){
                            TextComponent message = new TextComponent(Main.getInstance().msg_5);
                            // Clicking the line asks the player's client to open the configured
                            // site address.
                            message.setClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, Main.getInstance().site));
                            all.sendMessage(new TextComponent(message));
                        }
                    }
                }
                return;
            }
        }
    }
}
