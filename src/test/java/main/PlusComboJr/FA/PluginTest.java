/*
 * Runs the plugin end to end: each test hands console lines to StandInServer.run, which enables
 * Main, plays the lines and then disables it. The test then checks the printed console and player
 * lines and the login table in a local MySQL-protocol database. Printed text has its colour codes
 * stripped, so the default prefix shows as "2FA | ", with "[name] " in front of player lines and
 * nothing in front of console lines. Setup rewrites the config with only a MySQL section and drops
 * the login table, so each test begins with default Settings and no accounts.
 */
package main.PlusComboJr.FA;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

import org.bukkit.StandInServer;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Each test starts the plugin through the stand-in server against MariaDB's security_test database. */
class PluginTest {
    /**
     * Joins a whole account row into one string, so a single assertEquals checks every column.
     */
    static final String ROW = "SELECT CONCAT_WS(',', Username, Password, UUID, code, rank) FROM login WHERE Username=?";
    static final String ABC_SHA512 = "DDAF35A193617ABACC417349AE20413112E6FA4E89A97EA20A9EEEE64B55D39A"
            + "2192992A274FC1A836BA3C23A3FEEBBD454D4423643CE80E2A9AC94FA54CA49F";
    static final String NO_PERM = "2FA | You dont have the Permission!";
    static final String USAGE_CREATE = "2FA | Use /2fa create [Username] [Password] to Create an User";
    static final String USAGE_ADMIN = "2FA | Use /2fa admin [Username] [Rank] to give Adminrank";
    static final String LOGIN = "[alice] 2FA | You have to Verify you with /2fa <Code>. You get the Code from the Website.";

    @BeforeEach
    void firstStartConfig() throws Exception {
        // Main.settings is a relative path, so the file goes under plugins/Advanced2FA in the
        // directory the tests run from.
        Files.createDirectories(Main.settings.toPath().getParent());
        // Without a Settings section, loadSettings on enable writes every Settings default while
        // keeping this database.
        Files.writeString(Main.settings.toPath(),
                "MySQL: {user: root, password: '', host: 127.0.0.1, database: security_test, port: '3306'}\n");
        value("DROP TABLE IF EXISTS login");
    }

    @Test
    void enableWritesTheDefaultConfigAndConnects() throws Exception {
        // With no file at all, both sections get defaults, including database Advanced2FA, so the
        // check below looks in that schema rather than security_test.
        Files.delete(Main.settings.toPath());
        String out = serve();
        has(out, "[Advanced2FA] Das Plugin wurde Aktiviert!", "[Advanced2FA] Connection to Database was successfully.");
        YamlConfiguration written = YamlConfiguration.loadConfiguration(Main.settings);
        assertEquals("Advanced2FA", written.getString("MySQL.database"));
        assertEquals("sys.2FA.use", written.getString("Settings.Permission"));
        assertEquals(6, written.getInt("Settings.Authlength"));
        assertEquals("1", value("SELECT COUNT(*) FROM information_schema.tables WHERE table_schema='Advanced2FA' AND table_name='login'"));
    }

    @Test
    void unreachableDatabaseKeepsThePluginEnabled() throws Exception {
        set("Settings.lang", "de");
        set("MySQL.password", "wrong");
        // The German message comes from lang de, and alice still gets her usage reply, so command
        // handling keeps working without a connection.
        String out = serve("perm alice sys.2FA.use", "cmd alice /2fa");
        has(out, "[Advanced2FA] Die verbindung zur Datenbank konnte nicht hergestellt werden.", "[alice] 2FA | Use /2fa [Code]");
        // createTable only runs when connected, so security_test stays empty after setup's drop.
        assertEquals("0", value("SELECT COUNT(*) FROM information_schema.tables WHERE table_schema='security_test'"));
    }

    @Test
    void stopDisablesAndClosesTheConnection() throws Exception {
        // "stop" ends run's line loop before the end of input, and run then calls onDisable.
        has(serve("stop"), "[Advanced2FA] Das Plugin wurde Deaktiviert!", "[Advanced2FA] Connection to Database closed successfully.");
    }

