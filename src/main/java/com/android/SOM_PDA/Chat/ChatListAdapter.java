/*
 * Renders an array of chat messages as list rows. Each row uses either a received or a sent
 * layout, chosen by the message origin. A holder bound once per row fills in the body, the
 * formatted time and an underlined link for each attached file. Tapping the body toggles the file
 * list; expanding it asks a MainChat host to check whether to fetch the files and, for the last
 * message, to select the last row. The context must be an Activity, and the file features work
 * only when it is MainChat.
 */
package com.android.SOM_PDA.Chat;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.SOM_PDA.R;

public class ChatListAdapter extends ArrayAdapter<Messages.Message> {
    private static final int VIEW_TYPE_MESSAGE_SENT = 1;
    private static final int VIEW_TYPE_MESSAGE_RECEIVED = 2;
    private int layoutResourceId;
    private Context mContext;
    /**
     * The same array handed to ArrayAdapter; getView indexes it directly.
     */
    public Messages.Message[] mMessageList;
    private boolean[] isSelected;

    /**
     * layoutResourceId goes to ArrayAdapter only; getView inflates its own layouts.
     */
    public ChatListAdapter(Context context, int layoutResourceId,  Messages.Message[] mList) {
        super(context, layoutResourceId, mList);
        mContext = context;

        mMessageList = mList;
    }

    /**
     * Counts the array directly and returns 0 for null. It is separate from getCount, which it
     * does not override.
     */
    public int getItemCount() {
        if (mMessageList == null) {
            return 0;
        }
        return mMessageList.length;
    }

    /**
     * A fresh row is inflated on every call and convertView is ignored. The holder is stored as
     * the tag but does all of its binding in its constructor.
     */
    @Override
    public View getView(final int pos, View convertView, ViewGroup parent)
    {
        final Messages.Message vm = mMessageList[pos];
        View v;
        // Messages past position 40 are logged at debug level.
        if(pos > 40){
            Log.d("messages chat", vm.toString());
        }
        // A null origin or "SOM_DEN_WEB" counts as received and gets the layout with a profile
        // image. Any other origin, for example a device origin, is shown as sent.
        if (vm.Origen == null || vm.Origen.equals("SOM_DEN_WEB")) {
            v = ((Activity)mContext).getLayoutInflater().inflate(R.layout.item_chat_received, parent, false);
            v.setTag(new ReceivedMessageHolder( v, vm));
        }else {
            v = ((Activity)mContext).getLayoutInflater().inflate(R.layout.item_chat_sent, parent, false);
            v.setTag(new SentMessageHolder(v, vm));
        }

        return v;
    }


    /**
     * Binds a sent message: body text, formatted date and, when files exist, the file links, the
     * count and the toggle.
     */
    private class SentMessageHolder {
        TextView messageText;
        TextView timeText;
        TextView text_message_count_files;
        LinearLayout filesList;
        Messages.Message _message;
        SentMessageHolder(View itemView, Messages.Message _m) {
            messageText = itemView.findViewById(R.id.text_message_body);
            timeText = itemView.findViewById(R.id.text_message_time);
            filesList= itemView.findViewById(R.id.ll_received_files);
            text_message_count_files= itemView.findViewById(R.id.text_message_count_files);
            messageText.setText(_m.Message);
            _message = _m;

            timeText.setText(ChatUtils.formatedDate(_m.Date));
            // For null or empty Fitxers, neither the file list nor the body click handler is set
            // up.
            if(_message.Fitxers != null && _message.Fitxers.size()>0){


                filesList.setVisibility(View.VISIBLE);

                // One LayoutParams object is shared by every link, so setting RTL and right
                // gravity inside the loop affects all of them alike.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                for (int i = 0; i <_message.Fitxers.size(); i++) {


                    TextView textViewFile = new TextView(mContext);
                    lp.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                    lp.gravity = Gravity.RIGHT;
                    textViewFile.setLayoutParams(lp);


                    textViewFile.setText(_message.Fitxers.get(i).NomFitxer);
                    textViewFile.setTextSize(25);
                    textViewFile.setPaintFlags(textViewFile.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                    // The index is copied to a final local so the click listener can capture it.
                    final int _i=i;
                    textViewFile.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(mContext instanceof MainChat)
                                ((MainChat) mContext).openFromChooser(_message.Fitxers.get(_i).Id);
                        }
                    });
                    filesList.addView(textViewFile);
                }
                text_message_count_files.setVisibility(View.VISIBLE);
                // For example, three files show "Files - 3".
                text_message_count_files.setText("Files - " + _message.Fitxers.size());


