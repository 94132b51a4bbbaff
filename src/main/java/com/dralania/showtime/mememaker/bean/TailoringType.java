/*
 * The kinds a VideoBean's photoType can take. A new VideoBean starts with image.
 */
package com.dralania.showtime.mememaker.bean;

public enum TailoringType {
    video,
    image,
    lottie_img,
    lottie_face,
    lottie_portrait,
    lottie_face_hair,
    lottie_baidu,
    lottie_dynamic_face,
}
