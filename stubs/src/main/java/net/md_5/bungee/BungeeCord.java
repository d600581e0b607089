/*
 * Stand-in for the BungeeCord proxy, which no registry serves. It loads the plug-in jars in
 * plugins/ with the API's own PluginManager, plays the console, the players and the backend
 * servers named by its arguments, and prints what the plug-ins hand them. It opens no connection.
 */
package net.md_5.bungee;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.TaskScheduler;

public class BungeeCord extends ProxyServer {

    private final Logger logger = Logger.getLogger("BungeeCord");
    private final PluginManager pluginManager = new PluginManager(this);
    private final CommandSender console = sender(CommandSender.class, "CONSOLE", null);
    /**
     * Only isLogCommands is answered, always with false, and every other ProxyConfig call throws,
     * whereas BungeeCord's configuration answers all of them.
     */
    private final ProxyConfig config = answer(ProxyConfig.class, (self, method, args) -> {
        if (!method.getName().equals("isLogCommands")) {
            throw new UnsupportedOperationException(method.getName());
        }
        return false;
    });
    private final Map<String, ProxiedPlayer> players = new LinkedHashMap<>();
    private final Map<String, ServerInfo> servers = new LinkedHashMap<>();

    /**
     * Arguments: "server:NAME" is a backend server, "NAME" or "NAME:perm1,perm2" a player online.
     * Then each line of standard input is a console command ("stop avisar") or a player's chat
     * command ("Alice /stop avisar").
     */
    public static void main(String[] args) throws IOException {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"));
        BungeeCord proxy = new BungeeCord();
        ProxyServer.setInstance(proxy);
        for (String arg : args) {
            String[] parts = arg.split(":", 2);
            if (parts[0].equals("server") && parts.length == 2) {
                proxy.servers.put(parts[1], server(parts[1]));
            } else {
                Collection<String> permissions = parts.length == 2 ? Arrays.asList(parts[1].split(",")) : Collections.emptyList();
                proxy.players.put(parts[0], sender(ProxiedPlayer.class, parts[0], permissions));
            }
        }
        proxy.pluginManager.detectPlugins(proxy.getPluginsFolder());
        proxy.pluginManager.loadPlugins();
        proxy.pluginManager.enablePlugins();

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line; (line = in.readLine()) != null; ) {
            String[] words = line.split(" /", 2);
            CommandSender sender = words.length == 2 ? proxy.players.get(words[0]) : proxy.console;
            if (sender == null) {
                System.out.println("Unknown player: " + words[0]);
            } else if (!proxy.pluginManager.dispatchCommand(sender, words[words.length - 1])) {
                System.out.println("Unknown command: " + words[words.length - 1]);
            }
        }
    }

    public static BungeeCord getInstance() {
        return (BungeeCord) ProxyServer.getInstance();
    }

    private static <T> T answer(Class<T> type, InvocationHandler handler) {
        return type.cast(Proxy.newProxyInstance(BungeeCord.class.getClassLoader(), new Class<?>[] { type }, handler));
    }

    /** A console (null permissions: it holds them all) or a player that prints what it is sent. */
    private static <T extends CommandSender> T sender(Class<T> type, String name, Collection<String> permissions) {
        // Only getName, hasPermission and sendMessage are answered, and every other CommandSender
        // or ProxiedPlayer call throws, unlike BungeeCord's real senders.
        return answer(type, (self, method, args) -> {
            switch (method.getName()) {
                case "getName":
                    return name;
                case "hasPermission":
                    return permissions == null || permissions.contains(args[0]);
                case "sendMessage":
                    System.out.println("[" + name + "] " + text(args[0]));
                    return null;
                default:
                    throw new UnsupportedOperationException(method.getName());
            }
        });
    }

    private static String text(Object message) {
        if (!(message instanceof BaseComponent)) {
            return String.valueOf(message);
        }
        BaseComponent component = (BaseComponent) message;
        if (component.getClickEvent() == null) {
            return component.toLegacyText();
        }
        return component.toLegacyText() + " (click: " + component.getClickEvent().getAction() + " " + component.getClickEvent().getValue() + ")";
    }

    private static ServerInfo server(String name) {
        return answer(ServerInfo.class, (self, method, args) -> {
            if (!method.getName().equals("sendData")) {
                throw new UnsupportedOperationException(method.getName());
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : (byte[]) args[1]) {
                hex.append(String.format("%02x", b));
            }
            // Nothing is sent to any server: the channel and the payload bytes are printed as
            // lowercase hex.
            System.out.println("[server " + name + "] " + args[0] + " " + hex);
            return null;
        });
    }

    @Override
    public void stop(String reason) {
        // Unlike BungeeCord, this stub disables no plug-in and does no shutdown work: it prints
        // one disconnect line per player and ends the JVM at once.
        for (String name : players.keySet()) {
            System.out.println("[" + name + "] disconnected: " + reason);
        }
        System.out.println("Proxy stopped.");
        System.exit(0);
    }

    @Override
    public void stop() {
        // BungeeCord passes its translated restart message as the reason, but this stub passes
        // fixed English text.
        stop("Proxy stand-in shutting down");
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public Collection<ProxiedPlayer> getPlayers() {
        return players.values();
    }

    @Override
    public ProxiedPlayer getPlayer(String name) {
        return players.get(name);
    }

    @Override
    public Map<String, ServerInfo> getServers() {
        return servers;
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public void registerChannel(String channel) {
        // BungeeCord records the channel so that getChannels can list it, but this stub only
        // prints it.
        System.out.println("Channel registered: " + channel);
    }

    @Override
    public CommandSender getConsole() {
        return console;
    }

    @Override
    public File getPluginsFolder() {
        return new File("plugins");
    }

    @Override
    public Collection<String> getDisabledCommands() {
        return Collections.emptyList();
    }

    @Override
    public ProxyConfig getConfig() {
        return config;
    }

    /**
     * From here on, every method throws instead of doing what BungeeCord does.
     */
    @Override public String getName() { throw new UnsupportedOperationException(); }
    @Override public String getVersion() { throw new UnsupportedOperationException(); }
    @Override public String getTranslation(String name, Object... args) { throw new UnsupportedOperationException(); }
    @Override public ProxiedPlayer getPlayer(UUID uuid) { throw new UnsupportedOperationException(); }
    @Override public ServerInfo getServerInfo(String name) { throw new UnsupportedOperationException(); }
    @Override public ConfigurationAdapter getConfigurationAdapter() { throw new UnsupportedOperationException(); }
    @Override public void setConfigurationAdapter(ConfigurationAdapter adapter) { throw new UnsupportedOperationException(); }
    @Override public ReconnectHandler getReconnectHandler() { throw new UnsupportedOperationException(); }
    @Override public void setReconnectHandler(ReconnectHandler handler) { throw new UnsupportedOperationException(); }
    @Override public void unregisterChannel(String channel) { throw new UnsupportedOperationException(); }
    @Override public Collection<String> getChannels() { throw new UnsupportedOperationException(); }
    @Override public String getGameVersion() { throw new UnsupportedOperationException(); }
    @Override public int getProtocolVersion() { throw new UnsupportedOperationException(); }
    @Override public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) { throw new UnsupportedOperationException(); }
    @Override public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) { throw new UnsupportedOperationException(); }
    @Override public TaskScheduler getScheduler() { throw new UnsupportedOperationException(); }
    @Override public int getOnlineCount() { throw new UnsupportedOperationException(); }
    @Override public void broadcast(String message) { throw new UnsupportedOperationException(); }
    @Override public void broadcast(BaseComponent... message) { throw new UnsupportedOperationException(); }
    @Override public void broadcast(BaseComponent message) { throw new UnsupportedOperationException(); }
    @Override public Collection<ProxiedPlayer> matchPlayer(String match) { throw new UnsupportedOperationException(); }
    @Override public Title createTitle() { throw new UnsupportedOperationException(); }
}
