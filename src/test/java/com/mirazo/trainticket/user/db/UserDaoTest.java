/*
 * Checks UserDao's remembered accounts. A second add with the same name keeps the first password,
 * and a delete removes the entry by name.
 */
package com.mirazo.trainticket.user.db;

import static org.junit.Assert.assertEquals;

import com.mirazo.trainticket.user.bean.User;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserDaoTest {

	/** Remembered accounts: a name is kept once (the first password stays), and can be forgotten. */
	@Test
	public void rememberAndForgetAccounts() {
		UserDao dao = new UserDao(RuntimeEnvironment.getApplication());
		dao.addUser(user("alice", "pw1"));
		dao.addUser(user("bob", "pw2"));
		// This is a duplicate of alice, so only two rows must remain and alice must keep pw1.
		dao.addUser(user("alice", "pw3"));
		List<User> users = dao.queryAllUsers();
		assertEquals(2, users.size());
		assertEquals("alice", users.get(0).getUserName());
		assertEquals("pw1", users.get(0).getPassword());

		// The password passed here is null, so the delete must match on the name alone.
		dao.deleteUser(user("alice", null));
		users = dao.queryAllUsers();
		assertEquals(1, users.size());
		assertEquals("bob", users.get(0).getUserName());
	}

	private static User user(String name, String password) {
		User user = new User();
		user.setUserName(name);
		user.setPassword(password);
		return user;
	}
}
