/*
 * Holds the four widgets of one contact row for TalkingContactAdapter, which refills them on each
 * bind and keeps the holder as the row view's tag. The same holder is passed to the row-button
 * listener, so code handling a tap can reach that row's widgets.
 */
package com.zendavex.free;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

public class TalkingContactViewHolder {
    private TextView nickNameTextView;
    private TextView nameTextView;
    /**
     * This is set at the end of each bind, after the button's click listener has been attached.
     */
    private ImageButton speakAloudImageButton;
    /**
     * Shows the group icon when the contact is a group, otherwise the person icon.
     */
    private ImageView contactOrGroupImage;

    public TextView getNickNameTextView() {
        return nickNameTextView;
    }

    public void setNickNameTextView(TextView nickNameTextView) {
        this.nickNameTextView = nickNameTextView;
    }

    public TextView getNameTextView() {
        return nameTextView;
    }

    public void setNameTextView(TextView nameTextView) {
        this.nameTextView = nameTextView;
    }

    public ImageButton getSpeakAloudImageButton() {
        return speakAloudImageButton;
    }

    public void setSpeakAloudImageButton(ImageButton speakAloudImageButton) {
        this.speakAloudImageButton = speakAloudImageButton;
    }

    public ImageView getContactOrGroupImage() {
        return contactOrGroupImage;
    }

    public void setContactOrGroupImage(ImageView contactOrGroupImage) {
        this.contactOrGroupImage = contactOrGroupImage;
    }
}
