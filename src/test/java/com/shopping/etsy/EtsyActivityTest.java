/*
 * Starts the launcher activity and checks the database it leaves behind. On a fresh start the
 * settings rows are DB_VERSION "1" and USER_MIGRATED "YES". A user from the old DbAdapter store is
 * copied exactly once across repeated launches. The database is rebuilt when app_settings is
 * missing or holds a different version.
 */
package com.shopping.etsy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import classes.database.DatabaseAdapter;
import classes.database.DbAdapter;
import classes.tables.AppSettings;
import classes.tables.Users;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;

/** The splash builds or upgrades the database, then opens the welcome screen. */
public class EtsyActivityTest extends AppTest {

	private Intent launch() {
		// Uses the launch intent that the package manager gives for this package, as a launcher
		// would.
		open(EtsyActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		return nextStarted();
	}

	private List<HashMap<String, String>> setting(String key) {
		DatabaseAdapter db = new DatabaseAdapter(app);
		db.open();
		// Returns null when no setting has that key, because Model.rows returns null when there
		// are no rows.
		List<HashMap<String, String>> rows = new AppSettings(db).findById("meta_key = '" + key + "'");
		db.close();
		return rows;
	}

	/** A user in the old store that the splash migrates from. */
	private void oldUser() {
		DbAdapter old = new DbAdapter(app);
		old.open();
		old.createUser("authenticated", "olduser");
		old.close();
	}

	@Test
	public void freshInstallBuildsTheDatabaseAndOpensWelcome() {
		Intent next = launch();
		assertEquals("com.shopping.etsy.WELCOMETOETSY", next.getAction());
		assertEquals("1", setting("DB_VERSION").get(0).get("meta_value"));
		assertEquals("YES", setting("USER_MIGRATED").get(0).get("meta_value"));
		assertNull(users());
	}

	@Test
	public void oldUserIsCopiedOnceHoweverOftenTheAppStarts() {
		oldUser();
		launch();
		// The second launch checks that the migration flag prevents a second copy.
		launch();
		List<HashMap<String, String>> users = users();
		assertEquals(1, users.size());
		assertEquals("olduser", users.get(0).get("login_name"));
		assertEquals("authenticated", users.get(0).get("authenticated"));
	}

	@Test
	public void aDatabaseWithoutSettingsIsRebuiltAndCopiesTheOldUserOnce() {
		oldUser();
		DatabaseAdapter db = new DatabaseAdapter(app);
		db.open();
		// Dropping app_settings removes both the version and the migration flag, while the old
		// store still holds its user.
		db.executeSql("DROP TABLE app_settings");
		db.close();
		launch();
		launch();
		assertEquals(1, users().size());
		assertEquals("YES", setting("USER_MIGRATED").get(0).get("meta_value"));
	}

	@Test
	public void anotherStoredVersionRebuildsTheDatabase() {
		launch();
		DatabaseAdapter db = new DatabaseAdapter(app);
		db.open();
		db.executeSql("UPDATE app_settings SET meta_value = '0' WHERE meta_key = 'DB_VERSION'");
		// A user added under the stale version must be gone after the rebuild.
		new Users(db).insert(EtsyActivity.getUserMapping("stale", "authenticated"));
		db.close();
		launch();
		assertNull(users());
		// Exactly one DB_VERSION row must remain, so the rebuild doesn't leave the old row beside
		// the new one.
		assertEquals(1, setting("DB_VERSION").size());
		assertEquals("1", setting("DB_VERSION").get(0).get("meta_value"));
	}
}
