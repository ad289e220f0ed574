/*
 * Sends plain-text alert mails with a fixed subject through Spring's JavaMailSender, taking the
 * sender from the email.from property. A send failure is logged with the recipient and returned as
 * false rather than thrown, so a caller can record the outcome.
 */
package cn.telrano.webapi.service;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.mail.SimpleMailMessage;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.stereotype.Service;

@Service
public class SendEmail {

    private static final Logger log = LoggerFactory.getLogger(SendEmail.class);

    @Resource
    private JavaMailSender mailSender;

    @Value("${email.from}")
    private String from;

    /**
     * 发送设备掉线提醒邮件，发送成功返回true，失败返回false
     */
    public Boolean sendEmail(String to, String msg) {
        SimpleMailMessage message = new SimpleMailMessage();
        message.setFrom(from);
        message.setTo(to);
        message.setSubject("客流设备掉线提醒");
        message.setText(msg);
        // Any exception from the mailer, not only mail errors, yields false.
        try {
            mailSender.send(message);
            return true;
        } catch (Exception e) {
            log.error("邮件发送失败：" + to, e);
            return false;
        }
    }
}
