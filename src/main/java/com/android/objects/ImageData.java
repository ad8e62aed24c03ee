/*
 * Two strings filled by Gson; each stays null when the reply lacks it.
 */
package com.android.objects;

/**
 * One idea image. name is the image's file name on the server; the JSON keys are the field names.
 */
public class ImageData {

    public String id;

    public String name;

}