                // The list is built while visible and then hidden, so files start collapsed until
                // the body is tapped.
                filesList.setVisibility(View.GONE);

                messageText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Collapsing hides the links and calls stopProgress on the MainChat host.
                        if(filesList.getVisibility() == View.VISIBLE){
                            filesList.setVisibility(View.GONE);
                            ((MainChat) mContext).stopProgress();
                        }
                        else {
                            filesList.setVisibility(View.VISIBLE);
                            // Expanding asks MainChat to check whether to start fetching this
                            // message's files.
                            if(_message.Fitxers.size()>0){
                                if(mContext instanceof MainChat){
                                    ((MainChat) mContext).checkIfStartGetLeleService(_message);
                                    // getPosition looks the message up by equals; a result of
                                    // length minus one means this is the last message, so the last
                                    // row is selected.
                                    if(getPosition(_message) == mMessageList.length-1)
                                        ((MainChat) mContext).setSelectionAUltim();
                                }
                            }


                        }
                    }
                });

            }

        }


    }

    /**
     * Binds a received message like the sent holder, adds the host's profile bitmap, and lays out
     * file links without right alignment.
     */
    private class ReceivedMessageHolder {
        TextView messageText,  timeText, text_message_count_files;
        LinearLayout filesList;
        ImageView profileImage;
        Messages.Message message;
        ReceivedMessageHolder(View itemView, final Messages.Message _m) {


            message = _m;
            messageText = (TextView) itemView.findViewById(R.id.text_message_body);
            timeText = (TextView) itemView.findViewById(R.id.text_message_time);
            profileImage = (ImageView) itemView.findViewById(R.id.image_message_profile);
            filesList= itemView.findViewById(R.id.ll_received_files);
            text_message_count_files = (TextView) itemView.findViewById(R.id.text_message_count_files);
            Bitmap mbMap;
            // The profile image is replaced only when the host is MainChat and returns a non-null
            // bitmap; otherwise the layout's image stays.
            if(mContext instanceof MainChat){
                mbMap= ((MainChat) mContext).getBmap();
                if(mbMap != null)
                    profileImage.setImageBitmap(mbMap);
                }



            messageText.setText(_m.getMessage());

            //Set files buttons
            if(_m.Fitxers != null && _m.Fitxers.size()>0){
                filesList.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                for (int i = 0; i <_m.Fitxers.size(); i++) {


                    TextView textViewFile = new TextView(itemView.getContext());
                    textViewFile.setLayoutParams(lp);


                    textViewFile.setText(_m.Fitxers.get(i).getNomFitxer());
                    textViewFile.setTextSize(25);
                    textViewFile.setPaintFlags(textViewFile.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                    final int _i=i;
                    textViewFile.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(mContext instanceof MainChat)
                               ((MainChat) mContext).openFromChooser(_m.Fitxers.get(_i).getId());
                        }
                    });
                    filesList.addView(textViewFile);
                }


                text_message_count_files.setVisibility(View.VISIBLE);
                text_message_count_files.setText("Files - " + _m.Fitxers.size());
            }

            // The list is hidden unconditionally after the loop. Unlike the sent holder, the
            // toggle is attached even when there are no files.
            filesList.setVisibility(View.GONE);
            messageText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        // Collapsing calls stopProgress on the host; expanding a message with no
                        // files just shows an empty list.
                        if(filesList.getVisibility() == View.VISIBLE){
                            filesList.setVisibility(View.GONE);
                            ((MainChat) mContext).stopProgress();
                        }
                        else {
                            filesList.setVisibility(View.VISIBLE);
                            if(_m.Fitxers != null && _m.Fitxers.size()>0){
                                if(mContext instanceof MainChat){
                                        ((MainChat) mContext).checkIfStartGetLeleService(_m);
                                    // Same last-message check as in the sent holder, written with
                                    // the operands reversed.
                                    if(mMessageList.length -1 == getPosition(_m))
                                        ((MainChat) mContext).setSelectionAUltim();
                                }
                            }


                        }
                }
            });
            timeText.setText(ChatUtils.formatedDate(_m.Date));
        }


    }

}
