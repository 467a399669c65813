// Stand-in for the login module's user, group and settings store: everything the sign-in stand-in
// knows comes from one plain properties file (by default stubs/signin-users.properties):
//   group.<name>.id=<number>          group.<name>.displayName=<text>   group.<name>.access=<RIGHT>,<RIGHT>
//   user.<name>.id=<number>           user.<name>.token=<bearer token>  user.<name>.groups=<group>,<group>
//   setting.<key>=<value>             (e.g. setting.isGuestEnabled=false)
// A user's access rights are those of its groups; a bearer token names exactly one user.
package com.galrivio.ap.components.loginmodule;

import com.galrivio.ap.components.loginmodule.model.ApLoginGroupsEntity;
import com.galrivio.ap.components.loginmodule.model.ApLoginUserProfileEntity;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The users, groups, access rights and settings read from the sign-in file.
 */
public class ApLoginUserFile {

	private static final Logger LOG = LoggerFactory.getLogger(ApLoginUserFile.class);

	private static final String USER = "user.";
	private static final String GROUP = "group.";
	private static final String SETTING = "setting.";

	private final Map<String, ApLoginGroupsEntity> groupsByName = new LinkedHashMap<>();

	private final Map<String, ApLoginUserProfileEntity> usersByName = new LinkedHashMap<>();

	private final Map<String, ApLoginUserProfileEntity> usersByToken = new HashMap<>();

	private final Map<String, String> settings = new ConcurrentHashMap<>();

	/**
	 * Reads the sign-in file.
	 *
	 * @param path the file's path (relative paths resolve against the working directory)
	 * @throws IllegalStateException when the file cannot be read or is inconsistent
	 */
	public ApLoginUserFile(String path) {
		Path file = Paths.get(path);
		Properties props = new Properties();
		try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
			props.load(reader);
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read the sign-in file " + file.toAbsolutePath(), e);
		}
		Map<String, Map<String, String>> groups = new LinkedHashMap<>();
		Map<String, Map<String, String>> users = new LinkedHashMap<>();
		for (String key : new TreeSet<>(props.stringPropertyNames())) {
			String value = props.getProperty(key).trim();
			if (key.startsWith(SETTING)) {
				settings.put(key.substring(SETTING.length()), value);
			} else if (key.startsWith(GROUP)) {
				putAttribute(groups, key, GROUP.length(), value);
			} else if (key.startsWith(USER)) {
				putAttribute(users, key, USER.length(), value);
			} else {
				throw new IllegalStateException("Unknown key in the sign-in file: " + key);
			}
		}
		groups.forEach(this::addGroup);
		users.forEach(this::addUser);
		LOG.info("Sign-in file {}: {} users, {} groups, {} settings", file, usersByName.size(), groupsByName.size(),
				settings.size());
	}

	private static void putAttribute(Map<String, Map<String, String>> target, String key, int start, String value) {
		int dot = key.lastIndexOf('.');
		if (dot <= start) {
			throw new IllegalStateException("Malformed key in the sign-in file: " + key);
		}
		target.computeIfAbsent(key.substring(start, dot), name -> new HashMap<>()).put(key.substring(dot + 1), value);
	}

	private void addGroup(String name, Map<String, String> attributes) {
		ApLoginGroupsEntity group = new ApLoginGroupsEntity();
		group.setName(name);
		group.setId(parseId("group " + name, attributes.remove("id")));
		String displayName = attributes.remove("displayName");
		group.setDisplayName(displayName == null ? name : displayName);
		group.setAccessRights(Collections.unmodifiableSet(splitList(attributes.remove("access"))));
		checkNoneLeft("group " + name, attributes);
		if (groupsByName.values().stream().anyMatch(other -> other.getId().equals(group.getId()))) {
			throw new IllegalStateException("Duplicate group id " + group.getId() + " in the sign-in file");
		}
		groupsByName.put(name, group);
	}

	private void addUser(String name, Map<String, String> attributes) {
		ApLoginUserProfileEntity user = new ApLoginUserProfileEntity();
		user.setUserName(name);
		user.setId(parseId("user " + name, attributes.remove("id")));
		Set<ApLoginGroupsEntity> userGroups = new LinkedHashSet<>();
		for (String groupName : splitList(attributes.remove("groups"))) {
			ApLoginGroupsEntity group = groupsByName.get(groupName);
			if (group == null) {
				throw new IllegalStateException("User " + name + " names unknown group " + groupName);
			}
			userGroups.add(group);
		}
		user.setGroups(Collections.unmodifiableSet(userGroups));
		String token = attributes.remove("token");
		checkNoneLeft("user " + name, attributes);
		if (token == null || token.isEmpty()) {
			throw new IllegalStateException("User " + name + " has no token in the sign-in file");
		}
		if (usersByToken.containsKey(token)) {
			throw new IllegalStateException("User " + name + " shares its token with user "
					+ usersByToken.get(token).getUserName());
		}
		if (usersByName.values().stream().anyMatch(other -> other.getId().equals(user.getId()))) {
			throw new IllegalStateException("Duplicate user id " + user.getId() + " in the sign-in file");
		}
		usersByName.put(name, user);
		usersByToken.put(token, user);
	}

	private static Long parseId(String what, String value) {
		try {
			return Long.valueOf(value);
		} catch (NumberFormatException e) {
			throw new IllegalStateException("The " + what + " needs a numeric id in the sign-in file, not " + value, e);
		}
	}

	private static void checkNoneLeft(String what, Map<String, String> attributes) {
		if (!attributes.isEmpty()) {
			throw new IllegalStateException("Unknown attributes of " + what + " in the sign-in file: " + attributes.keySet());
		}
	}

	private static Set<String> splitList(String value) {
		Set<String> items = new LinkedHashSet<>();
		if (value != null) {
			for (String item : value.split(",")) {
				if (!item.trim().isEmpty()) {
					items.add(item.trim());
				}
			}
		}
		return items;
	}

	/**
	 * @return the user the bearer token names, if any
	 */
	public Optional<ApLoginUserProfileEntity> findUserByToken(String token) {
		return Optional.ofNullable(token == null ? null : usersByToken.get(token));
	}

	/**
	 * @return the user with that name, if any
	 */
	public Optional<ApLoginUserProfileEntity> findUserByName(String userName) {
		return Optional.ofNullable(userName == null ? null : usersByName.get(userName));
	}

	/**
	 * @return the user with that id, if any
	 */
	public Optional<ApLoginUserProfileEntity> findUserById(Long id) {
		return usersByName.values().stream().filter(user -> user.getId().equals(id)).findFirst();
	}

	/**
	 * @return all groups, sorted by name
	 */
	public List<ApLoginGroupsEntity> getGroups() {
		return new ArrayList<>(groupsByName.values());
	}

	/**
	 * @return the access rights the user's groups grant
	 */
	public Set<String> getAccessRights(ApLoginUserProfileEntity user) {
		Set<String> rights = new LinkedHashSet<>();
		user.getGroups().forEach(group -> rights.addAll(group.getAccessRights()));
		return rights;
	}

	/**
	 * @return the setting's value, or the default when the file does not set it
	 */
	public String getSetting(String key, String defaultValue) {
		return settings.getOrDefault(key, defaultValue);
	}

	/**
	 * Changes a setting for the running program (the file itself is left as it is).
	 */
	public void putSetting(String key, String value) {
		settings.put(key, value);
	}
}
