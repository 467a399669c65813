/*
 * Sets up OAuth2 resource-server security: which paths and methods are public, which need
 * authentication, which are limited to localhost, and which security headers every response
 * carries. At startup init builds the Content-Security-Policy string into a static field, and
 * configureResponseHeaderForSecurity reads it later, so init must run first. configure reads the
 * isGuestEnabled setting, adds one of two permit lists, then adds shared rules and finally
 * catch-all authentication rules. The registry applies the first matcher that fits a request, so
 * the order in which rules are added decides the result.
 */
package com.galrivio.ilcore.config;

import static org.springframework.http.HttpMethod.GET;
import static org.springframework.http.HttpMethod.POST;
import static org.springframework.http.HttpMethod.PUT;

import com.galrivio.ap.components.loginmodule.util.ApLoginUtility;

import java.time.temporal.ChronoUnit;

import javax.annotation.PostConstruct;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpMethod;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configurers.ExpressionUrlAuthorizationConfigurer;
import org.springframework.security.oauth2.config.annotation.web.configuration.EnableResourceServer;
import org.springframework.security.oauth2.config.annotation.web.configuration.ResourceServerConfigurerAdapter;
import org.springframework.security.web.header.writers.HstsHeaderWriter;
import org.springframework.security.web.header.writers.ReferrerPolicyHeaderWriter;
import org.springframework.security.web.util.matcher.AntPathRequestMatcher;
import org.springframework.security.web.util.matcher.AnyRequestMatcher;
import org.springframework.security.web.util.matcher.RequestMatcher;

/**
 * Enables a resource server whose request rules come from the configure override below; the path
 * constants are joined to version prefixes such as "/fa/api/v1" to form the matched URLs.
 */
@EnableResourceServer
@Configuration
public class ResourceServerConfig extends ResourceServerConfigurerAdapter {

	/**
	 * Bound from the mqtt.enabled property; false when the property is absent.
	 */
	@Value("${mqtt.enabled:false}")
	private Boolean mqttEnabled;

	private static final String LICENSE_URL = "/config/license";
	private static final String WEBSOCKET_URL = "/websocket/sockjs";
	private static final String I18N_GET_LOCALE_LIST = "/api/i18nl10n/v1/getLocaleList";
	/**
	 * Segments like {facilityId:.*} are Ant path variables whose regex accepts any text within one
	 * segment, so "/config/facility/42/system/aap" matches.
	 */
	private static final String AAP_SYSTEM_URL = "/config/facility/{facilityId:.*}/system/aap";
	private static final String AAP_SYSTEMBYID_URL = "/config/facility/{facilityId:.*}/system/aap/{systemId:.*}";
	private static final String AAP_SYSTEM_GROUP_URL = "/config/facility/{facilityId:.*}/system-group/aap";

	private static final String AAP_RDTProperty_URL = "/facility/aap/rdtProperty";
	private static final String FACILITY_URL = "/config/facility";

	/**
	 * The trailing * matches exactly one segment, such as "/localized/message/subcategory/errors",
	 * but no deeper path.
	 */
	private static final String I18M_GET_LOCALIZEDTEXT_URL = "/localized/message/subcategory/*";
	private static final String LICENSE_INFO_URL = "/config/license/info/product";
	private static final String LICENSE_UNDO_URL = "/config/license/undo";

	/**
	 * These cache refresh paths are only made public as GETs in the guest-disabled branch; in the
	 * other branch the broad GET permit covers them.
	 */
	private static final String CACHE_SYSTEM_REFRESH = "/config/system/refresh";
	private static final String CACHE_FACILITY_REFRESH = "/config/facility/refresh";
	private static final String CACHE_MEDIASERVER_REFRESH = "/config/media-server/refresh";

	private static final String SYSTEM_EXPORT_URL = "/config/facility/{facilityId:.*}/system/export/{systemId:.*}";
	/**
	 * {systemId} has no regex, so by default it matches any single segment.
	 */
	private static final String SYSTEM_HEARTBEAT_URL = "/facility/{facilityId:.*}/system/{systemId}/health";
	private static final String SYSTEM_GROUP_HEARTBEAT_URL = "/facility/{facilityId:.*}/systemGroup/{systemGroupId}/health";

