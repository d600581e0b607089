/*
 * Plugin entry point that, on enable, makes sure config.yml exists with default keys, copies its
 * values into public fields and registers the commands. The stop command is always registered,
 * while desligar and exit are added only when their config flags are true. The command classes
 * read these fields through getInstance each time they run, so setInstance must happen before any
 * command is registered. Edits to config.yml take effect only on the next enable.
 */
package me.welmelix;

import java.io.File;
import java.io.IOException;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public class Main extends Plugin {

    // Main como extend precisa apelar ao evento OnEnable.
    // Criando variaveis para armazenar dados

    private static Main instance;

    /**
     * These defaults stay in place if reading config.yml throws IOException; after a successful
     * load each field is replaced by the value of its key.
     */
    public String msg_1 = "";
    public String msg_2 = "";
    public String msg_3 = "";
    public String msg_4 = "";
    public String msg_5 = "";
    public String site = "";
    public Boolean desligar = false;
    public Boolean exit = false;
    public Boolean sabermais = true;




    @Override
    public void onEnable(){
        setInstance(this);
        File file = new File(getDataFolder().getPath(), "config.yml");
        // Evento: Carregar config.yml
        try {
            // If either the data folder or the file is missing, the full default set is written;
            // an existing file is left untouched even if it lacks keys.
            if (!getDataFolder().exists() || !file.exists()) {
                // Caso a pasta config ou arquivo config.yml não exista, execute a função abaixo.
                getDataFolder().mkdir();
                file.createNewFile();
                file.mkdir();
                // Loads the just-created empty file so the defaults can be set on a fresh
                // Configuration and then saved back to it.
                Configuration config = ConfigurationProvider.getProvider(YamlConfiguration.class).load(file);
                config.set("mensagemingame", "O Servidor está sendo desligado!");
                config.set("desconectado", "O Servidor está sendo desligado!");
                config.set("confirmar", "Desligando o bungeecord...");
                config.set("aviso", "§c§lO servidor vai ser desligado em breve!");
                config.set("site", "https://servidor.example/status");
                config.set("sabermais", true);
                config.set("cliqueaqui", "§c§lClique AQUI para saber mais!");
                // deixe true para dar ativar o comando.
                config.set("desligar", false);	// Por padrão esta desativado!
                config.set("exit", false);
                ConfigurationProvider.getProvider(YamlConfiguration.class).save(config, file);
                // Após ter salvado, siga para o próximo bloco.
            }

            // The file is read again in both cases, so a first run reads back the defaults it just
            // saved.
            Configuration config = ConfigurationProvider.getProvider(YamlConfiguration.class).load(file);
            // definindo as variaveis.
            msg_1 = (String) config.get("mensagemingame");
            msg_2 = (String) config.get("desconectado");
            msg_3 = (String) config.get("confirmar");
            msg_4 = (String) config.get("aviso");
            msg_5 = (String) config.get("cliqueaqui");
            // These casts assume the YAML holds true/false for the flag keys and strings for the
            // message keys.
            desligar = (Boolean) config.get("desligar");
            exit = (Boolean) config.get("exit");
            sabermais = (Boolean) config.get("sabermais");
            site = (String) config.get("site");




        } catch (IOException e) { // caso de algum erro, execute a mensagem abaixo
            // [] é usado para definir uma tag.
            // usar "§c" para definir como vermelho.
            BungeeCord.getInstance().getConsole().sendMessage(new TextComponent("§c[WelmelixStopBungee] Ocorreu um erro grave ao criar os arquivos!"));
            e.printStackTrace();
        }
        // Evento: registrar comando
        BungeeCord.getInstance().getPluginManager().registerCommand(this, new Stop());

        // The commands translate & to § only in the three shutdown messages; the warning and
        // click-text messages are sent as stored.
        BungeeCord.getInstance().getConsole().sendMessage(new TextComponent("[WelmelixStopBungee] §2Ativado com sucesso!"));
        BungeeCord.getInstance().getConsole().sendMessage(new TextComponent("[WelmelixStopBungee] §cEvite usar '&' para definir cor, use '§'."));
        // Registration happens only here, so changing desligar or exit needs the plugin to be
        // enabled again.
        if(desligar){
            BungeeCord.getInstance().getPluginManager().registerCommand(this, new Desligar());
        }else if(!desligar){

        }
        if(exit){
            BungeeCord.getInstance().getPluginManager().registerCommand(this, new Exit());
        }else if(!exit){

        }
    }

    /**
     * Returns null until onEnable has run setInstance.
     */
    public static Main getInstance() {
        return instance;
    }

    private static void setInstance(Main instance) {
        Main.instance = instance;
    }
}
