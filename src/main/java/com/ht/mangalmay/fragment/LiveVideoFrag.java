package com.ht.mangalmay.fragment;

/**
 * MainActivity's live video page: the view_videos.php list of Youtube_VideoList.
 */
public class LiveVideoFrag extends Youtube_VideoList {
}
