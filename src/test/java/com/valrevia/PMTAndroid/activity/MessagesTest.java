/*
 * Covers the message centre, message detail with awards, online chat and customer service topics,
 * all opened from MainActivity. It also provides static helpers the other activity tests import:
 * open and follow to move between screens, text and icon to read a row, longPress, picture to
 * create a file where the picker looks, and pick to drive the image picker and return its result.
 * Server-backed content arrives asynchronously, so tests wait for row or list counts before
 * asserting. MQTT messages are pushed through the test server to check notices and chat updates.
 */
package com.valrevia.PMTAndroid.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.valrevia.PMTAndroid.R;
import com.valrevia.PMTAndroid.TestSupport;
import com.valrevia.PMTAndroid.entity.Msg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Set;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import static com.valrevia.PMTAndroid.TestSupport.server;
import static com.valrevia.PMTAndroid.TestSupport.waitForToast;
import static com.valrevia.PMTAndroid.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 8: message centre, message detail with awards, online chat, customer service (from MainActivity). */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    /** MainActivity's entry with the label, and the screen it started. */
    static <T extends Activity> ActivityController<T> open(MainActivity main, String label, Class<T> screen) {
        // Taps the labelled entry, then builds and sets up the screen MainActivity started from
        // that tap.
        TestSupport.clickEntry(main, label);
        return follow(main, screen);
    }

    static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> screen) {
        // Takes the newest started intent, asserts that it targets the expected class, and builds
        // that screen from it, so extras reach the new activity as in the app.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup();
    }

    static String text(View v, int id) {
        // Assumes the view holds a TextView with that id; returns its text as a String.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static int icon(View v, int id) {
        // Returns the drawable resource id the ImageView's drawable was created from, which lets
        // tests tell icons such as read and unread apart.
        return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The view of the message centre's row i. */
    static View row(MessageCenter center, int i) {
        // Each table row wraps the real message view as its first child; this unwraps it.
        return ((TableRow) ((TableLayout) center.findViewById(R.id.tablelayout_message)).getChildAt(i)).getChildAt(0);
    }

    static int rows(MessageCenter center) {
        return ((TableLayout) center.findViewById(R.id.tablelayout_message)).getChildCount();
    }

    /** A finger held on the view past the long-press time, then lifted. */
    static void longPress(View v) {
        // The down and up events share one down time, so the view sees one gesture; idling the
        // looper one second lets the long-press callback fire before the finger is lifted.
        long down = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A picture file in the phone's Pictures folder, where the image picker looks. */
    static File picture(String name) throws Exception {
        // Writes a 60x40 PNG made by the test server into the public Pictures folder, creating the
        // folder if needed, so the picker lists it.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(server().png(name, 60, 40));
        }
        return f;
    }

    /** Picks the files in the image picker the activity opened for its result, and hands the result back. */
    static void pick(Activity from, String... names) {
        // Reads the picker request the activity started for a result and checks that it targets
        // MultiImageSelectorActivity.
        Intent request = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(MultiImageSelectorActivity.class.getName(), request.getComponent().getClassName());
        MultiImageSelectorActivity picker = Robolectric.buildActivity(MultiImageSelectorActivity.class, request).setup().get();
        ListView list = picker.getWindow().getDecorView().findViewWithTag("mis_list");
        for (String name : names) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                // Each name is matched against every file the picker lists; an item click on each
                // match selects it.
                if (((File) list.getAdapter().getItem(i)).getName().equals(name)) list.performItemClick(null, i, i);
            }
        }
        // The commit button ends the picker; its result code and intent are passed back to the
        // requesting activity as its result.
        picker.getWindow().getDecorView().findViewWithTag("mis_commit").performClick();
        shadowOf(from).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void messageCentreListsDeletesAndAnnouncesNewMessages() {
        String phone = TestSupport.loggedInUser();
        MainActivity main = TestSupport.startMain();
        MessageCenter center = open(main, "消息", MessageCenter.class).get();
        // A new user has two messages; the empty-list view is hidden while there are rows.
        waitUntil("the messages", () -> rows(center) == 2);
        assertEquals(View.GONE, center.findViewById(R.id.linear_null).getVisibility());
        // newest first: the unread award (cut to 17 characters), then the unread platform message
        assertEquals("新用户注册奖励：5元现金或新人换电...", text(row(center, 0), R.id.text_message));
        assertEquals(R.drawable.award, icon(row(center, 0), R.id.info_image));
        assertEquals(R.drawable.message_info, icon(row(center, 1), R.id.info_image));
        // The time text has 19 characters.
        assertEquals(19, text(row(center, 1), R.id.text_time).length());

        // a long press asks to delete and opens nothing
        longPress(row(center, 1));
        assertNull(shadowOf(center).getNextStartedActivity());
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要删除吗？", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("删除成功");
        // The row goes once the server confirms the deletion; deleting the last row shows the
        // empty-list view.
        waitUntil("the list without it", () -> rows(center) == 1);

        // deleting the last one empties the list
        longPress(row(center, 0));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the empty list", () -> rows(center) == 0);
        assertEquals(View.VISIBLE, center.findViewById(R.id.linear_null).getVisibility());
        center.findViewById(R.id.img_back).performClick();
        assertTrue(center.isFinishing());

        // a new message arrives on MQTT customer/newMsg: MainActivity's notice, which opens the centre
        server().sendMessage(phone, "您的押金已到账，可以开始换电了");
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        waitUntil("the notice", () -> !shadowOf(nm).getAllNotifications().isEmpty());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("您的押金已到账，可以开始换电了", shadowOf(n).getContentText().toString());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        MessageCenter again = Robolectric.buildActivity(MessageCenter.class, tap).setup().get();
        waitUntil("the new message", () -> rows(again) == 1);
        assertEquals("您的押金已到账，可以开始换电了", text(row(again, 0), R.id.text_message));
    }

    @Test
    public void messageCentreAfterARefusedRefreshPromptsLoginAndListsNothing() {
        String phone = TestSupport.loggedInUser();
        MainActivity main = TestSupport.startMain();
        // With the refresh tokens expired, loading messages fails and the centre shows a login
        // prompt.
        server().expireRefreshTokens(phone);
        MessageCenter center = open(main, "消息", MessageCenter.class).get();
        waitUntil("the re-login prompt", () -> ShadowDialog.getLatestDialog() != null
                && "请先登录".equals(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_message)));
        Dialog prompt = ShadowDialog.getLatestDialog();
        // After a further two seconds the prompt must still be up and the list empty; confirming
        // it starts the login screen.
        TestSupport.idleFor(2000); // the call's retry has come back meanwhile
        assertTrue(prompt.isShowing());
        assertEquals(0, rows(center));
        prompt.findViewById(R.id.dialog_positive).performClick();
        assertEquals(entry.class.getName(), shadowOf(center).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void messageDetailMarksReadAndClaimsTheAward() {
        String phone = TestSupport.loggedInUser();
        MainActivity main = TestSupport.startMain();
        ActivityController<MessageCenter> centre = open(main, "消息", MessageCenter.class);
        MessageCenter center = centre.get();
        waitUntil("the messages", () -> rows(center) == 2);

        // Row 0 is the award; its detail shows the category and the full, unshortened text.
        row(center, 0).performClick();
        MessageDetail detail = follow(center, MessageDetail.class).get();
        assertEquals("奖励推送", text(detail.getWindow().getDecorView(), R.id.text_classify));
        assertEquals("新用户注册奖励：5元现金或新人换电券任选其一。", text(detail.getWindow().getDecorView(), R.id.text_info));
        // The award form is added after the detail loads, so the test waits for the claim button.
        waitUntil("the award form", () -> detail.findViewById(R.id.buttons) != null);
        RadioButton coupon = detail.findViewById(R.id.radio_1), cash = detail.findViewById(R.id.radio_2);
        assertEquals("新人换电券", coupon.getText().toString());
        assertEquals("5元现金", cash.getText().toString());
        detail.findViewById(R.id.buttons).performClick();
        // Claiming with no choice is refused with a toast; choosing cash and claiming finishes the
        // detail and adds 5.0 to the balance.
        assertEquals("请选择奖励", TestSupport.toast());
        cash.performClick();
        detail.findViewById(R.id.buttons).performClick();
        waitForToast("领取成功");
        assertTrue(detail.isFinishing());
        assertEquals(5.0, server().balance(phone), 0.001);

        // opened again: claimed, so the choice is locked and the button off
        row(center, 0).performClick();
        MessageDetail claimed = follow(center, MessageDetail.class).get();
        waitUntil("the award form", () -> claimed.findViewById(R.id.buttons) != null);
        // Opened again after claiming, the button is off, cash stays checked and both choices are
        // disabled.
        assertFalse(claimed.findViewById(R.id.buttons).isEnabled());
        RadioButton cash2 = claimed.findViewById(R.id.radio_2);
        assertTrue(cash2.isChecked());
        assertFalse(cash2.isEnabled());
        assertFalse(((RadioButton) claimed.findViewById(R.id.radio_1)).isEnabled());

        // the platform message, then back: the centre reloads with both read
        claimed.findViewById(R.id.img_back).performClick();
        // Going back from the detail starts the centre again; passing that intent to the running
        // centre's newIntent makes it reload.
        centre.newIntent(shadowOf(claimed).getNextStartedActivity());
        row(center, 1).performClick();
        MessageDetail platform = follow(center, MessageDetail.class).get();
        assertEquals("平台消息", text(platform.getWindow().getDecorView(), R.id.text_classify));
        TestSupport.idleFor(500);
        platform.findViewById(R.id.img_back).performClick();
        Intent back = shadowOf(platform).getNextStartedActivity();
        // The platform message detail sends "state" 1 back to the centre.
        assertEquals(1, back.getIntExtra("state", 0));
        centre.newIntent(back);
        // After the reload both rows use the grey, read icons.
        waitUntil("both read", () -> rows(center) == 2 && icon(row(center, 1), R.id.info_image) == R.drawable.message_info_gray);
        assertEquals(R.drawable.award_gray, icon(row(center, 0), R.id.info_image));
    }

    @Test
    public void onlineChatSendsTextAndPictureAndReceivesTheAgentsReply() throws Exception {
        String phone = TestSupport.loggedInUser();
        MainActivity main = TestSupport.startMain();
        MyCustomer service = open(main, "我的客服", MyCustomer.class).get();
        service.findViewById(R.id.layout_01).performClick();
        OnlineCustomer chat = follow(service, OnlineCustomer.class).get();
        ListView list = chat.findViewById(R.id.msg_list_view);
        // The session opens with one greeting row from the agent.
        waitUntil("the session", () -> list.getAdapter().getCount() == 1);
        assertEquals("客服小满为您服务", text(list.getAdapter().getView(0, null, list), R.id.customer_title));

        // text: shown at once on the right; the agent answers on MQTT customer/<id>/newChatMsg
        TestSupport.type(chat, R.id.chat_content, "押金怎么退");
        chat.findViewById(R.id.chat_send).performClick();
        // A sent text is added at once as row 1, shown on the sending side, and the input is
        // cleared.
        assertEquals(2, list.getAdapter().getCount());
        View mine = list.getAdapter().getView(1, null, list);
        assertEquals(View.VISIBLE, mine.findViewById(R.id.linear_send).getVisibility());
        assertEquals("押金怎么退", text(mine, R.id.chat_send_content));
        assertEquals("", text(chat.getWindow().getDecorView(), R.id.chat_content));
        // The agent's answer arrives on MQTT as row 2, shown on the receiving side with no failure
        // mark.
        waitUntil("the agent's reply", () -> list.getAdapter().getCount() == 3);
        View reply = list.getAdapter().getView(2, null, list);
        assertEquals(View.VISIBLE, reply.findViewById(R.id.linear_receive).getVisibility());
        assertEquals("押金为299元，在我的钱包中交纳，归还电池后可申请退还。", text(reply, R.id.chat_receive_content));
        assertEquals(View.GONE, reply.findViewById(R.id.fails_img).getVisibility());

        // a picture from the image picker
        picture("chat_photo.png");
        // Media keys are counted before picking, so that exactly one new upload under chat/ can be
        // checked afterwards.
        Set<String> uploaded = server().uploadedMedia();
        chat.findViewById(R.id.chat_emoji).performClick();
        pick(chat, "chat_photo.png");
        waitUntil("the picture row", () -> list.getAdapter().getCount() == 4);
        Msg pic = (Msg) list.getAdapter().getItem(3);
        // msg_type 2 marks a picture row, which holds a bitmap and shows the sent-picture view.
        assertEquals(2, pic.getMsg_type());
        assertNotNull(pic.getBitmap());
        assertEquals(View.VISIBLE, list.getAdapter().getView(3, null, list).findViewById(R.id.chat_send_pic).getVisibility());
        assertEquals(uploaded.size() + 1, server().uploadedMedia().size());
        assertTrue(server().uploadedMedia().stream().anyMatch(k -> k.startsWith("chat/") && !uploaded.contains(k)));

        // the session opened again shows the history, the picture fetched from the server
        service.findViewById(R.id.layout_01).performClick();
        OnlineCustomer later = follow(service, OnlineCustomer.class).get();
        ListView history = later.findViewById(R.id.msg_list_view);
        // Reopening loads the four rows from the server; the picture is fetched separately, so its
        // bitmap is awaited too.
        waitUntil("the history", () -> history.getAdapter().getCount() == 4
                && ((Msg) history.getAdapter().getItem(3)).getBitmap() != null);
        assertEquals("押金怎么退", ((Msg) history.getAdapter().getItem(1)).getContent());
        // The agent's reply has type 1.
        assertEquals(1, ((Msg) history.getAdapter().getItem(2)).getType());
        assertEquals(2, ((Msg) history.getAdapter().getItem(3)).getMsg_type());

        // an agent's message while the chat is open
        server().agentReply(phone, "还有其他问题吗？");
        waitUntil("the agent's message", () -> history.getAdapter().getCount() == 5);
        assertEquals("还有其他问题吗？", text(history.getAdapter().getView(4, null, history), R.id.chat_receive_content));

        // blanks are sent, the server refuses them: the row is marked failed
        TestSupport.type(later, R.id.chat_content, "  ");
        later.findViewById(R.id.chat_send).performClick();
        waitForToast("发送失败");
        assertEquals(View.VISIBLE, history.getAdapter().getView(5, null, history).findViewById(R.id.fails_img).getVisibility());

        // the agent's pictures: one loaded, one not (yet); the row reused for the second shows no old picture
        String topic = "customer/" + server().userId(phone) + "/newChatMsg";
        // The template fills in an id, the last digit of the seconds and an image path; the ids -1
        // and -2 are for the two pictures below.
        String picMsg = "{\"id\":%d,\"send_us_type\":1,\"send_time\":\"2026-12-16 12:00:0%d\",\"msg_type\":2,\"img_path\":\"%s\"}";
        String path = ((Msg) history.getAdapter().getItem(3)).getImg_path();
        server().publish(topic, String.format(picMsg, -1, 1, path));
        waitUntil("the agent's picture", () -> history.getCount() == 7 && ((Msg) history.getAdapter().getItem(6)).getBitmap() != null);
        // The path with "-gone" added is not held by the server, so this picture does not load.
        server().publish(topic, String.format(picMsg, -2, 2, path + "-gone"));
        waitUntil("the second picture", () -> history.getCount() == 8);
        // Row 6's view, which holds a loaded picture, is passed as the recycled view for row 7;
        // its image view must come back empty and not keep row 6's picture.
        View reused = history.getAdapter().getView(6, null, history);
        assertNull(((ImageView) history.getAdapter().getView(7, reused, history).findViewById(R.id.chat_receive_pic)).getDrawable());
        // a message without msg_type is listed too
        server().publish(topic, "{\"id\":-3,\"send_us_type\":1,\"send_time\":\"2026-12-16 12:00:03\",\"content\":\"在吗\"}");
        waitUntil("the untyped message", () -> history.getCount() == 9);
    }

    @Test
    public void customerServiceTopicsOpenTheirDetail() {
        TestSupport.loggedInUser();
        MainActivity main = TestSupport.startMain();
        MyCustomer service = open(main, "我的客服", MyCustomer.class).get();
        // Seventeen topics; each view id is found by its resource name "text_" plus the topic.
        String[] topics = {"problem01", "problem02", "problem03", "problem04", "problem05", "knowledge01", "knowledge02",
                "knowledge03", "knowledge04", "application01", "application02", "application03", "application04",
                "application05", "application06", "application07", "application08"};
        for (String topic : topics) {
            int id = service.getResources().getIdentifier("text_" + topic, "id", service.getPackageName());
            String title = text(service.getWindow().getDecorView(), id);
            service.findViewById(id).performClick();
            customer_detail detail = follow(service, customer_detail.class).get();
            // The detail receives the topic key as "info" and shows the tapped title in its title
            // bar along with a non-empty text.
            assertEquals(topic, detail.getIntent().getStringExtra("info"));
            assertEquals(title, text(detail.getWindow().getDecorView(), R.id.topback_text));
            assertTrue(text(detail.getWindow().getDecorView(), R.id.text_detail).length() > 0);
        }
        // Built directly with "problem03" to check one answer text word for word and that back
        // finishes the screen.
        customer_detail detail = Robolectric.buildActivity(customer_detail.class,
                new Intent().putExtra("info", "problem03")).setup().get();
        assertEquals("在“我的钱包”中点击退押金，押金将原路退回。", text(detail.getWindow().getDecorView(), R.id.text_detail));
        detail.findViewById(R.id.img_back).performClick();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void agentMessageBeforeTheChatIsOpenedIsInItsHistory() {
        // The chat list is a static field that lives across tests; setting it to null makes this
        // test start as if no chat had been opened.
        ReflectionHelpers.setStaticField(OnlineCustomer.class, "mList", null); // a fresh app: no chat opened yet
        String phone = TestSupport.loggedInUser();
        MainActivity main = TestSupport.startMain();
        server().agentReply(phone, "您的问题已处理");
        // The agent's message comes while the chat is closed; opening the chat lists it after the
        // greeting, as row 1.
        TestSupport.idleFor(1000);
        MyCustomer service = open(main, "我的客服", MyCustomer.class).get();
        service.findViewById(R.id.layout_01).performClick();
        ListView list = follow(service, OnlineCustomer.class).get().findViewById(R.id.msg_list_view);
        waitUntil("the history", () -> list.getCount() == 2);
        assertEquals("您的问题已处理", ((Msg) list.getAdapter().getItem(1)).getContent());
    }
}
