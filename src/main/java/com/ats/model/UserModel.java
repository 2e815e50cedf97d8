/*
 * Every value is held as a String, including numbers such as age, longitude and latitude, so this
 * class does no parsing or range checks and a caller chooses the format. There is no constructor
 * beyond the default one. Any field not set returns null.
 */
package com.ats.model;

/** A user as the sign-up and sign-in service takes it. */
public class UserModel {

    /**
     * Stored exactly as passed. This class does nothing else with it.
     */
    private String userName;
    private String password;
    private String deviceId;
    private String firstName;
    private String lastName;
    private String emailAddress;
    /**
     * Kept apart from emailAddress. Setting one never changes the other.
     */
    private String validEmail;
    private String deviceModel;
    private String deviceManufacturer;
    private String state;
    private String deviceOStype;
    /**
     * Coordinates are strings, so their number format is whatever the caller writes.
     */
    private String longitude;
    private String latitude;
    private String city;
    /**
     * Held as text like the other fields, not as a number.
     */
    private String age;
    private String fbFriends;
    private String phoneNo;
    private String googleOrFbId;
    private String photoUrl;
    private String appVersion;
    private String country;
    private String pincode;
    private String loginWith;

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getValidEmail() {
        return validEmail;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getDeviceManufacturer() {
        return deviceManufacturer;
    }

    public String getState() {
        return state;
    }

    public String getDeviceOStype() {
        return deviceOStype;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getCity() {
        return city;
    }

    public String getAge() {
        return age;
    }

    public String getFbFriends() {
        return fbFriends;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public String getGoogleOrFbId() {
        return googleOrFbId;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getCountry() {
        return country;
    }

    public String getPincode() {
        return pincode;
    }

    public String getLoginWith() {
        return loginWith;
    }

    /**
     * Only seven fields have setters: userName, password, deviceId, emailAddress, googleOrFbId,
     * photoUrl and loginWith. This class itself never assigns any of the others.
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Does not touch validEmail.
     */
    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public void setGoogleOrFbId(String googleOrFbId) {
        this.googleOrFbId = googleOrFbId;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    /**
     * The value is stored as given, with no check against a fixed set.
     */
    public void setLoginWith(String loginWith) {
        this.loginWith = loginWith;
    }
}
