/*
 * Plain holder, filled in code: an ImageData plus two ints that default to zero.
 */
package com.android.objects;

public class ImageDataQueue {

    public int share_type = 0;

    public ImageData share_imageData;

    public int position;

}
