package com.galrivio.ilcore.controller;

import com.galrivio.ap.components.license.service.ILicenseService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.context.annotation.Conditional;
import org.springframework.core.type.AnnotatedTypeMetadata;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.GetMapping;

/**
 * Index controller.
 */
@Controller
@Conditional(RootIndexController.AuthProviderNotOpenIdCondition.class)
public class RootIndexController {
	
	/** The bean's logger. */
	private static final Logger LOG = LoggerFactory.getLogger(RootIndexController.class);
	
	/** The license service. */
	@Autowired
	private ILicenseService licenseService;
	
	/**
	 * Maps the root GET request to the index page.
	 * 
	 * @return the index page.
	 */
	@GetMapping(value= "/",
		    headers = "accept=text/html", // request with an Accept header HTML so it doesn't interfere with API requests
		    produces = "*/*")
	public String index(Model model) {
		String licenseeName = "";
		// Same rule as the front-end index: the suffix needs a license instance, a non-empty
		// licensee name and a valid key. Spring's StringUtils.isEmpty treats both null and "" as
		// empty.
		if (licenseService.getLicenseInstance() != null && !StringUtils.isEmpty(licenseService.getLicenseInstance().getLicenseeName()) 
				&& licenseService.getLicenseInstance().isHasValidKey()) {
			licenseeName = " - " + licenseService.getLicenseInstance().getLicenseeName();
		}
			
		model.addAttribute("licenseeName", licenseeName);
		LOG.debug("Returning Index page");
		return "index";
	}
	
	/**
	 * Matches unless the "auth.provider" property is "openid".
	 */
	static class AuthProviderNotOpenIdCondition implements Condition {

	    @Override
	    public boolean matches(ConditionContext context, AnnotatedTypeMetadata metadata) {
	        // The condition is checked when the context registers this bean. A missing property
	        // yields null, which is not "openid", so the controller is registered. Only the exact,
	        // case-sensitive value "openid" leaves "/" without this mapping.
	        String authProvider = context.getEnvironment().getProperty("auth.provider");
	        return !("openid".equals(authProvider));
	    }
	}
}
