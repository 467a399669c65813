/*
 * Manages stored integrated application server records: it lists them according to the logged-in
 * user's groups, creates, updates and deletes them, and fetches remote tokens for them. Reads and
 * writes go through the repository. The converter turns entities into DTOs, taking a group
 * id-to-display-name map for listings, and the validator checks input before anything is saved.
 * After a save, or after an update that changes the URL, the trusted-license step runs: it cuts
 * the server URL down to scheme and authority, checks the license info for that host, obtains a
 * remote token, applies the license and records whether it took. A delete or a URL change also
 * removes the remote token stored for the username and old URL.
 */
package com.galrivio.ilcore.service.config;

import com.nimbusds.oauth2.sdk.util.StringUtils;
import com.galrivio.ap.components.broker.dto.RemoteAppTokenDTO;
import com.galrivio.ap.components.broker.entity.RemoteAppTokenEntity;
import com.galrivio.ap.components.broker.license.trusted.services.ITrustedLicenseService;
import com.galrivio.ap.components.broker.service.IRemoteAppTokenService;
import com.galrivio.ap.components.license.dto.LicenseDTO;
import com.galrivio.ap.components.loginmodule.model.ApLoginGroupsEntity;
import com.galrivio.ap.components.loginmodule.model.ApLoginUserProfileEntity;
import com.galrivio.ap.components.loginmodule.repository.IApLoginUserProfileRepository;
import com.galrivio.ap.components.loginmodule.service.IApLoginGroupService;
import com.galrivio.ap.components.loginmodule.settings.configuration.constant.ApLoginUserConstants;
import com.galrivio.ap.components.loginmodule.settings.errors.ApLoginEntityNotFoundException;
import com.galrivio.ap.components.loginmodule.settings.errors.ApLoginInvalidRequestException;
import com.galrivio.ap.components.loginmodule.settings.security.IApLoginCustomUserDetailsService;
import com.galrivio.ap.global.exception.BaseException;
import com.galrivio.ap.global.exception.ParameterValidationException;
import com.galrivio.il.commons.model.global.config.IntegratedAppServerDTO;
import com.galrivio.ilcore.dao.entity.hibernate.config.IntegratedAppServer;
import com.galrivio.ilcore.dao.hibernate.config.repository.IIntegratedAppServerRepo;
import com.galrivio.ilcore.exception.integratedappserver.IntegratedAppServerNotFoundException;
import com.galrivio.ilcore.util.IntegratedAppServerUtil;
import com.galrivio.ilcore.util.convertor.IntegratedAppServerConverter;
import com.galrivio.ilcore.util.validators.IntegratedAppServerValidators;

import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.ObjectUtils;

@Service
public class IntegratedAppService implements IIntegratedAppService {

	private static final Logger LOGGER = LoggerFactory.getLogger(IntegratedAppService.class);

	private IntegratedAppServerConverter converter;

	private IntegratedAppServerValidators validator;

	@Autowired
	private IntegratedAppServerUtil appServerUtil;

	@Autowired
	IRemoteAppTokenService remoteAppTokenService;

	@Autowired
	IIntegratedAppServerRepo integratedAppServerRepo;

	@Autowired
	private IApLoginUserProfileRepository userProfileRepository;

	@Autowired
	private IApLoginCustomUserDetailsService userService;

	@Autowired
	private IApLoginGroupService apLoginGroupService;

	@Autowired
	ITrustedLicenseService trustedLicenseService;

	/**
	 * Login name that marks an unauthenticated session; it is compared case-insensitively in
	 * getSubscribedIntegratedAppServerList.
	 */
	private static final String GUEST_USERNAME = "anonymousUser";

	/**
	 * Product names accepted by checkShouldTrustedLicenseApply; only the first product name in a
	 * host's license is matched against this list.
	 */
	private static final List<String> FV_PRODUCT_NAME = new ArrayList<String>() {

		private static final long serialVersionUID = 1L;
		{
			add("SICK Baggage Analytics");
			add("SICK Logistics Diagnostic Analytics");
			add("SICK Package Analytics");
			add("SICK Tire Analytics");
		}
	};

