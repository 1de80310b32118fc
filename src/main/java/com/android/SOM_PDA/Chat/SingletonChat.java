package com.android.SOM_PDA.Chat;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide store of the chat: the messages received from wsGetMessage, the unread count shown
 * on Principal's badge and the message whose files GetFitxersChatService is downloading.
 */
public class SingletonChat {
    private static final SingletonChat ourInstance = new SingletonChat();

    /**
     * In the order the server sent them; a message already held is replaced in place by its new
     * copy, a new one is appended.
     */
    private final List<Messages.Message> messages = new ArrayList<>();
    private Messages.Message messageToUpdateFiles;

    private SingletonChat() {
    }

    public static SingletonChat getInstance() {
        return ourInstance;
    }

    /**
     * Merges the messages of one wsGetMessage answer by Id. A null array (an answer that did not
     * parse) changes nothing. A message read here stays read even if a later copy says otherwise.
     */
    public synchronized void setMessages(Messages.Message[] nous) {
        if (nous == null) {
            return;
        }
        for (Messages.Message nou : nous) {
            if (nou == null) {
                continue;
            }
            int pos = posicio(nou.Id);
            if (pos < 0) {
                messages.add(nou);
            } else {
                nou.Llegit = nou.Llegit || messages.get(pos).Llegit;
                messages.set(pos, nou);
            }
        }
    }

    private int posicio(String id) {
        if (id == null) {
            return -1;
        }
        for (int i = 0; i < messages.size(); i++) {
            if (id.equals(messages.get(i).Id)) {
                return i;
            }
        }
        return -1;
    }

    public synchronized Messages.Message[] getMessages() {
        return messages.toArray(new Messages.Message[0]);
    }

    /**
     * Number of received messages (Origen null or "SOM_DEN_WEB") not yet read.
     */
    public synchronized int getComtador() {
        int comptador = 0;
        for (Messages.Message m : messages) {
            if (isRebut(m) && !m.Llegit) {
                comptador++;
            }
        }
        return comptador;
    }

    /**
     * Id of the last message held, sent as LastRead so that the server answers with the newer
     * ones; "0" while none is held.
     */
    public synchronized String getStrUltimMessageId() {
        for (int i = messages.size() - 1; i >= 0; i--) {
            String id = messages.get(i).Id;
            if (id != null && id.length() > 0) {
                return id;
            }
        }
        return "0";
    }

    /**
     * Marks every received message as read and returns the Id of the last one that was unread,
     * for wsReadMessage; null when none was unread.
     */
    public synchronized String marcarLlegits() {
        String ultim = null;
        for (Messages.Message m : messages) {
            if (isRebut(m) && !m.Llegit) {
                m.Llegit = true;
                ultim = m.Id;
            }
        }
        return ultim;
    }

    static boolean isRebut(Messages.Message m) {
        return m.Origen == null || m.Origen.equals("SOM_DEN_WEB");
    }

    public synchronized Messages.Message getMessageToUpdateFiles() {
        return messageToUpdateFiles;
    }

    public synchronized void setMessageToUpdateFiles(Messages.Message message) {
        this.messageToUpdateFiles = message;
    }
}
