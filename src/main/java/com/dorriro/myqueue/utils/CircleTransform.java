package com.dorriro.myqueue.utils;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;

/**
 * Glide transformation that cuts the avatar to a circle (Glide's own CircleCrop does the work).
 */
public class CircleTransform extends CircleCrop {
}
