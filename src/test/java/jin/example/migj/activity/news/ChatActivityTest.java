/*
 * Tests ChatActivity's message list and send box. The first test reaches the chat as a user does:
 * it taps the keeper avatar on an order's DeclarationDetailActivity and starts the intent that tap
 * produced. The other tests build the activity from extras. waitForMessages polls until the list
 * adapter holds an exact count. message renders a row as side, text and time, so whole rows
 * compare as one string. Sending adds a row, clears the edit box and stores the message with
 * send_type "0"; an empty message and broken replies are answered with toasts.
 */
package jin.example.migj.activity.news;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import jin.example.migj.BackendCase;
import jin.example.migj.R;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest extends BackendCase {

    private static ChatActivity open(Intent intent, int messages) throws Exception {
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        waitForMessages(chat, messages);
        return chat;
    }

    private static void waitForMessages(Activity chat, final int messages) throws Exception {
        final ListView list = (ListView) chat.findViewById(R.id.chatListView);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The count must match exactly, so a list holding more messages keeps the wait
                // going.
                return list.getAdapter().getCount() == messages;
            }
        });
    }

    /** A message as shown: its side, text and time. */
    private static String message(Activity chat, int position) {
        ListView list = (ListView) chat.findViewById(R.id.chatListView);
        View row = list.getAdapter().getView(position, null, list);
        // A row counts as the keeper's when its left part is visible and as the tenant's
        // otherwise, and the text view is picked from that side.
        boolean left = row.findViewById(R.id.left).getVisibility() == View.VISIBLE;
        TextView text = (TextView) row.findViewById(left ? R.id.text_left : R.id.text_right);
        return (left ? "keeper: " : "me: ") + text.getText() + " @" + ((TextView) row.findViewById(R.id.sendTime)).getText();
    }

    @Test
    public void chatWithTheKeeperOfAnOrder() throws Exception {
        signIn();
        DeclarationDetailActivity detail = DeclarationDetailActivityTest.open("31");
        detail.findViewById(R.id.avatarLayout).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        ChatActivity chat = open(intent, 3);
        assertEquals("赵师傅", ((TextView) chat.findViewById(R.id.title)).getText().toString());
        assertEquals("keeper: 您好，明天上午上门修空调 @2026-12-09 18:00:00", message(chat, 0));
        assertEquals("me: 好的，家里有人 @2026-12-09 18:05:00", message(chat, 1));
        assertEquals("keeper: 已到楼下 @2026-12-10 09:02:00", message(chat, 2));
        // Opening the chat must also record a chat-list entry linking keeper 41 to tenant 1 and
        // suite 101.
        JSONObject listed = backend.find("chat_lists", "keeper_id", "41");
        assertEquals("1", listed.getString("tenant_id"));
        assertEquals("101", listed.getString("suites_id"));

        ((EditText) chat.findViewById(R.id.contentEdit)).setText("下午3点+后在家&有人");
        // The message includes + and &, so the stored copy matches only if they reach the backend
        // unchanged.
        chat.findViewById(R.id.sendBtn).performClick();
        waitForMessages(chat, 4);
        // The send time is stripped because it depends on when the message is sent.
        assertEquals("me: 下午3点+后在家&有人", message(chat, 3).replaceAll(" @.*", ""));
        assertEquals("", ((EditText) chat.findViewById(R.id.contentEdit)).getText().toString());
        // The stored copy of this tenant-sent message must carry send_type "0".
        assertEquals("0", backend.find("chat_messages", "message", "下午3点+后在家&有人").getString("send_type"));
    }

    @Test
    public void anEmptyMessageIsRefused() throws Exception {
        signIn();
        // The chat of order 42 is expected to open with one seeded message.
        ChatActivity chat = open(new Intent().putExtra("repairId", "42").putExtra("address", "孙师傅"), 1);
        chat.findViewById(R.id.sendBtn).performClick();
        waitForToast("消息不能为空");
        // The table still holds its four seeded messages, three for order 31 and one for 42, so
        // the empty send stored nothing.
        assertEquals(4, backend.data.getJSONArray("chat_messages").length());
    }

    @Test
    public void aBrokenReplyIsToldAsANetworkError() throws Exception {
        signIn();
        backend.replyOnce("/api/maintenance/chat_message", BROKEN);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("repairId", "42")).setup().get();
        waitForToast("网络连接异常，请稍候重试");
        // Resetting ShadowToast clears the first failure toast, so the second wait can only be met
        // by the failed send.
        ShadowToast.reset();
        ((EditText) chat.findViewById(R.id.contentEdit)).setText("在家");
        backend.replyOnce("/api/maintenance/chat_message_save", BROKEN);
        chat.findViewById(R.id.sendBtn).performClick();
        waitForToast("网络连接异常，请稍候重试");
    }
}
