// Device stand-in: the start. Runs the app under Robolectric as a phone would, from the launcher
// (or from the screen named by -Dstart, with -Dextras), and carries out the user's steps (-Dsteps).
// See README.md, "Run the app".
package com.ats.device;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DeviceRun {

    @Test
    public void run() throws Exception {
        ServerNames.install();
        Phone phone = new Phone();
        String start = System.getProperty("start", "LauncherActivity");
        Intent intent = new Intent(phone.app, Class.forName(start.contains(".") ? start : "com.ats.voicy." + start));
        String extras = System.getProperty("extras", "");
        for (String extra : extras.isEmpty() ? new String[0] : extras.split(",")) {
            String[] pair = extra.split("=", 2);
            intent.putExtra(pair[0], pair[1]);
        }
        if (start.equals("LauncherActivity")) {
            intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        }
        phone.open(intent);
        String steps = System.getProperty("steps", "");
        for (String step : steps.isEmpty() ? new String[0] : steps.split(";")) {
            System.out.println("[phone] > " + step);
            Activity before = phone.current();
            String[] parts = step.trim().split(":", 2);
            String arg = parts.length > 1 ? parts[1] : "";
            switch (parts[0]) {
                case "tap":
                case "long":
                    if (arg.contains("#")) {
                        String[] row = arg.split("#");
                        phone.tapRow(row[0], Integer.parseInt(row[1]), parts[0].equals("long"));
                    } else if (parts[0].equals("long")) {
                        phone.find(arg).performLongClick();
                        phone.settle();
                    } else {
                        phone.tap(arg);
                    }
                    break;
                case "type":
                    String[] field = arg.split("=", 2);
                    phone.type(field[0], field[1]);
                    break;
                case "action":
                    phone.pressAction(arg);
                    break;
                case "swipe":
                    phone.swipe(arg);
                    break;
                case "back":
                    phone.back();
                    break;
                case "wait":
                    phone.waitFor(Long.parseLong(arg));
                    break;
                default:
                    throw new IllegalArgumentException("Unknown step: " + step);
            }
            if (phone.current() == before) {
                phone.report();
            }
        }
    }
}
