/*
 * Supplies the extra boolean functions that @PreAuthorize expressions call, all judged against the
 * Authentication the base class holds. MethodSecurityConfig builds one instance per secured call
 * and sets the invoked target on it, and Spring then sets the filter and return objects on that
 * same instance, so these fields hold state for one evaluation only.
 */
package com.galrivio.ilcore.config;

import com.galrivio.ap.components.license.service.ILicenseService;
import com.galrivio.ap.components.loginmodule.util.ApLoginUtility;

import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.springframework.context.ApplicationContext;
import org.springframework.security.access.expression.SecurityExpressionRoot;
import org.springframework.security.access.expression.method.MethodSecurityExpressionOperations;
import org.springframework.security.core.Authentication;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * The functions the controllers' {@code @PreAuthorize} expressions use, on top of Spring Security's.
 */
public class AccessExpressionRoot extends SecurityExpressionRoot implements MethodSecurityExpressionOperations {

	/** The access right that includes every other. */
	private static final String FULL_ACCESS = "FULL_ACCESS";

	private final ApplicationContext context;

	private Object filterObject;

	private Object returnObject;

	private Object target;

	public AccessExpressionRoot(Authentication authentication, ApplicationContext context) {
		super(authentication);
		this.context = context;
	}

	/**
	 * @return whether the signed-in user holds one of the access rights (or FULL_ACCESS)
	 */
	public boolean hasAnyAccess(String... accessRights) {
		// FULL_ACCESS is checked first, so it passes any request; hasAuthority compares the raw
		// name with no role prefix, so a user holding FULL_ACCESS passes
		// hasAnyAccess('READ_CONFIGURATION').
		return hasAuthority(FULL_ACCESS) || hasAnyAuthority(accessRights);
	}

	/**
	 * @return whether a guest may come in (guest access enabled, the same rule as ResourceServerConfig's)
	 *         or the signed-in user holds one of the access rights
	 */
	public boolean hasAnyAccessOrGuest(String... accessRights) {
		// Only an anonymous caller gets the guest rule; a signed-in user without the rights is
		// refused even when guests are enabled.
		if (isAnonymous()) {
			String guestEnabled = ApLoginUtility.getSettingValueByKey("isGuestEnabled", "false");
			// A missing setting falls back to "false", but an empty value counts as enabled, and
			// "TRUE" also enables because parseBoolean ignores case.
			return StringUtils.isEmpty(guestEnabled) || Boolean.parseBoolean(guestEnabled);
		}
		return hasAnyAccess(accessRights);
	}

	/**
	 * @return the setting mqtt.enabled (default false)
	 */
	public boolean isMqttEnabled() {
		return Boolean.parseBoolean(context.getEnvironment().getProperty("mqtt.enabled", "false"));
	}

	/**
	 * @return whether the current request comes from a loopback address
	 */
	public boolean isLocalRequest() {
		RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
		// With no servlet request bound, such as on another thread, the request is never treated
		// as local.
		if (!(attributes instanceof ServletRequestAttributes)) {
			return false;
		}
		HttpServletRequest request = ((ServletRequestAttributes) attributes).getRequest();
		String address = request.getRemoteAddr();
		try {
			return address != null && InetAddress.getByName(address).isLoopbackAddress();
		} catch (UnknownHostException e) {
			return false;
		}
	}

	/**
	 * @return whether the licence grants the feature (asks the licence component)
	 */
	public boolean hasLicenseFeature(String feature) {
		// The licence service is fetched from the context on every call rather than held in a
		// field.
		return context.getBean(ILicenseService.class).hasFeature(feature);
	}

	@Override
	public void setFilterObject(Object filterObject) {
		this.filterObject = filterObject;
	}

	@Override
	public Object getFilterObject() {
		return filterObject;
	}

	@Override
	public void setReturnObject(Object returnObject) {
		this.returnObject = returnObject;
	}

	@Override
	public Object getReturnObject() {
		return returnObject;
	}

	/**
	 * Sets the object the secured method is called on.
	 */
	public void setThis(Object target) {
		this.target = target;
	}

	@Override
	public Object getThis() {
		return target;
	}
}
