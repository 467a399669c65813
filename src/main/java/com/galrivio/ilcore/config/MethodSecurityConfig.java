/*
 * Replaces the method security expression handler so every @PreAuthorize evaluation runs against a
 * fresh AccessExpressionRoot, which lets expressions call its extra functions by name.
 */
package com.galrivio.ilcore.config;

import org.aopalliance.intercept.MethodInvocation;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.access.expression.method.DefaultMethodSecurityExpressionHandler;
import org.springframework.security.access.expression.method.MethodSecurityExpressionHandler;
import org.springframework.security.access.expression.method.MethodSecurityExpressionOperations;
import org.springframework.security.authentication.AuthenticationTrustResolverImpl;
import org.springframework.security.config.annotation.method.configuration.EnableGlobalMethodSecurity;
import org.springframework.security.config.annotation.method.configuration.GlobalMethodSecurityConfiguration;
import org.springframework.security.core.Authentication;

/**
 * Enables the controllers' {@code @PreAuthorize} checks, whose expressions may use the functions of
 * {@link AccessExpressionRoot} (hasAnyAccess, hasAnyAccessOrGuest, isMqttEnabled, isLocalRequest,
 * hasLicenseFeature) besides Spring Security's own.
 */
@Configuration
@EnableGlobalMethodSecurity(prePostEnabled = true)
public class MethodSecurityConfig extends GlobalMethodSecurityConfiguration {

	@Autowired
	private ApplicationContext context;

	@Override
	protected MethodSecurityExpressionHandler createExpressionHandler() {
		// createSecurityExpressionRoot runs once per secured call, so each evaluation gets its own
		// root with its own filter and return objects.
		DefaultMethodSecurityExpressionHandler handler = new DefaultMethodSecurityExpressionHandler() {
			@Override
			protected MethodSecurityExpressionOperations createSecurityExpressionRoot(Authentication authentication,
					MethodInvocation invocation) {
				AccessExpressionRoot root = new AccessExpressionRoot(authentication, context);
				// Exposes the invoked controller as this in expressions.
				root.setThis(invocation.getThis());
				root.setPermissionEvaluator(getPermissionEvaluator());
				// isAnonymous(), which hasAnyAccessOrGuest relies on, asks this resolver.
				root.setTrustResolver(new AuthenticationTrustResolverImpl());
				// The role hierarchy and prefix come from the configuration class, so hasRole
				// checks behave as they do with the default root.
				root.setRoleHierarchy(getRoleHierarchy());
				root.setDefaultRolePrefix(getDefaultRolePrefix());
				return root;
			}
		};
		// Lets expressions reach beans with the @name syntax.
		handler.setApplicationContext(context);
		return handler;
	}
}
