/*
 * Lets the application start inside an external servlet container by registering WebapiApplication
 * as the source of Spring configuration.
 */
package cn.telrano.webapi;

import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.web.servlet.support.SpringBootServletInitializer;

/**
 *
 * 描述：启动类修改-使spring执行对应的初始配置类  在Application同级目录下
 *
 **/
public class ServletInitializer extends SpringBootServletInitializer {
	@Override
	protected SpringApplicationBuilder configure(SpringApplicationBuilder application) {
		return application.sources(WebapiApplication.class);
	}

}