	@Override
	public List<IntegratedAppServerDTO> getAll() {
		return proccessIntegratedAppServers(getAllIntegratedApps());
	}

	/**
	 * Keeps only servers flagged guest-enabled and converts them the same way as the full listing.
	 */
	public List<IntegratedAppServerDTO> getAllIntegratedAppServerForGuest() {
		List<IntegratedAppServer> allIntegratedAppServers = integratedAppServerRepo.findAll();
		List<IntegratedAppServer> guestIntegratedAppServers = new ArrayList<IntegratedAppServer>();
		allIntegratedAppServers.forEach(appServer -> {
			if (appServer.isGuestEnabled()) {
				guestIntegratedAppServers.add(appServer);
			}
		});
		return proccessIntegratedAppServers(guestIntegratedAppServers);
	}

	/**
	 * Chooses the listing by caller. A guest session gets guest-enabled servers, and a name in the
	 * super-admin list or a member of a super-admin group gets every server. Anyone else gets the
	 * servers whose comma-separated group ids include one of the user's group ids.
	 */
	public List<IntegratedAppServerDTO> getSubscribedIntegratedAppServerList(String locale)
			throws ApLoginInvalidRequestException {
		String loggedInUserName = userService.getLoggedInUserName();
		if (loggedInUserName.equalsIgnoreCase(GUEST_USERNAME)) {
			return getAllIntegratedAppServerForGuest();
		}

		Long userId = userService.getLoggedInUserId();
		// A null id is rejected here, before the profile lookup below.
		if (ObjectUtils.isEmpty(userId)) {
			throw new ApLoginInvalidRequestException("Invalid User");

		}
		if (isUserSuperAdmin(loggedInUserName)) {
			return proccessIntegratedAppServers(integratedAppServerRepo.findAll());
		}
		// Optional.get throws NoSuchElementException when no profile has this id.
		ApLoginUserProfileEntity loginUserEntity = userProfileRepository.findById(userId).get();
		Set<ApLoginGroupsEntity> groups = loginUserEntity.getGroups();
		boolean isSuperAdmin = groups.stream()
				.anyMatch(group -> (ApLoginUserConstants.SUPER_ADMIN_GROUPS.contains(group.getName())));

		if (isSuperAdmin) {
			return proccessIntegratedAppServers(integratedAppServerRepo.findAll());
		}

		List<Long> groupIdList = new ArrayList<>();
		groups.stream().forEach(group -> {
			groupIdList.add(group.getId());
		});

		List<IntegratedAppServer> integratedAppServerList = getAllIntegratedApps();
		Map<Short, List<Long>> integratedAppServerMap = new HashMap<>();
		integratedAppServerList.forEach(integratedAppServer -> {
			// Each server's group ids are stored as one comma-separated string of numbers; for
			// example "3,7" maps this server's id to [3, 7]. A non-numeric entry makes
			// Long.parseLong throw NumberFormatException.
			String[] splitGroups = integratedAppServer.getGroupIds().split(",");
			List<Long> list = Arrays.asList(splitGroups).stream().map(strId -> Long.parseLong(strId))
					.collect(Collectors.toList());
			integratedAppServerMap.put(integratedAppServer.getId(), list);
		});

		List<Short> idList = new ArrayList<>();

		// For each of the user's groups, this collects the ids of servers that list that group.
		// With user groups 3 and 7 and a server listing "3,7", that server's id is added once per
		// matching group.
		groupIdList.forEach(groupId -> {
			idList.addAll(integratedAppServerMap.entrySet().stream()
					.filter(entry -> entry.getValue().contains(groupId)).map(Map.Entry::getKey)
					.collect(Collectors.toList()));
		});

		List<IntegratedAppServer> subscribedIntegratedAppServerList = integratedAppServerRepo.findAllById(idList);

		return proccessIntegratedAppServers(subscribedIntegratedAppServerList);
	}

