package com.quavidex.btota.base;

/**
 * Plain holder for an image header; uid is always a 4-byte array, the other fields start unset.
 */
public class ImgHdr
{
	public byte[] uid = new byte[4];
	public long ver;            // Version of the local image
	public long len;           // Length of the image

	public Character imgType;
}
