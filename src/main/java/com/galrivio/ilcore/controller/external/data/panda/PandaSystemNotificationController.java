/*
 * Exposes one GET endpoint that hands a string of Panda system names to
 * INotifyPandaService.createPandaSystem and reports success once that call returns.
 */
package com.galrivio.ilcore.controller.external.data.panda;

import com.galrivio.ilcore.service.panda.INotifyPandaService;

import io.swagger.annotations.Api;

import java.io.IOException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "Panda-System-Notify")
@RestController
@RequestMapping(value = "/fa/api/v1/panda")
public class PandaSystemNotificationController {

	@Autowired
	INotifyPandaService notifyService;

	@GetMapping("/system/notify")
	public Boolean pandaNotify(@RequestParam String pandaSystemNames) throws IllegalArgumentException, IOException {
		notifyService.createPandaSystem(pandaSystemNames);
		// true is returned only when createPandaSystem completes; an IOException or
		// IllegalArgumentException propagates instead.
		return true;
	}

}
