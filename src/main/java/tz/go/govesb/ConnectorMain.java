/*
 * Boots the connector as a Spring Boot application, with this class as its configuration root.
 */
package tz.go.govesb;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
@SuppressWarnings({"squid:S1118", "PMD.UseUtilityClass"})
public class ConnectorMain {
	public static void main(String[] args) {
		SpringApplication.run(ConnectorMain.class, args);
	}
}