	private static final String MAXWELL_PARAM_CONFIG = "/config/params/facility/{facilityId:.*}/system/{systemId:.*}";

	private static final String LINKED_SEARCH = "/search/linkedObjects";

	private static final String FACILITY_SUMMARY_DATA_STATUS_URL = "/facility/{facilityId:.*}/status/current";

	private static final String FACILITY_DAILY_CHART_DATA_URL = "/facility/{facilityId:.*}/statistics/readrate/daily";
	private static final String FACILITY_HOURLY_CHART_DATA_URL = "/facility/{facilityId:.*}/statistics/readrate/hourly";

	private static final String SEARCH_EXPORT = "/search/export";

	private static final String SEACRH_EXECUTE = "/search/execute";
	private static final String FACILITY_HEALTH_DATA_STATUS_URL = "/facility/{facilityId:.*}/status/health";

	private static final String FACILITY_PERFORMANCE_DATA_STATUS_URL = "/facility/{facilityId:.*}/status/performance";

	private static final String SEACRH_EXECUTE_WITH_TIMEFRAME = "/search/execute-with-timeframe";
	
	private static final String NORCA_API_ROOT = "/facility/{facilityId:.*}/norcaSummary"; 

	/**
	 * Null until init runs; configure passes this value as the CSP header, so it must already be
	 * set by then.
	 */
	private static String CONTENT_SECURITY_POLICY_VALUES = null;

	/**
	 * Builds the Content-Security-Policy header value.
	 */
	@PostConstruct
	void init() {
		// default-src 'none' blocks every resource type that the directives after it do not allow
		// by name.
		StringBuilder contentSecurityPolicyBuilder = new StringBuilder();
		contentSecurityPolicyBuilder.append("default-src 'none'; ")
				.append("script-src 'self'; ")
				.append("style-src 'self' 'unsafe-inline' blob:; ")
				.append("font-src 'self'; ")
				.append("img-src 'self' data: blob:; ")
				.append("connect-src 'self'; ")
				.append("base-uri 'self'; ")
				.append("form-action 'self'; ")
				.append("frame-ancestors 'none'; ")
				.append("frame-src https:;");

		// The field is static, so every instance shares the one policy string built here.
		CONTENT_SECURITY_POLICY_VALUES = contentSecurityPolicyBuilder.toString();
	}

