/*
 * Holds one user photo as an int array, read and replaced whole.
 */
package com.jh.news.model;

public class PostUserPhotoDTO
{
	private int[] userPhoto;

	public int[] getUserPhoto()
	{
		return userPhoto;
	}

	public void setUserPhoto(int[] userPhoto)
	{
		this.userPhoto = userPhoto;
	}

}
