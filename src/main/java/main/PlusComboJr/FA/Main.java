/*
 * Plugin entry class holding the static state the rest of the plugin reads: the loaded config.yml,
 * the MySQLAPI instance, the connection flag and a list of players. onEnable runs in a fixed
 * order. Missing config sections are filled with defaults and the 2fa command is bound. Next the
 * database is opened from the MySQL section and the login table created. Last, the event listener
 * is registered.
 */
package main.PlusComboJr.FA;

import Commands.CMD_2fa;

import Event.Events;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin{
	/**
	 * Shared, mutable list; this class never reads or changes it.
	 */
	public static ArrayList<Player> in2FA = new ArrayList<>();
	public static File settings = new File("plugins/Advanced2FA", "config.yml");
	/**
	 * Loaded during class initialisation, before onEnable, from a path relative to the server's
	 * working directory rather than the plugin's data folder.
	 */
	public static YamlConfiguration settcfg = YamlConfiguration.loadConfiguration(settings);
	public static MySQLAPI mysql;
	public static boolean connected;
	
	public void onEnable() {
		Bukkit.getConsoleSender().sendMessage("§4[§7Advanced2FA§4] §aDas Plugin wurde Aktiviert!");
		loadSettings();
		Commands();
		// Must follow loadSettings, because the connection details and the Settings.lang read in
		// connect() come from the config.
		loadMySQL();
		// Runs after loadMySQL, since it checks the connected flag set there.
		MySQLAPI.createTable();
		Bukkit.getPluginManager().registerEvents(new Events(), this);
	}
	
	public void onDisable() {
		Bukkit.getConsoleSender().sendMessage("§4[§7Advanced2FA§4] §cDas Plugin wurde Deaktiviert!");
		mysql.close();
	}
	
	public void loadSettings() {
		String settingsPath = "Settings";
		// Defaults are written only when the whole section is missing, so a Settings section
		// lacking single keys is left as it is.
		if (!settcfg.contains(settingsPath)) {
			settcfg.set(settingsPath + ".Prefix", "&5&l2FA &7| ");
			settcfg.set(settingsPath + ".lang", "en");
			settcfg.set(settingsPath + ".Authlength", 6);
			settcfg.set(settingsPath + ".Reload", "&aThe Plugin was successfully reloaded.");
			settcfg.set(settingsPath + ".loginsuccess", "&aYou Verifyed successfully.");
			settcfg.set(settingsPath + ".rankSet", "&aThe Rank was set successfully.");
			settcfg.set(settingsPath + ".createAccount", "&aThe Account was created successfully.");
			settcfg.set(settingsPath + ".login", "&cYou have to Verify you with &7/2fa <Code>. &cYou get the Code from the Website.");
			settcfg.set(settingsPath + ".badUsage", "&7Use &5/2fa [Code]");
			settcfg.set(settingsPath + ".alreadyVerif", "&cYour already Verifyed");
			settcfg.set(settingsPath + ".badUsageConsoleCreate", "&7Use &5/2fa create [Username] [Password] &7to Create an User");
			settcfg.set(settingsPath + ".badUsageConsoleAdmin", "&7Use &5/2fa admin [Username] [Rank] &7to give Adminrank");
			settcfg.set(settingsPath + ".badUsageReload", "&7Use &5/2fa reload &7to Reload the Config");
			settcfg.set(settingsPath + ".accountAlreadyExist", "&6Account already exist.");
			settcfg.set(settingsPath + ".NoPerm", "&cYou dont have the Permission!");
			settcfg.set(settingsPath + ".Permission","sys.2FA.use");
			try {
				settcfg.save(settings);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		String mysqlPath = "MySQL";
		// Saved separately from Settings, so a file holding only one section gains the other on
		// the next start.
		if (!settcfg.contains(mysqlPath)) {
			settcfg.set(mysqlPath + ".user", "root");
			settcfg.set(mysqlPath + ".password", "");
			settcfg.set(mysqlPath + ".host", "127.0.0.1");
			settcfg.set(mysqlPath + ".database", "Advanced2FA");
			settcfg.set(mysqlPath + ".port", "3306");
			try {
				settcfg.save(settings);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void loadMySQL() {
		String host = settcfg.getString("MySQL.host");
		String port = settcfg.getString("MySQL.port");
		String db = settcfg.getString("MySQL.database");
		String user = settcfg.getString("MySQL.user");
		String pass = settcfg.getString("MySQL.password");
		// Constructing MySQLAPI connects at once and sets connected.
		mysql = new MySQLAPI(host, port, db, user, pass);
	}
	
	public void Commands() {
		this.getCommand("2fa").setExecutor(new CMD_2fa());
	}

}
