/*
 * Describes a contact or group for the talking feature: its id, name, nickname, whether its
 * messages are spoken aloud, and whether it is a group. Parcelable lets it cross an Android
 * Parcel. writeToParcel and the private Parcel constructor must use the same field order: id,
 * nickname, name, speakAloud, isGroup. A null id travels as -1 and comes back as null, so a real
 * id of -1 would also come back as null.
 */
package com.zendavex.free.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TalkingContact implements Parcelable {

	public static final String CONTACT_DTO = "CONTACT_DTO"; 
	
	private Long id = null;
	private String name;
	private String nickName;
	/**
	 * New contacts built with the no-argument constructor are spoken aloud and are not groups by
	 * default. The Parcel constructor overwrites both flags.
	 */
	private boolean speakAloud = true;
	private boolean isGroup = false;
	
	public TalkingContact(){		
	}
	
	private TalkingContact(Parcel in) {
		long internalId = in.readLong();
		// -1 is the marker writeToParcel uses for a missing id.
		if(internalId != -1){
			this.setId(internalId);
		}
		else{
			this.setId(null);
		}		
		this.setNickName(in.readString());
		this.setName(in.readString());
		// Booleans travel as bytes written as 1 or 0; any non-zero byte reads as true.
		this.setSpeakAloud(in.readByte() != 0);
		this.setIsGroup(in.readByte() != 0);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		if(this.getId() == null){
			dest.writeLong(-1);
		}
		else{
			dest.writeLong(this.getId());
		}
		
		dest.writeString(this.getNickName());
		dest.writeString(this.getName());
		dest.writeByte((byte) (this.isSpeakAloud() ? 1 : 0));
		dest.writeByte((byte) (this.isGroup() ? 1 : 0));
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public boolean isSpeakAloud() {
		return speakAloud;
	}

	public void setSpeakAloud(boolean speakAloud) {
		this.speakAloud = speakAloud;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public boolean isGroup() {
		return isGroup;
	}

	public void setIsGroup(boolean isGroup) {
		this.isGroup = isGroup;
	}

	/**
	 * Required by Parcelable; createFromParcel delegates to the private constructor that mirrors
	 * writeToParcel.
	 */
	public static final Creator<TalkingContact> CREATOR = new Creator<TalkingContact>() {
		@Override
		public TalkingContact createFromParcel(Parcel in) {
			return new TalkingContact(in);
		}

		@Override
		public TalkingContact[] newArray(int size) {
			return new TalkingContact[size];
		}
	};

	@Override
	public String toString() {
		return "TalkingContact [id=" + id + ", name=" + name + ", nickName=" + nickName
				+ ", speakAloud=" + speakAloud + ", isGroup=" + isGroup + "]";
	}	
	
}
