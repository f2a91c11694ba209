/*
 * Drives the invite-friends, usage-guide and fault-report screens end to end under Robolectric,
 * opening each from MainActivity through the shared helpers of MessagesTest and checking what they
 * show against the test server's data. The invite test pauses the Choreographer, so it polls with
 * waitWithFrames, which moves the main looper clock on in steps. The scan and frame helpers build
 * a real QR picture in NV21 form and feed it to CaptureActivity's camera preview callback. The
 * report then receives the scanner's result as if it came back from startActivityForResult.
 */
package com.valrevia.PMTAndroid.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TableLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.valrevia.PMTAndroid.R;
import com.valrevia.PMTAndroid.TestSupport;
import com.valrevia.PMTAndroid.zxing.activity.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import static com.valrevia.PMTAndroid.TestSupport.server;
import static com.valrevia.PMTAndroid.TestSupport.waitForToast;
import static com.valrevia.PMTAndroid.TestSupport.waitUntil;
import static com.valrevia.PMTAndroid.activity.MessagesTest.icon;
import static com.valrevia.PMTAndroid.activity.MessagesTest.open;
import static com.valrevia.PMTAndroid.activity.MessagesTest.follow;
import static com.valrevia.PMTAndroid.activity.MessagesTest.pick;
import static com.valrevia.PMTAndroid.activity.MessagesTest.picture;
import static com.valrevia.PMTAndroid.activity.MessagesTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 9: invite friends with the rules page, the usage guide, the fault report with photos and a scanned code. */
@RunWith(RobolectricTestRunner.class)
public class InviteGuideFaultTest {

    /**
     * Waits while the clock moves on 20 ms at a time, so that screen frames run (the Choreographer is
     * paused in the invite test: the ticker scrolls for ever and would keep a plain idle busy).
     */
    static void waitWithFrames(String what, BooleanSupplier condition) {
        // Each poll moves the main looper's clock on 20 ms before testing the condition, so
        // delayed posts and frame callbacks run a little at a time, and waitUntil repeats this
        // until the condition holds.
        waitUntil(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }

    static PopupWindow popup() {
        // Reads the most recent popup the application has shown; callers read it again after each
        // tap because the QR option opens a new popup in place of the share one.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void inviteFriendsShowsRulesRankingTickerAndShares() {
        String phone = TestSupport.loggedInUser();
        // Records three invitees for the logged-in user, so the user's own ranking row below must
        // read "3".
        for (int i = 1; i <= 3; i++) server().recordInvite(phone, "1391111000" + i);
        // Masks the number the way the ranking and ticker show it: the first three digits, four
        // asterisks, then everything from index 7, which for an 11-digit phone number is its last
        // four digits.
        String me = phone.substring(0, 3) + "****" + phone.substring(7);
        MainActivity main = TestSupport.startMain();
        // the ticker scrolls for ever: frames run only as the clock is moved on
        ShadowChoreographer.setPaused(true);
        RecommendFriend invite = open(main, "邀请好友", RecommendFriend.class).get();

        TableLayout rules = invite.findViewById(R.id.table_rule);
        waitWithFrames("the rules", () -> rules.getChildCount() == 2);
        assertEquals("1人", text(rules.getChildAt(0), R.id.text_01));
        assertEquals("邀请3位好友注册，奖励20元换电券或10元现金", text(rules.getChildAt(1), R.id.text_02));

        // this month's ranking, most invitations first, medals on the first three
        TableLayout level = invite.findViewById(R.id.table_level);
        // The ranking comes from the server, so it is awaited; row 0 is the logged-in user with 3
        // invitations and the first-place medal.
        waitWithFrames("the ranking", () -> level.getChildCount() == 3);
        assertEquals(me, text(level.getChildAt(0), R.id.text1));
        assertEquals("3", text(level.getChildAt(0), R.id.text2));
        assertEquals(R.drawable.invite_rank1, icon(level.getChildAt(0), R.id.img01));
        assertEquals("139****0011", text(level.getChildAt(1), R.id.text1));
        // Switching to the history ranking replaces the table's rows with last month's single
        // entry; clicking current_level restores this month's three rows.
        invite.findViewById(R.id.history_level).performClick();
        assertEquals(View.VISIBLE, invite.findViewById(R.id.history_view).getVisibility());
        assertEquals(1, level.getChildCount());
        assertEquals("139****0013", text(level.getChildAt(0), R.id.text1));
        assertEquals("2", text(level.getChildAt(0), R.id.text2));
        invite.findViewById(R.id.current_level).performClick();
        assertEquals(3, level.getChildCount());

        // the ticker: this month's six invitations, endless
        RecyclerView ticker = invite.findViewById(R.id.rv);
        waitWithFrames("the ticker", () -> ticker.getAdapter() != null && ticker.getChildCount() > 0);
        // An item count of Integer.MAX_VALUE is what makes the ticker endless, which is why the
        // wait above checks child views and not the adapter size.
        assertEquals(Integer.MAX_VALUE, ticker.getAdapter().getItemCount());
        View first = ticker.getChildAt(0);
        assertEquals("邀请成功", text(first, R.id.text_info));
        assertEquals(me, text(first, R.id.item_winnlist_tv_phone));

        // the rules page
        invite.findViewById(R.id.text_rules).performClick();
        activity_rules rulePage = follow(invite, activity_rules.class).get();
        TableLayout ruleTable = rulePage.findViewById(R.id.table_rule);
        waitWithFrames("the rules page", () -> ruleTable.getChildCount() == 2);
        assertEquals("3人", text(ruleTable.getChildAt(1), R.id.text_01));

        // share to a WeChat chat: the SDK finds no WeChat app and says so
        invite.findViewById(R.id.bottoms).performClick();
        PopupWindow share = popup();
        assertTrue(share.isShowing());
        // Tapping the chat target closes the share popup; the share SDK finds no app to hand the
        // request to in the test environment and only logs the failure checked below.
        share.getContentView().findViewById(R.id.img_ifwechat).performClick();
        assertFalse(share.isShowing());
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("sendReq failed for wechat app signature check failed")));

