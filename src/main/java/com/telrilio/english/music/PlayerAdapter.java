/*
 * Shows each Song's part text in its own list row and highlights the row whose id equals the
 * playing song's id. The list and the playing song come in through the constructor and are held by
 * reference. Callers can replace the public mPlayingItem, but RecyclerView redraws rows only after
 * it is notified, so the highlight stays as it was until then.
 */
package com.telrilio.english.music;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telrilio.english.R;

import java.util.List;

public class PlayerAdapter extends RecyclerView.Adapter<PlayerAdapter.PlayerViewHolder> {
    Context mContext;
    private List<Song> mDatas;
    public Song mPlayingItem;

    public PlayerAdapter(Context mContext, List<Song> mDatas, Song mPlayingItem) {
        this.mContext = mContext;
        this.mDatas = mDatas;
        this.mPlayingItem = mPlayingItem;
    }

    public List<Song> getmDatas() {
        return mDatas;
    }

    public Song getPlayingItem() {
        return mPlayingItem;
    }

    @NonNull
    @Override
    public PlayerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_player_list, parent, false);
        return new PlayerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PlayerViewHolder holder, int position) {
        Song song = mDatas.get(position);
        holder.itemTv.setText(song.getPart());
        // mPlayingItem must be non-null, because its id is read for every bound row.
        if (mPlayingItem.getId() == song.getId()) {
            holder.itemTv.setBackgroundResource(R.drawable.bg_player_item_checked);
            holder.itemTv.setTextColor(mContext.getResources().getColor(R.color.text_normal));
        } else {
            holder.itemTv.setBackgroundResource(R.drawable.bg_player_item);
            holder.itemTv.setTextColor(Color.WHITE);
        }
    }

    @Override
    public int getItemCount() {
        // Follows the size of the shared list, so changes made elsewhere also need a notify call
        // before the rows match.
        return mDatas.size();
    }

    class PlayerViewHolder extends RecyclerView.ViewHolder {
        TextView itemTv;

        public PlayerViewHolder(View itemView) {
            super(itemView);
            itemTv = itemView.findViewById(R.id.name);
        }
    }
}
