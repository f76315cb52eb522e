/*
 * Boots the whole Spring application context and passes only if it holds a bean of
 * ESBHelperOldVersion, so the helper stays registered as a component.
 */
package tz.go.govesb;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;

import tz.go.govesb.helper.service.ESBHelperOldVersion;

@SpringBootTest
class ConnectorMainTest {

	@Autowired
	private ApplicationContext context;

	@Test
	void contextHoldsTheHelper() {
		assertNotNull(context.getBean(ESBHelperOldVersion.class));
	}
}
