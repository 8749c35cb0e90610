/*
 * Author details nested inside each Tweet, filled by Gson from the "user" object. It carries the
 * screen name, display name and profile image URL, mapped from snake-case JSON keys. Getters and
 * setters only read and write these public fields.
 */
package com.ik.flightherolib.webdata;

import com.google.gson.annotations.SerializedName;

public class TwitterUser
{
  @SerializedName("screen_name") 
  public String screenName;
  @SerializedName("name") 
  public String name;
  @SerializedName("profile_image_url") 
  public String profileImageUrl;
  
  public String getName()
  {
    return name;
  }
  
  public String getProfileImageUrl()
  {
    return profileImageUrl;
  }
  
  public String getScreenName()
  {
    return screenName;
  }
  
  public void setName(String name)
  {
    this.name = name;
  }
  
  public void setProfileImageUrl(String profileImageUrl)
  {
    this.profileImageUrl = profileImageUrl;
  }
  
  public void setScreenName(String screenName)
  {
    this.screenName = screenName;
  }
}
