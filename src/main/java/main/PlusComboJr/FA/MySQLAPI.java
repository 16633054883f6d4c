/*
 * Keeps one static JDBC connection to a MySQL database whose login table holds, per player UUID, a
 * username, a password, a one-time code and an integer rank. The constructor opens the connection
 * and records the outcome in Main.connected, which createTable checks before running. The
 * instance update and query methods run SQL on that shared connection and reopen it whenever a
 * statement fails. The static helpers reach them through Main.mysql, so they work only after
 * Main has built this object. Console messages are German when Settings.lang is "de" and English
 * otherwise.
 */
package main.PlusComboJr.FA;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Random;

import org.bukkit.Bukkit;

public class MySQLAPI {
	private String HOST;
	private String PORT;
	private String DATABASE;
	private String USER;
	private String PASSWORD;
	/**
	 * Static, so all instances and the static helpers share it; every call to connect() closes and
	 * replaces it.
	 */
	private static Connection con;
	/**
	 * A code alphabet of 62 characters; each generated character is picked from all 62.
	 */
	public static final String SOURCES = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890";

	public MySQLAPI(String host, String port, String database, String user, String password) {
		this.HOST = host;
		this.PORT = port;
		this.DATABASE = database;
		this.USER = user;
		this.PASSWORD = password;
		// Connecting happens at once; a failure is reported on the console and clears
		// Main.connected instead of throwing.
		connect();
	}

	private void connect() {
		try {
			if (con != null) {
				con.close();
			}
			// autoReconnect=true is passed to the driver in the URL.
			con = DriverManager.getConnection("jdbc:mysql://" + this.HOST + ":" + this.PORT + "/" + this.DATABASE+"?autoReconnect=true", this.USER,
					this.PASSWORD);
			Main.connected = true;
			if(Main.settcfg.getString("Settings.lang").equalsIgnoreCase("de")) {
				Bukkit.getConsoleSender()
				.sendMessage("§4[§7Advanced2FA§4] §aDie Datenbank verbindung wurde erfolgreich hergestellt.");
			}else {
				Bukkit.getConsoleSender()
				.sendMessage("§4[§7Advanced2FA§4] §aConnection to Database was successfully.");
			}
		} catch (Exception e) {
			// Any exception lands here, so a missing driver and bad credentials both leave the
			// flag false.
			Main.connected = false;
			if(Main.settcfg.getString("Settings.lang").equalsIgnoreCase("de")) {
				Bukkit.getConsoleSender()
				.sendMessage("§4[§7Advanced2FA§4] §cDie verbindung zur Datenbank konnte nicht hergestellt werden.");
			}else {
				Bukkit.getConsoleSender()
				.sendMessage("§4[§7Advanced2FA§4] §cCant connect to Database.");
			}
		}
	}

