/*
 * Exercises the match report dialog from a match detail screen whose video player has been made to
 * fail, then reads what the local server received. openReport clicks the report button, lets the
 * UI settle and fetches the dialog through the fragment tag it is shown under. The test sends
 * three reports in turn: free-text error with an email, a listed error with a phone number, and
 * one cancelled right after submit. After each send it reads the server's lastParams for the
 * complaint path.
 */
package vn.privanor.yosport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.VideoView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import vn.privanor.yosport.app.dialog.ReportMatchDialog;

/**
 * A guest whose stream failed reports it from the match info; the dialog refuses to send
 * until a contact and the error are given, then its choices and fields reach devices/complaint.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportMatchJobTest {
    /**
     * Path under which the server's lastParams holds the fields of the complaint request.
     */
    private static final String COMPLAINT = "/yosport-api/v1/devices/complaint";
    @Rule
    public final AppDriver.ApiServer api = new AppDriver.ApiServer();

    private static Dialog openReport(MatchDetailActivity md) {
        md.findViewById(R.id.report_error).performClick();
        AppDriver.settle(300);
        // findFragmentByTag gives null when no fragment has the tag, so a dialog that did not open
        // fails here with a NullPointerException.
        return ((ReportMatchDialog) md.getSupportFragmentManager().findFragmentByTag("showReportMatchDialog")).getDialog();
    }

    @Test
    public void reportBrokenStream() {
        AppDriver.simOperator("45201");
        // start returns the activities it reached; the last one holds the match list that is
        // tapped.
        List<Activity> started = AppDriver.start(SplashActivity.class, 3000);
        AppDriver.tap(started.get(started.size() - 1), "Hà Nội vs Hải Phòng");
        MatchDetailActivity md = (MatchDetailActivity) AppDriver.next();
        AppDriver.settle(3000);
        // Fires the VideoView's error listener with what=1 and extra=-1004; the report later has
        // to carry exactly these values as error_msg.
        shadowOf((VideoView) md.findViewById(R.id.match_detail_activity_video_view)).getOnErrorListener().onError(null, 1, -1004);

        Dialog dialog = openReport(md);
        assertTrue(AppDriver.screenTexts(md).contains(md.getString(R.string.report_match_choose_msisdn)));
        AppDriver.tap(md, "Lỗi khác");
        // With the free-text error chosen, submit stays disabled until both a contact and the
        // error text are given; the email alone is not enough.
        assertFalse(dialog.findViewById(R.id.report_match_dialog_bt_submit).isEnabled());
        ((EditText) dialog.findViewById(R.id.report_match_dialog_et_email)).setText("fan@example.com");
        assertFalse(dialog.findViewById(R.id.report_match_dialog_bt_submit).isEnabled());
        ((EditText) dialog.findViewById(R.id.report_match_dialog_et_other_err)).setText("Hình bị giật");
        assertTrue(dialog.findViewById(R.id.report_match_dialog_bt_submit).isEnabled());
        AppDriver.tap(md, "Gửi");
        AppDriver.settle(2000);
        assertEquals(md.getString(R.string.report_match_successful), ShadowToast.getTextOfLatestToast());
        // Read after the 2000 ms settle so that the request has reached the server.
        Map<String, String> sent = api.server.lastParams.get(COMPLAINT);
        assertEquals("Hình bị giật", sent.get("message"));
        assertEquals("fan@example.com", sent.get("email"));
        // 1001 is the id of the match tapped above; link_report has to equal the live link the
        // activity holds.
        assertEquals("1001", sent.get("match_id"));
        assertEquals(md.getMatchTO().getLiveLink(), sent.get("link_report"));
        assertEquals("MediaPlayer error what=1, extra=-1004", sent.get("error_msg"));

        dialog = openReport(md);
        ((EditText) dialog.findViewById(R.id.report_match_dialog_et_msisdn)).setText("0900000002");
        // A phone number alone still leaves submit disabled, because no error is chosen yet.
        assertFalse(dialog.findViewById(R.id.report_match_dialog_bt_submit).isEnabled());
        AppDriver.tap(md, "Không có hình, không có tiếng");
        AppDriver.tap(md, "Gửi");
        AppDriver.settle(2000);
        sent = api.server.lastParams.get(COMPLAINT);
        // A listed error sends its constant text as message, and email is sent as an empty string
        // rather than left out.
        assertEquals(ReportMatchDialog.ERROR1, sent.get("message"));
        assertEquals("0900000002", sent.get("msisdn"));
        assertEquals("", sent.get("email"));

        // Closed while the report is on its way: the reply finds no dialog to update.
        dialog = openReport(md);
        ((EditText) dialog.findViewById(R.id.report_match_dialog_et_msisdn)).setText("0900000002");
        AppDriver.tap(md, "Lỗi khác");
        ((EditText) dialog.findViewById(R.id.report_match_dialog_et_other_err)).setText("Mất tiếng");
        // Submit and then cancel at once, so the reply comes back after the dialog has been
        // closed.
        dialog.findViewById(R.id.report_match_dialog_bt_submit).performClick();
        dialog.findViewById(R.id.report_match_dialog_bt_cancel).performClick();
        AppDriver.settle(2000);
        // The request still reached the server, and no fragment is left under the dialog's tag.
        assertEquals("Mất tiếng", api.server.lastParams.get(COMPLAINT).get("message"));
        assertNull(md.getSupportFragmentManager().findFragmentByTag("showReportMatchDialog"));
    }
}
