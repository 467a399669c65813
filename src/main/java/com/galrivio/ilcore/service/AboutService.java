/*
 * Builds the list of value-and-label entries for an About view. The sources are remote /metaInfo
 * endpoints over REST, the local meta info service, the JVM, the datastore, the license product
 * utility, an installation properties file, a dashboard properties file, a socket probe and the
 * image server records. getAboutInfo drives everything and appends entries in a fixed order. The
 * private helpers turn a failed remote or file lookup into an empty value or a skipped entry
 * rather than an exception. Injected properties supply versions, URLs and the dashboard config
 * path.
 */
package com.galrivio.ilcore.service;

import com.galrivio.ap.fileutils.APFileUtils;
import com.galrivio.ap.global.exception.BaseException;
import com.galrivio.ap.global.exception.ConnectionFailureException;
import com.galrivio.ap.services.settings.service.AboutInfoService;
import com.galrivio.il.commons.service.IMetaInfoService;
import com.galrivio.il.commons.service.IPropertiesService;
import com.galrivio.ilcore.config.IServicesProperties;
import com.galrivio.ilcore.dao.IDatastoreMetaInfoDao;
import com.galrivio.ilcore.dao.service.IImageServerCommonService;
import com.galrivio.ilcore.util.ILicenseProductUtil;
import com.galrivio.ilcore.util.WebSocketCommunicationUtils;
import com.galrivio.ilcore.visualization.model.AboutPayloadDTO;

import io.netty.util.internal.StringUtil;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestOperations;
import org.springframework.web.util.UriComponentsBuilder;

@Service
public class AboutService implements IAboutService {

    /**
     * metabase.version, maxwell.version, http.mwc.url and dd.config.path have no default, so under
     * standard Spring placeholder resolution an unresolvable key stops this bean from being
     * created. bridge.enabled defaults to false.
     */
    @Value("${metabase.version}")
    private String metabaseVersion;

    @Value("${bridge.enabled:false}")
    private boolean bridgeEnabled;

    @Value("${maxwell.version}")
    private String maxwellVersion;

    @Value("${http.mwc.url}")
    private String maxwellUrl;
    
    /**
     * This path is joined to the file name by plain concatenation, so it must end with a path
     * separator.
     */
    @Value("${dd.config.path}")
    private String ddConfigPath;

    private static final Logger LOG = LoggerFactory.getLogger(AboutService.class);
    private static final String VERSION_IMPLEMENTATION_KEY = "Implementation-Version";
    private static final String JAVA_VERSION_PROPERTY_NAME = "java.version";
    private static final String FAIL_TO_READ_INSTALLATION_INFO = "fail to read installation info {}";
    private static final String META_INFO_URL = "/metaInfo";
    private static final String SUB_CATEGORY = "common";
    /**
     * This prefix is stripped from a media server version before comparison, so "<5" sorts as 5.
     */
    private static final String LESS_THAN="<";
    /**
     * Only strings made entirely of digits count as numeric; "5.1" or "v5" are compared as text.
     */
    private static final String NUMERICAL = "[0-9]+";
    private static final String DD_SERVER_HTTPS_PORT = "server.port";
    private static final String DD_SERVER_HTTP_PORT = "server.http.port";
        private static final String DD_SERVER_HTTP_ENABLED = "server.enable.http";
    

    @Autowired
    private IServicesProperties serviceConfiguration;
    
    @Autowired
    private IPropertiesService propertiesService;

    @Autowired
    private IMetaInfoService metaInfoService;

    @Autowired
    private IDatastoreMetaInfoDao dataStoreMetaInfoDao;

    @Autowired
    private IImageServerCommonService imageServerCommonService;

    @Autowired
    @Lazy
    private ILicenseProductUtil productUtil;

    @Autowired
    private RestOperations rest;

    @Autowired
    @Lazy
    private ILocalizedMessagesService localizationService;
    
    @Autowired
    AboutInfoService aboutInfoService;
       
    public boolean isBridgeEnabled() 
    {
        return this.bridgeEnabled;
    }

    public String getMetabaseVersion() 
    {
        return this.metabaseVersion;
    }

    public String getMaxwellVersion() 
    {
        return this.maxwellVersion;
    }

    public String getMaxwellUrl() 
    {
        return this.maxwellUrl;
    }

