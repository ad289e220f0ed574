/*
 * Starts the Spring Boot application and registers each MyBatis mapper interface in
 * cn.telrano.webapi.mapper as a bean.
 */
package cn.telrano.webapi;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
@MapperScan("cn.telrano.webapi.mapper")
public class WebapiApplication {

	public static void main(String[] args) {
		SpringApplication.run(WebapiApplication.class, args);
	}

}
