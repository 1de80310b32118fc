/*
 * Groups chat broadcast action strings and one integer constant under a nested Broadcast class.
 */
package com.android.SOM_PDA.Chat;

public class ChatConstants {

    /**
     * Although this is an inner class, its fields are compile-time constants, so they are read as
     * ChatConstants.Broadcast.X with no instance.
     */
    public class Broadcast{
        public static final String GET_MESSAGES = "getMessages";
        public static final String START_PROGRESS = "startprogress";
        public static final String STOP_PROGRESS = "stopprogress";
        public static final String UPLOAD_MESSAGE_LIST = "uloadMessageList";
        public static final String INIT_EDIT_BOX = "initeditboz";
        public static final int NEW_MESSAGES_COUNTER = 33;
    }
}