    /**
     * Each AboutPayloadDTO takes the value first and the label second. The labels for product
     * version and build date are localized for the given locale; all other labels are fixed
     * English text.
     */
    @Override
    public List<AboutPayloadDTO> getAboutInfo(String locale) throws BaseException {

        String version = localizationService.getLocalizedMessage("versionLabel", SUB_CATEGORY, locale);
        String buildDate = localizationService.getLocalizedMessage("buildDateLabel", SUB_CATEGORY, locale);

        List<AboutPayloadDTO> aboutInfo = new ArrayList<>();
        // getVersion returns an empty string when the remote call fails, so these two entries are
        // present even when the service cannot be reached.
        aboutInfo.add(new AboutPayloadDTO(this.getVersion(this.serviceConfiguration.getDacqUrl()), "Data Acquisition and Control"));
        aboutInfo.add(new AboutPayloadDTO(this.getVersion(this.serviceConfiguration.getAapUrl()), "Analytics and Processing"));
        // The local component's version comes from the in-process meta info map, not over HTTP.
        aboutInfo.add(new AboutPayloadDTO(this.readVersionInfo(this.metaInfoService.getMetaInfo()), "Services and Visualization"));
        aboutInfo.add(new AboutPayloadDTO(System.getProperty(JAVA_VERSION_PROPERTY_NAME), "Java"));

        String dBVersion = this.dataStoreMetaInfoDao.getReleaseVersion();
        // A null release version becomes an empty string, and the database name from the DAO
        // serves as the label.
        aboutInfo.add(new AboutPayloadDTO(dBVersion == null ? "" : dBVersion, this.dataStoreMetaInfoDao.getDataBaseName()));
        aboutInfo.add(new AboutPayloadDTO(this.productUtil.getProductName(), "Production Name"));
        aboutInfo.add(new AboutPayloadDTO(this.productUtil.getProductVersion(), version));
        aboutInfo.add(new AboutPayloadDTO(this.readInstallationInfo("Product.buildDate"), buildDate));
            
        
        // All three properties are read before anything is added, so a read failure leaves out
        // both port entries.
        try {
            String ddPortInfoConfigFile = this.ddConfigPath + "bip-services.properties";
            String ddHttpsPort = this.propertiesService.getPropertyInFile(ddPortInfoConfigFile, DD_SERVER_HTTPS_PORT);
            String ddHttpPort = this.propertiesService.getPropertyInFile(ddPortInfoConfigFile, DD_SERVER_HTTP_PORT);
                        String ddHttpPortEnabled = this.propertiesService.getPropertyInFile(ddPortInfoConfigFile, DD_SERVER_HTTP_ENABLED);
                        // Boolean.valueOf is true only for "true" in any letter case, so values
                        // like "yes" or "1" keep the HTTP port hidden. The HTTPS port is listed
                        // regardless of this setting.
                        if(ddHttpPortEnabled != null && Boolean.valueOf(ddHttpPortEnabled)){
                            aboutInfo.add(new AboutPayloadDTO(ddHttpPort, "Dynamic Dashboard HTTP Port", false));
                        }
            aboutInfo.add(new AboutPayloadDTO(ddHttpsPort, "Dynamic Dashboard HTTPS Port", false));

        } catch (IllegalArgumentException | IOException e) {
            LOG.error("some exception occurred when we try to read {} file.", this.ddConfigPath);
        }
        
        // Unlike the other remote versions, this entry is dropped when the version is empty, and
        // that includes the case where the dashboard service is unreachable.
        String ddVersion = this.getVersion(this.serviceConfiguration.getDdUrl());
        
        if (!StringUtils.isEmpty(ddVersion))
        	aboutInfo.add(new AboutPayloadDTO(ddVersion,"Dynamic Dashboard"));
        aboutInfo.add(new AboutPayloadDTO(this.getMetabaseVersion(),"Metabase"));
        if (this.bridgeEnabled && !io.netty.util.internal.StringUtil.isNullOrEmpty(getMaxwellUrl())) {
        	StringTokenizer st = new StringTokenizer(this.getMaxwellUrl(),"//");
        	st.nextToken();
        	st = new StringTokenizer(st.nextToken(),":");
        	
        	String url = st.nextToken();
        	int port = Integer.parseInt(st.nextToken());
        	
        		// The bridge entry appears only when a socket to that host and port can be opened
        		// at the time of the call.
        		if(WebSocketCommunicationUtils.isSocketAlive(url, port))
        			aboutInfo.add(new AboutPayloadDTO(this.getMaxwellVersion(),"Maxwell Bridge"));
        	
        }
        
        // Image servers without a version are dropped before sorting. "UNKNOWN" survives the sort
        // but is skipped when the range is picked.
        List<String> mediaServerVersions = this.imageServerCommonService.getAll().stream().map(imageServer -> imageServer.getVersion()).filter(serverVersion -> !StringUtils.isEmpty(serverVersion)).collect(Collectors.toList());
        sortMSVersions(mediaServerVersions);
        String minVersion = "";
        String maxVersion = "";
        // After sorting, the first version that is not UNKNOWN becomes the oldest and the last
        // becomes the newest. For example, ["12", "<5", "UNKNOWN", "3"] sorts to 3, <5, 12,
        // UNKNOWN, which gives min 3 and max 12.
        for(String msVersion : mediaServerVersions) {
            if(!"UNKNOWN".equalsIgnoreCase(msVersion)) {
                if(minVersion.isBlank())
                    minVersion = msVersion;
                maxVersion = msVersion;
            }
        }
        // max is assigned whenever min is, so either both bounds are set or neither is. The result
        // is "3,12" for differing bounds, a single version when the bounds match, and "" when
        // there is no usable version.
        String combinedMSVersion = (!minVersion.isBlank() && !maxVersion.isBlank() ? (minVersion.equals(maxVersion) ? minVersion : (minVersion + "," + maxVersion).trim()) : (minVersion + maxVersion).trim());
        aboutInfo.add(new AboutPayloadDTO(combinedMSVersion, "Connected Media Server/s (Oldest,Newest) "));

        return aboutInfo;
    }
    
