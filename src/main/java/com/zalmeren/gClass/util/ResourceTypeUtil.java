/*
 * Maps a file extension, given without the dot and in any case, to a resource category code: 1 for
 * images, 2 for mp4 or flv video, 3 for ppt or pptx slides, 5 for pdf, 112 for rar or zip, 113 for
 * mp3 or wav, and -1 for null, empty or unknown input.
 */
package com.zalmeren.gClass.util;

public class ResourceTypeUtil {
    public static int checkResourceTypeByPostfix(String postfix) {
        int result;
        if (postfix != null && !postfix.isEmpty()) {
            int type = -1;
            // The first step turns the lowercased extension into an index from 0 to 13, leaving -1
            // when nothing matches; e.g. "MP4" becomes "mp4" and index 7.
            switch (postfix.toLowerCase()) {
                case "jpg":
                    type = 0;
                    break;
                case "jpeg":
                    type = 1;
                    break;
                case "png":
                    type = 2;
                    break;
                case "bmp":
                    type = 3;
                    break;
                case "gif":
                    type = 4;
                    break;
                case "ppt":
                    type = 5;
                    break;
                case "pptx":
                    type = 6;
                    break;
                case "mp4":
                    type = 7;
                    break;
                case "flv":
                    type = 8;
                    break;
                case "mp3":
                    type = 9;
                    break;
                case "wav":
                    type = 10;
                    break;
                case "pdf":
                    type = 11;
                    break;
                case "rar":
                    type = 12;
                    break;
                case "zip":
                    type = 13;
                    break;
            }
            // The second step groups indexes into category codes: index 7 falls into the 7/8 group
            // and returns 2, while -1 reaches default. An extension with a leading dot such as
            // ".jpg" matches nothing and returns -1.
            switch (type) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                    result = 1;
                    break;
                case 5:
                case 6:
                    result = 3;
                    break;
                case 7:
                case 8:
                    result = 2;
                    break;
                case 9:
                case 10:
                    result = 113;
                    break;
                case 11:
                    result = 5;
                    break;
                case 12:
                case 13:
                    result = 112;
                    break;
                default:
                    result = -1;
                    break;
            }
        } else {
            result = -1;
        }
        return result;
    }
}
