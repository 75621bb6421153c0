/*
 * Shows a list of Audio entries in a RecyclerView, one inflated audio_list row per entry. For each
 * row, onBindViewHolder fills in the name, the format and size, and the duration. It cuts the file
 * path down to its parent folder below the storage root and picks a phone or memory-card icon from
 * where the file lives. The same fixed thumbnail is loaded for every row through Glide.
 */
package com.obvofen.videostudio;

import android.content.Context;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class AudioAdapter extends RecyclerView.Adapter<AudioAdapter.MyViewHolder> {

    Context context;

    /**
     * Keeps the caller's list reference rather than a copy, so later changes to that list show up
     * in the positions and count used here.
     */
    private List<Audio> audiosList;


    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView audioTitle, audioPath, audioTypeSize, audioDuration;
        public ImageView audioPathMemory, imageView;

        public MyViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.imageView);
            audioTitle = view.findViewById(R.id.audioTitle);
            audioPath = view.findViewById(R.id.audioPath);
            audioPathMemory = view.findViewById(R.id.audioPathMemory);
            audioTypeSize = view.findViewById(R.id.audioTypeSize);
            audioDuration = view.findViewById(R.id.audioDuration);

        }
    }


    public AudioAdapter(Context context, List<Audio> audiosList) {
        this.audiosList = audiosList;
        this.context=context;
    }



    @Override
    public AudioAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Passing false lets the RecyclerView attach the row itself while the parent still
        // supplies the layout parameters.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.audio_list, parent, false);

        return new AudioAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(AudioAdapter.MyViewHolder holder, int position) {

        Audio audio = audiosList.get(position);
        holder.audioTitle.setText(audio.getAudioName());
        holder.audioTypeSize.setText(audio.getAudioFormat() + "  |  " + audio.getAudioSize());
        holder.audioDuration.setText(audio.getAudioDuration());

        // A null path would fail at the contains check below.
        String str = audio.getAudioPath();

        // check the saving location is Internal Memory or External Memory (Memory card)
        if (str.contains(Environment.getExternalStorageDirectory().getAbsolutePath())) {

            holder.audioPathMemory.setImageResource(R.drawable.mobile_phone_icon);

            // drops the first three path segments and the file name,
            // e.g. "/storage/emulated/0/Movies/file" -----> "/Movies"
            str = str.substring((str.indexOf("/") + 1));
            // Each indexOf("/") here must find a slash. With too few segments it returns -1 and
            // substring(-1) throws, and a file sitting directly in the storage root leaves
            // "/file", which ends as an empty string.
            str = str.substring((str.indexOf("/") + 1));
            str = str.substring((str.indexOf("/") + 1));
            str = str.substring(str.indexOf("/"));
            str = str.substring(0, str.lastIndexOf("/"));

        } else {
            // drops the first two path segments and the file name,
            // e.g. "/storage/D8DD-645F/Movies/file" -----> "/Movies"

            holder.audioPathMemory.setImageResource(R.drawable.memory_card_icon);

            // Traced for "/storage/D8DD-645F/Movies/file": "storage/D8DD-645F/Movies/file", then
            // "D8DD-645F/Movies/file", then "/Movies/file", and finally "/Movies".
            str = str.substring((str.indexOf("/") + 1));
            str = str.substring((str.indexOf("/") + 1));
            str = str.substring(str.indexOf("/"));
            str = str.substring(0, str.lastIndexOf("/"));

        }

        // Only the trimmed folder part is shown, never the file name.
        holder.audioPath.setText(str);


        // Loading the same "audio_imageview_icon" thumbnail for all audios to imageView using Glide library

        Glide.with(context).asBitmap()
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE).dontAnimate())
                .load(R.drawable.audio_imageview_icon)
                .apply(new RequestOptions().override(150, 150).fitCenter())
                .into(holder.imageView);

    }

    @Override
    public int getItemCount() {
        // This count sets the range of positions passed to onBindViewHolder, from 0 to size minus
        // one.
        return audiosList.size();
    }


}
