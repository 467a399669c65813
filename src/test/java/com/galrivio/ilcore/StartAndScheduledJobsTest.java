/*
 * Checks the start-up and scheduled jobs of the running program. For start-up it checks the
 * console message, the cache PUTs sent to ports 8091 and 8092, the partitioned tables and facility
 * 1. It also covers the licence refresher stopping reporting, the panda scheduler's Influx
 * deletes, and the licence post-processor publishing nothing when there is no licence file.
 * Requests are read from RunningProgram's per-port record, which accumulates over the whole run.
 */
package com.galrivio.ilcore;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

import com.galrivio.ap.components.license.exception.LicenseValidationException;
import com.galrivio.ap.components.license.service.ILicenseService;
import com.galrivio.ap.components.reporting.service.executor.IReportingApplication;
import com.galrivio.ilcore.batch.LicenseRefresher;
import com.galrivio.ilcore.service.config.LicensePublishService;
import com.galrivio.ilcore.service.panda.PandaScheduler;

/**
 * Jobs A1, A2, A3 and A6: the start-up sequence, the nightly licence refresh, the nightly deletion of
 * old Influx data and the licence post-processor.
 */
@ExtendWith(OutputCaptureExtension.class)
class StartAndScheduledJobsTest {

	private static final int AAP_PORT = 8091;
	private static final int DACQ_PORT = 8092;
	private static final int INFLUX_PORT = 8086;

	@Test
	void startRunsEveryStepAndPrintsTheSuccessMessage() throws Exception {
		// context() is called first so that the program has started before its output and requests
		// are checked.
		RunningProgram.context();

		assertThat(RunningProgram.startupOutput()).contains("Logistics Diagnostic Analytics Tool, Services Running...");
		assertThat(RunningProgram.received(AAP_PORT)).contains("PUT /fa/api/v1/cache/facility",
				"PUT /fa/api/v1/cache/system", "PUT /fa/api/v1/cache/system-group");
		assertThat(RunningProgram.received(DACQ_PORT)).contains("PUT /fa/api/v1/cache/facility",
				"PUT /fa/api/v1/cache/system", "PUT /fa/api/v1/cache/system-group");
		for (String table : new String[] { "action_event", "all_severity_action_event", "intermediate_data",
				"last_message_sent_log" }) {
			// Counts the child tables that pg_inherits lists under each parent table. More than
			// one shows that partitions were created.
			Integer partitions = RunningProgram.jdbc().queryForObject(
					"select count(*) from pg_inherits i join pg_class p on p.oid = i.inhparent where p.relname = ?",
					Integer.class, table);
			assertThat(partitions).as(table).isGreaterThan(1);
		}
		assertThat(RunningProgram.jdbc().queryForObject("select count(*) from facility where id = 1", Integer.class))
				.isEqualTo(1);
	}

	@Test
	void licenceRefreshStopsReportingWhenTheLicenceDoesNotVerify(CapturedOutput output) throws Exception {
		// Reporting is started first so that its stop can be seen in the output. It is started
		// again afterwards so that later tests find it running.
		RunningProgram.bean(IReportingApplication.class).startApplication();

		RunningProgram.bean(LicenseRefresher.class).refreshLicenseInfomation();

		assertThat(output).contains("Error while verifying License Infomation", "Reporting application stopped");
		RunningProgram.bean(IReportingApplication.class).startApplication();
	}

	@Test
	void pandaSchedulerDeletesOldInfluxDataOfEachPandaMeasurement() throws Exception {
		// Requests accumulate over the run, so the deletes are counted before and after the call
		// and only the difference is checked.
		long before = deletes();

		RunningProgram.bean(PandaScheduler.class).deleteOldInfluxData();

		// HEARTBEAT-TIMESERIES, PANDA-DATA, STATE-TIMESERIES and STATE-MEASUREMENT of the panda bucket
		assertThat(deletes() - before).isEqualTo(4);
	}

	private static long deletes() {
		return RunningProgram.received(INFLUX_PORT).stream()
				.filter(r -> r.startsWith("POST /api/v2/delete?")).count();
	}

	@Test
	void licencePublishServiceIsTheRegisteredPostProcessorAndPublishesNothingWithoutALicence(CapturedOutput output)
			throws Exception {
		ILicenseService licenseService = RunningProgram.bean(ILicenseService.class);
		assertThat(RunningProgram.startupOutput())
				.contains("Licence post-processor registered: " + LicensePublishService.class.getName());
		// getNoFile being true means no licence file is loaded, which is the case in which nothing
		// is published.
		assertThat(licenseService.getLicenseInstance().getNoFile()).isTrue();

		RunningProgram.bean(LicensePublishService.class).publishLicense();

		// No refreshLicense PUT reached port 8091, and isLicenseValid throws.
		assertThat(RunningProgram.received(AAP_PORT)).doesNotContain("PUT /fa/api/v1/cache/refreshLicense");
		assertThatThrownBy(licenseService::isLicenseValid).isInstanceOf(LicenseValidationException.class);
	}
}
