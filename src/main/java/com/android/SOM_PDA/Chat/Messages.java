package com.android.SOM_PDA.Chat;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson mapping of the chat messages that wsGetMessage returns as a JSON array (see
 * JsonMessagesMock). JsonMessageParser reads the array as Message[].
 */
public class Messages {

    /**
     * One chat message. Origen is null or "SOM_DEN_WEB" for a message received from the web, or
     * the terminal id for one this PDA sent. Date is yyyyMMddHHmmss.
     */
    public static class Message {
        @SerializedName("Id")
        String Id;
        @SerializedName("Missatge")
        String Message;
        @SerializedName("DataEnvio")
        String Date;
        @SerializedName("Llegit")
        boolean Llegit;
        @SerializedName("UsuariLlegit")
        String UsuariLlegit;
        @SerializedName("Origen")
        String Origen;
        @SerializedName("Desti")
        String Desti;
        @SerializedName("Fitxers")
        List<Fitxers> Fitxers;

        public String getMessage() {
            return Message;
        }

        /**
         * Time text shown in the bubble, "dd/MM HH:mm"; "" when the date is missing or too short.
         */
        public String getCreatedAt() {
            if (Date == null || Date.length() < 12) {
                return "";
            }
            return ChatUtils.formatedDate(Date);
        }

        @Override
        public String toString() {
            return "Message{Id=" + Id + ", Date=" + Date + ", Origen=" + Origen + ", Desti=" + Desti
                    + ", Llegit=" + Llegit + ", Fitxers=" + (Fitxers == null ? 0 : Fitxers.size())
                    + ", Message=" + Message + "}";
        }
    }

    /**
     * A file attached to a message; GetFitxersChatService downloads it to messages/<Id>/<NomFitxer>.
     */
    public static class Fitxers {
        @SerializedName("Id")
        int Id;
        @SerializedName("NomFitxer")
        String NomFitxer;

        public int getId() {
            return Id;
        }

        public String getNomFitxer() {
            return NomFitxer;
        }
    }
}