	/**
	 * guestEnabled is read only when this method runs, so the choice of branch is fixed from that
	 * point on.
	 */
	@Override
	public void configure(HttpSecurity http) throws Exception {
		// "false" is passed as the fallback value for the isGuestEnabled setting.
		String guestEnabled = ApLoginUtility.getSettingValueByKey("isGuestEnabled", "false");
		// CORS is turned on and CSRF protection is disabled before the registry is obtained, so
		// the rules below apply to requests that carry no CSRF token.
		ExpressionUrlAuthorizationConfigurer<HttpSecurity>.ExpressionInterceptUrlRegistry registry = http.cors().and().csrf().disable().authorizeRequests();

		// Headers are set on the same HttpSecurity before the rules; this order does not change
		// which paths match.
		configureHSTSForResponses(http);
		configureResponseHeaderForSecurity(http);

		// Guest access explicitly disabled: only a fixed set of GET endpoints is public
		if (!StringUtils.isEmpty(guestEnabled) && !Boolean.valueOf(guestEnabled)) {

		// This branch runs only when the setting is non-empty and Boolean.valueOf gives false, for
		// example "false" or "no". An empty value, or "true" in any letter case, goes to the else
		// branch. Here only these exact GET paths become public.
		registry.antMatchers(GET, "/fa/api/v1" + AAP_SYSTEM_URL).permitAll()
			.antMatchers(GET, "/fa/api/v1" + AAP_SYSTEMBYID_URL).permitAll()
			.antMatchers(GET, "/fa/api/v1" + AAP_SYSTEM_GROUP_URL).permitAll()
			.antMatchers(GET, "/fa/api/v1" + AAP_RDTProperty_URL).permitAll()
			.antMatchers(GET, "/fa/api/v1" + FACILITY_URL).permitAll()
			.antMatchers(GET, "/fa/api/v1" + I18N_GET_LOCALE_LIST).permitAll()
			.antMatchers(GET, "/fa/api/v1" + I18M_GET_LOCALIZEDTEXT_URL).permitAll()
			.antMatchers(GET, "/fa/api/v1" + WEBSOCKET_URL).permitAll()
			.antMatchers(GET, WEBSOCKET_URL).permitAll()
			.antMatchers(GET, "/fa/api/v1" + LICENSE_INFO_URL).permitAll()
			.antMatchers(GET, "/fa/api/v1" + CACHE_SYSTEM_REFRESH).permitAll()
			.antMatchers(GET, "/fa/api/v1" + CACHE_FACILITY_REFRESH).permitAll()
			.antMatchers(GET, "/fa/api/v1" + CACHE_MEDIASERVER_REFRESH).permitAll()
			.antMatchers(GET, "/api/v1/settings").permitAll()
			.antMatchers(GET, "/api/v1/settings/auth/provider").permitAll()
			.antMatchers(GET, "/api/v1/privilege/all").permitAll()
			.antMatchers(GET, "/api/v1/preferences/global").permitAll()
			.antMatchers(GET, "/fa/api/v1" + NORCA_API_ROOT+"/**").permitAll();
		} else {
		// Order matters here. A GET to "/fa/api/v1/config/params/facility/7/system/3" first hits
		// the MAXWELL_PARAM_CONFIG rule, which names no method, so it needs authentication even
		// though the next line would permit it. Otherwise every GET under "/fa/api/v1/" and
		// "/api/v1/" is public in this branch, and only the listed POSTs are.
		registry.antMatchers(POST , "/fa/api/v1" + SYSTEM_EXPORT_URL).authenticated()
			.antMatchers("/fa/api/v1" + MAXWELL_PARAM_CONFIG).authenticated()
			.antMatchers(GET, "/fa/api/v1/**").permitAll()
			.antMatchers(GET, "/api/v1/**").permitAll()
			.antMatchers(POST, "/fa/api/v1" + SYSTEM_HEARTBEAT_URL).permitAll()
			.antMatchers(POST, "/fa/api/v1" + SYSTEM_GROUP_HEARTBEAT_URL).permitAll()
			.antMatchers(POST, "/fa/api/v1/search/execute").permitAll()
			.antMatchers(POST, "/fa/api/v1/search/execute/v2").permitAll()
			.antMatchers(POST, "/fa/api/v1" + SEACRH_EXECUTE_WITH_TIMEFRAME).permitAll()
			.antMatchers(POST, "/fa/api/v1" + LINKED_SEARCH).permitAll();
		}

		// Applies in both branches. In the else branch the v1 GET paths were already permitted
		// above, so these lines mainly change the result for the guest-disabled branch and for the
		// v2 and v3 paths.
		registry.antMatchers(GET, "/fa/api/v1" + FACILITY_SUMMARY_DATA_STATUS_URL,
						"/fa/api/v2" + FACILITY_SUMMARY_DATA_STATUS_URL,
						"/fa/api/v3" + FACILITY_SUMMARY_DATA_STATUS_URL).permitAll()
				.antMatchers(GET, "/fa/api/v1" + FACILITY_DAILY_CHART_DATA_URL).permitAll()
				.antMatchers(GET, "/fa/api/v1" + FACILITY_HOURLY_CHART_DATA_URL).permitAll()
				.antMatchers(POST, "/fa/api/v1" + SEACRH_EXECUTE).permitAll()
				.antMatchers(POST, "/fa/api/v1" + SEACRH_EXECUTE_WITH_TIMEFRAME).permitAll()
				.antMatchers(POST, "/fa/api/v1" + SEARCH_EXPORT).permitAll()
				.antMatchers(GET, "/fa/api/v2" + FACILITY_HEALTH_DATA_STATUS_URL).permitAll()
				.antMatchers(GET, "/fa/api/v2" + FACILITY_PERFORMANCE_DATA_STATUS_URL).permitAll()
		;
		registry.antMatchers(GET, "/fa/api/v1/facility/{facilityId:.*}/shifts").permitAll();
		registry.antMatchers(POST, "/api/v1/token").permitAll();
		registry.antMatchers(POST, "/api/v1/token/openid").permitAll();
		registry.antMatchers(GET, "/api/v1/panda/notification").permitAll();
		registry.antMatchers(GET, "/fa/api/v1/config/controlbox").permitAll();
		registry.antMatchers(GET, "/fa/api/v1/config/controlbox/list").permitAll();
		registry.antMatchers(GET, "/fa/api/v1" + LICENSE_INFO_URL).permitAll();
		registry.antMatchers(GET, "/fa/api/v1/facility/{facilityId:.*}/panda/**").permitAll();
		registry.antMatchers(PUT, "/fa/api/v1/controlboxobject/save").authenticated();
		registry.antMatchers(PUT, "/fa/api/v1/config/image-server/sync").authenticated();


		// Allow swagger ui and open api docs only from localhost (127.0.0.1 / ::1)
		registry.antMatchers(
				"/v2/api-docs/**",
				"/v3/api-docs/**",
				"/swagger-ui/**",
				"/swagger-ui.html",
				"/swagger-resources/**").access("hasIpAddress('127.0.0.1') or hasIpAddress('::1')");

		// Any other request under /fa/api/v1/ and /api/v1/ requires authentication
		registry.antMatchers(POST, LICENSE_URL).authenticated()
			.antMatchers(PUT, LICENSE_UNDO_URL).authenticated()
			.antMatchers("/fa/api/v1/**").authenticated()
			.antMatchers("/api/v1/**").authenticated();
	}

