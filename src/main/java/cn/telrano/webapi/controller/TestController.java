/*
 * Test endpoints under /api: two POST handlers print their raw request body to standard output,
 * and one GET handler sends a fixed offline-notice text through SendEmail.
 */
package cn.telrano.webapi.controller;

import cn.telrano.webapi.service.SendEmail;
import cn.telrano.webapi.service.WarningService;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api")
public class TestController {


    private static final Logger log = LoggerFactory.getLogger(TestController.class);


	@Resource
	private WarningService warningService;

	@Resource
	private	SendEmail sendEmail;


	/**
	 * Returns nothing, so the client receives an empty response body.
	 */
	@PostMapping(value = "/data")
	public void data(@RequestBody String params){
		System.out.println("data==>"+params);
	}

	@PostMapping(value = "/heartbeat")
	public void heartbeat(@RequestBody String params){
		System.out.println("heartbeat==>"+params);
	}


	@GetMapping(value = "/device/heartbeat")
	public void  deviceHeartbeat(){
		// The message is a fixed template with placeholder shop, device and date values, and
		// nothing from the request is filled in.
		String msg = "XXX门店负责人，您好：\n" +
				"   我司客流设备实时监测系统发现贵店设备号为10086客流设备于xxxx年xx月xx日掉线，" +
				"请排查是否存在断电断网的情况，并联系我司维护部工程师王工（微信号：10000000000）进一步排查处理，谢谢！\n"+
				"示例企业";
		sendEmail.sendEmail("ops@mail.example",msg);
	}

}
