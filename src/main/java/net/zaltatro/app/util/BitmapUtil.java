package net.zaltatro.app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

public class BitmapUtil {

    /**
     * 等比例压缩图片
     *
     * @param reqWidth  图片压缩后要去的宽度
     * @param reqHeight 图片压缩后图片的高度
     * @return 缩略图
     */
    public static Bitmap decodeSampledBitmap(String filePath, float reqWidth, float reqHeight) {


        if (reqWidth < 0 || reqHeight < 0)
            throw new IllegalArgumentException("width or height < 0");

        BitmapFactory.Options options = new BitmapFactory.Options();
        //inJustDecodeBounds只得到Bitmap的宽高而不需要获取到具体的Bitmap，节约内存，使用完后要取消该标志
        options.inJustDecodeBounds = true;
        //设置该属性可以节省内存,但是可能会导致图片失真
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        // This first pass only fills outWidth and outHeight. If the file cannot be decoded, both
        // are -1, the sample size stays 1, and the second decode returns null.
        BitmapFactory.decodeFile(filePath, options);
        // Must be cleared before the second decode, otherwise no pixels are returned.
        options.inJustDecodeBounds = false;

        float srcWidth = options.outWidth;
        float srcHeight = options.outHeight;

        // Scales by the longer side, truncated; a square image by its height. Example: 4000x3000
        // with reqWidth 1000 gives 4. The decoder rounds the value down to a power of two, so 3
        // acts as 2.
        int inSampleSize = 1;

        if (srcWidth > srcHeight) {
            if (srcWidth > reqWidth) {
                inSampleSize = (int) (srcWidth / reqWidth);
            }
        } else {
            if (srcHeight > reqHeight) {
                inSampleSize = (int) (srcHeight / reqHeight);
            }
        }
        options.inSampleSize = inSampleSize;


        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * @param fullFilePath  视频文件绝对路径
     * @param thumbnailKind 视频帧缩略图获取模式,eg->MediaStore.Video.Thumbnails.MICRO_KIND<br/>
     * @return 指定模式下获取的一帧图像的Bitmap
     */
    public static Bitmap createVideoThumbnail(String fullFilePath, int thumbnailKind) {

        Bitmap bitmap;
        // Compares against image-thumbnail constants and passes the matching video ones. Any other
        // kind throws. The result can be null when no frame can be extracted.
        if (thumbnailKind == MediaStore.Images.Thumbnails.MINI_KIND)

            bitmap = ThumbnailUtils.createVideoThumbnail(fullFilePath, MediaStore.Video.Thumbnails.MINI_KIND);//minikind模式
        else if (thumbnailKind == MediaStore.Images.Thumbnails.MICRO_KIND)
            bitmap = ThumbnailUtils.createVideoThumbnail(fullFilePath, MediaStore.Video.Thumbnails.MICRO_KIND);//microkind模式
        else
            throw new IllegalArgumentException("kind could be MINI_KIND or MICRO_KIND");
        return bitmap;
    }
}