	/**
	 * Configures the HSTS headers for all URLs expect for URL defined i.e. "/api/v1/report".
	 * <p>Note:When using custom request matchers, HSTS is not automatically added to the response, i.e.
	 * the requestMatches() must be the first in the filter chain.
	 * This is because Spring Security will not make assumptions or modifications to a customized request matcher.</p>
	 *
	 * @param http
	 * @throws Exception
	 */
	private void configureHSTSForResponses(HttpSecurity http) throws Exception {
		//Configuring HSTS header for all requests except for request matcher defined via HstsHeaderWriter(ie "/api/v1/report").
		http.headers()
				.httpStrictTransportSecurity()
				//Any other request must have header except for url defined in HstsHeaderWriter, thus use "AnyRequestMatcher.INSTANCE"
				.requestMatcher(AnyRequestMatcher.INSTANCE)
				//Configuring HSTS header for one year
				.maxAgeInSeconds(ChronoUnit.YEARS.getDuration().getSeconds());

		//Configuring the header
		RequestMatcher reportingRequestMatcher = new AntPathRequestMatcher("/api/v1/report", HttpMethod.GET.toString());
		//by providing 0 for "maxAgeInSeconds", here it will delete the HSTS header as used in "/api/v1/report"
		http.headers().addHeaderWriter(new HstsHeaderWriter(reportingRequestMatcher, 0, true));
	}

	/**
	 * Configure CSP and Referrer-Policy on ResponseHeader.
	 *
	 * @param http
	 * @throws Exception
	 */
	private void configureResponseHeaderForSecurity(HttpSecurity http) throws Exception {
		//Configure general Content Security Policy (CSP) and Referrer Policy
		//for Client Requests.

		//Content Security Policy (CSP)
		http.headers().contentSecurityPolicy(CONTENT_SECURITY_POLICY_VALUES);

		//Referrer Policy
		//STRICT_ORIGIN_WHEN_CROSS_ORIGIN: the full URL is sent to the same origin, only the origin is sent
		//cross-origin while the protocol security level stays the same (HTTPS->HTTPS),
		//and nothing is sent to a less secure destination (eg HTTPS->HTTP).
		http.headers().referrerPolicy(ReferrerPolicyHeaderWriter.ReferrerPolicy.STRICT_ORIGIN_WHEN_CROSS_ORIGIN);
	}

}
