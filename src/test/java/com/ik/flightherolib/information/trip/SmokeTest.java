package com.ik.flightherolib.information.trip;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SmokeTest {
    @Test
    public void all() throws Exception {
        TripsTestSupport.standIn();
        com.ik.flightherolib.objects.server.UserItem u = TripsTestSupport.signIn("Smoke");
        String[] names = System.getProperty("smoke", "").split(",");
        StringBuilder sb = new StringBuilder();
        for (String n : names) {
            try {
                Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(n);
                Intent i = new Intent();
                com.ik.flightherolib.objects.server.TripItem t = new com.ik.flightherolib.objects.server.TripItem();
                t.serverId = "x1"; t.name = "T"; t.dateStart = new java.util.Date(); t.dateEnd = new java.util.Date();
                i.putExtra("trip", t);
                i.putExtra("user_item", u);
                i.putExtra("user", u);
                TripsTestSupport.start(c, i);
                sb.append("OK ").append(n).append('\n');
            } catch (Throwable e) {
                java.io.StringWriter w = new java.io.StringWriter();
                e.printStackTrace(new java.io.PrintWriter(w));
                String[] lines = w.toString().split("\n");
                sb.append("FAIL ").append(n).append('\n');
                for (int k = 0; k < Math.min(lines.length, 14); k++) sb.append("    ").append(lines[k]).append('\n');
                Throwable c = e; while (c.getCause()!=null) c=c.getCause();
                if (c!=e) { sb.append("  CAUSE ").append(c).append('\n'); for (StackTraceElement s: c.getStackTrace()) { if (s.getClassName().startsWith("com.ik")) { sb.append("      at ").append(s).append('\n'); } } }
            }
        }
        System.out.println("SMOKE\n" + sb);
    }
}