    @Test
    void consoleAndAdminsCreateAccounts() throws Exception {
        // The count of 2 below means only alice and bob get rows; the lines for al and for carol
        // with password pw are expected to draw usage replies instead, and the two repeats for
        // alice draw "Account already exist."
        String out = serve("2fa create alice abc", "op boss", "cmd boss /2fa create bob secret", "cmd boss /2fa create alice other",
                "2fa create alice other", "2fa create al abc", "cmd boss /2fa create carol pw");
        // CONCAT_WS skips NULL arguments, so the empty field before the rank shows the code column
        // holds an empty string for an account that never joined; the UUID is alice's offline-mode
        // one even though she never joined.
        assertEquals("alice," + ABC_SHA512 + "," + uuid("alice") + ",,0", value(ROW, "alice"));
        assertEquals(uuid("bob"), value("SELECT UUID FROM login WHERE Username=?", "bob"));
        assertEquals("2", value("SELECT COUNT(*) FROM login"));
        has(out, "[boss] 2FA | The Account was created successfully.", "[boss] 2FA | Account already exist.",
                "2FA | Account already exist.", USAGE_CREATE, USAGE_ADMIN, "[boss] " + USAGE_CREATE, "[boss] " + USAGE_ADMIN);
    }

    @Test
    void consoleAndAdminsSetRanks() throws Exception {
        // Alice gets rank 1 from the console and can then create carol; after boss sets her rank
        // to 0 she gets NO_PERM for dave, and "admin alice 12" leaves her rank at 0.
        String out = serve("2fa create alice abc", "2fa admin alice 1", "2fa admin nobody 1", "perm alice sys.2FA.use",
                "cmd alice /2fa create carol abc", "perm boss sys.2FA.use", "perm boss sys.2FA.use.admin",
                "cmd boss /2fa admin alice 0", "cmd alice /2fa create dave abc", "2fa admin alice 12");
        assertEquals("0", value("SELECT rank FROM login WHERE Username=?", "alice"));
        assertEquals("carol", value("SELECT GROUP_CONCAT(Username) FROM login WHERE Username<>'alice'"));
        has(out, "[Advanced2FA] Players Rank was set successfully.", "[Advanced2FA] The Player doesnt Exist in 2FA Database.",
                "[alice] 2FA | The Account was created successfully.", "[boss] 2FA | The Rank was set successfully.",
                "[alice] " + NO_PERM, USAGE_CREATE, USAGE_ADMIN);
    }

    @Test
    void helpAndUsageLines() throws Exception {
        String out = serve("op boss", "cmd boss /2fa help", "cmd boss /2fa admin", "2fa help", "perm alice sys.2FA.use", "cmd alice /2fa");
        // Order matters here: the player help has three lines including reload, while the console
        // help at "2fa help" has only create and admin.
        assertEquals(List.of("[boss] " + USAGE_CREATE, "[boss] " + USAGE_ADMIN, "[boss] 2FA | Use /2fa reload to Reload the Config",
                "[boss] " + USAGE_ADMIN, USAGE_CREATE, USAGE_ADMIN, "[alice] 2FA | Use /2fa [Code]"),
                out.lines().filter(line -> line.contains("2FA |")).toList());
    }

    @Test
    void reloadReadsTheConfigAgain() throws Exception {
        String out = serve(Stream.of("op boss", "cmd boss /2fa reload", "cmd boss /2fa create")
                .peek(line -> {
                    if (line.endsWith("reload")) {
                        set("Settings.Prefix", "&7New | ");
                    }
                }));
        // The reload reply still shows the old prefix; only the later usage line with "New | "
        // proves that reload read the file again.
        has(out, "[boss] 2FA | The Plugin was successfully reloaded.", "[boss] New | Use /2fa create [Username] [Password] to Create an User");
    }

    @Test
    void joinLocksPlayersWithAnAccountAndThePermission() throws Exception {
        set("Settings.Authlength", 8);
        String out = serve("2fa create alice abc", "2fa create bob abc", "perm alice sys.2FA.use", "perm carol sys.2FA.use",
                "join alice", "join bob", "join carol", "chat alice hi", "chat bob hi", "chat carol hi");
        String code = value("SELECT code FROM login WHERE Username=?", "alice");
        assertTrue(code.matches("[A-Za-z0-9]{8}"), code);
        // Bob has an account but lacks the permission, so joining stores no code for him and he is
        // not locked; carol has the permission but no account.
        assertEquals("", value("SELECT code FROM login WHERE Username=?", "bob"));
        has(out, LOGIN, "AsyncPlayerChatEvent of alice: cancelled", "AsyncPlayerChatEvent of bob: went ahead",
                "AsyncPlayerChatEvent of carol: went ahead");
    }

