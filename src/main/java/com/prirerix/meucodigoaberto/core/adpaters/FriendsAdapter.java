/*
 * Binds a list of users to item_friend rows that show each name and a photo. Rows are recycled: a
 * row is inflated only when no old view is passed in. Every bind sets both the name and the image,
 * so nothing from the row's previous user remains. Photos are loaded by Picasso from a presigned
 * S3 link built on each bind.
 */
package com.prirerix.meucodigoaberto.core.adpaters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirerix.meucodigoaberto.R;
import com.prirerix.meucodigoaberto.core.downloaders.S3UrlGenerator;
import com.prirerix.meucodigoaberto.core.models.User;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * One row per user: photo and name.
 */
public class FriendsAdapter extends BaseAdapter {

    private Context context;
    private List<User> users;

    public FriendsAdapter(Context context, List<User> users) {
        this.context = context;
        this.users = users;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow list order, not the user.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_friend, parent, false);
        }
        TextView tvName = (TextView) convertView.findViewById(R.id.item_friend_tv_name);
        ImageView imgPhoto = (ImageView) convertView.findViewById(R.id.item_friend_img_photo);

        User user = users.get(position);
        tvName.setText(user.name);

        // Photo from S3 when the user has one, else the default avatar.
        if (user.photoId != null && !user.photoId.isEmpty()) {
            // The link is signed again on every bind, so a row scrolled back into view gets a link
            // with a fresh hour.
            Picasso.with(context)
                    .load(new S3UrlGenerator(context, user.photoId, "image/*").generate())
                    .placeholder(R.drawable.default_avatar)
                    .into(imgPhoto);
        } else {
            // Cancelling first stops an earlier load for this recycled row from landing in the
            // ImageView after the avatar is set.
            Picasso.with(context).cancelRequest(imgPhoto);
            imgPhoto.setImageResource(R.drawable.default_avatar);
        }
        return convertView;
    }
}