	/**
	 * Matches the login name itself against the configured super-admin names; a blank name never
	 * matches.
	 */
	private boolean isUserSuperAdmin(String userName) {
		return StringUtils.isNotBlank(userName) && ApLoginUserConstants.SUPER_ADMIN_LIST.contains(userName);
	}

	/**
	 * Converts each entity with one group-name map, fetched once per call; a null or empty input
	 * gives an empty list.
	 */
	private List<IntegratedAppServerDTO> proccessIntegratedAppServers(
			List<IntegratedAppServer> integratedAppServerList) {
		List<IntegratedAppServerDTO> integratedAppServers = new ArrayList<>();
		Map<String, String> groupsNameMap = getGroupsNameMap();
		if (!ObjectUtils.isEmpty(integratedAppServerList)) {
			integratedAppServers = integratedAppServerList.stream()
					.map(appServer -> converter.convert(appServer, groupsNameMap)).collect(Collectors.toList());
		}
		return integratedAppServers;
	}

	/**
	 * Keys are group ids as decimal strings mapped to display names, so id 3 becomes "3". If the
	 * group service throws ApLoginEntityNotFoundException, the error is logged and null is
	 * returned.
	 */
	private Map<String, String> getGroupsNameMap() {
		List<ApLoginGroupsEntity> groups = null;
		try {
			groups = apLoginGroupService.getGroups();
			return groups.stream()
					.collect(Collectors.toMap(group -> String.valueOf(group.getId()), group -> group.getDisplayName()));
		} catch (ApLoginEntityNotFoundException e) {
			LOGGER.error("No groups available.");
		}
		return null;
	}

	@Override
	public IntegratedAppServerDTO getAppServer(String appServerName) {
		IntegratedAppServer appServer = getIntegratedAppServerByName(appServerName);
		if (ObjectUtils.isEmpty(appServer)) {
			return null;
		}
		return converter.convert(appServer);
	}

	@Override
	public void saveAppServer(IntegratedAppServerDTO integratedAppServerDTO) {

		// Validation runs before conversion, so nothing is stored for rejected input. The license
		// step then runs on the saved entity, and null means no hosts have been handled yet.
		validator.validate(integratedAppServerDTO, integratedAppServerDTO.getAppName());
		IntegratedAppServer integratedAppServer = saveIntegratedAppServer(converter.convert(integratedAppServerDTO));
		applyTrustedLicense(integratedAppServer, null);
	}

	public boolean updateAppServer(IntegratedAppServerDTO integratedAppServerDTO, String appServerName)
			throws BaseException {
		// When the body has no app name, the name from the argument is used, so validation and
		// conversion see the same name.
		if (ObjectUtils.isEmpty(integratedAppServerDTO.getAppName())) {
			integratedAppServerDTO.setAppName(appServerName);
		}
		// The incoming password is decoded. If decoding gives a non-blank value the DTO carries
		// the decoded form; otherwise it keeps what was sent.
		String password = decryptPassword(integratedAppServerDTO.getPassword());
		if (!StringUtils.isBlank(password)) {
			integratedAppServerDTO.setPassword(password);
		}
		validator.validateForUpdate(integratedAppServerDTO, appServerName);

		IntegratedAppServer appServer = getIntegratedAppServerByName(appServerName);
		if (ObjectUtils.isEmpty(appServer)) {
			throw new IntegratedAppServerNotFoundException("integratedAppServerNotFound");
		}
		// Captured before the update so that the token stored under the old URL can be deleted
		// afterwards.
		String previousURL = appServer.getUrl();
		// Only a URL change triggers a new license attempt and token removal; changing only the
		// password, for example, touches neither.
		boolean isApplyTrustedLicense = !appServer.getUrl().equals(integratedAppServerDTO.getUrl());
		IntegratedAppServer integratedAppServer = updateIntegratedAppServer(
				converter.convert(integratedAppServerDTO, appServer));
		if (isApplyTrustedLicense) {
			applyTrustedLicense(integratedAppServer, null);
			remoteAppTokenService.deleteRemoteAppToken(appServer.getUsername(), previousURL);
		}
		return true;
	}

