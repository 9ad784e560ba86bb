package hr.zalritro.arthur.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void launchUnpacksInitialisesAndDrawsFrames() {
		App app = Host.launch();
		assertNotNull(app.renderView);
		assertTrue(new File(Host.service.dataPath, "maps/README").isFile());
		assertTrue(Host.engineGot("init(" + Host.service.dataPath + ", "));

		Host.createSurface(app.renderView);
		Host.run(200);
		System.out.println(Host.engine());
		assertTrue(Host.engineGot("prepareFrame("));
		assertTrue(Host.engineGot("paintFrame("));
	}
}