        // the invite QR image from the server, closed again
        invite.findViewById(R.id.bottoms).performClick();
        popup().getContentView().findViewById(R.id.img_ifcode).performClick();
        // The QR picture is fetched from the server, so the test waits until the newest popup's
        // content contains img_pic before checking that it has a drawable.
        waitWithFrames("the QR image", () -> popup().getContentView().findViewById(R.id.img_pic) != null);
        PopupWindow code = popup();
        assertTrue(code.isShowing());
        assertNotNull(((ImageView) code.getContentView().findViewById(R.id.img_pic)).getDrawable());
        code.getContentView().findViewById(R.id.img_close).performClick();
        assertFalse(code.isShowing());
    }

    @Test
    public void usageGuideShowsItsSections() {
        TestSupport.loggedInUser();
        MainActivity main = TestSupport.startMain();
        strategy guide = open(main, "使用攻略", strategy.class).get();
        // The guide's title bar shows its name, and all four section views must be visible.
        assertEquals("使用攻略", text(guide.getWindow().getDecorView(), R.id.topback_text));
        for (int id : new int[]{R.id.instruction, R.id.charge, R.id.Preferential_activities, R.id.product_knowledge}) {
            assertEquals(View.VISIBLE, guide.findViewById(id).getVisibility());
        }
        guide.findViewById(R.id.img_back).performClick();
        assertTrue(guide.isFinishing());
    }

    /** A camera preview frame (NV21, 640x480 as Robolectric's camera gives) showing the QR code of the text, or blank. */
    static byte[] frame(String text) throws Exception {
        // NV21 stores one luma byte per pixel followed by half as many chroma bytes: 640 * 480 =
        // 307200 plus 153600 gives 460800 bytes.
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        // Every luma byte set to 0xFF makes the whole frame white.
        Arrays.fill(nv21, (byte) 0xFF);
        // Chroma bytes from offset 307200 on are set to 128, the neutral value, so the picture
        // carries no colour.
        Arrays.fill(nv21, 640 * 480, nv21.length, (byte) 128);
        if (text != null) {
            BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
            for (int y = 0; y < 300; y++) {
                for (int x = 0; x < 300; x++) {
                    // Offsets 170 = (640 - 300) / 2 and 90 = (480 - 300) / 2 centre the 300x300
                    // code in the frame; each dark module sets its luma byte to 0, black.
                    if (qr.get(x, y)) nv21[(y + 90) * 640 + x + 170] = 0;
                }
            }
        }
        return nv21;
    }

    /** Taps "扫一扫", shows the code to the camera and hands the scanner's answer back to the report. */
    static void scan(GZsubmit report, String text) throws Exception {
        report.findViewById(R.id.gz_scan).performClick();
        // The report starts the scanner for a result; building CaptureActivity from this same
        // intent lets receiveResult below match the request.
        Intent request = shadowOf(report).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), request.getComponent().getClassName());
        ActivityController<CaptureActivity> c = Robolectric.buildActivity(CaptureActivity.class, request).setup();
        // The activity's private camera is read by reflection so the test can push preview frames
        // through its shadow.
        Camera camera = ReflectionHelpers.getField(c.get(), "camera");
        // A blank frame holds no code, so the scanner must keep running; the next frame, which
        // carries the code, makes it finish.
        shadowOf(camera).invokePreviewCallback(frame(null));
        assertFalse(c.get().isFinishing());
        shadowOf(camera).invokePreviewCallback(frame(text));
        assertTrue(c.get().isFinishing());
        // The scanner is taken through pause, stop and destroy before its result code and data are
        // forwarded to the report.
        c.pause().stop().destroy();
        shadowOf(report).receiveResult(request, shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
    }

    @Test
    public void faultReportWithTextPhotosAndScannedCode() throws Exception {
        String phone = TestSupport.loggedInUser();
        MainActivity main = TestSupport.startMain();
        GZsubmit report = open(main, "故障上报", GZsubmit.class).get();
        View submit = report.findViewById(R.id.submit_button);
        // Submitting with an empty fault text is refused with a toast and nothing is sent.
        TestSupport.clickGuarded(submit);
        assertEquals("故障内容不能为空", TestSupport.toast());

        // text only
        TestSupport.type(report, R.id.edit_gz, "电池无法充电");
        TestSupport.clickGuarded(submit);
        waitForToast("提交成功");
        // A successful submit clears the text field.
        assertEquals("", ((EditText) report.findViewById(R.id.edit_gz)).getText().toString());

        // three photos, one taken out again by a long press, a scanned code, then the report: the photos follow it
        picture("fault_1.png");
        picture("fault_2.png");
        picture("fault_3.png");
        report.findViewById(R.id.add_image).performClick();
        // Before any photo is picked, the report asks the picker for at most four images.
        assertEquals(4, shadowOf(report).peekNextStartedActivityForResult().intent.getIntExtra("max_select_count", 0));
        pick(report, "fault_1.png", "fault_2.png", "fault_3.png");
        LinearLayout images = report.findViewById(R.id.linear_image);
        // After three picks the image row holds four children; a long press on index 3 and the
        // positive button of the confirmation dialog bring it back to three.
        assertEquals(4, images.getChildCount());
        images.getChildAt(3).performLongClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要删除此图片吗?", shadowOf(ask).getTitle().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The removal runs from the dialog's click handler, so the looper is idled before the
        // count is checked.
        TestSupport.idle();
        assertEquals(3, images.getChildCount());
        // "A10023" and "A" are both rejected with a toast, while "2-10023" is accepted and written
        // into the code field.
        scan(report, "A10023");
        assertEquals("请扫描正确二维码", TestSupport.toast());
        scan(report, "A");
        assertEquals("请扫描正确二维码", TestSupport.toast());
        scan(report, "2-10023");
        assertEquals("2-10023", ((EditText) report.findViewById(R.id.edit_text)).getText().toString());
        TestSupport.type(report, R.id.edit_gz, "电柜3号仓门打不开");
        // A snapshot of the server's media keys taken before submitting; removing it afterwards
        // leaves only this report's uploads, here two keys of the form
        // trouble/<digits>/image_1.jpeg and image_2.jpeg.
        Set<String> before = server().uploadedMedia();
        TestSupport.clickGuarded(submit);
        waitForToast("图片上传成功");
        Set<String> uploaded = server().uploadedMedia();
        uploaded.removeAll(before);
        assertEquals(2, uploaded.size());
        for (String key : uploaded) assertTrue(key, key.matches("trouble/\\d+/image_[12]\\.jpeg"));
        List<String[]> reports = server().troubles(phone);
        // The newest trouble record stored for the user holds the fault text, the scanned code and
        // the photo count, "2".
        assertArrayEquals(new String[]{"电柜3号仓门打不开", "2-10023", "2"}, reports.get(reports.size() - 1));
    }
}
