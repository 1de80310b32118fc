/*
 * Feeds a gallery view with one row per media file: each row shows the file loaded through Glide,
 * and video entries get a visible play button that starts PlayVideoActivity with the file's Name.
 * Rows are inflated once and then reused through convertView, so the play button's visibility and
 * listener set here stay with the row view when it is reused for another item.
 */
package com.android.SOM_PDA.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.android.SOM_PDA.R;
import com.android.SOM_PDA.beans.MediaFile;
import com.android.SOM_PDA.beans.MediaFileType;
import com.android.SOM_PDA.videoCapture.activity.PlayVideoActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class ImageAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    /**
     * Shared with the caller; getCount reads its size on each call, and getView indexes it by
     * position.
     */
    private ArrayList<MediaFile> m_images;
    private Activity context;

    public ImageAdapter(Activity context, ArrayList<MediaFile> images){
        this.context       = context;
        this.layoutInflater = context.getLayoutInflater();
        m_images              = images;
    }
    @Override
    public int getCount()
    {
        return m_images.size();
    }

    @Override
    public Object getItem(int p)
    {
        return null;
    }

    @Override
    public long getItemId(int p)
    {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup p)
    {
        // A null convertView means no recycled row is available, so a fresh list_item_gallery row
        // is inflated; otherwise the old row and its child views are reused.
        if(convertView == null)
        {
            convertView = layoutInflater.inflate(R.layout.list_item_gallery, null);
        }

        ImageButton playButton = (ImageButton)
                convertView.findViewById(R.id.a_glide_video_play);

        if (m_images.get(position).Type == MediaFileType.VIDEO)
        {
            playButton.setVisibility(View.VISIBLE);

            // position is final so the listener captures the index of the row as bound now; a
            // reused row gets a new listener the next time it is bound to a video.
            playButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        Intent playVideo = new Intent(context, PlayVideoActivity.class);

                        playVideo.putExtra("imageName", m_images.get(position).Name);

                        context.startActivity(playVideo);
                    }
                    catch
                    (Exception ex){}
                }
            });
        }
        else if(m_images.get(position).Type == 1)
        {
            playButton.setVisibility(View.GONE);
        }

        // Load the media file into the image view
        ImageView imgView = convertView.findViewById(R.id.imgPicture);
        // Glide takes the item's Name as the load source, shows the progress animation until it
        // arrives and scales the result to fit inside the view.
        Glide.with(context)
                .load(m_images.get(position).Name)
                .apply(new RequestOptions()
                        .placeholder( R.drawable.progress_animation )
                        .fitCenter())
                .into(imgView);

        return convertView;
    }
}
