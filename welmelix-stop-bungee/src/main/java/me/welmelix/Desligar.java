package me.welmelix;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

/**
 * Command "desligar"; Main registers it only when the "desligar" config key is true at enable
 * time.
 */
public class Desligar extends Command {

    public Desligar() {
        super("desligar");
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

        // Senders without "stopbungee.use" get no reply, and the proxy keeps running.
        if (sender.hasPermission("stopbungee.use")) {

            sender.sendMessage(new TextComponent(mensagem_3));
            BungeeCord.getInstance().getConsole().sendMessage(new TextComponent("§4O Bungeecord foi desligado por " + sender.getName() + "."));
            // Players get msg_2 first; the stop call that follows kicks them with msg_1 as the
            // reason.
            for (ProxiedPlayer all : BungeeCord.getInstance().getPlayers()) {
                all.sendMessage(new TextComponent(mensagem_2));
            }
            // desliga o proxy usando mensagem_1 como motivo da desconexao.
            BungeeCord.getInstance().stop(mensagem_1);

        }

    }
}
