/*
 * Wires persistence in a fixed order: the data source built from the database.* properties is
 * first populated from db/schema.sql, and only then is the Hibernate session factory created on
 * it, since Hibernate is told to leave the schema alone. One session factory serves the Hibernate
 * DAOs and, through entityManagerFactoryRef, the Spring Data repositories, and one
 * HibernateTransactionManager covers both. The regex filters keep the shared Hibernate
 * configuration, the login module and the Hibernate converters out of the scan; the login module
 * beans are declared in SignInConfiguration instead.
 */
package com.galrivio.ilcore.config;

import java.util.Properties;

import javax.sql.DataSource;

import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;
import org.springframework.context.annotation.FilterType;
import org.springframework.core.io.ClassPathResource;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.jdbc.datasource.init.DataSourceInitializer;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;
import org.springframework.orm.hibernate5.HibernateTransactionManager;
import org.springframework.orm.hibernate5.LocalSessionFactoryBean;
import org.springframework.transaction.annotation.EnableTransactionManagement;

/**
 * Sets up the PostgreSQL data source, the schema, the Hibernate session factory (which is also the JPA
 * entity manager factory of the repositories) and the transactions, and registers the DAO, partition and
 * shared service packages that the application's component scan does not reach.
 */
@Configuration
@EnableTransactionManagement
@EnableJpaRepositories(basePackages = "com.galrivio.ilcore.dao", entityManagerFactoryRef = "sessionFactory",
		transactionManagerRef = "transactionManager")
@ComponentScan(basePackages = { "com.galrivio.ilcore.dao", "com.galrivio.il.commons.service",
		"com.galrivio.il.commons.dao.hibernate.partition", "com.galrivio.ap.services" }, excludeFilters = {
		@ComponentScan.Filter(type = FilterType.REGEX, pattern = { "com.galrivio.il.commons.config.hibernate.*",
				"com.galrivio.ap.components.loginmodule.*", "com.galrivio.ilcore.util.convertor.hibernate.*" }) })
public class DatabaseConfiguration {

	// Entities are found only by scanning these packages, so an entity class placed elsewhere is
	// not mapped.
	private static final String[] ENTITY_PACKAGES = { "com.galrivio.ilcore.dao.entity",
			"com.galrivio.il.commons.dao.entity" };

	@Value("${database.driver:org.postgresql.Driver}")
	private String driver;

	@Value("${database.url}")
	private String url;

	@Value("${database.username}")
	private String username;

	@Value("${database.password}")
	private String password;

	@Value("${database.show_sql:false}")
	private String showSql;

	/**
	 * The PostgreSQL data source.
	 */
	@Bean
	public DataSource dataSource() {
		// DriverManagerDataSource opens a new connection for each request; there is no pool.
		DriverManagerDataSource dataSource = new DriverManagerDataSource(url, username, password);
		dataSource.setDriverClassName(driver);
		return dataSource;
	}

	/**
	 * Applies the schema (tables, partitioned parents and the facility seed) at start.
	 */
	@Bean
	public DataSourceInitializer dataSourceInitializer(DataSource dataSource) {
		ResourceDatabasePopulator populator = new ResourceDatabasePopulator(new ClassPathResource("db/schema.sql"));
		// Statements in schema.sql end with ^; rather than a plain semicolon, so statements with
		// semicolons inside their bodies are not split apart.
		populator.setSeparator("^;");
		DataSourceInitializer initializer = new DataSourceInitializer();
		initializer.setDataSource(dataSource);
		initializer.setDatabasePopulator(populator);
		return initializer;
	}

	/**
	 * The Hibernate session factory, used by BaseRepository and, as entity manager factory, by the
	 * Spring Data repositories.
	 */
	@Bean
	@DependsOn("dataSourceInitializer")
	public LocalSessionFactoryBean sessionFactory(DataSource dataSource) {
		// Built only after dataSourceInitializer has run the schema script, so the mapped tables
		// exist before Hibernate starts.
		LocalSessionFactoryBean factory = new LocalSessionFactoryBean();
		factory.setDataSource(dataSource);
		factory.setPackagesToScan(ENTITY_PACKAGES);
		Properties properties = new Properties();
		properties.setProperty("hibernate.dialect", "org.hibernate.dialect.PostgreSQL10Dialect");
		// "none" leaves the schema entirely to schema.sql; Hibernate neither creates nor validates
		// tables.
		properties.setProperty("hibernate.hbm2ddl.auto", "none");
		properties.setProperty("hibernate.show_sql", showSql);
		// Makes Hibernate create LOB values itself instead of asking the JDBC connection for them.
		properties.setProperty("hibernate.jdbc.lob.non_contextual_creation", "true");
		factory.setHibernateProperties(properties);
		return factory;
	}

	/**
	 * Transactions for both the Hibernate sessions and the JPA repositories.
	 */
	@Bean
	public HibernateTransactionManager transactionManager(SessionFactory sessionFactory) {
		// Receives the SessionFactory produced by the sessionFactory factory bean; the
		// repositories refer to this bean by name through transactionManagerRef.
		return new HibernateTransactionManager(sessionFactory);
	}
}
