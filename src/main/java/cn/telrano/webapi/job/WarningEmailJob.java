/*
 * Runs WarningService.deal() on a Spring schedule. The cron expression comes from a property and
 * defaults to second 0 of every third minute.
 */
package cn.telrano.webapi.job;

import cn.telrano.webapi.service.WarningService;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@EnableScheduling
@Component
public class WarningEmailJob {

    private static final Logger log = LoggerFactory.getLogger(WarningEmailJob.class);
    @Resource
    private WarningService warningService;

    /**
     * If the property is unset, the default "0 0/3 * * * ?" fires at minutes 0, 3, 6 and so on of
     * each hour.
     */
    @Scheduled(cron = "${lining.job.cron:0 0/3 * * * ?}")
    private void emailJob(){
        warningService.deal();
    }
}
