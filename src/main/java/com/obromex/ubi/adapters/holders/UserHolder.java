/*
 * Holds the views of one user row in a SwipeLayout: avatar, name, role, a has-vehicle indicator,
 * the content layout and a delete button. The views are found once in the constructor and exposed
 * through getters, so the adapter does all filling and swipe handling. setPosition only stores a
 * value on the holder and changes no view.
 */
package com.obromex.ubi.adapters.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.obromex.tdrive.fleet.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class UserHolder extends RecyclerView.ViewHolder {
    private final CircleImageView userImage;
    private final TextView nameText;
    private final TextView roleText;
    private final View hasVehicleView;
    private final Button deleteButton;
    private final RelativeLayout contentLayout;
    private final SwipeLayout swipeLayout;
    private long position;

    public UserHolder(View itemView) {
        super(itemView);
        userImage = itemView.findViewById(R.id.ivUserImage);
        nameText = itemView.findViewById(R.id.tvUserName);
        roleText = itemView.findViewById(R.id.tvUserRole);
        hasVehicleView = itemView.findViewById(R.id.tvHasVehicle);
        deleteButton = itemView.findViewById(R.id.btnDelete);
        // The content layout and the delete button are separate children of the swipe layout, so
        // the adapter can handle them on their own.
        contentLayout = itemView.findViewById(R.id.content);
        swipeLayout = itemView.findViewById(R.id.lSwipe);
    }

    public View getHasVehicleView() {
        return hasVehicleView;
    }

    public RelativeLayout getContentLayout() {
        return contentLayout;
    }

    public SwipeLayout getSwipeLayout() {
        return swipeLayout;
    }

    public CircleImageView getUserImage() {
        return userImage;
    }

    public TextView getNameText() {
        return nameText;
    }

    public TextView getRoleText() {
        return roleText;
    }

    public Button getDeleteButton() {
        return deleteButton;
    }

    /**
     * Only stores the value; no view is changed.
     */
    public void setPosition(long position) {
        this.position = position;
    }
}
