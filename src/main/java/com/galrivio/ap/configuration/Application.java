/*
 * Boots the Spring application, keeps the started context in a static field, and then runs two
 * follow-up steps in a fixed order: the core starter's init, then the reporting application's
 * start. Component scanning covers only the listed packages. Hibernate-related packages and the
 * login module are filtered out, and the JPA and Cassandra auto-configurations are excluded.
 * Settings come from property files, most of them in an lda-properties folder. The class also
 * gives Spring's scheduling a five-thread scheduler for @Scheduled jobs such as the nightly
 * license refresh.
 */
package com.galrivio.ap.configuration;

import com.galrivio.ap.components.reporting.service.executor.IReportingApplication;
import com.galrivio.ap.global.exception.BaseException;
import com.galrivio.il.commons.config.ApplicationErrorListener;
import com.galrivio.ilcore.service.starter.ApplicationStarter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.cassandra.CassandraAutoConfiguration;
import org.springframework.boot.autoconfigure.orm.jpa.HibernateJpaAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ApplicationListener;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.FilterType;
import org.springframework.context.annotation.PropertySource;
import org.springframework.scheduling.TaskScheduler;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.SchedulingConfigurer;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.scheduling.config.ScheduledTaskRegistrar;

/**
 * Sources with the file: prefix resolve against the process working directory, so the service must
 * start from the folder that holds lda-properties. None of the sources is marked optional, so a
 * missing file stops startup.
 */
@SpringBootApplication(exclude = { HibernateJpaAutoConfiguration.class, CassandraAutoConfiguration.class })
@EnableScheduling
@ComponentScan(basePackages = { 
		"com.galrivio.il.commons.config",
		"com.galrivio.ap.services.websocket.server",
		"com.galrivio.ap.services.websocket.client",
		"com.galrivio.ilcore.websocket.server.handler",
		"com.galrivio.ilcore.websocket.client.handler",
		"com.galrivio.ilcore.websocket.service",
		"com.galrivio.ilcore.websocket.handler",		
		"com.galrivio.ilcore.config",
		"com.galrivio.ilcore.interceptor",
		"com.galrivio.il.commons.controller",
		"com.galrivio.ilcore.controller",
		"com.galrivio.ilcore.batch",
		"com.galrivio.ap.components.profiler.config",
		"com.galrivio.ap.components.license",
		"com.galrivio.ilcore.cache",
		"com.galrivio.ilcore.service",
		"com.galrivio.ilcore.util",
		"com.galrivio.ap.services.configuration",
		"com.galrivio.ap.components.ruleEngine",
		"com.galrivio.ap.components.webservice.rest.client",
		"com.galrivio.ap.components.broker",
		"com.galrivio.ap.components.reporting",
		"com.galrivio.bip.components.nodered",
		"com.galrivio.bip.components.influx"
	}, excludeFilters = {
		@ComponentScan.Filter(type = FilterType.REGEX, pattern = {
			"com.galrivio.il.commons.config.hibernate.*", 
			"com.galrivio.ap.components.loginmodule.*",
			"com.galrivio.ilcore.util.convertor.hibernate.*"
		})
})
@PropertySource({ 
	"file:./lda-properties/services_database.properties", 
	"file:./lda-properties/services_application.properties",
	"file:./lda-properties/media-api.properties",
	"file:./lda-properties/enterprise_api_parameters.properties",
	"file:./lda-properties/product.properties",
	"classpath:properties/logConfig.properties",
	"classpath:properties/websocket-server-config.properties",
	"file:./lda-properties/mqttClientConfig.properties",
	"file:./lda-properties/feature.uri-mapping.properties",
	"file:./lda-properties/bip-services.properties",
	"file:./lda-properties/sms.properties",
	"file:./lda-properties/email.properties",
	"file:./lda-properties/openid.properties",
	"file:./lda-properties/influxdb.properties"
})
public class Application implements SchedulingConfigurer {
	private static final Logger LOG = LoggerFactory.getLogger(Application.class);
	
	private static final String LOG_SUCCESSFUL_STARTUP = "Logistics Diagnostic Analytics Tool, Services Running...";
	
	// Null until main stores the started context, so any getContext call made before that returns
	// null.
	private static ConfigurableApplicationContext context;

	
	/**
	 * Start Application Context 
	 * @param args
	 * @throws BaseException
	 */
	public static void main(String[] args) throws BaseException {
		// The error listener is registered before the context starts, so it receives events
		// published during startup.
		setContext(
			new SpringApplicationBuilder(Application.class).listeners(new ApplicationErrorListener()).run(args)
		);

		
		// Fetches a bean from the context, so it can only run after startup. An exception here
		// ends main before reporting is started.
		getContext().getBean(ApplicationStarter.class).init();
		
		if ( LOG.isInfoEnabled() ) {
			LOG.info(LOG_SUCCESSFUL_STARTUP);
		}
		
		// Also printed to standard output, so the startup line appears even when info logging is
		// off.
		System.out.println(LOG_SUCCESSFUL_STARTUP);
		
		// Started last, after init. LicenseRefresher later stops or restarts this same bean
		// depending on the nightly license check.
		getContext().getBean(IReportingApplication.class).startApplication();
	}
	
	public static final ConfigurableApplicationContext getContext() {
		return context;
	}
	
	/* (non-Javadoc)
	 * @see org.springframework.scheduling.annotation.SchedulingConfigurer#configureTasks(org.springframework.scheduling.config.ScheduledTaskRegistrar)
	 */
	@Override
	public void configureTasks(ScheduledTaskRegistrar taskRegistrar) {
	    // The class is a Spring configuration, so this call goes through the container and returns
	    // the singleton taskScheduler bean rather than building a second pool.
	    taskRegistrar.setTaskScheduler(taskScheduler());
	}
	
    @Bean
    public TaskScheduler taskScheduler() {
        ThreadPoolTaskScheduler scheduler = new ThreadPoolTaskScheduler();
        // Up to five scheduled jobs can run at the same time; a sixth waits for a free thread.
        scheduler.setPoolSize(5);
        return scheduler;
    }
	
	
	private static void setContext(ConfigurableApplicationContext context) {
		Application.context = context;
	}
	

}
