/*
 * Answers HTML GET requests for many front-end paths with the "index" view. It adds a
 * "licenseeName" model attribute that carries a suffix only when a valid license names a licensee.
 */
package com.galrivio.ilcore.controller;

import com.galrivio.ap.components.license.service.ILicenseService;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;

/**
 * Index controller.
 */
@Controller
public class IndexController {
	
	/** The bean's logger. */
	private static final Logger LOG = LoggerFactory.getLogger(IndexController.class);
	
	/** The license service. */
	@Autowired
	private ILicenseService licenseService;
	
	/**
	 * Maps all valid front-end GET requests to the index page.
	 * 
	 * @return the index page.
	 */
	@GetMapping(value= {"/profilemanagement", "/profilemanagement/*",
						 "/user-management", "/user-management/*",
						 "/role-management", "/role-management/*",
						 "/group-management", "/group-management/*",
						 "/config", "/config/*", "/config/*/*", "/longterm", "/longterm/*", "/stats", "/stats/*", 
					  	 "/config/systemView/*", "/longterm/*/*", "/current-results", "/current-results/*/*/*/*",  
						 "/system-status", "/timeline", "/search", "/search/*/*", "/export-data", 
						  "/config/maintenance", "/config/backupRestore", "/system-list", "/conveyor-belt", "/custom-dashboards", "/dynamic-dashboard"},
		    headers = "accept=text/html", // request with an Accept header HTML so it doesn't interfere with API requests
		    produces = "*/*")
	public String index(Model model) {
		// The empty default means the attribute is always set, even with no license or an invalid
		// one.
		String licenseeName = "";
		// The service is asked again for each check. All three must hold: an instance exists, its
		// name is neither null nor "", and its key is valid.
		if (licenseService.getLicenseInstance() != null && !StringUtils.isEmpty(licenseService.getLicenseInstance().getLicenseeName()) 
				&& licenseService.getLicenseInstance().isHasValidKey()) {
			// For a licensee named "Plant A" the suffix is " - Plant A".
			licenseeName = " - " + licenseService.getLicenseInstance().getLicenseeName();
		}
			
		model.addAttribute("licenseeName", licenseeName);
		LOG.debug("Returning Index page");
		// The string is a view name for Spring's view resolver, not a redirect.
		return "index";
	}

}
