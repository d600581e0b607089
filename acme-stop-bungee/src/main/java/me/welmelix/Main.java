/*
 * Starts the plugin: it loads or creates config.yml in the data folder, copies its values into
 * public fields, and registers the commands and the bstop:channel messaging channel. Commands
 * reach these fields and sendData through the static instance set at the top of onEnable, so
 * getInstance returns null until the proxy has enabled the plugin. sendData sends a stop notice to
 * every backend server.
 */
package me.welmelix;

import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;

import java.io.File;
import java.io.IOException;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public class Main extends Plugin {

	/**
	 * Texts read in onEnable: msg_1 from mensagemingame, msg_2 from desconectado, msg_3 from
	 * confirmar, msg_4 from aviso, msg_5 from cliqueaqui, msg_6 from reload.
	 */
	public String msg_1 = "";
	public String msg_2 = "";
	public String msg_3 = "";
	public String msg_4 = "";
	public String msg_5 = "";
	public String msg_6 = "";
	public String site = "";
	/**
	 * desligar and exit decide whether the optional Desligar and Exit commands get registered;
	 * they stay false if config loading throws before reaching them.
	 */
	public Boolean desligar = false;
	public Boolean exit = false;
	public Boolean sabermais = true;
	private static Main instance;

	public void onEnable() {
		setInstance(this);
		File file = new File(getDataFolder().getPath(), "config.yml");
		try {
			// Defaults are written only when the folder or the file is missing, so an existing
			// file is left as it is and its edits persist across restarts.
			if (!getDataFolder().exists() || !file.exists()) {
				getDataFolder().mkdir();
				file.createNewFile();
				file.mkdir();
				Configuration configuration = ConfigurationProvider.getProvider(YamlConfiguration.class).load(file);
				configuration.set("mensagemingame", "O Servidor está sendo desligado!");
				configuration.set("desconectado", "O Servidor está sendo desligado!");
				configuration.set("confirmar", "Desligando o bungeecord...");
				configuration.set("reload", "§cEvite usar o /stop reload, opte pelo /stop geral!");
				configuration.set("aviso", "§c§lO servidor vai ser desligado em breve!");
				configuration.set("site", "https://nimbushost.example/status");
				configuration.set("sabermais", true);
				configuration.set("cliqueaqui", "§c§lClique AQUI para saber mais!");
				configuration.set("desligar", false);
				configuration.set("exit", false);
				ConfigurationProvider.getProvider(YamlConfiguration.class).save(configuration, file);
			}

			// The file is read back from disk in both cases, so the fields come from the file
			// rather than from the defaults set above.
			Configuration configuration = ConfigurationProvider.getProvider(YamlConfiguration.class).load(file);
			msg_1 = (String) configuration.get("mensagemingame");
			msg_2 = (String) configuration.get("desconectado");
			msg_3 = (String) configuration.get("confirmar");
			msg_4 = (String) configuration.get("aviso");
			msg_5 = (String) configuration.get("cliqueaqui");
			msg_6 = (String) configuration.get("reload");
			desligar = (Boolean) configuration.get("desligar");
			exit = (Boolean) configuration.get("exit");
			sabermais = (Boolean) configuration.get("sabermais");
			site = (String) configuration.get("site");
		} catch (IOException e) {
			BungeeCord.getInstance().getConsole()
					.sendMessage(new TextComponent("§c[AcmeStopBungee] Ocorreu um erro grave ao criar os arquivos!"));
			e.printStackTrace();
		}
		BungeeCord.getInstance().getPluginManager().registerCommand(this, new Stop());
		BungeeCord.getInstance().getPluginManager().registerCommand(this, new AutoStop());
		BungeeCord.getInstance().getConsole()
				.sendMessage(new TextComponent("[AcmeStopSpigot] §eConectando ao Spigot..."));
		getProxy().registerChannel("bstop:channel");
		BungeeCord.getInstance().getConsole()
				.sendMessage(new TextComponent("[AcmeStopBungee] §2Ativado com sucesso!"));
		BungeeCord.getInstance().getConsole()
				.sendMessage(new TextComponent("[AcmeStopBungee] §cEvite usar '&' para definir cor, use '§'."));
		BungeeCord.getInstance().getConsole()
				.sendMessage(new TextComponent(""));
		BungeeCord.getInstance().getConsole()
				.sendMessage(new TextComponent("[AcmeStopBungee] §bEstá precisando de uma hospedagem? Venha para Nimbus!"));

		// Checked after the load, so these commands appear only when the config turns them on.
		if (desligar) {
			BungeeCord.getInstance().getPluginManager().registerCommand(this, new Desligar());
		}
		if (exit) {
			BungeeCord.getInstance().getPluginManager().registerCommand(this, new Exit());
		}
	}

	public static Main getInstance() {
		return instance;
	}

	private static void setInstance(Main ins) {
		instance = ins;
	}

	public void sendData(ProxiedPlayer source, final String data) {
		// With no players online nothing is sent.
		if (BungeeCord.getInstance().getPlayers().size() == 0) {
			return;
		}
		// The payload is two UTF strings, the marker "Stop" and then data, so receivers must read
		// them in that order; the same bytes go to every server known to the proxy.
		final ByteArrayDataOutput out = ByteStreams.newDataOutput();
		out.writeUTF("Stop");
		out.writeUTF(data);
		for (ServerInfo server : BungeeCord.getInstance().getServers().values()) {
			server.sendData("bstop:channel", out.toByteArray());
		}
	}
}
