/*
 * Models an authenticated user's profile read from a response: contacts, housing blocks with
 * flats, areas, role, permission and hidden menu actions. update() copies the profile into
 * UserPreferences only when its id matches the stored user id, so a profile for another user
 * leaves stored state untouched. Contact checks its email and phone against regular expressions.
 * Auth picks the first contact that passes each check, and it filters a menu list against the
 * hide_action names.
 */
package pl.wm.mobilneapi.network.callbacks.wrapers;

import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pl.wm.database.menus;
import pl.wm.mobilneapi.data.user.UserPreferences;

public class MAuth extends MBase {

	public Auth user;

	/**
	 * Expects user to be non-null, since user.id is read before any check.
	 */
	public void update() {
		long userId = UserPreferences.getInstance().getId();
		if (user.id == userId) {
			UserPreferences.getInstance().setRole(user.role).setAuth(user);
		}
	}

	public static class Contact {

		private static final String EMAIL_REGEX = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}";
		/**
		 * An optional leading plus, then at least six digits, spaces or plus signs, e.g. "+48 123
		 * 456" passes and "12345" fails as too short.
		 */
		private static final String PHONE_REGEX = "\\+?[0-9\\s+]{6,}";

		public String name;
		public String email;
		public String phone;
		public Long page_id;

		public boolean isValidEmail() {

			if (email == null) {
				return false;
			}

			// The pattern is compiled again on every call.
			Pattern pattern = Pattern.compile(EMAIL_REGEX);
			Matcher matcher = pattern.matcher(email);
			return matcher.matches();
		}

		public boolean isValidPhone() {

			if (phone == null) {
				return false;
			}

			Pattern pattern = Pattern.compile(PHONE_REGEX);
			Matcher matcher = pattern.matcher(phone);
			return matcher.matches();
		}
	}

	public static class Flat {
		public long id;
		public String name;

		public Flat(long id, String name) {
			this.id = id;
			this.name = name;
		}

		public long getId() {
			return id;
		}

		public String getName() {
			return name;
		}
	}

	public static class Block {

		public List<Flat> flats;
		public long id;
		public String name;
		public String address;

		@Nullable
		public List<Flat> getFlats() {
			return flats;
		}

		@Nullable
		public String getName() {
			return name;
		}

		public long getId() {
			return id;
		}
	}

	public static class Auth {

		public List<Contact> contact;
		public String extrarole;
		public long id;
		public List<Integer> areas;
		public String name;
		public String role;
		public int permission;
		public List<Block> shares;
		public List<String> hide_action;

		@Nullable
		public String getEmailContact() {

			// Returns the email of the first contact whose address passes the regex and skips
			// invalid ones; returns null when contact is null or no contact matches.
			if (contact != null) {
				for (Contact single : contact) {
					if (single.isValidEmail()) {
						return single.email;
					}
				}
			}

			return null;
		}

		@Nullable
		public String getPhoneContact() {

			// Same scan as getEmailContact, but over phone numbers and isValidPhone.
			if (contact != null) {
				for (Contact single : contact) {
					if (single.isValidPhone()) {
						return single.phone;
					}
				}
			}

			return null;
		}

		public int getPermission() {
			return permission;
		}

		@Nullable
		public List<Block> getBlocks() {
			return shares;
		}

		/**
		 * Returns the same allMenus list when nothing is hidden; otherwise it builds a new list of
		 * the menus whose action is not in hide_action, keeping their order.
		 */
		public List<menus> getAuthMenus(List<menus> allMenus) {

			if (hasHideActions()) {
				List<menus> authMenus = new ArrayList<>();

				for (menus m : allMenus) {
					if (!hide_action.contains(m.getAction())) {
						authMenus.add(m);
					}
				}

				allMenus = authMenus;
			}

			return allMenus;
		}

		/**
		 * A null and an empty hide_action are treated alike, so no filtering happens.
		 */
		public boolean hasHideActions() {
			return hide_action != null && !hide_action.isEmpty();
		}
	}
}
