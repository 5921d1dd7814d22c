/*
 * Tests the file-based authorization manager through rules files written to a temporary folder. It
 * covers role and target matching, the "all" and "anonymous" users and the SecurityManager switch.
 * It also checks that rules are read again after the file changes, both through a FileWatcher and
 * through direct fileChanged calls that race with checks.
 */
package org.cytato.accounting.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.cytato.accounting.common.file.FileWatcher;
import org.cytato.accounting.security.authz.Action;
import org.cytato.accounting.security.authz.FileAuthorizationManager;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AuthorizationTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Mixes in names the rules do not define, the role "ghost" and the action "fly_away", and a
	 * lowercase action. The test expects the file still to load and alice and bob to get both of
	 * the listed roles.
	 */
	private static final String RULES = "# sample\n"
			+ "[permission]\n"
			+ "alice, bob : reader, writer, ghost : infra.vo1\n"
			+ "all : reader : infra.public\n"
			+ "anonymous : reader : infra.open\n"
			+ "[role]\n"
			+ "reader : read_record\n"
			+ "writer : WRITE_RECORD, fly_away\n";

	/**
	 * Always uses the same file name, so a later call overwrites the rules in place.
	 */
	private File write(String text) throws Exception {
		File file = new File(folder.getRoot(), "authz.conf");
		Files.writeString(file.toPath(), text);
		return file;
	}

	@Test
	public void rolesPermissionsAllAndAnonymous() throws Exception {
		FileAuthorizationManager authz = new FileAuthorizationManager(write(RULES));

		assertTrue(authz.isAllowed("alice", Action.WRITE_RECORD, "infra.vo1.alice"));
		assertTrue(authz.isAllowed("bob", Action.READ_RECORD, "infra.vo1"));
		// A target matches itself or paths below it after a dot, so "infra.vo10" and the parent
		// "infra" are refused.
		assertFalse(authz.isAllowed("alice", Action.READ_RECORD, "infra.vo10"));
		assertFalse(authz.isAllowed("alice", Action.READ_RECORD, "infra"));
		// "all" reaches every identified user, but not the anonymous one
		assertTrue(authz.isAllowed("carol", Action.READ_RECORD, "infra.public.x"));
		// Without an object only the action is asked about, and carol holds no writer role
		// anywhere.
		assertFalse(authz.isAllowed("carol", Action.WRITE_RECORD));
		assertFalse(authz.isAllowed(null, Action.READ_RECORD, "infra.public"));
		// "anonymous" reaches only callers without a user id
		assertTrue(authz.isAllowed(null, Action.READ_RECORD, "infra.open"));
		assertFalse(authz.isAllowed("carol", Action.READ_RECORD, "infra.open"));
	}

	@Test
	public void securityManagerAsksTheManagerOnlyWhileAuthorizationIsOn() throws Exception {
		try {
			SecurityManager.setAuthzEnabled(false);
			assertTrue(SecurityManager.isAllowed("nobody", Action.WRITE_RECORD));
			// This state is static, so it is set explicitly here and reset in finally for later
			// tests.
			SecurityManager.setAuthorizationManager(null);
			SecurityManager.setAuthzEnabled(true);
			assertFalse(SecurityManager.isAllowed("alice", Action.WRITE_RECORD));
			SecurityManager.setAuthorizationManager(new FileAuthorizationManager(write(RULES)));
			assertTrue(SecurityManager.isAllowed("alice", Action.WRITE_RECORD, "infra.vo1"));
			assertFalse(SecurityManager.isAllowed("nobody", Action.WRITE_RECORD));
		} finally {
			SecurityManager.setAuthzEnabled(false);
			SecurityManager.setAuthorizationManager(null);
		}
	}

	@Test
	public void changedFileIsReadAgainThroughTheWatcher() throws Exception {
		File file = write(RULES);
		FileAuthorizationManager authz = new FileAuthorizationManager(file);
		FileWatcher watcher = new FileWatcher(file.getPath());
		// The watcher thread is already running, so its first sleep may still be the default
		// second; the five-second wait below covers that.
		watcher.setInterval(50L);
		watcher.setListener(authz);
		try {
			assertFalse(authz.isAllowed("dave", Action.READ_RECORD, "infra.vo2"));
			write(RULES + "[permission]\ndave : reader : infra\n");
			// Pushes the modification time 5 s ahead, so the watcher sees a different value even
			// if the rewrite lands within the file system's timestamp resolution.
			file.setLastModified(file.lastModified() + 5000);
			long until = System.currentTimeMillis() + 5000;
			while (!authz.isAllowed("dave", Action.READ_RECORD, "infra.vo2") && System.currentTimeMillis() < until)
				Thread.sleep(50);
			assertTrue(authz.isAllowed("dave", Action.READ_RECORD, "infra.vo2"));
		} finally {
			watcher.stop();
		}

		// checks made while the file is read again still see the rules
		Thread reload = new Thread(() -> {
			for (int i = 0; i < 300; i++)
				authz.fileChanged(file);
		});
		reload.start();
		int denied = 0;
		while (reload.isAlive())
			if (!authz.isAllowed("alice", Action.WRITE_RECORD, "infra.vo1"))
				denied++;
		assertEquals(0, denied);
	}
}
