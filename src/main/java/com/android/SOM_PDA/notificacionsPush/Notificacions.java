/*
 * Maps a JSON list under "NOTIFICACIONS" through Gson's @SerializedName keys. Each Notificacio
 * carries an id, a date, an origin field, the SOM message, the client reply and a read flag. A
 * Message holds lists of texts and file names. The list getters return the latest text, and the
 * detail getters join all texts with newlines.
 */
package com.android.SOM_PDA.notificacionsPush;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Notificacions {

    @SerializedName("NOTIFICACIONS")
    public List<Notificacio> notificacions;

    public List<Notificacio> getNotificacions() {
        return notificacions;
    }

    public static class Notificacio {
        @SerializedName("som_id")
        public String SOM_ID;
        public String data;
        @SerializedName("Origen_Msg")
        public String direccio; // SOM / Client

        @SerializedName("missatge")
        public Message message = new Message(); // SOM
        @SerializedName("resposta")
        public Message resposta = new Message(); //Client
        @SerializedName("llegit")
        public boolean read = false;

        /**
         * Returns the newest text. An empty texts list throws IndexOutOfBoundsException.
         */
        public String getMessageForLista(){
            return message.texts.get(message.texts.size() - 1);
        }

        public String getData() {
            return data;
        }

        public Boolean isRead() {
            return read;
        }

        public String getResponseForList(){
            return resposta.texts.get(resposta.texts.size() - 1);
        }

        public String getSOM_ID(){
            return SOM_ID;
        }

        public Message getResposta() {
            return resposta;
        }

        /**
         * Joins texts with a newline between them, so ["Hola", "Ok"] gives "Hola\nOk". If the
         * reply or its list is null, it returns "" and installs an empty Message so later reads
         * see a non-null reply.
         */
        public String getRespostaTextsDetail(){
            String retorn = "";
            if(resposta != null && resposta.texts != null) {
                for (int i = 0; i < resposta.texts.size(); i++) {
                    retorn += resposta.texts.get(i);
                    if (i < resposta.texts.size() - 1)
                        retorn += "\n";
                }
            } else {
                resposta = new Message();
            }
            return retorn;
        }

        /**
         * Same joining and null handling as getRespostaTextsDetail, applied to the SOM message.
         */
        public String getMessageTextsDetail(){
            String retorn = "";

            if(message != null && message.texts != null)
            {
                for (int i = 0; i < message.texts.size(); i++) {
                    retorn += message.texts.get(i);
                    if (i < message.texts.size() - 1)
                        retorn += "\n";
                }
            } else{
                message = new Message();
            }

            return retorn;
        }

        /**
         * Both lists start empty, so a freshly built Message has no texts or files.
         */
        public static class Message{

            @SerializedName("files")
            List<String> files = new ArrayList<String>();
            @SerializedName("texts")
            List<String> texts = new ArrayList<String>();
        }
    }
}
