/*
 * Handles the autostop command, which shuts the proxy down when a permitted player runs it with no
 * arguments. It reads three texts from the shared Main instance, tells the sender, the console and
 * every player, notifies the backend servers, then stops BungeeCord.
 */
package me.welmelix;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class AutoStop extends Command {

	public AutoStop() {
		super("autostop");
	}

	@Override
	public void execute(CommandSender s, String[] args) {
		// Console senders, and any call with arguments, fall through and get no reply.
		if (args.length == 0 &&
				s instanceof ProxiedPlayer) {
			String mensagem_1 = Main.getInstance().msg_1;
			// Turns & colour codes into § codes before the text is shown.
			mensagem_1 = mensagem_1.replaceAll("&", "§");
			String mensagem_2 = Main.getInstance().msg_2;
			mensagem_2 = mensagem_2.replaceAll("&", "§");
			String mensagem_3 = Main.getInstance().msg_3;
			mensagem_3 = mensagem_3.replaceAll("&", "§");
			if (s.hasPermission("stopbungee.use")) {
				s.sendMessage(new TextComponent(mensagem_3));
				BungeeCord.getInstance().getConsole()
						.sendMessage(new TextComponent("§4O Bungeecord foi desligado por " + s.getName() + "."));
				for (ProxiedPlayer all : BungeeCord.getInstance().getPlayers()) {
					all.sendMessage(new TextComponent(mensagem_2));
				}
				ProxiedPlayer p = BungeeCord.getInstance().getPlayer(s.getName());
				// Notifies the backend servers on the plugin channel before stop() ends the proxy;
				// the payload carries the sender's name.
				Main.getInstance().sendData(p, p.getName());
				BungeeCord.getInstance().stop(mensagem_1);
				return;
			}
		}
	}

}
