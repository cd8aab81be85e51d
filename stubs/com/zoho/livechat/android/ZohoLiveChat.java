// Stand-in for Zoho SalesIQ live chat: there is no chat service here, so these calls do nothing.
package com.zoho.livechat.android;

public final class ZohoLiveChat {

    private ZohoLiveChat() {
    }

    public static final class Chat {

        private Chat() {
        }

        public static void show() {
        }
    }

    public static final class Conversation {

        private Conversation() {
        }

        public static void setVisibility(boolean visible) {
        }
    }
}
