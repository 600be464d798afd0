// Stand-in for the phone and its user, run from the command line: stubs/device/run STEPS_FILE, or
// mvn -B -q test -Dtest=DeviceRun -Dsurefire.failIfNoSpecifiedTests=false -Dsteps=FILE (one step a line, see Device).
package stubs.device;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {DeviceContext.class, DeviceContext.Task.class}, qualifiers = "w360dp-h640dp-xhdpi")
public class DeviceRun {
    @Test
    public void run() throws Exception {
        String steps = System.getProperty("steps", "");
        Assume.assumeFalse("no -Dsteps=FILE", steps.isEmpty() || steps.startsWith("$"));
        File f = new File(steps).getAbsoluteFile();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            System.out.println("(thread " + t.getName() + " died: " + e + ")");
            e.printStackTrace(System.out);
        });
        Device d = Device.start();
        d.dir = f.getParentFile();
        System.out.print(d.screenText());
        for (String line : Files.readAllLines(f.toPath())) {
            if (line.isBlank() || line.trim().startsWith("#")) continue;
            System.out.println("> " + line.trim());
            try {
                d.run(line);
            } finally {
                System.out.print(d.screenText());
            }
        }
    }
}
