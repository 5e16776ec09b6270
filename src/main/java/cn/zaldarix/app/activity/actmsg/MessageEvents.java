package cn.zaldarix.app.activity.actmsg;

import java.util.List;

/**
 * What the message service tells the screens through EventBus.
 */
public class MessageEvents {

    /** A new message arrived. */
    public static class MessageNotifyEvent {
    }

    /** The user's unread messages. */
    public static class MessageListEvent {
        /**
         * JsonUtils.parseList never returns null, so this is an empty list when the server sends
         * no array.
         */
        private final List<MessageBean> messages;

        public MessageListEvent(List<MessageBean> messages) {
            this.messages = messages;
        }

        public List<MessageBean> getMessages() {
            return messages;
        }
    }

    /** The messages were read. */
    public static class MessageClearEvent {
    }
}