	/**
	 * Throws when no server has this name. Otherwise it removes the row and then the remote token
	 * stored for that server's username and URL.
	 */
	public void deleteAppServer(String appServerName) {
		IntegratedAppServer appServer = getIntegratedAppServerByName(appServerName);
		if (ObjectUtils.isEmpty(appServer)) {
			throw new IntegratedAppServerNotFoundException("integratedAppServerNotFound");
		}
		deleteIntegratedAppServer(appServer.getId());
		remoteAppTokenService.deleteRemoteAppToken(appServer.getUsername(), appServer.getUrl());
	}

	@Autowired
	public void setConverter(IntegratedAppServerConverter converter) {
		this.converter = converter;
	}

	@Autowired
	public void setValidator(IntegratedAppServerValidators validator) {
		this.validator = validator;
	}

	/**
	 * Builds a token request from the stored username, the decoded stored password and the URL,
	 * and passes it to the remote token service. A MalformedURLException raised while building or
	 * fetching the token is rethrown as ParameterValidationException with the same message.
	 */
	public RemoteAppTokenEntity getIntegratedAppServiceToken(String appName)
			throws ConnectException, ParameterValidationException {
		IntegratedAppServer integratedAppServer = getIntegratedAppServerByName(appName);
		RemoteAppTokenEntity token = null;
		if (ObjectUtils.isEmpty(integratedAppServer)) {
			throw new IntegratedAppServerNotFoundException("integratedAppServerNotFound");
		}
		try {
			RemoteAppTokenDTO remoteAppToken = new RemoteAppTokenDTO(integratedAppServer.getUsername(),
					appServerUtil.decode(integratedAppServer.getPassword()), integratedAppServer.getUrl());
			token = remoteAppTokenService.getRemoteAppToken(remoteAppToken);
		} catch (MalformedURLException e) {
			throw new ParameterValidationException(e.getMessage());
		}
		return token;
	}

	/**
	 * When a set is given, it holds scheme-and-authority strings already handled in the current
	 * batch. Later servers on the same host are then recorded as licensed without another
	 * applyLicense call. Any exception from the token or license calls is logged and not rethrown,
	 * so callers carry on.
	 */
	private void applyTrustedLicense(IntegratedAppServer integrateAppServer,
			Set<String> alreadyAppliedLicenseToServerSet) {
		/**
		 * Apply trusted license snippet only for inbuild apps
		 */
		if (!integrateAppServer.getAppCode().equalsIgnoreCase("EXTERNAL")) {
			String url = null;
			try {
				url = getSchemeWithAuthority(integrateAppServer.getUrl());
			} catch (MalformedURLException e) {
				LOGGER.error("Trusted license can not be applied on {}, due to Malformed URL",
						integrateAppServer.getUrl());
			}

			// Stops before fetching a token when the host has no license info, or when its first
			// product is not in the accepted list.
			if (!checkShouldTrustedLicenseApply(url)) {
				LOGGER.error("Trusted license can not be applied on {}", url);
				return;
			}

			try {
				RemoteAppTokenEntity remoteAppTokenEntity = getIntegratedAppServiceToken(
						integrateAppServer.getAppName());
				boolean isLicenseApplied = false;
				if (alreadyAppliedLicenseToServerSet != null && alreadyAppliedLicenseToServerSet.contains(url)) {
					isLicenseApplied = true;
				} else {
					isLicenseApplied = trustedLicenseService.applyLicense(url, remoteAppTokenEntity.getTokenValue(),
							"DYNAMIC_DASHBOARD_FEATURES");

					if (alreadyAppliedLicenseToServerSet == null) {
						alreadyAppliedLicenseToServerSet = new HashSet<>();
					}
					alreadyAppliedLicenseToServerSet.add(url);
				}
				// The result is saved on the token entity, so each server's token records whether
				// the license took.
				remoteAppTokenEntity.setLicenseApplied(isLicenseApplied);
				remoteAppTokenService.saveLicenseAppliedStatus(remoteAppTokenEntity);
			} catch (Exception e) {
				LOGGER.error("Trusted license apply faild on DD Application", e);
			}
		}
	}