    /**
     * Connection failures are logged and reduced to an empty string so that getAboutInfo can
     * continue.
     */
    private String getVersion(String url) {
        try {
            return this.readVersionInfo(this.getMetaInfo(url));
        } catch (ConnectionFailureException e) {
            if (LOG.isErrorEnabled()) {
                LOG.error("fail to get data from" + url, e);
            }
            return "";
        }
    }

    /**
     * Returns "" for a null map or a missing key, but a key that is mapped to null yields null.
     */
    private String readVersionInfo(Map<String, String> versionInfo) {
        return (versionInfo == null || !versionInfo.containsKey(VERSION_IMPLEMENTATION_KEY)) ? "" : versionInfo.get(VERSION_IMPLEMENTATION_KEY);

    }

    /**
     * The config path is fetched outside the try, so an exception from that call propagates. Any
     * failure while reading the file gives "", and so does a missing key.
     */
    private String readInstallationInfo(String key) {
        Path path = this.aboutInfoService.getValidatedConfigFilePath();
        try {
            String value = APFileUtils.readPropertyFromFile(path.toString(), key);
            return value == null ? "" : value;
        } catch (Exception e) {
            if (LOG.isErrorEnabled()) {
                LOG.error(FAIL_TO_READ_INSTALLATION_INFO, key, e);
            }
            return "";
        }
    }

    private Map<String, String> getMetaInfo(String url) throws ConnectionFailureException {
        try {
            URI uri = UriComponentsBuilder.fromUriString(url + META_INFO_URL).build().toUri();
            return rest.getForObject(uri, Map.class);
        } catch (RestClientException e) {
            if (LOG.isErrorEnabled()) {
                LOG.error("error while fetching meta data from {}", url + META_INFO_URL, e);

            }
            throw new ConnectionFailureException("fail to fetch meta info from " + url + META_INFO_URL);
        }
    }
    
    /**
     * Sorts the given list in place. The leading '<' is removed only from the comparator's local
     * copies, so the stored strings keep it. Digit-only versions come first in numeric order and
     * all others follow in plain string order, so "10.0" precedes "9.0". A digit-only string
     * beyond int range makes parseInt throw NumberFormatException.
     */
    public void sortMSVersions(List<String> mediaServerVersions) {
        Collections.sort(mediaServerVersions, new Comparator<String>() {

            @Override
            public int compare(String o1, String o2) {
                if (o1.startsWith(LESS_THAN)) {
                    o1 = o1.substring(1);
                }
                if (o2.startsWith(LESS_THAN)) {
                    o2 = o2.substring(1);
                }

                if (o1.matches(NUMERICAL) && o2.matches(NUMERICAL)) {
                    return Integer.compare(Integer.parseInt(o1), Integer.parseInt(o2));
                } else if (o1.matches(NUMERICAL)) {
                    return -1;
                } else if (o2.matches(NUMERICAL)) {
                    return 1;
                } else {
                    return o1.compareTo(o2);
                }
            }
        });
        
    }
}
