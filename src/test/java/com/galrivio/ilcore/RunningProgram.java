/*
 * Holds one instance of the program for all test classes. context starts it through
 * Application.main the first time any test needs a bean, and every other helper goes through it.
 * Standard output is copied into a buffer during that start for startupOutput. MockMvc is built
 * once on the started web context, and received reads the request log a server exposes at
 * /stub/received.
 */
package com.galrivio.ilcore;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.output.TeeOutputStream;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpMethod;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.context.WebApplicationContext;

import com.galrivio.ap.configuration.Application;

import static org.springframework.security.test.web.servlet.setup.SecurityMockMvcConfigurers.springSecurity;

/**
 * The program as its real start brings it up (Application.main, once for all tests), against the
 * PostgreSQL, Mosquitto and stand-in servers that .ci/run starts.
 */
public final class RunningProgram {

	/**
	 * Filled only during the first start; later calls to context never write to it.
	 */
	private static final ByteArrayOutputStream STARTUP_OUTPUT = new ByteArrayOutputStream();

	private static MockMvc mvc;

	private RunningProgram() {
	}

	/**
	 * Starts the program on a free port unless it runs already, and gives its context.
	 */
	public static synchronized ConfigurableApplicationContext context() throws Exception {
		// Together with synchronized, this null check makes parallel callers start the program
		// only once.
		if (Application.getContext() == null) {
			PrintStream out = System.out;
			// Output still reaches the console and is also copied into the buffer; autoflush keeps
			// the copy current.
			System.setOut(new PrintStream(new TeeOutputStream(out, STARTUP_OUTPUT), true));
			try {
				// Port 0 lets the server take any free port, so runs don't clash over a fixed one.
				Application.main(new String[] { "--server.port=0" });
			} finally {
				// Restored even if startup throws, so later output isn't captured.
				System.setOut(out);
			}
		}
		return Application.getContext();
	}

	/**
	 * What the program printed to standard output while it started.
	 */
	public static String startupOutput() {
		return STARTUP_OUTPUT.toString();
	}

	public static <T> T bean(Class<T> type) throws Exception {
		return context().getBean(type);
	}

	public static JdbcTemplate jdbc() throws Exception {
		return bean(JdbcTemplate.class);
	}

	/**
	 * Moves the id sequences of the tables a test filled with fixed ids past those ids, since the program's
	 * own inserts take their ids from these sequences.
	 */
	public static void syncIds(String... tables) throws Exception {
		for (String table : tables) {
			// The table name is passed as a parameter and also pasted into the subquery, so it
			// must be a plain table name. After setval, the sequence's next value is max(id) + 1.
			jdbc().queryForObject("select setval(pg_get_serial_sequence(?, 'id'), (select max(id) from " + table + "))",
					Long.class, table);
		}
	}

	/**
	 * MockMvc on the program's web context, with its security filters.
	 */
	public static synchronized MockMvc mvc() throws Exception {
		if (mvc == null) {
			// springSecurity() adds the program's filter chain; without it, tokens would go
			// unchecked and the 401 and 403 expectations would not hold.
			mvc = MockMvcBuilders.webAppContextSetup((WebApplicationContext) context()).apply(springSecurity()).build();
		}
		return mvc;
	}

	/**
	 * The requests a stand-in server has received so far ("METHOD path" of each).
	 */
	public static List<String> received(int port) {
		List<Map<String, Object>> requests = new RestTemplate().exchange("http://127.0.0.1:" + port + "/stub/received",
				HttpMethod.GET, null, new ParameterizedTypeReference<List<Map<String, Object>>>() {
				}).getBody();
		// Each entry becomes "METHOD path", the form the feed test's pattern matches against.
		return requests.stream().map(r -> r.get("method") + " " + r.get("path")).collect(java.util.stream.Collectors.toList());
	}
}
