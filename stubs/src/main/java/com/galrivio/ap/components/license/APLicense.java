// Stand-in for the licence component's APLicense (the loaded licence's features). This build has no
// licence: it always refuses, so no feature set is ever present.
package com.galrivio.ap.components.license;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * The features of the loaded licence. No licence is ever loaded here.
 */
@Component
public class APLicense {

	private static final Logger LOG = LoggerFactory.getLogger(APLicense.class);

	/**
	 * The licence features as JSON.
	 *
	 * @return always null: there is no licence, so there are no features.
	 */
	public JSONObject featuresAsJSON() {
		LOG.debug("No licence loaded: no features");
		return null;
	}
}
