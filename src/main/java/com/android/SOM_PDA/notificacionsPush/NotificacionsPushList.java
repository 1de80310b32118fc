/*
 * Adapts a list of push notifications into rows that show the message text, the reply text, and a
 * count of the files attached to each. getView inflates a row for the Notificacio at a position
 * and fills it in, showing unread entries in bold white and read ones in gray. Tapping a row
 * stores that notification's SOM id and object in SingletonNotMessage, then starts
 * ContestarNotificacioPush for a result. The opened screen works on the selected notification
 * through that shared singleton.
 */
package com.android.SOM_PDA.notificacionsPush;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.SOM_PDA.R;

import java.util.ArrayList;
import java.util.List;

public class NotificacionsPushList extends ArrayAdapter<Notificacions.Notificacio> {

    /**
     * Typed as Activity, not Context, because getView needs its layout inflater and the click
     * handler calls startActivityForResult on it.
     */
    private final Activity context;
 
    /**
     * The same list handed to the superclass; getView reads each row's notification from this
     * reference by position.
     */
    List<Notificacions.Notificacio> ntfs;
 
    public NotificacionsPushList(Activity context, List<Notificacions.Notificacio> ntfs) {
        super(context, R.layout.list_notificacions_push, ntfs);
        this.context = context;
        this.ntfs = ntfs;
        
    }
 
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        // A new row is inflated on every call; the view passed in for reuse is ignored.
        View rowView = inflater.inflate(R.layout.list_notificacions_push, null, true);
        Button btnMissatge = (Button) rowView.findViewById(R.id.icon_missatge);
        Button btnResposta = (Button) rowView.findViewById(R.id.icon_resposta);
        RelativeLayout rlMsgResp = (RelativeLayout) rowView.findViewById(R.id.list_item_bustia);
        TextView txtResposta = (TextView) rowView.findViewById(R.id.txtResposta);
        TextView txtMissatge = (TextView) rowView.findViewById(R.id.txtMissatge);
        
        // Both attachment buttons start hidden and are shown below only when their file count is
        // positive, e.g. a message with 2 files shows "2" on btnMissatge.
        btnMissatge.setVisibility(View.GONE);
        btnResposta.setVisibility(View.GONE);

        // mostramos los textos del mensaje y las respuestas
        String strMessageTxt = "";
        String strRespostaTxt = "";
        if (ntfs.get(position) != null && !ntfs.get(position).equals("null")) {
            try {
                // Any exception while building the text is swallowed, leaving strMessageTxt empty,
                // so the row shows a blank message instead of failing.
                strMessageTxt = ntfs.get(position).getMessageTextsDetail();
            }
            catch (Exception ex) {
            }
            
            txtMissatge.setText(strMessageTxt);
        }

        // si la notificación no se ha leído, pongo el texto en negrita.
        if(ntfs.get(position).isRead() == false)
        {
            // A null family keeps the current font and only applies bold.
            txtMissatge.setTypeface(null, Typeface.BOLD);
            txtMissatge.setTextColor(Color.WHITE);
        }
        else
            txtMissatge.setTextColor(Color.GRAY);

        // count files messages and show attached button
        int nCountFiles = ntfs.get(position).message.files.size();
        if (nCountFiles > 0) {
            btnMissatge.setVisibility(View.VISIBLE);
            btnMissatge.setText(String.valueOf(nCountFiles));
        }
        
        if (ntfs.get(position) != null && !ntfs.get(position).equals("null")) {
            ArrayList<String> strListResposta = new ArrayList<>();
            try {
                // As with the message, a failure here leaves the reply text empty rather than
                // aborting the row.
                strRespostaTxt = ntfs.get(position).getRespostaTextsDetail();
            }
            catch (Exception ex) {
            }
            
            txtResposta.setText(strRespostaTxt);
        }
        
        // count files resposta and show attached button
        nCountFiles = ntfs.get(position).resposta.files.size();
        if (nCountFiles > 0) {
            btnResposta.setVisibility(View.VISIBLE);
            btnResposta.setText(String.valueOf(nCountFiles));
        }
        
        // position is final so the anonymous listener captures this row's index.
        rlMsgResp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, ContestarNotificacioPush.class);
                // setSomId also clears the text, file name and path left in the singleton, so the
                // reply screen starts without values from a previously opened notification.
                SingletonNotMessage.getInstance().setSomId(ntfs.get(position).getSOM_ID());
                SingletonNotMessage.getInstance().setNotificacio(ntfs.get(position));
                context.startActivityForResult(i, 46);                
            }            
        });
 
        return rowView;
    }
}
