/*
 * Integration tests for two stop plug-ins. Each test copies a plug-in jar, found through the
 * system property NAME.jar, into plugins/ under a temporary folder and may write its config.yml
 * first. It then starts the proxy in stub.jar as a child JVM, with player and server arguments,
 * and types command lines into its standard input. The tests check the captured standard output,
 * and some read back the config.yml the plug-in wrote, using BungeeCord's YAML provider. Every
 * test goes through run, and configFile fixes the shared layout plugins/NAME/config.yml.
 */
package me.welmelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Each test runs a built plug-in jar in the stand-in proxy, in a fresh folder, as the README does.
 */
public class StopBungeeIT {

    /**
     * Each name is used both as the prefix of the jar's system property and as the plug-in's data
     * folder under plugins/.
     */
    private static final String WELMELIX = "WelmelixStopBungee";
    private static final String ACME = "AcmeStopBungee";
    /**
     * The proxy prints this line last when it stops, just before its JVM exits, so tests look for
     * it to tell that a stop happened.
     */
    private static final String STOPPED = "Proxy stopped.";

    /**
     * The folder is new for each test method, but both runs inside one test share it, which is how
     * a second run finds the config.yml left by the first.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Starts the proxy with the plug-in, config.yml (when given) and arguments, types the lines, returns stdout. */
    private String run(String plugin, String config, String arguments, String... lines) throws Exception {
        // The data folder is plugins/NAME, and the jar is copied next to it into plugins/.
        File data = configFile(plugin).getParentFile();
        data.mkdirs();
        // REPLACE_EXISTING lets a second run in the same test copy the jar again without failing.
        Files.copy(new File(System.getProperty(plugin + ".jar")).toPath(), new File(data.getParentFile(), plugin + ".jar").toPath(), StandardCopyOption.REPLACE_EXISTING);
        // With a null config nothing is written, so the plug-in either creates its defaults or
        // keeps whatever an earlier run in this test left.
        if (config != null) {
            Files.write(configFile(plugin).toPath(), config.getBytes(StandardCharsets.UTF_8));
        }
        List<String> command = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-jar", System.getProperty("stub.jar")));
        // Arguments are split on single spaces, so "server:lobby Alice Bob" becomes three proxy
        // arguments.
        command.addAll(Arrays.asList(arguments.split(" ")));
        File out = new File(folder.getRoot(), "out.txt");
        // Standard output goes to a file so it can be read in full after the process ends;
        // standard error goes to the test's own log.
        Process process = new ProcessBuilder(command).directory(folder.getRoot()).redirectOutput(out).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // Closing the stream sends end of input, which ends the proxy's command loop once the
        // joined lines, each ending in a newline, have been read.
        try (OutputStream in = process.getOutputStream()) {
            in.write((String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
        }
        // The test fails if the child process has not ended within 30 seconds.
        assertTrue(process.waitFor(30, TimeUnit.SECONDS));
        return new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
    }

    private File configFile(String plugin) {
        return new File(folder.getRoot(), "plugins/" + plugin + "/config.yml");
    }

    private Configuration config(String plugin) throws Exception {
        return ConfigurationProvider.getProvider(YamlConfiguration.class).load(configFile(plugin));
    }

    /**
     * Writes all nine keys, and only these four can vary, for example desconectado is always
     * '&aAdeus'.
     */
    private static String config(String mensagemingame, boolean sabermais, boolean desligar, boolean exit) {
        return "mensagemingame: '" + mensagemingame + "'\ndesconectado: '&aAdeus'\nconfirmar: '&bConfirmado'\naviso: Aviso\n"
                + "site: https://site.example\nsabermais: " + sabermais + "\ncliqueaqui: Clique\ndesligar: " + desligar + "\nexit: " + exit + "\n";
    }

    @Test
    public void welmelixWritesItsDefaultsAndStopsFromTheConsole() throws Exception {
        String out = run(WELMELIX, null, "server:lobby Alice Bob", "stop");
        Configuration config = config(WELMELIX);
        // The keys must come back in exactly this order, so this also checks the order of the
        // defaults the plug-in wrote.
        assertEquals(Arrays.asList("mensagemingame", "desconectado", "confirmar", "aviso", "site", "sabermais", "cliqueaqui", "desligar", "exit"), new ArrayList<>(config.getKeys()));
        assertEquals("https://servidor.example/status", config.getString("site"));
        assertTrue(out, out.contains("[CONSOLE] §fDesligando o bungeecord...\n[CONSOLE] §f§4O Bungeecord foi desligado por CONSOLE.\n"
                + "[Alice] §fO Servidor está sendo desligado!\n[Bob] §fO Servidor está sendo desligado!\n"
                + "[Alice] disconnected: O Servidor está sendo desligado!\n[Bob] disconnected: O Servidor está sendo desligado!\n" + STOPPED));
    }

    @Test
    public void stopAvisarWarnsEveryPlayerWithTheClickableLine() throws Exception {
        // Alice holds stopbungee.use and Bob holds nothing, yet both must receive the warning and
        // the clickable line.
        String out = run(WELMELIX, null, "Alice:stopbungee.use Bob", "Alice /stop avisar");
        for (String player : new String[] { "Alice", "Bob" }) {
            assertTrue(out, out.contains("[" + player + "] §f§c§lO servidor vai ser desligado em breve!\n"
                    + "[" + player + "] §f§c§lClique AQUI para saber mais! (click: OPEN_URL https://servidor.example/status)\n"));
        }
        // avisar only warns, so the proxy must not stop.
        assertFalse(out, out.contains(STOPPED));
    }

    @Test
    public void sabermaisFalseSendsTheWarningAlone() throws Exception {
        String out = run(WELMELIX, config("Tchau", false, false, false), "Alice", "stop avisar");
        // With sabermais false the output ends with the plain aviso text, without the clickable
        // line.
        assertTrue(out, out.endsWith("[Alice] §fAviso\n"));
    }

    @Test
    public void desligarStopsLikeStopWhenEnabled() throws Exception {
        String out = run(WELMELIX, config("Tchau", true, true, false), "Alice:stopbungee.use", "Alice /desligar");
        assertTrue(out, out.endsWith("[Alice] §f§bConfirmado\n[CONSOLE] §f§4O Bungeecord foi desligado por Alice.\n"
                + "[Alice] §f§aAdeus\n[Alice] disconnected: Tchau\n" + STOPPED + "\n"));
    }

    @Test
    public void exitStopsWithoutWordToThePlayersWhenEnabled() throws Exception {
        // exit from the console confirms, logs, and then disconnects Alice with the proxy's
        // default stop reason, sending her no message first.
        String out = run(WELMELIX, config("Tchau", true, false, true), "Alice", "exit");
        assertTrue(out, out.endsWith("[CONSOLE] §f§bConfirmado\n[CONSOLE] §f§4O Bungeecord foi desligado por CONSOLE.\n"
                + "[Alice] disconnected: Proxy stand-in shutting down\n" + STOPPED + "\n"));
    }

    @Test
    public void desligarAndExitAreNotRegisteredByDefault() throws Exception {
        // With the default config, desligar and exit fall through to the proxy's unknown-command
        // line.
        String out = run(WELMELIX, null, "Alice:stopbungee.use", "desligar", "exit");
        assertTrue(out, out.endsWith("Unknown command: desligar\nUnknown command: exit\n"));
    }

    @Test
    public void anEditedConfigIsKeptAndItsAmpersandsBecomeSectionSigns() throws Exception {
        // The first run only lets the plug-in write its default config.yml, which the second run
        // then overwrites with the edited text.
        run(WELMELIX, null, "Alice", "stop avisar");
        String edited = config("&cTchau", true, false, false);
        String out = run(WELMELIX, edited, "Alice", "stop");
        assertTrue(out, out.endsWith("[CONSOLE] §f§bConfirmado\n[CONSOLE] §f§4O Bungeecord foi desligado por CONSOLE.\n"
                + "[Alice] §f§aAdeus\n[Alice] disconnected: §cTchau\n" + STOPPED + "\n"));
        // The file must match the written text byte for byte, so the plug-in must not rewrite a
        // config.yml that already exists.
        assertEquals(edited, new String(Files.readAllBytes(configFile(WELMELIX).toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void acmeWritesItsDefaultsAndItsStopUsesItsTexts() throws Exception {
        String out = run(ACME, null, "Alice:stopbungee.use", "Alice /stop");
        Configuration config = config(ACME);
        assertEquals("§cEvite usar o /stop reload, opte pelo /stop geral!", config.getString("reload"));
        assertEquals("https://nimbushost.example/status", config.getString("site"));
        assertTrue(out, out.contains("Channel registered: bstop:channel\n"));
        assertTrue(out, out.endsWith("[Alice] §fDesligando o bungeecord...\n[CONSOLE] §f§4O Bungeecord foi desligado por Alice.\n"
                + "[Alice] §fO Servidor está sendo desligado!\n[Alice] disconnected: O Servidor está sendo desligado!\n" + STOPPED + "\n"));
    }

    @Test
    public void autostopSendsTheStopPayloadToEveryServerBeforeStopping() throws Exception {
        // Both servers are expected in argument order, lobby then pvp, because the proxy keeps
        // them in insertion order.
        String out = run(ACME, config("Tchau", true, false, false), "server:lobby server:pvp Alice:stopbungee.use", "Alice /autostop");
        // writeUTF("Stop") then writeUTF("Alice"): each a two-byte length and the bytes.
        String payload = " bstop:channel 000453746f700005416c696365\n";
        assertTrue(out, out.endsWith("[Alice] §f§aAdeus\n[server lobby]" + payload + "[server pvp]" + payload
                + "[Alice] disconnected: Tchau\n" + STOPPED + "\n"));
    }

    @Test
    public void aPlayerWithoutThePermissionChangesNothing() throws Exception {
        // Bob has no permission, so the output must still end with this line: none of the three
        // commands printed anything, stopped the proxy or was reported unknown.
        String out = run(ACME, null, "server:lobby Bob", "Bob /stop", "Bob /stop avisar", "Bob /autostop");
        assertTrue(out, out.endsWith("Venha para Nimbus!\n"));
    }

    @Test
    public void autostopFromTheConsoleOrWithAnArgumentAndStopWithOtherWordsDoNothing() throws Exception {
        // autostop from the console, autostop with an argument, and stop with words other than
        // avisar must all leave the output ending as it did before.
        String out = run(ACME, null, "server:lobby Alice:stopbungee.use", "autostop", "Alice /autostop agora", "stop agora", "stop avisar agora");
        assertTrue(out, out.endsWith("Venha para Nimbus!\n"));
    }
}