	private String getSchemeWithAuthority(String url) throws MalformedURLException {
		URL appUrl = new URL(url);
		return String.format("%s://%s", appUrl.getProtocol(), appUrl.getAuthority());
	}

	/**
	 * Returns true when license info exists and it either lists no product names or its first
	 * product name is in FV_PRODUCT_NAME. Product names after the first are not checked.
	 */
	private boolean checkShouldTrustedLicenseApply(String host) {
		LicenseDTO trustedLicenseDTO = trustedLicenseService.getLicenseInfo(host);
		if (ObjectUtils.isEmpty(trustedLicenseDTO)) {
			return false;
		}

		String[] trustedLicenseProductNames = trustedLicenseDTO.getProductNames();
		if (!ObjectUtils.isEmpty(trustedLicenseProductNames)
				&& !FV_PRODUCT_NAME.contains(trustedLicenseProductNames[0])) {
			return false;
		}
		return true;
	}

	@Override
	public void applyTrustedLicenseToAllIntegratedAppServer() {
		List<IntegratedAppServer> integratedAppServerList = getAllIntegratedApps();
		if (ObjectUtils.isEmpty(integratedAppServerList)) {
			return;
		}
		Set<String> alreadyAppliedLicenseToServerSet = new HashSet<String>();
		integratedAppServerList.forEach(integratedAppServer -> {
			applyTrustedLicense(integratedAppServer, alreadyAppliedLicenseToServerSet);
		});
	}

	/**
	 * Copies into a new ArrayList, so callers get a list they can modify.
	 */
	private List<IntegratedAppServer> getAllIntegratedApps() {
		List<IntegratedAppServer> result = new ArrayList<IntegratedAppServer>();
		result.addAll(integratedAppServerRepo.findAll());
		return result;
	}

	private IntegratedAppServer saveIntegratedAppServer(IntegratedAppServer integrateAppServer) {
		return integratedAppServerRepo.save(integrateAppServer);
	}

	private IntegratedAppServer updateIntegratedAppServer(IntegratedAppServer integrateAppServer) {
		return integratedAppServerRepo.save(integrateAppServer);
	}

	private void deleteIntegratedAppServer(short integrateAppServerId) {
		integratedAppServerRepo.deleteById(integrateAppServerId);
	}

	private IntegratedAppServer getIntegratedAppServerById(String integrateAppServerId) {
		return integratedAppServerRepo.findById(Short.valueOf(integrateAppServerId)).get();
	}

	/**
	 * Returns null when no server has this name; every caller checks the result with
	 * ObjectUtils.isEmpty.
	 */
	private IntegratedAppServer getIntegratedAppServerByName(String integrateAppServerAppName) {
		return integratedAppServerRepo.findByAppName(integrateAppServerAppName);
	}

	/**
	 * Returns the decoded password, or null when decoding throws or gives a blank string. The
	 * caller treats null as keeping the value that was sent.
	 */
	private String decryptPassword(String password) {
		try {
			String decryptPaswordapp = appServerUtil.decode(password);
			if (StringUtils.isBlank(decryptPaswordapp)) {
				return null;
			}
			return decryptPaswordapp;
		} catch (Exception e) {

		}
		return null;
	}

}
