/*
 * Holds one song's ids, name, uploader and file URL plus a playPause flag. The getters and setters
 * assign and return values as given, with no checks, so null or duplicate values are kept
 * unchanged.
 */
package com.ats.voicy;

public class Songs {

	private boolean playPause;

	private String SBSID, songId, SongName, UploadedBy, SongFileURL;

	public boolean isPlayPause() {
		return playPause;
	}

	public void setPlayPause(boolean playPause) {
		this.playPause = playPause;
	}

	public String getSBSID() {
		return SBSID;
	}

	public void setSBSID(String sBSID) {
		SBSID = sBSID;
	}

	public String getSongId() {
		return songId;
	}

	public void setSongId(String songId) {
		this.songId = songId;
	}

	public String getSongName() {
		return SongName;
	}

	public void setSongName(String songName) {
		SongName = songName;
	}

	public void setUploadedBy(String uploadedBy) {
		UploadedBy = uploadedBy;
	}

	public String getUploadedBy() {
		return UploadedBy;
	}

	public void setSongFileURL(String songFileURL) {
		SongFileURL = songFileURL;
	}

	public String getSongFileURL() {
		return SongFileURL;
	}
}
