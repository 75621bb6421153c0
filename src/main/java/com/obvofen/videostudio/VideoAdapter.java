/*
 * Binds a list of Video objects to RecyclerView rows inflated from the video_list layout. Each row
 * shows the name, "format  |  size", the duration, a storage icon with a shortened folder path,
 * and a thumbnail that Glide decodes from the video file. The path check against the external
 * storage directory picks both the icon and how many leading path segments are cut.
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

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.MyViewHolder> {

    /**
     * Stored as passed in, so changes the caller makes to the list show up after a notify call.
     */
    private List<Video> videosList;
    Context context;

    public VideoAdapter(Context context, List<Video> videosList) {
        this.context = context;
        this.videosList = videosList;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView, videoPathMemory, optionsButton;
        public TextView videoTitle, videoPath, videoTypeSize, videoDuration;

        public MyViewHolder(View view) {
            super(view);

            imageView = view.findViewById(R.id.imageView);
            videoPathMemory = view.findViewById(R.id.videoPathMemory);
            videoTitle = view.findViewById(R.id.videoTitle);
            videoPath = view.findViewById(R.id.videoPath);
            videoTypeSize = view.findViewById(R.id.videoTypeSize);
            videoDuration = view.findViewById(R.id.videoDuration);
            optionsButton = view.findViewById(R.id.optionsButton);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.video_list, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Video video = videosList.get(position);
        holder.videoTitle.setText(video.getVideoName());
        holder.videoTypeSize.setText(video.getVideoFormat() + "  |  " + video.getVideoSize());
        holder.videoDuration.setText(video.getVideoDuration());

        String videoPath = video.getVideoPath(), videoPathFinal;
        // Paths under the external storage directory get the phone icon and lose three leading
        // segments: "/storage/emulated/0/Movies/a.mp4" becomes "/Movies/a.mp4" and the folder
        // shown is "/Movies"; a file directly in the root shows an empty folder.
        if (videoPath.contains(Environment.getExternalStorageDirectory().getAbsolutePath())) {
            //internal storage
            holder.videoPathMemory.setImageResource(R.drawable.mobile_phone_icon);
            videoPath = videoPath.substring(videoPath.indexOf("/") + 1);
            videoPath = videoPath.substring(videoPath.indexOf("/") + 1);
            videoPath = videoPath.substring(videoPath.indexOf("/") + 1);
            videoPath = videoPath.substring(videoPath.indexOf("/"));
            videoPathFinal = videoPath.substring(0, videoPath.lastIndexOf("/"));
        } else {
            // Other paths get the memory-card icon and lose two segments:
            // "/storage/sdcard1/DCIM/b.mp4" becomes "/DCIM/b.mp4", shown as "/DCIM".
            holder.videoPathMemory.setImageResource(R.drawable.memory_card_icon);
            videoPath = videoPath.substring(videoPath.indexOf("/") + 1);
            videoPath = videoPath.substring(videoPath.indexOf("/") + 1);
            videoPath = videoPath.substring(videoPath.indexOf("/"));
            videoPathFinal = videoPath.substring(0, videoPath.lastIndexOf("/"));
        }
        holder.videoPath.setText(videoPathFinal);

        // Glide decodes a frame of the video as a bitmap, caches the resized result on disk and
        // fits it into 305 by 200, showing the placeholder while loading and on error.
        Glide.with(context).asBitmap()
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE).dontAnimate())
                .load(video.getVideoPath())
                .apply(new RequestOptions().override(305, 200).fitCenter()
                        .placeholder(R.drawable.video_image_view_placeholder)
                        .error(R.drawable.video_image_view_placeholder))
                .into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        return videosList.size();
    }
}
