/*
 * Serializable, cloneable bean for one job row parsed by Gson. It holds string ids, status, URL,
 * name, pid and picture, plus a friend count from nums and a double price from fdPrice. The clone
 * method copies every field onto the copy made by Object.clone. The equals method compares all ten
 * fields, using TextUtils.equals for the strings so that null matches null.
 */
package com.android.yinweidao.http.data;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LIJob implements Serializable, Cloneable {
	
    /**
     * Keeps deserialization working across compatible edits to the class; changing it makes
     * earlier serialized jobs unreadable.
     */
    private static final long serialVersionUID = 9098579494642602732L;


	private String id;
	
	private String fdTemplateID;
	
	private String fdCreaterID;
	
	private String fdStatus;
	
	private String fdURL;
	
    private String fdName;
    
    /**
     * Gson reads the friend count from nums, and the accessors expose it as FriendNumbers.
     */
    @SerializedName("nums")
    private int nFriend;
    
    /** 任务号 */
    private String pid;
    
    @SerializedName("fdPrice")
    private double price;
    
    private String fdPic;

	public String getFdPic() {
		return fdPic;
	}

	public void setFdPic(String fdPic) {
		this.fdPic = fdPic;
	}

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdTemplateID() {
		return fdTemplateID;
	}

	public void setFdTemplateID(String fdTemplateID) {
		this.fdTemplateID = fdTemplateID;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFdCreaterID() {
		return fdCreaterID;
	}

	public void setFdCreaterID(String fdCreaterID) {
		this.fdCreaterID = fdCreaterID;
	}

	public String getFdStatus() {
		return fdStatus;
	}

	public void setFdStatus(String fdStatus) {
		this.fdStatus = fdStatus;
	}

	public String getFdURL() {
		return fdURL;
	}

	public void setFdURL(String fdURL) {
		this.fdURL = fdURL;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}
	
	public void setPrice(double price) {
		this.price = price;
	}
	
	public double getPrice() {
		return price;
	}
	
	public void setFriendNumbers(int n) {
		nFriend = n;
	}
	
	public int getFriendNumbers() {
		return nFriend;
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Object.clone has already copied every field by value, and the lines below set the same
		// values again. Strings need no deeper copy because they are immutable.
		LIJob other = (LIJob) super.clone();
		//复制各属性值
		other.fdTemplateID = this.fdTemplateID;
		other.id = this.id;
		other.fdCreaterID = this.fdCreaterID;
		other.fdStatus = this.fdStatus;
		other.fdURL = this.fdURL;	
		
		other.fdName = this.fdName;
		other.pid = this.pid;
		other.price = this.price;
		other.nFriend = this.nFriend;
		
		other.fdPic = this.fdPic;
		
		return other;
	}
	
	@Override
	public boolean equals(Object obj) {
		//判断属性值是否相等
		if (!(obj instanceof LIJob)) {
			return false;
		}
		LIJob otherJob = (LIJob) obj;
		// TextUtils.equals treats two nulls as equal, so jobs with missing strings can still
		// match. The price and nFriend fields are compared with ==.
		return TextUtils.equals(otherJob.fdTemplateID, this.fdTemplateID) && TextUtils.equals(otherJob.id, this.id)
				&& TextUtils.equals(otherJob.fdCreaterID, this.fdCreaterID)
				&& TextUtils.equals(otherJob.fdStatus, this.fdStatus) && TextUtils.equals(otherJob.fdURL, this.fdURL)
				&& TextUtils.equals(otherJob.fdName, this.fdName) && TextUtils.equals(otherJob.pid, this.pid)
				&& otherJob.price == this.price && TextUtils.equals(otherJob.fdPic, this.fdPic) && otherJob.nFriend == this.nFriend;
	}
	
}
