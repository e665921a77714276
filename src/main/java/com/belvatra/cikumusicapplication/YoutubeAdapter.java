/*
 * Shows search hits in a RecyclerView: each row is inflated from video_item, and its video_title
 * text is set to the title of the hit at that position. The adapter keeps the caller's list
 * itself, so its size and entries are read afresh on every call.
 */
package com.belvatra.cikumusicapplication;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class YoutubeAdapter extends RecyclerView.Adapter<YoutubeAdapter.MyViewHolder> {

    private final Context mContext;
    private final List<VideoItem> mVideoList;

    public YoutubeAdapter(Context context, List<VideoItem> videoList) {
        mContext = context;
        mVideoList = videoList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself; the parent
        // is passed only so the row gets its layout params.
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.video_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.videoTitle.setText(mVideoList.get(position).getTitle());
    }

    @Override
    public int getItemCount() {
        return mVideoList.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {

        final TextView videoTitle;

        public MyViewHolder(View view) {
            super(view);
            // The text view is found once per holder, so rebinding a recycled row only sets its
            // text.
            videoTitle = view.findViewById(R.id.video_title);
        }
    }
}
