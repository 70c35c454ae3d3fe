/*
 * Holds version data: latest name and code, minimum name and code, app id and URL. Only some of
 * these have getters, and only the URL has a setter.
 */
package com.pelberen.sdk.models;

public class VersionModel {

   private String latest;
   private int latestCode;
   private String minimum;
   private String appId;
   private int minimumCode;
   private String url;



    public String getLatest() {
        return latest;
    }

   public  int getLatestCode() {
        return latestCode;
    }

    public int getMinimumCode() {
        return minimumCode;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
