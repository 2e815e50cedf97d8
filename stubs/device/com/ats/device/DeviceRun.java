// Device stand-in: the start. Runs the app under Robolectric as a phone would, from the launcher
// (or from the screen named by -Dstart, with -Dextras), with the files of -Dfiles on its storage,
// and carries out the user's steps (-Dsteps).
// See README.md, "Run the app".
package com.ats.device;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DeviceRun {

    @Test
    public void run() throws Exception {
        ServerNames.install();
        // The phone's storage (Environment.getExternalStorageDirectory()) is target/sdcard, kept between runs.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("target/sdcard").toAbsolutePath());
        Paths.get("target/sdcard").toFile().mkdirs();
        Phone phone = new Phone();
        phone.pictures = true;
        // The settings the app finds saved, e.g. a signed-in user's USER_NAME, EMAIL and LOGIN_STATUS:b=true.
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(phone.app).edit();
        for (String pref : System.getProperty("prefs", "").split(",")) {
            String[] pair = pref.split("=", 2);
            if (pair[0].endsWith(":b")) {
                prefs.putBoolean(pair[0].substring(0, pair[0].length() - 2), Boolean.parseBoolean(pair[1]));
            } else if (pair.length == 2) {
                prefs.putString(pair[0], pair[1]);
            }
        }
        prefs.commit();
        for (String file : System.getProperty("files", "").split(",")) {
            if (!file.isEmpty()) {
                phone.putFile(file);
            }
        }
        String start = System.getProperty("start", "LauncherActivity");
        // -Dstart=A,B opens A, then B (with the extras) on top of it.
        for (; start.contains(","); start = start.substring(start.indexOf(',') + 1)) {
            phone.open(new Intent(phone.app, Class.forName("com.ats.voicy." + start.substring(0, start.indexOf(',')))));
        }
        Intent intent = new Intent(phone.app, Class.forName(start.contains(".") ? start : "com.ats.voicy." + start));
        String extras = System.getProperty("extras", "");
        for (String extra : extras.isEmpty() ? new String[0] : extras.split(",")) {
            String[] pair = extra.split("=", 2);
            if (pair[0].endsWith(":f")) {
                intent.putExtra(pair[0].substring(0, pair[0].length() - 2), Float.parseFloat(pair[1]));
            } else {
                intent.putExtra(pair[0], pair[1]);
            }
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
                case "launch":
                    phone.launch(Class.forName("com.ats.voicy.LauncherActivity").asSubclass(Activity.class));
                    break;
                case "pick":
                    phone.pick(arg);
                    break;
                case "home":
                    phone.home();
                    break;
                case "push":
                    Map<String, String> data = new LinkedHashMap<>();
                    for (String pair : arg.split(",")) {
                        data.put(pair.split("=", 2)[0], pair.split("=", 2)[1]);
                    }
                    phone.push(data);
                    break;
                case "notification":
                    phone.tapNotification();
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