    @Test
    void lockedPlayersCanOnlyUse2faUntilVerified() throws Exception {
        String out = serve("2fa create alice abc", "perm alice sys.2FA.use", "join alice", "move alice", "chat alice hi", "break alice",
                "place alice", "cmd alice /spawn", "cmd alice /2fa {code}", "move alice", "chat alice hi", "break alice", "place alice",
                "cmd alice /spawn");
        // Five actions are cancelled while locked; "/2fa" with the right code goes ahead, and from
        // then on each action goes ahead.
        assertEquals(List.of("PlayerMoveEvent of alice: cancelled", "AsyncPlayerChatEvent of alice: cancelled",
                "BlockBreakEvent of alice: cancelled", "BlockPlaceEvent of alice: cancelled", "PlayerCommandPreprocessEvent of alice: cancelled",
                "PlayerCommandPreprocessEvent of alice: went ahead", "PlayerMoveEvent of alice: went ahead",
                "AsyncPlayerChatEvent of alice: went ahead", "BlockBreakEvent of alice: went ahead", "BlockPlaceEvent of alice: went ahead",
                "PlayerCommandPreprocessEvent of alice: went ahead"), out.lines().filter(line -> line.contains(" of alice: ")).toList());
    }

    @Test
    void verifyUnlocksOnlyWithTheStoredCode() throws Exception {
        String out = serve("2fa create alice abc", "perm alice sys.2FA.use", "join alice", "cmd alice /2fa wrong", "chat alice hi",
                "cmd alice /2fa {code}", "cmd alice /2fa {code}");
        // The second LOGIN is the reply to the wrong code; the chat after it is still cancelled,
        // and using the right code a second time gives the already-verified reply.
        assertEquals(List.of(LOGIN, LOGIN, "AsyncPlayerChatEvent of alice: cancelled", "[alice] 2FA | You Verifyed successfully.",
                "[alice] 2FA | Your already Verifyed"),
                out.lines().filter(line -> line.startsWith("[alice]") || line.startsWith("AsyncPlayerChatEvent")).toList());
    }

    @Test
    void onlyAdminsOfTheConfiguredPermissionChangeAccounts() throws Exception {
        set("Settings.Permission", "my.2fa");
        // Bob holds only the default node, which no longer counts once Permission is my.2fa; alice
        // holds my.2fa but has rank 0.
        String out = serve("2fa create alice abc", "perm bob sys.2FA.use", "cmd bob /2fa", "perm alice my.2fa",
                "cmd alice /2fa create carol abc", "cmd alice /2fa admin alice 1");
        has(out, "[bob] " + NO_PERM);
        assertEquals(List.of("[alice] " + NO_PERM, "[alice] " + NO_PERM), out.lines().filter(line -> line.startsWith("[alice]")).toList());
        // Neither carol nor a rank change for alice is stored.
        assertEquals("alice,0", value("SELECT GROUP_CONCAT(Username, ',', rank) FROM login"));
    }

    /** One server life over these console lines; {code} stands for the code stored for the line's player at that moment. */
    private static String serve(String... lines) throws Exception {
        return serve(Stream.of(lines));
    }

    private static String serve(Stream<String> lines) throws Exception {
        // What a fresh server's class loading would do to the plugin's static state.
        Main.settcfg = YamlConfiguration.loadConfiguration(Main.settings);
        Main.in2FA.clear();
        PrintStream console = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The server classes print everything to System.out, so capturing it collects every
        // console, player and event line.
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            // The map is lazy, so each {code} is read from the table only when run pulls that
            // line, after the earlier join has stored a code; word 1 is the player name, as in
            // "cmd alice /2fa {code}".
            StandInServer.run(lines.map(line -> line.contains("{code}")
                    ? line.replace("{code}", value("SELECT code FROM login WHERE Username=?", line.split(" ")[1])) : line).iterator());
        } finally {
            // Restored in finally, so a failing run does not leave later tests writing into a dead
            // buffer.
            System.setOut(console);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    private static void has(String out, String... lines) {
        // Matches whole lines in any order, and a repeated expected line is satisfied by one
        // occurrence; on failure the whole output is shown.
        assertTrue(out.lines().toList().containsAll(List.of(lines)), out);
    }

    private static void set(String path, Object value) {
        YamlConfiguration config = YamlConfiguration.loadConfiguration(Main.settings);
        // If set wrote a single key into a file without Settings, the section would exist and
        // loadSettings would skip all other defaults, so the defaults are filled in first.
        if (!config.contains("Settings")) {
            Main.settcfg = config;
            new Main().loadSettings();
        }
        config.set(path, value);
        try {
            config.save(Main.settings);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String uuid(String name) {
        // Derives the same name-based UUID as the Player class, so it can be compared with the
        // stored UUID column.
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)).toString();
    }

    /** The first column of the first row, or null; runs any other statement. */
    private static String value(String sql, String... params) {
        // Uses fixed credentials and security_test, whatever the plugin's config says.
        try (Connection con = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/security_test", "root", "");
                PreparedStatement statement = con.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                statement.setString(i + 1, params[i]);
            }
            // execute gives false for statements without a result set, such as DROP TABLE, so
            // those return null.
            if (!statement.execute()) {
                return null;
            }
            ResultSet result = statement.getResultSet();
            return result.next() ? result.getString(1) : null;
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