	public static void createTable() {
		// When the connection failed this does nothing, so startup continues without a database.
		if(Main.connected) {
		try {
			PreparedStatement ps = getStatement(
					"CREATE TABLE IF NOT EXISTS " + "login" + " (ID INT AUTO_INCREMENT, Username VARCHAR(60), Password VARCHAR(500), UUID VARCHAR(100), code VARCHAR(60), rank INT(10), PRIMARY KEY (ID))");
			ps.executeUpdate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}}

	public void close() {
		try {
			if (con != null) {
				con.close();
				if(Main.settcfg.getString("Settings.lang").equalsIgnoreCase("de")) {
					Bukkit.getConsoleSender()
					.sendMessage("§4[§7Advanced2FA§4] §cDie verbindung zur Datenbank wurde erfolgreich getrennt.");
				}else {
					Bukkit.getConsoleSender()
					.sendMessage("§4[§7Advanced2FA§4] §aConnection to Database closed successfully.");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void update(String query) {
		try {
			Statement state = con.createStatement();
			state.executeUpdate(query);
			state.close();
		} catch (Exception e) {
			// The connection is reopened but the failed statement is not run again.
			connect();
			e.printStackTrace();
		}
	}

	// Binds each parameter as a string so values cannot alter the SQL
	public void update(String query, String... params) {
		try {
			PreparedStatement state = con.prepareStatement(query);
			// JDBC placeholders are numbered from 1, so params[0] fills the first ?.
			for (int i = 0; i < params.length; i++) {
				state.setString(i + 1, params[i]);
			}
			state.executeUpdate();
			state.close();
		} catch (Exception e) {
			connect();
			e.printStackTrace();
		}
	}

	public static PreparedStatement getStatement(String sql) {
		try {
			return con.prepareStatement(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		// Returns null when preparing fails; createTable then gets a NullPointerException that its
		// own catch prints.
		return null;
	}

	public ResultSet query(String query) {
		ResultSet res = null;
		try {
			Statement state = con.createStatement();
			res = state.executeQuery(query);
		} catch (Exception e) {
			connect();
			e.printStackTrace();
		}
		// Null after a failure; the static helpers below then end in their catch blocks.
		return res;
	}

	// Binds each parameter as a string so values cannot alter the SQL
	public ResultSet query(String query, String... params) {
		ResultSet res = null;
		try {
			PreparedStatement state = con.prepareStatement(query);
			for (int i = 0; i < params.length; i++) {
				state.setString(i + 1, params[i]);
			}
			res = state.executeQuery();
			// The statement closes with the result set, which each caller closes once read.
			state.closeOnCompletion();
		} catch (Exception e) {
			connect();
			e.printStackTrace();
		}
		return res;
	}

	public static String getCode(String uuid) {
		String code = "";
		try {
			ResultSet res = Main.mysql.query("SELECT * FROM login WHERE UUID=?", uuid);
			// Only the first matching row is read; with no row the result is the empty string, the
			// same as a stored empty code.
			if (res.next()) {
				code = res.getString("code");
			}
			res.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return code;
	}

	public static int getRank(String uuid) {
		int rank = 0;
		try {
			ResultSet res = Main.mysql.query("SELECT * FROM login WHERE UUID=?", uuid);
			if (res.next()) {
				// Stays 0 when no row matches or the lookup fails, the same rank new players get.
				rank = res.getInt("rank");
			}
			res.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return rank;
	}

	public static boolean playerExists(String uuid) {
		try {
			ResultSet res = Main.mysql.query("SELECT * FROM login WHERE UUID= ?;", uuid);
			if (res.next()) {
				// A matching row with a null UUID column falls through to the final false.
				if (res.getString("UUID") != null) {
					res.close();
					return true;
				}

			} else {
				res.close();
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return false;
	}

	public static void createPlayer(String Name, String Password, String uuid) {
		// New rows start with an empty code and rank 0; the password is stored exactly as passed,
		// with no hashing here.
		Main.mysql.update(
				"INSERT INTO login(Username, Password, UUID, code, rank) VALUES (?, ?, ?, '', 0);", Name, Password,
				uuid);
	}

	public static void setAdmin(String uuid, int value) {
		if (playerExists(uuid)) {
			Main.mysql.update("UPDATE " + "login" + " SET rank= ? WHERE UUID=?", String.valueOf(value), uuid);
			if(Main.settcfg.getString("Settings.lang").equalsIgnoreCase("de")) {
			Bukkit.getConsoleSender().sendMessage("§4[§7Advanced2FA§4] §cRang erfolreich gesetzt.");
			}else {
				Bukkit.getConsoleSender().sendMessage("§4[§7Advanced2FA§4] §cPlayers Rank was set successfully.");
			}
		} else {
			if(Main.settcfg.getString("Settings.lang").equalsIgnoreCase("de")) {
			Bukkit.getConsoleSender()
					.sendMessage("§4[§7Advanced2FA§4] §cDer Benutzer kann nicht in der Datenbank gefunden werden.");
			}else {
				Bukkit.getConsoleSender()
				.sendMessage("§4[§7Advanced2FA§4] §cThe Player doesnt Exist in 2FA Database.");
			}
		}

	}

	public static void sendCode(String uuid) {
		if (playerExists(uuid)) {
			// Length comes from Settings.Authlength, default 6, giving 62^6, about 5.7e10,
			// possible codes. The code is only written to the table.
			String code = generateString(new SecureRandom(), SOURCES, Main.settcfg.getInt("Settings.Authlength"));
			Main.mysql.update("UPDATE " + "login" + " SET code= ? WHERE UUID=?", code, uuid);
		} else {
			if(Main.settcfg.getString("Settings.lang").equalsIgnoreCase("de")) {
			Bukkit.getConsoleSender()
					.sendMessage("§4[§7Advanced2FA§4] §cDer Benutzer kann nicht in der Datenbank gefunden werden.");
			}else {
				Bukkit.getConsoleSender()
				.sendMessage("§4[§7Advanced2FA§4] §cThe Player doesnt Exist in 2FA Database.");
			}
		}

	}

	/**
	 * The salt goes into SHA-512 before the password, so the digest covers salt then password; the
	 * result is 128 lowercase hex characters, or null if SHA-512 is unavailable.
	 */
	public static String getHashedPassword(String passwordToHash, String salt) {
		String generatedPassword = null;
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-512");
			md.update(salt.getBytes(StandardCharsets.UTF_8));
			byte[] bytes = md.digest(passwordToHash.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < bytes.length; i++) {
				// Adding 0x100 forces three hex digits and substring(1) drops the leading 1, so
				// each byte gives exactly two: 0x0a becomes "10a", then "0a".
				sb.append(Integer.toString((bytes[i] & 0xff) + 0x100, 16).substring(1));
			}
			generatedPassword = sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return generatedPassword;
	}

	/**
	 * Picks each character independently with the given Random; length 0 gives an empty string and
	 * a negative length throws NegativeArraySizeException.
	 */
	public static String generateString(Random random, String characters, int length) {
		char[] text = new char[length];
		for (int i = 0; i < length; i++) {
			text[i] = characters.charAt(random.nextInt(characters.length()));
		}
		return new String(text);
	}

}
