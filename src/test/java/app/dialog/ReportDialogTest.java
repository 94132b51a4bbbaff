/*
 * Drives the report dialog against the test server from ServerTest: register a user, choose a
 * complaint type on a template, press report, then check what the user sees and the complaint the
 * server stored. Both waits poll, and the stored complaints are read by reflection in
 * complaints().
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dralania.showtime.mememaker.R;
import com.dralania.showtime.mememaker.bean.TemplateBean;
import com.dralania.showtime.mememaker.host.AppHost;
import com.dralania.showtime.mememaker.host.ServerTest;
import com.dralania.showtime.mememaker.utils.ApiClient;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import app.config.AppConfig;
import server.ReplacementServer;

/** The report sheet sends a complaint of the chosen type to the server. */
@RunWith(RobolectricTestRunner.class)
public class ReportDialogTest extends ServerTest {

    @Test
    public void aChosenTypeIsSentAsAComplaintAboutTheTemplate() throws Exception {
        // userId is cleared so the poll can tell when register() has filled it; the loop waits at
        // most 100 × 20 ms, about 2 s, and carries on even if it is still empty.
        AppConfig.userId = "";
        ApiClient.register();
        for (int i = 0; i < 100 && AppConfig.userId.isEmpty(); i++) {
            Thread.sleep(20);
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        boolean[] dismissed = new boolean[1];
        // A one-element array lets the lambda record the dismissal, since a lambda cannot assign a
        // local.
        ReportDialog report = new ReportDialog(activity, () -> dismissed[0] = true);
        report.show();
        report.setTemplate(new Gson().fromJson("{\"id\":101,\"author\":{\"uid\":\"777\"}}", TemplateBean.class));
        // The type is chosen before report is pressed; the stored complaint below must carry
        // "VORC" for this third option.
        report.findViewById(R.id.report_type_3).performClick();
        report.findViewById(R.id.report_report).performClick();
        assertEquals(activity.getString(R.string.report_success), ShadowToast.getTextOfLatestToast());
        assertTrue(dismissed[0]);
        assertFalse(report.isShowing());

        // The list is the server's own field, not a copy, so the poll sees complaints as they
        // arrive; get(0) throws if none came within about 2 s.
        List<JsonObject> complaints = complaints();
        for (int i = 0; i < 100 && complaints.isEmpty(); i++) {
            Thread.sleep(20);
        }
        JsonObject complaint = complaints.get(0);
        assertEquals("VORC", complaint.get("type").getAsString());
        assertEquals("101", complaint.get("contentId").getAsString());
        assertEquals("777", complaint.get("complained").getAsString());
        assertEquals(AppConfig.userId, complaint.get("reporter").getAsString());
    }

    /** The complaints the server has received (it offers no call that lists them). */
    @SuppressWarnings("unchecked")
    private static List<JsonObject> complaints() throws Exception {
        Field backend = ReplacementServer.class.getDeclaredField("backend");
        backend.setAccessible(true);
        Object b = backend.get(server);
        Field complaints = b.getClass().getDeclaredField("complaints");
        complaints.setAccessible(true);
        return (List<JsonObject>) complaints.get(b);
    }
}
